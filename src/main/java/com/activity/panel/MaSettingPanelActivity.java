/*
 * Shows a grid of setting modules for one device and opens the screen for the tapped cell, passing
 * on the device id from the IT_DEV_ID extra. The grid position is turned into a string key and
 * looked up in m_hmGoToClass, which maps "0" through "11" to twelve setting activities in the
 * order they are put in.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSettingGridView;
import com.jalrino.R;

import java.util.HashMap;

public class MaSettingPanelActivity extends MaBaseActivity
{
    private String m_strDevId;

    /**
     * Keys are grid positions as decimal strings; for example position 3, the fourth cell, maps to
     * SettingPhoneActivity.
     */
    private HashMap<String, Class<?>> m_hmGoToClass;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_panel);
        
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        
        setTitle(R.string.title_setting);
        setBackButton();

        GridView gvAlarm = (GridView) findViewById(R.id.gv_setting);
        gvAlarm.setAdapter(new AdapterSettingGridView(this));

        gvAlarm.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The listener is attached before the map is filled, but clicks arrive only after
                // onCreate returns, by which time all twelve entries exist.
                startActivity(m_hmGoToClass.get(String.valueOf(position)));
            }
        });
        
        m_hmGoToClass = new HashMap<String, Class<?>> ();
        // index++ gives consecutive keys, so inserting or removing a line shifts the target of
        // every later cell.
        int index = 0;
        m_hmGoToClass.put(String.valueOf(index++), SettingCenterActivity.class);
        m_hmGoToClass.put(String.valueOf(index++), SettingNetWorkActivity.class);
        m_hmGoToClass.put(String.valueOf(index++), SettingSystemActivity.class);
        
        m_hmGoToClass.put(String.valueOf(index++), SettingPhoneActivity.class);
        
        m_hmGoToClass.put(String.valueOf(index++), SettingWirelessActivity.class);
        
        m_hmGoToClass.put(String.valueOf(index++), SettingZoneActivity.class);
        
        m_hmGoToClass.put(String.valueOf(index++), SettingRfidActivity.class);
        
        m_hmGoToClass.put(String.valueOf(index++), SettingAlarmInfoActivity.class);
        
        m_hmGoToClass.put(String.valueOf(index++), SettingAlarmGprsActivity.class);
        
        m_hmGoToClass.put(String.valueOf(index++), SettingTimeDefenseActivity.class);
        
        m_hmGoToClass.put(String.valueOf(index++), SettingEmailActivity.class);
        
        m_hmGoToClass.put(String.valueOf(index++), SettingTimeServerActivity.class);
    }

    /**
     * This overload builds the intent from the class and copies m_strDevId into IT_DEV_ID, so the
     * opened screen works on the same device.
     */
    private void startActivity(Class<?> clazz)
    {
        Intent it = new Intent(this, clazz);
        it.putExtra("IT_DEV_ID", m_strDevId);
        startActivity(it);
    }
}
