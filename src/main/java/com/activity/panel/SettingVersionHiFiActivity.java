/*
 * Shows a device's version information on a read-only screen. onCreate sends a GetVersion request
 * and starts the loading animation. The handler is assigned in an instance initializer, so it
 * already exists when onCreate registers it. When the GetVersion reply arrives, the handler stops
 * the animation and lists up to two rows, taken from the "Ver" and "HiFi" keys of the reply.
 */
package com.activity.panel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 版本信息
 *
 */
public class SettingVersionHiFiActivity extends MaBaseActivity {

	private String m_strDevId;
	private String thirdLabelGet = "GetVersion";

	private Handler m_handler;
	private List<StructXmlParam> m_list;
	private AdapterXmlParam m_adapterSetting;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.setting_version_info);
		setBackButton();
		// m_handler is non-null here because instance initializers run during construction, before
		// onCreate.
		NetManage.getSingleton().registerHandler(m_handler);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_list = new ArrayList<>();

		ListView lvAboutVersion = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_list);
		m_adapterSetting.setTextDisplayFull(true);
		lvAboutVersion.setAdapter(m_adapterSetting);
		
		// The request asks for the labels listed in the GetVersionLabel resource, and its reply is
		// recognised by thirdLabelGet.
		byte[] bXmlOut = XmlDevice.setSimplePara(m_strDevId, "Host", thirdLabelGet, R.array.GetVersionLabel);
		NetManage.getSingleton().reqTap(bXmlOut, 0xA106);

		changeState(1);
	}

	@Override
	protected void onResume() {
		// Registering again on resume lets replies reach this screen after it returns to the
		// foreground.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * 状态改变
	 * 
	 * @param nState
	 *            状态
	 */
	private void changeState(int nState) {
		switch (nState) {
		case 0:

			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:

			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
	}

	{
		m_handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				if (msg.what == 4660) {

					StructDocument stDocument = (StructDocument) msg.obj;
					Document document = stDocument.getDocument();
					String[] arrayLabels = stDocument.getArrayLabels();
					// The last label of the reply identifies the request it answers.
					String strLabel = arrayLabels[arrayLabels.length - 1];

					if (thirdLabelGet.equals(strLabel)) {

						changeState(0);
						if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {

							HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
							// The list is cleared even when neither key is present, so a
							// successful reply without "Ver" or "HiFi" leaves the screen empty.
							m_list.clear();
							if (mapLabel.containsKey("Ver")) {

								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setXmlVal(mapLabel.get("Ver"));
								structEditItem.setOptionName(getString(R.string.setting_alarm_version));
								m_list.add(structEditItem);
							}
							if (mapLabel.containsKey("HiFi")) {

								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setXmlVal(mapLabel.get("HiFi"));
								structEditItem.setOptionName(getString(R.string.setting_hifi_version));
								m_list.add(structEditItem);
							}
							m_adapterSetting.notifyDataSetChanged();
						}
					}
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});
	}
}
