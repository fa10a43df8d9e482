/*
 * Reads the doorbell code from the device named in the intent and lets the user edit and save it.
 * Opening the screen sends GetDoorBell, and the save button sends SetDoorBell with the trimmed
 * text from the code field. Both requests show the spinner through changeState(1). m_handler gets
 * the replies, restores the save button, and either fills the field or shows the result as a
 * toast.
 */
package com.activity.panel.b2c;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaDoorbellSettingActivity extends MaBaseActivity {

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private String m_strDevId;

	private Button m_btnSave;
	private EditText m_etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_doorbell_setting);
		setBackButton();
		setTitle(R.string.setting_doorbell_setting);
		// Registered again in onResume, so replies still arrive after another screen has
		// registered its own handler.
		NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right,
				m_onClickListener);
		m_btnSave.setText(R.string.all_save);

		m_etCode = (EditText) findViewById(R.id.et_code);

		// The read starts at once, with the spinner shown and save hidden, so the field is not
		// saved before the stored code arrives.
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host",
				"GetDoorBell", new String[] { "Code" });
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		changeState(1);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_right:
				// An empty field is still sent, as an empty Code.
				String strCode = m_etCode.getText().toString().trim();
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("Code", XmlDevice.setStrValue(strCode));
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host",
						"SetDoorBell", hmLabel);
				NetManage.getSingleton().reqTap(bytesXml, 41222);
				changeState(1);
				break;

			default:
				break;
			}

		}
	};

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

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 4660) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String strLastType = arrayLabels[arrayLabels.length - 1];

				// Only these two reply types end the busy state; any other reply leaves the
				// spinner running.
				if ("GetDoorBell".equals(strLastType)) {
					changeState(2);
					HashMap<String, String> hmIpcLabel = XmlDevice
							.parseThird(document);
					String strCode = XmlDevice.getStrValue(hmIpcLabel
							.get("Code"));
					m_etCode.setText(strCode);
				} else if ("SetDoorBell".equals(strLastType)) {
					changeState(2);
					// The result toast depends on the reply document; the field keeps what the
					// user typed.
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			}
			return false;
		}
	});
}
