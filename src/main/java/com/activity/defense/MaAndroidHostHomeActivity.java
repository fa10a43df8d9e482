/*
 * Sends a device one-click commands, 112, 113 or 114, from three buttons as JSON through
 * NetManage. Each reply arrives in m_handler as a JSON string and shows a success or failure
 * toast. The target device Id comes from the IT_HMDATA map in the intent and is set on NetManage
 * in changeState before every request.
 */
package com.activity.defense;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.view.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class MaAndroidHostHomeActivity extends Activity {

    private HashMap<String, Object> m_hmData;
    private String m_strDevId;
    private LoadingDialog m_dialogWait;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_arm:
                    // Each button sends its Cmd value unchanged, and the handler matches the same
                    // values in the reply: arm 112, stay 113, disarm 114.
                    reqOneClickSetting(112);
                    break;
                case R.id.ll_stay:
                    reqOneClickSetting(113);
                    break;
                case R.id.ll_disarm:
                    reqOneClickSetting(114);
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 41226:
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    // The dialog is dismissed for every JSON reply, before parsing, including
                    // replies with another Cmd or ones that fail to parse.
                    changeState(2);
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        switch (obj.getInt("Cmd")) {
                            case 112:
                            case 113:
                            case 114:
                                if (0 == obj.getInt("Ack")) {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 载入布局
        setContentView(R.layout.activity_ma_android_host_home);

        // 设置监听
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onClickListener);

        @SuppressWarnings("unchecked")
        HashMap<String, Object> hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        m_hmData = hmData;
        // Without the intent map there is no device to control, so the screen closes before the
        // dialog or handler are set up.
        if (m_hmData == null) {
            finish();
            return;
        }
        m_strDevId = (String) m_hmData.get("DevId");
        m_dialogWait = new LoadingDialog(this);

        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void reqOneClickSetting(int status) {
        // The busy state is entered before the JSON is built, so changeState has already set the
        // device Id on NetManage when reqDeviceJson sends.
        changeState(1);
        try {
            JSONObject obj = new JSONObject();
            obj.put("Cmd", status);
            byte[] bytesXml = obj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 状态切换
     *
     * @param state -- 状态
     */
    private void changeState(int state) {
        switch (state) {
            case 1:// 繁忙
                // The device Id is set again on every request, so commands from this screen go to
                // m_strDevId.
                NetManage.getSingleton().setDeviceId(m_strDevId);
                m_dialogWait.show();
                break;
            case 2:// 完成
                m_dialogWait.dismiss();
                break;
        }
    }
}
