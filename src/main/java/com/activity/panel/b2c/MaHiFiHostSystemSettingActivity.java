/*
 * Builds the system submenu of a HiFi host: a title and five rows in a fixed order, each row tied
 * to the screen class it opens, from system parameters through to the control password.
 */
package com.activity.panel.b2c;

import com.activity.defense.MaSettingMenuActivity;
import com.activity.panel.MaHiFiHostUpdateActivity;
import com.activity.panel.SettingCtrlPwdActivity;
import com.activity.panel.SettingHiFiSystemActivity;
import com.activity.panel.SettingSysLanguageActivity;
import com.activity.panel.SettingVersionHiFiActivity;
import com.jalrino.R;

/**
 * System menu of the HiFi hosts (last row of MaHiFiHostSettingActivity): system parameters,
 * version, firmware update, language and control password.
 */
public class MaHiFiHostSystemSettingActivity extends MaSettingMenuActivity
{
    @Override
    protected void addRows()
    {
        // The menu's own title is set here, before any row is added, so that every way of opening
        // this menu shows the same heading.
        setTitle(R.string.setting_system);
        addRow(R.string.setting_system_set, SettingHiFiSystemActivity.class);
        addRow(R.string.setting_version_info, SettingVersionHiFiActivity.class);
        addRow(R.string.setting_dev_update, MaHiFiHostUpdateActivity.class);
        addRow(R.string.setting_sys_language, SettingSysLanguageActivity.class);
        addRow(R.string.setting_ctrl_pwd, SettingCtrlPwdActivity.class);
    }
}
