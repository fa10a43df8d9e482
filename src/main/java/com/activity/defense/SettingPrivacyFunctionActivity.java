/*
 * Shows one on/off privacy switch for a device and keeps it in step with the device over the
 * network. On create it registers m_handler with NetManage and sends a GetPrivacy request. The
 * reply arrives as message 4660 and builds a single list row from the returned Privacy value.
 * Toggling the row updates m_bIsSetPrivacyFunction, and Save sends SetPrivacy with that flag as 0
 * or 1; a successful reply shows a tip and writes the value to the local database. changeState
 * shows the spinner and hides Save while a request is pending, and any reply reverses that.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.adapter.AdapterXmlParam;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUuidFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 撤撤防隐私功能
 */
public class SettingPrivacyFunctionActivity extends MaBaseActivity
{
    private Button m_btnSave;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    private AdapterXmlParam m_adapterXmlParam;
    private List<StructXmlParam> m_listXmlParam;
    /**
     * The switch state that Save reads; it is set from the device reply and again on each toggle.
     */
    private boolean m_bIsSetPrivacyFunction;

    //设备提交参数
    private String m_strDevId;
    /**
     * Privacy as an int: taken from the reply on load, recomputed as 0 or 1 on save, and reused
     * for the database update once the set reply succeeds.
     */
    private int m_s32PrivacyValue;

    final private String GET_LABEL = "GetPrivacy";
    final private String SET_LABEL = "SetPrivacy";

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_privacy_function);
        // Replies from NetManage reach this activity only through this handler; onResume registers
        // it again.
        NetManage.getSingleton().registerHandler(m_handler);

        //获取加载动画
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The image is cleared so the animated background is visible, and the cast below relies on
        // loading_anim being an AnimationDrawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        // The device id is sent as DevId in both requests and is the key for the database update.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_listXmlParam = new ArrayList<StructXmlParam>();
        ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        lvList.setAdapter(m_adapterXmlParam);

        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nWhat, int position, String bEnable) {
                switch (nWhat) {
                    //进行开关
                    case 0:
                        //修改参数
                        m_listXmlParam.get(position).setXmlVal(bEnable);
                        // Only callback code 0 changes state; the string is turned into the
                        // boolean that reqSetPrivacy sends, while the row keeps the raw string for
                        // display.
                        m_bIsSetPrivacyFunction = XmlDevice.getBolValue(bEnable);
                        break;
                }
                m_adapterXmlParam.notifyDataSetChanged();
            }
        });

        //保存按钮
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqSetPrivacy();
            }
        });

        // The initial fetch; the spinner stays up until a reply reaches m_handler.
        reqGetPrivacy();
    }

    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Builds a Pat/GetPrivacy request from the device token, account and device id, each wrapped
     * by XmlDevice.setStrValue, and hands it to NetManage with code 25; the answer is handled in
     * m_handler under GET_LABEL.
     */
    private void reqGetPrivacy() {
        changeState(1);

        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Token", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        byte[] bytesXml = XmlDevice.setSimplePara("Pat", GET_LABEL, editMapLabel);
        NetManage.getSingleton().reqTap(bytesXml, 25);
    }

    private void reqSetPrivacy() {
        changeState(1);

        // Maps the switch to the wire value, e.g. switched on gives 1 and switched off gives 0.
        m_s32PrivacyValue = ((!m_bIsSetPrivacyFunction) ? 0 : 1);

        HashMap<String, String> editMapLabel = new HashMap<String, String>();
        editMapLabel.put("Token", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        editMapLabel.put("Privacy", XmlDevice.setS32Value(m_s32PrivacyValue));

        byte[] bytesXml = XmlDevice.setSimplePara("Pat", SET_LABEL, editMapLabel);
        NetManage.getSingleton().reqTap(bytesXml, 32);
    }

    /**
     * State 1 means a request is pending and state 2 means a reply arrived; any other value does
     * nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            //加载等待中
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            //加载完成
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what 4660 are handled, and their obj must be a StructDocument.
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                final Document document = stDocument.getDocument();
                final String[] arrayLabels = stDocument.getArrayLabels();
                //第一层标签
                final String LABEL = arrayLabels[arrayLabels.length - 1];

                // Any reply ends the waiting state, whether or not it succeeded.
                changeState(2);

                /// 获取
                if (GET_LABEL.equals(LABEL)) {
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        HashMap<String, String> hmLabel = XmlDevice.parseThird(document);
                        // The list is cleared first, so a reply without a Privacy value leaves it
                        // empty.
                        m_listXmlParam.clear();

                        if (hmLabel.containsKey("Privacy")
                                && null != hmLabel.get("Privacy")) {
                            m_s32PrivacyValue = XmlDevice.getS32Value(hmLabel.get("Privacy"));
                            // Any nonzero value counts as on, e.g. 2 turns the switch on.
                            m_bIsSetPrivacyFunction = m_s32PrivacyValue != 0;

                            StructXmlParam structEditItem = new StructXmlParam();
                            structEditItem.setXmlVal(XmlDevice.setBolValue(m_bIsSetPrivacyFunction));
                            structEditItem.setOptionName(getString(R.string.setting_privacy_function));
                            structEditItem.setLabel("Privacy");

                            m_listXmlParam.add(structEditItem);
                            m_adapterXmlParam.notifyDataSetChanged();

                            if(m_listXmlParam.size() < 1) {
                                m_btnSave.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else if (SET_LABEL.equals(LABEL)) {
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);

                        MaDataBase dataBase = new MaDataBase();
                        // Stores the value sent by reqSetPrivacy as text, e.g. "1".
                        dataBase.updateDevPrivacy(m_strDevId, m_s32PrivacyValue + "");
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
}
