/*
 * Shows the about-us screen, where holding the logo opens a hidden app-info dialog. That dialog
 * offers push info, a log viewer and cancel, and all three rows share one click listener. The
 * listener dismisses the dialog held in m_dialogAppInfo before it acts, and onDestroy dismisses
 * that dialog if it is still showing. A separate technical-support dialog can open the dialer with
 * a fixed number after the user confirms.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jalrino.R;
import com.tech.util.ViewUtil;
import com.util.AppUtil;
import com.view.LongTouchImageView;

/**
 * 关于我们
 */

public class MaAboutActivity extends MaBaseActivity {
    /**
     * Holds the last app-info dialog that was created, and is replaced on each
     * showEditDeviceDialog call. The row listener and onDestroy both read it.
     */
    private AlertDialog m_dialogAppInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_about);
        super.setBackButton();
        super.setTitle(R.string.setting_about_us);
        LongTouchImageView ivLogo = (LongTouchImageView) findViewById(R.id.iv_logo);
        // Passes 30000 to the logo view as its click time; LongTouchImageView decides how this
        // value is used before the long-touch callback fires.
        ivLogo.setClickTime(30000);
        ivLogo.setMyLongTouchListener(new LongTouchImageView.OnMyLongTouchListener() {
            @Override
            public void onMyLongTouch() {
                showEditDeviceDialog();
            }
        });
    }

    private void showTechnicalSupportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.dialog_call_technical_support);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "15500000000"));
                // NEW_TASK makes the dialer start in its own task rather than on top of this
                // activity's stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * 显示应用信息弹窗
     */
    private void showEditDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_app_info, null);
        ViewUtil.setViewListener(view, R.id.tv_push_info, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.tv_log_info, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_dialogAppInfo = builder.create();
        // Zero spacing on all four sides lets the inflated layout fill the dialog without extra
        // padding.
        m_dialogAppInfo.setView(view, 0, 0, 0, 0);
        m_dialogAppInfo.show();
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each handled row dismisses the app-info dialog first, so the log screen or push
            // dialog does not open with it still showing. Any other id does nothing.
            switch (v.getId()) {
                case R.id.tv_cancel:
                    m_dialogAppInfo.dismiss();
                    break;
                case R.id.tv_log_info:
                    m_dialogAppInfo.dismiss();
                    startActivity(new Intent(MaAboutActivity.this, LogcatActivity.class));
                    break;
                case R.id.tv_push_info:
                    m_dialogAppInfo.dismiss();
                    showPushInfoDialog();
                    break;
            }
        }
    };

    /**
     * 显示推送信息
     */
    private void showPushInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The text is built by string concatenation, so a null token or number appears as the word
        // null rather than throwing.
        builder.setMessage("PushToken = " + AppUtil.getPushToken() + "\nPem = " + AppUtil.getPushNum());
        builder.setTitle(R.string.all_tips);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where the logo was never long-touched. Dismissing a
        // dialog that is still showing before destruction keeps its window from outliving the
        // activity.
        if (m_dialogAppInfo != null && m_dialogAppInfo.isShowing()) {
            m_dialogAppInfo.dismiss();
        }
        super.onDestroy();
    }
}
