/*
 * Lists the panel's related-zone groups and hands each group to its editor. initList loads the
 * GetOverlapZone rows into m_stMutilList, and makeRow turns each one into a numbered row. A tap
 * passes the group's raw map along with its position, and an OK result puts the edited map back in
 * the same slot.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jalrino.R;
import com.tech.struct.StructXmlParam;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The panel's related-zone groups (Host/GetOverlapZone), page by page. Tapping a group opens
 * SettingSingleZoneGroupActivity, whose saved group replaces the panel's row.
 */
public class SettingZoneGroupActivity extends SettingPagedListActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                Intent intent = new Intent(SettingZoneGroupActivity.this, SettingSingleZoneGroupActivity.class);
                intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                intent.putExtra("POSITION", s32Position);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_HMDATA", (Serializable) m_stMutilList.getList().get(s32Position));
                // The request code is the row's position, which onActivityResult falls back on
                // when the result carries no POSITION.
                startActivityForResult(intent, s32Position);
            }
        });
        initList(R.string.setting_zone_relation_zone, "GetOverlapZone");
    }

    @Override
    protected StructXmlParam makeRow(HashMap<String, String> hmRow, int s32Index)
    {
        StructXmlParam structXmlParam = new StructXmlParam();
        // A row shows only a number, its index plus one: the first group reads as the label
        // followed by " 1".
        structXmlParam.setOptionName(getString(R.string.setting_zone_relation_zone) + " " + (s32Index + 1));
        return structXmlParam;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        if (s32ResultCode == RESULT_OK)
        {
            HashMap<String, String> hmGroup = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
            if (hmGroup != null)
            {
                // No adapter refresh is needed, because a row's text depends only on its index and
                // not on the group's values.
                m_stMutilList.getList().set(intent.getIntExtra("POSITION", s32RequestCode), hmGroup);
            }
        }
    }
}
