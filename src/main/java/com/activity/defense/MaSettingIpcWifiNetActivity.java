/*
 * Shows and edits the SSID and password of a camera's Wi-Fi link. onCreate asks NetManage for the
 * current parameters, and the reply in m_handler fills two list rows. A tapped row opens
 * MaEditParaActivity with its value, and an OK result replaces that value. Save writes both values
 * into the stored struct and sends it. While either request is out, a loading icon takes the place
 * of the Save button.
 */
package com.activity.defense;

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

import com.adapter.AdapterXmlParam;
import com.jalrino.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructWifiNetworkPara;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi network (SSID and password) of an old IPC, through the binary Wi-Fi network parameter
 * request of NetManage. The caller has already given NetManage the account and the device id.
 */
public class MaSettingIpcWifiNetActivity extends MaBaseActivity
{
    /**
     * Row indexes, fixed by the order in which the handler adds the rows. They are also the
     * request codes used for the edit screen.
     */
    private static final int POS_SSID = 0;
    private static final int POS_PSW = 1;

    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    private Button m_btnSave;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    /**
     * The whole struct of the last get reply; saving changes only SSID and password.
     */
    private StructWifiNetworkPara m_stWifiNetworkPara;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_network_wifi);
        setBackButton();

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The icon's image is cleared, and the animation runs as its background.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Before the first get reply there is no struct, so Save does nothing.
                if (m_stWifiNetworkPara != null)
                {
                    // Row values hold the prefix the handler added, for example "STR,32|home", and
                    // pass through XmlDevice.getStrValue before going into the struct. All other
                    // fields of the struct are sent as received.
                    m_stWifiNetworkPara.setSsid(XmlDevice.getStrValue(m_listStructXmlParam.get(POS_SSID).getXmlVal()));
                    m_stWifiNetworkPara.setPsw(XmlDevice.getStrValue(m_listStructXmlParam.get(POS_PSW).getXmlVal()));
                    NetManage.getSingleton().reqSetWifiNetworkPara(m_handler, m_stWifiNetworkPara);
                    // Loading shows until the set reply (0xA101) arrives.
                    changeState(1);
                }
            }
        });

        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        lvSetting.setAdapter(m_adapterXmlParam);
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                Intent intent = new Intent(MaSettingIpcWifiNetActivity.this, MaEditParaActivity.class);
                intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                // The position doubles as the request code, so onActivityResult knows which row to
                // update. The editor receives the full prefixed value.
                startActivityForResult(intent, s32Position);
            }
        });

        NetManage.getSingleton().reqGetWifiNetworkPara(m_handler);
        changeState(1);
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        // Only an OK result changes the row. The new value stays in the list and is sent only on
        // Save.
        if (s32ResultCode == RESULT_OK)
        {
            m_listStructXmlParam.get(s32RequestCode).setXmlVal(intent.getStringExtra("PARA"));
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // On a get reply, loading always stops, but the rows are rebuilt only when the
                // payload is a StructWifiNetworkPara.
                case 0x9101:
                    changeState(2);
                    if (msg.obj instanceof StructWifiNetworkPara)
                    {
                        m_stWifiNetworkPara = (StructWifiNetworkPara) msg.obj;
                        // The list is cleared first, so a repeated reply does not add duplicate
                        // rows.
                        m_listStructXmlParam.clear();
                        // The add order must match POS_SSID and POS_PSW, which Save and the edit
                        // result read by index.
                        addRow(R.string.all_name, "STR,32|" + m_stWifiNetworkPara.getSsid());
                        addRow(R.string.all_psw, "PWD,64|" + m_stWifiNetworkPara.getPsw());
                        m_adapterXmlParam.notifyDataSetChanged();
                    }
                    break;

                case 0xA101:
                    // set reply: 0 is success
                    changeState(2);
                    ToastUtil.showTips(msg.arg1 == 0 ? R.string.all_ctrl_success : R.string.all_ctrl_fail);
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    private void addRow(int s32TitleId, String strXmlVal)
    {
        StructXmlParam structXmlParam = new StructXmlParam();
        structXmlParam.setOptionName(getString(s32TitleId));
        structXmlParam.setXmlVal(strXmlVal);
        m_listStructXmlParam.add(structXmlParam);
    }

    /**
     * State 1 shows the animated icon and hides Save, so no second request can be sent while one
     * is out. Any other value reverses this.
     */
    private void changeState(int s32State)
    {
        if (s32State == 1)
        {
            m_ivLoading.setVisibility(View.VISIBLE);
            m_btnSave.setVisibility(View.INVISIBLE);
            m_loadAnim.start();
        }
        else
        {
            m_loadAnim.stop();
            m_ivLoading.setVisibility(View.INVISIBLE);
            m_btnSave.setVisibility(View.VISIBLE);
        }
    }
}
