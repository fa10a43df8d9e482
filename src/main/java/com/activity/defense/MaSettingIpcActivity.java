package com.activity.defense;

import com.jalrino.AppDefined;
import com.jalrino.R;

/**
 * Settings menu of IPC, fisheye and 99-H265 cameras. The callers re-read the privacy flag from the
 * database when this screen returns.
 */
public class MaSettingIpcActivity extends MaSettingMenuActivity
{
    @Override
    protected void addRows()
    {
        addRow(R.string.setting_dev_info, SettingDeviceInfoActivity.class);
        if (isDevConfigAllowed())
        {
            // SettingNetworkActivity and SettingPanelActivity pick their IPC and fisheye rows
            // from IT_DEV_TYPE.
            addRow(R.string.setting_dev_network, SettingNetworkActivity.class);
            addRow(R.string.setting_dev_panel, SettingPanelActivity.class);
            // motion detection and mirror (IS_CONFIG_PTZ_MIRROR)
            addRow(R.string.setting_dev_video, MaSettingIpcCameraVdaXmlActivity.class);
            addRow(R.string.setting_video_stream_mode, MaSettingStreamModeActivity.class);
            addRow(R.string.setting_others, SettingOthersActivity.class);
            if (AppDefined.IS_CONFIG_SMOKE_BOMB_CONTROL_FISH)
            {
                addRow(R.string.setting_smoke_switch, SettingSmokeSwitchActivity.class);
            }
            addRow(R.string.setting_dev_log, SettingLogActivity.class);
        }
        addPrivacyRow();
    }
}
