/*
 * Blood pressure self-test screen built on the inherited Bluetooth connection. The start button
 * resets the readings, asks the wristband to measure and starts a worker thread that spins both
 * round progress bars. A reading arrives through the change listener registered on resume; a valid
 * pair is shown, measurement and animation stop, and the values are passed to WristbandUtil. The
 * stop button, a valid reading and onStop all end in stopMeasureBloodPressure, which halts the
 * thread, zeroes both bars and re-enables the start button.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crrepa.ble.conn.listener.CRPBloodPressureChangeListener;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.util.WristbandUtil;
import com.view.RoundProgressBar;

public class MaBloodPressureTestActivity extends MaBaseBleActivity {

    private TextView m_tvSbp;                                          //收缩压
    private TextView m_tvDbp;                                          //舒张压

    private RoundProgressBar m_roundProgressBar1;
    private RoundProgressBar m_roundProgressBar2;
    private Button m_btnStartMeasurement;                             //测量按钮
    /**
     * A new thread is created for each measurement, but every one runs the single m_runnable,
     * whose isProgress flag is the stop signal.
     */
    private Thread m_progressThread;
    private ProgressRunnable m_runnable;
    /**
     * Sweep value shared by the worker thread and the reset below, kept between 0 and 99.
     */
    private int m_s32Progress;

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right: {
                    startActivity(new Intent(MaBloodPressureTestActivity.this, MaBleDeviceActivity.class));
                    break;
                }
                case R.id.btn_start_measurement: {
                    //开始测量
                    m_tvSbp.setText("0");
                    m_tvDbp.setText("0");
                    m_bleConnection.startMeasureBloodPressure();
                    // isProgress is set true again before the thread starts, because an earlier
                    // stop left it false.
                    m_runnable.isProgress = true;
                    m_progressThread = new Thread(m_runnable);
                    m_progressThread.start();
                    // Start stays unclickable until stopMeasureBloodPressure runs, so a second tap
                    // cannot start a second progress thread.
                    m_btnStartMeasurement.setClickable(false);
                    break;
                }
                case R.id.btn_stop_measurement: {
                    //停止测量
                    m_bleConnection.stopMeasureBloodPressure();
                    stopMeasureBloodPressure();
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
        setTitle(R.string.live_health_blood_pressure_self_test);
        setBackButton();
        initView();
        m_runnable = new ProgressRunnable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_bleConnection == null) {
            finish();
        } else {
            // Registering the listener on each resume pairs with its removal in onStop.
            m_bleConnection.setBloodPressureChangeListener(m_BloodPressureChangeListener);
        }
    }

    private void initView() {
        Button btn_right = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText(R.string.all_setting);
        m_tvSbp = (TextView) findViewById(R.id.tv_systolic_blood_pressure);
        m_tvDbp = (TextView) findViewById(R.id.tv_diastolic_blood_pressure);
        m_roundProgressBar1 = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
        m_roundProgressBar2 = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
        m_btnStartMeasurement = ButtonUtil.setButtonListener(this, R.id.btn_start_measurement, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_stop_measurement, m_onClickListener);
    }

    private void stopMeasureBloodPressure() {
        if (m_progressThread != null) {
            // The flag ends the loop, and interrupt() wakes the thread from its 20 ms sleep so it
            // sees the flag at once.
            m_runnable.isProgress = false;
            m_progressThread.interrupt();
        }
        m_s32Progress = 0;
        m_roundProgressBar1.setProgress(m_s32Progress);
        m_roundProgressBar2.setProgress(m_s32Progress);
        m_btnStartMeasurement.setClickable(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (m_bleConnection != null) {
            m_bleConnection.stopMeasureBloodPressure();
            m_bleConnection.setBloodPressureChangeListener(null);
        }
        stopMeasureBloodPressure();
    }

    private class ProgressRunnable implements Runnable {
        private volatile boolean isProgress = true;

        @Override
        public void run() {
            // Each pass adds 1, wraps 100 to 0 and sleeps 20 ms, so a full sweep from 0 to 99
            // takes about 2 seconds. An interrupt only prints the trace, and the loop then
            // re-checks isProgress.
            while (isProgress) {
                m_s32Progress+=1;
                if (m_s32Progress == 100) {
                    m_s32Progress = 0;
                }
                m_roundProgressBar1.setProgress(m_s32Progress);
                m_roundProgressBar2.setProgress(m_s32Progress);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private CRPBloodPressureChangeListener m_BloodPressureChangeListener = new CRPBloodPressureChangeListener() {
        @Override
        public void onBloodPressureChange(final int sbp, final int dbp) {
            // Pairs where either value equals 0xFF are ignored, leaving the measurement and
            // animation running.
            if ((sbp != 0xFF) && (dbp != 0xFF)) {
                // Text updates and the stop are posted through runOnUiThread, since the listener
                // is invoked by the connection rather than by a view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_tvSbp.setText("" + sbp);
                        m_tvDbp.setText("" + dbp);
                        m_bleConnection.stopMeasureBloodPressure();
                        stopMeasureBloodPressure();
                    }
                });

                // The upload runs on the callback's thread right after the UI update is posted,
                // with code 3 and the values in the order sbp then dbp.
                int[] a_s32BloodPressure = {sbp, dbp};
                WristbandUtil.reqAddSmartBraceletData(3, a_s32BloodPressure);
            }
        }
    };
}
