/*
 * Embeds a video view handed in by the host into its own layout. setReal must run before
 * onActivityCreated, which adds the stored view to the layout container.
 */
package com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.activity.defense.MaBaseVideoActivity;
import com.activity.defense.MaVideoActivity;
import com.jalrino.R;
import com.view.VideoBaseView;

public class MaRealIpcFragment extends Fragment {
    private LinearLayout m_layoutVideo;

    private VideoBaseView m_realView;
    private MaBaseVideoActivity m_maVideoActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MaVideoActivity) {
            m_maVideoActivity = (MaBaseVideoActivity) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_real, container, false);
        m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_layoutVideo.addView(m_realView);
    }

    public void setReal(VideoBaseView baseView) {
        // A view can have only one parent, so it is detached from any earlier container before it
        // is added here.
        if (baseView != null && baseView.getParent() != null) {
            ((ViewGroup) baseView.getParent()).removeView(baseView);
        }

        m_realView = baseView;
        m_realView.setShowBorder(false);
    }
}
