/*
 * Shows the App key management screen: it inflates the layout and sets the back button and a fixed
 * title, with no logic of its own.
 */
package com.activity.defense;

import android.os.Bundle;

import com.jalrino.R;

/**
 * 【App钥匙管理】Activity
 */

public class MaSmartAccessAppKeyManagementActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_key_management);
        setBackButton();
        setTitle("App钥匙管理");
    }
}
