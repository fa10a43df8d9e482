/*
 * Shows a paged list of alarm records from the server for a chosen time range, limited to one
 * device when an id is passed in. Each query first asks only for the record count, then fetches
 * pages of up to ten records by offset. Requests are built on a pool thread and sent through
 * NetManage. Replies arrive on m_handler, are parsed in the background, and are turned into status
 * messages for m_handlerUi, which updates the list footer, the progress bar and the swipe spinner.
 * m_s32IsOnlyGetTotal tells the shared reply handler which kind of request is outstanding, and
 * m_bIsLoading blocks overlapping page loads.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaSingleAlarmInfoActivity;
import com.lidroid.xutils.BitmapUtils;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.PullAbleLoadMoreListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * @Description 报警信息
 * @FileName WpAlarmInfoActivity.java
 */
@SuppressLint("StaticFieldLeak")
public class WpAlarmInfoActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener,
View.OnClickListener {

	/**
	 * Caches the row's subviews in the row's tag, so findViewById runs only once per inflated row
	 * and not on every recycle.
	 */
	static class ViewHolder {
		public ImageView ivAlarmPic;
		public TextView tvDevId;
		
		public TextView tvDevName;
		public TextView tvSubDevName;
		public TextView tvAlarmCodeName;
		public TextView tvAlarmTime;
	}
	
	/**
	 * Reads straight from m_listAlarmInfos, so notifyDataSetChanged must follow any change to that
	 * list. Each item is a map keyed by reply field names such as DevId, AlarmPic and AlarmTime.
	 */
	class AlarmInfoAdapter extends BaseAdapter {

		/**
		 * The default loading image is configured in the constructor, so it applies to every
		 * display call this adapter makes.
		 */
		private BitmapUtils s_utils = new BitmapUtils(WpAlarmInfoActivity.this);
		
		AlarmInfoAdapter() {
			s_utils.configDefaultLoadingImage(R.drawable.image_default);
		}

		@Override
		public int getCount() {
			return m_listAlarmInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listAlarmInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = View.inflate(WpAlarmInfoActivity.this, R.layout.item_alarm_info, null);

				holder = new ViewHolder();
				holder.ivAlarmPic = (ImageView) convertView.findViewById(R.id.iv_alarm_pic);
				holder.tvDevId = (TextView) convertView.findViewById(R.id.tv_dev_id);
				holder.tvDevName = (TextView) convertView.findViewById(R.id.tv_dev_name);
				holder.tvSubDevName = (TextView) convertView.findViewById(R.id.tv_sub_dev_name);
				holder.tvAlarmCodeName = (TextView) convertView.findViewById(R.id.tv_alarm_dev_alias);
				holder.tvAlarmTime = (TextView) convertView.findViewById(R.id.tv_alarm_time);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row is reset to the default image first; otherwise a row whose record
				// has no picture would keep showing the previous record's picture.
				holder.ivAlarmPic.setImageResource(R.drawable.image_default);
			}

			HashMap<String, Object> hmAlarmInfo = m_listAlarmInfos.get(position);
			String strAlarmType = XmlDevice.getStrValue((String) hmAlarmInfo.get("AlarmCodeId"));
			String strAlarmPic = XmlDevice.getStrValue((String) hmAlarmInfo.get("AlarmPic"));

			
			if (!TextUtils.isEmpty(strAlarmPic)) {
				strAlarmPic = strAlarmPic.replace(".jpg", "_s.jpg");
				s_utils.display(holder.ivAlarmPic, strAlarmPic);
				holder.ivAlarmPic.setTag(strAlarmPic);
			}
			holder.tvDevId.setText(XmlDevice.getStrValue((String) hmAlarmInfo.get("DevId")));
			holder.tvDevName.setText(XmlDevice.getStrValue((String) hmAlarmInfo.get("DevAlias")));
			
			
			holder.tvSubDevName.setText(XmlDevice.getStrValue((String) hmAlarmInfo.get("ZoneName")));
			
			
			holder.tvAlarmCodeName.setText(AlarmUtil.getAlarmString(strAlarmType));
			String strAlarmTime = XmlDevice.getStrValue((String) hmAlarmInfo.get("AlarmTime"));
			
			
			// When the server uses UTC, the stored time is converted to local time for display
			// only; the map keeps the raw value.
			holder.tvAlarmTime.setText(m_bIsUtcDate ? DateUtil.utc2Local(strAlarmTime) : strAlarmTime);
			return convertView;
		}
	}

	/**
	 * Set when a request is sent and cleared when m_handlerUi handles its outcome; onLoad ignores
	 * scroll triggers while it is true.
	 */
	private boolean m_bIsLoading;
	/**
	 * Set by the swipe listener so that the next status message on m_handlerUi stops the refresh
	 * spinner.
	 */
	private boolean m_bIsPullDownRefresh;
	/**
	 * True when the server version is above 1002. Query times are then sent as UTC and reply times
	 * are converted back to local time.
	 */
	private boolean m_bIsUtcDate;
	
	private Dialog m_dialogSelectTime;
	private Dialog m_dialogSetTime;
	private EditText m_etStartTime;
	private EditText m_etEndTime;
	private EditText m_etSetTime;
	
	
	
	private PullAbleLoadMoreListView m_lvList;
	private ImageView m_ivRequestTimeout;

	
	private String m_strDevId;

	private final int ONLY_GET_TOTAL_TRUE = 1;
	private final int ONLY_GET_TOTAL_FALSE = 2;
	/**
	 * Starts at 0, which matches neither constant, so onLoad does nothing until the first count
	 * request has been sent.
	 */
	private int m_s32IsOnlyGetTotal;

	private List<HashMap<String, Object>> m_listAlarmInfos;
	private AlarmInfoAdapter m_alarmInfoAdapter;
	/**
	 * m_s32Total comes from the count reply. m_s32Offset is the number of records loaded so far,
	 * and it is sent as Index0 of the next page request.
	 */
	private int m_s32Total;
	private int m_s32Offset;
	private ProgressBar m_pbProgress;

	private SwipeRefreshLayout m_swipeRefreshLayout;

	private final int CMD_SUCCESS = 100;
	private final int CMD_SUCCESS_ALL = 101;
	private final int CMD_FAILURE = 102;
	private final int MAX_PER_PAGE_SIZE = 10;

	/**
	 * The range is held as local-time strings. Times picked in the dialog use the yyyy-MM-dd
	 * HH:mm:ss format.
	 */
	private String m_strStartTime;
	private String m_strEndTime;

	/**
	 * Runs on the main thread. changeState is given 1 when a request starts, 2 after a page
	 * arrives, 3 when all records are loaded, and 0 on failure or reset.
	 */
	private Handler m_handlerUi = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_SUCCESS:
				m_alarmInfoAdapter.notifyDataSetChanged();
				m_pbProgress.setVisibility(View.INVISIBLE);
				m_lvList.setVisibility(View.VISIBLE);
				m_lvList.changeState(2);
				m_bIsLoading = false;
				break;
			case CMD_SUCCESS_ALL: // 已经加载所有数据
				m_lvList.changeState(3);
				m_lvList.setVisibility(View.VISIBLE);
				m_pbProgress.setVisibility(View.INVISIBLE);
				m_bIsLoading = false;
				break;
			case CMD_FAILURE:
				m_pbProgress.setVisibility(View.INVISIBLE);
				m_ivRequestTimeout.setVisibility(View.VISIBLE);
				m_lvList.changeState(0);
				m_bIsLoading = false;
				break;
			default:
				break;
			}
			
			// Runs after every message, including unknown ones, so a pull-down refresh always ends
			// with its spinner stopped.
			if (m_bIsPullDownRefresh) {
				m_swipeRefreshLayout.setRefreshing(false);
				m_bIsPullDownRefresh = false;
			}
			return false;
		}
	});
	/**
	 * Receives replies dispatched by NetManage while registered. Only message code 4660 is
	 * handled, and only when its last label names this query.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				final StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label identifies the command; replies to other commands are ignored.
				String strLastLabel = arrayLabels[arrayLabels.length - 1];
				// Both the count request and the page request carry the same label. The reply is
				// interpreted by the current value of m_s32IsOnlyGetTotal, which holds the mode of
				// the most recent request sent.
				if ("QueryAlarmInfo".equals(strLastLabel)) {
					// 解析XML
					new AsyncTask<StructDocument, Void, HashMap<String, Object>>() {
						@Override
						protected HashMap<String, Object> doInBackground(StructDocument... params) {
							StructDocument stDocument = params[0];
							Document document = stDocument.getDocument();
							String[] arrayLabels = stDocument.getArrayLabels();
							// A reply that reports failure yields null, and onPostExecute turns
							// null into CMD_FAILURE.
							if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
								return XmlDevice.parseLnList(document, arrayLabels);
							}
							return null;
						}

						@Override
						protected void onPostExecute(HashMap<String, Object> result) {
							super.onPostExecute(result);
							if (null != result) {
								if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_FALSE) { // 获取报警详细信息
									m_listAlarmInfos.addAll((List<HashMap<String, Object>>) result.get("Ln"));
									// The offset is the list size after appending: after two full
									// pages it is 20, so the next request starts at record 20.
									m_s32Offset = m_listAlarmInfos.size();
									m_handlerUi.sendEmptyMessage(CMD_SUCCESS);
								}
								else if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_TRUE) { // 获取报警总数
									m_s32Total = XmlDevice.getS32Value((String) result.get("Total"));
									// A count of zero means nothing to show, so the list is marked
									// complete; any other count starts the first page at offset 0.
									if (0 == m_s32Total) {
										m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
									}
									else {
										regGetAlarmInfo();
									}
								}
							}
							else {
								m_handlerUi.sendEmptyMessage(CMD_FAILURE);
							}
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stDocument);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Handles the buttons inside the two time dialogs. The main screen's own clicks go to onClick.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm: {
				m_dialogSelectTime.dismiss();
				// Both fields must be non-empty and parse as yyyy-MM-dd HH:mm:ss, and the start
				// must be strictly earlier than the end. Equal times are rejected, and a parse
				// error gives the same error toast.
				if (!TextUtils.isEmpty(m_etStartTime.getText().toString()) &&
					!TextUtils.isEmpty(m_etEndTime.getText().toString())) {
					try {
						m_strStartTime = m_etStartTime.getText().toString();
						m_strEndTime = m_etEndTime.getText().toString();

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						long s64StartTime = sdf.parse(m_strStartTime).getTime();
						long s64EndTime = sdf.parse(m_strEndTime).getTime();
						if (s64StartTime < s64EndTime) {
							updateData();
						}
						else {
							ToastUtil.showTips(R.string.alarm_info_time_error);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showTips(R.string.alarm_info_time_error);
					}
				}
				else {
					ToastUtil.showTips(R.string.alarm_info_time_empty);
				}
				break;
			}
			case R.id.btn_set_start_time: {
				// m_etSetTime records which field the picker dialog will fill when it is
				// confirmed.
				m_etSetTime = m_etStartTime;
				showSetTimeDialog();
				break;
			}
			case R.id.btn_set_end_time: {
				m_etSetTime = m_etEndTime;
				showSetTimeDialog();
				break;
			}
			case R.id.btn_confirm_time: {
				m_dialogSetTime.dismiss();

				Calendar calendar = Calendar.getInstance();
				// The five-argument set leaves seconds and milliseconds as they were from
				// getInstance, so the formatted text carries the current seconds. DatePicker
				// months are zero-based, as Calendar expects.
				calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(),
					m_datePicker.getDayOfMonth(), m_timePicker.getCurrentHour(),
					m_timePicker.getCurrentMinute());

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateTime = sdf.format(calendar.getTime());
				m_etSetTime.setText(dateTime);
				break;
			}
			default:
				break;
			}
		}
	};

	private DatePicker m_datePicker;
	private TimePicker m_timePicker;

	/**
	 * Registers m_handler before the first query so its reply is not missed. It then sets the
	 * default range from yesterday to now and starts loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
		window.setAttributes(params);

		setContentView(R.layout.activity_wp_alarm_info);
		
		setBackButton();
		setTitle(R.string.title_alarm_info);

		NetManage.getSingleton().registerHandler(m_handler);
		// Optional: when absent or empty, no DevId field is sent and alarms for all devices are
		// queried.
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, this);
		ivMore.setVisibility(View.VISIBLE);
		ivMore.setImageResource(R.drawable.all_search);

		m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		m_listAlarmInfos = new ArrayList<HashMap<String, Object>>();
		m_alarmInfoAdapter = new AlarmInfoAdapter();
		m_lvList.setAdapter(m_alarmInfoAdapter);
		m_lvList.setOnLoadListener(this);

		m_ivRequestTimeout = (ImageView) findViewById(R.id.iv_request_timeout);
		m_pbProgress = (ProgressBar) findViewById(R.id.pb_progress);

		m_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
			android.R.color.holo_red_light, android.R.color.holo_orange_light,
			android.R.color.holo_green_light);

		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				Intent intent = new Intent(WpAlarmInfoActivity.this,
					MaSingleAlarmInfoActivity.class);
				// The row's map is passed as an extra; HashMap implements Serializable, so the
				// cast holds for the map itself.
				intent.putExtra("IT_HMDATA", (Serializable)m_listAlarmInfos.get(position));
				startActivity(intent);
			}
		});
		
		m_strStartTime = DateUtil.getYesterdayTime();
		m_strEndTime = DateUtil.getCurrentTime();
		
		m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down refresh keeps the chosen start time and moves the end time to now.
				m_bIsPullDownRefresh = true;
				updateAlarmData();
			}
		});
		
		// Must be set before the first query, since the request tasks read it when they build
		// StartTime and EndTime.
		m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
		
		updateAlarmData();
	}

	@Override
	protected void onResume() {
		// m_handler is registered again on every return to the foreground, not only in onCreate.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_more:
			showSelectTimeDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts to the calling thread's looper 50 ms later. It resets the total, the offset and the
	 * list, hides the list behind the progress bar, then starts over with a count request.
	 */
	private void updateData() {
		// 延时50ms
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				m_s32Total = 0;
				m_s32Offset = 0;
				m_pbProgress.setVisibility(View.VISIBLE);
				m_lvList.setVisibility(View.INVISIBLE);

				m_listAlarmInfos.clear();
				m_lvList.changeState(0);
				regGetTotalAlarmInfo();
			}
		}, 50);
	}
	
	/**
	 * Used for the first load and for pull-down refresh. A range confirmed in the dialog calls
	 * updateData directly, so its end time is kept.
	 */
	private void updateAlarmData() {
		m_strEndTime = DateUtil.getCurrentTime();
		updateData();
	}

	/**
	 * Acts only in page mode when no request is pending. With a total of 25, pages load at offsets
	 * 0, 10 and 20. After the third page the offset is 25, which is not below 25, so the footer
	 * switches to all loaded.
	 */
	@Override
	public void onLoad(PullAbleLoadMoreListView pullableListView) {
		if (!m_bIsLoading) {
			if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_FALSE) {

				if ((m_s32Total > 0) && (m_s32Offset >= m_s32Total)) {
					m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
				}
				else {
					regGetAlarmInfo();
				}
			}
		}
	}

	/**
	 * The mode and the loading flag are set before the task starts, so the background thread reads
	 * the page mode when it fills IsOnlyGetTotal. Only the encoding runs off the main thread; the
	 * send happens in onPostExecute.
	 */
	private void regGetAlarmInfo() {
		m_bIsLoading = true;
		m_lvList.changeState(1);
		m_s32IsOnlyGetTotal = ONLY_GET_TOTAL_FALSE;
		
		new AsyncTask<Integer, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Integer... params) {
				HashMap<String, String> hmData = new HashMap<String, String>();
				hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
				hmData.put("IsOnlyGetTotal", XmlDevice.setS32Value(m_s32IsOnlyGetTotal));
				hmData.put("AlarmState", XmlDevice.setS32Value(-1));
				hmData.put("AlarmType", XmlDevice.setS32Value(0));
				hmData.put("StartTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strStartTime) : m_strStartTime));
				hmData.put("EndTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strEndTime) : m_strEndTime));
				hmData.put("Index0", XmlDevice.setS32Value(m_s32Offset));
				// Index1 carries the page size, always 10 here, while Index0 carries the number of
				// records already held.
				hmData.put("Index1", XmlDevice.setS32Value(MAX_PER_PAGE_SIZE));
				if (!TextUtils.isEmpty(m_strDevId)) {
					hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
				}
				return XmlDevice.setSimplePara("Pat", "QueryAlarmInfo", hmData);
			}

			@Override
			protected void onPostExecute(byte[] result) {
				super.onPostExecute(result);
				NetManage.getSingleton().reqTap(result, 9);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Builds the same query as regGetAlarmInfo but without Index0 and Index1, and in count mode,
	 * so the reply is read for Total.
	 */
	private void regGetTotalAlarmInfo() {
		m_bIsLoading = true;
		m_lvList.changeState(1);
		m_s32IsOnlyGetTotal = ONLY_GET_TOTAL_TRUE;
		
		new AsyncTask<Integer, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Integer... params) {
				HashMap<String, String> hmData = new HashMap<String, String>();
				hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
				hmData.put("IsOnlyGetTotal", XmlDevice.setS32Value(m_s32IsOnlyGetTotal));
				hmData.put("AlarmState", XmlDevice.setS32Value(-1));
				hmData.put("AlarmType", XmlDevice.setS32Value(0));
				hmData.put("StartTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strStartTime) : m_strStartTime));
				hmData.put("EndTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strEndTime) : m_strEndTime));
				if (!TextUtils.isEmpty(m_strDevId)) {
					hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
				}
				return XmlDevice.setSimplePara("Pat", "QueryAlarmInfo", hmData);
			}

			@Override
			protected void onPostExecute(byte[] result) {
				super.onPostExecute(result);
				NetManage.getSingleton().reqTap(result, 9);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Builds a new dialog on each open and points m_etStartTime and m_etEndTime at its fields, so
	 * the confirm handler reads the dialog that is currently shown.
	 */
	private void showSelectTimeDialog() {
		View viewSelectTime = View.inflate(this, R.layout.dialog_select_time, null);
		m_etStartTime = (EditText) viewSelectTime.findViewById(R.id.et_start_time);
		m_etEndTime = (EditText) viewSelectTime.findViewById(R.id.et_end_time);
		ViewUtil.setViewListener(viewSelectTime, R.id.btn_set_start_time, m_onClickListener);
		ViewUtil.setViewListener(viewSelectTime, R.id.btn_set_end_time, m_onClickListener);
		
		ButtonUtil.setButtonListener(viewSelectTime, R.id.btn_confirm, m_onClickListener);
		
		m_dialogSelectTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSelectTime.setContentView(viewSelectTime);
		m_dialogSelectTime.show();
	}
	
    /**
     * Changes the margins of the NumberPicker columns inside the platform pickers. The casts
     * require the first child of each picker to be a LinearLayout, and the first child of the date
     * container to be a LinearLayout of columns.
     */
    private void showSetTimeDialog() {
    	View viewSetTime = View.inflate(this, R.layout.dialog_set_time, null);
		m_datePicker = (DatePicker) viewSetTime.findViewById(R.id.datepicker);
		m_timePicker = (TimePicker) viewSetTime.findViewById(R.id.timepicker);

		// 调整日期选择器各列的边距
		LinearLayout dpContainer = (LinearLayout) m_datePicker.getChildAt(0);
		LinearLayout dpSpinner = (LinearLayout) dpContainer.getChildAt(0);
		int i;
		for (i = 0; i < dpSpinner.getChildCount(); i++) {
			if (dpSpinner.getChildAt(i) instanceof NumberPicker) {
				NumberPicker numPicker = (NumberPicker) dpSpinner.getChildAt(i);
				ViewGroup.LayoutParams params = numPicker.getLayoutParams();

				ViewGroup.MarginLayoutParams marginParams = null;
				if (params instanceof ViewGroup.MarginLayoutParams) {
					marginParams = (ViewGroup.MarginLayoutParams) params;
				}
				else {
					marginParams = new ViewGroup.MarginLayoutParams(params);
				}
				// Margins are in pixels: 5 on the left and right of each date column, none above
				// or below.
				marginParams.setMargins(5, 0, 5, 0);
				numPicker.setLayoutParams(marginParams);
			}
		}

		// 调整时间选择器各列的边距
		LinearLayout tpContainer = (LinearLayout) m_timePicker.getChildAt(0);
		ViewGroup.LayoutParams params = null;
		ViewGroup.MarginLayoutParams marginParams = null;
		// In some time picker layouts the first child of the container is itself a column; it gets
		// zero margins here.
		if (tpContainer.getChildAt(0) instanceof NumberPicker) {
			NumberPicker numPicker = (NumberPicker) tpContainer.getChildAt(0);
			params = numPicker.getLayoutParams();

			if (params instanceof ViewGroup.MarginLayoutParams) {
				marginParams = (ViewGroup.MarginLayoutParams) params;
			}
			else {
				marginParams = new ViewGroup.MarginLayoutParams(params);
			}
			marginParams.setMargins(0, 0, 0, 0);
			numPicker.setLayoutParams(marginParams);
		}

		// The row of columns is child 0 when that child is exactly a LinearLayout; otherwise, for
		// example when child 0 is a NumberPicker, the row is taken from child 1.
		LinearLayout tpSpinner = (LinearLayout) tpContainer.getChildAt(tpContainer.getChildAt(0).getClass() == LinearLayout.class ? 0 : 1);
		for (i = 0; i < tpSpinner.getChildCount(); i++) {
			if (tpSpinner.getChildAt(i) instanceof NumberPicker) {
				NumberPicker numPicker = (NumberPicker) tpSpinner.getChildAt(i);
				params = numPicker.getLayoutParams();

				if (params instanceof ViewGroup.MarginLayoutParams) {
					marginParams = (ViewGroup.MarginLayoutParams) params;
				}
				else {
					marginParams = new ViewGroup.MarginLayoutParams(params);
				}
				marginParams.setMargins(0, 0, 0, 0);
				numPicker.setLayoutParams(marginParams);
			}
		}

		// Confirming writes the picked date and time into whichever field m_etSetTime currently
		// refers to.
		ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_time, m_onClickListener);
		
		m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetTime.setContentView(viewSetTime);
		m_dialogSetTime.show();
    }
}
