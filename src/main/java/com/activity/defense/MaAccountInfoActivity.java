/*
 * Shows the account-information screen. Only when the stored account equals one fixed value is a
 * map row made visible, with this activity as its click listener. onClick starts the QR-code
 * screen for the QR-code row and ignores every other id, including the map row.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.MaApplication;
import com.jalrino.R;
import com.tech.util.ButtonUtil;

/**
 * 账户信息
 */

public class MaAccountInfoActivity extends MaBaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_account_info);
        super.setTitle(R.string.account_info);
        super.setBackButton();
        // Putting the constant first means a null account simply fails the check instead of
        // throwing.
        if ("20172017".equals(MaApplication.getAccount())) {
            RelativeLayout rlMap = ButtonUtil.setRelativeLayout(this, R.id.rl_map, this);
            rlMap.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.rl_qr_code:
                intent = new Intent(this, MaAccountInfoQrCodeActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }
}
