/*
 * Shows one device's alarm log for a single chosen day, loading the entries from the network page
 * by page. onCreate sets the window to today, 00.00.00 to 23.59.59, and calls getDataList(0),
 * which sends a GetLog request whose offset is the number of rows already held. The handler parses
 * each GetLog reply through processXmlForLogs and appends the rows to m_stLogEvent. It then
 * requests again from the new list size until that size reaches the reported total. The top-right
 * image doubles as the date button and the loading spinner; confirming a new date clears the held
 * rows and restarts from offset 0.
 */
package com.activity.defense;

import android.app.Dialog;
import android.content.Intent;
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

/**
 * Implementing OnLoadListener lets the list's pull-to-load-more gesture call onLoad.
 */
public class MaLogAlarmActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {

	private PullAbleLoadMoreListView m_lvSettingLog;

	private String[] m_arrayLabel;

	private AdapterLogXml m_logAdapter;

	/**
	 * Holds the rows gathered across every page. Its list size is the offset of the next request,
	 * and its total is taken from the latest reply.
	 */
	private StructLogEvent m_stLogEvent;

	private ImageView m_ivLoading;
	/**
	 * Set by changeState(1) and stopped by changeState(2), so a stop relies on an earlier start
	 * having assigned it.
	 */
	private AnimationDrawable m_loadAnim;

	private String m_strDevId;// 设备序列号

	private long m_s64DevType;// 设备类型

	/**
	 * True from the moment getDataList sends a request until a reply finishes or fails; onLoad
	 * checks it so it never sends a second request while one is pending.
	 */
	private boolean m_bIsLoading;

	/**
	 * Both ends of the day window as dot-separated fields with a two-digit month and day, so month
	 * 3, day 7 gives "….03.07.00.00.00" and "….03.07.23.59.59".
	 */
	private String m_strTimeS;
	private String m_strTimeE;

	private DatePicker m_datePicker;// 时间控件

	private Dialog m_dialogSetDate;// 设置时间弹框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting_bypass);
		this.setBackButton();
		this.setTitle(R.string.setting_dev_log_alarm);

		m_ivLoading = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		m_lvSettingLog = (PullAbleLoadMoreListView) this.findViewById(R.id.lv_list);

		m_arrayLabel = getResources().getStringArray(R.array.GetLogLabel);
		// 初始化adapter
		m_logAdapter = new AdapterLogXml(this, null, 0);

		m_lvSettingLog.setAdapter(m_logAdapter);
		m_lvSettingLog.setOnLoadListener(this);

		Calendar cal = Calendar.getInstance();
		int s32Year, s32Month, s32Day;
		s32Year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1.
		s32Month = cal.get(Calendar.MONTH) + 1;
		s32Day = cal.get(Calendar.DAY_OF_MONTH);
		m_strTimeS = String.format("%d.%02d.%02d.00.00.00", s32Year, s32Month, s32Day);
		m_strTimeE = String.format("%d.%02d.%02d.23.59.59", s32Year, s32Month, s32Day);

		m_stLogEvent = new StructLogEvent();

		// 注册handler
		NetManage.getSingleton().registerHandler(m_handler);

		getDataList(0);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_more:
				showSetTimeDialog();
				break;

			case R.id.btn_no:
				m_dialogSetDate.dismiss();
				break;

			case R.id.btn_ok:
				m_dialogSetDate.dismiss();

				// Clearing the rows and the total keeps the previous day's entries out of the new
				// list and makes the next offset 0.
				m_stLogEvent.getList().clear();

				m_stLogEvent.setTotal(0);

				// DatePicker.getMonth is zero-based as well, so it also needs +1.
				m_strTimeS = String.format("%d.%02d.%02d.00.00.00", m_datePicker.getYear(), m_datePicker.getMonth() + 1,
						m_datePicker.getDayOfMonth());
				m_strTimeE = String.format("%d.%02d.%02d.23.59.59", m_datePicker.getYear(), m_datePicker.getMonth() + 1,
						m_datePicker.getDayOfMonth());

				getDataList(0);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Registers the handler again on every resume, in addition to the registration in
		// onCreate.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void showSetTimeDialog() {
		View viewSetTime = getLayoutInflater().inflate(R.layout.dialog_set_date, null);
		m_datePicker = (DatePicker) viewSetTime.findViewById(R.id.datepicker);
		// Reaches into the DatePicker's own view tree, assuming the first child of its first child
		// is the LinearLayout holding the spinners; any other layout makes these casts throw
		// ClassCastException.
		LinearLayout dpContainer = (((LinearLayout) (((LinearLayout) m_datePicker.getChildAt(0))).getChildAt(0)));
		for (int i = 0; i < dpContainer.getChildCount(); i++) {
			if (dpContainer.getChildAt(i) instanceof NumberPicker) {
				NumberPicker numPicker = (NumberPicker) dpContainer.getChildAt(i);
				ViewGroup.LayoutParams params = numPicker.getLayoutParams();
				ViewGroup.MarginLayoutParams marginParams;
				// Existing margin params are reused, other params are wrapped, and each spinner
				// then gets 5-pixel left and right margins.
				if (params instanceof ViewGroup.MarginLayoutParams) {
					marginParams = (ViewGroup.MarginLayoutParams) params;
				} else {
					marginParams = new ViewGroup.MarginLayoutParams(params);
				}
				marginParams.setMargins(5, 0, 5, 0);
				numPicker.setLayoutParams(marginParams);
			}
		}

		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_no, m_onClickListener);
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_ok, m_onClickListener);

		// A new dialog and picker are built on every open, so the OK handler always reads the
		// picker the user just saw.
		m_dialogSetDate = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetDate.setContentView(viewSetTime);
		m_dialogSetDate.show();
	}

	@Override
	public void onLoad(PullAbleLoadMoreListView pullableListView) {
		// A new page is requested only when no request is pending and rows remain. With no request
		// pending and no rows left, the list is just told to leave its loading state.
		if (!m_bIsLoading && m_stLogEvent.getList().size() < m_stLogEvent.getTotal()) {
			this.getDataList(m_stLogEvent.getList().size());
		} else if (!m_bIsLoading) {
			// In the shown code the list's own states are 1 while a request is pending, 2 when
			// loading ends, and 3 once all rows are held or a reply fails.
			m_lvSettingLog.changeState(2);
			m_bIsLoading = false;
		}
	}

	/**
	 * Builds an alarm-type GetLog request for the current day window. The offset is the count of
	 * rows already held, so the device returns the next page.
	 */
	private void getDataList(int s32Offset) {
		HashMap<String, String> hmEditLabel = new HashMap<String, String>();
		hmEditLabel.put("TimeS", "DTA,19|" + m_strTimeS);
		hmEditLabel.put("TimeE", "DTA,19|" + m_strTimeE);
		hmEditLabel.put("Type", "TYP,ALARM|0");
		hmEditLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetLog", hmEditLabel,
				m_arrayLabel);
		NetManage.getSingleton().reqTap(bytesXml, 41222);
		// Starts the spinner and makes the date button unclickable, so no new date can be chosen
		// while a request is pending.
		changeState(1);
		m_lvSettingLog.changeState(1);
		m_bIsLoading = true;
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the reply's path names the command it answers; an empty label
				// array would throw here.
				String strLastLabel = arrayLabels[arrayLabels.length - 1];
				// The spinner stops only for GetLog replies.
				if ("GetLog".equals(strLastLabel)) {
					changeState(2);
					// 取得日志和事件回调
					StructLogEvent stLogEvent = processXmlForLogs(stDocument);
					// A null parse result or a nonzero error number ends loading with a failure
					// toast and keeps the rows already shown.
					if (stLogEvent != null && stLogEvent.getErrNum() == 0) {
						m_stLogEvent.getList().addAll(stLogEvent.getList());
						m_stLogEvent.setTotal(stLogEvent.getTotal());
						m_stLogEvent.setOffset(stLogEvent.getOffset());

						// If a reply reports Total 45 and the rows held reach 20, offset 20 is
						// requested next; a following 20 and then 5 rows bring the size to 45,
						// which ends the loop.
						if (m_stLogEvent.getList().size() < m_stLogEvent.getTotal()) {
							getDataList(m_stLogEvent.getList().size());
						} else {
							// Once every row is held, the pending flag is cleared and the list is
							// moved through state 2 and then to state 3.
							m_lvSettingLog.changeState(2);
							m_bIsLoading = false;
							if (m_stLogEvent.getTotal() <= m_stLogEvent.getList().size()) {
								m_lvSettingLog.changeState(3);
							}
						}

						// The adapter is refreshed after each page, even while the next page is
						// already being requested.
						m_logAdapter.updateData(m_stLogEvent.getList());
						m_logAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.showTips(R.string.all_refresh_fail);
						m_lvSettingLog.changeState(3);
						m_bIsLoading = false;
					}
				}
				break;

			default:
				break;
			}

			return false;
		}
	});

	/**
	 * 处理日志和事件的 回调xml
	 * 
	 * @param stDocument
	 * @return
	 */
	private StructLogEvent processXmlForLogs(StructDocument stDocument) {
		// A null result means the reply could not be read as a GetLog list, and the caller then
		// reports a failure.
		StructMuxList stMuxData = XmlDevice.parseListDataFourLabel(stDocument.getDocument(), "Client",
				"GetLog");
		StructLogEvent stLogEvent = null;
		if (stMuxData == null) {
			return stLogEvent;
		}
		stLogEvent = new StructLogEvent();
		// Header fields that are missing leave the new StructLogEvent's own defaults in place.
		if (stMuxData.getMapLabel() != null) {
			HashMap<String, String> m_hmLabel = stMuxData.getMapLabel();
			if (m_hmLabel.containsKey("Total") && m_hmLabel.get("Total") != null) {
				int s32Total = XmlDevice.getS32Value(m_hmLabel.get("Total"));
				stLogEvent.setTotal(s32Total);
			}
			if (m_hmLabel.containsKey("Offset") && m_hmLabel.get("Offset") != null) {
				int s32Offset = XmlDevice.getS32Value(m_hmLabel.get("Offset"));
				stLogEvent.setOffset(s32Offset);
			}
			if (m_hmLabel.containsKey("Type") && m_hmLabel.get("Type") != null) {
				int s32Type = XmlDevice.getS32Value(m_hmLabel.get("Type"));
				stLogEvent.setLogType(s32Type);
			}
		}

		// Each non-null row map adds one log entry, with any field it lacks left as null or 0;
		// null row maps add nothing.
		for (int index = 0; index < stMuxData.getLabelData().size(); index++) {
			String strLogTime = null;
			String strLogCid = null;
			String strLogDevName = null;
			String strLogAreaName = null;
			int u32LogNum = 0;
			int s32LogOptCode = 0;
			int s32LogOptType = 0;
			String strLogOperator = null;
			int s32EventDay = 0;
			HashMap<String, String> m_hmLabel = stMuxData.getLabelData().get(index);
			if (m_hmLabel != null) {
				if (m_hmLabel.containsKey("Time") && m_hmLabel.get("Time") != null) {
					strLogTime = XmlDevice.getStrValue(m_hmLabel.get("Time"));
				}
				if (m_hmLabel.containsKey("Cid") && m_hmLabel.get("Cid") != null) {
					strLogCid = XmlDevice.getStrValue(m_hmLabel.get("Cid"));
				}
				if (m_hmLabel.containsKey("Num") && m_hmLabel.get("Num") != null) {
					u32LogNum = XmlDevice.getS32Value(m_hmLabel.get("Num"));
				}
				if (m_hmLabel.containsKey("DevName") && m_hmLabel.get("DevName") != null) {
					strLogDevName = XmlDevice.getStrValue(m_hmLabel.get("DevName"));
				}
				if (m_hmLabel.containsKey("AreaName") && m_hmLabel.get("AreaName") != null) {
					strLogAreaName = XmlDevice.getStrValue(m_hmLabel.get("AreaName"));
				}
				if (m_hmLabel.containsKey("OptCode") && m_hmLabel.get("OptCode") != null) {
					s32LogOptCode = XmlDevice.getS32Value(m_hmLabel.get("OptCode"));
				}
				if (m_hmLabel.containsKey("OptType") && m_hmLabel.get("OptType") != null) {
					s32LogOptType = XmlDevice.getS32Value(m_hmLabel.get("OptType"));
				}
				if (m_hmLabel.containsKey("Operator") && m_hmLabel.get("Operator") != null) {
					strLogOperator = XmlDevice.getStrValue(m_hmLabel.get("Operator"));
				}
				if (m_hmLabel.containsKey("Event") && m_hmLabel.get("Event") != null) {
					s32EventDay = XmlDevice.getS32Value(m_hmLabel.get("Event"));
				}
				stLogEvent.addLog(strLogTime, strLogCid, u32LogNum, s32LogOptCode, s32LogOptType, strLogOperator,
						s32EventDay, strLogAreaName, strLogDevName);
			}
		}
		return stLogEvent;
	}

	/**
	 * 改变搜索的状态
	 * 
	 * @param s32State
	 */
	private void changeState(int s32State) {
		// Only 1 (loading) and 2 (finished) change the icon; any other value does nothing.
		switch (s32State) {
		case 1:// 加载中
			m_ivLoading.setClickable(false);
			m_ivLoading.setImageResource(android.R.color.transparent);
			m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
			m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
			m_loadAnim.start();
			break;
		case 2:// 结束
			// Stopping the animation needs m_loadAnim, which is assigned only by case 1.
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
