/*
 * Edits one of 32 switch timers on a device. Picking a timer index fetches its open and close
 * times, and its switch and channel numbers when the reply flags IsFSK; saving sends them back.
 * Requests are XML built by XmlDevice and sent through the NetManage singleton. Replies arrive on
 * m_handler, which tells them apart by their last label. The two time views are filled either from
 * a reply or from the time-picker dialog, and changeState switches the title bar between busy and
 * idle around each request.
 */
package com.activity.defense;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaSettingNvrSwitchTimeActivity extends MaBaseActivity {

	/**
	 * Device id taken from the IT_DEV_ID intent extra and placed in every request.
	 */
	private String m_strDevId;

	private ImageView m_ivLoading;
	private Button m_btnSave;
	private AnimationDrawable m_loadAnim;

	/**
	 * Both fields are replaced each time showSetTimeDialog runs, so the confirm button always
	 * reads the picker of the most recent dialog.
	 */
	private Dialog m_dialogSetTime;
	private TimePicker m_timePicker;

	private TextView m_tvSwitchCloseTime;
	/**
	 * Set by the open or close time click just before the dialog opens, and written by the confirm
	 * button; it decides which view receives the picked time.
	 */
	private TextView m_tvSetTimeTemp;//临时TextView
	private TextView m_tvSwitchOpenTime;
	private Spinner m_spinnerTimerIndex;
	private Spinner m_spinnerSwitchNo;
	private Spinner m_spinnerChannelNo;
	private LinearLayout m_llSwitchNo;
	private LinearLayout m_llChannelNo;


	/**
	 * One listener serves the save button, both time views and the dialog's confirm button.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_switch_close_time:
				m_tvSetTimeTemp = m_tvSwitchCloseTime;
				showSetTimeDialog();
				break;
			case R.id.setting_switch_open_time:
				m_tvSetTimeTemp = m_tvSwitchOpenTime;
				showSetTimeDialog();
				break;
			case R.id.btn_confirm_time:
				m_dialogSetTime.dismiss();
				// getCurrentHour and getCurrentMinute return the hour and minute as plain
				// integers.
				String hour = String.valueOf(m_timePicker.getCurrentHour());
				String min = String.valueOf(m_timePicker.getCurrentMinute());
				// Seconds are fixed at 00, so 14 and 30 give 14:30:00; this text is what save
				// later sends as DefOpen or DefClose.
				m_tvSetTimeTemp.setText(hour + ":" + min + ":" + "00");
				break;
			case R.id.btn_right:
				String strOpeningHours = m_tvSwitchOpenTime.getText()
						.toString().trim();
				String strClosingHours = m_tvSwitchCloseTime.getText()
						.toString().trim();
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				// Spinner positions are sent as they are: timer label 1 goes as TimerIndex 0,
				// switch label 5 as SwitchNo 5 (the no-selection entry as 0), and channel label 1
				// as ChannelNo 0.
				hmLabel.put("TimerIndex",
						XmlDevice.setS32Value(m_spinnerTimerIndex
								.getSelectedItemPosition()));
				hmLabel.put("SwitchNo",
						XmlDevice.setS32Value(m_spinnerSwitchNo
								.getSelectedItemPosition()));
				hmLabel.put("ChannelNo",
						XmlDevice.setS32Value(m_spinnerChannelNo
								.getSelectedItemPosition()));
				hmLabel.put("DefOpen", XmlDevice.setHmaValue(strOpeningHours));
				hmLabel.put("DefClose", XmlDevice.setHmaValue(strClosingHours));
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client",
						"SetSwitchTimeByNo", hmLabel);
				NetManage.getSingleton().reqTap(bytesXml, 41222);
				// Save stays hidden until a reply runs changeState(2).
				changeState(1);
				break;
			default:
				break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only messages with this what code carry a StructDocument; anything else is passed on
			// by returning false.
			if (msg.what != 4660) {
				return false;
			}
			StructDocument stDocument = (StructDocument) msg.obj;
			Document document = stDocument.getDocument();
			String[] arrayLabels = stDocument.getArrayLabels();
			// The last label names the operation this reply answers.
			String strLabel = arrayLabels[arrayLabels.length - 1];
			// Idle state is restored for every document reply, before its label is even checked.
			changeState(2);
			if ("GetSwitchTimeByNo".equals(strLabel)) {
				if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
					HashMap<String, String> hmLabel = XmlDevice
							.parseThird(document);
					// The switch and channel rows are shown only when the device sets IsFSK;
					// otherwise they are hidden and their spinners keep whatever position they
					// had.
					if (XmlDevice.getBolValue(hmLabel.get("IsFSK"))) {
						m_llSwitchNo.setVisibility(View.VISIBLE);
						m_llChannelNo.setVisibility(View.VISIBLE);
						int s32SwitchNo = XmlDevice.getS32Value(hmLabel
								.get("SwitchNo"));
						int s32ChannelNo = XmlDevice.getS32Value(hmLabel
								.get("ChannelNo"));
						// Received numbers are used directly as spinner positions, the same
						// mapping that save uses when it sends positions.
						m_spinnerSwitchNo.setSelection(s32SwitchNo);
						m_spinnerChannelNo.setSelection(s32ChannelNo);
					} else {
						// 主机不是FSK
						m_llSwitchNo.setVisibility(View.GONE);
						m_llChannelNo.setVisibility(View.GONE);
					}
					m_tvSwitchOpenTime.setText(XmlDevice.getStrValue(hmLabel
							.get("DefOpen")));
					m_tvSwitchCloseTime.setText(XmlDevice.getStrValue(hmLabel
							.get("DefClose")));
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
			} else if ("SetSwitchTimeByNo".equals(strLabel)) {
				// A set reply only produces a result toast and leaves the fields as they are.
				XmlDevice.showXmlResultToastTips(document, arrayLabels);
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_nvr_switch_time);
		setBackButton();
		setTitle(R.string.setting_switch_time);

		// Registered here and again in onResume, so replies reach this handler once the screen is
		// shown.
		NetManage.getSingleton().registerHandler(m_handler);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_btnSave = (Button) ViewUtil.setViewListener(this, R.id.btn_right,
				m_onClickListener);
		m_btnSave.setText(R.string.all_save);
		
		m_llSwitchNo = (LinearLayout) findViewById(R.id.ll_switch_no);
		m_llChannelNo = (LinearLayout) findViewById(R.id.ll_channel_no);

		m_spinnerTimerIndex = (Spinner) findViewById(R.id.spinner_timer_index);
		// Labels run from 1 to 32 while positions run from 0 to 31.
		String[] arrayLinkTime = new String[32];
		for (int i = 0; i < arrayLinkTime.length; i++) {
			arrayLinkTime[i] = String.valueOf(i + 1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrayLinkTime);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerTimerIndex.setAdapter(adapter);
		m_spinnerTimerIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each timer choice fetches that timer's stored settings, which then overwrite the
				// time views and spinners.
				reqData(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Starts on the first timer, whose selection is what triggers the first reqData.
		m_spinnerTimerIndex.setSelection(0);

		m_spinnerSwitchNo = (Spinner) findViewById(R.id.spinner_switch_no);
		String[] arraySwitchNo = new String[32];
		// Position 0 means no switch, and positions 1 to 31 carry their own number as label.
		arraySwitchNo[0] = getString(R.string.all_no_select);
		for (int i = 1; i < arraySwitchNo.length; i++) {
			arraySwitchNo[i] = String.valueOf(i);
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arraySwitchNo);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerSwitchNo.setAdapter(arrayAdapter);

		m_spinnerChannelNo = (Spinner) findViewById(R.id.spinner_channel_no);
		// Three channels, labelled 1 to 3 and sent as 0 to 2.
		String[] arrayChannelNo = new String[3];
		for (int i = 0; i < arrayChannelNo.length; i++) {
			arrayChannelNo[i] = String.valueOf(i + 1);
		}
		ArrayAdapter<String> arrayAdapterChannel = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, arrayChannelNo);
		arrayAdapterChannel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerChannelNo.setAdapter(arrayAdapterChannel);
		
		m_tvSwitchOpenTime = (TextView) ViewUtil.setViewListener(this,
				R.id.setting_switch_open_time, m_onClickListener);
		m_tvSwitchCloseTime = (TextView) ViewUtil.setViewListener(this,
				R.id.setting_switch_close_time, m_onClickListener);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void showSetTimeDialog() {
		View viewSetTime = View.inflate(this, R.layout.dialog_get_time, null);
		m_timePicker = (TimePicker) viewSetTime.findViewById(R.id.timepicker);

		// The casts assume the TimePicker's first child is a LinearLayout holding a plain LinearLayout
		// of the hour and minute pickers before or after the AM/PM one. Margins are cleared on every
		// NumberPicker found there.
		LinearLayout rootTP = (LinearLayout) m_timePicker.getChildAt(0);
		// Margins are reset only when the first child is itself a NumberPicker.
		if (rootTP.getChildAt(0) instanceof NumberPicker) {
			NumberPicker np = (NumberPicker) rootTP.getChildAt(0);
			ViewGroup.LayoutParams lay = np.getLayoutParams();
			ViewGroup.MarginLayoutParams mlp;
			if (lay instanceof ViewGroup.MarginLayoutParams) {
				mlp = (ViewGroup.MarginLayoutParams) lay;
			} else {
				mlp = new ViewGroup.MarginLayoutParams(lay);
			}
			mlp.setMargins(0, 0, 0, 0);
			np.setLayoutParams(mlp);
		}
		// The exact class is compared, so a LinearLayout subclass at index 0 sends the search to
		// index 1 instead.
		LinearLayout btnTP = (LinearLayout) rootTP.getChildAt(rootTP.getChildAt(0).getClass() == LinearLayout.class ? 0 : 1);
		for (int i = 0; i < btnTP.getChildCount(); i++) {
			if (btnTP.getChildAt(i) instanceof NumberPicker) {
				NumberPicker np = (NumberPicker) btnTP.getChildAt(i);
				ViewGroup.LayoutParams lay = np.getLayoutParams();
				ViewGroup.MarginLayoutParams mlp;
				if (lay instanceof ViewGroup.MarginLayoutParams) {
					mlp = (ViewGroup.MarginLayoutParams) lay;
				} else {
					mlp = new ViewGroup.MarginLayoutParams(lay);
				}
				mlp.setMargins(0, 0, 0, 0);
				np.setLayoutParams(mlp);
			}
		}

		// The confirm button reuses the shared listener, which closes this dialog and writes the
		// time.
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_time,
				m_onClickListener);
		// A new dialog is built on each call rather than reused.
		m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetTime.setContentView(viewSetTime);
		m_dialogSetTime.show();
	}

	/**
	 * s32Index is the timer spinner position, 0 to 31, sent as TimerIndex.
	 */
	private void reqData(int s32Index) {
		changeState(1);
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("TimerIndex", XmlDevice.setS32Value(s32Index));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client",
				"GetSwitchTimeByNo", hmLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
	}

	/**
	 * State 1 is busy (animation running, save hidden) and state 2 is idle; any other value does
	 * nothing.
	 */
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
