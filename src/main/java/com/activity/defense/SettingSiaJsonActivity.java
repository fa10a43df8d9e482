/*
 * Shows a device's SIA settings as an editable list and writes them back through NetManage as
 * JSON. onCreate builds the list, registers m_handler and sends a get request (Cmd 7011). The 7011
 * reply fills m_siaInfo and one row per label. Row edits come back through onActivityResult or the
 * adapter callback, which update both the row and the matching m_siaInfo field. Save then sends
 * every field in a set request (Cmd 7012). Row positions 0 to 4 are shared by the reply handler
 * and onActivityResult, so both switches and the label order in resources must stay aligned.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingSiaJsonActivity extends MaBaseActivity
{

    private ListView                m_settingListView;
    /**
     * Rows backing the adapter; a row's position doubles as the request code for the editor and as
     * the index of the SiaInfo field it edits.
     */
    private List<StructXmlParam>    m_listXmlParam;
    private AdapterXmlParam         m_adapterXmlParam;
    /**
     * Parallel to m_arrayLabel and read at the same index when rows are built, so it must have at
     * least as many entries.
     */
    private String[]                m_arrayOption;
    private String[]                m_arrayLabel;
    private String                  m_strDevId;
    /**
     * Stays false until the first successful 7011 reply, so row clicks before the data loads do
     * nothing.
     */
    private boolean                 m_bIsEdit;
    private ImageView               m_ivLoading;
    private Button                  m_btnSave;
    private AnimationDrawable       m_loadAnim;
    
    // JSON
    private SiaInfo                 m_siaInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_dev_sia);
        
        // Data
        NetManage.getSingleton().registerHandler(m_handler);
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        // Device id the screen was started for; it goes into every request as "Id" and is also
        // handed to NetManage before the first request.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_arrayOption = getResources().getStringArray(R.array.GetSiaOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetSiaLabel);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_settingListView = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        m_settingListView.setAdapter(m_adapterXmlParam);
        m_settingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(m_bIsEdit)
                {
                    // Only rows whose type is 1 open the text editor. The position is passed as
                    // the request code so onActivityResult knows which row and field to update.
                    if(m_listXmlParam.get(position).getType() == 1)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        intent.setClass(SettingSiaJsonActivity.this, MaEditParaActivity.class);
                        startActivityForResult(intent, position);
                    }
                }
            }
        });
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {

            @Override
            public void onVideoCallBack(int nWhat, int nIndex, String strValue)
            {
                // Only callback kind 0 is handled, and it writes Enable whatever nIndex is. The
                // row at nIndex also gets the new value, so list and model stay consistent only
                // while that row is the Enable row.
                if(nWhat == 0)
                {
                    m_siaInfo.Enable = XmlDevice.getBolValue(strValue);
                    m_listXmlParam.get(nIndex).setXmlVal(strValue);
                    m_adapterXmlParam.notifyDataSetChanged();
                }
            }
        });
        
        // Button
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // m_siaInfo is null until a 7011 reply parses, so save does nothing before the
                // settings have been loaded.
                if(m_siaInfo != null)
                {
                    saveSetData();
                }
            }
        });
        
        // Request Data
        NetManage.getSingleton().setDeviceId(m_strDevId);
        reqGetData();
    }

    @Override
    protected void onResume()
    {
        // Registers the handler again on every return to the foreground, in addition to the
        // registration in onCreate.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void reqGetData()
    {
        // Shows the spinner and hides Save until a reply with message code 41226 arrives and
        // changeState(2) runs.
        changeState(1);
        try
        {
            JSONObject jsonData = new JSONObject();
            jsonData.put("Cmd", 7011);
            jsonData.put("Id", m_strDevId);
            jsonData.put("User", MaApplication.getAccount());
            jsonData.put("Def", "JSON_CMD_GET_SIA");
            // getBytes() uses the platform default charset, so non-ASCII text in the account is
            // encoded with it.
            byte[] bytesXml = jsonData.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the whole SiaInfo, not only the changed fields. Pwd has no row on this screen, so it
     * is resent exactly as the 7011 reply delivered it.
     */
    private void saveSetData()
    {
        changeState(1);
        try
        {
            JSONObject jsonData = new JSONObject();
            jsonData.put("Cmd", 7012);
            jsonData.put("Id", m_strDevId);
            jsonData.put("User", MaApplication.getAccount());
            jsonData.put("Def", "JSON_CMD_SET_SIA");
            jsonData.put("Enable", m_siaInfo.Enable);
            jsonData.put("Domain", m_siaInfo.Domain);
            jsonData.put("Port", m_siaInfo.Port);
            jsonData.put("Account", m_siaInfo.Account);
            jsonData.put("Pwd", m_siaInfo.Pwd);
            jsonData.put("Beat", m_siaInfo.Beat);
            
            byte[] bytesXml = jsonData.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Model of the device's SIA settings, filled by JsonUtil from the 7011 reply; its field names
     * match the JSON keys saveSetData writes.
     */
    class SiaInfo
    {
        boolean Enable;
        String  Domain;
        String  Account;
        String  Pwd;
        int     Port;
        int     Beat;
    }
    
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // JSON command reply
                case 41226:
                {
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    // Runs before parsing, so the spinner stops and Save reappears even when the
                    // reply is malformed or its Ack reports an error.
                    changeState(2);
                    try
                    {
                        JSONObject jsonData = new JSONObject(((String) msg.obj));
                        int s32Cmd = jsonData.getInt("Cmd");
                        int s32Ack = jsonData.getInt("Ack");
                        switch(s32Cmd)
                        {
                            case 7011:
                            {
                                if(s32Ack == 0)
                                {
                                    // The whole reply string is mapped onto SiaInfo, so extra keys
                                    // such as Cmd and Ack sit beside the settings. A later
                                    // successful 7011 reply replaces the model and any unsaved
                                    // edits.
                                    m_siaInfo = (SiaInfo) JsonUtil.stringToClass((String) msg.obj, SiaInfo.class);
                                    m_listXmlParam.clear();
                                    // Builds one row per label; indexes 0 to 4 pick the field to
                                    // show. A label at index 5 or more would get an empty value.
                                    // Pwd is never shown.
                                    for(int i = 0; i < m_arrayLabel.length; i++)
                                    {
                                        StructXmlParam structEditItem = new StructXmlParam();
                                        String strValue = "";
                                        switch(i)
                                        {
                                            case 0:
                                                // Values are stored in XmlDevice's string form, the
                                                // same form onActivityResult decodes with the
                                                // matching get method. For example, Port uses
                                                // setS32Value here and getS32Value when the editor
                                                // returns.
                                                strValue = XmlDevice.setBolValue(m_siaInfo.Enable);
                                                break;
                                            case 1:
                                                strValue = XmlDevice.setStrValue(m_siaInfo.Domain);
                                                break;
                                            case 2:
                                                strValue = XmlDevice.setStrValue(m_siaInfo.Account);
                                                break;
                                            case 3:
                                                strValue = XmlDevice.setS32Value(m_siaInfo.Port);
                                                break;
                                            case 4:
                                                strValue = XmlDevice.setS32Value(m_siaInfo.Beat);
                                                break;
                                            default:
                                                break;
                                        }
                                        structEditItem.setXmlVal(strValue);
                                        structEditItem.setOptionName(m_arrayOption[i]);
                                        structEditItem.setLabel(m_arrayLabel[i]);
                                        m_listXmlParam.add(structEditItem);
                                    }
                                    
                                    m_adapterXmlParam.notifyDataSetChanged();
                                    m_bIsEdit = true;
                                }
                                else
                                {
                                    // A nonzero Ack is turned into a readable message by
                                    // DeviceUtil and shown as a toast; the list and edit flag stay
                                    // as they were.
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                            }
                            case 7012:
                            {
                                if(s32Ack == 0)
                                {
                                    // A successful set only shows a toast. The list is not
                                    // refetched, so it keeps showing the values that were just
                                    // sent.
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                }
                                else
                                {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                            }
                        }
                    }
                    catch(Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    break;
                }
            }
            // Returning false leaves the message unconsumed by this callback, which is
            // Handler.Callback's way of letting the Handler's own handleMessage also run.
            return false;
        }
    });
    
    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        // A cancelled editor returns another result code and leaves both the row and the model
        // untouched.
        if(s32ResultCode == Activity.RESULT_OK)
        {
            String strPara = intent.getStringExtra("PARA");
            // The request code is the row position, so the row shows the edited value at once,
            // even before save is pressed.
            m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
            m_adapterXmlParam.notifyDataSetChanged();
            // Decodes the edited text back into the typed field at the same index used when the
            // rows were built. A code above 4 changes only the row, never the model.
            switch(s32RequestCode)
            {
                case 0:
                    m_siaInfo.Enable = XmlDevice.getBolValue(strPara);
                    break;
                case 1:
                    m_siaInfo.Domain = XmlDevice.getStrValue(strPara);
                    break;
                case 2:
                    m_siaInfo.Account = XmlDevice.getStrValue(strPara);
                    break;
                case 3:
                    m_siaInfo.Port = XmlDevice.getS32Value(strPara);
                    break;
                case 4:
                    m_siaInfo.Beat = XmlDevice.getS32Value(strPara);
                    break;
            }
        }
    }
    
    /**
     * State 1 means a request is pending and state 2 means a reply arrived; any other value does
     * nothing.
     */
    private void changeState(int s32State)
    {
        switch(s32State)
        {
            case 1:
            {
                m_ivLoading.setVisibility(View.VISIBLE);
                // Save is hidden while a request is pending, so a second save cannot be sent
                // before the previous reply arrives.
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            }
            case 2:
            {
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
    
}
