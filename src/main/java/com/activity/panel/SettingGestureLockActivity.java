/*
 * Runs a pattern-lock screen as a small state machine. LockPatternView turns a touch path over
 * nine dots into a digit string and hands it to onPattern when the finger lifts. onPattern then
 * moves m_s32Step between verify, new and confirm. The stored pattern and the on/off flag live in
 * SharedPreferencesUtil: the screen reads them to pick its first step and to check the current
 * pattern, and writes them only when it finishes. Each successful path ends with RESULT_OK and
 * finish, while a wrong or mismatched pattern keeps the screen open for another try.
 */
package com.activity.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.jalrino.R;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the gesture-lock pattern on a 3x3 grid; the pattern is kept as the digits of its dots,
 * 1 to 9 row by row (e.g. "1475369"). IT_INPUT_TYPE chooses the job:
 * LOCK_EN switches the lock on (new pattern, drawn twice) or off (current pattern);
 * CHANGE_PWD asks the current pattern, then a new one twice;
 * TYPE_INPUT asks the current pattern and returns RESULT_OK when it is right.
 */
public class SettingGestureLockActivity extends MaBaseActivity
{
    private static final String TYPE_EN = "LOCK_EN";
    private static final String TYPE_CHANGE = "CHANGE_PWD";
    private static final String TYPE_INPUT = "TYPE_INPUT";

    /** Waiting for the current pattern. */
    private static final int STEP_VERIFY = 0;
    /** Waiting for the new pattern. */
    private static final int STEP_NEW = 1;
    /** Waiting for the new pattern again. */
    private static final int STEP_CONFIRM = 2;

    /**
     * The IT_INPUT_TYPE extra. Any value other than the three types, or none at all, is handled
     * like TYPE_INPUT once the current pattern matches.
     */
    private String m_strInputType;
    /**
     * Current step. It starts at STEP_NEW only when switching an unset lock on; otherwise it
     * starts at STEP_VERIFY.
     */
    private int m_s32Step;
    /**
     * The first drawing of the new pattern, which the confirming drawing must equal.
     */
    private String m_strNewPwd;
    private TextView m_tvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_title_gesture_pwd);
        setBackButton();

        m_strInputType = getIntent().getStringExtra("IT_INPUT_TYPE");
        // switching the lock on needs no current pattern
        boolean bIsNew = TYPE_EN.equals(m_strInputType) && !SharedPreferencesUtil.isGestureLockEn();
        m_s32Step = bIsNew ? STEP_NEW : STEP_VERIFY;

        // The reused layout's list is hidden, and the tip line and the grid are added to ll_root
        // instead. The grid gets height 0 and weight 1 so it takes all the space left under the
        // tips.
        findViewById(R.id.lv_setting_system).setVisibility(View.GONE);
        LinearLayout llRoot = (LinearLayout) findViewById(R.id.ll_root);
        m_tvTips = new TextView(this);
        m_tvTips.setGravity(Gravity.CENTER);
        m_tvTips.setPadding(0, 40, 0, 40);
        m_tvTips.setText(R.string.all_input);
        llRoot.addView(m_tvTips, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        llRoot.addView(new LockPatternView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1));
    }

    /**
     * A finished pattern, e.g. "1475369".
     */
    private void onPattern(String strPwd)
    {
        switch (m_s32Step)
        {
            case STEP_VERIFY:
                // A wrong pattern only changes the tip and the step stays STEP_VERIFY, so the user
                // can try again with no limit.
                if (!strPwd.equals(SharedPreferencesUtil.getGestureLockPwd()))
                {
                    m_tvTips.setText(R.string.setting_title_gesture_err);
                }
                else if (TYPE_CHANGE.equals(m_strInputType))
                {
                    m_s32Step = STEP_NEW;
                    m_tvTips.setText(R.string.all_input);
                }
                else
                {
                    // Reached for LOCK_EN with the lock on and for TYPE_INPUT. Switching off
                    // clears only the flag; the stored pattern stays saved.
                    if (TYPE_EN.equals(m_strInputType))
                    {
                        SharedPreferencesUtil.saveGestureLockEn(false);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case STEP_NEW:
                // Any pattern is accepted here, even a single dot such as "5".
                m_strNewPwd = strPwd;
                m_s32Step = STEP_CONFIRM;
                m_tvTips.setText(R.string.all_input);
                break;

            case STEP_CONFIRM:
                if (strPwd.equals(m_strNewPwd))
                {
                    // Both drawings matched, so the new pattern is stored and the lock switched
                    // on, for LOCK_EN and CHANGE_PWD alike.
                    SharedPreferencesUtil.saveGestureLockPwd(strPwd);
                    SharedPreferencesUtil.saveGestureLockEn(true);
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    // start the new pattern again
                    m_s32Step = STEP_NEW;
                    m_tvTips.setText(R.string.register_not_equal_hint);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The 3x3 grid of dots. A touch path through the dots makes the pattern; lifting the finger
     * hands it to onPattern.
     */
    private class LockPatternView extends View
    {
        /**
         * Shared by dots and lines; its colour is set before each draw.
         */
        private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Dot indexes 0 to 8 in touch order, with no repeats; onPattern receives each index plus
         * one.
         */
        private final List<Integer> m_listDot = new ArrayList<Integer>();
        /**
         * Last touch point, which is the end of the line that follows the finger.
         */
        private float m_fTouchX;
        private float m_fTouchY;

        LockPatternView(Context context)
        {
            super(context);
            m_paint.setStrokeWidth(8);
        }

        private float getDotX(int s32Dot)
        {
            // Column s32Dot % 3 is centred in thirds of the full width: with width 600, columns 0,
            // 1 and 2 sit at 100, 300 and 500.
            return getWidth() * (1 + 2 * (s32Dot % 3)) / 6f;
        }

        private float getDotY(int s32Dot)
        {
            // Rows are spaced over a square of the shorter side, centred vertically. Width 600 and
            // height 1000 give side 600, offset 200, and rows at 300, 500 and 700.
            float fSide = Math.min(getWidth(), getHeight());
            return (getHeight() - fSide) / 2 + fSide * (1 + 2 * (s32Dot / 3)) / 6f;
        }

        private float getRadius()
        {
            // With a shorter side of 600 the dots have radius 50.
            return Math.min(getWidth(), getHeight()) / 12f;
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            for (int i = 0; i < 9; i++)
            {
                m_paint.setColor(m_listDot.contains(i) ? Color.BLUE : Color.GRAY);
                canvas.drawCircle(getDotX(i), getDotY(i), getRadius(), m_paint);
            }
            m_paint.setColor(Color.BLUE);
            // Joins each pair of dots in touch order, then draws a line from the last dot to the
            // finger. After lifting, the list is empty, so neither is drawn.
            for (int i = 1; i < m_listDot.size(); i++)
            {
                canvas.drawLine(getDotX(m_listDot.get(i - 1)), getDotY(m_listDot.get(i - 1)),
                        getDotX(m_listDot.get(i)), getDotY(m_listDot.get(i)), m_paint);
            }
            if (!m_listDot.isEmpty())
            {
                int s32Last = m_listDot.get(m_listDot.size() - 1);
                canvas.drawLine(getDotX(s32Last), getDotY(s32Last), m_fTouchX, m_fTouchY, m_paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            m_fTouchX = event.getX();
            m_fTouchY = event.getY();
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // A new touch starts a new pattern, dropping any dots left over from before.
                    m_listDot.clear();
                    addDotAtTouch();
                    break;

                case MotionEvent.ACTION_MOVE:
                    addDotAtTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    StringBuilder sbPwd = new StringBuilder();
                    for (int s32Dot : m_listDot)
                    {
                        // Index to digit: dots 0, 3 and 6 give "147".
                        sbPwd.append(s32Dot + 1);
                    }
                    // Cleared before onPattern so the grid is redrawn empty whichever step
                    // follows.
                    m_listDot.clear();
                    // Lifting without having touched any dot hands nothing on.
                    if (sbPwd.length() > 0)
                    {
                        onPattern(sbPwd.toString());
                    }
                    break;

                default:
                    break;
            }
            // Redraws on every event so the line follows the finger.
            invalidate();
            // Returning true for ACTION_DOWN is what makes Android deliver the following MOVE and
            // UP events to this view.
            return true;
        }

        private void addDotAtTouch()
        {
            // Adds, in index order, each dot whose centre lies within twice the radius of the
            // touch point. With radius 50 a touch 90 away counts and one 110 away does not. Only
            // sampled touch points are tested, so a dot crossed between two MOVE samples is not
            // added.
            for (int i = 0; i < 9; i++)
            {
                float fDx = m_fTouchX - getDotX(i);
                float fDy = m_fTouchY - getDotY(i);
                if (!m_listDot.contains(i) && fDx * fDx + fDy * fDy <= getRadius() * getRadius() * 4)
                {
                    m_listDot.add(i);
                }
            }
        }
    }
}
