/*
 * Menu of three device log categories. Tapping a row opens the alarm, operation or system log
 * screen and passes on the device id and type this activity received.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.jalrino.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

public class SettingLogActivity extends MaBaseActivity {
    private Context m_context;
    private String m_strDevId;
    private long m_s64DevType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        m_context = this;
        setTitle(R.string.setting_dev_log);
        setBackButton();

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // Defaults to 0 when the caller did not supply a type; it is forwarded unchanged.
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        List<StructEditItem> listStructXmlParam = new ArrayList<>();
        // All three rows use item type 7 for AdapterSimpleEdit, and their order must match the
        // positions handled in the click switch.
        listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_log_alarm), 7));
        listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_log_ctrl), 7));
        listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_log_sys), 7));
        AdapterSimpleEdit simpleTextAdapter = new AdapterSimpleEdit(this, listStructXmlParam);
        lvSetting.setAdapter(simpleTextAdapter);
        lvSetting.setOnItemClickListener(mItemClickListener);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int s32Position, long l) {
            Intent intent = new Intent();
            // Every target screen receives the same device id and type extras.
            intent.putExtra("IT_DEV_ID", m_strDevId);
            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
            // Rows are matched by list position alone: 0 alarm log, 1 operation log, 2 system log.
            // Adding or reordering rows needs the same change here.
            switch (s32Position) {
                case 0: {
                    intent.setClass(m_context, MaLogAlarmActivity.class);
                    startActivity(intent);
                }
                break;
                case 1: {
                    intent.setClass(m_context, MaLogOperationActivity.class);
                    startActivity(intent);
                }
                break;
                case 2: {
                    intent.setClass(m_context, MaLogSystemActivity.class);
                    startActivity(intent);
                }
                break;
                // There is no other row, so any other position opens nothing.
                default:
                    break;

            }
        }
    };
}
