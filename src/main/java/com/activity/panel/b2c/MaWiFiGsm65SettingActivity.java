/*
 * Builds the settings menu of the 65 panel as a fixed list of rows. The last row comes from
 * addSystemRow, which a subclass can replace to point at a different system screen, as the 66
 * panel's menu does.
 */
package com.activity.panel.b2c;

import com.activity.defense.MaAddPeripheralDevActivity;
import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.defense.MaSettingMenuActivity;
import com.activity.panel.SettingBypassActivity;
import com.activity.panel.SettingNetConfigHiFiActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingPhoneActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.activity.panel.SettingZoneAreaActivity;
import com.jalrino.R;

/**
 * Settings menu of the 65 Wi-Fi+GSM panel, a HiFi-family host: the rows of MaHiFiHostSettingActivity
 * without the speaker's clock, doorbell and siren. IT_DATA_KEY tells the wireless screens the
 * device kind: 0 remote, 1 sensor, 2 switch, 3 emergency button.
 */
public class MaWiFiGsm65SettingActivity extends MaSettingMenuActivity
{
    @Override
    protected void addRows()
    {
        // The auto-code row carries no device kind.
        addRow(R.string.wireless_auto_code, MaAddPeripheralDevActivity.class);
        // Remotes and emergency buttons share one screen class and are told apart only by the kind
        // passed with the row.
        addRow(R.string.wireless_title_remote, SettingWirelessDeviceActivity.class, 0);
        addRow(R.string.wireless_title_sensor, MaB2cSensorExActivity.class, 1);
        addRow(R.string.wireless_title_switch, MaHiFiSwitchSettingActivity.class, 2);
        addRow(R.string.wireless_title_emergency, SettingWirelessDeviceActivity.class, 3);
        // The rows from here on carry no device kind.
        addRow(R.string.setting_zone, SettingZoneAreaActivity.class);
        addRow(R.string.setting_bypass_ctrl_zone_bypass, SettingBypassActivity.class);
        addRow(R.string.setting_phone_number, SettingPhoneActivity.class);
        addRow(R.string.time_defensing, SettingTimeDefenseActivity.class);
        addRow(R.string.setting_dev_network, SettingNetConfigHiFiActivity.class);
        addRow(R.string.setting_dev_log_sys, SettingPanelLogActivity.class);
        // Kept last and in its own method, so an override changes only this row and leaves the
        // order of all the others.
        addSystemRow();
    }

    protected void addSystemRow()
    {
        addRow(R.string.setting_system, MaHiFiHostSystemSettingActivity.class);
    }
}
