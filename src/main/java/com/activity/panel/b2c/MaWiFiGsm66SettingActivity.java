package com.activity.panel.b2c;

import com.activity.panel.Setting66SystemActivity;
import com.jalrino.R;

/**
 * Settings menu of the 66 Wi-Fi+GSM panel: the rows of the 65 panel, with the 66 panel's own
 * system screen.
 */
public class MaWiFiGsm66SettingActivity extends MaWiFiGsm65SettingActivity
{
    @Override
    protected void addSystemRow()
    {
        addRow(R.string.setting_system, Setting66SystemActivity.class);
    }
}
