/*
 * Shows one on/off row for the first motion-detection channel of a camera parameter struct fetched
 * through NetManage, and sends the edited struct back. onCreate builds the list and adapter,
 * requests the parameters with m_handler as receiver and shows the loading spinner. The handler
 * keeps the received struct in m_stCameraVdaPara and turns channel 0's switch into a single row.
 * The adapter callback updates m_s8Switch, and savePara copies it into channel 0, sets bit 0 of
 * changeinfo1 and sends the whole struct.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructCameraVdaPara;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MaSettingIpcCameraVdaActivity extends MaBaseActivity {
    private ListView m_lvSetting;
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    private AnimationDrawable m_loadAnim;
    private ImageView m_ivLoading;
    private Button m_btnSave;
    /**
     * Null until the first 37121 reply arrives, so savePara does nothing before then.
     */
    private StructCameraVdaPara m_stCameraVdaPara;
    private String m_strLabelName;
    /**
     * Seeded from the device reply, then set to 1 or 0 by the adapter callback; this is the value
     * savePara writes.
     */
    private byte m_s8Switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_motion_detection);
        setBackButton();

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setText(R.string.all_save);
        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        m_strLabelName = getString(R.string.setting_motion_detection);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(MaSettingIpcCameraVdaActivity.this, m_listStructXmlParam);
        m_lvSetting.setAdapter(m_adapterXmlParam);
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int s32What, int s32Position, String bEnable) {
                switch (s32What) {
                    case 0:
                        if (bEnable.equals("BOL|T")) {
                            m_s8Switch = 1;
                        } else {
                            m_s8Switch = 0;
                        }
                        break;
                }
            }
        });
        NetManage.getSingleton().reqGetCameraVdaPara(m_handler);
        // Hides the save button until a message reaches m_handler.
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
                    savePara();
                    break;

                default:
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message, whatever its what code, stops the spinner and shows the save button
            // again.
            changeState(2);
            switch (msg.what) {
                case 37121:
                    // Clearing first makes a repeated reply replace the single row instead of
                    // adding a second one.
                    m_listStructXmlParam.clear();
                    m_stCameraVdaPara = (StructCameraVdaPara) msg.obj;
                    // Only the first channel is read or written, so the reply must carry at least
                    // one MdSetup.
                    StructCameraVdaPara.MdSetup[] mdChn = m_stCameraVdaPara.getMdChn();
                    StructXmlParam structEditItem;
                    byte mdSwitch = mdChn[0].getMDSwitch();
                    // start from the device's value so saving without a change keeps it
                    m_s8Switch = mdSwitch;
                    structEditItem = new StructXmlParam();
                    structEditItem.setOptionName(m_strLabelName);
                    boolean bIsDhcp;
                    // Only the value 1 maps to "BOL|T"; 0 or any other byte such as 2 maps to
                    // "BOL|F".
                    if (mdSwitch == 1) {
                        bIsDhcp = true;
                    } else {
                        bIsDhcp = false;
                    }
                    if (bIsDhcp) {
                        structEditItem.setXmlVal("BOL|T");
                    } else {
                        structEditItem.setXmlVal("BOL|F");
                    }
                    m_listStructXmlParam.add(structEditItem);
                    m_adapterXmlParam.notifyDataSetChanged();
                    break;
                case 41217:
                    // arg1 of 0 shows the success tip; any nonzero value shows the failure tip.
                    if (msg.arg1 == 0) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * State 1 is used before each request and state 2 when a message arrives; other values are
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

    private void savePara() {
        if (m_stCameraVdaPara == null) {
            return;
        }
        StructCameraVdaPara.MdSetup[] stMdChn = m_stCameraVdaPara.getMdChn();
        stMdChn[0].setMDSwitch(m_s8Switch);
        LogUtil.d("m_s8Switch=" + m_s8Switch);
        // The same array is written back after channel 0 is changed.
        m_stCameraVdaPara.setMdChn(stMdChn);
        int s32ChangeInfo = m_stCameraVdaPara.getChangeinfo1();
        // OR-ing keeps the other change bits and sets only bit 0; for example 4 becomes 5, and 5
        // stays 5.
        m_stCameraVdaPara.setChangeinfo1(s32ChangeInfo | 0x01);
        NetManage.getSingleton().reqSetCameraVdaPara(m_handler, m_stCameraVdaPara);
        // Hides save again so it can't be pressed until the next message arrives.
        changeState(1);
    }

}
