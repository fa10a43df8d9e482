package com.activity.defense;

import android.os.Bundle;

import com.jalrino.R;

/**
 * Alarm system parameters of an XML recorder: the rows of SettingSysJsonActivity, read with
 * Client/GetSysPara and saved with Client/SetSysPara.
 */
public class SettingSysActivity extends SettingXmlParaActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initXmlPara(R.string.setting_system_set, "Client", "GetSysPara", "SetSysPara",
                R.array.AlarmParaLabel, R.array.AlarmParaOption);
    }
}
