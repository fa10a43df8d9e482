/*
 * Shows the video channels as a horizontal strip of "CH n" items and passes a tap on an item, as
 * its zero-based position, to the handler that the host gives through registerHandler. The host
 * also sets the channel count and the selected channel, and the selected item gets a different
 * background. The replay button opens MaReplayActivity with device details from the host activity.
 */
package com.activity.wpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaReplayActivity;
import com.fragment.MaBaseChFragment;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.view.HorizontalListView;

public class WpChFragment extends MaBaseChFragment {

    /**
     * Stays null when the host is not a WpBaseVideoActivity, and both the replay button and
     * getView use it.
     */
    private WpBaseVideoActivity m_videoActivity;

    private int m_s32ChCnt;
    private int m_s32ChSelect;
    private Handler m_handlerCh;
    private HorizontalListViewAdapter m_horizontalListViewAdapterArea;

    AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The message's what is the tapped position, for example 0 for "CH 1"; registerHandler
            // must have been called before any item can be tapped.
            m_handlerCh.sendEmptyMessage(position);
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_replay:
                    Intent intent = new Intent(m_videoActivity, MaReplayActivity.class);
                    intent.putExtra("IT_DEV_ID", m_videoActivity.getDevId());
                    // IT_DEV_CH carries the host's getVideoChs value, and the base class returns 0
                    // unless a subclass overrides it.
                    intent.putExtra("IT_DEV_CH", m_videoActivity.getVideoChs());
                    intent.putExtra("IT_DEV_TYPE", m_videoActivity.getDevType());
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof WpBaseVideoActivity) {
            m_videoActivity = (WpBaseVideoActivity) activity;
        }

        super.onAttach(activity);
    }

    @Override
    public void registerHandler(Handler handlerCh) {
        m_handlerCh = handlerCh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wp_ch, container, false);
        ButtonUtil.setButtonListener(view, R.id.btn_replay, m_onClickListener);
        HorizontalListView hlsCh = (HorizontalListView) view.findViewById(R.id.hls_ch);
        m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
        hlsCh.setAdapter(m_horizontalListViewAdapterArea);
        hlsCh.setOnItemClickListener(m_onItemClickListenerArea);

        return view;
    }

    @Override
    public void setChs(int s32ChCnt) {
        // Only stores the count; the strip shows it after the next notifyDataSetChanged, for
        // example in onResume.
        m_s32ChCnt = s32ChCnt;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (m_horizontalListViewAdapterArea != null) {
            m_horizontalListViewAdapterArea.notifyDataSetChanged();
        }
    }

    @Override
    public void setSelectCh(int s32ChSelect) {
        // Stores the selection without redrawing, unlike setSelectChView, which redraws only when
        // the value changes.
        m_s32ChSelect = s32ChSelect;
    }

    @Override
    public void setSelectChView(int s32ChSelect) {
        if (m_s32ChSelect != s32ChSelect) {
            m_s32ChSelect = s32ChSelect;
            if (m_horizontalListViewAdapterArea != null) {
                m_horizontalListViewAdapterArea.notifyDataSetChanged();
            }
        }
    }

    public class HorizontalListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_s32ChCnt;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is never reused.
            View view = LayoutInflater.from(m_videoActivity).inflate(R.layout.item_ch, null);
            TextView text = (TextView) view.findViewById(R.id.item_name);
            // Positions are zero-based and labels one-based: position 2 reads "CH 3".
            int s32Ch = position + 1;
            text.setText("CH " + s32Ch);
            ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
            if (position == m_s32ChSelect) {
                icon.setBackgroundResource(R.drawable.video_page_sel);
            }
            else {
                icon.setBackgroundResource(R.drawable.selector_video_page);
            }
            return view;
        }

    }
}
