package com.activity.defense;

import android.os.Bundle;

import com.jalrino.R;

/**
 * GPRS parameters of a camera or recorder: the "Client" twin of the panel's
 * SettingAlarmGprsActivity (Client/GetGprs, Client/SetGprs).
 */
public class SettingGprsActivity extends SettingXmlParaActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initXmlPara(R.string.setting_dev_net_gprs, "Client", "GetGprs", "SetGprs",
                R.array.GetGprsLabel, R.array.GetGprsOption);
    }
}
