/*
 * Shows the gesture-lock settings screen: a slip switch mirrors the stored enable flag, and a
 * "change password" row is visible only while the lock is on. Toggling the switch opens
 * SettingGestureLockActivity with IT_INPUT_TYPE set to LOCK_EN, and tapping the row opens it with
 * CHANGE_PWD. The switch and the row are re-read from preferences on every resume, so any change
 * made on the opened screen shows on return.
 */
package com.activity.panel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.activity.defense.MaBaseActivity;
import com.jalrino.R;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;

/**
 * 九宫格解锁
 */
public class MaGestureLockManageActivity extends MaBaseActivity
{
    /**
     * Sent as the IT_INPUT_TYPE extra so the opened screen knows it is enabling or disabling the
     * lock; TYPE_CHANGE below asks it to change the pattern instead.
     */
    private final String TYPE_EN = "LOCK_EN";
    private final String TYPE_CHANGE = "CHANGE_PWD";

    private Context m_context = null;

    private SlipButton m_sbtnGestureLock = null;
    private RelativeLayout m_rlChangePwd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_setting_gesturelock);
        setTitle(R.string.setting_title_gesture_pwd);
        setBackButton();

        m_context = this;

        m_rlChangePwd = (RelativeLayout) this.findViewById(R.id.layout_change_pwd);
        m_rlChangePwd.setOnClickListener(m_onClickListener);

        m_sbtnGestureLock = (SlipButton) this.findViewById(R.id.sbtn_gestruelock);
        m_sbtnGestureLock.setOnChangedListener(m_onChangedListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Read here rather than in onCreate, so coming back from SettingGestureLockActivity
        // redraws the switch with whatever it saved.
        boolean bIsEnableFlag = SharedPreferencesUtil.isGestureLockEn();
        m_sbtnGestureLock.setSelect(bIsEnableFlag);
        if (bIsEnableFlag)
        {
            m_rlChangePwd.setVisibility(RelativeLayout.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the row's space in the layout, so the other views do not move when
            // the lock is switched off.
            m_rlChangePwd.setVisibility(RelativeLayout.INVISIBLE);
        }

    }

    SlipButton.OnChangedListener m_onChangedListener = new SlipButton.OnChangedListener()
    {
        @Override
        public void OnChanged(View v, boolean CheckState)
        {
            // The same request goes out whichever way the switch moves; the switch position shown
            // afterwards comes from the preference read in onResume.
            Intent intent = new Intent(m_context,
                    SettingGestureLockActivity.class);
            intent.putExtra("IT_INPUT_TYPE", TYPE_EN);
            startActivity(intent);
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = null;

            switch (v.getId())
            {
                case R.id.layout_change_pwd:
                {
                    intent = new Intent(m_context, SettingGestureLockActivity.class);
                    intent.putExtra("IT_INPUT_TYPE", TYPE_CHANGE);
                    startActivity(intent);
                    break;
                }
            }
        }
    };
}
