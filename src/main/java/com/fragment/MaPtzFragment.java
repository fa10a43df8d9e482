/*
 * Shows four direction buttons that send PTZ moves to the video view of the host
 * MaBaseVideoActivity. A move is sent only while that view is playing; otherwise a tip asks the
 * user to open the video. The enabled state is stored by setPtzEnabled and applied to the
 * background and buttons in onActivityCreated.
 */
package com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.activity.defense.MaBaseVideoActivity;
import com.jalrino.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.view.VideoBaseView;

/**
 * Ma PTZ Fragment
 */
public class MaPtzFragment extends MaBaseFragment {
    private boolean m_bIsPtzEn;
    private RelativeLayout m_rlActionControl;
    private Button m_btnTop, m_btnBottom, m_btnLeft, m_btnRight;
    private MaBaseVideoActivity m_videoActivity;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hosts that are not a MaBaseVideoActivity leave this null, and then the buttons do
            // nothing.
            if (m_videoActivity != null) {
                VideoBaseView videoBaseView = m_videoActivity.getVideoView();
                if (videoBaseView.isPlay()) {
                    switch (view.getId()) {
                        case R.id.btn_top:
                            videoBaseView.setPtzTop();
                            break;

                        case R.id.btn_bottom:
                            videoBaseView.setPtzBottom();
                            break;

                        case R.id.btn_left:
                            videoBaseView.setPtzLeft();
                            break;

                        case R.id.btn_right:
                            videoBaseView.setPtzRight();
                            break;
                    }
                } else {
                    ToastUtil.showTips(R.string.video_open_please);
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity)context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_ptz, container, false);
        m_rlActionControl = (RelativeLayout) view.findViewById(R.id.rl_action_control);
        m_btnTop = ButtonUtil.setButtonListener(view, R.id.btn_top, m_onClickListener);
        m_btnBottom = ButtonUtil.setButtonListener(view, R.id.btn_bottom, m_onClickListener);
        m_btnLeft = ButtonUtil.setButtonListener(view, R.id.btn_left, m_onClickListener);
        m_btnRight = ButtonUtil.setButtonListener(view, R.id.btn_right, m_onClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The enabled state and background are applied only here, so a later setPtzEnabled call
        // does not change the views until they are built again.
        m_rlActionControl.setBackgroundResource(m_bIsPtzEn ? R.drawable.single_video_action_control
                : R.drawable.single_video_action_control_disable);
        m_btnTop.setEnabled(m_bIsPtzEn);
        m_btnBottom.setEnabled(m_bIsPtzEn);
        m_btnLeft.setEnabled(m_bIsPtzEn);
        m_btnRight.setEnabled(m_bIsPtzEn);
    }

    /**
     * Only stores the flag; it must be called before onActivityCreated to show on screen.
     */
    public void setPtzEnabled(boolean bIsPtzEn) {
        m_bIsPtzEn = bIsPtzEn;
    }
}
