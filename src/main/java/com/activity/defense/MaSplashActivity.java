package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.MaApplication;
import com.activity.gaosi.GsFirstStartActivity;
import com.activity.panel.SettingGestureLockActivity;
import com.activity.wpro.WpLoginActivity;
import com.activity.wpro.WpMainActivity;
import com.jalrino.AppDefined;
import com.seldeto.manage.NetProcess;
import com.util.AppUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

/**
 * 启动页（LAUNCHER）
 * With auto-login saved, it starts the session again with the saved account, as
 * MaLoginActivity.gotoMainActivity does after a login, and opens the main screen; a pending alarm
 * device (MaApplication.getAlarmDevId) is then opened by MaAreaDevFragment. Otherwise it opens the
 * login screen. This is the one place where the AppDefined start-screen switches are read.
 */
public class MaSplashActivity extends Activity {

    /**
     * Request code of the gesture lock check (IS_CONFIG_GESTURE_LOCK_EN).
     */
    private static final int REQUEST_CODE_GESTURE_LOCK = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SharedPreferencesUtil.isAutoLogin()) {
            if (AppDefined.IS_CONFIG_GESTURE_LOCK_EN && SharedPreferencesUtil.isGestureLockEn()) {
                // The saved session is entered only after the gesture pattern is right.
                Intent intent = new Intent(this, SettingGestureLockActivity.class);
                intent.putExtra("IT_INPUT_TYPE", "TYPE_INPUT");
                startActivityForResult(intent, REQUEST_CODE_GESTURE_LOCK);
            } else {
                gotoMainActivity();
            }
        } else {
            gotoLoginActivity();
        }
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent data) {
        super.onActivityResult(s32RequestCode, s32ResultCode, data);
        if (s32RequestCode == REQUEST_CODE_GESTURE_LOCK) {
            if (s32ResultCode == RESULT_OK) {
                gotoMainActivity();
            } else {
                finish();
            }
        }
    }

    /**
     * The start-up of MaLoginActivity.gotoMainActivity with the saved account: the account, user
     * type, marks and area id are already saved, so NetProcess.setup loads the saved area and
     * device lists, inits the SDK, logs in again and asks for the server info, and inits P2P. The
     * saved device list is marked for update, so the main screen asks the server for it once it
     * exists (the server-info broadcast comes before its receiver does).
     */
    private void gotoMainActivity() {
        // Runs once per foreground spell, as in MaBaseActivity.onResume (an alarm dialog opened
        // before this screen may already have run it).
        if (!MaApplication.isAppForeground()) {
            NetProcess.setup();
        }
        // 更改推送开关 (only when the user left push on)
        if (SharedPreferencesUtil.isPushSwitch()) {
            PushUtil.reqPushEnable(true);
        }
        MaApplication.setIsAppForeground(true);
        MaApplication.setIsUpdateAreaDevList(true);
        // 开启推送服务
        PushUtil.setupPushService();

        Class<?> clsMain = MaMainActivity.class;
        if (AppDefined.IS_CONFIG_WPRO_APP && MaApplication.getCtrlDevList().size() == 0) {
            // As WpLoginActivity.gotoMainActivity: without devices the WPRO home is shown
            clsMain = WpMainActivity.class;
        }
        gotoNextActivity(clsMain);
    }

    private void gotoLoginActivity() {
        Class<?> clsLogin = AppDefined.IS_CONFIG_WPRO_APP ? WpLoginActivity.class : MaLoginActivity.class;
        if (AppDefined.IS_CONFIG_GAO_SI && SharedPreferencesUtil.isFirstStartApp()) {
            // The intro pages open MaLoginActivity themselves
            clsLogin = GsFirstStartActivity.class;
        }
        gotoNextActivity(clsLogin);
    }

    private void gotoNextActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
        // 启动广告: shown over the next screen when the server asked for it (Need2ShowAd)
        if (AppDefined.IS_CONFIG_ADVER && SharedPreferencesUtil.isShowAd()) {
            Intent intent = new Intent(this, MaAdverWebActivity.class);
            intent.putExtra("IT_ADVER_URL", AppUtil.getAdverPath());
            startActivity(intent);
        }
        finish();
    }
}
