/*
 * Lists a HiFi host's wireless sensors and opens each one in the single-sensor editor. initList
 * loads the GetSensor rows into m_stMutilList, and makeRow turns each into a numbered row holding
 * the sensor's Code. A tap sends the row's code, its area and its whole map, with the position as
 * the request code. A RESULT_OK then updates that same row and map in place.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.activity.panel.SettingPagedListActivity;
import com.activity.panel.SettingSingleSensorExActivity;
import com.jalrino.R;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Wireless sensors of a HiFi host (row "wireless_title_sensor" of MaHiFiHostSettingActivity), with
 * all the values each sensor has (Host/GetSensor, page by page). Tapping a sensor opens
 * SettingSingleSensorExActivity, which saves it; its code (and area) then replace the row's.
 */
public class MaB2cSensorExActivity extends SettingPagedListActivity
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
                HashMap<String, String> hmSensor = m_stMutilList.getList().get(s32Position);
                Intent intent = new Intent(MaB2cSensorExActivity.this, SettingSingleSensorExActivity.class);
                intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                intent.putExtra("TYPE", 1);
                // AREA is put only when the stored Area yields a value, so a sensor with no area
                // sends none.
                String strArea = XmlDevice.getStrValue(hmSensor.get("Area"));
                if (strArea != null)
                {
                    intent.putExtra("AREA", strArea);
                }
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                intent.putExtra("POSITION", s32Position);
                intent.putExtra("IT_HMDATA", (Serializable) hmSensor);
                startActivityForResult(intent, s32Position);
            }
        });
        initList(R.string.wireless_title_sensor, "GetSensor");
    }

    @Override
    protected StructXmlParam makeRow(HashMap<String, String> hmRow, int s32Index)
    {
        StructXmlParam structXmlParam = new StructXmlParam();
        // For example, index 0 shows as the sensor label followed by " 1".
        structXmlParam.setOptionName(getString(R.string.wireless_sensor) + " " + (s32Index + 1));
        // The raw Code value as it sits in the row map; this same value goes out as PARA on a tap.
        structXmlParam.setXmlVal(hmRow.get("Code"));
        structXmlParam.setLabel("Code");
        return structXmlParam;
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        // the sensor is saved already; keep the list in step
        if (s32ResultCode == RESULT_OK)
        {
            // The request code is the row's position, so the same slot of the display list and of
            // the map list is updated.
            HashMap<String, String> hmSensor = m_stMutilList.getList().get(s32RequestCode);
            String strCode = intent.getStringExtra("PARA");
            m_listStructXmlParam.get(s32RequestCode).setXmlVal(strCode);
            // Writing into the map as well means the next tap on this row sends the new code and
            // area.
            hmSensor.put("Code", strCode);
            if (intent.getStringExtra("Area") != null)
            {
                hmSensor.put("Area", intent.getStringExtra("Area"));
            }
            // Only the code shows on screen; the area is kept in the map for the next edit.
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }
}
