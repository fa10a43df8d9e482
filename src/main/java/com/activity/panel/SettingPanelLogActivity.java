package com.activity.panel;

import android.os.Bundle;

import com.jalrino.R;
import com.tech.struct.StructXmlParam;

import java.util.HashMap;

/**
 * The panel's event log (Host/GetLog), page by page: one log row per entry showing its name,
 * time, event, area and zone (Max panels use the wider row).
 */
public class SettingPanelLogActivity extends SettingPagedListActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initList(R.string.setting_dev_log, "GetLog");
    }

    @Override
    protected StructXmlParam makeRow(HashMap<String, String> hmRow, int s32Index)
    {
        StructXmlParam structXmlParam = new StructXmlParam();
        structXmlParam.setType(19);
        structXmlParam.setDevType(m_s64DevType);
        structXmlParam.setMapLabel(hmRow);
        return structXmlParam;
    }
}
