/*
 * Shows a prompt with two buttons for adding a device, built in code on the generic list layout
 * with its list, more icon and right button hidden. The shown flag is saved as soon as the screen
 * is created, so the prompt counts as shown even if neither button is pressed. Either button
 * closes the screen. "Add" first starts the capture screen with ACTIVITY_CLASS 1.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalrino.R;
import com.tech.util.ViewUtil;
import com.util.SharedPreferencesUtil;

/**
 * 轻提示添加设备：MaMainActivity opens it once for a user of type 9 who has no device yet. "Add"
 * opens the same add-device scan as the main screen's add button; "Later" closes it.
 */
public class MaPromptAddDevActivity extends MaBaseActivity implements View.OnClickListener {

    private Button m_btnAdd;
    private Button m_btnLater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.title_add_device);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        findViewById(R.id.btn_right).setVisibility(View.GONE);
        findViewById(R.id.lv_setting_system).setVisibility(View.GONE);

        // 是否以轻提示添加过摄像头：shown once only
        SharedPreferencesUtil.saveShowedPromptAddDev(true);

        LinearLayout llRoot = (LinearLayout) findViewById(R.id.ll_root);
        // The root shrinks to its content and is padded 24 dp at the sides and 40 dp at the top,
        // so the two full-width buttons stack near the top.
        llRoot.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        llRoot.setPadding(ViewUtil.dp2px(24), ViewUtil.dp2px(40), ViewUtil.dp2px(24), 0);
        m_btnAdd = new Button(this);
        m_btnAdd.setText(R.string.title_add_device);
        m_btnAdd.setOnClickListener(this);
        llRoot.addView(m_btnAdd, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        m_btnLater = new Button(this);
        m_btnLater.setText(R.string.setting_dev_update_later);
        m_btnLater.setOnClickListener(this);
        llRoot.addView(m_btnLater, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        // Any click ends in finish. Only the add button starts the capture screen before that.
        if (v == m_btnAdd) {
            Intent intent = new Intent(this, MaCaptureActivity.class);
            intent.putExtra("ACTIVITY_CLASS", 1);
            startActivity(intent);
        }
        finish();
    }
}
