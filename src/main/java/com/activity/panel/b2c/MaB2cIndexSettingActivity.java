package com.activity.panel.b2c;

import com.activity.defense.MaSettingMenuActivity;
import com.activity.panel.SettingAlarmGprsActivity;
import com.activity.panel.SettingAlarmInfoActivity;
import com.activity.panel.SettingCenterActivity;
import com.activity.panel.SettingEmailActivity;
import com.activity.panel.SettingNetConfigActivity;
import com.activity.panel.SettingNetWorkActivity;
import com.activity.panel.SettingPhoneActivity;
import com.activity.panel.SettingRfidActivity;
import com.activity.panel.SettingSystemActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingTimeServerActivity;
import com.activity.panel.SettingWirelessActivity;
import com.activity.panel.SettingZoneActivity;
import com.jalrino.R;
import com.util.DeviceUtil;

/**
 * Settings menu of the b2c panels (all but 65/66, and Max panels): the panel setting screens in
 * the order of the panel settings grid (SettingMainGridViewActivity).
 */
public class MaB2cIndexSettingActivity extends MaSettingMenuActivity
{
    @Override
    protected void addRows()
    {
        addRow(R.string.setting_center, SettingCenterActivity.class);
        // Wi-Fi panels configure their network on the net config screen.
        addRow(R.string.setting_network, DeviceUtil.checkIsWiFiPanel(m_s64DevType) ?
                SettingNetConfigActivity.class : SettingNetWorkActivity.class);
        addRow(R.string.setting_system, SettingSystemActivity.class);
        addRow(R.string.setting_phone, SettingPhoneActivity.class);
        addRow(R.string.setting_wireless, SettingWirelessActivity.class);
        addRow(R.string.setting_zone, SettingZoneActivity.class);
        // Max panels have no RFID cards and no e-mail.
        if (!DeviceUtil.checkIsMaxPanel(m_s64DevType))
        {
            addRow(R.string.setting_rfid, SettingRfidActivity.class);
        }
        addRow(R.string.alarm_system, SettingAlarmInfoActivity.class);
        addRow(R.string.setting_dev_net_gprs, SettingAlarmGprsActivity.class);
        addRow(R.string.time_defensing, SettingTimeDefenseActivity.class);
        if (!DeviceUtil.checkIsMaxPanel(m_s64DevType))
        {
            addRow(R.string.setting_email, SettingEmailActivity.class);
        }
        addRow(R.string.setting_time, SettingTimeServerActivity.class);
    }
}
