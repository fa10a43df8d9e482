/*
 * Shows one day's control operation log for a device, fetching it over the network page by page
 * into a list. onCreate builds a whole-day time range from today's date and requests offset 0. The
 * registered handler parses each reply with processXmlForLogs and appends it to the shared
 * m_stLogEvent. It keeps requesting from the current list size until the list reaches the reported
 * total. Confirming a date in the dialog clears the accumulated entries and restarts from offset
 * 0. m_bIsLoading and changeState keep the title icon and the list footer in step with an
 * outstanding request.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.adapter.AdapterLogXml;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxList;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.Calendar;
import java.util.HashMap;

public class MaLogOperationActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {

	private PullAbleLoadMoreListView m_lvSettingLog;
	private AdapterLogXml m_logAdapter;
	/**
	 * Accumulates every page fetched for the current date range; its list size doubles as the next
	 * request offset and is compared against its total.
	 */
	private StructLogEvent m_stLogEvent;
	private String m_strDevId;
	private DatePicker m_datePicker;
	/**
	 * Start and end times are formatted as year.month.day.hour.minute.second; with a four-digit
	 * year that is 4 + 15 = 19 characters, matching the DTA,19 prefix used in getDataList.
	 */
	private String m_strTimeS;
	private String m_strTimeE;
	private Dialog m_dialogSetDate;
	private String[] m_arrayLabel;
	/**
	 * Set true when a request is sent, so onLoad does not issue a second request while one is
	 * outstanding.
	 */
	private boolean m_bIsLoading;// 是否正在Loading

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_dev_log_ctrl);

		// The same ImageView is the date-picker button and the loading indicator; its image stays
		// transparent until changeState(2) puts the search icon in place.
		m_ivLoading = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setVisibility(View.VISIBLE);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_arrayLabel = getResources().getStringArray(R.array.GetLogLabel);
		m_lvSettingLog = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		// Starts with no data; entries arrive through updateData after each page.
		m_logAdapter = new AdapterLogXml(this, null, 1);
		m_lvSettingLog.setAdapter(m_logAdapter);
		m_lvSettingLog.setOnLoadListener(this);

		// 获取当前系统时间
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		m_strTimeS = String.format("%d.%02d.%02d.00.00.00", year, month, day);
		m_strTimeE = String.format("%d.%02d.%02d.23.59.59", year, month, day);

		m_stLogEvent = new StructLogEvent();

		// Registered before the first request so its reply reaches m_handler; onResume registers
		// again when the activity returns.
		NetManage.getSingleton().registerHandler(m_handler);
		getDataList(0);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 4660) {
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// Assumes the reply carries at least one label; only replies whose last label is
				// GetLog are treated as log data.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// The spinner stops for every message of this kind, before the last label is
				// checked.
				changeState(2);

				if ("GetLog".equals(lastLabel)) {
					StructLogEvent stLogEvent = processXmlForLogs(stDocument);
					// 处理日志数据，显示到列表界面中
					if (stLogEvent == null) {
						ToastUtil.showTips(R.string.all_refresh_fail);
						m_lvSettingLog.changeState(3);
					} else {
						// Pages are appended rather than replaced because each reply holds only
						// one slice starting at the requested offset.
						m_stLogEvent.getList().addAll(stLogEvent.getList());
						m_stLogEvent.setTotal(stLogEvent.getTotal());
						m_stLogEvent.setOffset(stLogEvent.getOffset());

						// Fetches the remaining pages without waiting for a scroll: with a total
						// of 45 and pages of 20, sizes go 20, 40, 45 and the third reply ends the
						// loop.
						if (m_stLogEvent.getList().size() < m_stLogEvent.getTotal()) {
							getDataList(m_stLogEvent.getList().size());
						} else {
							m_lvSettingLog.changeState(2);
							m_bIsLoading = false;
							// The footer is switched to state 3 only when the list size equals the
							// total exactly.
							if (m_stLogEvent.getTotal() == m_stLogEvent.getList().size()) {
								m_lvSettingLog.changeState(3);
							}
						}
						// The adapter is refreshed after every page, so entries show up as they
						// arrive.
						m_logAdapter.updateData(m_stLogEvent.getList());
						m_logAdapter.notifyDataSetChanged();
					}
				}

			}

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_more:
				// The icon is made unclickable by changeState(1), so the dialog cannot open while
				// a request is running.
				showSetTimeDialog();
				break;

			case R.id.btn_no:
				m_dialogSetDate.dismiss();
				break;

			case R.id.btn_ok:
				m_dialogSetDate.dismiss();
				// Clearing the list and total first keeps entries from the previous day out of the
				// new range and makes the next offset 0.
				m_stLogEvent.getList().clear();
				m_stLogEvent.setTotal(0);
				// DatePicker的月份从0开始
				m_strTimeS = String.format("%d.%02d.%02d.00.00.00", m_datePicker.getYear(), m_datePicker.getMonth() + 1,
						m_datePicker.getDayOfMonth());
				m_strTimeE = String.format("%d.%02d.%02d.23.59.59", m_datePicker.getYear(), m_datePicker.getMonth() + 1,
						m_datePicker.getDayOfMonth());
				getDataList(0);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 显示时间选择对话框
	 */
	private void showSetTimeDialog() {
		// A new view and picker are built for each dialog; btn_ok reads whichever m_datePicker the
		// last dialog created.
		View viewSetTime = getLayoutInflater().inflate(R.layout.dialog_set_date, null);
		m_datePicker = (DatePicker) viewSetTime.findViewById(R.id.datepicker);
		// --------------改变DatePicker里面NumberPicker间距-----------------
		LinearLayout llFirst = (LinearLayout) m_datePicker.getChildAt(0);
		// Relies on DatePicker's internal layout, a LinearLayout whose first child is a
		// LinearLayout holding the NumberPickers; any other structure makes these casts throw
		// ClassCastException.
		LinearLayout llSecond = (LinearLayout) llFirst.getChildAt(0);
		for (int i = 0; i < llSecond.getChildCount(); i++) {
			if (llSecond.getChildAt(i) instanceof NumberPicker) {
				NumberPicker picker = (NumberPicker) llSecond.getChildAt(i);
				ViewGroup.LayoutParams layoutParams = picker.getLayoutParams();
				ViewGroup.MarginLayoutParams marginLayoutParams;
				if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
					marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
				} else {
					marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
				}
				// setMargins takes pixels, so each picker gets 5 px on its left and right.
				marginLayoutParams.setMargins(5, 0, 5, 0);
				picker.setLayoutParams(marginLayoutParams);
			}
		}

		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_no, m_onClickListener);
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_ok, m_onClickListener);

		m_dialogSetDate = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetDate.setContentView(viewSetTime);
		m_dialogSetDate.show();
	}

	@Override
	public void onLoad(PullAbleLoadMoreListView pullableListView) {
		// Called by the list when more is wanted: the next page is requested only when nothing is
		// outstanding and fewer entries are held than the total; otherwise the footer is reset.
		if (!m_bIsLoading && m_stLogEvent.getList().size() < m_stLogEvent.getTotal()) {
			getDataList(m_stLogEvent.getList().size());
		} else {
			m_lvSettingLog.changeState(2);
			m_bIsLoading = false;
		}
	}

	/**
	 * 请求日志列表数据。
	 * 
	 * @param position
	 *            List的偏移值
	 */
	private void getDataList(int position) {
		HashMap<String, String> hmEditLabel = new HashMap<String, String>();
		hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
		hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
		hmEditLabel.put("Type", "TYP,CTRL|1");
		// The offset is the number of entries already held, so pages follow each other without
		// overlap.
		hmEditLabel.put("Offset", XmlDevice.setS32Value(position));
		
		// m_arrayLabel, read from resources in onCreate, supplies the label order for the request.
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client",
				"GetLog",hmEditLabel, m_arrayLabel);
		
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		// The title icon and the list footer both switch to their loading state until the reply
		// arrives.
		changeState(1);
		m_lvSettingLog.changeState(1);
		m_bIsLoading = true;
	}

	/**
	 * 处理Log 列表数据（只包含总数、OffSet和数据项）。
	 * 
	 * @param stDocument
	 *            返回的XML文档
	 * @return StructLogEvent对象， 如果解析异常，则为Null
	 */
	private StructLogEvent processXmlForLogs(StructDocument stDocument) {
		StructLogEvent stLogEvent = null;
		StructMuxList stMuxData = XmlDevice.parseListDataFourLabel(stDocument.getDocument(),"Client",
				"GetLog");

		// Null is returned only when the list parse fails; a reply with no entries gives an object
		// with an empty list.
		if (stMuxData == null) {
			return stLogEvent;
		}
		stLogEvent = new StructLogEvent();
		// Header fields that are absent or null leave StructLogEvent at its defaults.
		if (stMuxData.getMapLabel() != null) {
			HashMap<String, String> hmData = stMuxData.getMapLabel();
			if (hmData.containsKey("Total")) {
				if (hmData.get("Total") != null) {
					int nTotal = XmlDevice.getS32Value(hmData.get("Total"));
					stLogEvent.setTotal(nTotal);
				}
			}

			if (hmData.containsKey("Offset")) {
				if (hmData.get("Offset") != null) {
					int nOffset = XmlDevice.getS32Value(hmData.get("Offset"));
					stLogEvent.setOffset(nOffset);
				}
			}

			if (hmData.containsKey("Type")) {
				if (hmData.get("Type") != null) {
					int nLogType = XmlDevice.getS32Value(hmData.get("Type"));
					stLogEvent.setLogType(nLogType);
				}
			}
		}
		for (int i = 0; i < stMuxData.getLabelData().size(); i++) {
			String strTime = null;
			String strCid = null;
			int nNum = 0;
			int nOptCode = 0;
			int nOptType = 0;
			String strUser = null;
			int nEvent = 0;

			// Each non-null entry map becomes one log; null maps are skipped, and missing fields
			// stay null for strings or 0 for numbers.
			HashMap<String, String> m_hmLabel = stMuxData.getLabelData().get(i);
			if (m_hmLabel != null) {
				if (m_hmLabel.containsKey("Time")) {
					if (m_hmLabel.get("Time") != null) {
						strTime = XmlDevice.getStrValue(m_hmLabel.get("Time"));
					}
				}

				if (m_hmLabel.containsKey("Cid")) {
					if (m_hmLabel.get("Cid") != null) {
						strCid = XmlDevice.getStrValue(m_hmLabel.get("Cid"));
					}
				}
				if (m_hmLabel.containsKey("Num")) {
					if (m_hmLabel.get("Num") != null) {
						nNum = XmlDevice.getS32Value(m_hmLabel.get("Num"));
					}
				}
				if (m_hmLabel.containsKey("OptCode")) {
					if (m_hmLabel.get("OptCode") != null) {
						nOptCode = XmlDevice.getS32Value(m_hmLabel.get("OptCode"));
					}
				}
				if (m_hmLabel.containsKey("OptType")) {
					if (m_hmLabel.get("OptType") != null) {
						nOptType = XmlDevice.getS32Value(m_hmLabel.get("OptType"));
					}
				}
				if (m_hmLabel.containsKey("Operator")) {
					if (m_hmLabel.get("Operator") != null) {
						strUser = XmlDevice.getStrValue(m_hmLabel.get("Operator"));
					}
				}
				if (m_hmLabel.containsKey("Event")) {
					if (m_hmLabel.get("Event") != null) {
						nEvent = XmlDevice.getS32Value(m_hmLabel.get("Event"));
					}
				}
				stLogEvent.addLog(strTime, strCid, nNum, nOptCode, nOptType, strUser, nEvent, null, null);
			}
		}
		return stLogEvent;
	}

	@SuppressWarnings("deprecation")
	private void changeState(int state) {
		switch (state) {
		case 1:
			m_ivLoading.setClickable(false);
			m_ivLoading.setImageResource(android.R.color.transparent);
			m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
			m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
			m_loadAnim.start();
			break;

		case 2:
			m_loadAnim.stop();
			m_ivLoading.setClickable(true);
			m_ivLoading.setBackgroundResource(android.R.color.transparent);
			m_ivLoading.setImageResource(R.drawable.all_search);
			break;

		default:
			break;
		}
	}

}
