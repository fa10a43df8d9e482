/*
 * Uploads the file voiceTemp.pcm to a device through the NetManage singleton and shows progress on
 * one screen. onCreate gives NetManage the account and the device id from the intent, then
 * registers m_handler, which shows the upload result as a tip. One button starts an upload, stops
 * a running one, or returns RESULT_OK after it has finished. reqDeviceBinToUpload sends a start
 * packet, the file in 4096-byte chunks and an end packet, and posts messages to m_handlerUi, the
 * only place the flags and labels change.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.MaApplication;
import com.bean.VoiceInfo;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructCmsUserInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.util.FileUtil;
import com.util.UploadRecordUtil;

import java.io.IOException;

public class MaDeviceRecordUploadActivity extends MaBaseActivity
{
	private TextView m_tvTime;
	private TextView m_tvAction;
	private Button m_btnCtrl;
	
	/**
	 * Slot number from the IT_DATA_KEY extra, or -1 when the extra is absent; it goes into every
	 * packet's num field.
	 */
	private int m_s32SelectIndex;
	
	private final int CMD_UPLOAD_START = 3;
	private final int CMD_UPLOAD_STOP = 2;
	private final int CMD_UPDATE_TIME = 7;
	/**
	 * Set by CMD_UPLOAD_START and cleared by CMD_UPLOAD_STOP; once STOP has run, m_bIsUploadFinish
	 * stays true for the life of the activity.
	 */
	private boolean m_bIsUploading;
	private boolean m_bIsUploadFinish;

	/**
	 * Count of data chunks sent so far; it is reset for each upload and shown by CMD_UPDATE_TIME.
	 */
	private int m_s32pkgCnt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_device_recording);
		setBackButton();
		
		setTitle(R.string.setting_recording_upload);
		
		m_tvTime = (TextView)findViewById(R.id.tv_time);
		m_tvAction = (TextView)findViewById(R.id.tv_action);
		
		m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);
		
		Intent intent = getIntent();
		m_s32SelectIndex = intent.getIntExtra("IT_DATA_KEY", -1);
		
		StructCmsUserInfo stCmsUserInfo = new StructCmsUserInfo();
        stCmsUserInfo.setUserId(MaApplication.getAccount());
        NetManage.getSingleton().setCmsUserInfo(stCmsUserInfo);
        
        NetManage.getSingleton().setDeviceId(intent.getStringExtra("IT_DEV_ID"));
		NetManage.getSingleton().registerHandler(m_handler);
	}
	
	protected void onResume()
	{
		super.onResume();
		// Registers m_handler again each time the screen comes back to the front, not only at
		// creation.
		NetManage.getSingleton().registerHandler(m_handler);
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_ctrl:
				// The button has three states: stop while uploading, return RESULT_OK after a
				// finished upload, otherwise start an upload.
				if (m_bIsUploading)
					m_handlerUi.sendEmptyMessage(CMD_UPLOAD_STOP);
				else if (m_bIsUploadFinish)
				{
					setResult(RESULT_OK);
		        	finish();
				}
				else
					reqDeviceBinToUpload();
				break;
			default:
				break;
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// result of the bin file upload reported by the network layer
			case 41230:
				if (msg.arg1 == 0)
					ToastUtil.showTips(R.string.all_ctrl_success);
				else
					ToastUtil.showTips(R.string.all_ctrl_fail);
				break;
			}
			return false;
		}
	});
	
	private void reqDeviceBinToUpload()
	{
		byte[] arrayRecordData;
		try
		{
			// Reads the whole file into memory; on an IOException a failure tip is shown and
			// nothing is sent.
			arrayRecordData = FileUtil.file2ByteArray("voiceTemp.pcm");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ToastUtil.showTips(R.string.all_ctrl_fail);
			return ;
		}
		long s64FileSize = arrayRecordData.length;
		
		// One buffer is reused for every packet, and each chunk's bytes start at offset
		// VoiceInfo.length()+16.
		byte[] arrayDataBuf2 = new byte[4296];
		long s64Offset = 0;
		VoiceInfo stVoiceFile = new VoiceInfo();
		
		stVoiceFile.fileSize = s64FileSize;
		stVoiceFile.offset = s64Offset;
		stVoiceFile.num = m_s32SelectIndex;
		// Type 0 marks the packet sent before any data.
		stVoiceFile.type = 0;
		stVoiceFile.pkgCnt = 0;
		stVoiceFile.temp = 0;
		stVoiceFile.size = 0;
		// fixed 16-byte packet header
		for (int i = 0; i < 12; i++)
			arrayDataBuf2[i] = '0';
		arrayDataBuf2[12] = 'a';
		arrayDataBuf2[13] = '1';
		arrayDataBuf2[14] = '0';
		arrayDataBuf2[15] = 'e';
		stVoiceFile.setData(arrayDataBuf2);
		// The start packet carries no payload, so only the header region is sent.
		NetManage.getSingleton().reqReqDeviceBin(arrayDataBuf2, VoiceInfo.length()+10+6);
		
		m_handlerUi.sendEmptyMessage(CMD_UPLOAD_START);
		m_s32pkgCnt=0;
		// For example, a 10000-byte file gives chunks of 4096, 4096 and 1808 bytes with pkgCnt 0,
		// 1 and 2. The next pass finds 0 bytes left and sends a type 2 end packet with pkgCnt 3.
		for(;;)
		{
			int s32Rtn = 4096;
			byte[] arrayDataBuf = new byte[s32Rtn];
			if((s64FileSize-s64Offset) < 4096)
				s32Rtn=(int)(s64FileSize-s64Offset);
			// At the end of the file s32Rtn is 0, so this copies nothing and the check below ends
			// the loop.
			System.arraycopy(arrayRecordData, (int)s64Offset, arrayDataBuf, 0, s32Rtn);
			if(s32Rtn <= 0){
				stVoiceFile.fileSize = s64FileSize;
				stVoiceFile.offset = s64Offset;
				stVoiceFile.num = m_s32SelectIndex;
				stVoiceFile.type = 2;
				stVoiceFile.pkgCnt = m_s32pkgCnt;
				stVoiceFile.temp = 0;
				stVoiceFile.size = 0;
				stVoiceFile.setData(arrayDataBuf2);
				NetManage.getSingleton().reqReqDeviceBin(arrayDataBuf2, VoiceInfo.length()+10+6);
				m_handlerUi.sendEmptyMessage(CMD_UPLOAD_STOP);
				break;
			}
			stVoiceFile.fileSize = s64FileSize;
			stVoiceFile.offset = s64Offset;
			stVoiceFile.num = m_s32SelectIndex;
			stVoiceFile.type = 1;
			stVoiceFile.pkgCnt = m_s32pkgCnt++;
			stVoiceFile.temp = 0;
			stVoiceFile.size = s32Rtn;
			stVoiceFile.setData(arrayDataBuf2);
			System.arraycopy(arrayDataBuf, 0, arrayDataBuf2, VoiceInfo.length()+10+6, s32Rtn);
			// The sent length is the header region plus this chunk's size.
			NetManage.getSingleton().reqReqDeviceBin(arrayDataBuf2, VoiceInfo.length()+10+6+s32Rtn);
			s64Offset += s32Rtn;
			m_handlerUi.sendEmptyMessage(CMD_UPDATE_TIME);
		}
	}
	
	private Handler m_handlerUi = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case CMD_UPLOAD_START:
				m_bIsUploading = true;
				m_tvTime.setText("0%");
				m_tvAction.setText(R.string.setting_recording_action_uploading);
				UploadRecordUtil.getSingleton().startRecord();
				break;
				
			case CMD_UPLOAD_STOP:
				// The guard means a STOP from onDestroy or a repeated STOP does not close
				// UploadRecordUtil a second time.
				if (m_bIsUploading)
				{
					m_bIsUploading = false;
					UploadRecordUtil.getSingleton().close();
					m_tvTime.setText("100%");
					m_tvAction.setText(R.string.setting_recording_upload_finish);
					m_bIsUploadFinish = true;
				}
				break;
			case CMD_UPDATE_TIME:
				m_tvTime.setText(String.valueOf(m_s32pkgCnt));
				break;
			}
			return false;
		}
	});

	@Override
	protected void onDestroy()
	{
		// Posts STOP so that an upload still marked as running is closed when the screen goes
		// away.
		m_handlerUi.sendEmptyMessage(CMD_UPLOAD_STOP);
		super.onDestroy();
	}
}
