/*
 * Collects a peripheral code and a name in a two-row parameter list and adds the peripheral to the
 * device with a Home/AddDev request. Tapping a row opens MaEditParaActivity, with the row position
 * as the request code. The search icon opens MaCaptureActivity with REQUEST_SCAN. onActivityResult
 * writes either reply back into the row's "STR,len|value" string. Save checks both values, sends
 * the request and shows the wait dialog; m_handler closes the dialog on the AddDev reply and
 * finishes with RESULT_OK on success.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.jalrino.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 外围设备-输入编码添加: the "enter code" twin of MaAddPeripheralDevActivity. The peripheral's code
 * (WlId, typed or scanned) and a name are sent with Home/AddDev; a successful add returns RESULT_OK
 * so the caller reloads its list.
 */
public class MaAddPeripheralDevEnterActivity extends MaBaseActivity
{
    /**
     * Row indexes in m_listStructXmlParam, in the order onCreate adds the rows.
     */
    private static final int POS_CODE = 0;
    private static final int POS_NAME = 1;
    /** Request code of the scan; the rows use their position. */
    private static final int REQUEST_SCAN = 100;
    /** Length of a peripheral code, as MaCaptureActivity accepts it. */
    private static final int CODE_LEN = 9;

    /**
     * Id of the device the peripheral is added to; it is the target of the AddDev request.
     */
    private String m_strDevId;
    private int m_s32AreaNum;
    /**
     * Row models shown by the adapter; each value is a type-and-length prefix followed by the
     * current text.
     */
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    private LoadingDialog m_dialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.wireless_enter_code);
        setBackButton();

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // as MaAddPeripheralDevActivity: area 1 when the caller passes none
        m_s32AreaNum = intent.getIntExtra("IT_DEV_AREA", 1);

        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        // The row starts as "STR,9|" with nothing after the bar, so an untouched code row carries
        // no value yet.
        addRow(R.string.peripheral_dev_code, "STR," + CODE_LEN + "|");
        addRow(R.string.all_name, "STR,32|");
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        lvSetting.setAdapter(m_adapterXmlParam);
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                Intent intent = new Intent(MaAddPeripheralDevEnterActivity.this, MaEditParaActivity.class);
                intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                // The row position doubles as the request code; REQUEST_SCAN (100) stays clear of
                // positions 0 and 1, which keeps the two replies apart.
                startActivityForResult(intent, s32Position);
            }
        });

        // scan the code from the peripheral's label
        ImageView ivScan = (ImageView) findViewById(R.id.iv_more);
        ivScan.setVisibility(View.VISIBLE);
        ivScan.setImageResource(R.drawable.all_search);
        ivScan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MaAddPeripheralDevEnterActivity.this, MaCaptureActivity.class);
                // Tells the scanner which kind of code to expect; the scanned code comes back as
                // the WlId extra.
                intent.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_ADD_PERIPHERAL_DEVICE);
                startActivityForResult(intent, REQUEST_SCAN);
            }
        });

        Button btnSave = (Button) findViewById(R.id.btn_right);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText(R.string.all_save);
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reqAddDev();
            }
        });

        m_dialogWait = new LoadingDialog(this);
        // Registration is repeated in onResume, which runs again after each return from the edit
        // or scan screen.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void addRow(int s32TitleId, String strXmlVal)
    {
        StructXmlParam structXmlParam = new StructXmlParam();
        structXmlParam.setOptionName(getString(s32TitleId));
        structXmlParam.setXmlVal(strXmlVal);
        m_listStructXmlParam.add(structXmlParam);
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        // A cancelled screen or a reply without data leaves the rows unchanged.
        if (s32ResultCode != RESULT_OK || intent == null)
        {
            return;
        }
        if (s32RequestCode == REQUEST_SCAN)
        {
            // The scanned code is wrapped in the row's prefix, so 123456789 becomes
            // "STR,9|123456789".
            m_listStructXmlParam.get(POS_CODE).setXmlVal("STR," + CODE_LEN + "|" + intent.getStringExtra("WlId"));
        }
        else
        {
            // The edit screen returns the whole parameter string, prefix included, so it replaces
            // the row value as is.
            m_listStructXmlParam.get(s32RequestCode).setXmlVal(intent.getStringExtra("PARA"));
        }
        m_adapterXmlParam.notifyDataSetChanged();
    }

    private void reqAddDev()
    {
        String strCode = XmlDevice.getStrValue(m_listStructXmlParam.get(POS_CODE).getXmlVal());
        String strName = XmlDevice.getStrValue(m_listStructXmlParam.get(POS_NAME).getXmlVal());
        // The code must be exactly CODE_LEN characters long: "12345678" (8) is rejected and
        // "123456789" (9) passes. The name is checked only after the code.
        if (strCode == null || strCode.length() != CODE_LEN)
        {
            ToastUtil.showTips(R.string.add_device_code_error);
            return;
        }
        if (TextUtils.isEmpty(strName))
        {
            ToastUtil.showTips(R.string.register_null_hint);
            return;
        }

        // wireless type 0 is addressed by WlId, as in MaAddPeripheralDevActivity
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("WlType", XmlDevice.setS32Value(0));
        hmLabel.put("WlId", XmlDevice.setStrValue(strCode));
        hmLabel.put("Name", XmlDevice.setStrValue(strName));
        // Area from the launching intent, 1 when none was passed.
        hmLabel.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AddDev", hmLabel, R.array.AddDevLabel);
        NetManage.getSingleton().reqTap(bytesXml, 0xA106);
        // The dialog stays up until the AddDev reply reaches m_handler; nothing here sets a
        // timeout.
        m_dialogWait.show();
    }

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // The reply is recognised by its last label being AddDev, so other documents passing
            // through the same handler leave the dialog and screen untouched.
            if (msg.what == 0x1234)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                String[] arrayLabels = stDocument.getArrayLabels();
                if ("AddDev".equals(arrayLabels[arrayLabels.length - 1]))
                {
                    m_dialogWait.dismiss();
                    if (XmlDevice.parseReqIsSuccess(stDocument.getDocument(), arrayLabels))
                    {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        // The caller sees RESULT_OK only after the device confirms the add; on
                        // failure the screen stays open so the values can be corrected.
                        setResult(RESULT_OK);
                        finish();
                    }
                    else
                    {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
