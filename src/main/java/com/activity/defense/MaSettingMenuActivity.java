package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.jalrino.R;
import com.tech.struct.StructEditItem;
import com.util.JurisdictionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's settings menu: one row per existing setting screen. Row N opens m_listClass.get(N)
 * with every extra this menu was started with (IT_DEV_ID, IT_DEV_TYPE, ...), plus IT_DATA_KEY for
 * rows that give one.
 */
public abstract class MaSettingMenuActivity extends MaBaseActivity
{
    protected String m_strDevId;
    protected long m_s64DevType;

    private List<StructEditItem> m_listStructEditItem;
    private List<Class<?>> m_listClass;
    private List<Integer> m_listDataKey;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.title_setting);
        setBackButton();

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_listStructEditItem = new ArrayList<StructEditItem>();
        m_listClass = new ArrayList<Class<?>>();
        m_listDataKey = new ArrayList<Integer>();
        addRows();

        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        lvSetting.setAdapter(new AdapterSimpleEdit(this, m_listStructEditItem));
        lvSetting.setOnItemClickListener(m_onItemClickListener);
    }

    /**
     * Adds this device kind's rows with addRow, in display order.
     */
    protected abstract void addRows();

    protected void addRow(int s32TitleId, Class<?> cls)
    {
        addRow(s32TitleId, cls, -1);
    }

    /**
     * s32DataKey below 0 sends no IT_DATA_KEY.
     */
    protected void addRow(int s32TitleId, Class<?> cls, int s32DataKey)
    {
        m_listStructEditItem.add(new StructEditItem(getString(s32TitleId), 7));
        m_listClass.add(cls);
        m_listDataKey.add(s32DataKey);
    }

    /**
     * Camera and recorder menus: a shared device, or an account without the remote config right
     * (66), gets only the rows that change nothing on the device.
     */
    protected boolean isDevConfigAllowed()
    {
        return !getIntent().getBooleanExtra("IT_DEV_IS_SHARE", false) && JurisdictionUtil.checkJurisdictionCode(66);
    }

    /**
     * Camera and recorder menus: the privacy row, for accounts with the private video right (74).
     */
    protected void addPrivacyRow()
    {
        if (JurisdictionUtil.checkJurisdictionCode(74))
        {
            addRow(R.string.setting_privacy_function, SettingPrivacyFunctionActivity.class);
        }
    }

    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Intent intent = new Intent(MaSettingMenuActivity.this, m_listClass.get(position));
            intent.putExtras(getIntent());
            if (m_listDataKey.get(position) >= 0)
            {
                intent.putExtra("IT_DATA_KEY", m_listDataKey.get(position).intValue());
            }
            startActivity(intent);
        }
    };
}
