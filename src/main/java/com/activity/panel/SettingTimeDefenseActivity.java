/*
 * Loads a device's timed defense entries, shows them in a list, and lets the user edit one entry
 * through a chain of dialogs that ends in a SetDefense request. onCreate sends the first
 * GetDefense request and m_handler routes each reply by its last label. GetDefense replies go to
 * processGetDefenseTime, which appends rows and asks for the next page until Offset plus page size
 * reaches Total. A row click opens a time wheel; ordinary panels then ask for a second time, while
 * Max panels ask for a type and then areas. m_s32SelectPosition, m_s32SelectType and
 * m_arraySelectArea carry the choices between these dialogs.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SettingTimeDefenseActivity extends MaBaseActivity {

    /**
     * Both labels serve twice: they name the request element that is built, and they are matched
     * against the last label of a reply to decide how the reply is handled.
     */
    private static String m_strThirdLabelSet = "SetDefense";
    private static String m_strThirdLabelGet = "GetDefense";
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSimpleXml;
    /**
     * Collects the raw entries of every received page, along with the Total and Offset of the
     * latest page.
     */
    private StructMutilList m_stMutilHashMapList;
    private String m_strDevId;
    private long m_s64DevType;
    private Dialog m_winDialog;
    private WheelUtil m_wheelUtil;
    /**
     * Chosen once in onCreate from the device type; it decides the request format for every page
     * and whether editing goes through the type and area dialogs.
     */
    private boolean m_bIsMaxHost;
    /**
     * Index of the row being edited; it is kept across the chained dialogs and is also sent as the
     * Pos value.
     */
    private int m_s32SelectPosition;
    /**
     * Index picked in the type dialog; 0, 1 and 2 line up with CMD_ARM, CMD_DISARM and CMD_STAY,
     * so getXmlType and the Status value can use it directly.
     */
    private int m_s32SelectType;
    private final char CHAR_UNSELECTED_AREA = '0';
    private final char CHAR_SELECTED_AREA = '1';
    private final String STRING_SELECTED_AREA = "1";
    /**
     * Stays null unless the device is a Max panel; index 0 is the first area, which is the last
     * character of the area string.
     */
    private boolean[] m_arraySelectArea;
    /**
     * These values follow the item order of showTypeDialog, which lets a dialog index be used as a
     * command.
     */
    private final int CMD_ARM = 0;
    private final int CMD_DISARM = 1;
    private final int CMD_STAY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.time_defensing);
        // Registered before the first request is sent, so the reply to that request already
        // reaches m_handler.
        NetManage.getSingleton().registerHandler(m_handler);

        //加载图标
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // Clearing the foreground image lets the animation set as the background show through.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        // 获取从上一个界面传递过来的参数
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // Defaults to 0 when the caller passes no type.
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        //设置布撤防的列表
        ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_stMutilHashMapList = new StructMutilList();
        m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
        lvList.setAdapter(m_adapterSimpleXml);
        lvList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 弹出布防时间设置窗口
                m_s32SelectPosition = position;
                // Always begins with the first time dialog (type 1); the choices that follow
                // depend on m_bIsMaxHost.
                showUserDialog(m_listXmlParam.get(position).getTitle(), 1);
            }
        });

        //判断是否是Max型号的主机，如果是，则每个通道的信息返回还有更加详细的xml节点
        if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
            m_bIsMaxHost = true;
            // Four slots, one per entry of showAreaDialog.
            m_arraySelectArea = new boolean[]{false, false, false, false};
            HashMap<String, String> hmLabel = new HashMap<String, String>();
            hmLabel.put("Offset", XmlDevice.setS32Value(0));
            // Offset 0 asks for the first page; the label array fixes the order of the child
            // elements.
            byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_strThirdLabelGet, hmLabel, new String[]{"Total", "Offset", "Mode", "Ln"});
            NetManage.getSingleton().reqTap(bytesXml, 41222);

        } else {
            //获取布撤防的时间
            byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, m_strThirdLabelGet);
            NetManage.getSingleton().reqTap(bytesXml, 41222);
        }
        // The animation is stopped again by changeState(2) when a matching reply arrives in
        // m_handler.
        changeState(1);
    }

    @Override
    protected void onResume() {
        // Registered again on every resume, so replies keep reaching this screen after it returns
        // to the foreground.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        // 此方法是在ui线程中执行
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                // Only the last label is compared, so a GetDefense reply and a SetDefense reply
                // for the same device are told apart by it alone.
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                if (m_strThirdLabelGet.equals(lastLabel)) {
                    changeState(2);
                    processGetDefenseTime(document);

                } else if (m_strThirdLabelSet.equals(lastLabel)) {  //如果是修改布撤防的返回，则传递给函数统一处理
                    changeState(2);
                    XmlDevice.showXmlResultToastTips(document, arrayLabels);
                }
            }
            // Returning false means the Handler's own handleMessage still runs after this
            // callback.
            return false;
        }
    });

    private void processGetDefenseTime(Document document) {
        // A null result leaves the list untouched and sends no further page request.
        StructMutilList stMutilList = XmlDevice.parseMultilList(document, m_strThirdLabelGet);

        if (stMutilList != null) {
            //带布防状态和区域的模式
            if (isArmTypeMode(document)) {
                for (int i = 0; i < stMutilList.getList().size(); i++) {
                    HashMap<String, String> mapLabel = stMutilList.getList().get(i);
                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setType(20);
                    structEditItem.setTitle(getString(R.string.time_defense));
                    if (mapLabel.containsKey("Def") && mapLabel.get("Def") != null) {
                        structEditItem.setContent(mapLabel.get("Def"));
                        structEditItem.setLabel("Def");
                    }
                    structEditItem.setTitle2(getString(R.string.all_status_tip));
                    if (mapLabel.containsKey("Status") && mapLabel.get("Status") != null) {
                        int s32Status = XmlDevice.getS32Value(mapLabel.get("Status"));
                        structEditItem.setContent2(getXmlType(s32Status));
                        // When both keys are present, the row label ends up as Status because this
                        // call replaces the earlier "Def".
                        structEditItem.setLabel("Status");
                    }
                    if (mapLabel.containsKey("Area") && mapLabel.get("Area") != null) {
                        String strArea = XmlDevice.getStrValue(mapLabel.get("Area"));
                        // Areas of any other length are not stored, which leaves the row's area
                        // unset.
                        if (strArea.length() == 4) {
                            structEditItem.setDevArea(strArea);
                        }
                    }
                    m_listXmlParam.add(structEditItem);
                }
                //布防/撤防时间模式
            } else {
                for (int i = 0; i < stMutilList.getList().size(); i++) {
                    HashMap<String, String> mapLabel = stMutilList.getList().get(i);
                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setType(20);
                    structEditItem.setTitle(getString(R.string.time_defense));
                    if (mapLabel.containsKey("Def") && mapLabel.get("Def") != null) {
                        structEditItem.setContent(mapLabel.get("Def"));
                        structEditItem.setLabel("Def");
                    }
                    structEditItem.setTitle2(getString(R.string.time_undefense));
                    if (mapLabel.containsKey("Undef") && mapLabel.get("Undef") != null) {
                        structEditItem.setContent2(mapLabel.get("Undef"));
                        structEditItem.setLabel("Undef");
                    }

                    m_listXmlParam.add(structEditItem);
                }
            }

            //准备向设备请求下一批布撤防时间
            m_stMutilHashMapList.getList().addAll(stMutilList.getList());
            m_stMutilHashMapList.setTotal(stMutilList.getTotal());
            m_stMutilHashMapList.setOffset(stMutilList.getOffset());
            // Example: Total 10 with pages of 4 rows gives offsets 4, then 8, then 10; at 10 the
            // test fails and the list is refreshed.
            int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();

            if (nextOffset < stMutilList.getTotal()) {
                // Each page request uses the same format that onCreate used for the first page.
                if(m_bIsMaxHost) {
                    HashMap<String, String> hmLabel = new HashMap<String, String>();
                    hmLabel.put("Offset", XmlDevice.setS32Value(nextOffset));
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_strThirdLabelGet, hmLabel, new String[]{"Total", "Offset", "Mode", "Ln"});
                    NetManage.getSingleton().reqTap(bytesXml, 41222);

                }else {
                    // 从设备获取信息
                    byte[] bytesXml = XmlDevice.getList(m_strDevId, nextOffset, m_strThirdLabelGet);
                    NetManage.getSingleton().reqTap(bytesXml, 41222);
                }
            } else { //如果布撤防已经全部加载完成
                // Rows are added as pages arrive, but the adapter is notified only once, after the
                // last page.
                m_adapterSimpleXml.notifyDataSetChanged();
            }
        }
    }


    private boolean isArmTypeMode(Document document) {
        boolean result = true;
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node nodeStatus = (Node) xPath.evaluate("/Root/Host/GetDefense/Mode",
                    document, XPathConstants.NODE);
            // A missing Mode node or any value other than 1 selects the Def/Undef layout; an XPath
            // error does the same.
            if (nodeStatus != null && XmlDevice.getResultValue(nodeStatus) == 1) {
                result = true;
            } else {
                result = false;
            }
        } catch (XPathExpressionException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }


    /**
     * The result is wrapped by XmlDevice.setStrValue, so it takes the same form as the other row
     * contents.
     */
    private String getXmlType(int type) {
        String strType;
        switch (type) {
            case CMD_ARM: //ARM
                strType = getString(R.string.all_system_arm);
                break;

            case CMD_DISARM: //DISARM
                strType = getString(R.string.all_system_disarm);
                break;

            case CMD_STAY: //STAY
                strType = getString(R.string.all_system_stay);
                break;

            // Any unknown status is shown with the arm text.
            default:  //undefined
                strType = getString(R.string.all_system_arm);
                break;
        }
        return XmlDevice.setStrValue(strType);
    }

    /**
     * Type 1 edits the first time, Content; type 2 edits the second time, Content2, and sends the
     * change.
     */
    private void showUserDialog(String title, final int type) {
        // 加载时间选择对话框布局
        View winDialog = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
        TextView tvTitle = (TextView) winDialog.findViewById(R.id.tv_channel);
        tvTitle.setText(title);
        m_wheelUtil = new WheelUtil(winDialog);
        // The wheels always start at 00:00; they are not preset from the row's current value.
        m_wheelUtil.setCurrentHour(0);
        m_wheelUtil.setCurrentMinute(0);
        m_wheelUtil.initHourMinute();

        // 确定按钮事件
        Button btnOk = (Button) winDialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hour and minute are read from m_wheelUtil before any nested showUserDialog
                // call replaces that field.
                m_winDialog.dismiss();
                int hour = m_wheelUtil.gethours();
                int minute = m_wheelUtil.getmins();
                StringBuilder sb = new StringBuilder();
                // Example: 7 hours and 5 minutes become "HMA,5|07:05", because values below 10 get
                // a leading zero.
                sb.append("HMA,5|");
                if (hour < 10) {
                    sb.append(0);
                }
                sb.append(hour);
                sb.append(":");
                if (minute < 10) {
                    sb.append(0);
                }
                sb.append(minute);
                String txtContent = sb.toString();
                // With type 1, only the local row changes; nothing is sent until the last dialog
                // of the chain is confirmed.
                if (type == 1) {
                    m_listXmlParam.get(m_s32SelectPosition).setContent(txtContent);
                    if (m_bIsMaxHost) {
                        showTypeDialog();
                    } else {
                        // The second dialog is opened after the first has been dismissed and
                        // reuses m_winDialog and m_wheelUtil.
                        showUserDialog(m_listXmlParam.get(m_s32SelectPosition).getTitle2(), 2);
                    }
                } else if (type == 2) {
                    m_listXmlParam.get(m_s32SelectPosition).setContent2(txtContent);
                    m_adapterSimpleXml.notifyDataSetChanged();
                    HashMap<String, String> mapLabel = new HashMap<String, String>();
                    mapLabel.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
                    mapLabel.put("Def", m_listXmlParam.get(m_s32SelectPosition).getContent());
                    mapLabel.put("Undef", m_listXmlParam.get(m_s32SelectPosition).getContent2());
                    // Sends Pos, Def and Undef in the label order taken from the SetDefenseLabel
                    // array resource; the reply is handled in m_handler under the SetDefense
                    // label.
                    byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_strThirdLabelSet, mapLabel, R.array.SetDefenseLabel);
                    NetManage.getSingleton().reqTap(bytesXml, 41222);
                    changeState(1);
                }
            }
        });

        //取消按钮事件
        Button btnNo = (Button) winDialog.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the second time dialog keeps the first time already written into the
                // row, and nothing is sent.
                m_winDialog.dismiss();
            }
        });

        // 创建对话框
        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(winDialog);
        m_winDialog.show();
    }

    private void showTypeDialog() {
        // dialog参数设置
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alarm_info_alarm_type);

        final String[] types = new String[]{getString(R.string.all_system_arm),
                getString(R.string.all_system_disarm),
                getString(R.string.all_system_stay)};

        // 与默认选中的第一项保持一致
        m_s32SelectType = 0;
        builder.setSingleChoiceItems(types, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the index is recorded here; it is used once the area dialog is
                        // confirmed.
                        m_s32SelectType = which;
                    }
                }
        );

        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The area dialog opens only after a positive choice; cancelling here ends the
                // chain and sends nothing.
                showAreaDialog();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void showAreaDialog() {
        // dialog参数设置
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alarm_info_alarm_type);
        final String[] areas = new String[]{getResources().getString(R.string.max_area_belong_1),
                getResources().getString(R.string.max_area_belong_2),
                getResources().getString(R.string.max_area_belong_3),
                getResources().getString(R.string.max_area_belong_4)};

        // getAreaBooleanArray also resets m_arraySelectArea to the row's stored areas, so the
        // checkboxes and the array that is sent start out the same.
        builder.setMultiChoiceItems(areas, getAreaBooleanArray(m_listXmlParam.get(m_s32SelectPosition).getDevArea()),
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each toggle updates the shared array right away; getAreaString reads it
                        // when the request is sent.
                        m_arraySelectArea[which] = isChecked;
                    }
                }
        );

        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For Max panels Content2 holds the status text, not a second time.
                m_listXmlParam.get(m_s32SelectPosition).setContent2(getXmlType(m_s32SelectType));
                m_adapterSimpleXml.notifyDataSetChanged();
                dialog.cancel();
                setReqNewSimple();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Reverses the order: the last character maps to index 0. Example: "0101" checks indexes 0 and
     * 2, which are areas 1 and 3.
     */
    private boolean[] getAreaBooleanArray(String strArea) {
        boolean[] arrayArea = new boolean[]{false, false, false, false};
        char[] charArray = strArea.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // Strings longer than four characters would index past both arrays;
            // processGetDefenseTime only stores strings of length 4.
            m_arraySelectArea[charArray.length - i - 1] = STRING_SELECTED_AREA.equals(String.valueOf(charArray[i]));
            arrayArea[charArray.length - i - 1] = STRING_SELECTED_AREA.equals(String.valueOf(charArray[i]));
        }
        return arrayArea;
    }

    /**
     * The inverse of getAreaBooleanArray, so an unchanged selection gives back the same four
     * characters.
     */
    private String getAreaString() {
        char[] charArray = new char[4];
        for (int i = 0; i < charArray.length; i++) {
            // Example: {true, false, true, false} gives "0101", because index 3 is written first.
            charArray[i] = m_arraySelectArea[charArray.length - i - 1] ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
        }
        return String.valueOf(charArray);
    }

    /**
     * Builds the Max-panel update from the edited row, the chosen areas and the chosen type, and
     * sends it as SetDefense.
     */
    protected void setReqNewSimple() {
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
        hmLabel.put("Def", m_listXmlParam.get(m_s32SelectPosition).getContent());
        // The area bits get a "BIT,4|" prefix, and the time contents carry "HMA,5|".
        hmLabel.put("Area", "BIT,4|" + getAreaString());
        // The status is sent as the raw dialog index, which matches the CMD values.
        hmLabel.put("Status", XmlDevice.setS32Value(m_s32SelectType));
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_strThirdLabelSet, hmLabel, new String[]{"Pos", "Def", "Area", "Status"});
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        changeState(1);
    }

    /**
     * 改变当前的状态，主要与刷新动画的效果
     */
    private void changeState(int s32State) {
        // Only 1, which shows and starts the animation, and 2, which stops and hides it, have an
        // effect; any other value does nothing.
        switch (s32State) {
            case 1: //显示加载动画
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;

            case 2: //关闭加载动画
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
