/*
 * Main screen that splits the controllable device list into panel-type and video-type lists and
 * routes each button tap to the video, host, SMS, alarm or settings screens. A refresh runs as a
 * chain of requests. regGetAreaList sends GetAreaList, and m_handler stores the returned areas and
 * then calls regGetDevList. regGetDevList then pages through GetDevList replies, using the current
 * list size as the offset, until the reported total is reached. m_bIsUpdateDevList stops a second
 * chain from starting while one runs, and each outcome the handler reaches either clears it or
 * continues the chain. Broadcasts trigger either a local re-split or a full refresh.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.MaApplication;
import com.activity.sms.MaIndexActivity;
import com.activity.wpro.slidingmenu.MainSlidingFragmentActivity;
import com.activity.wpro.slidingmenu.SlidingMenu;
import com.database.MaDataBase;
import com.fragment.MaSettingFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetProcess;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Wp主页面
 */
@SuppressLint("StaticFieldLeak")
public class WpMainActivity extends MainSlidingFragmentActivity implements View.OnClickListener {
    /**
     * 主机类设备列表
     */
    private List<HashMap<String, Object>> m_listMapHostDev;
    /**
     * 视频类设备列表
     */
    private List<HashMap<String, Object>> m_listMapVideoDev;
    /**
     * 可控类设备列表
     */
    private List<HashMap<String, Object>> m_listMapCtrlDev;
    /**
     * 数据库管理类
     */
    private MaDataBase m_dataBase;
    /**
     * 全部设备是否正在更新
     */
    private boolean m_bIsUpdateDevList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_main);
        // Replies from NetManage reach this screen only through m_handler. The same call in
        // onResume registers the handler again each time the screen returns to the front.
        NetManage.getSingleton().registerHandler(m_handler);
        ViewUtil.setViewListener(this, R.id.iv_dvr, this);
        ViewUtil.setViewListener(this, R.id.iv_host, this);
        ViewUtil.setViewListener(this, R.id.iv_sms, this);
        ViewUtil.setViewListener(this, R.id.iv_settings, this);
        ViewUtil.setViewListener(this, R.id.tv_alarm_info, this);
        ViewUtil.setViewListener(this, R.id.iv_back, this);
        m_listMapHostDev = new ArrayList<>();
        m_listMapVideoDev = new ArrayList<>();
        m_listMapCtrlDev = MaApplication.getCtrlDevList();
        m_dataBase = new MaDataBase();

        // The lists created just above must exist before updateData, because initData clears and
        // refills them.
        initMenu();
        updateData();
        registerBroadcastReceiver();
        if (PushUtil.isNotificationEnableMa()) {// 需要Push提醒
            PushUtil.showNotificationDialog(this);
        }
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_MAIN_DEV_LIST");// 更新全局设备列表
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");// 更新报警状态
        registerReceiver(m_broadcastReceiver, intentFilter);
    }

    /**
     * 更新显示列表
     */
    private void updateData() {
        initData();
        // A network refresh runs only when the application flag asks for one. m_handler clears
        // that flag as soon as any GetAreaList reply arrives.
        if (MaApplication.isUpdateAreaDevList()) {
            reqUpdateDeviceList();
        }
    }

    /**
     * 填充可用设备列表
     */
    private void initData() {
        // Both lists are cleared first so that repeated calls, such as the one from the alarm
        // broadcast, do not add the same devices twice.
        m_listMapHostDev.clear();
        m_listMapVideoDev.clear();
        for (int i = 0; i < m_listMapCtrlDev.size(); i++) {
            final HashMap<String, Object> hmData = m_listMapCtrlDev.get(i);
            // DevType arrives as a string and is converted before the panel check. Every device
            // that is not a panel goes to the video list, so there is no third group.
            final long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
            if (DeviceUtil.checkIsPanel(s64DevType)) {// 主机类设备
                m_listMapHostDev.add(hmData);
            } else {// 视频类设备
                m_listMapVideoDev.add(hmData);
            }
        }
        // Publishing both lists lets other screens read the same split without redoing it.
        MaApplication.setHostDevList(m_listMapHostDev);
        MaApplication.setVideoDevList(m_listMapVideoDev);
    }

    /**
     * 全局设备列表更新
     */
    public void reqUpdateDeviceList() {
        regGetAreaList(m_s32ReqMarkMain);
    }

    /**
     * 注册获取区域列表
     */
    private void regGetAreaList(final int s32ReqMark) {
        // Only one refresh chain can run at a time, and a call made while the flag is set is
        // dropped. The flag is cleared in m_handler when the chain ends or fails.
        if (!m_bIsUpdateDevList) {
            m_bIsUpdateDevList = true;
            // The request XML is built on a pool thread, and onPostExecute hands the bytes to
            // NetManage on the main thread. The reply comes back later through m_handler, not
            // through this task.
            new AsyncTask<Integer, Void, byte[]>() {

                @Override
                protected byte[] doInBackground(Integer... params) {
                    final HashMap<String, String> editMapLabel = new HashMap<>();
                    editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
                    editMapLabel.put("ReqMark", XmlDevice.setS32Value(params[0]));
                    return XmlDevice.setSimplePara("Pat", "GetAreaList", editMapLabel, R.array.GetAreaList);
                }

                @Override
                protected void onPostExecute(byte[] result) {
                    super.onPostExecute(result);
                    NetManage.getSingleton().reqTap(result, 7);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s32ReqMark);
        }
    }

    /**
     * 注册设备列表
     *
     * @param s32ReqMark 请求标识
     */
    private void regGetDevList(final int s32ReqMark) {
        new AsyncTask<Integer, Void, byte[]>() {

            @Override
            protected byte[] doInBackground(Integer... params) {
                final HashMap<String, String> editMapLabel = new HashMap<>();
                editMapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
                editMapLabel.put("ReqMark", XmlDevice.setS32Value(params[0]));
                // OffPos is the number of devices already held, which makes the requests page
                // through the list. For example, the first request after a successful area reply
                // sends 0; if that page holds 20 devices, the next request sends 20.
                editMapLabel.put("OffPos", XmlDevice.setS32Value(m_listMapCtrlDev.size()));
                return XmlDevice.setSimplePara("Pat", "GetDevList", editMapLabel, R.array.GetDevList);
            }

            @Override
            protected void onPostExecute(byte[] result) {
                super.onPostExecute(result);
                NetManage.getSingleton().reqTap(result, 8);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s32ReqMark);
    }

    /**
     * 设置滑动菜单栏
     */
    private void initMenu() {
        Fragment leftMenuFragment = new MaSettingFragment();
        setBehindContentView(R.layout.left_menu_frame);
        // The left sliding menu hosts MaSettingFragment, which the settings button opens through
        // showMenu.
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, leftMenuFragment).commit();

        SlidingMenu menu = getSlidingMenu();
        menu.setTouchModeAbove(0);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dvr:// 控制播放管理，若没有摄像头，前往添加
                final String strSelectVideoDevId = MaApplication.getSelectVideoDevId();
                // With no video device at all, the tap opens the add-device screen instead of the
                // video screen.
                if (m_listMapVideoDev.size() == 0) {
                    startActivity(new Intent(this, WpAddDevActivity.class));
                    return;
                }
                final String strVideoDevId;
                // The stored selection is used only if it is non-empty and still present in the
                // database. Otherwise the first video device is chosen and saved as the new
                // selection.
                if (TextUtils.isEmpty(strSelectVideoDevId) || !m_dataBase.isExistDevId(strSelectVideoDevId)) {
                    strVideoDevId = (String) m_listMapVideoDev.get(0).get("DevId");
                    MaApplication.setSelectVideoDevId(strVideoDevId);
                } else strVideoDevId = strSelectVideoDevId;
                final Intent itVideoIndex = new Intent(this, WpVideoActivity.class);
                itVideoIndex.putExtra("IT_DEV_ID", strVideoDevId);
                startActivity(itVideoIndex);
                break;
            case R.id.iv_host:// 控制设备管理，若没有主机类设备，前往添加
                final String strSelectHostDevId = MaApplication.getSelectHostDevId();
                // Same rule as the video branch, applied to panel-type devices and the host
                // selection.
                if (m_listMapHostDev.size() == 0) {
                    startActivity(new Intent(this, WpAddDevActivity.class));
                    return;
                }
                final String strHostDevId;
                if (TextUtils.isEmpty(strSelectHostDevId) || !m_dataBase.isExistDevId(strSelectHostDevId)) {
                    strHostDevId = (String) m_listMapHostDev.get(0).get("DevId");
                    MaApplication.setSelectHostDevId(strHostDevId);
                } else strHostDevId = strSelectHostDevId;
                final Intent itB2cIndex = new Intent(this, WpB2cIndexNewActivity.class);
                itB2cIndex.putExtra("IT_DEV_ID", strHostDevId);
                startActivity(itB2cIndex);
                break;
            case R.id.iv_sms:// 短信机模块管理
                startActivity(new Intent(this, MaIndexActivity.class));
                break;
            case R.id.iv_settings:// 设置页面
                getSlidingMenu().showMenu();
                break;
            case R.id.tv_alarm_info:// 报警信息的查询
                startActivity(new Intent(this, WpAlarmInfoActivity.class));
                break;
            case R.id.iv_back:
                // The task is moved to the background rather than the activity being finished, so
                // the screen and its handler stay alive.
                moveTaskToBack(false);
                break;
        }
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String strAction = intent.getAction();
            // An alarm-status update only re-splits the list already held, with no network
            // request, while a device-list update starts the full request chain.
            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {// 更新报警状态
                initData();
            } else if ("ACTION_UPDATE_MAIN_DEV_LIST".equals(strAction)) {// 更新全局设备列表
                reqUpdateDeviceList();
            }
        }
    };

    /**
     * 注册处理请求
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what equal to 4660 are handled. The last label of the returned
            // document tells which request the reply answers.
            if (msg.what == 4660) {
                final StructDocument stDocument = (StructDocument) msg.obj;
                final String[] arrayLabels = stDocument.getArrayLabels();
                final String lastLabel = arrayLabels[arrayLabels.length - 1];
                if ("GetAreaList".equals(lastLabel)) {
                    // The application flag is cleared on any GetAreaList reply, whether or not it
                    // carries a valid list.
                    MaApplication.setIsUpdateAreaDevList(false);
                    new AsyncTask<StructDocument, Void, Integer>() {

                        @Override
                        protected Integer doInBackground(StructDocument... params) {
                            final StructDocument stDocument = params[0];
                            final Document document = stDocument.getDocument();
                            final String labels[] = stDocument.getArrayLabels();
                            final HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(document, labels);
                            final String strError = (String) hmData.get("Err");
                            if ("00".equals(strError)) {
                                final int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                                @SuppressWarnings("unchecked")
                                final List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
                                // The area list is accepted only when Err is "00" and the number
                                // of Ln entries equals Total exactly. m_s32UserType chooses
                                // between sub-area storage and main-area storage.
                                if (listMap.size() == s32Total) {
                                    if (m_s32UserType == 8) {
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
                                // The held device list is emptied so that the first GetDevList
                                // request sends offset 0. The following pages are appended to this
                                // emptied list.
                                m_listMapCtrlDev.clear();
                                regGetDevList(m_s32ReqMarkMain);
                            } else {
                                m_bIsUpdateDevList = false;
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stDocument);
                } else if ("GetDevList".equals(lastLabel)) {
                    new AsyncTask<StructDocument, Void, Integer>() {
                        /**
                         * 本次获取的设备列表
                         */
                        private List<HashMap<String, Object>> m_listMapNew;

                        @SuppressWarnings("unchecked")
                        @Override
                        protected Integer doInBackground(StructDocument... params) {
                            final StructDocument stDocument = params[0];
                            final Document document = stDocument.getDocument();
                            final String labels[] = stDocument.getArrayLabels();
                            final HashMap<String, Object> hmData = XmlDevice.parseLnListNoType(document, labels);
                            final String strError = (String) hmData.get("Err");
                            if ("00".equals(strError)) {
                                final int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                                final List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hmData.get("Ln");
                                m_listMapNew = listMap;
                                // Completion is judged on the held devices plus this page. For
                                // example, with Total 45, 40 held and a page of 5, 45 ≥ 45 gives
                                // 100. With a page of 3 the size is 43, which gives 101, and
                                // another page is requested.
                                final List<HashMap<String, Object>> listMapAll = new ArrayList<>(m_listMapCtrlDev);
                                listMapAll.addAll(listMap);
                                // The database is written only once, with the complete combined
                                // list, never page by page.
                                if (listMapAll.size() >= s32Total) {
                                    if (m_s32UserType == 8) {
                                        m_dataBase.insertSubDeviceInfo(listMapAll);
                                    } else {
                                        m_dataBase.insertDeviceInfo(listMapAll);
                                    }
                                    return 100;
                                }
                                return 101;// 需要继续更新设备列表
                            }
                            return -1;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            if (result == 100 || result == 101) {
                                // The page is appended for both 100 and 101, so the next request's
                                // OffPos advances past it.
                                m_listMapCtrlDev.addAll(m_listMapNew);
                            }
                            switch (result) {
                                case 100:
                                    if (m_s32UserType == 8) {
                                        MaApplication.setSubDevList(m_listMapCtrlDev);
                                    } else {
                                        MaApplication.setMainDevList(m_listMapCtrlDev);
                                    }
                                    // When P2P is available it is initialised; otherwise every
                                    // device gets connection mode 5 saved under its DevId.
                                    if (SharedPreferencesUtil.isHaveP2p()) {
                                        NetProcess.initP2P();
                                    } else {
                                        for (int i = 0; i < m_listMapCtrlDev.size(); i++) {
                                            SharedPreferencesUtil.saveConnectionMode((String) m_listMapCtrlDev.get(i).get("DevId"), 5);
                                        }
                                    }
                                    // The lists are re-split only after the whole device list has
                                    // arrived. The refresh flag is then released.
                                    initData();
                                    m_bIsUpdateDevList = false;
                                    ToastUtil.showTips(R.string.setting_device_list_update_success);
                                    break;
                                case 101:
                                    regGetDevList(m_s32ReqMarkMain);
                                    break;
                                case -1:
                                    m_bIsUpdateDevList = false;
                                    ToastUtil.showTips(R.string.login_fail);
                                    break;
                                default:
                                    m_bIsUpdateDevList = false;
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                    break;
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stDocument);
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void onDestroy() {
        // This undoes the registration made in onCreate.
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        super.onDestroy();
    }
}
