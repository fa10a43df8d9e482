/*
 * Edits camera parameters of the device named by the IT_DEV_ID extra, using XML requests built by
 * XmlDevice and sent through NetManage.reqTap. onCreate sends a GetCameraPara query. The handler
 * parses the 4660 reply, adds a row for each MdSwitch and Mirror value it finds, and seeds
 * m_hmSetLabel with those values. Edits arrive through the adapter callback or through
 * SettingSimpleListActivity results, and both store the value in m_hmSetLabel under the row's
 * label. Save sends SetCameraPara built from that map, and the handler shows a result toast when
 * the reply's last label is SetCameraPara.
 */
package com.activity.defense;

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

import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaSettingIpcCameraVdaXmlActivity extends MaBaseActivity {
    private ListView m_lvSetting;
    private List<StructXmlParam> m_listStructXmlParam;
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    private String[] m_arrayMirrorTypeName;
    private AdapterXmlParam m_adapterXmlParam;
    private AnimationDrawable m_loadAnim;
    private ImageView m_ivLoading;
    private Button m_btnSave; 
    private String m_strDevId;
    /**
     * False until a successful GetCameraPara reply has been parsed; until then tapping a row does
     * nothing.
     */
    private boolean m_bIsEdit;
    /**
     * Maps each label to the value sent on save: filled from the reply, overwritten by edits, and
     * given Pos on each save.
     */
    private HashMap<String, String> m_hmSetLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_dev_video);
        setBackButton();

        // Registered in onCreate before the query goes out, and again in onResume.
        NetManage.getSingleton().registerHandler(m_handler);
        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        // Passed as the device id into every XML request this screen builds.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setText(R.string.all_save);
        m_hmSetLabel = new HashMap<String, String>();
        m_arrayOption = getResources().getStringArray(R.array.GetCameraParaOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetCameraParaLabel);
        m_arrayMirrorTypeName = getResources().getStringArray(R.array.GetIpcScreenOption);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(MaSettingIpcCameraVdaXmlActivity.this, m_listStructXmlParam);
        m_lvSetting.setAdapter(m_adapterXmlParam);
        m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // Only rows whose type is 3 open the chooser, and only after loading has finished.
                if (m_bIsEdit && m_listStructXmlParam.get(s32Position).getType() == 3) {
                    Intent intent = new Intent(MaSettingIpcCameraVdaXmlActivity.this, SettingSimpleListActivity.class);
                    intent.putExtra("POSITION", s32Position);
                    intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("STRING_LIST", m_listStructXmlParam.get(s32Position).getSelectorNames());
                    intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                    // The row position doubles as the request code so onActivityResult can find
                    // which row to update.
                    startActivityForResult(intent, s32Position);
                }
            }
        });
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nWhat, int s32Position, String bChecked) {
                switch (nWhat) {
                    case 0:
                        // what 0 stores the adapter's string unparsed under the row's label; for
                        // example, a change on the MdSwitch row replaces the "MdSwitch" entry.
                        m_hmSetLabel.put(m_listStructXmlParam.get(s32Position).getLabel(), bChecked);
                        break;

                    default:
                        break;
                }
            }
        });
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        // The query asks from Offset 0 and orders its labels by the GetCameraParaLabel resource
        // array.
        hmLabel.put("Offset", XmlDevice.setS32Value(0));
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetCameraPara", hmLabel, m_arrayLabel);
        // The query and the save both pass 41222 to reqTap.
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        changeState(1);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /** Button Event */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int s32Id = v.getId();
            switch (s32Id) {
                case R.id.btn_right:
                    if (m_hmSetLabel != null) {
                        // Pos is reset to 0 on every save, and the keys are written in the fixed
                        // order Pos, MdSwitch, Mirror.
                        m_hmSetLabel.put("Pos", XmlDevice.setS32Value(0));
                        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "SetCameraPara", m_hmSetLabel, new String[] { "Pos", "MdSwitch", "Mirror" });
                        NetManage.getSingleton().reqTap(bytesXml, 41222);
                        // Hides save until a 4660 reply arrives.
                        changeState(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The last entry of the label path decides whether this reply is handled as a
                    // query or as a save.
                    String lastLabel = arrayLabels[arrayLabels.length - 1];                    
                    // Any 4660 reply, failed or not, ends the loading state.
                    changeState(2);
                    if (lastLabel.equals("GetCameraPara")) {
                        // Only a successful reply is parsed; on failure the list stays empty and
                        // m_bIsEdit stays false.
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(document, "Client", "GetCameraPara");
                            if (stMutilList != null) {                        
                                // Each entry can add up to two rows, MdSwitch before Mirror,
                                // appended in entry order.
                                for (int i = 0; i < stMutilList.getLabelData().size(); i++) {
                                    HashMap<String, String> hmLabel = stMutilList.getLabelData().get(i);                                    
                                    // A key that is present but mapped to null adds no row.
                                    if (hmLabel.containsKey("MdSwitch") && hmLabel.get("MdSwitch") != null) {
                                        StructXmlParam structEditItem = new StructXmlParam();
                                        structEditItem.setXmlVal(hmLabel.get("MdSwitch"));
                                        // Row titles come from GetCameraParaOption: index 0 for
                                        // MdSwitch and index 1 for Mirror.
                                        structEditItem.setOptionName(m_arrayOption[0]);                                        
                                        structEditItem.setLabel("MdSwitch");                                        
                                        m_hmSetLabel.put("MdSwitch", hmLabel.get("MdSwitch"));
                                        m_listStructXmlParam.add(structEditItem);
                                    }
                                    if (hmLabel.containsKey("Mirror") && hmLabel.get("Mirror") != null) {
                                        StructXmlParam structEditItem = new StructXmlParam();
                                        structEditItem.setXmlVal(hmLabel.get("Mirror"));
                                        structEditItem.setOptionName(m_arrayOption[1]);                                        
                                        structEditItem.setLabel("Mirror");
                                        // Only Mirror gets selector names, and they become the
                                        // choices shown by SettingSimpleListActivity.
                                        structEditItem.setSelectorNames(m_arrayMirrorTypeName);
                                        m_hmSetLabel.put("Mirror", hmLabel.get("Mirror"));
                                        m_listStructXmlParam.add(structEditItem);
                                    }
                                }
                                m_adapterXmlParam.notifyDataSetChanged();
                                // Row taps are enabled only once rows exist.
                                m_bIsEdit = true;
                            }
                        }
                    } else if (lastLabel.equals("SetCameraPara")) {
                        // A save reply only shows a toast; the list and m_hmSetLabel keep the
                        // edited values.
                        XmlDevice.showXmlResultToastTips(document, arrayLabels);                        
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser leaves the row and the map unchanged; an OK result must carry a PARA
        // extra.
        if (resultCode == RESULT_OK) {
            String strPara = data.getExtras().getString("PARA");
            // requestCode is the position sent at startActivityForResult. For example, a Mirror
            // row at position 1 gets the chosen PARA, and the map's "Mirror" entry is set to the
            // same value.
            m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
            m_hmSetLabel.put(m_listStructXmlParam.get(requestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * State 1 runs before each request and state 2 when a 4660 reply arrives; other values are
     * ignored.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1: // getting
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case 2: // get complete
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }
}
