/*
 * Lets the user pick one keyboard from a spinner, then read or write that keyboard's area setting
 * on the device. Choosing an entry calls reqData, which sends GetOptArea with Type
 * AREA_TYPE_KEYBOARD and the spinner position as Index. The save button sends SetOptArea with the
 * same pair plus the value from getAreaDate. Replies come back to m_handler, which ends the
 * waiting state, then shows the area that was read or a toast with the write result.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaSettingNvrKeyboardAreaActivity extends MaSettingNvrAreaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_keyboard_area);
		// Registered before the spinner fires its first selection, so the reply to that first read
		// can reach this handler.
		NetManage.getSingleton().registerHandler(m_handler);
		// 保存
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each value is encoded with setS32Value; Index is the 0-based spinner position,
				// and OptArea is whatever getAreaDate builds from the inherited controls.
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("Type",
						XmlDevice.setS32Value(AREA_TYPE_KEYBOARD));
				hmLabel.put("Index",
						XmlDevice.setS32Value(m_spinner.getSelectedItemPosition()));
				hmLabel.put("OptArea",
						XmlDevice.setS32Value(getAreaDate()));
				
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
						"SetOptArea", hmLabel);
				NetManage.getSingleton().reqTap(bytesXml, 41222);
				changeState(1);
			}
		});
		
		// 键盘
		setSpinnerName(R.string.all_keyboard);
		List<String> listKeyboard = new ArrayList<String>();
		// Labels are numbered from 0, so the number shown always equals the Index sent; with
		// AREA_SUM_KEYBOARD keyboards they run from 0 to AREA_SUM_KEYBOARD-1.
		for (int i = 0; i < AREA_SUM_KEYBOARD; i++) {
			listKeyboard.add(getString(R.string.all_keyboard)+" " + i);
		}

		// 建立Adapter并且绑定数据源
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listKeyboard);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		m_spinner
				.setAdapter(adapter);

		// 添加事件Spinner事件监听
		m_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Every selection, including the one from setSelection(0), starts a fresh
						// read for that keyboard.
						reqData(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// 设置默认值
		m_spinner.setSelection(0);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	/**
	 * Sends the read for one keyboard and enters state 1 until m_handler receives the reply.
	 */
	private void reqData(int index) {
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel.put("Type",
				XmlDevice.setS32Value(AREA_TYPE_KEYBOARD));
		mapLabel.put("Index",
				XmlDevice.setS32Value(index));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home",
				"GetOptArea", mapLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		changeState(1);
	}
	
	// Handler
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only messages with what 4660 are handled; the last label of the parsed reply tells
			// which command it answers.
			if (msg.what == 4660) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				// State 2 is set for every 4660 reply before the command is checked, so waiting
				// also ends on failures and on other commands.
				changeState(2);
				if ("GetOptArea".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						HashMap<String, String> hmLabel = XmlDevice
								.parseThird(document);
						// The OptArea value from the reply's third level is turned back into an
						// int for showArea.
						showArea(XmlDevice.getS32Value(hmLabel
								.get("OptArea")));
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("SetOptArea".equals(lastLabel)) {
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
}
