package com.activity.panel;

import com.jalrino.R;

/**
 * One zone of a panel other than the HiFi hosts (their twin is SettingSingleZoneAreaHifiActivity):
 * name, zone type (ZONE_TYPES), alarm voice (ALARM_TYPES), siren and area, saved with Host/SetZone.
 */
public class SettingSingleZoneAreaActivity extends SettingSingleItemActivity
{
    @Override
    protected String getSetLabel()
    {
        return "SetZone";
    }

    @Override
    protected String[] getLabels()
    {
        return new String[]{"Name", "Type", "Voice", "Bell", "Area"};
    }

    @Override
    protected int[] getOptionNames()
    {
        return new int[]{R.string.alarm_zone, R.string.all_zone_type, R.string.all_signal_type,
                R.string.setting_alarm_setting, R.string.setting_area};
    }

    @Override
    protected String[] getSelectors(String strLabel)
    {
        if ("Type".equals(strLabel))
        {
            return getIntent().getStringArrayExtra("ZONE_TYPES");
        }
        else if ("Voice".equals(strLabel))
        {
            return getIntent().getStringArrayExtra("ALARM_TYPES");
        }
        return null;
    }
}
