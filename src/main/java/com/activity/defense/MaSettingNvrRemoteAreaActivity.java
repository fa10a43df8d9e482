/*
 * Reads and writes the area setting of a single remote, chosen by the intent rather than by a
 * spinner. The index is the IT_DATA_KEY extra minus 141. onCreate requests that index's area at
 * once, and save sends SetOptArea with Type AREA_TYPE_REMOTE, that index and the value from
 * getAreaDate. m_handler ends the waiting state, then shows the area that was read or a toast with
 * the write result.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaSettingNvrRemoteAreaActivity extends MaSettingNvrAreaActivity {
	/**
	 * Remote index, fixed for the life of the screen and used by both the read and the save.
	 */
	private int m_s32Index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_area);
		NetManage.getSingleton().registerHandler(m_handler);

		// For example, an extra of 143 gives index 2; a missing extra defaults to 0 and gives
		// -141.
		m_s32Index = m_intent.getIntExtra("IT_DATA_KEY", 0)
				- 141;
		// A negative index shows a failure toast and closes the screen before the save listener is
		// set or any data is requested.
		if (m_s32Index < 0) {
			ToastUtil.showTips(R.string.all_ctrl_fail);
			finish();
			return;
		}

		// 隐藏档位
		findViewById(R.id.ll_spinner).setVisibility(View.GONE);

		// 保存
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("Type", XmlDevice.setS32Value(AREA_TYPE_REMOTE));
				hmLabel.put("Index", XmlDevice.setS32Value(m_s32Index));
				hmLabel.put("OptArea", XmlDevice.setS32Value(getAreaDate()));

				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
						"SetOptArea", hmLabel);
				NetManage.getSingleton().reqTap(bytesXml,
						41222);
				changeState(1);
			}
		});

		// The read starts directly with the fixed index, since no spinner selection triggers it.
		reqData(m_s32Index);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void reqData(int index) {
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel.put("Type", XmlDevice.setS32Value(AREA_TYPE_REMOTE));
		mapLabel.put("Index", XmlDevice.setS32Value(index));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
				"GetOptArea", mapLabel);
		NetManage.getSingleton().reqTap(bytesXml,
				41222);
		changeState(1);
	}

	// Handler
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 4660) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				// Every 4660 reply ends the waiting state, whatever the command.
				changeState(2);
				if ("GetOptArea".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						HashMap<String, String> hmLabel = XmlDevice
								.parseThird(document);
						// The OptArea value from the reply's third level is turned back into an
						// int for showArea.
						showArea(XmlDevice.getS32Value(hmLabel.get("OptArea")));
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("SetOptArea".equals(lastLabel)) {
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			}
			return false;
		}
	});
}
