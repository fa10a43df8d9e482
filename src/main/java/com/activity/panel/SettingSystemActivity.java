package com.activity.panel;

import android.os.Bundle;

import com.activity.defense.SettingXmlParaActivity;
import com.jalrino.R;

/**
 * System parameters of a panel (Host/GetSys, Host/SetSys) with the alarm parameter labels that
 * SettingHiFiSystemActivity uses.
 */
public class SettingSystemActivity extends SettingXmlParaActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initXmlPara(R.string.setting_system_set, "Host", "GetSys", "SetSys",
                R.array.GetHiFiSystemSettingLabel, R.array.GetHiFiSysOption);
    }
}
