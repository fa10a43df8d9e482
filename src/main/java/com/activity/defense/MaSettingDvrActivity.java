/*
 * Builds the settings rows of a DVR or NVR: the device info row first, then the configuration rows
 * only when isDevConfigAllowed is true, and the privacy row last. SIA devices (checked with
 * DeviceUtil.checkIsSia on the device type) get four more rows between the panel and stream mode
 * rows. A build flag adds the smoke switch row just before the log row.
 */
package com.activity.defense;

import com.jalrino.AppDefined;
import com.jalrino.R;
import com.util.DeviceUtil;

/**
 * DVR/NVR settings menu (XML devices). The caller re-reads the privacy flag from the database when
 * this screen returns.
 */
public class MaSettingDvrActivity extends MaSettingMenuActivity
{
    @Override
    protected void addRows()
    {
        addRow(R.string.setting_dev_info, SettingDeviceInfoActivity.class);
        if (isDevConfigAllowed())
        {
            addRow(R.string.setting_dev_network, SettingNetworkActivity.class);
            addRow(R.string.setting_dev_panel, SettingPanelActivity.class);
            if (DeviceUtil.checkIsSia(m_s64DevType))
            {
                addRow(R.string.setting_dev_sia, SettingSiaActivity.class);
                addRow(R.string.alarm_system, MaSettingNvrAlarmInfoActivity.class);
                addRow(R.string.setting_keyboard, MaSettingNvrKeyboardActivity.class);
                addRow(R.string.setting_switch_time, MaSettingNvrSwitchTimeActivity.class);
            }
            addRow(R.string.setting_video_stream_mode, MaSettingStreamModeActivity.class);
            addRow(R.string.setting_others, SettingOthersActivity.class);
            if (AppDefined.IS_CONFIG_SMOKE_BOMB_CONTROL_DVR)
            {
                // reads IT_DEV_SOURCE, forwarded with the other extras
                addRow(R.string.setting_smoke_switch, SettingSmokeSwitchActivity.class);
            }
            addRow(R.string.setting_dev_log, SettingLogActivity.class);
        }
        // The privacy row is added outside the check, so it appears even when configuration is not
        // allowed.
        addPrivacyRow();
    }
}
