package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crrepa.ble.conn.bean.CRPStepInfo;
import com.crrepa.ble.conn.listener.CRPStepChangeListener;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.util.WristbandUtil;
import com.view.RoundProgressBar;

/**
 * This screen shows today's steps counted by the bracelet. The steps are synchronised when the
 * screen comes to the front and on the start button, and each count received is uploaded as step
 * data. It uses the blood pressure screen's layout, whose first value and ring show the steps.
 */
public class MaRunningActivity extends MaBaseBleActivity {

    private TextView m_tvStep;                                          //步数
    private RoundProgressBar m_roundProgressBar;
    private Button m_btnSync;

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:
                    startActivity(new Intent(MaRunningActivity.this, MaBleDeviceActivity.class));
                    break;
                case R.id.btn_start_measurement:
                    syncStep();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_test);
        setTitle(R.string.lbl_running);
        setBackButton();

        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.all_setting);
        m_tvStep = (TextView) findViewById(R.id.tv_systolic_blood_pressure);
        m_roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
        // Steps are one value, and a sync has nothing to stop.
        ((TextView) findViewById(R.id.tv_systolic_label)).setText(R.string.lbl_steps);
        findViewById(R.id.tv_diastolic_label).setVisibility(View.GONE);
        findViewById(R.id.tv_diastolic_blood_pressure).setVisibility(View.GONE);
        findViewById(R.id.roundProgressBar2).setVisibility(View.GONE);
        findViewById(R.id.btn_stop_measurement).setVisibility(View.GONE);
        m_btnSync = ButtonUtil.setButtonListener(this, R.id.btn_start_measurement, m_onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_bleConnection == null) {
            finish();
        } else {
            m_bleConnection.setStepChangeListener(m_stepChangeListener);
            syncStep();
        }
    }

    /**
     * Asks the bracelet for today's steps. The ring stays full and the button unclickable until
     * the count arrives.
     */
    private void syncStep() {
        m_roundProgressBar.setProgress(100);
        m_btnSync.setClickable(false);
        m_bleConnection.syncStep();
    }

    private CRPStepChangeListener m_stepChangeListener = new CRPStepChangeListener() {
        @Override
        public void onStepChange(final CRPStepInfo stepInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int s32Step = stepInfo.getSteps();
                    m_tvStep.setText("" + s32Step);
                    m_roundProgressBar.setProgress(0);
                    m_btnSync.setClickable(true);
                    // 类型1：步数
                    WristbandUtil.reqAddSmartBraceletData(1, new int[]{s32Step});
                }
            });
        }

        @Override
        public void onPastStepChange(int s32TimeType, CRPStepInfo stepInfo) {
        }
    };
}
