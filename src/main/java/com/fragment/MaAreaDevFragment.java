/*
 * Shows the user's devices as an area tree and two share trees (devices the user shares out,
 * devices others share in) and drives every server request behind them. Requests go out as
 * StructTask objects through TaskDispatcher; replies come back to m_handler, which picks a branch
 * by the last label of the reply document and parses heavy replies in AsyncTasks. The area refresh
 * is a chain: GetAreaList, then GetDevList pages collected in m_listMapCtrlDev until the reported
 * total is reached, then initData builds TreeBean rows and updateList rebuilds the adapter, with
 * m_bIsDevListUpdating keeping a second chain from starting. Long-press dialogs share one click
 * listener that sends delete, share, unshare and rename requests, and each successful reply
 * requests the matching list again. Broadcasts, onResume flags kept in MaApplication and a
 * location-to-weather HTTP chain supply the remaining triggers.
 */
package com.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaAlarmPushSwitchActivity;
import com.activity.defense.MaAndroidHostHomeActivity;
import com.activity.defense.MaApConfigColorHostActivity;
import com.activity.defense.MaApConfigFishEye265Activity;
import com.activity.defense.MaCaptureActivity;
import com.activity.defense.MaFishEyeExActivity;
import com.activity.defense.MaHiFiHostCtrlNewActivity;
import com.activity.defense.MaHiFiHostCtrlNewVfdActivity;
import com.activity.defense.MaHiFiMiniHostCtrlNewActivity;
import com.activity.defense.MaIpcAcousticCommunicationExActivity;
import com.activity.defense.MaIpcVideoActivity;
import com.activity.defense.MaIpcVideoEasyActivity;
import com.activity.defense.MaIpcVideoEnZhiActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaPolicyInformationJsonActivity;
import com.activity.defense.MaPolicyUploadPicturesActivity;
import com.activity.defense.MaSmartAccessActivity;
import com.activity.defense.MaSmartGatewayActivity;
import com.activity.defense.MaSmartRemoteActivity;
import com.activity.defense.MaSplashActivity;
import com.activity.defense.MaVideoActivity;
import com.activity.defense.MaVideoHomeActivity;
import com.activity.gaosi.GsS2Activity;
import com.activity.hebi.HbB2cIndexNewActivity;
import com.activity.panel.MaWifiSmartConfigEsptouchActivity;
import com.activity.panel.b2c.MaB2cIndex7688NewActivity;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.adapter.ShareTreeListViewAdapter;
import com.database.MaDataBase;
import com.glnk.MaIpcVideoGlnkActivity;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageEnZhi;
import com.seldeto.manage.NetProcess;
import com.seldeto.manage.TaskDispatcher;
import com.jalrino.R;
import com.tech.custom.TreeBean;
import com.tech.custom.TreeListViewAdapter;
import com.tech.custom.TreeNode;
import com.tech.struct.StructDocument;
import com.tech.struct.StructTask;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.util.WeatherUtil;
import com.view.CustomSliderView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 主界面-园区设备列表
 */
public class MaAreaDevFragment extends MaBaseFragment implements LocationListener {

    /**
     * Host activity, cast in onAttach. Every request reads the account, the user type or the main
     * ReqMark from it, so the fragment has to be attached to a MaMainActivity; any other host
     * makes the cast throw ClassCastException.
     */
    MaMainActivity m_context;
    /**
     * List view for the area tree. Its adapter is replaced on each updateList call, and its first
     * visible row is written to MaApplication when scrolling stops so the rebuild can scroll back.
     */
    private ListView m_lvAreaDev;
    /**
     * List views for the two share trees. Each successful GetShareDevList reply builds a fresh
     * adapter for one of them, chosen by the ReqMark that getReqMark reads from the reply.
     */
    private ListView m_lvShareDev;
    private ListView m_lvOthersShareDev;
    /**
     * Pull-down containers for the three lists. Only the area one gets a refresh listener in this
     * class; the two share containers are stopped by share replies and shown or hidden by
     * m_onCheckedChangeListener.
     */
    private SwipeRefreshLayout m_srlAreaDev;
    private SwipeRefreshLayout m_srlShareDev;
    private SwipeRefreshLayout m_srlOthersShareDev;

    /**
     * Labels filled by the location and weather chain: reqWeatherData writes the city name, and
     * analysisWeatherData writes the condition text and the temperature.
     */
    private TextView m_tvAddress;
    private TextView m_tvWeather;
    private TextView m_tvTemperature;
    private LocationManager m_locationManager;

    private CustomSliderView m_customSliderView;
    /**
     * Accumulator for GetDevList pages. It is cleared when a GetAreaList reply succeeds, its size
     * is sent as OffPos for the next page, and once it holds the reported total it is handed to
     * MaApplication and the database. Pages are appended on a pool thread inside doInBackground.
     */
    private List<HashMap<String, Object>> m_listMapCtrlDev;

    /**
     * Row lists for the three trees. Each is cleared and refilled from scratch before its adapter
     * is rebuilt, so rows never carry over between replies.
     */
    private List<TreeBean> m_listAreaData = null;
    private List<TreeBean> m_listShareData = null;
    private List<TreeBean> m_listOthersShareData = null;
    /**
     * Guard for the area refresh chain. It is set and cleared from onPostExecute callbacks, the
     * network handler, the refresh timer handler and regGetAreaList.
     */
    private boolean m_bIsDevListUpdating;
    /**
     * Adapters rebuilt on every reply. A null share adapter is what makes the radio listener
     * request that list the first time its tab is opened.
     */
    private TreeListViewAdapter<TreeBean> m_adapterAreaTree;
    private ShareTreeListViewAdapter<TreeBean> m_adapterShareTree;
    private TreeListViewAdapter<TreeBean> m_adapterOthersShareTree;

    /**
     * Dialogs kept as fields so the shared m_onClickListener can dismiss whichever one owns the
     * clicked button. m_dialogConfigureWifi is reused by the three configure dialogs, so it refers
     * to the latest one shown.
     */
    private AlertDialog m_dialogEditDev;
    private AlertDialog m_dialogEditShareDev;
    private AlertDialog m_dialogEditOthersShareDev;
    private AlertDialog m_dialogEditName;
    private AlertDialog m_dialogConfigureWifi;

    /**
     * Input of the rename dialog, read by the tv_sure case to get the new alias.
     */
    private EditText m_etEditName;
    /**
     * Account input of the most recent share dialog. It stays null until a share dialog is built,
     * which setShareDevDialogAccount checks before writing to it.
     */
    private EditText m_etToAccount;
    /**
     * Device record of the last long-pressed area-tree row. The edit dialog's buttons run later
     * and read DevId, NodeId and DevType from it.
     */
    private HashMap<String, Object> m_hmSelectDev;
    /**
     * Alias typed in the rename dialog, kept between the ModifyAccountInfo request and its reply
     * so the reply can update the device's alias locally.
     */
    private String m_strAlias;
    /**
     * Shown by each request that changes data and dismissed by m_handler when the next reply of
     * any kind arrives.
     */
    private LoadingDialog m_loadingDialog;
    /**
     * First Ln row of the last GetAccountInfo reply. reqGetDevInfo sets it to null before each
     * request, and reqEditDeviceInfo reuses it as the label map of ModifyAccountInfo.
     */
    private HashMap<String, String> m_hmCurrentDevInfo;

    /**
     * Created in onCreateView; it stores area, device and shared-device lists after successful
     * replies.
     */
    private MaDataBase m_dataBase;
    /**
     * Both marks are sent as ReqMark in GetShareDevList and read back from the reply by
     * getReqMark, which returns 0 when the node is absent, a value matching neither mark.
     */
    private final int REQ_MARK_OTHERS_SHARE = 1;    //主杆设置界面_ReqMark定义，主杆请求他人分享的设备列表，提供给界面使用
    private final int REQ_MARK_SHARE = 2;           //主杆设置界面_ReqMark定义，主杆请求分享给他人的设备列表，提供给界面使用

    /**
     * Device id and type saved when a delete is sent, because the DelDev reply branch reads them
     * to decide whether the device must also be removed from NetManageEnZhi.
     */
    private long m_s64DevTypeDel;
    private String m_strDevIdDel;
    /**
     * Root node ids of the two share trees, taken from the NodeId of the first main area. Device
     * or account nodes are numbered from root plus one, and long-press handlers ignore the root.
     */
    private int m_s32ShareRootId;
    private int m_s32OthersShareRootId;

    /**
     * Feature type given to showConfigureWifiDialog, read by the tv_ap and tv_smart cases, which
     * reset it to 0 after opening their screen.
     */
    private int m_s32AdditionalFeaturesType;
    /**
     * Set by the area pull-down and cleared by the first reply or timer message that stops a
     * spinner. It is one flag shared by all three lists, so any of them may clear it.
     */
    private boolean m_bIsPullDownRefresh;

    /**
     * Keeps the host for later use; it runs before onCreateView, which relies on m_context being
     * set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        m_context = (MaMainActivity) context;
    }


    /**
     * Registers m_handler before any request goes out, then creates the lists, database and
     * loading dialog that updateData needs, because initData writes into m_listAreaData and
     * updateList builds the adapter from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 注册网络响应处理
        NetManage.getSingleton().registerAreaHandler(m_handler);
        //初始化界面
        View view = inflater.inflate(R.layout.fragment_area, container, false);
        m_lvAreaDev = (ListView) view.findViewById(R.id.lv_area_dev);
        m_srlAreaDev = (SwipeRefreshLayout) view.findViewById(R.id.srl_area_dev);
        m_srlAreaDev.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        m_dataBase = new MaDataBase();
        m_listAreaData = new ArrayList<>();
        m_listShareData = new ArrayList<>();
        m_listOthersShareData = new ArrayList<>();
        m_loadingDialog = new LoadingDialog(m_context);

        //设置SwipeRefreshLayout监听器，进行数据更新
        m_srlAreaDev.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 向服务器请求数据
                m_bIsPullDownRefresh = true;
                // If a chain is already running, regGetAreaList does nothing, but the 10-second
                // message is still posted; m_handlerUi then stops the spinner and clears the guard
                // if no reply has done so first.
                regGetAreaList();
                m_handlerUi.sendEmptyMessageDelayed(0, 10000);
            }
        });

        //监控滚动事件
        m_lvAreaDev.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Saved only when scrolling settles, so updateList restores the last resting
                // position after a rebuild rather than a mid-fling one.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    MaApplication.setMainListViewPosition(m_lvAreaDev.getFirstVisiblePosition());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        m_locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);

        //不获取广告数据
        m_customSliderView = (CustomSliderView) view.findViewById(R.id.custom_slider_view);
        m_customSliderView.setVisibility(View.GONE);
        
        m_listMapCtrlDev = new ArrayList<>();
        // The receiver is registered here and unregistered in onDestroy, so broadcasts reach the
        // fragment for as long as it exists.
        registerBroadcastReceiver();
        // Fills the area tree from the lists cached in MaApplication before any network reply
        // arrives, then sends the jurisdiction request and, if flagged, a refresh.
        updateData();

        return view;
    }

    /**
     * 方法说明 设置轮询广播控件为隐藏，其他activity调用fragment中的这个方法，隐藏轮询广播
     */
    public void setSliderViewGone() {
        // The slider is assigned in onCreateView, so a call from the activity that comes before
        // the view exists does nothing.
        if (m_customSliderView != null) {
            m_customSliderView.setVisibility(View.GONE);
        }
    }

    /**
     * 方法说明 供其他activity调用，轮询广播控件仍保持隐藏
     */
    public void setSliderViewVisible() {
        // The slider is dereferenced without a check, so this must be called after onCreateView;
        // it keeps the slider hidden.
        m_customSliderView.setVisibility(View.GONE);
    }


    /**
     * 方法说明 请求查询APP功能权限列表
     */
    private void reqGetJurisdiction() {
        // Queues a command-3 task that TaskDispatcher sends; the reply returns to m_handler under
        // the label GetJurisdiction, where the Jurisdiction string is stored. Token carries this
        // phone's UUID, while ReqAccount and UserId both carry the logged-in account.
        StructTask stTask = null;
        HashMap<String, String> mapLabel = null;

        mapLabel = new HashMap<>();
        mapLabel.put("Token", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("UserId", XmlDevice.setStrValue(m_context.getAccount()));

        stTask = new StructTask();
        stTask.setCmd(3);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("GetJurisdiction");
        stTask.setMapLabel(mapLabel);
        stTask.setTapDef(200);

        TaskDispatcher.getInstance().addTask(stTask);
    }

    /**
     * 方法说明 定位错误提示框
     */
    private void showLocationDialog() {
        // Plain tip dialog: its single button cancels it and touches outside the dialog are
        // ignored.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.recorder_no_location);

        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 方法说明 请求广播信息
     */
    @SuppressLint("StaticFieldLeak")
    private void reqSliderAdver() {
        AppUtil.getAdverPath();
    }

    /**
     * 方法说明 解析轮盘图片地址
     *
     * @param strRecv 返回的数据
     */
    final void parseData(String strRecv) {
        // Expects a JSON object whose ListData array holds PicUrlData entries. For
        // {"ListData":[{"PicUrlData":[{"PicUrl":"a"},{"PicUrl":""}]}]} the slider receives ["a"],
        // since empty URLs are skipped. Missing keys throw JSONException, which the catch logs.
        try {
            if (!TextUtils.isEmpty(strRecv)) {
                List<String> listData = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(strRecv);
                JSONArray jsonListDataArray = jsonObject.getJSONArray("ListData");
                // Only the first ListData element is read; an empty array makes getJSONObject(0)
                // throw, which ends up in the catch.
                JSONObject jsonListDataItem = jsonListDataArray.getJSONObject(0);

                JSONArray jsonPicUrlArray = jsonListDataItem.getJSONArray("PicUrlData");
                for (int i = 0; i < jsonPicUrlArray.length(); i++) {
                    JSONObject jsonPicUrlItem = jsonPicUrlArray.getJSONObject(i);
                    String strItem = jsonPicUrlItem.getString("PicUrl");
                    if (!TextUtils.isEmpty(strItem)) {
                        listData.add(strItem);
                    }
                }

                // The slider keeps its previous images when no usable URL was found.
                if (listData.size() > 0) {
                    m_customSliderView.setImagesUrl(listData, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The update flag is set elsewhere, for example after a device is added. It triggers an
        // area refresh and then a configuration prompt chosen from the type and feature values
        // stored with the added device.
        if (MaApplication.isUpdateAreaDevList()) {
            //更新园区设备列表
            regGetAreaList();

            long s64DevType = MaApplication.getAddDevType();
            int s32AdditionalFeaturesType = MaApplication.getAddDevFeaturesType();
            // Branch order matters: a WiFi panel gets the configure dialog whatever its feature
            // type, feature type 1 opens the acoustic pairing screen, and an H.265 door bell gets
            // its own AP dialog.
            if (DeviceUtil.checkIsWiFiPanel(s64DevType)) {
                showConfigureWifiDialog(s32AdditionalFeaturesType);
            } else if (s32AdditionalFeaturesType == 1) {
                Intent intent = new Intent(m_context,
                        MaIpcAcousticCommunicationExActivity.class);
                startActivity(intent);
            } else if (DeviceUtil.checkIsDoorBellH265(s64DevType)) {
                showDoorBellConfigureWifiDialog();
            }
        } else if (MaApplication.isUpdateShareAccount()) {
            // The flag is cleared before the account is read, so a stored share account is applied
            // once.
            MaApplication.setIsUpdateShareAccount(false);
            String strAccount = MaApplication.getShareAccount();
            // setShareDevDialogAccount does nothing if no share dialog has been built yet.
            if (!TextUtils.isEmpty(strAccount)) {
                setShareDevDialogAccount(strAccount);
            }
        }

        // Checked on every resume, so a push that opened the app jumps to its device as soon as
        // the device list is cached.
        gotoAlarmDevActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 方法说明 收到推送消息跳转指定页面
     */
    @SuppressLint("StaticFieldLeak")
    public void gotoAlarmDevActivity() {
        // Searches the cached device list on a pool thread for the device named by the pending
        // push and opens its control screen from onPostExecute on the main thread.
        new AsyncTask<Integer, Void, HashMap<String, Object>>() {

            @Override
            protected HashMap<String, Object> doInBackground(Integer... params) {
                String strAlarmDevId = MaApplication.getAlarmDevId();
                // Both the flag and a non-empty device id are required. When no cached device
                // matches, both are left as they are, so the call at the end of updateList can
                // retry once the list has loaded.
                if (MaApplication.isGoToAlarmDevActivity() && !TextUtils.isEmpty(strAlarmDevId)) {
                    List<HashMap<String, Object>> listMapDev = MaApplication.getCtrlDevList();
                    if (listMapDev != null) {
                        for (int i = 0; i < listMapDev.size(); i++) {
                            HashMap<String, Object> map = listMapDev.get(i);
                            if (map != null) {
                                String strDevId = (String) map.get("DevId");
                                if (!TextUtils.isEmpty(strDevId) && strDevId.equals(strAlarmDevId)) {
                                    // Cleared before returning so each push opens its device once.
                                    MaApplication.setAlarmDevId("");
                                    MaApplication.setIsGoToAlarmDevActivity(false);
                                    return map;
                                }
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                super.onPostExecute(result);
                if (result != null) {
                    gotoDevActivity(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 方法说明 初始化园区设备树列表数据
     */
    private void initData() {
        //先添加区域节点，再添加挂在各自父节点下的设备节点
        m_listAreaData.clear();
        // Rebuilds m_listAreaData from the MaApplication lists, which must both be non-null
        // because size() is called on them. It runs on the main thread from updateData and on a
        // pool thread from the GetDevList and ModifyAccountInfo replies, and updateList reads the
        // result afterwards.
        List<HashMap<String, Object>> listMapArea = MaApplication.getCtrlAreaList();
        List<HashMap<String, Object>> listMapDev = MaApplication.getCtrlDevList();

        // For user types 9 and 5 no area rows are added, so the list holds device rows only.
        if (m_context.getUserType() != 9 &&
                m_context.getUserType() != 5) {
            for (int i = 0; i < listMapArea.size(); i++) {
                HashMap<String, Object> hmData = listMapArea.get(i);
                int s32NodeId = XmlDevice.changeStrToS32((String) hmData.get("NodeId"));
                int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
                SharedPreferencesUtil.saveAreaId(s32NodeId);

                String strNodeName = (String) hmData.get("NodeName");
                // Area rows carry no data map, which is how the click and long-press handlers tell
                // them apart from devices.
                m_listAreaData.add(new TreeBean(s32NodeId, s32ParentId, strNodeName, null));
            }
        }

        for (int i = 0; i < listMapDev.size(); i++) {
            HashMap<String, Object> hmData = listMapDev.get(i);
            // Every device row gets id -1 and hangs under its ParentId. Its name is the DevId, and
            // its data map is the full device record that gotoDevActivity and the edit dialogs
            // read.
            int s32NodeId = -1;
            int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));

            String strDevId = (String) hmData.get("DevId");
            m_listAreaData.add(new TreeBean(s32NodeId, s32ParentId, strDevId, hmData));
        }
    }

    /**
     * 方法说明 更新园区设备树列表显示
     */
    private void updateList() {
        // If the adapter constructor throws, the method returns before touching the list view, so
        // the previous adapter and its listeners stay in place.
        try {
            //更新园区设备列表
            m_adapterAreaTree = new TreeListViewAdapter<>(m_lvAreaDev, m_context,
                    m_listAreaData, 10);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        m_lvAreaDev.setAdapter(m_adapterAreaTree);

        //点击树的父节点展开树，点击树的叶子进入对应的界面进行控制
        m_adapterAreaTree.setOnTreeNodeClickListener(
                new TreeListViewAdapter.OnTreeNodeClickListener() {
                    // Debounce per listener instance. With the first click at 5000 ms, a click at
                    // 5600 is ignored (600 is not above 1000) and one at 6100 is accepted. The
                    // last-click time starts at 0, so the first click always passes, and a rebuilt
                    // adapter gets a fresh listener.
                    private final int MIN_CLICK_DELAY_TIME = 1000;
                    private long s64LastClickTime = 0;

                    @Override
                    public void onClick(TreeNode node, int position) {
                        long s64CurrentTime = Calendar.getInstance().getTimeInMillis();
                        if ((s64CurrentTime - s64LastClickTime) > MIN_CLICK_DELAY_TIME) {
                            s64LastClickTime = s64CurrentTime;
                            // An offline phone gets a toast instead of a control screen.
                            if (!AppUtil.isNetworkConnected()) {
                                ToastUtil.showTips(R.string.alert_network_connect_fail);
                            } else {
                                HashMap<String, Object> hmData = node.getHmData();
                                // Area rows have null data, so tapping one does not open a screen.
                                if (hmData != null) {
                                    gotoDevActivity(hmData);
                                }
                            }
                        }
                    }
                });

        m_adapterAreaTree.setOnTreeNodeLongClickListener(
                new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                    @Override
                    public void onLongClick(TreeNode node, int position) {
                        // The record is kept in a field because the edit dialog's buttons are
                        // handled later by m_onClickListener.
                        m_hmSelectDev = node.getHmData();
                        if (m_hmSelectDev != null) {
                            //弹出编辑设备对话框
                            showEditDeviceDialog();
                        }
                    }
                });

        // Restores the saved scroll row. With 20 rows and a saved 12 the list jumps to row 12;
        // with 8 rows and a saved 12 the saved value is reset to 0 and no jump happens.
        int s32Position = MaApplication.getMainListViewPosition();
        if (m_listAreaData.size() >= s32Position) {
            m_lvAreaDev.setSelection(s32Position);
        } else {
            MaApplication.setMainListViewPosition(0);
        }

        // The device list may have just changed, so a pending push jump is tried again.
        gotoAlarmDevActivity();
    }

    /**
     * 方法说明 根据设备型号跳转对应的控制界面
     *
     * @param hmData 设备数据
     */
    private void gotoDevActivity(HashMap<String, Object> hmData) {
        // Routes a device record to the screen that controls it. DevState decides between an
        // offline prompt and a screen, and DevType selects which one.
        Intent intent;
        int s32DevState = XmlDevice.changeStrToS32((String) hmData.get("DevState"));
        long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
        // State 0 is handled as offline: WiFi, HiFi-family and door-bell types get a network
        // configuration dialog, and every other type gets an offline toast.
        if (s32DevState == 0) {
            if (DeviceUtil.checkIsWiFiPanel(s64DevType)) {
                showConfigureWifiDialog(0);
            } else if (DeviceUtil.checkIsHiFiPanel(s64DevType) ||
                    DeviceUtil.checkIsHiFiMiniPanel(s64DevType) ||
                    DeviceUtil.checkIsWiFiGsm65Panel(s64DevType) ||
                    DeviceUtil.checkIsHiFiVfdPanel(s64DevType)) {
                showHiFiConfigureWifiDialog();
            } else if (DeviceUtil.checkIsDoorBellH265(s64DevType)) {
                showDoorBellConfigureWifiDialog();
            } else {
                ToastUtil.showTips(R.string.all_dev_offline);
            }
        } else {
            // The checks run from top to bottom and the first match wins, so a type accepted by an
            // earlier check never reaches a later one; a type no check accepts opens
            // MaVideoActivity.
            if (DeviceUtil.checkIsPanel(s64DevType)) {
                if (DeviceUtil.checkIsMaxPanel(s64DevType)) {
                    intent = new Intent(m_context, MaB2cIndex7688NewActivity.class);
                } else {
                    intent = new Intent(m_context, MaB2cIndexNewActivity.class);
                }
            } else if (DeviceUtil.checkIsGsS2(s64DevType)) {
                intent = new Intent(m_context, GsS2Activity.class);
            } else if (DeviceUtil.checkIsFishEye(s64DevType)) {
                intent = new Intent(m_context, MaFishEyeExActivity.class);
            } else if (DeviceUtil.checkIsIpc(s64DevType)) {
                intent = new Intent(m_context, MaIpcVideoActivity.class);
            } else if (DeviceUtil.checkIsSmartRemote(s64DevType)) {
                intent = new Intent(m_context, MaSmartRemoteActivity.class);
            } else if (DeviceUtil.checkIsSmartGateway(s64DevType)) {
                intent = new Intent(m_context, MaSmartGatewayActivity.class);
            } else if (DeviceUtil.checkIsSmartAccess(s64DevType)) {
                intent = new Intent(m_context, MaSmartAccessActivity.class);
            } else if (DeviceUtil.checkIsAndroidHost(s64DevType)) {
                intent = new Intent(m_context, MaAndroidHostHomeActivity.class);
            } else if (DeviceUtil.checkIsDvrGd(s64DevType)) {
                intent = new Intent(m_context, MaVideoActivity.class);
            } else if (DeviceUtil.checkIsHiFiPanel(s64DevType)) {
                intent = new Intent(m_context, MaHiFiHostCtrlNewActivity.class);
            } else if (DeviceUtil.checkIsHiFiMiniPanel(s64DevType)) {
                intent = new Intent(m_context, MaHiFiMiniHostCtrlNewActivity.class);
            } else if (DeviceUtil.checkIsWiFiGdHostPanel(s64DevType)) {
                intent = new Intent(m_context, HbB2cIndexNewActivity.class);
            } else if (DeviceUtil.checkIs99H265(s64DevType)) {
                intent = new Intent(m_context, MaIpcVideoEasyActivity.class);
            } else if (DeviceUtil.checkIsGlnk(s64DevType)) {
                intent = new Intent(m_context, MaIpcVideoGlnkActivity.class);
            } else if (DeviceUtil.checkIsEnZhi(s64DevType)) {
                intent = new Intent(m_context, MaIpcVideoEnZhiActivity.class);
            } else if (DeviceUtil.checkIsHiFiVfdPanel(s64DevType)) {
                intent = new Intent(m_context, MaHiFiHostCtrlNewVfdActivity.class);
            } else if (DeviceUtil.checkIsDvrJsonB0(s64DevType) ||
                    DeviceUtil.checkIsDvrJsonB1(s64DevType)) {
                intent = new Intent(m_context, MaVideoHomeActivity.class);
            } else {
                intent = new Intent(m_context, MaVideoActivity.class);
            }

            // The whole device map goes to the screen as IT_HMDATA, and the device id is recorded
            // in MaApplication after the start call.
            intent.putExtra("IT_HMDATA", hmData);
            startActivity(intent);
            MaApplication.setCtrlDevId((String) hmData.get("DevId"));
        }
    }

    /**
     * 方法说明 弹出WIFI面板配网提示框
     *
     * @param s32AdditionalFeaturesType 附加功能类型
     */
    private void showConfigureWifiDialog(int s32AdditionalFeaturesType) {
        // The feature type is stored first because the dialog's buttons are handled later by
        // m_onClickListener, which reads it and then resets it.
        this.m_s32AdditionalFeaturesType = s32AdditionalFeaturesType;
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_configure_wifi, null);
        ViewUtil.setViewListener(view, R.id.tv_ap, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.tv_smart, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.tv_no_configure, m_onClickListener);

        // Each configure dialog overwrites this field, so the shared listener dismisses the one
        // shown last.
        m_dialogConfigureWifi = builder.create();
        m_dialogConfigureWifi.setView(view, 0, 0, 0, 0);
        m_dialogConfigureWifi.show();
    }

    /**
     * 方法说明 弹出HiFi面板配网提示框
     */
    private void showHiFiConfigureWifiDialog() {
        // HiFi variant: it offers smart config and the no-configure button, with no AP option.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_configure_wifi_hifi, null);
        ViewUtil.setViewListener(view, R.id.tv_smart, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.tv_no_configure, m_onClickListener);

        m_dialogConfigureWifi = builder.create();
        m_dialogConfigureWifi.setView(view, 0, 0, 0, 0);
        m_dialogConfigureWifi.show();
    }

    /**
     * 方法说明 弹出门铃配网提示框
     */
    private void showDoorBellConfigureWifiDialog() {
        // Door-bell variant: it offers the fish-eye AP screen and the no-configure button.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_configure_wifi_door_bell_265, null);
        ViewUtil.setViewListener(view, R.id.tv_fish_eye_ap, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.tv_no_configure, m_onClickListener);

        m_dialogConfigureWifi = builder.create();
        m_dialogConfigureWifi.setView(view, 0, 0, 0, 0);
        m_dialogConfigureWifi.show();
    }

    /**
     * 方法说明 设置对话框监听器事件
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Starts the rename chain: GetAccountInfo is requested, its reply opens
                // showEditNameDialog, and that dialog's tv_sure sends ModifyAccountInfo.
                case R.id.tv_edit_dev:// 编辑设备
                    m_dialogEditDev.dismiss();
                    String strDevId = (String) m_hmSelectDev.get("DevId");
                    reqGetDevInfo(strDevId);
                    break;
                case R.id.tv_delete_dev:// 删除设备
                    // Id and type are saved before the request because the DelDev reply branch
                    // reads them; the device's NodeId is sent as the area id.
                    m_dialogEditDev.dismiss();
                    strDevId = (String) m_hmSelectDev.get("DevId");
                    int s32NodeId = XmlDevice.changeStrToS32((String) m_hmSelectDev.get("NodeId"));
                    m_strDevIdDel = strDevId;
                    m_s64DevTypeDel = XmlDevice.changeStrToS64((String) m_hmSelectDev.get("DevType"));
                    reqDeleteDevice(strDevId, s32NodeId);
                    break;
                case R.id.tv_share_dev:// 分享设备
                    m_dialogEditDev.dismiss();
                    strDevId = (String) m_hmSelectDev.get("DevId");
                    // The device id is captured by the share dialog's confirm handler.
                    showShareDevDialog(strDevId);
                    break;
                case R.id.tv_cancel_edit_dev:
                    m_dialogEditDev.dismiss();
                    break;
                case R.id.tv_alarm_switch:
                    m_dialogEditDev.dismiss();
                    strDevId = (String) m_hmSelectDev.get("DevId");
                    Intent intentAlarmSwitch = new Intent(m_context, MaAlarmPushSwitchActivity.class);
                    intentAlarmSwitch.putExtra("IT_DEV_ID", strDevId);
                    startActivity(intentAlarmSwitch);
                    break;
                case R.id.tv_policy:
                    m_dialogEditDev.dismiss();
                    strDevId = (String) m_hmSelectDev.get("DevId");
                    Intent intentPolicy = new Intent(m_context, MaPolicyInformationJsonActivity.class);
                    intentPolicy.putExtra("IT_DEV_ID", strDevId);
                    startActivity(intentPolicy);
                    break;
                case R.id.tv_upload_pictures:
                    m_dialogEditDev.dismiss();
                    strDevId = (String) m_hmSelectDev.get("DevId");
                    Intent intentUploadPictures = new Intent(m_context, MaPolicyUploadPicturesActivity.class);
                    intentUploadPictures.putExtra("IT_DEV_ID", strDevId);
                    startActivity(intentUploadPictures);
                    break;

                case R.id.tv_ap:
                    int s32FeaturesType = m_s32AdditionalFeaturesType;
                    if (s32FeaturesType != 2) {
                    }
                    // Opens the AP configuration screen, then resets the stored feature type to 0
                    // so a later dialog starts clean.
                    startActivity(new Intent(m_context,
                            MaApConfigColorHostActivity.class));
                    m_s32AdditionalFeaturesType = 0;
                    m_dialogConfigureWifi.dismiss();
                    break;
                case R.id.tv_smart:
                    s32FeaturesType = m_s32AdditionalFeaturesType;
                    if (s32FeaturesType != 2) {
                    }
                    // Opens the smart config screen and resets the stored feature type to 0 in the
                    // same way.
                    startActivity(new Intent(m_context, MaWifiSmartConfigEsptouchActivity.class));
                    m_s32AdditionalFeaturesType = 0;
                    m_dialogConfigureWifi.dismiss();
                    break;
                case R.id.tv_no_configure:
                    m_dialogConfigureWifi.dismiss();
                    break;
                case R.id.tv_fish_eye_ap:
                    startActivity(new Intent(m_context,
                            MaApConfigFishEye265Activity.class));
                    m_dialogConfigureWifi.dismiss();
                    break;
                case R.id.tv_unshare_single:
                    m_dialogEditShareDev.dismiss();
                    // The tag is an account leaf under a device node, so the parent's name is the
                    // DevId and the node's name is the account; account "bob" is sent as ",bob,".
                    TreeNode mTreeNode = (TreeNode) view.getTag();
                    String strDevIdUnShare = mTreeNode.getParent().getName();
                    String strToAccount = mTreeNode.getName();

                    if (!TextUtils.isEmpty(strDevIdUnShare) && !TextUtils.isEmpty(strToAccount)) {
                        reqUnShareTo(strDevIdUnShare, "," + strToAccount + ",");
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    break;
                case R.id.tv_unshare_multiple:
                    m_dialogEditShareDev.dismiss();
                    mTreeNode = (TreeNode) view.getTag();
                    // The tag is a device node, and all its child account names are joined between
                    // commas: children a and b give ",a,b,", and no children gives ",".
                    strDevIdUnShare = mTreeNode.getName();
                    StringBuilder sb = new StringBuilder();
                    sb.append(",");
                    List<TreeNode> children = mTreeNode.getChildren();

                    if (children != null && children.size() > 0) {
                        for (int i = 0; i < children.size(); i++) {
                            TreeNode item = children.get(i);
                            sb.append(item.getName());
                            sb.append(",");
                        }
                    }

                    if (TextUtils.isEmpty(strDevIdUnShare)) {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    } else {
                        reqUnShareTo(strDevIdUnShare, sb.toString());
                    }
                    break;
                case R.id.tv_cancel_unshare:
                    m_dialogEditShareDev.dismiss();
                    break;
                case R.id.tv_cancel_edit_name:
                    m_dialogEditName.dismiss();
                    break;
                case R.id.tv_sure:
                    m_dialogEditName.dismiss();
                    // The alias is kept in m_strAlias so the ModifyAccountInfo reply can apply it
                    // locally.
                    m_strAlias = m_etEditName.getText().toString();
                    reqEditDeviceInfo(m_strAlias);
                    break;
                case R.id.tv_others_share_dev_alarm_switch:
                    m_dialogEditOthersShareDev.dismiss();
                    mTreeNode = (TreeNode) view.getTag();
                    // In the others-share tree a node passed here has id -1, so it is a device
                    // leaf whose name is the DevId.
                    strDevId = mTreeNode.getName();

                    if (TextUtils.isEmpty(strDevId)) {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    } else {
                        Intent intentAlarmSwitchOthersShareDev = new Intent(m_context, MaAlarmPushSwitchActivity.class);
                        intentAlarmSwitchOthersShareDev.putExtra("IT_DEV_ID", strDevId);
                        startActivity(intentAlarmSwitchOthersShareDev);
                    }
                    break;
                case R.id.tv_delete_shared_single:
                    m_dialogEditOthersShareDev.dismiss();
                    mTreeNode = (TreeNode) view.getTag();
                    strDevId = mTreeNode.getName();
                    // The device leaf's parent node is the sharing account, which is sent as
                    // FromAccount.
                    String strFromAccount = mTreeNode.getParent().getName();
                    if (!TextUtils.isEmpty(strDevId) && !TextUtils.isEmpty(strFromAccount)) {
                        reqDelShare(strDevId, strFromAccount);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    break;
                case R.id.tv_delete_shared_multiple:
                    m_dialogEditOthersShareDev.dismiss();
                    mTreeNode = (TreeNode) view.getTag();
                    // The tag is an account node, so DelShare goes out with that account and an
                    // empty DevId.
                    String strFromAccount2 = mTreeNode.getName();
                    if (TextUtils.isEmpty(strFromAccount2)) {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    } else {
                        reqDelShare("", strFromAccount2);
                    }
                    break;
                case R.id.tv_cancel_delete_shared:
                    m_dialogEditOthersShareDev.dismiss();
                    break;
            }
        }
    };

    /**
     * 方法说明 编辑园区设备树列表的设备功能对话框
     */
    private void showEditDeviceDialog() {
        // Builds the long-press menu for an area-tree device. Delete, edit and cancel get the
        // shared listener here, and user type 8 also gets the assign button made visible.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_area_dev_edit, null);
        ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);

        switch (m_context.getUserType()) {
            case 8:
                TextView tvAssignDev = (TextView) ViewUtil
                        .setViewListener(view, R.id.tv_assign_dev, m_onClickListener);
                tvAssignDev.setVisibility(View.VISIBLE);
                break;
        }

        ViewUtil.setViewListener(view, R.id.tv_cancel_edit_dev, m_onClickListener);
        m_dialogEditDev = builder.create();
        m_dialogEditDev.setView(view, 0, 0, 0, 0);
        m_dialogEditDev.show();
    }

    /**
     * 方法说明 编辑分享设备树列表的设备功能对话框
     *
     * @param treeNode 树节点
     */
    private void showEditShareDeviceDialog(TreeNode treeNode) {
        // Id -1 means an account leaf, which gets the single unshare button; any other id is a
        // device node, which gets the multiple button instead. The clicked node is stored as the
        // button's tag for the listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_share_dev_edit, null);

        if (treeNode.getId() == -1) {
            TextView tvUnShareSingle = (TextView) ViewUtil
                    .setViewListener(view, R.id.tv_unshare_single, m_onClickListener);
            tvUnShareSingle.setTag(treeNode);
        } else {
            view.findViewById(R.id.tv_unshare_single).setVisibility(View.GONE);
            TextView tvUnShareMultiple = (TextView) ViewUtil
                    .setViewListener(view, R.id.tv_unshare_multiple, m_onClickListener);
            tvUnShareMultiple.setVisibility(View.VISIBLE);
            tvUnShareMultiple.setTag(treeNode);
        }

        ViewUtil.setViewListener(view, R.id.tv_cancel_unshare, m_onClickListener);
        m_dialogEditShareDev = builder.create();
        m_dialogEditShareDev.setCanceledOnTouchOutside(false);
        m_dialogEditShareDev.setView(view, 0, 0, 0, 0);
        m_dialogEditShareDev.show();
    }

    /**
     * 方法说明 编辑他人分享设备树列表的设备功能对话框
     *
     * @param treeNode 树节点
     */
    private void showEditOthersShareDeviceDialog(TreeNode treeNode) {
        // Same layout rule for the others-share tree: id -1 is a device leaf (single delete), any
        // other id is an account node (delete all from that account).
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_others_share_dev_edit, null);

        if (treeNode.getId() == -1) {
            TextView tvUnShareSingle = (TextView) ViewUtil
                    .setViewListener(view, R.id.tv_delete_shared_single, m_onClickListener);
            tvUnShareSingle.setTag(treeNode);
        } else {
            view.findViewById(R.id.tv_delete_shared_single).setVisibility(View.GONE);
            TextView tvUnShareMultiple = (TextView) ViewUtil
                    .setViewListener(view, R.id.tv_delete_shared_multiple, m_onClickListener);
            tvUnShareMultiple.setVisibility(View.VISIBLE);
            tvUnShareMultiple.setTag(treeNode);
        }

        ViewUtil.setViewListener(view, R.id.tv_cancel_delete_shared, m_onClickListener);
        m_dialogEditOthersShareDev = builder.create();
        m_dialogEditOthersShareDev.setCanceledOnTouchOutside(false);
        m_dialogEditOthersShareDev.setView(view, 0, 0, 0, 0);
        m_dialogEditOthersShareDev.show();
    }

    /**
     * 方法说明 编辑设备名称对话框
     */
    private void showEditNameDialog() {
        // Needs m_hmCurrentDevInfo to be set; it is called from the GetAccountInfo reply after the
        // first row has been stored.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_device_edit_name, null);

        ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
        // An existing alias is pre-filled with the cursor at its end; an empty alias leaves the
        // field blank.
        String strAlias = XmlDevice.getStrValue(m_hmCurrentDevInfo.get("Alias"));
        if (!TextUtils.isEmpty(strAlias)) {
            m_etEditName.setText(strAlias);
            m_etEditName.setSelection(strAlias.length());
        }

        ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
        m_dialogEditName = builder.create();
        m_dialogEditName.setCanceledOnTouchOutside(false);
        m_dialogEditName.setView(view, 0, 0, 0, 0);
        m_dialogEditName.show();
    }

    /**
     * 方法说明 更新分享设备对话框的账户信息
     */
    private void setShareDevDialogAccount(String account) {
        // Null check because the field exists only after showShareDevDialog has run once.
        if (m_etToAccount != null) {
            m_etToAccount.setText(account);
            m_etToAccount.setSelection(account.length());
        }
    }

    /**
     * 方法说明 分享设备对话框
     *
     * @param devId 设备编号ID
     */
    private void showShareDevDialog(final String devId) {
        // Share dialog whose confirm button checks the input before closing. The scan icon opens
        // MaCaptureActivity with ACTIVITY_CLASS 3.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_device_share, null);
        m_etToAccount = (EditText) view.findViewById(R.id.et_to_account);
        ViewUtil.setViewListener(view, R.id.iv_scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_context, MaCaptureActivity.class);
                intent.putExtra("ACTIVITY_CLASS", 3);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The positive button gets a null listener and is overridden after show(), because
        // getButton returns the button only once the dialog is shown, and the custom listener
        // keeps the dialog open on empty input.
        builder.setPositiveButton(R.string.all_sure, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so "  bob " is sent as "bob"; an input of only spaces shows
                // the hint and leaves the dialog open.
                String strToAccount = m_etToAccount.getText().toString().trim();
                if (TextUtils.isEmpty(strToAccount)) {
                    ToastUtil.showTips(R.string.register_null_hint);
                } else {
                    alertDialog.dismiss();
                    reqShareDevice(devId, strToAccount);
                }
            }
        });
    }

    /**
     * 方法说明 删除设备
     *
     * @param strDev    设备编号
     * @param s32NodeId 区域节点id
     */
    private void reqDeleteDevice(String strDev, int s32NodeId) {
        // Sends DelDev for one device. The loading dialog stays up until m_handler gets the next
        // reply, and a successful reply refreshes the area list.
        m_loadingDialog.show();
        StructTask stTask = null;
        HashMap<String, String> mapLabel = null;

        mapLabel = new HashMap<>();
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("DevId", XmlDevice.setStrValue(strDev));
        mapLabel.put("AreaId", XmlDevice.setS32Value(s32NodeId));
        mapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));

        stTask = new StructTask();
        stTask.setCmd(3);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("DelDev");
        stTask.setMapLabel(mapLabel);
        stTask.setTapDef(245);

        TaskDispatcher.getInstance().addTask(stTask);
    }

    /**
     * 方法说明  向某一用户分享一个设备
     *
     * @param strDev     设备编号
     * @param strAccount 分享用户的账户
     */
    private void reqShareDevice(String strDev, String strAccount) {
        // Shares one device with one account; ToAccount is a single account here, unlike
        // reqUnShareTo, which takes a comma-wrapped list.
        m_loadingDialog.show();
        StructTask stTask = null;
        HashMap<String, String> mapLabel = null;

        mapLabel = new HashMap<>();
        mapLabel.put("Token", XmlDevice.setStrValue("APP"));
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("DevId", XmlDevice.setStrValue(strDev));
        mapLabel.put("ToAccount", XmlDevice.setStrValue(strAccount));
        mapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));

        stTask = new StructTask();
        stTask.setCmd(3);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("ShareTo");
        stTask.setMapLabel(mapLabel);
        stTask.setTapDef(513);

        TaskDispatcher.getInstance().addTask(stTask);
    }

    /**
     * 方法说明  取消对某些用户的设备分享
     *
     * @param strDev     设备编号
     * @param strAccount 要取消分享的用户账户，“，”分割
     */
    private void reqUnShareTo(String strDev, String strAccount) {
        // The account string is built by the caller as ",a,b,", holding one or more accounts
        // between commas.
        m_loadingDialog.show();
        StructTask stTask = null;
        HashMap<String, String> mapLabel = null;

        mapLabel = new HashMap<>();
        mapLabel.put("Token", XmlDevice.setStrValue("APP"));
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("DevId", XmlDevice.setStrValue(strDev));
        mapLabel.put("ToAccount", XmlDevice.setStrValue(strAccount));
        mapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));

        stTask = new StructTask();
        stTask.setCmd(3);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("UnShareTo");
        stTask.setMapLabel(mapLabel);
        stTask.setTapDef(514);

        TaskDispatcher.getInstance().addTask(stTask);
    }

    /**
     * 方法说明 从某些被分享用户中删除分享设备
     *
     * @param strDev     设备编号
     * @param strAccount 分享用户账户
     */
    private void reqDelShare(String strDev, String strAccount) {
        // Removes a device shared to this user by FromAccount; an empty DevId is sent when a whole
        // account node was chosen.
        m_loadingDialog.show();
        StructTask stTask = null;
        HashMap<String, String> mapLabel = null;

        mapLabel = new HashMap<>();
        mapLabel.put("Token", XmlDevice.setStrValue("APP"));
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("FromAccount", XmlDevice.setStrValue(strAccount));
        mapLabel.put("DevId", XmlDevice.setStrValue(strDev));
        mapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));

        stTask = new StructTask();
        stTask.setCmd(3);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("DelShare");
        stTask.setMapLabel(mapLabel);
        stTask.setTapDef(515);

        TaskDispatcher.getInstance().addTask(stTask);
    }

    /**
     * 方法说明 编辑设备信息
     *
     * @param strAlias 别名
     */
    private void reqEditDeviceInfo(String strAlias) {
        // Fails with a toast when no account info is cached, which happens when the last
        // GetAccountInfo reply supplied no row.
        if (m_hmCurrentDevInfo == null) {
            m_dialogEditName.dismiss();
            ToastUtil.showTips(R.string.all_ctrl_fail);
        } else {
            m_loadingDialog.show();
            StructTask stTask = null;
            // The cached GetAccountInfo row also serves as the request's label map, so every field
            // it holds is sent back, with ReqAccount and Alias replaced.
            m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
            m_hmCurrentDevInfo.put("Alias", XmlDevice.setStrValue(strAlias));

            stTask = new StructTask();
            stTask.setCmd(3);
            stTask.setSecondLabel("Pat");
            stTask.setThirdLabel("ModifyAccountInfo");
            stTask.setMapLabel(m_hmCurrentDevInfo);
            stTask.setTapDef(243);

            TaskDispatcher.getInstance().addTask(stTask);
        }
    }

    /**
     * 方法说明 请求园区设备列表
     */
    private void regGetAreaList() {
        // This flag covers the whole chain of GetAreaList followed by the GetDevList pages. While
        // it is true, further calls do nothing. It is cleared when the area reply fails, when the
        // device reply ends with 100, -1 or an unknown result, or by the 10-second pull-down timer.
        if (!m_bIsDevListUpdating) {
            m_bIsDevListUpdating = true;
            StructTask stTask = null;
            HashMap<String, String> mapLabel = null;

            // The main ReqMark from the activity is sent here and again with each GetDevList page
            // in the chain.
            mapLabel = new HashMap<>();
            mapLabel.put("Account", XmlDevice.setStrValue(m_context.getAccount()));
            mapLabel.put("ReqMark", XmlDevice.setS32Value(m_context.getReqMarkMain()));

            stTask = new StructTask();
            stTask.setCmd(2);
            stTask.setSecondLabel("Pat");
            stTask.setThirdLabel("GetAreaList");
            stTask.setMapLabel(mapLabel);
            stTask.setResId(R.array.GetAreaList);
            stTask.setTapDef(7);

            TaskDispatcher.getInstance().addTask(stTask);
        }
    }

    /**
     * 方法说明 从已获取的数量处继续请求设备列表
     */
    private void regGetDevList(int s32ReqMark) {
        // Requests the next page from where the accumulator stands: after a first page of 20
        // devices, OffPos is 20.
        StructTask stTask = null;
        HashMap<String, String> mapLabel = null;

        mapLabel = new HashMap<>();
        mapLabel.put("Account", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
        // OffPos depends on m_listMapCtrlDev being cleared before the first page, which the
        // GetAreaList reply does.
        mapLabel.put("OffPos", XmlDevice.setS32Value(m_listMapCtrlDev.size()));

        stTask = new StructTask();
        stTask.setCmd(2);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("GetDevList");
        stTask.setMapLabel(mapLabel);
        stTask.setResId(R.array.GetDevList);
        stTask.setTapDef(8);

        TaskDispatcher.getInstance().addTask(stTask);
    }

    /**
     * 方法说明 请求分享设备列表（我的分享或他人分享，由ReqMark区分）
     */
    private void reqGetShareDevList(int s32ReqMark) {
        // Offset 0 with GetNum -1 asks for the whole list in one reply. The ReqMark sent here is
        // read back by getReqMark to decide which tree the reply fills.
        StructTask stTask = null;
        HashMap<String, String> mapLabel = null;

        mapLabel = new HashMap<>();
        mapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("Filter", XmlDevice.setS32Value(0));
        mapLabel.put("OffPos", XmlDevice.setS32Value(0));
        mapLabel.put("GetNum", XmlDevice.setS32Value(-1));
        mapLabel.put("ReqType", XmlDevice.setS32Value(0));

        stTask = new StructTask();
        stTask.setCmd(2);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("GetShareDevList");
        stTask.setMapLabel(mapLabel);
        stTask.setResId(R.array.GetShareDevList);
        stTask.setTapDef(516);

        TaskDispatcher.getInstance().addTask(stTask);
    }

    /**
     * 方法说明 获取设备详细信息
     *
     * @param strDev 设备编号
     */
    private void reqGetDevInfo(String strDev) {
        // The previous row is dropped first so that a failed reply leaves no stale device info for
        // the rename.
        if (m_hmCurrentDevInfo != null) {
            m_hmCurrentDevInfo.clear();
            m_hmCurrentDevInfo = null;
        }

        StructTask stTask = null;
        HashMap<String, String> mapLabel = null;

        mapLabel = new HashMap<>();
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        // IsOnlyTotal is written as an already formatted literal instead of going through
        // XmlDevice.
        mapLabel.put("IsOnlyTotal", "BOL|F");
        mapLabel.put("ReqType", XmlDevice.setS32Value(6));
        mapLabel.put("AccountId", XmlDevice.setStrValue(strDev));

        stTask = new StructTask();
        stTask.setCmd(3);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("GetAccountInfo");
        stTask.setMapLabel(mapLabel);
        stTask.setTapDef(14);

        TaskDispatcher.getInstance().addTask(stTask);
    }


    /**
     * Receives every reply for the requests made here, on the thread that created the fragment.
     * Cheap replies are handled inline; list and account replies are parsed in AsyncTasks whose
     * onPostExecute updates the views.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @SuppressLint("StaticFieldLeak")
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what 4660 are handled, and their obj must be a StructDocument;
            // any other message is ignored.
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                final Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // The last label names the command that was answered and selects the branch below.
                String lastLabel = arrayLabels[arrayLabels.length - 1];

                // Any reply closes the loading dialog, whichever request opened it.
                if (m_loadingDialog.isShowing()) {
                    m_loadingDialog.dismiss();
                }

                // On a successful delete, devices of the EnZhi type are also removed from
                // NetManageEnZhi, using the id and type saved when the delete was sent.
                if ("DelDev".equals(lastLabel)) {
                    //删除设备响应
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        //删除设备成功
                        if (DeviceUtil.checkIsEnZhi(m_s64DevTypeDel)) {
                            //恩质视频设备需同时从恩质网络管理中删除
                            NetManageEnZhi.getSingleton().delDevice(m_strDevIdDel);
                        }

                        // The area list is requested again so the deleted device disappears; if a
                        // chain is already running, the guard turns this call into a no-op.
                        regGetAreaList();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if ("GetAreaList".equals(lastLabel)) {
                    //园区设备列表请求响应
                    MaApplication.setIsUpdateAreaDevList(false);
                    // The update flag is cleared before parsing, so a failed reply also counts as
                    // handled. The parse runs on a pool thread and returns 100 for success or -1.
                    new AsyncTask<StructDocument, Void, Integer>() {

                        @Override
                        protected Integer doInBackground(StructDocument... params) {
                            StructDocument stDocument = params[0];
                            Document document = stDocument.getDocument();
                            String[] arrayLabels = stDocument.getArrayLabels();
                            HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(document, arrayLabels);
                            String strError = (String) hmData.get("Err");

                            if ("00".equals(strError)) {
                                int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                                List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
                                // Success needs Err "00" and exactly Total rows: Total 3 with 3
                                // rows passes, while Total 3 with 2 rows returns -1 and ends the
                                // chain.
                                if (listMap != null && listMap.size() == s32Total) {
                                    // User type 8 stores the rows as sub areas; every other type
                                    // stores them as main areas.
                                    if (m_context.getUserType() == 8) {
                                        MaApplication.setSubAreaList(listMap);
                                        m_dataBase.insertSubAreaInfo(listMap);
                                    } else {
                                        MaApplication.setMainAreaList(listMap);
                                        m_dataBase.insertAreaInfo(listMap);
                                    }

                                    return 100;
                                }
                            }

                            return -1;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            if (result == 100) {
                                // The accumulator is emptied before the first page so its size
                                // starts the OffPos count at 0.
                                m_listMapCtrlDev.clear();
                                regGetDevList(m_context.getReqMarkMain());
                            } else {
                                // A failed area reply clears the guard so a later refresh can
                                // start.
                                m_bIsDevListUpdating = false;
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stDocument);
                } else if ("GetDevList".equals(lastLabel)) {
                    //设备列表请求响应
                    new AsyncTask<StructDocument, Void, Integer>() {

                        @Override
                        protected Integer doInBackground(StructDocument... params) {
                            // Appends this page to m_listMapCtrlDev on a pool thread and returns
                            // 100 when the total is reached, 101 when more pages are needed, and
                            // -1 when Err is not "00".
                            StructDocument stDocument = params[0];
                            Document document = stDocument.getDocument();
                            String[] arrayLabels = stDocument.getArrayLabels();
                            HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(document, arrayLabels);
                            String strError = (String) hmData.get("Err");

                            int iRet = -1;
                            if ("00".equals(strError)) {
                                int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                                List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
                                if (listMap != null) {
                                    m_listMapCtrlDev.addAll(listMap);
                                }

                                // With Total 45 and pages of 20: 20 collected gives 101, 40 gives
                                // 101, and 45 gives 100. An empty page leaves the count unchanged,
                                // so the next request repeats the same OffPos.
                                if (m_listMapCtrlDev.size() >= s32Total) {
                                    if (m_context.getUserType() == 8) {
                                        MaApplication.setSubDevList(m_listMapCtrlDev);
                                        m_dataBase.insertSubDeviceInfo(m_listMapCtrlDev);
                                    } else {
                                        MaApplication.setMainDevList(m_listMapCtrlDev);
                                        m_dataBase.insertDeviceInfo(m_listMapCtrlDev);
                                    }

                                    // With P2P enabled the P2P layer is initialised; otherwise
                                    // every device's connection mode is saved as 5.
                                    if (SharedPreferencesUtil.isHaveP2p()) {
                                        NetProcess.initP2P();
                                    } else {
                                        for (int i = 0; i < m_listMapCtrlDev.size(); i++) {
                                            SharedPreferencesUtil
                                                    .saveConnectionMode((String) m_listMapCtrlDev.get(i).get("DevId"),
                                                            5);
                                        }
                                    }

                                    // The rows are rebuilt here on the pool thread, and updateList
                                    // builds the adapter from them in onPostExecute.
                                    initData();
                                    iRet = 100;
                                } else {
                                    iRet = 101;
                                }
                            }

                            return iRet;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            switch (result) {
                                case 100:
                                    // Complete list: the guard and the pull-down spinner are
                                    // cleared before the list is redrawn.
                                    m_bIsDevListUpdating = false;
                                    if (m_bIsPullDownRefresh) {
                                        m_bIsPullDownRefresh = false;
                                        m_srlAreaDev.setRefreshing(false);
                                    }
                                    ToastUtil.showTips(R.string.setting_device_list_update_success);
                                    updateList();
                                    break;
                                case 101:
                                    // Requests the next page, keeping the guard set until the
                                    // chain ends.
                                    regGetDevList(m_context.getReqMarkMain());
                                    break;
                                case -1:
                                    // Failure clears the guard and the spinner so a new refresh
                                    // can start.
                                    m_bIsDevListUpdating = false;
                                    if (m_bIsPullDownRefresh) {
                                        m_bIsPullDownRefresh = false;
                                        m_srlAreaDev.setRefreshing(false);
                                    }
                                    ToastUtil.showTips(R.string.login_fail);
                                    break;
                                default:
                                    m_bIsDevListUpdating = false;
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                    break;
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stDocument);
                } else if ("GetAccountInfo".equals(lastLabel)) {
                    //设备详细信息请求响应
                    new AsyncTask<StructDocument, Void, Integer>() {

                        @Override
                        protected Integer doInBackground(StructDocument... params) {
                            // Takes the first Ln row of a successful reply as the current device
                            // info and returns 100; a reply whose Err is not "00" returns -1.
                            StructDocument stDocument = params[0];
                            Document document = stDocument.getDocument();
                            String[] arrayLabels = stDocument.getArrayLabels();
                            HashMap<String, Object> hmData = XmlDevice.parseLnList(document, arrayLabels);
                            String strError = XmlDevice.getStrValue((String) hmData.get("Err"));

                            if ("00".equals(strError)) {
                                List<HashMap<String, String>> listData =
                                        (List<HashMap<String, String>>) hmData.get("Ln");
                                if (listData != null) {
                                    m_hmCurrentDevInfo = listData.get(0);

                                }

                                return 100;
                            }

                            return -1;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            if (result == 100) {
                                // The rename dialog is built from the row just stored.
                                showEditNameDialog();
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stDocument);
                } else if ("ModifyAccountInfo".equals(lastLabel)) {
                    //编辑设备响应
                    new AsyncTask<StructDocument, Void, Integer>() {

                        @Override
                        protected Integer doInBackground(StructDocument... params) {
                            // On Err "00", the device's alias is updated through DeviceUtil using
                            // AccountId from the cached info and the saved m_strAlias, then the
                            // rows are rebuilt so updateList shows the new name.
                            StructDocument stDocument = params[0];
                            Document document = stDocument.getDocument();
                            HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                            String strError = XmlDevice.getStrValue(mapLabel.get("Err"));

                            int iRet = -1;
                            if ("00".equals(strError)) {
                                String strDevId = (String) m_hmCurrentDevInfo.get("AccountId");
                                DeviceUtil.updateDevAlias(XmlDevice.getStrValue(strDevId), m_strAlias);
                                initData();
                                iRet = 100;
                            }

                            return iRet;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            if (result == 100) {
                                updateList();
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stDocument);
                } else if ("GetShareDevList".equals(lastLabel)) {
                    //我的分享列表/他人分享列表请求响应
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        // One reply label serves both share trees; the echoed ReqMark decides
                        // which tree is rebuilt. A reply with mark 0 matches neither branch and is
                        // dropped.
                        int s32ReqMark = getReqMark(document);
                        if (s32ReqMark == REQ_MARK_SHARE) {
                            SharedPreferencesUtil.saveUpdateShareNotification(false);
                            if (m_bIsPullDownRefresh) {
                                m_bIsPullDownRefresh = false;
                                m_srlShareDev.setRefreshing(false);
                            }

                            // My-share tree: the root is the first main area, each shared device
                            // is a node under it, and each account it is shared to is a leaf under
                            // that device.
                            m_listShareData.clear();
                            List<HashMap<String, Object>> listMapArea = MaApplication.getMainAreaList();
                            if (listMapArea != null && listMapArea.size() > 0) {
                                HashMap<String, Object> hmData = listMapArea.get(0);
                                m_s32ShareRootId = XmlDevice.changeStrToS32((String) hmData.get("NodeId"));
                                int s32ParentId = XmlDevice.changeStrToS32((String) hmData.get("ParentId"));
                                String strNodeName = (String) hmData.get("NodeName");
                                // The root gets an empty map instead of null as its data.
                                m_listShareData
                                        .add(new TreeBean(m_s32ShareRootId, s32ParentId, strNodeName, new HashMap<String, Object>()));
                            }

                            HashMap<String, HashMap<String, Object>> hmLnSn =
                                    (HashMap) XmlDevice.parseLnSnList(document, arrayLabels, "DevId");

                            // Device node ids count up from root plus one. With root 10, device A
                            // shared to x and y, and device B shared to z: A is 11, B is 12, and
                            // x, y and z are -1 leaves under 11, 11 and 12. Map order decides
                            // which device gets which id.
                            int s32DevParentId = m_s32ShareRootId + 1;
                            for (Map.Entry<String, HashMap<String, Object>> tmp : hmLnSn.entrySet()) {
                                HashMap<String, Object> hmDev = tmp.getValue();
                                final String strDevId = XmlDevice.getStrValue((String) hmDev.get("DevId"));
                                m_listShareData.add(new TreeBean(s32DevParentId, m_s32ShareRootId, strDevId, hmDev));
                                //将对应的分享账户添加树形图的子节点
                                List<HashMap<String, String>> listHm = (List<HashMap<String, String>>) hmDev.get("Sn");
                                if (listHm != null) {
                                    for (HashMap<String, String> hashMap : listHm) {
                                        String strToAccount = XmlDevice.getStrValue(hashMap.get("ToAccount"));
                                        m_listShareData.add(new TreeBean(-1, s32DevParentId, strToAccount, null));
                                    }
                                }

                                s32DevParentId += 1;
                            }

                            try {
                                //更新分享界面列表
                                m_adapterShareTree = new ShareTreeListViewAdapter<>(m_lvShareDev, m_context,
                                        m_listShareData, 10);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Adapter creation failed, so the tree is left as it was; the
                                // false is the handler's own return value.
                                return false;
                            }

                            m_lvShareDev.setAdapter(m_adapterShareTree);

                            //点击树的父节点展开树，长按树的叶子删除分享信息
                            m_adapterShareTree.setOnShareTreeNodeLongClickListener(
                                    new ShareTreeListViewAdapter.OnShareTreeNodeLongClickListener() {
                                        @Override
                                        public void onLongClick(TreeNode node, int position) {
                                            // The root cannot be long-pressed into a dialog;
                                            // devices and account leaves can.
                                            if (node.getId() != m_s32ShareRootId) {
                                                showEditShareDeviceDialog(node);
                                            }
                                        }
                                    });
                        } else if (s32ReqMark == REQ_MARK_OTHERS_SHARE) {
                            SharedPreferencesUtil.saveUpdateOthersShareNotification(false);
                            // Others-share tree: the root is the first main area, each sharing
                            // account is a node, and each shared device is a -1 leaf under its
                            // account.
                            m_listOthersShareData.clear();
                            if (m_bIsPullDownRefresh) {
                                m_bIsPullDownRefresh = false;
                                m_srlOthersShareDev.setRefreshing(false);
                            }

                            HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(document, arrayLabels);
                            List<HashMap<String, Object>> listMap =
                                    (List<HashMap<String, Object>>) hmData.get("Ln");

                            List<HashMap<String, Object>> listMapArea = MaApplication.getMainAreaList();
                            if (listMapArea != null && listMapArea.size() > 0) {
                                HashMap<String, Object> hmDataArea = listMapArea.get(0);
                                m_s32OthersShareRootId = XmlDevice.changeStrToS32((String) hmDataArea.get("NodeId"));
                                int s32ParentId = XmlDevice.changeStrToS32((String) hmDataArea.get("ParentId"));
                                String strNodeName = (String) hmDataArea.get("NodeName");
                                m_listOthersShareData.add(new TreeBean(m_s32OthersShareRootId,
                                        s32ParentId, strNodeName, null));
                            }

                            // Accounts get ids in order of first appearance. With root 10 and rows
                            // (alice,D1), (bob,D2), (alice,D3): alice is 11 and bob is 12; D1 and
                            // D3 hang under 11 and D2 under 12.
                            int s32DevParentId = m_s32OthersShareRootId + 1;
                            if (listMap != null) {
                                HashMap<String, Integer> hmDataTemp = new HashMap<>();
                                List<String> listDeviceId = new ArrayList<>();
                                for (int i = 0; i < listMap.size(); i++) {
                                    HashMap<String, Object> hmDataItem = listMap.get(i);
                                    String strFromAccount = (String) hmDataItem.get("FromAccount");
                                    if (!hmDataTemp.containsKey(strFromAccount)) {
                                        m_listOthersShareData.add(new TreeBean(s32DevParentId,
                                                m_s32OthersShareRootId, strFromAccount, null));
                                        hmDataTemp.put(strFromAccount, s32DevParentId);
                                        s32DevParentId += 1;
                                    }

                                    String strDevId = (String) hmDataItem.get("DevId");
                                    listDeviceId.add(strDevId);
                                    int s32ParentId = hmDataTemp.get(strFromAccount);
                                    m_listOthersShareData
                                            .add(new TreeBean(-1, s32ParentId, strDevId, hmDataItem));
                                }

                                // Every listed device id is stored, including a repeated one.
                                m_dataBase.insertShareDeviceId(listDeviceId);
                            }

                            try {
                                //更新他人分享界面列表
                                m_adapterOthersShareTree = new TreeListViewAdapter<>(m_lvOthersShareDev, m_context,
                                        m_listOthersShareData, 10);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }

                            m_lvOthersShareDev.setAdapter(m_adapterOthersShareTree);

                            //点击树的父节点展开树，点击树的叶子进入对应的界面进行控制
                            m_adapterOthersShareTree.setOnTreeNodeClickListener(
                                    new TreeListViewAdapter.OnTreeNodeClickListener() {
                                        // Same one-second debounce and network check as the area
                                        // tree; account nodes have null data, so only device
                                        // leaves open a control screen.
                                        private final int MIN_CLICK_DELAY_TIME = 1000;
                                        private long s64LastClickTime = 0;

                                        @Override
                                        public void onClick(TreeNode node, int position) {
                                            long s64CurrentTime = Calendar.getInstance().getTimeInMillis();
                                            if ((s64CurrentTime - s64LastClickTime) > MIN_CLICK_DELAY_TIME) {
                                                s64LastClickTime = s64CurrentTime;
                                                if (!AppUtil.isNetworkConnected()) {
                                                    ToastUtil.showTips(R.string.alert_network_connect_fail);
                                                } else {
                                                    HashMap<String, Object> hmData = node.getHmData();
                                                    if (hmData != null) {
                                                        gotoDevActivity(hmData);
                                                    }
                                                }
                                            }
                                        }
                                    });

                            m_adapterOthersShareTree.setOnTreeNodeLongClickListener(
                                    new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                                        @Override
                                        public void onLongClick(TreeNode node, int position) {
                                            // The root is excluded; account nodes and device
                                            // leaves open the delete dialog.
                                            if (node.getId() != m_s32OthersShareRootId) {
                                                showEditOthersShareDeviceDialog(node);
                                            }
                                        }
                                    });
                        }
                    } else {
                        // Failure still clears the matching notification flag and spinner so the
                        // tab does not keep asking or spinning, then shows a toast.
                        int s32ReqMark = getReqMark(document);
                        if (s32ReqMark == REQ_MARK_SHARE) {
                            SharedPreferencesUtil.saveUpdateShareNotification(false);
                            if (m_bIsPullDownRefresh) {
                                m_bIsPullDownRefresh = false;
                                m_srlShareDev.setRefreshing(false);
                            }
                        } else if (s32ReqMark == REQ_MARK_OTHERS_SHARE) {
                            SharedPreferencesUtil.saveUpdateOthersShareNotification(false);
                            m_listOthersShareData.clear();
                            if (m_bIsPullDownRefresh) {
                                m_bIsPullDownRefresh = false;
                                m_srlOthersShareDev.setRefreshing(false);
                            }
                        }

                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if ("ShareTo".equals(lastLabel) ||
                        "UnShareTo".equals(lastLabel)) {
                    //设备分享响应/取消分享
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // After share or unshare succeeds, the user's own share list is requested
                        // again.
                        reqGetShareDevList(REQ_MARK_SHARE);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if ("DelShare".equals(lastLabel)) {
                    //删除分享设备响应
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // After DelShare succeeds, the others-share list is requested again.
                        reqGetShareDevList(REQ_MARK_OTHERS_SHARE);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if ("GetJurisdiction".equals(lastLabel)) {
                    //查询APP功能权限列表请求响应
                    new AsyncTask<StructDocument, Void, String>() {

                        @Override
                        protected String doInBackground(StructDocument... params) {
                            StructDocument stDocument = params[0];
                            Document document = stDocument.getDocument();
                            HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                            String strError = XmlDevice.getStrValue(mapLabel.get("Err"));

                            if ("00".equals(strError)) {
                                String strJurisdiction = XmlDevice.getStrValue(mapLabel.get("Jurisdiction"));
                                // Stored only when non-empty and longer than 65 characters: a
                                // 65-character string is not saved, while a 66-character one is.
                                if (!TextUtils.isEmpty(strJurisdiction) && strJurisdiction.length() > 65) {
                                    SharedPreferencesUtil.saveJurisdictionData(strJurisdiction);
                                }
                            }

                            return "";
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stDocument);
                }
            }
            // Returning false lets the Handler also run its own handleMessage.
            return false;
        }
    });

    /**
     * 方法说明 更新界面操作
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        // Refresh triggers from elsewhere in the app: alarm status redraws the area tree, share
        // notices refresh share lists or the area tree, logout shows the exit dialog, and a
        // server-info update refreshes the area list.
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
                // Needs the area adapter, which updateData builds in onCreateView before the
                // receiver can deliver anything.
                m_adapterAreaTree.myNotifyDataSetChanged();
            } else if ("ACTION_SHARE_NOTIFICATION".equals(strAction)) {
                // 更新分享通知内容
                int s32ShareType = intent.getIntExtra("IT_SHARE_NOTIFICATION_TYPE", -1);

                // Types 0 and 1 refresh both share trees, 2 and 3 refresh the area tree, 4
                // refreshes the others-share tree, and any other value does nothing.
                switch (s32ShareType) {
                    case 0:
                    case 1:
                        SharedPreferencesUtil.saveUpdateShareNotification(true);
                        SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                        reqGetShareDevList(REQ_MARK_SHARE);
                        reqGetShareDevList(REQ_MARK_OTHERS_SHARE);
                        break;
                    case 2:
                    case 3:
                        regGetAreaList();
                        break;
                    case 4:
                        SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                        reqGetShareDevList(REQ_MARK_OTHERS_SHARE);
                        break;
                }

            } else if ("ACTION_UPDATE_MAIN_DEV_LIST".equals(strAction)) {
                regGetAreaList();
            } else if ("ACTION_APP_LOGOUT".equals(strAction)) {
                int s32TipRes = intent.getIntExtra("IT_DATA_KEY", -1);

                // The logout tip is a string resource id; -1 means none was given, so no dialog
                // appears.
                if (s32TipRes != -1) {
                    showLogoutDialog(s32TipRes);
                }
            } else if ("ACTION_UPDATE_SERVER_INFO".equals(strAction)) {
                int s32ServiceInfoUpdate = intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1);
                // Only the value 100 triggers an area refresh.
                switch (s32ServiceInfoUpdate) {
                    case 100:
                        regGetAreaList();
                        break;
                }
            }
        }
    };

    /**
     * Runs the 10-second pull-down timeout. If the pull is still pending and the spinner still
     * shows, the chain guard is cleared so a stuck chain cannot block the next refresh.
     */
    private Handler m_handlerUi = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // When a reply has already ended the pull, the flag is false and the message does
            // nothing.
            if (m_bIsPullDownRefresh) {
                if (m_srlAreaDev.isRefreshing()) {
                    m_bIsDevListUpdating = false;
                    m_srlAreaDev.setRefreshing(false);
                }

                m_bIsPullDownRefresh = false;
            }
            return false;
        }
    });

    /**
     * 方法说明 监听单选按钮
     */
    private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // Switches which of the three lists is visible and saves the choice as 0 (area), 2 (my
        // share) or 1 (others' share). A share list is requested when its adapter does not exist
        // yet or a stored notification flag asks for an update.
        @Override
        public void onCheckedChanged(RadioGroup group, int s32CheckedId) {
            int SELECT_MARK_AREA = 0;
            int SELECT_MARK_OTHERS_SHARE = 1;
            int SELECT_MARK_SHARE = 2;

            switch (s32CheckedId) {
                case R.id.rb_area_dev:
                    m_srlAreaDev.setVisibility(View.VISIBLE);
                    m_srlOthersShareDev.setVisibility(View.INVISIBLE);
                    m_srlShareDev.setVisibility(View.INVISIBLE);
                    //保存Main选择的列表
                    SharedPreferencesUtil.saveMainListViewSelect(SELECT_MARK_AREA);
                    break;
                case R.id.rb_shared_device:
                    m_srlAreaDev.setVisibility(View.INVISIBLE);
                    m_srlOthersShareDev.setVisibility(View.INVISIBLE);
                    m_srlShareDev.setVisibility(View.VISIBLE);
                    if (m_adapterShareTree == null || SharedPreferencesUtil.isUpdateOthersShareNotification()) {
                        reqGetShareDevList(REQ_MARK_SHARE);
                    }
                    //保存Main选择的列表
                    SharedPreferencesUtil.saveMainListViewSelect(SELECT_MARK_SHARE);
                    break;
                case R.id.rb_others_shared_device:
                    m_srlAreaDev.setVisibility(View.INVISIBLE);
                    m_srlOthersShareDev.setVisibility(View.VISIBLE);
                    m_srlShareDev.setVisibility(View.INVISIBLE);
                    if (m_adapterOthersShareTree == null || SharedPreferencesUtil.isUpdateShareNotification()) {
                        reqGetShareDevList(REQ_MARK_OTHERS_SHARE);
                    }
                    //保存Main选择的列表
                    SharedPreferencesUtil.saveMainListViewSelect(SELECT_MARK_OTHERS_SHARE);
                    break;
            }
        }
    };

    /**
     * 方法说明 显示选择WiFi配设备配置对话框
     */
    private void showSelectWifiConfigDialog() {
        // Offers two host kinds; either choice opens MaWifiSmartConfigEsptouchActivity, and the
        // dialog is dismissed afterwards.
        final String[] items = {getString(R.string.smartconfig_blue_host),
                getString(R.string.smartconfig_color_host)};
        AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
        dialog.setTitle(R.string.smartconfig_dialog_select_title);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(m_context, MaWifiSmartConfigEsptouchActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(m_context,
                                MaWifiSmartConfigEsptouchActivity.class));
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 方法说明 显示选择WiFi AP配置对话框
     */
    private void showSelectWifiApDialog() {
        // Offers two host kinds; either choice opens MaApConfigColorHostActivity, and the dialog
        // is dismissed afterwards.
        final String[] items = {getString(R.string.smartconfig_blue_host),
                getString(R.string.smartconfig_color_host)};
        AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
        dialog.setTitle(R.string.smartconfig_dialog_select_title);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(m_context, MaApConfigColorHostActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(m_context, MaApConfigColorHostActivity.class));
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 方法说明 提取命令响应的(ReqMark)
     *
     * @param document xml树
     * @return 命令响应(ReqMark)
     */
    private int getReqMark(Document document) {
        // Reads the ReqMark echoed in a GetShareDevList reply at
        // /Root/Pat/GetShareDevList/ReqMark. A missing node or an XPath error yields 0, which
        // matches neither share mark.
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node nodeReqMark = (Node) xPath.evaluate("/Root/Pat/GetShareDevList/ReqMark",
                    document, XPathConstants.NODE);
            if (nodeReqMark != null) {
                return XmlDevice.getResultValue(nodeReqMark);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 方法说明 注册广播接收器
     */
    private void registerBroadcastReceiver() {
        // The receiver gets exactly these five actions; any other broadcast never reaches
        // onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_MAIN_DEV_LIST");
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction("ACTION_SHARE_NOTIFICATION");
        intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");
        intentFilter.addAction("ACTION_APP_LOGOUT");

        if (Build.VERSION.SDK_INT >= 33) {
            // 33: Build.VERSION_CODES.TIRAMISU, 0x4: Context.RECEIVER_NOT_EXPORTED
            m_context.registerReceiver(m_broadcastReceiver, intentFilter, 0x4);
        } else {
            m_context.registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void registerHandler() {
        NetManage.getSingleton().registerAreaHandler(m_handler);
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * 方法说明 根据保存数据，更新界面
     */
    private void updateData() {
        // Draws the cached tree first, so the list is visible before any reply. It always asks for
        // the jurisdiction list and refreshes the area list only when MaApplication flags it.
        initData();
        updateList();

        //查询APP功能权限列表
        reqGetJurisdiction();

        if (MaApplication.isUpdateAreaDevList()) {
            //更新园区设备列表
            regGetAreaList();
        }
    }

    /**
     * 方法说明 显示设备登出对话框
     *
     * @param s32TipRes 资源号id int
     */
    private void showLogoutDialog(int s32TipRes) {
        //登出时关闭推送
        PushUtil.reqPushEnable(false);
        // Push is switched off before the dialog appears, so it is off even if the dialog is never
        // confirmed.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(s32TipRes));

        //确定按钮
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                // The button cancels instead of dismissing, so both the button and the Back key
                // lead to onCancel, which closes the app, opens the splash screen and destroys
                // NetProcess. Touches outside the dialog are ignored.
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //退出应用并回到启动页
                AppUtil.exitApp(getActivity());
                startActivity(new Intent(m_context, MaSplashActivity.class));
                NetProcess.destroy();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 方法说明 请求天气数据
     *
     * @param city 城市
     */
    @SuppressLint("StaticFieldLeak")
    private void reqWeatherData(final String city) {
        // Shows the city name at once, then fetches the weather for it on a pool thread and parses
        // the body in onPostExecute on the main thread.
        m_tvAddress.setText(city);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Connection and socket timeouts are both 3000 ms, so a slow server ends in an
                    // exception, which is logged, and the task returns null.
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter("http.connection.timeout", 3000);
                    httpClient.getParams().setParameter("http.socket.timeout", 3000);
                    HttpPost httpPost = new HttpPost(WeatherUtil.createGetWeatherUri(city));

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    LogUtil.d("reqWeatherData Req:" + WeatherUtil.createGetWeatherUri(city));
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    // Only status 200 returns a body; any other code is logged and null is
                    // returned, which onPostExecute ignores.
                    if (s32Code == 200) {
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else {
                        LogUtil.d("s32Code:" + s32Code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                LogUtil.d("reqWeatherData Response:" + s);
                if (!TextUtils.isEmpty(s)) {
                    analysisWeatherData(s);
                }

                super.onPostExecute(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 方法说明 根据经纬度请求地址信息
     *
     * @param location 位置坐标
     */
    @SuppressLint("StaticFieldLeak")
    private void reqLocationData(final Location location) {
        // Turns the coordinates into an address through an HTTP request on a pool thread;
        // analysisLocationData then picks the city and starts the weather request.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter("http.connection.timeout", 3000);
                    httpClient.getParams().setParameter("http.socket.timeout", 3000);
                    HttpPost httpPost = new HttpPost(WeatherUtil.createGetLocationUri(location.getLatitude(),
                            location.getLongitude()));

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    LogUtil.d("reqLocationData Req:" + WeatherUtil.createGetLocationUri(location.getLatitude(),
                            location.getLongitude()));

                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    if (s32Code == 200) {
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else {
                        LogUtil.d("s32Code:" + s32Code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                LogUtil.d("reqLocationData Response:" + s);
                if (!TextUtils.isEmpty(s)) {
                    analysisLocationData(s);
                }

                super.onPostExecute(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 方法说明 解析利用经纬度获取的地址信息
     *
     * @param data 数据
     */
    private void analysisLocationData(String data) {
        // Needs status "ok", then scans each result's address components and stops at the first
        // city found, passing it to reqWeatherData.
        try {
            JSONObject jsonData = new JSONObject(data);
            if ("ok".equalsIgnoreCase(jsonData.getString("status"))) {
                JSONArray jsonArrayResults = jsonData.getJSONArray("results");
                for (int i = 0; i < jsonArrayResults.length(); i++) {
                    JSONObject jsonObjectResults = jsonArrayResults.getJSONObject(i);
                    JSONArray jsonArrayAddress = jsonObjectResults.getJSONArray("address_components");
                    for (int j = 0; j < jsonArrayAddress.length(); j++) {
                        JSONObject jsonAddressItem = jsonArrayAddress.getJSONObject(j);
                        JSONArray jsonArrayTypes = jsonAddressItem.getJSONArray("types");
                        // A component qualifies when its types array has exactly two entries, each
                        // either "locality" or "political"; for ["locality","political"] with
                        // long_name "San Jose" the city sent on is "SanJose", since spaces are
                        // removed.
                        if (jsonArrayTypes.length() == 2 &&
                                ("locality".equals(jsonArrayTypes.getString(0)) ||
                                        "political".equals(jsonArrayTypes.getString(0))) &&
                                ("locality".equals(jsonArrayTypes.getString(1)) ||
                                        "political".equals(jsonArrayTypes.getString(1)))) {
                            final String strCity = jsonAddressItem.getString("long_name").replace(" ", "");
                            if (!TextUtils.isEmpty(strCity)) {
                                reqWeatherData(strCity);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法说明 解析天气地址信息
     *
     * @param data 数据
     */
    private void analysisWeatherData(String data) {
        // Needs code "10000", then reads the first HeWeather5 entry and, if its status is "ok",
        // its "now" object.
        try {
            JSONObject jsonData = new JSONObject(data);
            if ("10000".equals(jsonData.getString("code"))) {
                // The loaded flag is set as soon as the code matches, so onLocationChanged stops
                // requesting even if later fields are missing.
                MaApplication.setIsLoadWeather(true);
                JSONArray jsonArrayHeWeather = jsonData.getJSONObject("result").getJSONArray("HeWeather5");
                if (jsonArrayHeWeather.length() > 0) {
                    JSONObject jsonObjectHeWeather = jsonArrayHeWeather.getJSONObject(0);
                    if ("ok".equalsIgnoreCase(jsonObjectHeWeather.getString("status"))) {
                        JSONObject jsonNow = jsonObjectHeWeather.getJSONObject("now");

                        // Condition and temperature sit in separate try blocks, so a missing
                        // condition code does not stop the temperature from showing.
                        try {
                            String strCode = jsonNow.getJSONObject("cond").getString("code");
                            m_tvWeather.setText(WeatherUtil.getResultString(strCode));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            String strTmp = jsonNow.getString("tmp");
                            m_tvTemperature.setText(strTmp + "℃");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Location updates trigger a lookup only while the weather has not been loaded;
        // analysisWeatherData sets that flag.
        if (!MaApplication.isLoadWeather() && location != null) {
            reqLocationData(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreateView before the fragment is torn down.
        if (m_broadcastReceiver != null) {
            m_context.unregisterReceiver(m_broadcastReceiver);
        }
        super.onDestroy();
    }
}
