package com.activity.panel;

import com.jalrino.R;

/**
 * One smart switch of a panel (an entry of Host/GetSwitchInfo), saved with Host/SetSwitchInfo. Its
 * on/off state is switched on the list screen (Host/OpSwitch), so it is not a row here.
 */
public class SettingSingleSwitchActivity extends SettingSingleItemActivity
{
    @Override
    protected String getSetLabel()
    {
        return "SetSwitchInfo";
    }

    @Override
    protected String[] getLabels()
    {
        return new String[]{"Name", "Area"};
    }

    @Override
    protected int[] getOptionNames()
    {
        return new int[]{R.string.all_name, R.string.setting_area};
    }

    @Override
    protected boolean isHidden(String strLabel)
    {
        return "Status".equals(strLabel);
    }
}
