/*
 * Shows the status of one wireless zone device as a read-only list and lets the user open a
 * binding screen for a linked IPC. onCreate sends a status request for the device and zone taken
 * from the intent. The shared handler fills the list from the status reply, then sends a
 * GetRelateIpc request and appends a bind-device row whose sub-title is "IPC". Tapping that row
 * starts MaBindDevActivity with the row position as request code, and onActivityResult uses that
 * code to rewrite the same row.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

//无线设备状态
public class SettingFskSingleStatusActivity extends MaBaseActivity {

    private ListView m_lvSetting;

    private AdapterSimpleEdit m_simpleTextAdapter;
    private List<StructEditItem> m_listXmlParam;

    /**
     * Row titles from GetFskDevStatus; indices 0 to 3 label the number, battery, tamper and status
     * rows.
     */
    private String[] m_arrayOption;
    /**
     * Status names indexed by the numeric Status value in the reply; index 0 doubles as the
     * fallback name.
     */
    private String[] m_arrayDevStatusType;
    private int     m_s32ZoneNum;                   //区域号
    private String  m_strZoneId;
    private String  m_strDevId;
    private long    m_s64DevType;
    /**
     * Bound IPC id and its 1-based channel; both are forwarded to the bind screen and reset to ""
     * and -1 when it reports no binding.
     */
    private String  m_strBindDevId;
    private int     m_s32BindDevCh;
    /**
     * Loading icon whose background animation runs only while the IPC relation request is pending.
     */
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    /**
     * Registered with NetManage in onCreate and onResume; only messages with what 4660 are
     * handled, and the last document label tells which reply arrived.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                // Stops the loading icon for every 4660 message, whichever reply it carries.
                changeState(2);
                if (lastLabel.equals("GetWlsStatus")) {
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                        // Rows are cleared only on a successful status reply, so a failed reply
                        // leaves the old rows in place.
                        m_listXmlParam.clear();
                        if (mapLabel.containsKey("Num")) {
                            String strNum = XmlDevice.getLabelResult(mapLabel.get("Num"));
                            StructEditItem structEditItem = new StructEditItem(m_arrayOption[0], strNum, 1);
                            structEditItem.setEdit(false);
                            m_listXmlParam.add(structEditItem);
                        }
                        if (mapLabel.containsKey("Bat")) {
                            String strBat = XmlDevice.getLabelResult(mapLabel.get("Bat"));
                            if (!TextUtils.isEmpty(strBat)) {
                                String strVal = "";
                                // A non-numeric battery value is shown as the unknown string
                                // instead of being formatted.
                                if (TextUtils.isEmpty(strBat) || !StringUtil.isNumeric(strBat)) {
                                    strVal = getResources().getString(R.string.all_unknown);
                                } else {
                                    // The value is read as tenths with a decimal point before the
                                    // last digit: "37" gives "3.7", "123" gives "12.3", and a
                                    // single digit "5" gives "0.5".
                                    int s32Len = strBat.length();
                                    if (s32Len >= 2) {
                                        String strHead = strBat.substring(0, s32Len - 1);
                                        String strTail = strBat.substring(s32Len - 1);
                                        strVal = strHead + "." + strTail;
                                    } else {
                                        strVal = "0." + strBat;
                                    }
                                }
                                StructEditItem structEditItem = new StructEditItem(m_arrayOption[1], strVal, 1);
                                structEditItem.setEdit(false);
                                m_listXmlParam.add(structEditItem);
                            }
                        }
                        if (mapLabel.containsKey("Tamp")) {
                            String strTamp = XmlDevice.getLabelResult(mapLabel.get("Tamp"));
                            StructEditItem structEditItem;
                            // Only the exact value "T" counts as tamper on; null or any other text
                            // shows tamper off.
                            if (strTamp != null && strTamp.equals("T")) {
                                structEditItem = new StructEditItem(m_arrayOption[2], getString(R.string.setting_tamper_on), 1);
                            } else {
                                structEditItem = new StructEditItem(m_arrayOption[2], getString(R.string.setting_tamper_off), 1);
                            }
                            structEditItem.setEdit(false);
                            m_listXmlParam.add(structEditItem);
                        }
                        if (mapLabel.containsKey("Status")) {
                            String strTamp = XmlDevice.getLabelResult(mapLabel.get("Status"));
                            // A value that fails to parse leaves 0, so the first status name is
                            // shown.
                            int s32Tamp = 0;
                            try {
                                s32Tamp = Integer.parseInt(strTamp);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            StructEditItem structEditItem;
                            // For example, "2" with four names shows m_arrayDevStatusType[2],
                            // while "9" falls back to index 0.
                            if (s32Tamp < m_arrayDevStatusType.length){
                                structEditItem = new StructEditItem(m_arrayOption[3], m_arrayDevStatusType[s32Tamp], 1);
                            }else{
                                structEditItem = new StructEditItem(m_arrayOption[3], m_arrayDevStatusType[0], 1);
                            }
                            structEditItem.setEdit(false);
                            m_listXmlParam.add(structEditItem);
                        }
                    }
                    // The list is refreshed and the IPC relation is requested even when the status
                    // reply reports failure, so the bind row always follows the status rows.
                    m_simpleTextAdapter.notifyDataSetChanged();
                    reqGetRelateIpc(m_s32ZoneNum);
                }else if(lastLabel.equals("GetRelateIpc")){
                    //关联IPC应答
                    if(XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        HashMap<String, String> hmIpcLabel = XmlDevice.parseThird(document);
                        m_strBindDevId = XmlDevice.getStrValue(hmIpcLabel.get("IpcId"));
                        // The reply channel is 0-based and is stored plus one, so Channel 0 is
                        // displayed as "CH1".
                        m_s32BindDevCh = XmlDevice.getS32Value(hmIpcLabel.get("Channel")) + 1;

                        StructEditItem structEditItem;
                        // An empty IpcId means no camera is bound, so the row shows the unbounded
                        // text instead of "id-CHn".
                        if (TextUtils.isEmpty(m_strBindDevId)){
                            structEditItem = new StructEditItem(getResources().getString(R.string.setting_bind_device), getResources().getString(R.string.setting_unbounded), 1);
                        }else{
                            structEditItem = new StructEditItem(getResources().getString(R.string.setting_bind_device), m_strBindDevId + "-CH" + m_s32BindDevCh, 1);
                        }
                        // The "IPC" sub-title is the marker onItemClick checks to decide that this
                        // row opens the bind screen.
                        structEditItem.setTitleSub("IPC");
                        m_listXmlParam.add(structEditItem);

                        m_simpleTextAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        setBackButton();

        NetManage.getSingleton().registerHandler(m_handler);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // A transparent image keeps the foreground empty so the animated background is what shows.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing; the relation request and bind intent clamp
        // such values to zone 0 or 1.
        m_s32ZoneNum = intent.getIntExtra("ZONE_NUM", -1);
        m_strZoneId = intent.getStringExtra("ZONE_ID");
        setTitle(m_strZoneId);
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_arrayOption = getResources().getStringArray(R.array.GetFskDevStatus);
        m_arrayDevStatusType  = getResources().getStringArray(R.array.FskDevStatusType);
        m_listXmlParam = new ArrayList<StructEditItem>();
        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);

        // The adapter is given m_listXmlParam itself, so list edits followed by
        // notifyDataSetChanged redraw the rows.
        m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listXmlParam);
        m_lvSetting.setAdapter(m_simpleTextAdapter);

        m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the bind row reacts; status rows carry no "IPC" sub-title.
                String strSubTitle = m_listXmlParam.get(position).getTitleSub();
                if ("IPC".equals(strSubTitle)) {
                    //绑定设备
                    int s32ZoneId = m_s32ZoneNum - 1;
                    Intent intent = new Intent(SettingFskSingleStatusActivity.this, MaBindDevActivity.class);
                    intent.putExtra("BIND_DEV_ID", m_strBindDevId);
                    intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
                    // The zone passed on is clamped to at least 1: ZONE_NUM 5 gives 4 and then 5,
                    // while -1 gives -2, then 0, then 1.
                    if (s32ZoneId < 0) {
                        s32ZoneId = 0;
                    }
                    intent.putExtra("BIND_DEV_ZONE", s32ZoneId + 1);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    // The row position doubles as request code so onActivityResult can update the
                    // same row.
                    startActivityForResult(intent, position);
                }
            }
        });

        // Initial status request; its reply reaches m_handler and triggers the GetRelateIpc
        // request.
        byte[] bytesXml = XmlDevice.getFskSingleDevStatus(m_strDevId, m_s32ZoneNum);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    @Override
    protected void onResume() {
        // Registers the handler again on every resume, including return from the bind screen.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }


    /**
     * Builds the GetRelateIpc request from the app token, account, device id and zone, with
     * negative zones sent as 0, and shows the loading icon until a reply arrives.
     */
    private void reqGetRelateIpc(int zone) {
        changeState(1);
        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("Zone", XmlDevice.setS32Value((zone < 0) ? 0 : zone));

        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetRelateIpc", editMapLabel);
        NetManage.getSingleton().reqTap(bytesXml, 2562);
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        if(s32ResultCode == RESULT_OK){
            // The result's PARA extra is decoded with getStrValue; an empty result means the
            // binding was removed.
            String strPara = intent.getExtras().getString("PARA");
            String strResult = XmlDevice.getStrValue(strPara);
            if(TextUtils.isEmpty(strResult)){
                m_strBindDevId = "";
                m_s32BindDevCh = -1;
                m_listXmlParam.get(s32RequestCode).setContent(getResources().getString(R.string.setting_unbounded));
            }else{
                m_listXmlParam.get(s32RequestCode).setContent(strResult);
                // The result is expected as "id-CHn": "ABC-CH2" gives id ABC and channel 2. Any
                // other shape keeps the previous id and channel, which then overwrite the row
                // text.
                String[] strings = strResult.split("-");
                if (strings.length == 2) {
                    m_strBindDevId = strings[0];
                    m_s32BindDevCh = Integer.parseInt(strings[1].replace("CH", ""));
                }
                m_listXmlParam.get(s32RequestCode).setContent(m_strBindDevId + "-CH" + m_s32BindDevCh);
            }
            m_simpleTextAdapter.notifyDataSetChanged();
        }
    }

    /**
     * State 1 shows and starts the loading animation, 2 stops and hides it, and other values do
     * nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
}
