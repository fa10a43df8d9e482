package com.activity.defense;

import android.os.Bundle;

import com.jalrino.R;

/**
 * Basic network parameters of a camera or recorder: XML twin of MaSettingNetJsonActivity
 * (Client/GetNet, Client/SetNet).
 */
public class MaSettingNetActivity extends SettingXmlParaActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initXmlPara(R.string.setting_dev_net_basic, "Client", "GetNet", "SetNet",
                R.array.GetNetLabel, R.array.GetNetOption);
    }
}
