package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.jalrino.R;
import com.util.AccessUtil;

/**
 * 请求开门界面
 * A visitor at a door station asks to be let in (push from the access service): the station's
 * video and talkback as in MaSmartAccessVideoActivity, over the lock screen, and the title bar
 * button opens the requested door (IT_DATA_KEY) at once. Back hangs up; unanswered, the screen
 * closes by itself after a minute.
 */
public class MaSmartAccessAlarmVideoActivity extends MaSmartAccessVideoActivity {

    private static final int ANSWER_TIMEOUT_MS = 60 * 1000;

    private Handler m_handlerTimeout = new Handler();

    private Runnable m_runnableTimeout = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setTitle(R.string.dialog_device_alarm_please_note);
        m_handlerTimeout.postDelayed(m_runnableTimeout, ANSWER_TIMEOUT_MS);
    }

    /**
     * The station (last 8 characters of the door id) and the requesting door.
     */
    @Override
    protected void readIntent(Intent intent) {
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strDevAlias = m_strDevId;
        m_strDoorId = intent.getStringExtra("IT_DATA_KEY");
        m_s32DevCh = 6;
    }

    /**
     * A new request replaces the one shown, and the timeout starts again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String strDevIdOld = m_strDevId;
        readIntent(intent);
        // While stopped there is no video; onStart makes the new one.
        if (!strDevIdOld.equals(m_strDevId) && m_bIsCreateVideo) {
            destroyVideoAndTalk();
            createVideoAndTalk();
        }
        m_handlerTimeout.removeCallbacks(m_runnableTimeout);
        m_handlerTimeout.postDelayed(m_runnableTimeout, ANSWER_TIMEOUT_MS);
    }

    @Override
    protected void openDoor() {
        AccessUtil.getSingleton().reqDialOpenDoor(m_handlerCtrl, m_strDoorId);
    }

    /**
     * Once the door is open the request is done.
     */
    @Override
    protected void onOpenDoorResult(int s32Ret) {
        super.onOpenDoorResult(s32Ret);
        if (s32Ret == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        m_handlerTimeout.removeCallbacks(m_runnableTimeout);
        super.onDestroy();
    }
}
