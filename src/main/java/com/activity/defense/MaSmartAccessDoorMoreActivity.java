/*
 * Shows a grid of nine actions for one door access entry and opens the screen chosen. onCreate
 * reads the AccessInfo from the intent and titles the screen with its name or id. It then shows
 * the authorization period and builds m_listItem by pairing a label and an icon at each index.
 * ItemAdapter draws m_listItem in the grid, and the click listener maps the tapped position to a
 * target activity, forwarding the same AccessInfo under "IT_DATA_KEY". Because the switch works on
 * positions, the order of the two arrays must match the order of the cases.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.jalrino.R;
import com.tech.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

//============================================================================
// Summary: 门更多
//============================================================================

public class MaSmartAccessDoorMoreActivity extends MaBaseActivity {

    /**
     * Entry received from the launching intent; it is put in the bundle of every screen opened
     * from the grid.
     */
    private AccessInfo m_accessInfo;
    /**
     * Grid items in display order; an item's index here is the position the click switch receives.
     */
    private List<ItemInfo> m_listItem;
    private ItemAdapter m_devAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_smart_access_door_more);
        setBackButton();

        m_accessInfo = (AccessInfo) getIntent().getSerializableExtra("IT_DATA_KEY");
        // Falls back to the id when the name is empty or the literal string "null".
        String strTitle = !TextUtils.isEmpty(m_accessInfo.name) && !"null".equals(m_accessInfo.name)
                ? m_accessInfo.name : m_accessInfo.id;
        setTitle(strTitle);

        GridView gvDev = (GridView)findViewById(R.id.gv_dev);
        TextView tvTime = (TextView)findViewById(R.id.tv_time);

        // Same rule as the community screen: the period shows only when a begin time exists, and a
        // missing end time reads as "永久".
        if(!TextUtils.isEmpty(m_accessInfo.beginTime)) {
            String strEndTime = !TextUtils.isEmpty(m_accessInfo.endTime) && !"null".equals(m_accessInfo.endTime)
                    ? m_accessInfo.endTime : "永久";
            tvTime.setText("授权时间:" + m_accessInfo.beginTime + "--" + strEndTime);
        }

        m_listItem = new ArrayList<ItemInfo>();
        // Labels and icons are paired by index, so both arrays need the same length and order; a
        // tenth label without a tenth icon would throw ArrayIndexOutOfBoundsException at
        // resArray[i].
        int strArray[] = {
                R.string.access_password_opening,
                R.string.access_visitor_photo,
                R.string.access_contact_property,
                R.string.access_authorization_management,
                R.string.access_app_key_management,
                R.string.access_call_transfer,
                R.string.access_entity_key_management,
                R.string.access_community_management,
                R.string.access_access_control_video};

        int resArray[] = {
                R.drawable.access_password_opening,
                R.drawable.access_visitor_photo,
                R.drawable.access_contact_property,
                R.drawable.access_authorization_management,
                R.drawable.access_app_key_management,
                R.drawable.access_call_transfer,
                R.drawable.access_entity_key_management,
                R.drawable.access_community_management,
                R.drawable.access_access_control_video};
        // Builds one ItemInfo per label, giving nine grid cells at positions 0 to 8.
        for (int i = 0; i < strArray.length ; i++) {
            ItemInfo item = new ItemInfo();
            item.resName = strArray[i];
            item.resImage = resArray[i];
            m_listItem.add(item);
        }

        m_devAdapter = new ItemAdapter();
        gvDev.setAdapter(m_devAdapter);

        gvDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every case shares this bundle, so each target screen receives the same
                // AccessInfo under "IT_DATA_KEY".
                Bundle bundle = new Bundle();
                bundle.putSerializable("IT_DATA_KEY", m_accessInfo);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                switch(position) {
                    case 0:
                        intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessOpenDoorPasswordActivity.class);
                        break;
                    case 1:
                        intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessRecordActivity.class);
                        break;
                    case 2:
                        intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessContactPropertyActivity.class);
                        break;
                    case 3:
                        // Position 3 only shows a tip and returns before startActivity, so no
                        // screen opens for it.
                        ToastUtil.showTips("仅业主能进入授权管理");
                        return;
                    case 4:
                        intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessAppKeyManagementActivity.class);
                        break;
                    case 5:
                        intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessCallTransferActivity.class);
                        break;
                    case 6:
                        intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessEntityKeyManagementActivity.class);
                        break;
                    case 7:
                        intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessCommunityManagementActivity.class);
                        break;
                    case 8:
                        //门口机视频
                        intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessVideoActivity.class);
                        // The video screen also gets the device id, alias and fixed channel 6 as
                        // separate extras beside the bundle.
                        intent.putExtra("IT_DEV_ID", m_accessInfo.devId);
                        intent.putExtra("IT_DEV_ALIAS", m_accessInfo.devName);
                        intent.putExtra("IT_DEV_CH", 6);
                        break;
                    // With nine items no tap reaches here; any position above 8 would open
                    // MaAboutActivity.
                    default:
                        intent.setClass(MaSmartAccessDoorMoreActivity.this, MaAboutActivity.class);
                        break;
                }
                startActivity(intent);
            }
        });

    }

    //---------------------------------- 列表适配器 ----------------------------------------------
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listItem.size();
        }

        @Override
        public ItemInfo getItem(int position) {
            return m_listItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the passed view is ignored, so no row is
            // recycled.
            view = View.inflate(MaSmartAccessDoorMoreActivity.this, R.layout.item_ma_smart_access_door_more, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);

            ItemInfo item = getItem(position);
            // resName is a string resource id, so the int overload of setText resolves the label.
            tvName.setText(item.resName);
            ivIcon.setImageResource(item.resImage);

            return view;
        }
    }

    //============================ 项目信息 ===================================
    class ItemInfo{
        /**
         * Both fields hold resource ids rather than content: resName a string id, resImage a
         * drawable id.
         */
        int resName;
        int resImage;
    }

}
