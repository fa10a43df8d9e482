/*
 * Reads and sets a device's video stream type. onCreate sends a GetStreamType request, and
 * m_handler moves the spinner to the reported type when it is 0 or 1. The save button sends the
 * last spinner position as StreamType in a SetStreamType request. Both requests go through the
 * NetManage singleton, and changeState shows a loading animation in place of save until the
 * matching reply arrives.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaSettingStreamModeActivity extends MaBaseActivity {

	private Button m_btnSave;
	private ImageView m_ivLoading;
	private Spinner m_spinner;
	private AnimationDrawable m_loadAnim;

	private String m_strDevId;

	/**
	 * The only two stream type values that a reply may apply to the spinner.
	 */
	private final int STREAM_MODE_264 = 0;
	private final int STREAM_MODE_265 = 1;

	/**
	 * Follows the spinner position and is the value that save sends.
	 */
	private int m_s32Mode;

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only messages with this what code carry a StructDocument; others return false
			// unhandled.
			if (msg.what != 4660) {
				return false;
			}
			StructDocument stDocument = (StructDocument) msg.obj;
			Document document = stDocument.getDocument();
			String[] arrayLabels = stDocument.getArrayLabels();
			// The last label tells which request this reply answers.
			String strLabel = arrayLabels[arrayLabels.length - 1];
			if ("GetStreamType".equals(strLabel)) {
				// Unlike the switch-time screen, idle state is restored only for the two labels
				// this screen sends.
				changeState(2);
				if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
					HashMap<String, String> hmLabel = XmlDevice
							.parseThird(document);
					int s32StreamType = XmlDevice.getS32Value(hmLabel
							.get("StreamType"));
					// Any other value leaves the spinner where it is, so save would send the
					// current position.
					if (s32StreamType == STREAM_MODE_264
							|| s32StreamType == STREAM_MODE_265) {
						m_spinner.setSelection(s32StreamType);
					}
				}
			} else if ("SetStreamType".equals(strLabel)) {
				changeState(2);
				XmlDevice.showXmlResultToastTips(document, arrayLabels);
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_stream_mode);
		setBackButton();
		setTitle(R.string.setting_video_stream_mode);
		NetManage.getSingleton().registerHandler(m_handler);
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> hmLabel = new HashMap<String, String>();
						hmLabel.put("StreamType",
								XmlDevice.setS32Value(m_s32Mode));
						byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId,
								"Client", "SetStreamType", hmLabel);
						NetManage.getSingleton().reqTap(bytesXml, 41222);
						// Save stays hidden until the SetStreamType reply restores it.
						changeState(1);
					}
				});
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_spinner = (Spinner) findViewById(R.id.spinner);
		m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every selection, including one made by the handler's setSelection, updates the
				// value that save will send.
				m_s32Mode = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client",
				"GetStreamType", new String[] { "StreamType" });
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		changeState(1);
	}

	@Override
	protected void onResume() {
		// Registered again on each resume so replies keep reaching this screen.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void changeState(int s32State) {
		switch (s32State) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
