/*
 * Shows a wristband's last seven days of steps, heart rate and blood pressure as three stacked
 * curve charts, of which only one is visible at a time. onCreate builds all three charts with
 * zeroed data, registers a receiver for "ACTION_WRISTBAND_DATA_UPDATE" and requests type 1 (steps)
 * while a wait dialog is shown. Each button shows its chart and, until a reply of that type has
 * arrived, requests its type (1, 2 or 3). The receiver dismisses the dialog, copies the payload
 * into the data list owned by the matching chart, sets that type's "has" flag and redraws the
 * chart.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.util.WristbandUtil;
import com.view.CustomCurveChart;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MaWristbandDataStatisticsActivity extends MaBaseActivity
{
    private LinearLayout m_llContent;

    private LoadingDialog m_dialogWait;

    /**
     * Set once a reply of the matching type arrives, whatever its payload, and never cleared, so
     * each button sends at most one request after the first reply of its type.
     */
    private boolean m_bIsHasStep;
    private boolean m_bIsHasHeartRate;
    private boolean m_bIsHasStepBloodPressure;
    
    private ReceiveBroadCast 	m_receiveBroadCast;
    private CustomCurveChart 	m_chartStep; // 步数Chart
    private CustomCurveChart 	m_chartHeartRate; // 心率Chart
    private CustomCurveChart 	m_chartBloodPressure; // 血压Chart
    /**
     * Each list holds one int[7] per curve: one curve for steps and heart rate, two for blood
     * pressure.
     */
    private List<int[]>		 	m_listStepData; // 步数数据(7天)
    private List<int[]> 		m_listHeartRateData; // 心率数据(7天)
    private List<int[]> 		m_listBloodPressureData; // 血压数据(7天)

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_wristband_data_statistics);
		
        setBackButton();
		setTitle(R.string.live_health_statistics);
		
		m_llContent = (LinearLayout)findViewById(R.id.ll_content);
		ButtonUtil.setButtonListener(this, R.id.btn_step, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_heart_rate, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_blood_pressure, m_onClickListener);

		m_dialogWait = new LoadingDialog(this);
		initStepCurveChart();
		initHeartRateCurveChart();
		initBloodPressureCurveChart();
		
		// The receiver is registered before the first request is sent.
		registerReceiver();
		
		WristbandUtil.reqGetSmartBraceletData(1);
		m_dialogWait.show();
	}
    
    private void registerReceiver()
    {
    	 // 注册广播监听
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_WRISTBAND_DATA_UPDATE");
        registerReceiver(m_receiveBroadCast, intentFilter);
    }
    
    /**
     * 按钮监听
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_step:
					// Skipping the request when data is already held keeps switching charts from
					// refetching; the chart is switched whether or not a request goes out.
					if (!m_bIsHasStep)
	                {
						WristbandUtil.reqGetSmartBraceletData(1);
						m_dialogWait.show();
	                }
					
                    m_chartStep.setVisibility(View.VISIBLE);
                    m_chartHeartRate.setVisibility(View.GONE);
                    m_chartBloodPressure.setVisibility(View.GONE);
                    break;
				case R.id.btn_heart_rate:
					if (!m_bIsHasHeartRate)
	                {
						WristbandUtil.reqGetSmartBraceletData(2);
						m_dialogWait.show();
	                }
					
                    m_chartStep.setVisibility(View.GONE);
                    m_chartHeartRate.setVisibility(View.VISIBLE);
                    m_chartBloodPressure.setVisibility(View.GONE);
					break;
				case R.id.btn_blood_pressure:
					if (!m_bIsHasStepBloodPressure)
	                {
						WristbandUtil.reqGetSmartBraceletData(3);
						m_dialogWait.show();
	                }
					
                    m_chartStep.setVisibility(View.GONE);
                    m_chartHeartRate.setVisibility(View.GONE);
                    m_chartBloodPressure.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	};
    
	 /**
     * 初始化计步图表
     */
    private void initStepCurveChart()
    {
    	// The list starts with one all-zero week so the chart has a curve to draw before any reply
    	// arrives.
    	m_listStepData = new ArrayList<int[]>();
		int[] MaySales1 = {0, 0, 0, 0, 0, 0, 0};
		m_listStepData.add(MaySales1);
		
		ArrayList<Integer> listColor = new ArrayList<Integer>();
		listColor.add(Integer.valueOf(R.color.wristband_data_line));
		// The seven x labels are day slots, with the newest value in slot 7 (see the padding in
		// the receiver); 2000 equals the gap between adjacent y labels.
		m_chartStep = new CustomCurveChart(this, new String[]{"1", "2", "3", "4", "5", "6", "7"}, // x轴刻度
				new String[]{"0", "2000", "4000", "6000", "8000", "10000", "12000", "14000", "16000", "18000", ">20000"}, // y轴刻度
				m_listStepData, listColor, 2000, true);
		
		m_llContent.addView(m_chartStep);
	}
    
    /**
     * 初始化心率图表
     */
    private void initHeartRateCurveChart()
    {
    	m_listHeartRateData = new ArrayList<int[]>();
    	int[] MaySales = {0, 0, 0, 0, 0, 0, 0};
    	m_listHeartRateData.add(MaySales);

		ArrayList<Integer> listColor = new ArrayList<Integer>();
		listColor.add(Integer.valueOf(R.color.wristband_data_line));
		m_chartHeartRate = new CustomCurveChart(this, new String[]{"1", "2", "3", "4", "5", "6", "7"}, // x轴刻度
				new String[]{"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", ">120"}, // y轴刻度
				m_listHeartRateData, listColor, 10, true);
		
		m_llContent.addView(m_chartHeartRate);
		
		// All three charts are added to the same container, so hiding the other two leaves the
		// step chart as the one shown.
		m_chartHeartRate.setVisibility(View.GONE);// 先隐藏，显示步数图表
	}
    
    /**
     * 初始化血压图表
     */
    private void initBloodPressureCurveChart()
    {
    	m_listBloodPressureData = new ArrayList<int[]>();
    	int[] MaySales = {0, 0, 0, 0, 0, 0, 0};
    	m_listBloodPressureData.add(MaySales);
    	// Blood pressure holds two curves, drawn with the two colours below in the same order.
    	m_listBloodPressureData.add(new int[]{0, 0, 0, 0, 0, 0, 0});

		ArrayList<Integer> listColor = new ArrayList<Integer>();
		listColor.add(Integer.valueOf(R.color.wristband_data_line));
		listColor.add(Integer.valueOf(R.color.wristband_data_line_2));
		m_chartBloodPressure = new CustomCurveChart(this, new String[]{"1", "2", "3", "4", "5", "6", "7"}, // x轴刻度
				new String[]{"0", "15", "30", "45", "60", "75", "90", "105", "120", "135", "150", "165", ">180"}, // y轴刻度
				m_listBloodPressureData, listColor, 15, true);
		
		m_llContent.addView(m_chartBloodPressure);
		
		m_chartBloodPressure.setVisibility(View.GONE);// 先隐藏，显示步数图表
	}
    
    @Override
    public void onDestroy()
    {
        // The receiver is unregistered so it is not left registered after the activity is
        // destroyed.
        if (null != m_receiveBroadCast)
        {
        	unregisterReceiver(m_receiveBroadCast);
        }

		// The dialog is dismissed here because a request may still be pending when the activity
		// closes.
		if (m_dialogWait.isShowing())
		{
			m_dialogWait.dismiss();
		}

        super.onDestroy();
    }
    
    public class ReceiveBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("ACTION_WRISTBAND_DATA_UPDATE"))
			{
                if (m_dialogWait.isShowing())
                {
                	m_dialogWait.dismiss();
                }

				// The type in "IT_RESULT_DATA_KEY" picks the chart; 0 (no extra) falls to default
				// and is ignored, though the dialog has already been dismissed.
				int s32Type = intent.getIntExtra("IT_RESULT_DATA_KEY", 0);
				List<int[]> listData = (List<int[]>)intent.getSerializableExtra("IT_RESULT_DATA_KEY_2");

				switch(s32Type)
				{
					case 1: // 步数数据
						m_bIsHasStep = true;
						
						if (null != listData)
						{
							// A step reply is used only if it holds exactly one series; any other
							// count leaves the current chart data unchanged.
							if (listData.size() == 1) // 7天数据
							{
								// The list is cleared and refilled rather than replaced, so the
								// object passed to the chart's constructor stays the one that
								// holds the data.
								m_listStepData.clear();

								int[] arrayData = listData.get(0);
								if (arrayData.length == 7)
								{
									m_listStepData.add(arrayData);
								}
								else
								{
									// A series not of length seven is right-aligned into a zeroed
									// week, keeping its last seven values. Example: {a, b, c}
									// gives i=0 → slot 6 = c, i=1 → slot 5 = b, i=2 → slot 4 = a,
									// so {0, 0, 0, 0, a, b, c}; a nine-value series drops its
									// first two; an empty one leaves all zeros.
									int[] array = {0, 0, 0, 0, 0, 0, 0};
									for (int i = 0; i < arrayData.length && i < array.length; i++)
									{
										array[6 - i] = arrayData[arrayData.length - 1 - i];
									}
									
									m_listStepData.add(array);
								}

								m_chartStep.invalidate();
							}
						}
						
						break;
					case 2: // 心率数据
						m_bIsHasHeartRate = true;
						
						if (null != listData)
						{
							// Same rule as steps: exactly one series, padded or trimmed to seven
							// days.
							if (listData.size() == 1) // 7天数据
							{
								m_listHeartRateData.clear();

								int[] arrayData = listData.get(0);
								if (arrayData.length == 7)
								{
									m_listHeartRateData.add(arrayData);
								}
								else
								{
									int[] array = {0, 0, 0, 0, 0, 0, 0};
									for (int i = 0; i < arrayData.length && i < array.length; i++)
									{
										array[6 - i] = arrayData[arrayData.length - 1 - i];
									}
									
									m_listHeartRateData.add(array);
								}

								m_chartHeartRate.invalidate();
							}
						}
						
						break;
					case 3: // 血压数据
						m_bIsHasStepBloodPressure = true;

						if (null != listData)
						{
							// Blood pressure needs exactly two series: index 0 becomes the first
							// curve and index 1 the second, each padded or trimmed to seven values
							// like the step data.
							if (listData.size() == 2) // 7天数据
							{
								m_listBloodPressureData.clear();

								int[] arrayLoew = listData.get(0);
								int[] arrayHigh = listData.get(1);
								int s32SizeLoew = arrayLoew.length;
								int s32SizeHigh = arrayHigh.length;
								if (s32SizeLoew == 7)
								{
									m_listBloodPressureData.add(arrayLoew);
								}
								else
								{
									int[] array = {0, 0, 0, 0, 0, 0, 0};
									for (int i = 0; i < s32SizeLoew && i < array.length; i++)
									{
										array[6 - i] = arrayLoew[s32SizeLoew - 1 - i];
									}

									m_listBloodPressureData.add(array);
								}

								if (s32SizeHigh == 7)
								{
									m_listBloodPressureData.add(arrayHigh);
								}
								else
								{
									int[] array = {0, 0, 0, 0, 0, 0, 0};
									for (int i = 0; i < s32SizeHigh && i < array.length; i++)
									{
										array[6 - i] = arrayHigh[s32SizeHigh - 1 - i];
									}

									m_listBloodPressureData.add(array);
								}

								m_chartBloodPressure.invalidate();
							}
						}
						
						break;
					default:
						break;
				}
			}
		}
	}
}
