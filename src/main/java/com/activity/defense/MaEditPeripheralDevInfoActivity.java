/*
 * Edits the settings of one peripheral device on a remote host and sends them back as an "EditDev"
 * request. onCreate takes the current values from the launching Intent, builds the views,
 * registers m_handler with the NetManage singleton and asks for the device's attributes. Each
 * reply reaches m_handler and is routed by the last label of the returned document. On SIA hosts
 * the replies chain further requests: GetDevAttr leads to AreaList, then to paged DevList, then to
 * paged SceneList, and each fills a spinner whose index 0 is a "no select" placeholder. Listeners
 * keep the chosen values in member fields, and reqEditDevInfo reads those fields when the submit
 * button is clicked.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.bean.Fortune3SceneInfo;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.define.SmartHomeDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 编辑/添加 外置设备信息
 */
public class MaEditPeripheralDevInfoActivity extends MaBaseActivity {
    private EditText m_etDevName;

    private ImageView m_ivAlarmTone;
    private ImageView m_ivDevLinkStatus;
    private ImageView m_ivUploadRd;

    /**
     * Number of video channels on the host. It is also the position of the extra "unbounded" entry
     * at the end of the record-channel spinner.
     */
    private int m_s32DevChs;
    /**
     * Index into m_arraySendAlarmType. It defaults to 2 and is reset to 2 in initView when it is
     * past the end of the array.
     */
    private int m_s32AlarmType;
    /**
     * Raw value from the Intent. Only 1 turns the alarm-tone switch on; any other value shows it
     * off.
     */
    private int m_s32AlarmTone;
    private int m_s32UploadRd;
    /**
     * Number of the device being edited. It is sent in GetDevAttr and EditDev, and it is left out
     * of the detection-device list.
     */
    private int m_s32DevNo;
    /**
     * Area number as reported by AreaList, not a spinner position. It defaults to 1, and choosing
     * the placeholder also sets it back to 1.
     */
    private int m_s32SelectArea;
    private int m_s32DevType;
    /**
     * Position in the record-channel spinner. A value equal to m_s32DevChs means unbound and is
     * sent as 255.
     */
    private int m_s32RecordCh;
    private long m_s64DevType;
    /**
     * Device number of the linked device, or 0 when none is linked.
     */
    private int m_s32LinkDevNo;
    /**
     * Zero-based sub-device index, equal to the sub-device spinner position minus one.
     */
    private int m_s32LinkSubDevIndex;
    private int m_s32LinkStatus;
    /**
     * Scene number of the linked scene, or 0 when no scene is chosen.
     */
    private int m_s32LinkSceneNo;

    /**
     * These three link values are read from the Intent and shown only when m_bIs3536dSecurityDev
     * is true.
     */
    private int m_s32LinkDetectionNo;
    private int m_s32LinkGroupNo;
    private int m_s32LinkTime;

    /**
     * Running count of DevList entries received across pages. It is passed as the offset of the
     * next page request and is compared with Total to decide when the list is complete.
     */
    private int m_s32Offset;

    /**
     * True when the GetDevAttr reply contains a SmsMode node. It decides whether SmsMode and
     * TelMode are shown and sent.
     */
    private boolean m_bIsHacSms;
    /**
     * True only when the host passes DeviceUtil.checkIs3536d and the device type passes
     * SmartHomeDefined.checkIsSecurityDev. It enables the detection, group and time link controls.
     */
    private boolean m_bIs3536dSecurityDev;

    private boolean m_bIsAlarmToneIsOn;
    private boolean m_bIsUploadRdIsOn;
    private boolean m_bIsDevLinkStatus;

    private String m_strDevId;
    private String m_strDevName;
    /**
     * Strings from the SendAlarmType resource. The selected one is sent unchanged as the AlarmType
     * value.
     */
    private String[] m_arraySendAlarmType;
    private String m_strAlarmType;

    private Spinner m_spinnerArea;

    private Spinner m_spinnerSms;
    private Spinner m_spinnerTel;

    private Spinner m_spinnerLinkDevNo;
    private Spinner m_spinnerLinkSubDevIndex;
    private Spinner m_spinnerLinkScene;

    private Spinner m_spinnerLinkDetectionNo;
    private Spinner m_spinnerLinkGroupNo;
    private Spinner m_spinnerLinkTime;

    private LoadingDialog m_dialogWait;
    /**
     * Guards a one-time restore of the saved sub-device index. While it is false, the first
     * link-device selection selects m_s32LinkSubDevIndex; once it is true, later selections fall
     * back to the placeholder.
     */
    private boolean m_bIsFirstLoad;

    /**
     * Index 0 holds an empty placeholder that matches the "no select" spinner entry, so a spinner
     * position is also a list index.
     */
    private List<AreaInfo> m_listArea;
    /**
     * Index 0 holds a placeholder in the same way as m_listArea, so a scene spinner position
     * indexes this list directly.
     */
    private ArrayList<Fortune3SceneInfo> m_listScene;
    /**
     * Devices that may be chosen as the link device. Once the first DevList page arrives, index 0
     * is an empty placeholder that lines up with the spinner's "no select" item.
     */
    private List<HashMap<String, Object>> m_listMapDev;
    /**
     * Index 0 is a placeholder in the same way as m_listMapDev. The device being edited is never
     * added to this list.
     */
    private List<HashMap<String, Object>> m_listMapSecurityDev; //有些外设并不支持安防设置，所以这个集合只保存支持安防设置的外设

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_add_peripheral_dev_info);
        setTitle(R.string.edit_dev_info);
        setBackButton();

        // Each extra has a fallback used when the caller omits it. For example, area 1 and alarm
        // type 2 are used unless given.
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
        m_strDevName = intent.getStringExtra("Name");
        m_s32DevType = intent.getIntExtra("DevType", 0);
        m_s32DevNo = intent.getIntExtra("DevNo", 0);
        m_s32SelectArea = intent.getIntExtra("AreaNo", 1);
        m_s32AlarmType = intent.getIntExtra("AlarmType", 2);
        m_s32AlarmTone = intent.getIntExtra("AlarmTone", 0);
        m_s32UploadRd = intent.getIntExtra("UploadRd", 0);

        m_s32LinkDevNo = intent.getIntExtra("LinkDevNo", 0);
        m_s32LinkSubDevIndex = intent.getIntExtra("LinkDevIndex", 0);
        m_s32LinkStatus = intent.getIntExtra("LinkStatus", 0);
        m_s32LinkSceneNo = intent.getIntExtra("LinkSceneNo", 0);

        // This must be computed before the detection, group and time extras are read, because it
        // decides whether they are read at all.
        m_bIs3536dSecurityDev = (DeviceUtil.checkIs3536d(m_s64DevType)) &&
                SmartHomeDefined.checkIsSecurityDev(m_s32DevType);

        if (m_bIs3536dSecurityDev) {
            m_s32LinkDetectionNo = intent.getIntExtra("LinkDetectionNo", 0);
            m_s32LinkGroupNo = intent.getIntExtra("LinkGroupNo", 0);
            m_s32LinkTime = intent.getIntExtra("LinkTime", 0);
        }

        // The default is m_s32DevChs, the unbounded position. A value above 63, below 0 or past
        // the last channel also maps to unbounded. For example, with 4 channels a stored 255
        // becomes position 4, the "unbounded" item.
        m_s32RecordCh = intent.getIntExtra("RecordCh", m_s32DevChs);
        if (m_s32RecordCh > 63 || m_s32RecordCh < 0 || m_s32RecordCh > (m_s32DevChs - 1)) {
            m_s32RecordCh = m_s32DevChs;
        }

        m_listMapDev = new ArrayList<HashMap<String, Object>>();
        m_listMapSecurityDev = new ArrayList<HashMap<String, Object>>();

        // Each list is seeded with one placeholder so that loaded entries start at index 1, in
        // line with the spinners' "no select" item 0.
        m_listArea = new ArrayList<AreaInfo>();
        m_listArea.add(new AreaInfo());

        m_listScene = new ArrayList<Fortune3SceneInfo>();
        m_listScene.add(new Fortune3SceneInfo());

        // initView must run before any reply arrives, because the handler fills the spinners it
        // creates. reqDevAttr then starts the request chain.
        initView();
        NetManage.getSingleton().registerHandler(m_handler);
        reqDevAttr(m_s32DevNo);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // m_handler is registered again on every resume; onCreate has already registered it once
        // before the first request.
        NetManage.getSingleton().registerHandler(m_handler);
    }
    /**
     * Finds the views, wires the listeners and shows the values taken from the Intent. Spinners
     * whose data comes from the host start with a single placeholder here.
     */
    private void initView() {
        m_dialogWait = new LoadingDialog(this);

        RadioGroup rgAlarmType = (RadioGroup) findViewById(R.id.rg_alarm_type);
        rgAlarmType.setOnCheckedChangeListener(m_onCheckedChangeListener);

        m_etDevName = (EditText) findViewById(R.id.et_dev_name);

        m_ivAlarmTone = (ImageView) ViewUtil.setViewListener(this, R.id.iv_alarmtone, m_onClickListener);
        m_ivUploadRd = (ImageView) ViewUtil.setViewListener(this, R.id.iv_upload_rd, m_onClickListener);
        m_ivDevLinkStatus = (ImageView) ViewUtil.setViewListener(this, R.id.iv_dev_link_status, m_onClickListener);

        final Spinner spinner = (Spinner) findViewById(R.id.spinner);

        m_arraySendAlarmType = getResources().getStringArray(R.array.SendAlarmType);

        Button btnSubmit = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setText(R.string.all_commit);

        m_etDevName.setText(m_strDevName);

        // Keeps the index inside the string array. For example, with 3 alarm types a value of 5
        // becomes 2.
        if (m_s32AlarmType > m_arraySendAlarmType.length - 1) {
            m_s32AlarmType = 2;
        }

        // Checks the radio child whose position equals the alarm type. This relies on the radio
        // children being in the same order as SendAlarmType.
        for (int i = 0; i < rgAlarmType.getChildCount(); i++) {
            if (m_s32AlarmType == i) {
                RadioButton rb = (RadioButton) rgAlarmType.getChildAt(i);
                rb.setChecked(true);
            }
        }
        // Set directly so a valid alarm type string is ready even if no check-change event is
        // delivered.
        m_strAlarmType = m_arraySendAlarmType[m_s32AlarmType];

        m_bIsAlarmToneIsOn = m_s32AlarmTone == 1;
        m_ivAlarmTone.setImageResource(m_bIsAlarmToneIsOn ? R.drawable.switch_on : R.drawable.switch_off);

        m_bIsUploadRdIsOn = m_s32UploadRd == 1;
        m_ivUploadRd.setImageResource(m_bIsUploadRdIsOn ? R.drawable.switch_on : R.drawable.switch_off);

        m_bIsDevLinkStatus = m_s32LinkStatus == 1;
        m_ivDevLinkStatus.setImageResource(m_bIsDevLinkStatus ? R.drawable.switch_on : R.drawable.switch_off);

        // Builds CH1..CHn followed by the unbounded item at index n. For example, 4 channels give
        // CH1 to CH4 with "unbounded" at position 4.
        String[] arrayChs = new String[m_s32DevChs + 1];
        for (int i = 0; i < m_s32DevChs; i++) {
            arrayChs[i] = "CH" + (i + 1);
        }
        arrayChs[m_s32DevChs] = getString(R.string.setting_unbounded);
        ArrayAdapter<String> adapterLinkVideo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayChs);
        adapterLinkVideo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterLinkVideo);

        // The spinner position is the channel index, so m_s32RecordCh can be used as the selection
        // directly.
        spinner.setSelection(m_s32RecordCh);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_s32RecordCh = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        LinearLayout llFortune3Features = (LinearLayout) findViewById(R.id.ll_fortune3_features);
        m_spinnerArea = (Spinner) findViewById(R.id.spinner_dev_area);
        m_spinnerLinkDevNo = (Spinner) findViewById(R.id.spinner_link_dev_no);
        m_spinnerLinkSubDevIndex = (Spinner) findViewById(R.id.spinner_link_sub_dev_index);
        m_spinnerLinkScene = (Spinner) findViewById(R.id.spinner_link_scene);

        // On SIA hosts the area and link-device section stays visible with placeholder spinners
        // until the lists load. On other hosts the whole section is hidden.
        if (DeviceUtil.checkIsSia(m_s64DevType)) {
            initAreaSpinner();
            initLinkDevNoSpinner();
            initLinkSubDevIndexSpinner();
        } else {
            llFortune3Features.setVisibility(View.GONE);
        }

        m_spinnerSms = (Spinner) findViewById(R.id.spinner_sms);
        m_spinnerTel = (Spinner) findViewById(R.id.spinner_tel);

        // The group spinner lists 0 to 7 and the time spinner lists 0 to 99. Each position equals
        // its value, so saved values are selected by position and sent back by position.
        if (m_bIs3536dSecurityDev) {
            findViewById(R.id.ll_3536d).setVisibility(View.VISIBLE);
            m_spinnerLinkDetectionNo = (Spinner) findViewById(R.id.spinner_link_detection_no);
            m_spinnerLinkGroupNo = (Spinner) findViewById(R.id.spinner_link_group_no);

            String[] arrayLinkGroupNo = new String[8];
            for (int i = 0; i < arrayLinkGroupNo.length; i++) {
                arrayLinkGroupNo[i] = String.valueOf(i);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayLinkGroupNo);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_spinnerLinkGroupNo.setAdapter(adapter);
            m_spinnerLinkGroupNo.setSelection(m_s32LinkGroupNo);

            m_spinnerLinkTime = (Spinner) findViewById(R.id.spinner_link_time);

            String[] arrayLinkTime = new String[100];
            for (int i = 0; i < arrayLinkTime.length; i++) {
                arrayLinkTime[i] = String.valueOf(i);
            }
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayLinkTime);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_spinnerLinkTime.setAdapter(adapter1);
            m_spinnerLinkTime.setSelection(m_s32LinkTime);
        }
    }

    /**
     * Installs a one-item "no select" adapter. It stays in place until the AreaList reply replaces
     * it.
     */
    private void initAreaSpinner() {
        String[] arrayAreaName = new String[1];
        arrayAreaName[0] = getString(R.string.all_no_select);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayAreaName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerArea.setAdapter(adapter);
    }

    /**
     * Installs a one-item placeholder adapter for the link-device spinner. The completed DevList
     * replaces it.
     */
    private void initLinkDevNoSpinner() {
        String[] arrayDevNo = new String[1];
        arrayDevNo[0] = getString(R.string.all_no_select);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayDevNo);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerLinkDevNo.setAdapter(adapter);
    }

    /**
     * Also used to clear the sub-device spinner whenever no link device is chosen.
     */
    private void initLinkSubDevIndexSpinner() {
        String[] arrayIndex = new String[1];
        arrayIndex[0] = getString(R.string.all_no_select);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayIndex);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerLinkSubDevIndex.setAdapter(adapter);
    }

    /**
     * The offset is the number of scenes already received, so each call asks the host for the next
     * page.
     */
    private void reqSceneList(int offset) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Offset", XmlDevice.setS32Value(offset));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "SceneList", hashMap, new String[]{"Ln", "Total", "Offset"});
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Requests the area list once, starting at offset 0. Only that one reply is read; no further
     * pages are requested.
     */
    private void reqAreaList() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Offset", XmlDevice.setS32Value(0));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", hashMap, new String[]{"Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Asks the host for the device's attributes. The reply decides whether the SMS and phone modes
     * are shown, and on SIA hosts it triggers the area request.
     */
    private void reqDevAttr(int devNo) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("DevNo", XmlDevice.setS32Value(devNo));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "GetDevAttr", hashMap);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Gathers every field into one EditDev request. The wait dialog shown here is dismissed when
     * the EditDev reply arrives.
     */
    private void reqEditDevInfo() {
        m_dialogWait.show();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        hashMap.put("Name", XmlDevice.setStrValue(m_etDevName.getText().toString()));
        hashMap.put("AreaNo", XmlDevice.setS32Value(m_s32SelectArea));
        // Sent exactly as taken from the SendAlarmType array, unlike the numeric fields, which go
        // through XmlDevice setters.
        hashMap.put("AlarmType", m_strAlarmType);
        hashMap.put("LinkDevNo", XmlDevice.setS32Value(m_s32LinkDevNo));
        hashMap.put("LinkDevIndex", XmlDevice.setS32Value(m_s32LinkSubDevIndex));
        // The scene number is encoded with setU32Value, while the other numbers use setS32Value.
        hashMap.put("LinkSceneNo", XmlDevice.setU32Value(m_s32LinkSceneNo));

        //通道录像返回255 表示不绑定录像
        if (m_s32RecordCh == m_s32DevChs) {
            hashMap.put("RecordCh", XmlDevice.setS32Value(255));
        } else {
            hashMap.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
        }

        // Alarm tone and upload are sent as fixed typed strings instead of numbers built through
        // XmlDevice.
        if (m_bIsAlarmToneIsOn) {
            hashMap.put("AlarmTone", "TYP,TONE|1");
        } else {
            hashMap.put("AlarmTone", "TYP,MUTE|0");
        }

        if (m_bIsUploadRdIsOn) {
            hashMap.put("UploadRd", "TYP,ON|1");
        } else {
            hashMap.put("UploadRd", "TYP,OFF|0");
        }

        if (m_bIsDevLinkStatus) {
            hashMap.put("LinkStatus", XmlDevice.setS32Value(1)); // 1 开启
        } else {
            hashMap.put("LinkStatus", XmlDevice.setS32Value(2)); // 2 关闭
        }

        // Sent only when GetDevAttr reported SmsMode. Each spinner position is sent as the mode
        // value.
        if (m_bIsHacSms) {
            hashMap.put("SmsMode", XmlDevice.setS32Value(m_spinnerSms.getSelectedItemPosition()));
            hashMap.put("TelMode", XmlDevice.setS32Value(m_spinnerTel.getSelectedItemPosition()));
        }

        if (m_bIs3536dSecurityDev) {
            // A position of 0, the placeholder, or -1, when nothing is selected, sends 0. Any
            // other position indexes m_listMapSecurityDev, whose order built the spinner, and its
            // DevNo string from the reply is sent unchanged.
            if (m_spinnerLinkDetectionNo.getSelectedItemPosition() <= 0) {
                hashMap.put("LinkDetectionNo", XmlDevice.setS32Value(0));
            } else {
                hashMap.put("LinkDetectionNo", (String) m_listMapSecurityDev.get(m_spinnerLinkDetectionNo.getSelectedItemPosition()).get("DevNo"));
            }

            // The spinner positions equal the group and time values, as built in initView.
            hashMap.put("LinkGroupNo", XmlDevice.setS32Value(m_spinnerLinkGroupNo.getSelectedItemPosition()));
            hashMap.put("LinkTime", XmlDevice.setS32Value(m_spinnerLinkTime.getSelectedItemPosition()));
        }

        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hashMap);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * Maps the checked radio child's position to the matching SendAlarmType string, which
     * reqEditDevInfo later sends.
     */
    private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.rg_alarm_type:
                    int s32AlarmTypeIndex = group.indexOfChild(group.findViewById(checkedId));
                    m_strAlarmType = m_arraySendAlarmType[s32AlarmTypeIndex];
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each switch click flips its flag and its on/off image. The submit button sends the edit
     * request.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_alarmtone:
                    if (!m_bIsAlarmToneIsOn) {
                        m_ivAlarmTone.setImageResource(R.drawable.switch_on);
                        m_bIsAlarmToneIsOn = true;
                    } else {
                        m_ivAlarmTone.setImageResource(R.drawable.switch_off);
                        m_bIsAlarmToneIsOn = false;
                    }
                    break;
                case R.id.iv_upload_rd:
                    if (!m_bIsUploadRdIsOn) {
                        m_ivUploadRd.setImageResource(R.drawable.switch_on);
                        m_bIsUploadRdIsOn = true;
                    } else {
                        m_ivUploadRd.setImageResource(R.drawable.switch_off);
                        m_bIsUploadRdIsOn = false;
                    }
                    break;
                case R.id.iv_dev_link_status:
                    if (!m_bIsDevLinkStatus) {
                        m_ivDevLinkStatus.setImageResource(R.drawable.switch_on);
                        m_bIsDevLinkStatus = true;
                    } else {
                        m_ivDevLinkStatus.setImageResource(R.drawable.switch_off);
                        m_bIsDevLinkStatus = false;
                    }
                    break;
                case R.id.btn_right:
                    reqEditDevInfo();
                    break;
            }
        }
    };

    /**
     * Handles replies only when msg.what is 4660. The command is the last label of the reply
     * document, and each command starts the next request in the chain.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String strCmd = arrayLabels[arrayLabels.length - 1];

                // On success the activity returns RESULT_OK and finishes; on failure it stays open
                // and shows a failure toast.
                if ("EditDev".equals(strCmd)) {
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        MaEditPeripheralDevInfoActivity.this.setResult(RESULT_OK);
                        finish();
                        ToastUtil.showTips(R.string.all_ctrl_success);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if ("DevList".equals(strCmd)) {
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        // Device entries are keyed by DevNo. A null result stops the chain here,
                        // so no scene request follows.
                        HashMap<String, Object> hashMap = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
                        if (hashMap == null) {
                            return false;
                        }

                        // An Offset of 0 marks the first page, which clears both device lists and
                        // re-seeds their placeholders. getOffset also returns 0 when the Offset
                        // node is missing.
                        if (getOffset(document) == 0) {
                            m_s32Offset = 0;
                            m_listMapDev.clear();
                            m_listMapDev.add(new HashMap<String, Object>());

                            m_listMapSecurityDev.clear();
                            m_listMapSecurityDev.add(new HashMap<String, Object>());
                        }

                        Iterator<Map.Entry<String, Object>> iter = hashMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            // Every entry in the page counts toward m_s32Offset, including entries
                            // that are filtered out below, so the next page starts after all of
                            // them.
                            m_s32Offset += 1;
                            Map.Entry<String, Object> entry = iter.next();
                            Object obj = entry.getValue();
                            HashMap<String, Object> hmDev = (HashMap<String, Object>)obj;

                            // If CtlType does not parse, s32CtrlType stays 0, so the entry is
                            // still considered for the link list.
                            int s32CtrlType = 0;
                            try {
                                s32CtrlType = Integer.parseInt(XmlDevice.getStrValue((String) hmDev.get("CtlType")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            int s32DevType = XmlDevice.getS32Value((String)hmDev.get("DevType"));
                            // Entries with control type 10 are skipped. Of the rest, only device
                            // types 0, 7, 8, 19, 20 and 21 can be chosen as a link device.
                            if (s32CtrlType != 10) {
                                // 可联动的设备类型
                                switch (s32DevType) {
                                    case 0:
                                    case 7:
                                    case 8:
                                    case 19:
                                    case 20:
                                    case 21:
                                        m_listMapDev.add(hmDev);
                                        break;
                                }
                            }

                            int s32DevNo = XmlDevice.getS32Value((String)hmDev.get("DevNo"));
                            // The device being edited is excluded, so it cannot be chosen as its
                            // own detection device.
                            if (m_s32DevNo != s32DevNo) {
                                if (SmartHomeDefined.checkIsSecurityDev(s32DevType)) {
                                    m_listMapSecurityDev.add(hmDev);
                                }
                            }
                        }

                        // The list is complete once the received count reaches Total; otherwise
                        // the next page is requested from m_s32Offset. For example, with a Total
                        // of 25 and pages of 10, the spinners are built after the third reply,
                        // when the count is 25.
                        if (m_s32Offset <= 0 || m_s32Offset >= getTotal(document)) {
                            // Position 0 is "no select", and positions 1 and up take each device's
                            // Name in list order.
                            String[] arrayDevName = new String[m_listMapDev.size()];
                            arrayDevName[0] = getString(R.string.all_no_select);
                            for (int i = 1; i < m_listMapDev.size(); i++) {
                                arrayDevName[i] = XmlDevice.getStrValue((String) m_listMapDev.get(i).get("Name"));
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                    MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, arrayDevName);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            m_spinnerLinkDevNo.setAdapter(adapter);

                            boolean bIsHadLinkDev = false;

                            // Selects the spinner item whose DevNo matches the saved link device.
                            for (int i = 1; i < m_listMapDev.size(); i++) {
                                int s32DevNo = XmlDevice.getS32Value((String) m_listMapDev.get(i).get("DevNo"));
                                if (s32DevNo == m_s32LinkDevNo) {
                                    bIsHadLinkDev = true;
                                    m_spinnerLinkDevNo.setSelection(i);
                                    break;
                                }
                            }

                            // No saved link device was found, so the placeholder is selected
                            // without animation and the sub-device spinner is reset.
                            // m_bIsFirstLoad is set so that no saved sub-device index is restored
                            // later.
                            if (!bIsHadLinkDev) {
                                m_spinnerLinkDevNo.setSelection(0, false);
                                initLinkSubDevIndexSpinner();
                                m_bIsFirstLoad = true;
                            }

                            m_spinnerLinkDevNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0 means no link device. Any other position reads
                                    // its entry from m_listMapDev, because that list built the
                                    // spinner.
                                    if (position > 0) {
                                        HashMap<String, Object> hmDev = m_listMapDev.get(position);
                                        m_s32LinkDevNo = XmlDevice.getS32Value((String) hmDev.get("DevNo"));

                                        List<HashMap<String, String>> listHmSnSwitch = (List<HashMap<String, String>>)hmDev.get("Sn");

                                        // The number of sub-devices is the size of the device's Sn
                                        // list, with at least 1 when the list is missing or empty.
                                        // For example, 3 Sn entries give "no select", 1, 2 and 3.
                                        int s32SwitchSize = 1;

                                        if (listHmSnSwitch != null && listHmSnSwitch.size() != 0) {
                                            s32SwitchSize = listHmSnSwitch.size();
                                        }

                                        String[] arraySubDevIndex = new String[s32SwitchSize + 1];
                                        arraySubDevIndex[0] = getString(R.string.all_no_select);

                                        for (int i = 1; i < arraySubDevIndex.length; i++) {
                                            arraySubDevIndex[i] = "" + i;
                                        }
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, arraySubDevIndex);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        m_spinnerLinkSubDevIndex.setAdapter(adapter);

                                        // On the first selection only, this restores the saved
                                        // sub-device. Saved index 1 maps to position 2, because
                                        // position 0 is the placeholder.
                                        if (!m_bIsFirstLoad) {
                                            boolean bIsHadLinkSubDevIndex = false;
                                            for (int i = 1; i < arraySubDevIndex.length; i++) {
                                                if (i == m_s32LinkSubDevIndex + 1) {
                                                    bIsHadLinkSubDevIndex = true;
                                                    m_spinnerLinkSubDevIndex.setSelection(i, false);
                                                    break;
                                                }
                                            }
                                            if (!bIsHadLinkSubDevIndex) {
                                                m_spinnerLinkSubDevIndex.setSelection(0);
                                            }
                                        } else {
                                            m_spinnerLinkSubDevIndex.setSelection(0);
                                        }
                                        // After this, any new link-device choice starts its
                                        // sub-device spinner at the placeholder.
                                        m_bIsFirstLoad = true;

                                        m_spinnerLinkSubDevIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                // Position n stores index n-1. Both the placeholder
                                                // and position 1 give 0.
                                                if (position > 0) {
                                                    m_s32LinkSubDevIndex = position - 1;
                                                } else {
                                                    m_s32LinkSubDevIndex = 0;
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });
                                    } else {
                                        // Choosing the placeholder clears both link values and
                                        // puts back the one-item sub-device spinner.
                                        m_s32LinkDevNo = 0;
                                        m_s32LinkSubDevIndex = 0;
                                        initLinkSubDevIndexSpinner();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Builds the detection-device spinner from the security list and
                            // selects the entry whose DevNo matches the saved detection number.
                            // When nothing matches, the adapter's default first item, the
                            // placeholder, stays selected.
                            if (m_bIs3536dSecurityDev) {
                                String[] arraySecurityDevName = new String[m_listMapSecurityDev.size()];
                                arraySecurityDevName[0] = getString(R.string.all_no_select);
                                for (int i = 1; i < m_listMapSecurityDev.size(); i++) {
                                    arraySecurityDevName[i] = XmlDevice.getStrValue((String) m_listMapSecurityDev.get(i).get("Name"));
                                }

                                ArrayAdapter<String> adapterLinkDetectionNo = new ArrayAdapter<String>(
                                        MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, arraySecurityDevName);
                                adapterLinkDetectionNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                m_spinnerLinkDetectionNo.setAdapter(adapterLinkDetectionNo);

                                for (int i = 1; i < m_listMapSecurityDev.size(); i++) {
                                    int s32DevNo = XmlDevice.getS32Value((String) m_listMapSecurityDev.get(i).get("DevNo"));

                                    if (s32DevNo == m_s32LinkDetectionNo) {
                                        m_spinnerLinkDetectionNo.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            // Once the device list is complete, the scene list is requested from
                            // offset 0.
                            reqSceneList(0);
                        } else {
                            reqDeviceList(m_s32Offset);
                        }

                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if ("SceneList".equals(strCmd)) {
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        // The scene row is shown as soon as a successful reply arrives. A reply
                        // missing Ln or Total shows a failure toast and stops the chain.
                        findViewById(R.id.ll_link_scene).setVisibility(View.VISIBLE);
                        HashMap<String, Object> hashMap = XmlDevice.parseLnList(document, arrayLabels);
                        if(!hashMap.containsKey("Ln") || hashMap.get("Ln") == null) {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            return false;
                        }
                        List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) hashMap.get("Ln");
                        int s32Ln = listData.size();
                        int s32Total = 0;
                        if(!hashMap.containsKey("Total") || hashMap.get("Total") == null) {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            return false;
                        }
                        s32Total = XmlDevice.getS32Value((String)hashMap.get("Total"));
                        // Appends each scene after the placeholder, so the scenes received so far
                        // are m_listScene.size() - 1.
                        for (int i = 0; i < s32Ln; i++) {
                            HashMap<String, Object> item = listData.get(i);
                            Fortune3SceneInfo FortuneSceneInfo = new Fortune3SceneInfo();
                            FortuneSceneInfo.setSceneNo(XmlDevice.getS32Value((String)item.get("SceneNo")));
                            FortuneSceneInfo.setName(XmlDevice.getStrValue((String)item.get("Name")));
                            FortuneSceneInfo.setControlMode(XmlDevice.getS32Value((String)item.get("ControlMode")));
                            FortuneSceneInfo.setType(XmlDevice.getS32Value((String)item.get("Type")));

                            m_listScene.add(FortuneSceneInfo);
                        }

                        // Paging uses the number of scenes received. For example, with a Total of
                        // 12 and a first page of 8, the offset is 8, so the next page is requested
                        // from 8; at 12 the spinner is built.
                        int s32Offset = m_listScene.size() - 1;
                        if (s32Offset >= s32Total){
                            String[] arrayDevName = new String[m_listScene.size()];
                            arrayDevName[0] = getString(R.string.all_no_select);
                            for (int i = 1; i < m_listScene.size(); i++) {
                                arrayDevName[i] = m_listScene.get(i).getName();
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                    MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, arrayDevName);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            m_spinnerLinkScene.setAdapter(adapter);

                            boolean bIsHadLinkScene = false;
                            for (int i = 1; i < m_listScene.size(); i++) {
                                // Selects the item whose scene number equals the saved link scene;
                                // otherwise the placeholder is selected.
                                if (m_listScene.get(i).getSceneNo() == m_s32LinkSceneNo) {
                                    bIsHadLinkScene = true;
                                    m_spinnerLinkScene.setSelection(i);
                                    break;
                                }
                            }

                            if (!bIsHadLinkScene) {
                                m_spinnerLinkScene.setSelection(0);
                            }

                            m_spinnerLinkScene.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // The position indexes m_listScene directly, because that list
                                    // built the spinner.
                                    if (position > 0) {
                                        m_s32LinkSceneNo = m_listScene.get(position).getSceneNo();
                                    } else {
                                        m_s32LinkSceneNo = 0;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } else {
                            reqSceneList(s32Offset);
                        }

                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if("AreaList".equals(strCmd)) {
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        // Appends each area after the placeholder, so the positions of the area
                        // spinner match m_listArea.
                        HashMap<String, Object> hashMap = XmlDevice.parseLnList(document, arrayLabels);
                        List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) hashMap.get("Ln");
                        for (HashMap<String, Object> item : listData) {
                            AreaInfo areaInfo = new AreaInfo();

                            areaInfo.areaNo = XmlDevice.getS32Value((String) item.get("AreaNo"));
                            areaInfo.type = XmlDevice.getS32Value((String) item.get("Type"));
                            areaInfo.name = XmlDevice.getStrValue((String) item.get("Name"));
                            areaInfo.alarmStatus = XmlDevice.getS32Value((String) item.get("AlarmStatus"));

                            m_listArea.add(areaInfo);
                        }

                        String[] arrayDevName = new String[m_listArea.size()];
                        arrayDevName[0] = getString(R.string.all_no_select);
                        for (int i = 1; i < m_listArea.size(); i++) {
                            // On 3536d hosts each area is labelled with a fixed title plus its
                            // position, for example "title 2", instead of the name from the reply.
                            if (DeviceUtil.checkIs3536d(m_s64DevType)) {
                                arrayDevName[i] = getString(R.string.title_area_dev) + " " + i;
                            } else {
                                arrayDevName[i] = m_listArea.get(i).name;
                            }
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item,
                                arrayDevName);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        m_spinnerArea.setAdapter(adapter);

                        boolean bIsHadLinkScene = false;
                        // The match uses the area number from the reply, not the position, so the
                        // saved m_s32SelectArea selects the right item.
                        for (int i = 1; i < m_listArea.size(); i++) {
                            if (m_listArea.get(i).areaNo == m_s32SelectArea) {
                                bIsHadLinkScene = true;
                                m_spinnerArea.setSelection(i);
                                break;
                            }
                        }

                        if (!bIsHadLinkScene) {
                            m_spinnerArea.setSelection(0);
                        }

                        m_spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The placeholder stores area 1, the same value onCreate uses when
                                // no area is given.
                                if (position > 0) {
                                    m_s32SelectArea = m_listArea.get(position).areaNo;
                                } else {
                                    m_s32SelectArea = 1;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // Once the areas are loaded, the paged device list starts from offset 0.
                        reqDeviceList(0);
                    } else {
                        ToastUtil.showTips(R.string.setting_get_area_fail);
                    }
                } else if ("GetDevAttr".equals(strCmd)) {
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        // SmsMode and TelMode are shown only when the reply contains a SmsMode
                        // node. Only the values 0 to 3 are selected; other values leave the
                        // spinners as they are.
                        m_bIsHacSms = isHadSms(document);
                        if (m_bIsHacSms) {
                            HashMap<String, String> hmLabelValue = XmlDevice.parseThird(document);

                            int s32SmsMode = XmlDevice.getS32Value(hmLabelValue.get("SmsMode"));
                            int s32TelMode = XmlDevice.getS32Value(hmLabelValue.get("TelMode"));

                            findViewById(R.id.ll_mode_sms).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_mode_tel).setVisibility(View.VISIBLE);

                            if (s32SmsMode > -1 && s32SmsMode < 4) {
                                m_spinnerSms.setSelection(s32SmsMode, false);
                            }

                            if (s32TelMode > -1 && s32TelMode < 4) {
                                m_spinnerTel.setSelection(s32TelMode, false);
                            }
                        }
                    }

                    // Runs whether or not GetDevAttr succeeded. On hosts that are not SIA the
                    // request chain ends here.
                    if (DeviceUtil.checkIsSia(m_s64DevType)) {
                        reqAreaList();
                    }
                }
            }
            // Returning false also passes the message to the Handler's own handleMessage, which
            // this anonymous Handler does not override.
            return false;
        }
    });

    /**
     * Returns true only when the node /Root/Home/GetDevAttr/SmsMode exists. A missing node or an
     * XPath error returns false.
     */
    private boolean isHadSms(Document document) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node lnNode = (Node) xPath.evaluate("/Root/Home/GetDevAttr/SmsMode", document, XPathConstants.NODE);
            if (lnNode != null) {
                return true;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the DevList Offset value, or 0 when it is missing or the expression fails. A 0 makes
     * the handler treat the reply as a first page and reset the device lists.
     */
    private int getOffset(Document document) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node lnNode = (Node) xPath.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
            if (lnNode != null) {
                return XmlDevice.getResultValue(lnNode);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the DevList Total value, or 0 when it is missing. With 0, any positive received
     * count counts as complete, so the spinners are built after that page.
     */
    private int getTotal(Document document) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node lnNode = (Node) xPath.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
            if (lnNode != null) {
                return XmlDevice.getResultValue(lnNode);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Shows the wait dialog, which the DevList reply dismisses, then requests one page starting at
     * the given offset.
     */
    private void reqDeviceList(int offset) {
        m_dialogWait.show();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Offset", XmlDevice.setS32Value(offset));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hashMap, new String[]{"Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * One row of the AreaList reply. areaNo is the value sent in EditDev; the spinner position is
     * not sent.
     */
    public class AreaInfo {
        public int areaNo;
        public int type;
        public int alarmStatus;
        public String name;
    }
}
