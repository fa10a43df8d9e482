/*
 * Edits one peripheral device and the recorded camera channel bound to it. onCreate reads the
 * device fields from the intent and fills the form in initView, then asks for the current binding
 * with reqGetRelateIpc. Both replies arrive in m_handler: the GetRelateIpc reply sets the
 * bound-device label, and the EditDev reply reports success or failure. The save button and a
 * returning bind picker both send reqEditDevInfo, which builds its request from the fields that
 * the listeners keep up to date. changeState(1) before each request and changeState(2) on each
 * reply swap the save button for a loading animation and back.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MaApplication;
import com.activity.panel.b2c.MaBindDevActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaEditPeripheralDevInfoFishEyeActivity extends MaBaseActivity
{
    /**
     * Editable name; its current text, not m_strDevName, is what reqEditDevInfo sends.
     */
    private EditText m_etDevName;
    private int m_s32DevNo;
    private String m_strDevName;
    private String[] m_arraySendAlarmType;
    /**
     * Raw entry of the SendAlarmType string array for the checked radio button, sent without
     * XmlDevice wrapping.
     */
    private String m_strAlarmType;
    private ImageView m_ivAlarmTone;
    private int m_s32AlarmTone;
    private boolean m_bIsAlarmToneIsOn;
    private ImageView m_ivUploadRd;
    private int m_s32UploadRd;
    private boolean m_bIsUploadRdIsOn;
    private TextView m_tvBindDev;
    private ImageView m_ivLoading;
    private int m_s32AlarmType;
    /**
     * True only when the save button started the request, so that a successful EditDev reply
     * closes the screen; a save triggered by the bind picker leaves it open.
     */
    private boolean m_bIsFinishActivity;
    private Button m_btnSave;
    private AnimationDrawable m_loadAnim;
    /**
     * Record channel sent as RecordCh: 0 when bound to this device's own first channel, 255 for
     * any other binding, and otherwise the intent value, whose default is m_s32DevChs.
     */
    private int m_s32RecordCh;

    private String m_strBindDevId;
    /**
     * One-based channel of the bound device as shown in the label; -1 after the picker returns no
     * usable binding.
     */
    private int m_s32BindDevCh;

    /**
     * Handles only message code 4660, which carries a StructDocument; the last of its labels tells
     * which request the reply answers.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (4660 == msg.what)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                // The loading state ends on every 4660 reply, whichever request it answers.
                changeState(2);
                if ("EditDev".equals(lastLabel))
                {
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels))
                    {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        if (m_bIsFinishActivity)
                        {
                            // RESULT_OK tells the opening screen that the edit was saved.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    else
                    {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
                else if ("GetRelateIpc".equals(lastLabel))
                {
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels))
                    {
                        HashMap<String, String> hmIpcLabel = XmlDevice.parseThird(document);
                        String strBindDevId = XmlDevice.getStrValue(hmIpcLabel.get("IpcId"));
                        int s32BindDevCh = XmlDevice.getS32Value(hmIpcLabel.get("Channel"));

                        // A binding is accepted only when its zero-based channel is within 0..63
                        // and below the device's channel count; for example Channel 2 with
                        // m_s32DevChs 4 passes and shows "<IpcId>-CH3", while Channel 4 falls
                        // through.
                        if (!TextUtils.isEmpty(strBindDevId) && s32BindDevCh <= 63 && s32BindDevCh >= 0 && s32BindDevCh <= m_s32DevChs - 1)
                        {
                            m_strBindDevId = XmlDevice.getStrValue(hmIpcLabel.get("IpcId"));
                            m_s32BindDevCh = XmlDevice.getS32Value(hmIpcLabel.get("Channel")) + 1;
                            m_tvBindDev.setText(m_strBindDevId + "-CH" + m_s32BindDevCh);
                        }
                        else if (0 == m_s32RecordCh && !DeviceUtil.checkIsPanel(m_s64DevType))
                        {
                            // Recording on channel 0 means the device is bound to its own first channel
                            m_strBindDevId = m_strDevId;
                            m_s32BindDevCh = 1;
                            m_tvBindDev.setText(m_strBindDevId + "-CH" + m_s32BindDevCh);
                        }
                        else
                        {
                            // A failed GetRelateIpc reply changes nothing here, so the label keeps
                            // the unbound text set in initView.
                            m_tvBindDev.setText(R.string.setting_unbounded);
                        }
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    private String m_strDevId;
    private int m_s32DevChs;
    private long m_s64DevType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_add_peripheral_dev_info_fish_eye);

        setTitle(R.string.edit_dev_info);
        setBackButton();

        Intent intent = getIntent();
        // The device id, channel count and type describe the device that holds the peripheral;
        // m_s32DevNo identifies the peripheral itself and is sent as Zone and DevNo.
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_strDevName = intent.getStringExtra("Name");

        m_s32DevNo = intent.getIntExtra("DevNo", 0);
        // The alarm type is an index into SendAlarmType; its default of 2 is also the fallback
        // used in initView.
        m_s32AlarmType = intent.getIntExtra("AlarmType", 2);
        m_s32AlarmTone = intent.getIntExtra("AlarmTone", 0);
        m_s32UploadRd = intent.getIntExtra("UploadRd", 0);
        // With no RecordCh extra the record channel starts equal to the channel count.
        m_s32RecordCh = intent.getIntExtra("RecordCh", m_s32DevChs);

        initView();

        // The handler must be registered before the first request goes out so that its reply is
        // delivered here.
        NetManage.getSingleton().registerHandler(m_handler);
        reqGetRelateIpc();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers again on each resume, for example after coming back from the bind-device
        // screen.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    private void initView()
    {
        RadioGroup rgAlarmType = (RadioGroup) findViewById(R.id.rg_alarm_type);
        rgAlarmType.setOnCheckedChangeListener(m_onCheckedChangeListener);

        m_etDevName = (EditText) findViewById(R.id.et_dev_name);

        m_ivAlarmTone = (ImageView) findViewById(R.id.iv_alarmtone);
        m_ivAlarmTone.setOnClickListener(m_onClickListener);

        m_ivUploadRd = (ImageView) findViewById(R.id.iv_upload_rd);
        m_ivUploadRd.setOnClickListener(m_onClickListener);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        // The animation is the loading view's background, so changeState can start and stop it
        // directly.
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_tvBindDev = (TextView) findViewById(R.id.tv_bind_dev);
        ViewUtil.setViewListener(this, R.id.ll_bind_dev, m_onClickListener);
        m_arraySendAlarmType = getResources().getStringArray(R.array.SendAlarmType);

        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_commit);

        m_etDevName.setText(m_strDevName);

        // Out-of-range indexes fall back to 2; with a four-entry array, index 5 becomes 2.
        if (m_s32AlarmType > m_arraySendAlarmType.length - 1)
        {
            m_s32AlarmType = 2;
        }

        // Checks the child whose position equals the index, so the radio buttons must be in the
        // same order as SendAlarmType.
        for (int i = 0; i < rgAlarmType.getChildCount(); i++)
        {
            if (m_s32AlarmType == i)
            {
                RadioButton childAt = (RadioButton) rgAlarmType.getChildAt(i);
                childAt.setChecked(true);
            }
        }
        // Sets the initial alarm type string directly, since the value is not taken from the
        // change listener here.
        m_strAlarmType = m_arraySendAlarmType[m_s32AlarmType];

        // Only the value 1 turns a switch on; any other stored value shows it off.
        m_bIsAlarmToneIsOn = m_s32AlarmTone == 1;
        m_ivAlarmTone.setImageResource(m_bIsAlarmToneIsOn ? R.drawable.switch_on : R.drawable.switch_off);


        m_bIsUploadRdIsOn = m_s32UploadRd == 1;
        m_ivUploadRd.setImageResource(m_bIsUploadRdIsOn ? R.drawable.switch_on : R.drawable.switch_off);

        // Placeholder until the GetRelateIpc reply sets the real binding.
        m_tvBindDev.setText(R.string.setting_unbounded);

        if (DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType))
        {
            // The upload switch is hidden for this panel type, but its current state is still sent
            // on save.
            findViewById(R.id.rl_upload_rd).setVisibility(View.GONE);
        }
    }

    private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            switch (group.getId())
            {
                case R.id.rg_alarm_type:
                    // Uses the checked button's position in the group, not its view id, to pick
                    // the matching SendAlarmType entry.
                    int s32AlarmTypeIndex = group.indexOfChild(group.findViewById(checkedId));
                    m_strAlarmType = m_arraySendAlarmType[s32AlarmTypeIndex];
                    break;
            }
        }
    };

    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // Both switches only flip local state and their icon; nothing is sent until the
                // form is saved.
                case R.id.iv_alarmtone:
                    if (!m_bIsAlarmToneIsOn)
                    {
                        m_ivAlarmTone.setImageResource(R.drawable.switch_on);
                        m_bIsAlarmToneIsOn = true;
                    }
                    else
                    {
                        m_ivAlarmTone.setImageResource(R.drawable.switch_off);
                        m_bIsAlarmToneIsOn = false;
                    }
                    break;
                case R.id.iv_upload_rd:
                    if (!m_bIsUploadRdIsOn)
                    {
                        m_ivUploadRd.setImageResource(R.drawable.switch_on);
                        m_bIsUploadRdIsOn = true;
                    }
                    else
                    {
                        m_ivUploadRd.setImageResource(R.drawable.switch_off);
                        m_bIsUploadRdIsOn = false;
                    }
                    break;
                case R.id.btn_right:
                    m_bIsFinishActivity = true;
                    reqEditDevInfo();
                    break;
                case R.id.ll_bind_dev:
                    // Hands the current binding and this device's identity to the picker; its
                    // answer comes back in onActivityResult with request code 0.
                    Intent intent = new Intent(MaEditPeripheralDevInfoFishEyeActivity.this, MaBindDevActivity.class);
                    intent.putExtra("BIND_DEV_ID", m_strBindDevId);
                    intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
                    intent.putExtra("BIND_DEV_ZONE", m_s32DevNo);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    startActivityForResult(intent, 0);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        // Only RESULT_OK is handled, so cancelling the picker keeps the current binding.
        if (s32ResultCode == RESULT_OK)
        {
            String strPara = intent.getExtras().getString("PARA");
            String strResult = XmlDevice.getStrValue(strPara);
            if (TextUtils.isEmpty(strResult))
            {
                m_strBindDevId = "";
                m_s32BindDevCh = -1;
                m_tvBindDev.setText(R.string.setting_unbounded);
            }
            else
            {
                // The picker's value has the form "<id>-CH<n>"; "ABC-CH3" splits into "ABC" and
                // "CH3", giving channel 3. An id that itself contains '-' yields more than two
                // parts and is treated as unbound.
                String[] strings = strResult.split("-");
                if (strings.length == 2)
                {
                    m_strBindDevId = strings[0];
                    m_s32BindDevCh = Integer.parseInt(strings[1].replace("CH", ""));
                    m_tvBindDev.setText(strResult);
                }
                else
                {
                    m_strBindDevId = "";
                    m_s32BindDevCh = -1;
                    m_tvBindDev.setText(R.string.setting_unbounded);
                }
            }

            // Bound to its own first channel records on channel 0, otherwise 255
            if (m_strDevId.equals(m_strBindDevId) && m_s32BindDevCh - 1 == 0)
            {
                m_s32RecordCh = 0;
            }
            else
            {
                m_s32RecordCh = 255;
            }

            // A new binding is saved at once, but the screen stays open after the reply.
            m_bIsFinishActivity = false;
            reqEditDevInfo();
        }
    }

    private void reqGetRelateIpc()
    {
        changeState(1);
        HashMap<String, String> editMapLabel = new HashMap<>();
        // Asks the "Pat" target for the camera linked to this peripheral, identified by the device
        // id and the peripheral number as Zone.
        editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("Zone", XmlDevice.setS32Value(m_s32DevNo));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetRelateIpc", editMapLabel);
        // The reply comes back to m_handler with the last label "GetRelateIpc".
        NetManage.getSingleton().reqTap(bytesXml, 2562);
    }

    private void reqEditDevInfo()
    {
        // Every field is read at send time, so edits and switch changes made since the last save
        // are included.
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        hmLabel.put("Name", XmlDevice.setStrValue(m_etDevName.getText().toString()));
        // The area number is always sent as 1.
        hmLabel.put("AreaNo", XmlDevice.setS32Value(1));
        hmLabel.put("AlarmType", m_strAlarmType);
        hmLabel.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
        if (m_bIsAlarmToneIsOn)
        {
            hmLabel.put("AlarmTone", "TYP,TONE|1");
        }
        else
        {
            hmLabel.put("AlarmTone", "TYP,MUTE|0");
        }

        if (m_bIsUploadRdIsOn)
        {
            hmLabel.put("UploadRd", "TYP,ON|1");
        }
        else
        {
            hmLabel.put("UploadRd", "TYP,OFF|0");
        }

        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hmLabel);
        // The reply comes back to m_handler with the last label "EditDev".
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    /**
     * State 1 hides the save button while a request is pending so it cannot be pressed again;
     * state 2 restores it. Other values do nothing.
     */
    private void changeState(int s32State)
    {
        switch (s32State)
        {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
        }
    }
}
