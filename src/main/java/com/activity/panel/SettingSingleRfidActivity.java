package com.activity.panel;

import com.jalrino.R;

/**
 * One RFID card of a panel: name, code and function (FNC_TYPES), saved with Host/SetRfid.
 */
public class SettingSingleRfidActivity extends SettingSingleItemActivity
{
    @Override
    protected String getSetLabel()
    {
        return "SetRfid";
    }

    @Override
    protected String[] getLabels()
    {
        return new String[]{"Name", "Code", "Type"};
    }

    @Override
    protected int[] getOptionNames()
    {
        return new int[]{R.string.all_name, R.string.setting_rfid_card, R.string.all_type};
    }

    @Override
    protected String[] getSelectors(String strLabel)
    {
        return "Type".equals(strLabel) ? getIntent().getStringArrayExtra("FNC_TYPES") : null;
    }
}
