/*
 * Shows the contact-property screen, which only inflates its layout, enables the back button and
 * sets the title; it reads nothing from the intent and sends no request.
 */
package com.activity.defense;

import android.os.Bundle;

import com.jalrino.R;

//============================================================================
// Summary: “联系物业”界面
//============================================================================

public class MaSmartAccessContactPropertyActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_contact_property);
        setBackButton();
        setTitle("联系物业");

    }

}
