package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;

import com.jalrino.R;
import com.tech.struct.StructXmlParam;

/**
 * Wi-Fi client parameters of a camera (Client/GetWiFiPara, Client/SetWiFiPara). The network name
 * is chosen from the networks the camera sees (MaWifiListActivity), with its encryption; the
 * password is typed.
 */
public class SettingDeviceWifiActivity extends SettingXmlParaActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initXmlPara(R.string.setting_network_wifi, "Client", "GetWiFiPara", "SetWiFiPara",
                R.array.GetWifiSettingLabel, R.array.GetWifiSettingOption);
    }

    @Override
    protected void editRow(int s32Position, StructXmlParam structXmlParam)
    {
        if ("Ssid".equals(structXmlParam.getLabel()))
        {
            // returns the chosen Ssid value in PARA
            Intent intent = new Intent(this, MaWifiListActivity.class);
            intent.putExtra("IT_DEV_ID", m_strDevId);
            startActivityForResult(intent, s32Position);
        }
        else
        {
            super.editRow(s32Position, structXmlParam);
        }
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        if (s32ResultCode == RESULT_OK && intent.hasExtra("AUTH_MODE"))
        {
            // the chosen network's encryption comes with its name
            setLabelValue("Secure", intent.getStringExtra("AUTH_MODE"));
        }
    }
}
