/*
 * Lists a device's storage disks with paged GetHardDiskList requests and lets a user with
 * permission code 66 format one by long-pressing its row. onCreate asks for the first page at
 * offset 0 and shows the wait dialog, and every 4660 reply dismisses it. processGetHdd appends
 * rows and asks for the next page until the reported total is reached. A long-press opens a
 * confirmation; reqHddFormat then sends FormatHardDisk, and the reply shows either a notice dialog
 * or a failure tip.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingHddActivity extends MaBaseActivity {
    private static String m_strSecondLabel = "Client";
    private static String m_strThirdLabelGet = "GetHardDiskList";
    private String m_strDevId;
    private LinearLayout m_llRoot;
    /**
     * Device type from the intent (0 if absent); it chooses between the IPC prompt text and the
     * disk prompt text.
     */
    private long m_s64DevType;

    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    /**
     * Collects the raw label maps of every page received, plus the total and offset of the latest
     * page.
     */
    private StructMuxList m_stMutlHashMapList;
    private LoadingDialog m_dialogWait;
    /**
     * Makes sure the prompt text is added only once, even though every page reply goes through the
     * same branch.
     */
    private boolean m_bPromptAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_save_info);
        setBackButton();
        NetManage.getSingleton().registerHandler(m_handler);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_stMutlHashMapList = new StructMuxList();
        ListView lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
        m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
        // The header row sits at ListView position 0, so ListView positions are one ahead of the
        // adapter's rows.
        View viewHead = LayoutInflater.from(this).inflate(R.layout.item_head_three_column, null);
        lvSettingSystem.addHeaderView(viewHead);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);

        lvSettingSystem.setAdapter(m_adapterXmlParam);

        m_dialogWait = new LoadingDialog(this);

        // Without permission 66, no long-press listener is set and formatting cannot be started.
        if (JurisdictionUtil.checkJurisdictionCode(66)) {
            lvSettingSystem.setOnItemLongClickListener(m_onItemLongClickListener);
        }

        HashMap<String, String> hmLabel = new HashMap<String, String>();
        // The first page starts at offset 0; the request also names the Total, Offset and Ln
        // labels.
        hmLabel.put("Offset", XmlDevice.setS32Value(0));
        byte[] byData = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet,
                hmLabel, new String[]{"Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(byData, 41222);
        m_dialogWait.show();
    }

    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    AdapterView.OnItemLongClickListener m_onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id) {
            // ListView gives its header a negative id, so a long-press on the header is ignored
            // and not consumed.
            if (id < 0) {
                return false;
            }
            // The adapter's id for the row becomes the disk position, shown in the dialog and sent
            // in the format request.
            showUserDialog((int) parent.getAdapter().getItemId(s32Position));
            return true;
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660: {
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document tempDoc = stDocument.getDocument();
                    String[] s32XmlItems = stDocument.getArrayLabels();
                    String strJsonLabel = s32XmlItems[s32XmlItems.length - 1];
                    // Dismissed on any 4660 reply, including page and format replies.
                    m_dialogWait.dismiss();
                    if (m_strThirdLabelGet.equals(strJsonLabel)) {
                        if (JurisdictionUtil.checkJurisdictionCode(66) && !m_bPromptAdded) {
                            m_bPromptAdded = true;
                            TextView tvPrompt = new TextView(SettingHddActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(20, 0, 20, 0);
                            tvPrompt.setLayoutParams(params);
                            if (DeviceUtil.checkIsIpc(m_s64DevType)) {
                                tvPrompt.setText(R.string.setting_tf_card_info_prompt);
                            } else {
                                tvPrompt.setText(R.string.setting_hdd_long_formatint);
                            }
                            tvPrompt.setGravity(Gravity.CENTER);
                            tvPrompt.setTextSize(14);
                            tvPrompt.setBackgroundResource(R.color.transparent);
                            // Index 1 places the prompt directly after the first child of the root
                            // layout.
                            m_llRoot.addView(tvPrompt, 1);
                        }
                        processGetHdd(tempDoc);
                    } else if ("FormatHardDisk".equals(strJsonLabel)) {
                        // A successful format reply shows the format prompt dialog, a failed one a failure tip.
                        if (XmlDevice.parseReqIsSuccess(tempDoc, s32XmlItems)) {
                            showPromptDialog();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                }
                break;
            }
            return false;
        }
    });

    /**
     * Shown after a successful format reply; its only button closes it.
     */
    private void showPromptDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingHddActivity.this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.setting_hdd_formatint);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Each entry that has TotalVol becomes a row of type 24. TotalVol is the title, UnusedVol the
     * content and the mapped status name the second content. Entries without TotalVol get no row.
     */
    private void processGetHdd(Document tempDoc) {
        StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(tempDoc, m_strSecondLabel, m_strThirdLabelGet);
        if (stMutilList != null) {
            String[] hddStatusName = getResources().getStringArray(R.array.HddStatusName);
            for (int i = 0; i < stMutilList.getLabelData().size(); i++) {
                HashMap<String, String> hmLabel = stMutilList.getLabelData().get(i);
                StructXmlParam stEditItem = new StructXmlParam();
                if (hmLabel.containsKey("TotalVol") && hmLabel.get("TotalVol") != null) {
                    stEditItem.setTitle(XmlDevice.getStrValue(hmLabel.get("TotalVol")));
                    if (hmLabel.containsKey("UnusedVol") && hmLabel.get("UnusedVol") != null) {
                        stEditItem.setContent(XmlDevice.getStrValue(hmLabel.get("UnusedVol")));
                    }
                    if (hmLabel.containsKey("Status") && hmLabel.get("Status") != null) {
                        int s32Status = XmlDevice.getS32Value(hmLabel.get("Status"));
                        // A status code beyond the HddStatusName array leaves the status column
                        // empty.
                        if (s32Status < hddStatusName.length) {
                            stEditItem.setContent2(hddStatusName[s32Status]);
                        }
                    }

                    stEditItem.setType(24);
                    m_listStructXmlParam.add(stEditItem);
                }
            }

            // Rows and raw maps are appended and never cleared, because each reply holds only one
            // page.
            m_stMutlHashMapList.getLabelData().addAll(stMutilList.getLabelData());
            m_stMutlHashMapList.setTotal(stMutilList.getTotal());
            m_stMutlHashMapList.setOffset(stMutilList.getOffset());
            // Next offset = entries in this page + this page's offset. For example, with total 5,
            // offset 0 and 4 entries, 4 < 5 asks for offset 4; a reply of 1 entry then gives 5,
            // and paging stops. Entries skipped for lacking TotalVol still count here.
            int s32Offset = stMutilList.getLabelData().size() + stMutilList.getOffset();
            if (s32Offset < stMutilList.getTotal()) {
                HashMap<String, String> hmLabel = new HashMap<String, String>();
                hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
                // Follow-up page requests send only the Offset value, without the label list of
                // the first request.
                byte[] byData = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, hmLabel);
                NetManage.getSingleton().reqTap(byData, 41222);
            }

            m_adapterXmlParam.setContentEditMode(false);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    private void showUserDialog(final int s32Position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        // The position is shown one-based, so position 0 reads as 1.
        builder.setMessage(getString(R.string.setting_hdd_tips_format) + " " + (s32Position + 1) + "?");
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int s32WhichButton) {
                dialog.dismiss();
                // The format request is sent only after the user confirms.
                reqHddFormat(s32Position);
            }
        });
        builder.create().show();
    }

    private void reqHddFormat(int s32Position) {
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        // Pos carries the same value shown minus one in the dialog.
        hmLabel.put("Pos", XmlDevice.setS32Value(s32Position));
        byte[] byData = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, "FormatHardDisk", hmLabel);
        NetManage.getSingleton().reqTap(byData, 41222);
        // The wait dialog stays up until the format reply arrives.
        m_dialogWait.show();
    }
}
