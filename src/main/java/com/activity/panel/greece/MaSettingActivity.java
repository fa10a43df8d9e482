/*
 * Offers two settings actions for one device: the device-info row opens
 * SettingAboutVersionActivity with the device id, and the reboot row asks for confirmation before
 * sending a reboot command. The device id comes from the IT_HMDATA map, and without that map the
 * activity finishes. After the reboot request is sent, a waiting dialog stays up until m_handler
 * receives the Reset reply. On success it shows a tip and finishes the screen; on failure it shows
 * a failure tip.
 */
package com.activity.panel.greece;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaSettingActivity extends MaBaseActivity {
    private String m_strDevId;
    /**
     * Only the DevId entry of this map is read.
     */
    private HashMap<String, Object> m_hmData;

    /**
     * Created in onCreate's non-null branch and shown once a reboot is confirmed. m_handler
     * dismisses it when the Reset reply arrives.
     */
    private LoadingDialog m_dialogWait;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from any other id do nothing.
            switch (v.getId()) {
                case R.id.layout_device_info:       //关于版本
                    Intent intent = new Intent(MaSettingActivity.this, SettingAboutVersionActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intent);
                    break;
                case R.id.layout_reboot:
                    //重启
                    showRebootDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greece_settings);

        //加入监听事件object类
        NetManage.getSingleton().registerHandler(m_handler);
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if (m_hmData == null) {
            finish();
        } else {
            //设备id
            m_strDevId = (String) m_hmData.get("DevId");

            ViewUtil.setViewListener(this, R.id.layout_device_info, m_onClickListener);
            ViewUtil.setViewListener(this, R.id.layout_reboot, m_onClickListener);
            m_dialogWait = new LoadingDialog(this);

        }
    }

    @Override
    protected void onResume() {
        //加入监听事件object类
        NetManage.getSingleton().registerHandler(m_handler);
        // The handler is registered again on every resume, before the base class's onResume runs.
        super.onResume();
    }

    /*
     * Function:重启弹窗
     */
    public void showRebootDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.all_tips);
        dialog.setMessage(R.string.setting_reboot_check);
        dialog.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //发送重启主机命令
                byte[] bytesXml = XmlDevice.reqRebootHost(m_strDevId);
                // Only the positive button sends the request. The confirmation dialog is already
                // dismissed, and the wait dialog now stays until the reply.
                NetManage.getSingleton().reqTap(bytesXml, 41222);
                m_dialogWait.show();
            }
        });
        dialog.create().show();
    }

    /*
     * Handler:回调
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document doc = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String strLabel = arrayLabels[arrayLabels.length - 1];
                // The wait dialog is closed whether the reboot succeeded or not. Only success
                // finishes the screen, so after a failure the user stays here and can try again.
                if ("Reset".equals(strLabel)) {
                    //重启成功后提示并关闭页面
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        finish();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            // false is returned for every message, so none is marked as handled here.
            return false;
        }
    });
}
