/*
 * Runs one heart-rate measurement on the bracelet. The start button asks the connection to measure
 * and starts a background thread that turns the ring, and the stop button, a valid reading or
 * leaving the screen ends both. The base class reads the connection on each resume: without one
 * the screen closes, and with one the listener is attached there and detached again in onStop. The
 * ring position is kept in m_s32Progress, which the animation thread advances and
 * stopMeasureHeartRate sets back to 0.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crrepa.ble.conn.listener.CRPHeartRateChangeListener;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.util.WristbandUtil;
import com.view.RoundProgressBar;

/**
 * This screen measures the heart rate through the bracelet. It shows the beats per minute and
 * spins a progress ring while waiting for a result; a result is uploaded as heart rate data.
 * It uses the blood pressure screen's layout, whose first value and ring show the heart rate.
 */
public class MaHeartRateTestActivity extends MaBaseBleActivity {

    private TextView m_tvHeartRate;                                     //心率

    private RoundProgressBar m_roundProgressBar;
    private Button m_btnStartMeasurement;                               //测量按钮
    /**
     * Animation thread of the latest start. It is null until the first start and afterwards keeps
     * the last thread, even after that thread has ended.
     */
    private Thread m_progressThread;
    private ProgressRunnable m_runnable;
    /**
     * Ring position in 0..99, advanced by ProgressRunnable and set back to 0 by
     * stopMeasureHeartRate.
     */
    private int m_s32Progress;

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right: {
                    startActivity(new Intent(MaHeartRateTestActivity.this, MaBleDeviceActivity.class));
                    break;
                }
                case R.id.btn_start_measurement: {
                    //开始测量
                    m_tvHeartRate.setText("0");
                    m_bleConnection.startMeasureHeartRate();
                    // The flag must be set again before the thread starts, because a stop cleared
                    // it; otherwise the loop would exit at once.
                    m_runnable.isProgress = true;
                    // A new Thread is made each time because a Java Thread can be started only
                    // once; the one runnable is shared.
                    m_progressThread = new Thread(m_runnable);
                    m_progressThread.start();
                    // The start button stays unclickable until stopMeasureHeartRate, so a second
                    // tap can't start a second animation thread.
                    m_btnStartMeasurement.setClickable(false);
                    break;
                }
                case R.id.btn_stop_measurement: {
                    //停止测量
                    m_bleConnection.stopMeasureHeartRate();
                    // The bracelet is stopped first, then the ring and the start button are reset.
                    stopMeasureHeartRate();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_test);
        setTitle(R.string.lbl_heart_rate_test);
        setBackButton();
        initView();
        // Made once here and reused by every animation thread.
        m_runnable = new ProgressRunnable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume() has just read the connection. Without one there is nothing to measure,
        // so the screen closes.
        if (m_bleConnection == null) {
            finish();
        } else {
            m_bleConnection.setHeartRateChangeListener(m_heartRateChangeListener);
        }
    }

    private void initView() {
        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.all_setting);
        // The layout's systolic value view serves as the heart-rate value.
        m_tvHeartRate = (TextView) findViewById(R.id.tv_systolic_blood_pressure);
        m_roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
        // The heart rate is one value, so the second value and ring of the layout stay hidden.
        ((TextView) findViewById(R.id.tv_systolic_label)).setText(R.string.lbl_heart_rate_bpm);
        findViewById(R.id.tv_diastolic_label).setVisibility(View.GONE);
        findViewById(R.id.tv_diastolic_blood_pressure).setVisibility(View.GONE);
        findViewById(R.id.roundProgressBar2).setVisibility(View.GONE);
        m_btnStartMeasurement = ButtonUtil.setButtonListener(this, R.id.btn_start_measurement, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_stop_measurement, m_onClickListener);
    }

    /**
     * Ends the animation only. The cleared flag makes the loop exit after its current step, and
     * interrupt cuts the 20 ms sleep short. The ring and the start button are then reset. It sends
     * nothing to the bracelet, so callers stop the bracelet themselves.
     */
    private void stopMeasureHeartRate() {
        if (m_progressThread != null) {
            m_runnable.isProgress = false;
            m_progressThread.interrupt();
        }
        m_s32Progress = 0;
        m_roundProgressBar.setProgress(m_s32Progress);
        m_btnStartMeasurement.setClickable(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null when onResume closed the screen for lack of a connection.
        if (m_bleConnection != null) {
            m_bleConnection.stopMeasureHeartRate();
            m_bleConnection.setHeartRateChangeListener(null);
        }
        stopMeasureHeartRate();
    }

    private class ProgressRunnable implements Runnable {
        /**
         * volatile so the worker loop sees the clear made on the UI thread.
         */
        private volatile boolean isProgress = true;

        @Override
        public void run() {
            // One sweep over 0..99 in steps of 20 ms until the flag is cleared.
            while (isProgress) {
                m_s32Progress += 1;
                // For example, at 99 the step gives 100, which wraps to 0, and the ring starts
                // over.
                if (m_s32Progress == 100) {
                    m_s32Progress = 0;
                }
                m_roundProgressBar.setProgress(m_s32Progress);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private CRPHeartRateChangeListener m_heartRateChangeListener = new CRPHeartRateChangeListener() {
        @Override
        public void onHeartRateChange(final int s32HeartRate) {
            // A reading of 0 or 0xFF is no result, and the animation keeps running.
            if (s32HeartRate > 0 && s32HeartRate != 0xFF) {
                // For a reading of 72, "72" is shown, the bracelet and the ring are stopped, and
                // the value is uploaded as one element. All of this runs on the UI thread because
                // it touches views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_tvHeartRate.setText("" + s32HeartRate);
                        m_bleConnection.stopMeasureHeartRate();
                        stopMeasureHeartRate();
                        // 类型2：心率
                        WristbandUtil.reqAddSmartBraceletData(2, new int[]{s32HeartRate});
                    }
                });
            }
        }
    };
}
