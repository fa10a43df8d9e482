/*
 * Shows a small prompt for a face alert that can open the detail list, dismiss the prompt or turn
 * the face prompts off. The device id and face list come from the intent and are refreshed on each
 * new intent.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bean.FaceInfo;
import com.jalrino.R;
import com.tech.util.ViewUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class MaFaceDialogActivity extends Activity implements View.OnClickListener
{
    private ArrayList<FaceInfo> m_listFace;
    private String m_strDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face);

        ViewUtil.setViewListener(this, R.id.tv_to_view, this);
        ViewUtil.setViewListener(this, R.id.tv_know, this);
        ViewUtil.setViewListener(this, R.id.tv_no_prompt, this);

        initFaceInfo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        initFaceInfo(intent);
    }

    private void initFaceInfo(Intent intent)
    {
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_listFace = (ArrayList<FaceInfo>) intent.getSerializableExtra("IT_DATA_KEY");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Passes the same device id and face list on to the detail screen and closes this
            // prompt.
            case R.id.tv_to_view:
                Intent intent = new Intent(this, MaFaceDetailsActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DATA_KEY", m_listFace);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_know:
                finish();
                break;
            case R.id.tv_no_prompt:
                // Stores the face push switch as off before closing.
                SharedPreferencesUtil.savePushSwitchFace(false);
                finish();
                break;
        }
    }

    /**
     * Each button ends here, so every close plays the zoom transition.
     */
    @Override
    public void finish()
    {
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        super.finish();
    }
}
