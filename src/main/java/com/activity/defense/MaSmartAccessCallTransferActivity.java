/*
 * Shows the call transfer settings screen: it inflates the layout and sets the back button and a
 * fixed title, with no logic of its own.
 */
package com.activity.defense;

import android.os.Bundle;

import com.jalrino.R;

/**
 * 【呼叫转接设置】Activity
 */

public class MaSmartAccessCallTransferActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ma_call_transfer);
            setBackButton();
            setTitle("呼叫转接");
    }
}
