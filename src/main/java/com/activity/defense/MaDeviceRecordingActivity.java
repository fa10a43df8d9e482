/*
 * Runs a three-second recording countdown that the user can stop early and then confirm. A worker
 * thread decrements m_s32Second once a second and posts messages to m_handlerUi, which alone sets
 * the two flags, updates the labels and starts or closes UploadRecordUtil.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.util.UploadRecordUtil;

public class MaDeviceRecordingActivity extends MaBaseActivity
{
	private TextView m_tvTime;
	private TextView m_tvAction;
	private Button m_btnCtrl;
	
	private final int CMD_RECORD_START = 3;
	private final int CMD_RECORD_STOP = 2;
	private final int CMD_UPDATE_TIME = 7;
	private final int CMD_UPDATE_RECORD = 8;
	/**
	 * Seconds left; the worker thread writes it and m_handlerUi reads it to draw the countdown.
	 */
	private int m_s32Second;
	private boolean m_bIsRecording;
	private boolean m_bIsRecordFinish;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_device_recording);
		setBackButton();
		
		setTitle(R.string.setting_recording);
		
		m_tvTime = (TextView)findViewById(R.id.tv_time);
		m_tvAction = (TextView)findViewById(R.id.tv_action);
		
		m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_ctrl:
				if (m_bIsRecording)
					m_handlerUi.sendEmptyMessage(CMD_RECORD_STOP);
				else if (m_bIsRecordFinish)
				{
					setResult(RESULT_OK);
		        	finish();
				}
				else
					startRecording();
				break;
			default:
				break;
			}
		}
	};
	
	private void startRecording()
	{
		m_s32Second = 3;
		m_handlerUi.sendEmptyMessage(CMD_RECORD_START);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Starting from 3, the test passes for 3, 2 and 1, so three updates about a second
				// apart come before STOP. An early STOP sets the value to 0, which ends the loop
				// at its next test.
				while (m_s32Second-- > 0)
				{
					m_handlerUi.sendEmptyMessage(CMD_UPDATE_TIME);
					SystemClock.sleep(1000);
				}
				// This STOP does nothing if the user already stopped, because m_bIsRecording is
				// then false.
				m_handlerUi.sendEmptyMessage(CMD_RECORD_STOP);
			}
		}).start();
	}
	
	private Handler m_handlerUi = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case CMD_RECORD_START:
				m_bIsRecording = true;
				m_tvTime.setText(String.valueOf(m_s32Second));
				m_tvAction.setText(R.string.setting_recording_action_recording);
				UploadRecordUtil.getSingleton().startRecord();
				break;
				
			case CMD_RECORD_STOP:
				if (m_bIsRecording)
				{
					m_bIsRecording = false;
					m_s32Second = 0;
					UploadRecordUtil.getSingleton().close();
					m_tvAction.setText(R.string.setting_recording_action_finish);
					m_bIsRecordFinish = true;
				}
				break;
			case CMD_UPDATE_TIME:
				m_tvTime.setText(String.valueOf(m_s32Second));
				break;
			}
			return false;
		}
	});

	@Override
	protected void onDestroy()
	{
		// Posts STOP so a recording still running is closed through UploadRecordUtil.
		m_handlerUi.sendEmptyMessage(CMD_RECORD_STOP);
		super.onDestroy();
	}
}
