/*
 * Fetches the cameras linked to one panel with two requests through NetManage and lists them by
 * name and channel. onCreate sends a count-only request. processRelateIpcList reads Total from the
 * reply and, when it is above 0, clears m_bIsTotal and asks for entries 0 to Total; that reply
 * fills m_listRelateIpc after filtering. m_handler passes on only replies whose last label is
 * GetRelateIpcList, and a timeout message closes the wait dialog. A tap looks the camera up in the
 * account's device list and opens the video screen that fits its type.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.view.LoadingDialog;
import com.glnk.MaIpcVideoGlnkActivity;

import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相关视频
 * The cameras linked to a panel (IT_DEV_ID), as the server lists them (Pat/GetRelateIpcList: first
 * the count, then the entries). A tap opens the camera's own video screen, chosen by its type as
 * from the device list.
 */
public class MaRelateVideoActivity extends MaBaseActivity {

    private String m_strDevId;
    /**
     * True while the count reply is awaited and false for the entries. It decides both how the
     * request is built and how the reply is read.
     */
    private boolean m_bIsTotal;
    /**
     * Count from the first reply, used as Index1 of the second request.
     */
    private int m_s32Total;

    /**
     * Linked cameras, each an entry of the reply (IpcId, Channel …).
     */
    private List<HashMap<String, Object>> m_listRelateIpc;
    private AdapterRelateIpc m_adapterRelateIpc;
    private LoadingDialog m_dialogWait;

    /**
     * Created with the activity, so its messages are handled on the main thread, where views may
     * be touched.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x1234:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document doc = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The last label names the request the reply answers; replies to other
                    // requests are ignored.
                    if ("GetRelateIpcList".equals(arrayLabels[arrayLabels.length - 1])) {
                        processRelateIpcList(doc, arrayLabels);
                    }
                    break;
                // Ends the wait at whichever step was pending; the list keeps its current rows.
                case 12287:
                    m_dialogWait.dismiss();
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
                default:
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dev);
        setBackButton();
        setTitle(R.string.all_ipc);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_listRelateIpc = new ArrayList<>();
        m_adapterRelateIpc = new AdapterRelateIpc();
        ListView lvRelateIpc = (ListView) findViewById(R.id.lv_setting);
        lvRelateIpc.setAdapter(m_adapterRelateIpc);
        lvRelateIpc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row keeps the raw IpcId, which goes through getStrValue before the lookup,
                // as everywhere else here.
                gotoVideoActivity(XmlDevice.getStrValue((String) m_listRelateIpc.get(position).get("IpcId")));
            }
        });

        m_dialogWait = new LoadingDialog(this);
        // Registered before the first request goes out, so its reply reaches m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        m_bIsTotal = true;
        reqGetRelateIpcList();
        // The dialog stays open until a reply ends a step or the timeout message arrives.
        m_dialogWait.show();
    }

    @Override
    protected void onResume() {
        // Registered again on every resume as well as in onCreate.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 请求相关IPC信息: with IsOnlyTotal only the count, otherwise the entries 0 to the count.
     */
    private void reqGetRelateIpcList() {
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Token", XmlDevice.setStrValue("APP"));
        hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hmData.put("ReqType", XmlDevice.setS32Value(0));
        // The count request sends -1 for both indexes. The entry request asks for 0 to Total, so a
        // Total of 3 gives Index0 0 and Index1 3.
        if (m_bIsTotal) {
            hmData.put("IsOnlyTotal", XmlDevice.setS32Value(1));
            hmData.put("Index0", XmlDevice.setS32Value(-1));
            hmData.put("Index1", XmlDevice.setS32Value(-1));
        } else {
            hmData.put("IsOnlyTotal", XmlDevice.setS32Value(0));
            hmData.put("Index0", XmlDevice.setS32Value(0));
            hmData.put("Index1", XmlDevice.setS32Value(m_s32Total));
        }
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetRelateIpcList", hmData);
        // The request uses the XML built above with the root Pat and the command GetRelateIpcList.
        NetManage.getSingleton().reqTap(bytesXml, 204);
    }

    private void processRelateIpcList(Document doc, String[] arrayLabels) {
        // A failed reply at either step closes the dialog, shows the failure tip and leaves the
        // list unchanged.
        if (!XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
            m_dialogWait.dismiss();
            ToastUtil.showTips(R.string.all_ctrl_fail);
            return;
        }
        if (m_bIsTotal) {
            // 第一步，获取IPC总数; none ends here with an empty list.
            m_s32Total = XmlDevice.getS32Value(XmlDevice.parseThird(doc).get("Total"));
            if (m_s32Total > 0) {
                m_bIsTotal = false;
                // The second request goes out while the dialog stays open.
                reqGetRelateIpcList();
            } else {
                m_dialogWait.dismiss();
            }
            return;
        }

        // 第二步，获取IPC具体的信息: entries without id or with a channel outside 0..62 are
        // dropped, and so is a repeat of a camera and channel already listed.
        m_dialogWait.dismiss();
        // Cleared before refilling so a repeated reply does not list cameras twice.
        m_listRelateIpc.clear();
        HashMap<String, Object> hmData = XmlDevice.parseLnList(doc, arrayLabels);
        List<HashMap<String, Object>> listIpcData = (List<HashMap<String, Object>>) hmData.get("Ln");
        if (listIpcData != null) {
            for (HashMap<String, Object> hmIpcData : listIpcData) {
                String strIpcId = XmlDevice.getStrValue((String) hmIpcData.get("IpcId"));
                int s32Channel = XmlDevice.getS32Value((String) hmIpcData.get("Channel"));
                // For example, Channel 63 or -1 is dropped, and Channel 0 is kept and shown as
                // CH1.
                if (TextUtils.isEmpty(strIpcId) || s32Channel < 0 || s32Channel >= 63) {
                    continue;
                }
                boolean bIsHave = false;
                for (HashMap<String, Object> hmTemp : m_listRelateIpc) {
                    String strTempId = XmlDevice.getStrValue((String) hmTemp.get("IpcId"));
                    int s32TempChannel = XmlDevice.getS32Value((String) hmTemp.get("Channel"));
                    // The match goes one way: a new id such as "P1234" on channel 0 repeats a
                    // listed "1234" on channel 0. Listed ids are never empty, because empty ones
                    // were skipped.
                    if (strIpcId.endsWith(strTempId) && s32Channel == s32TempChannel) {
                        bIsHave = true;
                        break;
                    }
                }
                if (!bIsHave) {
                    m_listRelateIpc.add(hmIpcData);
                }
            }
        }
        // Runs even when the reply has no Ln list, which leaves the list empty.
        m_adapterRelateIpc.notifyDataSetChanged();
    }

    /**
     * The camera's row of the account's device list, or null when the account has no such
     * device. The linked id may carry a prefix before the device id.
     */
    private HashMap<String, Object> getDevData(String strIpcId) {
        // The first device whose non-empty DevId ends the linked id wins. For example, the linked
        // id "P1234" matches the DevId "1234", so the order of the device list decides between two
        // suffixes that both fit.
        for (HashMap<String, Object> hmDev : MaApplication.getCtrlDevList()) {
            String strDevId = (String) hmDev.get("DevId");
            if (!TextUtils.isEmpty(strDevId) && strIpcId.endsWith(strDevId)) {
                return hmDev;
            }
        }
        return null;
    }

    /**
     * Opens the camera's video screen as the device list does for this type.
     */
    private void gotoVideoActivity(String strIpcId) {
        HashMap<String, Object> hmData = getDevData(strIpcId);
        if (hmData == null) {
            ToastUtil.showTips(R.string.all_dev_offline);
            return;
        }
        long s64DevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
        // Glnk and EnZhi cameras count as online whatever their state.
        if (XmlDevice.changeStrToS32((String) hmData.get("DevState")) == 0
                && !DeviceUtil.checkIsGlnk(s64DevType) && !DeviceUtil.checkIsEnZhi(s64DevType)) {
            ToastUtil.showTips(R.string.all_dev_offline);
            return;
        }

        Intent intent;
        // The first check that matches picks the screen, so the order matters for types that pass
        // more than one check. Types that match no check open MaVideoActivity, as DvrGd does.
        if (DeviceUtil.checkIsFishEye(s64DevType)) {
            intent = new Intent(this, MaFishEyeExActivity.class);
        } else if (DeviceUtil.checkIsIpc(s64DevType)) {
            intent = new Intent(this, MaIpcVideoActivity.class);
        } else if (DeviceUtil.checkIsDvrGd(s64DevType)) {
            intent = new Intent(this, MaVideoActivity.class);
        } else if (DeviceUtil.checkIs99H265(s64DevType)) {
            intent = new Intent(this, MaIpcVideoEasyActivity.class);
        } else if (DeviceUtil.checkIsGlnk(s64DevType)) {
            intent = new Intent(this, MaIpcVideoGlnkActivity.class);
        } else if (DeviceUtil.checkIsEnZhi(s64DevType)) {
            intent = new Intent(this, MaIpcVideoEnZhiActivity.class);
        } else if (DeviceUtil.checkIsDvrJsonB0(s64DevType) || DeviceUtil.checkIsDvrJsonB1(s64DevType)) {
            intent = new Intent(this, MaVideoHomeActivity.class);
        } else {
            intent = new Intent(this, MaVideoActivity.class);
        }
        // The whole device row is passed under IT_HMDATA.
        intent.putExtra("IT_HMDATA", hmData);
        startActivity(intent);
        // The device's own DevId, not the linked id, is recorded as the controlled device.
        MaApplication.setCtrlDevId((String) hmData.get("DevId"));
    }

    private class AdapterRelateIpc extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listRelateIpc.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return m_listRelateIpc.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated once and reused; its views are still looked up on every call.
            if (convertView == null) {
                convertView = View.inflate(MaRelateVideoActivity.this, R.layout.item_common_h, null);
            }
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ivIcon.setBackgroundResource(R.drawable.index_module_ipc);

            // Name of the camera in the device list, else its id, with the linked channel (1-based).
            String strIpcId = XmlDevice.getStrValue((String) getItem(position).get("IpcId"));
            int s32Channel = XmlDevice.getS32Value((String) getItem(position).get("Channel"));
            // Looks the name up in the device list each time the row is drawn.
            HashMap<String, Object> hmDev = getDevData(strIpcId);
            String strName = hmDev == null ? null : (String) hmDev.get("DevAlias");
            // For example, the alias "Garage" with Channel 0 shows "Garage  CH1", and with no
            // alias the decoded IpcId takes its place.
            tvName.setText((TextUtils.isEmpty(strName) ? strIpcId : strName) + "  CH" + (s32Channel + 1));
            return convertView;
        }
    }
}
