/*
 * Hosts a bottom tab bar for one device: it reads the device map passed as "IT_HMDATA", puts the
 * device alias in the title and embeds child activities in a TabHost through the local activity
 * manager. Every tab's activity gets the same map under the same key. The Manage tab is added only
 * when the map has no "FromAccount" key, so a shared device gets two tabs (Device, Help) and an
 * owned one gets three. Tab label colours are kept in step with the current tab by index through
 * m_listTextView.
 */
package com.activity.panel.greece;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GreeceMainActivity extends ActivityGroup {
    private HashMap<String, Object> m_hmData;
    private long m_s64DevType;
    private final String TAB_ID_DEVICE = "Device";
    private final String TAB_ID_MANAGE = "Manage";
    private final String TAB_ID_HELP   = "Help";
    private TabHost m_tabHost;
    private TabWidget m_tabWidget;
    /**
     * Title views of the tab indicators, in tab order, so list index equals tab index.
     */
    private List<TextView> m_listTextView;
    private boolean m_bIsShareDev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_greece_main);

        ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        m_hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
        m_s64DevType = XmlDevice.changeStrToS64((String)m_hmData.get("DevType"));
        // Only the presence of "FromAccount" matters here; its value is never read.
        m_bIsShareDev = m_hmData.containsKey("FromAccount");

        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText((String)m_hmData.get("DevAlias"));
        m_listTextView = new ArrayList<>();

        createTabs();
    }

    private void createTabs() {
        m_tabHost = (TabHost)findViewById(R.id.tabhost);
        m_tabWidget = (TabWidget)findViewById(android.R.id.tabs);
        m_tabWidget.setStripEnabled(false);
        // Setting up with the LocalActivityManager lets addTab take Intents as tab content; the
        // plain setup() would not allow that.
        m_tabHost.setup(getLocalActivityManager());

        // The device type picks the index screen: MaIndexExActivity when checkIsMaxPanel is true,
        // MaIndexActivity otherwise.
        Intent intentDev = new Intent(m_tabHost.getContext(), DeviceUtil.checkIsMaxPanel(m_s64DevType)?
        MaIndexExActivity.class:MaIndexActivity.class);
        intentDev.putExtra("IT_HMDATA", m_hmData);
        m_tabHost.addTab(m_tabHost.newTabSpec(TAB_ID_DEVICE)
                .setIndicator(getString(R.string.all_index)).setContent(intentDev));

        if(!m_bIsShareDev) {
            Intent intentMan = new Intent(m_tabHost.getContext(), SettingMainGridViewActivity.class);
            intentMan.putExtra("IT_HMDATA", m_hmData);
            m_tabHost.addTab(m_tabHost.newTabSpec(TAB_ID_MANAGE)
                    .setIndicator(getString(R.string.all_setting)).setContent(intentMan));
        }

        Intent intentHelp = new Intent(m_tabHost.getContext(), MaSettingActivity.class);
        intentHelp.putExtra("IT_HMDATA", m_hmData);
        m_tabHost.addTab(m_tabHost.newTabSpec(TAB_ID_HELP)
                .setIndicator(getString(R.string.all_help)).setContent(intentHelp));

        // Runs after every addTab so each indicator view exists; the indicator background is
        // removed and its title restyled.
        for (int i = 0; i < m_tabWidget.getChildCount(); i++) {
            m_tabWidget.getChildAt(i).setBackground(null);
            TextView tv = (TextView)m_tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(16);
            m_listTextView.add(tv);
        }
        // Tab 0 is current from the start and no change event fires for it, so its label is
        // coloured by hand.
        m_listTextView.get(0).setTextColor(getResources().getColor(R.color.bottom_text_sel));

        m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String strTabId) {
                for (int i = 0; i < m_listTextView.size(); i++) {
                    TextView tv = m_listTextView.get(i);
                    // Compares by getCurrentTab index rather than strTabId, which works whether
                    // two or three tabs were added.
                    if (m_tabHost.getCurrentTab() == i) {
                        tv.setTextColor(getResources().getColor(R.color.bottom_text_sel));
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.body_text));
                    }
                }
            }
        });
    }
}
