package com.activity.defense;

import com.jalrino.R;

/**
 * Settings menu of the JSON DVRs (types B0/B1): the rows of MaSettingDvrActivity that have a JSON
 * screen, plus the screens that do not depend on the device protocol.
 */
public class MaSettingDvrJsonActivity extends MaSettingMenuActivity
{
    @Override
    protected void addRows()
    {
        addRow(R.string.setting_dev_info, SettingDeviceInfoActivity.class);
        if (isDevConfigAllowed())
        {
            addRow(R.string.setting_dev_net_basic, MaSettingNetJsonActivity.class);
            addRow(R.string.setting_dev_panel, SettingPanelJsonActivity.class);
            addRow(R.string.setting_dev_sia, SettingSiaJsonActivity.class);
            addRow(R.string.setting_dev_log, SettingLogActivity.class);
        }
        addPrivacyRow();
    }
}
