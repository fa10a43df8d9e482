/*
 * Shows an alarm as a dialog-style screen, built from the device alias, sub-device name and
 * alarm-code name in the intent extras. The same activity instance refreshes its text when a new
 * alarm intent reaches it. Confirm stores the alarm device id and a go-to flag in MaApplication.
 * It then opens the main screen if the app is in the foreground, or the splash screen if not.
 * Cancel clears that id and flag.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.MaApplication;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.util.AppUtil;

/**************************************************************
 *  设备报警后跳转的界面
 **************************************************************/
public class MaDeviceAlarmDialogActivity extends Activity implements View.OnClickListener{
    /**
     * 报警设备的id
     */
    private String m_strDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_alarm);
        //确定和取消按钮
        ButtonUtil.setButtonListener(this, R.id.btn_positive, this);
        ButtonUtil.setButtonListener(this, R.id.btn_negative, this);
        // Both onCreate and onNewIntent pass through setMessageText, so m_strDevId always belongs
        // to the latest alarm shown.
        setMessageText(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setMessageText(intent);
    }

    private void setMessageText(Intent intent)
    {
        TextView tvMessageName = (TextView)findViewById(R.id.tv_message_name);
        TextView tvMessageCode = (TextView)findViewById(R.id.tv_message_code);
        //获取设备ID
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        //设备别名
        final String strDevAlias =
                intent.getStringExtra("ALARM_DEV_ALIAS");
        //报警码
        final String strAlarmCodeName =
                intent.getStringExtra("ALARM_CODE_NAME");
        //子设备别名
        final String strSubDevName =
                intent.getStringExtra("ALARM_SUB_DEV_NAME");

        //设置view显示的内容
        tvMessageName.setText(strDevAlias);
        // String concatenation turns a missing extra into the text "null", for example "null  Door
        // open" when no sub-device name is given.
        tvMessageCode.setText(strSubDevName + "  " + strAlarmCodeName);
    }

    @Override
    public void onClick(View v) {
        //按下不同按钮对应不同的事件
        switch (v.getId()){
            //按下左键，取消
            case R.id.btn_negative:
                // Cancelling resets the shared alarm id to empty and the flag to false, so no
                // screen is steered to the alarm device afterwards.
                MaApplication.setAlarmDevId("");
                MaApplication.setIsGoToAlarmDevActivity(false);
                finish();
                break;
            //按下右键，跳转到Main界面
            case R.id.btn_positive:
                MaApplication.setAlarmDevId(m_strDevId);
                MaApplication.setIsGoToAlarmDevActivity(true);
                // The foreground check chooses the target: MaMainActivity when the app's main
                // thread is in the foreground, otherwise MaSplashActivity, which starts the app
                // from the beginning.
                if (AppUtil.isAppMainThreadOnForeground())
                {
                    Intent intent = new Intent(this, MaMainActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(this, MaSplashActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * finish<br>
     * 关闭当前Activity<br>
     */
    @Override
    public void finish()
    {
        // Every way of closing this screen, including both buttons, goes through here and gets the
        // zoom transition.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        super.finish();
    }
}
