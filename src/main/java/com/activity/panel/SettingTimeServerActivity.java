/*
 * Reads and edits a device's time settings over the network. onCreate registers m_handler with
 * NetManage, sends a GetTime request through reqData and shows the loading animation. The
 * handler's reply fills m_hmLabel and rebuilds the list rows in the order of the
 * GetTimeSettingLabel labels. Tapping a row opens a text editor, a selection list, or a date
 * picker followed by a time picker, and each writes the new value into both the row and m_hmLabel.
 * Save sends m_hmLabel as a SetTime request; that reply shows a result toast and triggers a new
 * GetTime, so the list is reloaded from the device.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseFragmentActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.DateTimePicker.date.DatePickerDialog;
import com.tech.custom.DateTimePicker.time.RadialPickerLayout;
import com.tech.custom.DateTimePicker.time.TimePickerDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 对时服务器
 *
 */
public class SettingTimeServerActivity extends MaBaseFragmentActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	/**TAG*/
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	/**第三标签*/
	private String m_strThirdLabelSet = "SetTime";
	/**
	 * The handler tells replies apart by comparing the last label of each reply with these two
	 * strings.
	 */
	private String m_strThirdLabelGet = "GetTime";
	/**设备ID*/
	private String m_strDevId;

	private ImageView m_ivLoading;
	private Button m_btnSave;
	private AnimationDrawable m_loadAnim;
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private String[] m_arraySelectors;
	/**
	 * Which of the two GMT selector arrays is used depends on m_bIsNew, which is set when the
	 * reply's "Mode" value is 1.
	 */
	private String[] m_arraySelectors2;
	private AdapterXmlParam m_adapterXmlParam;
	private List<StructXmlParam> m_listXmlParam;
	/**设备返回的标签及其值*/
	private HashMap<String, String> m_hmLabel;
	/**是否是新版时间*/
	private boolean m_bIsNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		// Restoring the picked date prefix and row position means a time picker callback after the
		// activity is recreated still builds a full value for the right row.
		if (savedInstanceState != null) {
			m_strSelectDate = savedInstanceState.getString("SELECT_DATE");
			m_s32TimePosition = savedInstanceState.getInt("TIME_POSITION");
		}

		setBackButton();
		setTitle(R.string.setting_time);
		NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_arrayOption = getResources().getStringArray(R.array.GetTimeOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetTimeSettingLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		
		ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		lvList.setAdapter(m_adapterXmlParam);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The request code is the row position, so onActivityResult knows which row to
				// update. Type 1 opens a free-text editor, type 3 a list of GMT options, and type
				// 15 the date picker, which in turn opens the time picker.
				if (m_listXmlParam.get(position).getType() == 1) {
					
					Intent intentEdit = new Intent(SettingTimeServerActivity.this, com.activity.defense.MaEditParaActivity.class);
					intentEdit.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intentEdit.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					startActivityForResult(intentEdit, position);
				} else if (m_listXmlParam.get(position).getType() == 3) {

					Intent intent = new Intent(SettingTimeServerActivity.this, SettingSimpleListActivity.class);
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("STRING_LIST", m_bIsNew ? m_arraySelectors2 : m_arraySelectors);
					intent.putExtra("SEL_ITEM_POS", m_listXmlParam.get(position).getSelPosition());
					startActivityForResult(intent, position);
				
				} else if (m_listXmlParam.get(position).getType() == 15) {
					
					m_s32TimePosition = position;
					m_datePickerDialog.setVibrate(false);
					m_datePickerDialog.setYearRange(2000, 2099);
					m_datePickerDialog.setCloseOnSingleTapDay(false);
					m_datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
				}
			}
		});
		
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nWhat, int position, String value) {
				// The adapter reports a changed value for a row in case 0. The value is stored
				// under that row's label and then read as a boolean to decide whether the Name and
				// Type rows are shown.
				switch (nWhat) {
				case 0:

					if (value != null) {
						
						m_hmLabel.put(m_listXmlParam.get(position).getLabel(), value);
						displaySpecialItem(XmlDevice.getBolValue(value));
					}
					break;
				}
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_hmLabel != null) {
					
					// "Err" is removed so that it is not sent back to the device inside the
					// SetTime request.
					if (m_hmLabel.containsKey("Err")) {
						
						m_hmLabel.remove("Err");
					}
					// The request is built from the whole of m_hmLabel, with m_arrayLabel passed
					// as the label list.
					byte[] bXmlOut = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_strThirdLabelSet, m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(bXmlOut, 0xA106);
					// This hides the save button. Only a GetTime reply calls changeState(0), so
					// the button stays hidden until the reqData issued after the SetTime reply is
					// answered.
					changeState(1);
				}
			}
		});
		
		m_arraySelectors = getResources().getStringArray(R.array.TimeGMT);
		m_arraySelectors2 = getResources().getStringArray(R.array.TimeGMT2);
		
		reqData();

		Calendar calendar = Calendar.getInstance();
		// The month is zero-based as Calendar returns it, which is why onDateSet adds 1.
		m_datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
		m_timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
	}
	
	@Override
	protected void onResume() {
		// Registering again on resume keeps replies flowing to this screen after returning from
		// the editor or list activities.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("SELECT_DATE", m_strSelectDate);
		outState.putInt("TIME_POSITION", m_s32TimePosition);
	}

	/**请求数据*/
	private void reqData() {
		
		byte[] bXmlOut = XmlDevice.setSimplePara(m_strDevId, "Host", m_strThirdLabelGet, R.array.GetTimeSettingLabel);
		NetManage.getSingleton().reqTap(bXmlOut, 0xA106);
		changeState(1);
	}

	/**
	 * 显示自动或手动时间
	 * @param bDisplayAuto 是否显示自动同步时间项
	 */
	private void displaySpecialItem(boolean bDisplayAuto) {
		
		// Rows are rebuilt from scratch each time, so m_arrayOption must be index-aligned with
		// m_arrayLabel. A label is shown only if the map holds a non-null value for it. "Mode" is
		// never shown, and when bDisplayAuto is false the Name and Type rows are skipped.
		m_listXmlParam.clear();
		for (int i = 0; i < m_arrayLabel.length; i++) {
			
			if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null
				&& !m_arrayLabel[i].equals("Mode")) {
				
				StructXmlParam structEditItem = new StructXmlParam();
				if (!bDisplayAuto && (m_arrayLabel[i].equals("Name") || m_arrayLabel[i].equals("Type"))) {
					
					continue;
				} else {
					
					structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
					structEditItem.setOptionName(m_arrayOption[i]);
					structEditItem.setLabel(m_arrayLabel[i]);
					if (m_arrayLabel[i].equals("Type")) {
						
						structEditItem.setSelectorNames(m_bIsNew ? m_arraySelectors2 : m_arraySelectors);
					}
					m_listXmlParam.add(structEditItem);
				}
			}
		}
		m_adapterXmlParam.notifyDataSetChanged();
	}
	
	/**
	 * 处理回调
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Only messages with what 4660 carry a StructDocument; all others fall through
			// untouched.
			if (msg.what == 4660) {

				final StructDocument stDocument = (StructDocument) msg.obj;
				final Document document = stDocument.getDocument();
				String[] arrayLabel = stDocument.getArrayLabels();
				// The last label of the reply identifies which request it answers, GetTime or
				// SetTime.
				String strLabel = arrayLabel[arrayLabel.length - 1];
				if (strLabel.equals(m_strThirdLabelGet)) {

					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document, arrayLabel)) {

						m_hmLabel = XmlDevice.parseThird(document);
						if (m_hmLabel.containsKey("Mode") && m_hmLabel.get("Mode") != null) {
							
							m_bIsNew = XmlDevice.getS32Value(m_hmLabel.get("Mode")) == 1;
						}
						// When "En" is present, its boolean value controls the Name and Type rows.
						// Otherwise every label with a value is listed, Mode included, and no
						// selector names are attached.
						if (m_hmLabel.containsKey("En") && m_hmLabel.get("En") != null) {

							String bEnable = m_hmLabel.get("En");
							displaySpecialItem(XmlDevice.getBolValue(bEnable));
						} else {

							m_listXmlParam.clear();
							for (int i = 0; i < m_arrayLabel.length; i++) {

								if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {

									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
									structEditItem.setOptionName(m_arrayOption[i]);
									structEditItem.setLabel(m_arrayLabel[i]);
									m_listXmlParam.add(structEditItem);
								}
							}
							m_adapterXmlParam.notifyDataSetChanged();
						}
					}
				} else if (strLabel.equals(m_strThirdLabelSet)) {
					
					XmlDevice.showXmlResultToastTips(document, arrayLabel);
					reqData();
				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		if (s32ResultCode == RESULT_OK) {

			// A cancelled result leaves the row and the map unchanged. On RESULT_OK, both are
			// updated so that Save sends the edited value.
			String strPara = intent.getExtras().getString("PARA");
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/**
	 * 状态改变
	 * @param s32State 状态
	 */
	private void changeState(int s32State) {
		// State 1 means a request is pending: the animation runs and Save is hidden. State 0
		// reverses this.
		switch (s32State) {
		case 0:

			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:

			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		}
	}
	
	private DatePickerDialog m_datePickerDialog;
	private TimePickerDialog m_timePickerDialog;
	private String m_strSelectDate;
	private int m_s32TimePosition;

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		
		// m_strSelectDate already ends with a dot. For example, hour 9 and minute 5 append
		// "09.05.00", and seconds are always zero.
		String dateTime = String.format("" + m_strSelectDate + "%02d.%02d.00", hourOfDay, minute);
		// The current value is split on "|" and only its first part is kept. For example, "A|old"
		// becomes "A|" followed by the new date and time. The result is always stored under the
		// "Time" key, whatever the row's label is.
		String[] strArrayTmp = m_hmLabel == null ? new String[0] : m_listXmlParam.get(m_s32TimePosition).getXmlVal().split("\\|");
		if (strArrayTmp.length >= 1 && m_hmLabel != null) {
			
			String strTime = strArrayTmp[0] + "|" + dateTime;
			m_listXmlParam.get(m_s32TimePosition).setXmlVal(strTime);
			m_hmLabel.put("Time", strTime);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		
		// Example: month index 0 and day 7 give ".01.07." after the four-digit year. The trailing
		// dot separates the date from the time that onTimeSet appends.
		m_strSelectDate = String.format("%04d.%02d.%02d.", year, month + 1, day);
		m_timePickerDialog.setVibrate(false);
		m_timePickerDialog.setCloseOnSingleTapMinute(false);
		m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
	}
}
