/*
 * Edits a device's alarm settings. onCreate sends a GetSysPara request for the labels in
 * GetAlarmSettingLabel and shows a loading animation. On the first reply with result "00",
 * m_handler builds one row for each returned non-null label except LineLoss, named from
 * GetAlarmOption at the same index. Edits update both the rows and m_mapLabel, from the adapter's
 * picker callback or from MaEditParaActivity. Save sends all of m_mapLabel except "Err" as
 * SetSysPara, and the reply is shown as a toast.
 */
package com.activity.gaosi;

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

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/*
 *  系统设置
 */
public class SettingAlarmOptionActivity extends MaBaseActivity {

    /**
     * m_arrayLabel and m_arrayOption are parallel arrays: index i gives both the XML label and its
     * display name.
     */
    private String[] m_arrayLabel;
    private String[] m_arrayOption;

    private Button m_btnSave;
    private ListView m_lvSettingSystem;

    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSetting;

    /**
     * Null until the first GetSysPara reply, so Save does nothing before then; after that it holds
     * every value to send, including ones with no row.
     */
    private HashMap<String, String> m_mapLabel;

    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    /**
     * False until the first successful load; it blocks row clicks and keeps later GetSysPara
     * replies from rebuilding the list.
     */
    private boolean m_bIsEdit;
    private String m_strDevId;
    private String m_strSecondLabel = "Client";
    private String m_strThirdLabelSet = "SetSysPara";
    private String m_strThirdLabelGet = "GetSysPara";

    /*-----------------------------------------------------------------
     *  函数: onCreate
     *-----------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setTitle(R.string.setting_system_set);
        //返回
        setBackButton();
        NetManage.getSingleton().registerHandler(m_handler);
        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        // Clears the image so the loading animation set as background shows.
        m_loadingView.setImageResource(android.R.color.transparent);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        // 获取装置ID
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        //获取参数字符串
        m_arrayOption = getResources().getStringArray(R.array.GetAlarmOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetAlarmSettingLabel);

        m_listXmlParam = new ArrayList<StructXmlParam>();

        m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterSetting.setIsNumberPage(true);
        m_lvSettingSystem.setAdapter(m_adapterSetting);
        m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int s32Position, long id) {
                // Only rows of type 1 open the text editor; the row position is the request code,
                // which onActivityResult uses to find the row again.
                if (m_bIsEdit) {
                    switch (m_listXmlParam.get(s32Position).getType()) {
                        case 1:
                            Intent intent = new Intent();
                            intent.putExtra("TITLE", m_listXmlParam.get(s32Position)
                                    .getOptionName());
                            intent.putExtra("PARA",
                                    m_listXmlParam.get(s32Position).getXmlVal());
                            intent.setClass(
                                    SettingAlarmOptionActivity.this,
                                    MaEditParaActivity.class);
                            startActivityForResult(intent, s32Position);
                            break;
                    }
                }
            }
        });

        //回调接口(选择器时,对应对象的值改变)
        m_adapterSetting.setCallBackListener(new CallBackListener() {

            @Override
            public void onVideoCallBack(int s32What, int s32Num, String str) {
                // What 0 is a picker change on row s32Num; the new value goes into m_mapLabel
                // under that row's label.
                switch (s32What) {
                    case 0:
                        m_mapLabel.put(m_listXmlParam.get(s32Num).getLabel(), str);
                        break;
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);

        m_btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (m_mapLabel != null) {
                    // "Err" comes from the Get reply and is removed so it is not sent back with
                    // the settings.
                    if (m_mapLabel.containsKey("Err")) {
                        m_mapLabel.remove("Err");
                    }
                    byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId,
                            m_strSecondLabel, m_strThirdLabelSet, m_mapLabel);
                    NetManage.getSingleton().reqTap(bytesXml, 0XA106);
                    // Loading stays shown until the SetSysPara reply calls changeState(0).
                    changeState(1);
                }
            }
        });

        // The request is sent before m_bIsEdit is set, but the reply is handled later on the main
        // thread, so it still sees false.
        reqGetAlarmPara();
        m_bIsEdit = false;
        changeState(1);
    }

    @Override
    protected void onResume() {
        // Registers again on each resume so replies reach this screen's handler.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void reqGetAlarmPara() {
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel,
                m_strThirdLabelGet, R.array.GetAlarmSettingLabel);
        NetManage.getSingleton().reqTap(bytesXml, 0XA106);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only 0X1234 messages are handled; the last label tells a Get reply from a Set reply.
            if (msg.what == 0X1234) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                // 获取参数
                if (m_strThirdLabelGet.equals(lastLabel)) {
                    // Hides loading whatever the result, so a failed load still shows Save.
                    changeState(0);
                    m_mapLabel = XmlDevice.parseThird(document);
                    if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null) {
                        // A result of "00" counts as success; any other result leaves the list
                        // empty and m_bIsEdit false.
                        if (XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") && !m_bIsEdit) {
                            m_listXmlParam.clear();
                            for (int i = 0; i < m_arrayLabel.length; i++) {
                                if (m_mapLabel.containsKey(m_arrayLabel[i])) {
                                    if (m_mapLabel.get(m_arrayLabel[i]) != null) {
                                        // 去掉线损配置
                                        if (!m_arrayLabel[i].equals("LineLoss")) {
                                            StructXmlParam structEditItem = new StructXmlParam();
                                            structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                            structEditItem.setOptionName(m_arrayOption[i]);
                                            structEditItem.setLabel(m_arrayLabel[i]);
                                            m_listXmlParam.add(structEditItem);
                                        }
                                    }
                                }
                            }
                            m_adapterSetting.notifyDataSetChanged();
                            m_bIsEdit = true;
                        }
                    }
                } else if (m_strThirdLabelSet.equals(lastLabel)) {
                    changeState(0);
                    XmlDevice.showXmlResultToastTips(document, arrayLabels);
                }

            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode,
                                    Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        // Only RESULT_OK applies the value; the row and m_mapLabel are both updated so the list
        // and the next Save agree.
        if (nResultCode == RESULT_OK) {
            String strPara = intent.getExtras().getString("PARA");
            m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_listXmlParam.get(nRequestCode).getLabel(), strPara);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * 0 means idle (Save shown, animation stopped), 1 means waiting (animation shown, Save
     * hidden); other values change nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_loadingView.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
        }
    }

}
