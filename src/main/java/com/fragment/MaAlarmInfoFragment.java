/*
 * Pages alarm records for the current account from the server into a pull-to-load list, limited to
 * a start/end time range the user can pick in dialogs. A refresh resets the counters and first
 * sends a QueryAlarmInfo request that asks only for the total. The reply handler then either marks
 * the list complete (total 0) or requests pages of ten, and each appended page moves the offset to
 * the list size. Requests go out through NetManage and replies come back to m_handler, where they
 * are parsed on a worker thread and end in a message to m_handlerUi, which sets the list, progress
 * and loading state. The shared field m_s32IsOnlyGetTotal records which kind of query is pending
 * and decides how each reply is read.
 */
package com.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSingleAlarmInfoActivity;
import com.database.MaDataBase;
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
import com.util.DeviceUtil;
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
 * 报警信息界面，展示相关设备的报警信息
 */
@SuppressLint("StaticFieldLeak")
public class MaAlarmInfoFragment extends MaBaseFragment implements PullAbleLoadMoreListView.OnLoadListener {
    /**
     * Values of m_s32IsOnlyGetTotal: 1 sends a total-only query and 2 a page query; the same value
     * is read again when the reply arrives to decide how to interpret it.
     */
    private final int ONLY_GET_TOTAL_TRUE = 1;
    private final int ONLY_GET_TOTAL_FALSE = 2;

    /**
     * Message codes for m_handlerUi: a page was appended, every record is loaded (or there are
     * none), or the query failed.
     */
    private final int CMD_SUCCESS = 100;
    private final int CMD_SUCCESS_ALL = 101;
    private final int CMD_FAILURE = 102;
    /**
     * 每页显示的条目数
     */
    private final int MAX_PER_PAGE_SIZE = 10;
    /**
     * 是否只获取总条目数
     */
    private int m_s32IsOnlyGetTotal;
    /**
     * 总条目数
     */
    private int m_s32Total;
    /**
     * 偏移量
     */
    private int m_s32Offset;
    /**
     * True from the moment a query is built until m_handlerUi handles a result message; onLoad
     * ignores scroll-to-end events while it is set.
     */
    private boolean m_bIsLoading;
    private SwipeRefreshLayout m_swipeRefreshLayout;
    /**
     * Set by the swipe refresh listener so that the next m_handlerUi message stops the refresh
     * spinner and clears the flag again.
     */
    private boolean m_bIsPullDownRefresh;
    /**
     * Decided once in onCreateView from the server version; when true, range bounds are converted
     * local to UTC before sending and alarm times UTC to local before display.
     */
    private boolean m_bIsUtcDate;
    /**
     * The select-time confirm stores new bounds here only after both parse with the yyyy-MM-dd
     * HH:mm:ss pattern.
     */
    private String m_strStartTime;
    private String m_strEndTime;
    private PullAbleLoadMoreListView m_lvList;
    /**
     * Backing list for the adapter; each map is one alarm row from a reply's "Ln" list, and its
     * size doubles as the next page offset.
     */
    private List<HashMap<String, Object>> m_listAlarmInfo;
    private AlarmInfoAdapter m_alarmInfoAdapter;
    private Dialog m_dialogSelectTime;
    private Dialog m_dialogSetTime;
    private EditText m_etStartTime;
    private EditText m_etEndTime;
    /**
     * Points at whichever of the two range EditTexts the picker dialog should fill; the start and
     * end buttons set it before the picker opens.
     */
    private EditText m_etSetTime;
    private LayoutInflater m_inflater;
    private DatePicker m_datePicker;
    private TimePicker m_timePicker;
    /**
     * Used by the adapter to look up each row's device type by device id.
     */
    private MaDataBase m_dataBase;
    private MaMainActivity m_context;

    /**
     * Shown while the first page of a refresh is pending and hidden by every m_handlerUi result;
     * the timeout image next to it is made visible on CMD_FAILURE.
     */
    private ProgressBar m_pbProgress;
    private ImageView m_ivRequestTimeout;

    public MaAlarmInfoFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a MaMainActivity; its
        // getAccount supplies the ReqAccount of every query.
        m_context = (MaMainActivity) context;
    }

    /**
     * Builds the list, swipe refresh and click handling and sets the default range, but sends no
     * query; loading begins with updateAlarmData (also used by pull-down refresh) or a confirmed
     * custom range.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_inflater = inflater;
        m_dataBase = new MaDataBase();

        View view = inflater.inflate(R.layout.fragment_adver, container, false);
        m_lvList = (PullAbleLoadMoreListView) view.findViewById(R.id.lv_list);
        m_listAlarmInfo = new ArrayList<>();
        m_alarmInfoAdapter = new AlarmInfoAdapter();
        m_lvList.setAdapter(m_alarmInfoAdapter);
        // The fragment itself is the load listener, so scrolling the list to its end calls onLoad.
        m_lvList.setOnLoadListener(this);
        m_ivRequestTimeout = (ImageView) view.findViewById(R.id.iv_request_timeout);
        m_pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);
        m_swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int s32Position, long s64Id) {
                Intent intent = new Intent(m_context, MaSingleAlarmInfoActivity.class);
                // The row's whole map is handed to the detail activity as a Serializable extra, so
                // every value stored in it must be serializable; the click position indexes
                // m_listAlarmInfo directly.
                intent.putExtra("IT_HMDATA", (Serializable) m_listAlarmInfo.get(s32Position));
                startActivity(intent);
            }
        });

        // The default range runs from DateUtil.getYesterdayTime() to now; the end is moved to now
        // again on every updateAlarmData.
        m_strStartTime = DateUtil.getYesterdayTime();
        m_strEndTime = DateUtil.getCurrentTime();

        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_bIsPullDownRefresh = true;
                updateAlarmData();
            }
        });
        // For example, a stored server version of 1003 turns UTC conversion on, while 1002 or
        // lower keeps local times in both directions.
        m_bIsUtcDate = (SharedPreferencesUtil.getServerVersion() > 1002);
        return view;
    }

    /**
     * Resets paging and restarts from a total-only query. The work is posted 50 ms later on the
     * looper of the calling thread, so it must be called from a thread with a looper, such as the
     * main thread.
     */
    private void updateData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Zeroing total and offset keeps onLoad's completion check false until the new
                // total arrives, and makes the next page query start at index 0.
                m_s32Total = 0;
                m_s32Offset = 0;
                m_pbProgress.setVisibility(View.VISIBLE);
                m_lvList.setVisibility(View.INVISIBLE);
                m_listAlarmInfo.clear();
                // Footer state is reset to 0 here, and regGetTotalAlarmInfo immediately moves it
                // to 1.
                m_lvList.changeState(0);
                regGetTotalAlarmInfo();
            }
        }, 50);
    }

    /**
     * Keeps the current start time but moves the end to now, then reloads.
     */
    public void updateAlarmData() {
        m_strEndTime = DateUtil.getCurrentTime();
        updateData();
    }

    /**
     * Acts only in page mode, that is after a total query has completed, and only while no other
     * query is pending. With a total of 23, pages are requested at offsets 0, 10 and 20, the
     * offset becomes 23, and the next call posts CMD_SUCCESS_ALL instead of querying.
     */
    @Override
    public void onLoad(PullAbleLoadMoreListView pullableListView) {
        if (!m_bIsLoading && m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_FALSE) {
            // The m_s32Total > 0 guard means that while the total is still 0 a page query is sent
            // rather than declaring the list complete.
            if (m_s32Total > 0 && m_s32Offset >= m_s32Total) {
                m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
            } else {
                regGetAlarmInfo();
            }
        }
    }

    /**
     * Requests one page of at most MAX_PER_PAGE_SIZE records starting at m_s32Offset. The mode is
     * set to page before the task starts, so the reply handler appends the reply rather than
     * reading a total.
     */
    private void regGetAlarmInfo() {
        m_bIsLoading = true;
        m_lvList.changeState(1);
        m_s32IsOnlyGetTotal = ONLY_GET_TOTAL_FALSE;
        new AsyncTask<Integer, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Integer... params) {
                final HashMap<String, String> hmData = new HashMap<>();
                hmData.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
                hmData.put("IsOnlyGetTotal", XmlDevice.setS32Value(m_s32IsOnlyGetTotal));
                hmData.put("AlarmState", XmlDevice.setS32Value(-1));
                hmData.put("AlarmType", XmlDevice.setS32Value(0));
                // Bounds are converted only when m_bIsUtcDate is set; otherwise the local strings
                // are sent as stored.
                hmData.put("StartTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strStartTime) : m_strStartTime));
                hmData.put("EndTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strEndTime) : m_strEndTime));
                // Index0 carries the current offset and Index1 the page size, so after two full
                // pages the request carries 20 and 10.
                hmData.put("Index0", XmlDevice.setS32Value(m_s32Offset));
                hmData.put("Index1", XmlDevice.setS32Value(MAX_PER_PAGE_SIZE));
                return XmlDevice.setSimplePara("Pat", "QueryAlarmInfo", hmData);
            }

            @Override
            protected void onPostExecute(byte[] result) {
                super.onPostExecute(result);
                // The XML bytes are built on a worker thread and passed to NetManage back on the
                // main thread; the reply arrives later at m_handler, not here.
                NetManage.getSingleton().reqTap(result, 9);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the same QueryAlarmInfo request as regGetAlarmInfo, but flagged total-only and without
     * Index0/Index1; the Total field of its reply decides whether any pages are fetched.
     */
    private void regGetTotalAlarmInfo() {
        m_bIsLoading = true;
        m_lvList.changeState(1);
        // Must be set before the task runs, because both the request body and the later reply
        // handling read this shared field.
        m_s32IsOnlyGetTotal = ONLY_GET_TOTAL_TRUE;
        new AsyncTask<Integer, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Integer... params) {
                final HashMap<String, String> hmData = new HashMap<>();
                hmData.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
                hmData.put("IsOnlyGetTotal", XmlDevice.setS32Value(m_s32IsOnlyGetTotal));
                hmData.put("AlarmState", XmlDevice.setS32Value(-1));
                hmData.put("AlarmType", XmlDevice.setS32Value(0));
                hmData.put("StartTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strStartTime) : m_strStartTime));
                hmData.put("EndTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strEndTime) : m_strEndTime));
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
     * 显示选择时间对话框
     */
    public void showSelectTimeDialog() {
        // Each call inflates a new dialog and rebinds m_etStartTime and m_etEndTime to that
        // dialog's fields.
        View viewSelectTime = m_inflater.inflate(R.layout.dialog_select_time, null);
        m_etStartTime = (EditText) viewSelectTime.findViewById(R.id.et_start_time);
        m_etEndTime = (EditText) viewSelectTime.findViewById(R.id.et_end_time);

        // All three buttons share m_onClickListener, which dispatches on view id.
        ViewUtil.setViewListener(viewSelectTime, R.id.btn_set_start_time, m_onClickListener);
        ViewUtil.setViewListener(viewSelectTime, R.id.btn_set_end_time, m_onClickListener);
        ButtonUtil.setButtonListener(viewSelectTime, R.id.btn_confirm, m_onClickListener);

        m_dialogSelectTime = new Dialog(m_context, R.style.BaseDialogStyle);
        m_dialogSelectTime.setContentView(viewSelectTime);
        m_dialogSelectTime.show();
    }

    /**
     * 显示时间控件对话框
     */
    @SuppressLint("SimpleDateFormat")
    private void showSetTimeDialog() {
        // Opens a date and time picker whose confirm writes into m_etSetTime, so that field must
        // have been chosen first.
        View viewSetTime = m_inflater.inflate(R.layout.dialog_set_time, null);
        m_datePicker = (DatePicker) viewSetTime.findViewById(R.id.datepicker);
        m_timePicker = (TimePicker) viewSetTime.findViewById(R.id.timepicker);

        // Walks the DatePicker's internal view tree, container and then spinner row, to reach its
        // NumberPickers; the casts assume this spinner layout and throw ClassCastException on any
        // other structure.
        LinearLayout dpContainer = (LinearLayout) m_datePicker.getChildAt(0);
        LinearLayout dpSpinner = (LinearLayout) dpContainer.getChildAt(0);
        for (int i = 0; i < dpSpinner.getChildCount(); i++) {
            if (dpSpinner.getChildAt(i) instanceof NumberPicker) {
                // 获取year、month、day的numberpick对象
                NumberPicker numPicker = (NumberPicker) dpSpinner.getChildAt(i);
                ViewGroup.LayoutParams params = numPicker.getLayoutParams();
                // 修改NumberPicker的布局参数
                ViewGroup.MarginLayoutParams marginParams;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    marginParams = (ViewGroup.MarginLayoutParams) params;
                } else {
                    // If the picker's params have no margins, new MarginLayoutParams are built
                    // from them so that setMargins has something to act on.
                    marginParams = new ViewGroup.MarginLayoutParams(params);
                }
                // Puts 5 px on the left and right of each of the year, month and day pickers; the
                // values are raw pixels, not dp.
                marginParams.setMargins(5, 0, 5, 0);
                numPicker.setLayoutParams(marginParams);
            }
        }

        LinearLayout tpContainer = (LinearLayout) m_timePicker.getChildAt(0);
        // Handles the layout where the time picker's first child is itself a NumberPicker,
        // removing its margins.
        if (tpContainer.getChildAt(0) instanceof NumberPicker) {
            // 获取时间控件中的numberpick对象
            NumberPicker numPicker = (NumberPicker) tpContainer.getChildAt(0);
            ViewGroup.LayoutParams params = numPicker.getLayoutParams();
            // 修改NumberPicker的布局参数
            ViewGroup.MarginLayoutParams marginParams;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) params;
            } else {
                marginParams = new ViewGroup.MarginLayoutParams(params);
            }
            marginParams.setMargins(0, 0, 0, 0);
            numPicker.setLayoutParams(marginParams);
        }
        // The plain LinearLayout holding the hour and minute pickers comes after the AM/PM picker
        // (a Button under the app's themes) where the locale puts that first, else it is the first child.
        LinearLayout tpSpinner = (LinearLayout) tpContainer.getChildAt(tpContainer.getChildAt(0).getClass() == LinearLayout.class ? 0 : 1);
        // Clears the margins on the hour and minute pickers in the same way.
        for (int i = 0; i < tpSpinner.getChildCount(); i++) {
            if (tpSpinner.getChildAt(i) instanceof NumberPicker) {
                // 获取hour、minute的numberpick对象
                NumberPicker numPicker = (NumberPicker) tpSpinner.getChildAt(i);
                ViewGroup.LayoutParams params = numPicker.getLayoutParams();
                // 修改NumberPicker的布局参数
                ViewGroup.MarginLayoutParams marginParams;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    marginParams = (ViewGroup.MarginLayoutParams) params;
                } else {
                    marginParams = new ViewGroup.MarginLayoutParams(params);
                }
                marginParams.setMargins(0, 0, 0, 0);
                numPicker.setLayoutParams(marginParams);
            }
        }

        ButtonUtil.setButtonListener(viewSetTime, R.id.btn_confirm_time, m_onClickListener);

        m_dialogSetTime = new Dialog(m_context, R.style.BaseDialogStyle);
        m_dialogSetTime.setContentView(viewSetTime);
        m_dialogSetTime.show();
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_set_start_time:
                    // Records which field the picker result belongs to before opening the picker.
                    m_etSetTime = m_etStartTime;
                    showSetTimeDialog();
                    break;
                case R.id.btn_set_end_time:
                    m_etSetTime = m_etEndTime;
                    showSetTimeDialog();
                    break;
                case R.id.btn_confirm:
                    // The range dialog is dismissed before validation, so empty, reversed or
                    // unparsable input closes it and leaves the current range unchanged.
                    m_dialogSelectTime.dismiss();
                    if (TextUtils.isEmpty(m_etStartTime.getText().toString()) || TextUtils
                            .isEmpty(m_etEndTime.getText().toString())) {
                        ToastUtil.showTips(R.string.alarm_info_time_empty);
                        break;
                    }
                    try {
                        String strStartTime = m_etStartTime.getText().toString();
                        String strEndTime = m_etEndTime.getText().toString();
                        // Both texts must match yyyy-MM-dd HH:mm:ss; a parse failure is caught
                        // below and only printed.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long s64StartTime = sdf.parse(strStartTime).getTime();
                        long s64EndTime = sdf.parse(strEndTime).getTime();
                        // The check is strict: equal start and end times are rejected with the
                        // error tip.
                        if (s64StartTime < s64EndTime) {
                            m_strStartTime = strStartTime;
                            m_strEndTime = strEndTime;
                            // Calls updateData rather than updateAlarmData, so the chosen end time
                            // is kept instead of being replaced by now.
                            updateData();
                        } else {
                            ToastUtil.showTips(R.string.alarm_info_time_error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_confirm_time:
                    m_dialogSetTime.dismiss();
                    // Calendar.getInstance() starts at the current instant and set() overrides
                    // only year through minute, so the seconds in the formatted text come from the
                    // current clock.
                    Calendar calendar = Calendar.getInstance();
                    // DatePicker months are zero-based like Calendar.MONTH, so the month passes
                    // through without adjustment.
                    calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(),
                            m_datePicker.getDayOfMonth(), m_timePicker.getCurrentHour(),
                            m_timePicker.getCurrentMinute());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateTime = sdf.format(calendar.getTime());
                    // Writes the result into the start or end field chosen by the button that
                    // opened the picker.
                    m_etSetTime.setText(dateTime);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the looper of the thread that created the fragment and turns the three result codes
     * into UI state; each result code clears m_bIsLoading so onLoad can act again.
     */
    private Handler m_handlerUi = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_SUCCESS:
                    // The adapter reads m_listAlarmInfo directly, so this notify after the append
                    // is what shows the new rows.
                    m_alarmInfoAdapter.notifyDataSetChanged();
                    m_pbProgress.setVisibility(View.INVISIBLE);
                    m_lvList.setVisibility(View.VISIBLE);
                    m_lvList.changeState(2);
                    m_bIsLoading = false;
                    break;
                case CMD_SUCCESS_ALL:
                    // Reached both when the total is 0 and when onLoad finds the offset at the
                    // total; the footer moves to state 3 and the list stays visible.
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
            // Any message, including the default case, ends a pending pull-down refresh spinner
            // once.
            if (m_bIsPullDownRefresh) {
                m_swipeRefreshLayout.setRefreshing(false);
                m_bIsPullDownRefresh = false;
            }
            return false;
        }
    });

    @Override
    public void registerHandler() {
        // Server replies reach m_handler only after it is registered here.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * Receives replies from NetManage: message 4660 carries a StructDocument, and only documents
     * whose last label is QueryAlarmInfo are handled.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String strLastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("QueryAlarmInfo".equals(strLastLabel)) {
                        new AsyncTask<StructDocument, Void, HashMap<String, Object>>() {
                            @Override
                            protected HashMap<String, Object> doInBackground(StructDocument... params) {
                                StructDocument stDocument = params[0];
                                Document document = stDocument.getDocument();
                                String[] arrayLabels = stDocument.getArrayLabels();
                                // The success check and list parsing run on a worker thread, and
                                // null is returned to mark a failed request.
                                if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                                    return XmlDevice.parseLnList(document, arrayLabels);
                                } else {
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(HashMap<String, Object> result) {
                                super.onPostExecute(result);
                                // A failed or unparsed reply posts CMD_FAILURE, which clears the
                                // loading flag and hides the progress bar.
                                if (result != null) {
                                    // The reply is interpreted by the mode in effect now, which is
                                    // set by whichever query was sent last.
                                    if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_FALSE) {
                                        m_listAlarmInfo.addAll((List<HashMap<String, Object>>) result.get("Ln"));
                                        // The offset tracks the number of rows held; after pages
                                        // of 10 and 3 rows it is 13.
                                        m_s32Offset = m_listAlarmInfo.size();
                                        m_handlerUi.sendEmptyMessage(CMD_SUCCESS);
                                    } else if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_TRUE) {
                                        // The total is read once per refresh, and a nonzero total
                                        // chains straight into the first page query, so two round
                                        // trips pass before any rows appear.
                                        m_s32Total = XmlDevice.getS32Value((String) result.get("Total"));
                                        if (m_s32Total == 0) {
                                            m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
                                        } else {
                                            regGetAlarmInfo();
                                        }
                                    }
                                } else {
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
     * Binds each alarm map to a row showing the device alias or id, the alarm text, the possibly
     * converted time, an icon by device type and a colour keyed on the alarm code.
     */
    class AlarmInfoAdapter extends BaseAdapter {
        /**
         * Image loader configured with a default loading picture; the rows themselves set drawable
         * resources directly.
         */
        private BitmapUtils s_utils = new BitmapUtils(m_context);

        AlarmInfoAdapter() {
            // 配置默认加载图片
            s_utils.configDefaultLoadingImage(R.drawable.ic_evas);
        }

        @Override
        public int getCount() {
            return m_listAlarmInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listAlarmInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the usual convertView reuse, with a ViewHolder stored in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(m_context, R.layout.item_alarm_info, null);
                holder = new ViewHolder();
                holder.viewColor = convertView.findViewById(R.id.view_color);
                holder.ivAlarmPic = (ImageView) convertView.findViewById(R.id.iv_alarm_pic);
                holder.tvDevName = (TextView) convertView.findViewById(R.id.tv_dev_name);
                holder.tvAlarmTime = (TextView) convertView.findViewById(R.id.tv_alarm_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row first gets the default icon back; the device-type branch below
                // then overwrites it.
                holder.ivAlarmPic.setImageResource(R.drawable.ic_evas);
            }

            HashMap<String, Object> hmAlarmInfo = (HashMap<String, Object>) m_listAlarmInfo.get(position);
            String strAlarmType = XmlDevice.getStrValue((String) hmAlarmInfo.get("AlarmCodeId"));
            String strDevId = XmlDevice.getStrValue((String) hmAlarmInfo.get("DevId"));
            String strDevName = XmlDevice.getStrValue((String) hmAlarmInfo.get("DevAlias"));
            // Falls back to the device id when the alias is empty; with no alias and DevId D1 the
            // text is "D1:  " followed by the alarm text.
            if (TextUtils.isEmpty(strDevName)) {
                holder.tvDevName
                        .setText(strDevId + ":  " + AlarmUtil.getAlarmString(strAlarmType));
            } else {
                holder.tvDevName
                        .setText(strDevName + ":  " + AlarmUtil.getAlarmString(strAlarmType));
            }

            String strAlarmTime = XmlDevice.getStrValue((String) hmAlarmInfo.get("AlarmTime"));
            // Converted to local time only when m_bIsUtcDate says the server sends UTC.
            holder.tvAlarmTime.setText(m_bIsUtcDate ? DateUtil.utc2Local(strAlarmTime) : strAlarmTime);

            // Makes one database lookup per bound row; the first matching check picks the icon,
            // and any type no check matches gets the default.
            long s64DevType = m_dataBase.getDevType(strDevId);
            if (DeviceUtil.checkIsGsS2(s64DevType)) {
                holder.ivAlarmPic.setImageResource(R.drawable.ic_evas);
            } else if (DeviceUtil.checkIsFishEye(s64DevType) || DeviceUtil.checkIsIpc(s64DevType)
                    || DeviceUtil.checkIs99H265(s64DevType)) {
                holder.ivAlarmPic.setImageResource(R.drawable.ic_ipc);
            } else if (DeviceUtil.checkIsWiFiGdHostPanel(s64DevType)) {
                holder.ivAlarmPic.setImageResource(R.drawable.ic_panel);
            } else if (DeviceUtil.checkIsPanel(s64DevType)) {
                holder.ivAlarmPic.setImageResource(R.drawable.ic_panel);
            } else {
                holder.ivAlarmPic.setImageResource(R.drawable.ic_evas);
            }

            // Codes 1401, 3401 and 3441 each pick their own colour and picture background by
            // string comparison; every other code, including a missing one, gets the alarm
            // styling.
            if ("1401".equals(strAlarmType)) {
                holder.viewColor.setBackgroundResource(R.color.bg_disarm);
                holder.ivAlarmPic.setBackgroundResource(R.drawable.bg_dev_arm_disarmed);
            } else if ("3401".equals(strAlarmType)) {
                holder.viewColor.setBackgroundResource(R.color.bg_arm);
                holder.ivAlarmPic.setBackgroundResource(R.drawable.bg_dev_arm_arm);
            } else if ("3441".equals(strAlarmType)) {
                holder.viewColor.setBackgroundResource(R.color.bg_stay);
                holder.ivAlarmPic.setBackgroundResource(R.drawable.bg_dev_arm_stay);
            } else {
                holder.viewColor.setBackgroundResource(R.color.dev_alarm);
                holder.ivAlarmPic.setBackgroundResource(R.drawable.bg_dev_arm_alarm);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's views so that getView skips repeated findViewById calls on recycled rows.
     */
    static class ViewHolder {
        TextView tvDevName;
        TextView tvAlarmTime;
        View viewColor;
        ImageView ivAlarmPic;
    }
}
