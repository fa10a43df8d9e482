/*
 * Shows the community-management screen for one access entry. It reads the AccessInfo passed under
 * "IT_DATA_KEY", shows its device name and, when a begin time exists, the authorization period.
 */
package com.activity.defense;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.jalrino.R;

//============================================================================
// Summary: “小区管理”界面
//============================================================================

public class MaSmartAccessCommunityManagementActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_community_management);
        setBackButton();
        setTitle("小区管理");

        // The extra is cast with no null check, so the launcher must put an AccessInfo under this
        // key, as the door-more grid does.
        AccessInfo accessInfo = (AccessInfo) getIntent().getSerializableExtra("IT_DATA_KEY");
        TextView tvName = (TextView)findViewById(R.id.tv_name);
        TextView tvTime = (TextView)findViewById(R.id.tv_time);

        tvName.setText(accessInfo.devName);
        // With an empty begin time the time view keeps whatever text the layout gives it.
        if(!TextUtils.isEmpty(accessInfo.beginTime)) {
            // An empty end time or the literal text "null" becomes "永久"; for example, begin T1
            // with end "null" shows "授权时间:T1--永久".
            String strEndTime = !TextUtils.isEmpty(accessInfo.endTime) && !"null".equals(accessInfo.endTime)
                    ? accessInfo.endTime : "永久";
            tvTime.setText("授权时间:" + accessInfo.beginTime + "--" + strEndTime);
        }

    }

}
