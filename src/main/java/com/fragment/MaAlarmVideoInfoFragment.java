/*
 * Lists the alarm records held by the host video activity, one row per alarm, showing the device
 * id, aliases, alarm type, time and zone number. onCreateView copies the activity's current alarms
 * into a local list that the inner adapter reads. setAlarmInfos later replaces that list's
 * contents and refreshes the view. Rows reuse their views through ViewHolder, and the sub-device
 * alias and zone number rows are hidden when they carry no value.
 */
package com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseVideoActivity;
import com.jalrino.R;
import com.tech.struct.StructAlarmInfo;

import java.util.ArrayList;

public class MaAlarmVideoInfoFragment  extends MaBaseFragment{
    private MaBaseVideoActivity m_videoActivity;
    private ArrayList<StructAlarmInfo> m_listArrayInfos;
    private AdapterAlarmVideoInfo m_adapterAlarmVideoInfo;

    public static MaAlarmVideoInfoFragment newInstance() {
        return new MaAlarmVideoInfoFragment();
    }

    @Override
    public void onAttach(Context context) {
        // The host must be a MaBaseVideoActivity, or this cast throws.
        m_videoActivity = (MaBaseVideoActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_video_info, container, false);
        ListView lvList = (ListView) view.findViewById(R.id.lv_alarm_video_info);
        m_listArrayInfos = new ArrayList<>();
        // The entries are copied into a separate list, so later changes on the activity side
        // appear only after setAlarmInfos is called.
        m_listArrayInfos.addAll(m_videoActivity.getAlarmInfos());

        m_adapterAlarmVideoInfo = new AdapterAlarmVideoInfo();
        lvList.setAdapter(m_adapterAlarmVideoInfo);

        return view;
    }

    public void setAlarmInfos(ArrayList<StructAlarmInfo> arrayLists) {
        // Before onCreateView has run, both fields are null and the call is ignored. Alarms
        // supplied that early are picked up from the activity only when the view is created.
        if (m_listArrayInfos != null && m_adapterAlarmVideoInfo != null) {
            m_listArrayInfos.clear();
            m_listArrayInfos.addAll(arrayLists);
            m_adapterAlarmVideoInfo.notifyDataSetChanged();
        }
    }

    public class AdapterAlarmVideoInfo extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listArrayInfos.size();
        }

        @Override
        public StructAlarmInfo getItem(int s32Position) {
            return m_listArrayInfos.get(s32Position);
        }

        @Override
        public long getItemId(int s32Position) {
            // The row position serves as the item id.
            return s32Position;
        }

        @Override
        public View getView(int s32Position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated and its views are looked up once; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_alarm_video_info, null);
                holder = new ViewHolder();
                holder.tvDevId = (TextView) convertView.findViewById(R.id.tv_dev_id);
                holder.tvAlarmDevAlias = (TextView) convertView.findViewById(R.id.tv_alarm_dev_alias);
                holder.tvAlarmSubDevAlias = (TextView) convertView.findViewById(R.id.tv_alarm_sub_dev_alias);
                holder.tvAlarmType = (TextView) convertView.findViewById(R.id.tv_alarm_type);
                holder.tvAlarmTime = (TextView) convertView.findViewById(R.id.tv_alarm_time);
                holder.tvZoneNum = (TextView) convertView.findViewById(R.id.tv_alarm_zone_num);
                holder.llAlarmSubDevAlias = (LinearLayout) convertView.findViewById(R.id.ll_sub_dev_alias);
                holder.llAlarmZoneNum = (LinearLayout) convertView.findViewById(R.id.ll_alarm_zone_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final StructAlarmInfo structAlarmInfo = getItem(s32Position);
            holder.tvDevId.setText(structAlarmInfo.getAlarmDevId());
            holder.tvAlarmDevAlias.setText(structAlarmInfo.getAlarmDevAlias());
            holder.tvAlarmType.setText(structAlarmInfo.getAlarmCodeName());
            holder.tvAlarmTime.setText(structAlarmInfo.getAlarmTime());
            String strZoneName = structAlarmInfo.getAlarmSubDevAlias();
            // Visibility is set in both branches because a recycled row may still carry the state
            // of its previous alarm.
            if (TextUtils.isEmpty(strZoneName)) {
                holder.llAlarmSubDevAlias.setVisibility(View.GONE);
            } else {
                holder.llAlarmSubDevAlias.setVisibility(View.VISIBLE);
                holder.tvAlarmSubDevAlias.setText(strZoneName);
            }
            int s32ZoneNum = structAlarmInfo.getZoneNum();
            // A zone number of -1 hides the zone row. Any other value, including 0, is shown as
            // text.
            if (s32ZoneNum == -1) {
                holder.llAlarmZoneNum.setVisibility(View.GONE);
            } else {
                holder.llAlarmZoneNum.setVisibility(View.VISIBLE);
                holder.tvZoneNum.setText(s32ZoneNum + "");
            }

            return convertView;
        }
    }

    /**
     * Caches a row's views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        public TextView tvDevId;
        public TextView tvAlarmDevAlias;
        public TextView tvAlarmSubDevAlias;
        public TextView tvAlarmType;
        public TextView tvAlarmTime;
        public TextView tvZoneNum;
        public LinearLayout llAlarmSubDevAlias;
        public LinearLayout llAlarmZoneNum;
    }
}
