/*
 * Shows which alarm events send push notifications for one device and lets the user turn each one
 * on or off. onCreate copies the known alarm events, registers m_handler with NetManage and sends
 * a GetAlarmSwitch request. The reply reaches m_handler, which hands it to loadData; loadData
 * parses it off the main thread and keeps only events in the known list as switch rows. Toggling a
 * row stores its position and value, then sends SetAlarmSwitch. The handler writes that stored
 * value into the row only after the device confirms it. A loading dialog is shown for each request
 * and dismissed when its reply is handled.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.MaApplication;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaAlarmPushSwitchActivity extends MaBaseActivity {

    private List<String> m_listAlarmShow;                   // 描述
    private List<StructXmlParam> m_listXmlParam;            // 适配器数据源
    private AdapterXmlParam m_adapterXmlParam;              // 适配器
    private String m_strDevId;                              // 当前选中设备Id
    private LoadingDialog m_dialogWait;                     // 加载提示框
    /**
     * Written by the adapter callback just before SetAlarmSwitch is sent and read back in
     * m_handler when the reply arrives, so it ties the reply to the row that was toggled.
     */
    private int m_s32SelectPosition;                        // 选中位置
    private String m_strSelectPositionValue;                // 选中位置值

    /**
     * 主线程控制Handler
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Device XML replies arrive with this code. The last element of arrayLabels names
                // the request being answered, and that name selects the branch below.
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("GetAlarmSwitch".equals(lastLabel)) {
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            loadData(document, arrayLabels);
                        } else {
                            changeState(2);
                        }
                    } else if ("SetAlarmSwitch".equals(lastLabel)) {
                        // The dialog is dismissed for every SetAlarmSwitch reply, success or
                        // failure, before the result is checked.
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // The row keeps its previous value unless the device reports success,
                            // so after a failed write the list data still holds the old setting.
                            m_listXmlParam.get(m_s32SelectPosition).setXmlVal(m_strSelectPositionValue);
                            m_adapterXmlParam.notifyDataSetChanged();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
            }
            // Returning false leaves the message unconsumed, so the Handler's own handleMessage
            // also runs; a plain Handler does nothing there.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 载入布局
        setContentView(R.layout.activity_setting_system);

        // 设置标题
        setBackButton();
        setTitle(R.string.setting_push_switch);

        // 获取View
        ListView lvList = (ListView) findViewById(R.id.lv_setting_system);

        // 创建等待框
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setCanceledOnTouchOutside(false);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_listAlarmShow = new ArrayList<>();
        // Copied into a new list because loadData removes matched entries from it, and this keeps
        // those removals out of the list AlarmUtil returns.
        m_listAlarmShow.addAll(AlarmUtil.getAlarmList());

        m_listXmlParam = new ArrayList<>();

        // 适配器
        m_adapterXmlParam = new AdapterXmlParam(MaAlarmPushSwitchActivity.this, m_listXmlParam);
        // 设置回调事件
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {

            @Override
            public void onVideoCallBack(int nWhat, int position, String bEnable) {
                switch (nWhat) {
                    case 0:// 开关切换
                        m_s32SelectPosition = position;
                        m_strSelectPositionValue = bEnable;
                        // The label is the raw event name that loadData stored with setLabel. The
                        // switch goes out as 1 for on and 0 for off, the same encoding loadData
                        // reads with s32AlarmSwitch == 1.
                        regSetAlarmSwitch(m_listXmlParam.get(position).getLabel(), XmlDevice.getBolValue(bEnable) ? 1 : 0);
                        break;
                }
            }
        });

        lvList.setAdapter(m_adapterXmlParam);

        // 注册监听
        NetManage.getSingleton().registerHandler(m_handler);

        // The handler is registered before this call, so the reply to the first read can reach it.
        regGetAlarmSwitch();

    }

    @Override
    protected void onResume() {
        // Repeats the onCreate registration each time the screen comes back to the foreground.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 请求获取推送开关
     */
    private void regGetAlarmSwitch() {
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("ReqAccount", XmlDevice
                .setStrValue(MaApplication.getAccount()));
        editMapLabel.put("Token", XmlDevice
                .setStrValue("APP"));
        editMapLabel.put("DevId", XmlDevice
                .setStrValue(m_strDevId));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat",
                "GetAlarmSwitch",
                editMapLabel);
        // Request code 40 reads the switches. The wait dialog opened here is closed in loadData
        // once the rows are built, or in m_handler if the read fails.
        NetManage.getSingleton().reqTap(bytesXml, 40);
        // The dialog is shown after the request is queued, and m_handler or loadData dismisses it.
        changeState(1);
    }

    /**
     * 请求设置推送开关
     *
     * @param alarmEvent  -- 报警事件
     * @param alarmSwitch -- 开关
     */
    private void regSetAlarmSwitch(String alarmEvent, int alarmSwitch) {
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("ReqAccount", XmlDevice
                .setStrValue(MaApplication.getAccount()));
        editMapLabel.put("Token", XmlDevice
                .setStrValue("APP"));
        editMapLabel.put("DevId", XmlDevice
                .setStrValue(m_strDevId));

        editMapLabel.put("AlarmEvent", XmlDevice
                .setStrValue(alarmEvent));
        editMapLabel.put("AlarmSwitch", XmlDevice
                .setS32Value(alarmSwitch));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat",
                "SetAlarmSwitch",
                editMapLabel);
        // Request code 41 writes a single event's switch. The busy dialog shown next stays up
        // until m_handler gets the SetAlarmSwitch reply.
        NetManage.getSingleton().reqTap(bytesXml, 41);
        changeState(1);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadData(final Document document, final String[] arrayLabels) {
        // Rows are collected here on the worker thread and merged into m_listXmlParam only in
        // onPostExecute on the main thread, so the adapter's list is never changed from the
        // background.
        final List<StructXmlParam> listNew = new ArrayList<>();
        new AsyncTask<String, Object, String>() {

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(document, arrayLabels);
                // If the reply has no Ln entry, or the entry is null, no rows are built, but
                // onPostExecute still runs and dismisses the dialog.
                if (hmLabel.containsKey("Ln")) {
                    if (hmLabel.get("Ln") == null)
                        return null;
                    List<HashMap<String, String>> listHm = (List<HashMap<String, String>>) hmLabel.get("Ln");
                    for (int i = 0; i < listHm.size(); i++) {
                        HashMap<String, String> hashMap = listHm.get(i);
                        String strAlarmEvent = XmlDevice.getStrValue(hashMap.get("AlarmEvent"));
                        int s32AlarmSwitch = XmlDevice.getS32Value(hashMap.get("AlarmSwitch"));
                        // Each reply entry is matched against the events not yet used. A match is
                        // removed, so an event repeated in the reply yields only one row, and
                        // events not in the known list are skipped. Example: known [A, B], reply
                        // A, C, A gives one row, A. Rows follow the reply's order.
                        for (int j = 0; j < m_listAlarmShow.size(); j++) {
                            if (m_listAlarmShow.get(j).equals(strAlarmEvent)) {
                                StructXmlParam structEditItem = new StructXmlParam();
                                // Only a switch value of exactly 1 counts as on; any other number
                                // is stored as off.
                                structEditItem.setXmlVal(XmlDevice.setBolValue(s32AlarmSwitch == 1));
                                structEditItem.setOptionName(AlarmUtil.getAlarmString(strAlarmEvent));
                                structEditItem.setLabel(strAlarmEvent);
                                listNew.add(structEditItem);
                                m_listAlarmShow.remove(j);
                                break;
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(String bResult) {
                changeState(2);
                m_listXmlParam.addAll(listNew);
                m_adapterXmlParam.notifyDataSetChanged();
                super.onPostExecute(bResult);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 状态切换
     *
     * @param state -- 状态
     */
    private void changeState(int state) {
        // Only 1 (show) and 2 (dismiss) have an effect; any other value is ignored.
        switch (state) {
            case 1:// 繁忙
                m_dialogWait.show();
                break;
            case 2:// 完成
                m_dialogWait.dismiss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity's window goes away.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }
}
