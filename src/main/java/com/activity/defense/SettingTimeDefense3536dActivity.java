/*
 * Shows a device's timed arm/disarm entries and lets the user edit one entry's start time, mode
 * and zones through three chained dialogs, then sends that entry back. onCreate registers
 * m_handler and calls reqData, which requests one page of entries. The handler routes each
 * response by its last label: Get responses go to processGetDefenseTime, which appends rows and
 * pages on until the device's total is reached. Tapping a row opens showTimeDialog, then
 * showTypeDialog, then showZoneDialog, and finally setReqNewSimple. These steps share their state
 * through m_s32SelectPosition, m_s32SelectType and arraySelectZone.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 定时布撤防设置界面
 */
public class SettingTimeDefense3536dActivity extends MaBaseActivity {
    /**
     * Kept as a field so the time dialog's OK and Cancel listeners can dismiss the dialog that
     * contains them.
     */
    private Dialog m_dialogWin;
    private WheelUtil m_wheelUtil;
    private String m_strDevId;
    private StructMuxList m_stMuxList;
    /**
     * Position is the tapped row's index in m_listStructXmlParam and is later sent as Pos; type is
     * the mode picked in the type dialog and is later sent as Operate.
     */
    private int m_s32SelectType, m_s32SelectPosition;
    private AdapterXmlParam m_simpleTextAdapter;
    private List<StructXmlParam> m_listStructXmlParam;
    /**
     * Four zone flags; flag i mirrors bit i of the row's Area value (see initArea and getArea).
     */
    private boolean[] arraySelectZone;
    /**
     * Set when a save is sent and cleared when the Set response arrives, so the zone dialog cannot
     * send a second save in the meantime.
     */
    private boolean m_bIsSaving;
    /**
     * These codes are both the Operate values and the item indices of the type dialog, so a
     * selected index can be stored without conversion.
     */
    private final int CMD_DISARM = 0;
    private final int CMD_STAY = 1;
    private final int CMD_ARM = 2;
    private ImageView m_ivLoading;//loading图标
    private AnimationDrawable m_loadAnim;//loading动画

    /**
     * The Get label is also compared against incoming responses to tell list pages from save
     * results.
     */
    private String m_strSecondLabel = "Client";
    private String m_strThirdLabelGet = "GetXuNewArmTimer";
    private String m_strThirdLabelSet = "SetXuNewArmTimer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.time_defensing);
        setBackButton();
        // Registered before the first request so the first page's response reaches m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        //loading的初始化
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The image is cleared so that only the animated background is visible.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        ListView lvSettingTimeDefense = (ListView) findViewById(R.id.lv_setting_system);
        m_listStructXmlParam = new ArrayList<>();
        m_stMuxList = new StructMuxList();
        // Placeholder only; initArea overwrites all four flags before the zone dialog reads them.
        arraySelectZone = new boolean[]{true, false, true, false};
        //长度为4对应4个区域，区域值最大是15，1为选中0为未选中
        m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
        lvSettingTimeDefense.setAdapter(m_simpleTextAdapter);
        lvSettingTimeDefense.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                m_s32SelectPosition = s32Position;
                StructXmlParam structXmlParam = m_listStructXmlParam.get(s32Position);
                showTimeDialog(structXmlParam.getTitle());
            }
        });
        // Paging starts at offset 0; processGetDefenseTime asks for the following pages.
        reqData(0);
    }

    @Override
    protected void onResume() {
        // Registered again on resume so responses still reach this screen after returning from
        // another one.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 请求数据
     *
     * @param index 偏移量
     */
    private void reqData(int index) {
        // The spinner is shown here and hidden by m_handler when the response arrives.
        changeState(1);
        HashMap<String, String> hmEditLabel = new HashMap<>();
        // Offset is the index of the first entry wanted in this page.
        hmEditLabel.put("Offset", XmlDevice.setS32Value(index));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet,
                hmEditLabel, new String[]{"Total", "Offset", "Ln"});
        // Saves in setReqNewSimple go out with this same command code.
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * 解析返回的列表信息
     *
     * @param document 返回的document
     */
    private void processGetDefenseTime(Document document) {
        // A null result adds nothing, and the spinner has already been hidden by the handler.
        StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(document, "Client",
                m_strThirdLabelGet);
        if (stMutilList != null) {
            // Each entry becomes one row: content keeps the raw DefStart string, status keeps the
            // numeric Operate, and content2 keeps its display text.
            for (int i = 0; i < stMutilList.getLabelData().size(); i++) {
                HashMap<String, String> hmLabel = stMutilList.getLabelData().get(i);
                StructXmlParam structEditItem = new StructXmlParam();//更新列表数据源
                structEditItem.setType(20);
                structEditItem.setTitle(getString(R.string.all_set_time));
                structEditItem.setContent(hmLabel.get("DefStart"));
                structEditItem.setLabel("DefStart");
                structEditItem.setTitle2(getString(R.string.all_status_tip));
                int s32Type = XmlDevice.getS32Value(hmLabel.get("Operate"));
                structEditItem.setStatus(s32Type);
                structEditItem.setContent2(getXmlType(s32Type));
                structEditItem.setLabel2("Operate");
                structEditItem.setArea(XmlDevice.getS32Value(hmLabel.get("Area")));
                m_listStructXmlParam.add(structEditItem);
            }
            // The accumulated copy keeps every page's raw entries along with the latest total and
            // offset.
            m_stMuxList.getLabelData().addAll(stMutilList.getLabelData());
            m_stMuxList.setTotal(stMutilList.getTotal());
            m_stMuxList.setOffset(stMutilList.getOffset());
            // Example: a page at offset 0 with 8 entries and a total of 20 requests offset 8, then
            // 16; a last page of 4 entries gives 20, which is not below 20, so the list is
            // refreshed once, only after the final page.
            int nextOffset = stMutilList.getLabelData().size() + stMutilList.getOffset();
            if (nextOffset < stMutilList.getTotal()) {
                reqData(nextOffset);
            } else {
                m_simpleTextAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取XmlType由type转换字符文本
     *
     * @param type 0撤防 1留守 2布防，其他为停止
     * @return 布防类型 字符串
     */
    private String getXmlType(int type) {
        String strType;
        // Any value other than 0, 1 or 2 is shown with the stop text.
        switch (type) {
            case CMD_DISARM:
                strType = getString(R.string.all_system_disarm);
                break;
            case CMD_STAY:
                strType = getString(R.string.all_system_stay);
                break;
            case CMD_ARM:
                strType = getString(R.string.all_system_arm);
                break;
            default:
                strType = getString(R.string.all_stop);
                break;
        }
        return XmlDevice.setStrValue(strType);
    }

    private void showTimeDialog(String title) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_hour_minute, null);
        //设置标题
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_channel);
        tvTitle.setText(title);
        //设置时间
        m_wheelUtil = new WheelUtil(view);
        // The content must have the form "prefix|HH:MM:SS". For example, "HMA,8|07:30:00" gives
        // the part "07:30:00", which gives hour 7 and minute 30. Content without "|" or ":" cannot
        // be parsed here.
        String[] currentHourSplit = m_listStructXmlParam.get(m_s32SelectPosition).getContent().split("\\|");
        String[] times = currentHourSplit[1].split("\\:");  //转义字符
        int hour = Integer.parseInt(times[0]);
        int minute = Integer.parseInt(times[1]);
        m_wheelUtil.setCurrentHour(hour);
        m_wheelUtil.setCurrentMinute(minute);
        m_wheelUtil.initHourMinute();
        //设置确认处理函数，跳转到设置选项
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_dialogWin.dismiss();
                int hour = m_wheelUtil.gethours();
                int minute = m_wheelUtil.getmins();
                // The content is rebuilt in the same form with seconds set to zero; 9:05 becomes
                // "HMA,8|09:05:00". The row keeps this time even if a later dialog is cancelled,
                // though nothing is sent in that case.
                String txt_content = String.format("HMA,8|%02d:%02d:00", hour, minute);
                m_listStructXmlParam.get(m_s32SelectPosition).setContent(txt_content);
                showTypeDialog();
            }
        });
        //设置取消处理函数
        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_dialogWin.dismiss();
            }
        });
        m_dialogWin = new Dialog(SettingTimeDefense3536dActivity.this, R.style.myDialogTheme);
        m_dialogWin.setContentView(view);
        m_dialogWin.show();
    }

    /**
     * 展示类型弹框
     */
    private void showTypeDialog() {
        // The row's current mode is preselected, and tapping an item only updates the field until
        // the positive button is pressed.
        m_s32SelectType = m_listStructXmlParam.get(m_s32SelectPosition).getStatus();
        new AlertDialog.Builder(SettingTimeDefense3536dActivity.this).setTitle(R.string.alarm_info_alarm_type)
                .setSingleChoiceItems(new String[]{getString(R.string.all_system_disarm),
                        getString(R.string.all_system_stay), getString(R.string.all_system_arm)},
                        m_s32SelectType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_s32SelectType = which;
                    }
                })
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row's status and display text are updated and the list is refreshed
                        // before the zones are chosen.
                        m_listStructXmlParam.get(m_s32SelectPosition).setContent2(getXmlType(m_s32SelectType));
                        m_listStructXmlParam.get(m_s32SelectPosition).setStatus(m_s32SelectType);
                        m_simpleTextAdapter.notifyDataSetChanged();
                        showZoneDialog();
                    }
                }).setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 对区域进行与运算
     *
     * @param OptArea 参数区域
     */
    private void initArea(int OptArea) {
        // Values above 15 are treated as no zones. Example: 5 (binary 0101) sets zones 1 and 3 and
        // clears zones 2 and 4.
        if (OptArea > 15) {
            OptArea = 0;
        }
        for (int i = 0; i < 4; i++) {
            boolean z = ((OptArea >> i) & 1) == 1;
            arraySelectZone[i] = z;
        }
    }

    /**
     * 由选择结果得到区域
     *
     * @return area
     */
    private int getArea() {
        int s32Data = 0;
        for (int i = 0; i < 4; i++) {
            // This is the inverse of initArea: zones 1 and 3 checked give 1 + 4 = 5, so the result
            // stays within 0..15.
            s32Data += arraySelectZone[i] ? 1 << i : 0;//区域值的计算
        }
        return s32Data;
    }

    private void showZoneDialog() {
        // The flags are reloaded from the row each time, so toggles from an earlier cancelled zone
        // dialog do not carry over.
        initArea(m_listStructXmlParam.get(m_s32SelectPosition).getArea());
        String[] items = new String[]{getString(R.string.max_area_belong_1),
                getString(R.string.max_area_belong_2), getString(R.string.max_area_belong_3), getString(R.string.max_area_belong_4)};
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingTimeDefense3536dActivity.this);
        builder.setTitle(R.string.max_area_belong);
        // The dialog uses arraySelectZone for its initial checks, and the listener writes each
        // toggle back into the same array.
        builder.setMultiChoiceItems(items, arraySelectZone, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                arraySelectZone[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // While a save is still waiting for its response, pressing OK only closes the
                // dialog.
                if (!m_bIsSaving) {
                    dialog.dismiss();
                    m_listStructXmlParam.get(m_s32SelectPosition).setArea(getArea());
                    setReqNewSimple();
                }
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 保存数据
     */
    protected void setReqNewSimple() {
        HashMap<String, String> hmLabel = new HashMap<>();
        // Pos is the row index; it matches the entry's place in the device's list because pages
        // are appended in offset order.
        hmLabel.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
        hmLabel.put("DefStart", m_listStructXmlParam.get(m_s32SelectPosition).getContent());
        // Operate and Area are taken from the dialog state rather than the row, and both equal the
        // row's values because the positive buttons have just stored them.
        hmLabel.put("Operate", XmlDevice.setS32Value(m_s32SelectType));
        hmLabel.put("Area", XmlDevice.setS32Value(getArea()));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel,
                m_strThirdLabelSet, hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        // Both the spinner and m_bIsSaving are cleared when the Set response comes back.
        changeState(1);
        m_bIsSaving = true;
    }

    /**
     * 改变图标的状态
     *
     * @param s32State 1为加载显示状态 2为加载完取消显示状态
     */
    private void changeState(int s32State) {
        // Any value other than 1 or 2 leaves the spinner unchanged.
        switch (s32State) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 接收反馈数据
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what equal to 4660 are handled; they carry a StructDocument with
            // the parsed response and its label path.
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                // The spinner is hidden for every such message, whichever label it carries, before
                // the response is routed.
                changeState(2);
                if (lastLabel.equals(m_strThirdLabelGet)) {
                    processGetDefenseTime(document);
                } else if (lastLabel.equals(m_strThirdLabelSet)) {
                    m_bIsSaving = false;
                    XmlDevice.showXmlResultToastTips(document, arrayLabels);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
