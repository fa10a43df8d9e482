package com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrino.R;
import com.view.VideoBaseView;

/**
 * Picture modes of the fisheye screens, for the fisheye view handed over by setFishView: the
 * stream it shows (standard = the main stream, smooth = the sub stream; a playing stream restarts
 * in the mode picked) and pinch zoom into the round picture, on or off.
 */
public class MaScreenModeFragment extends MaBaseFragment {
    private VideoBaseView m_fishView;
    private boolean m_bIsZoom = true;

    private RadioButton m_rbStandard;
    private RadioButton m_rbSmooth;
    private ImageButton m_ibtnZoom;

    /**
     * The fisheye view to act on; the screens hand over each view they create, null while none
     * exists. The zoom setting carries over to a new view.
     */
    public void setFishView(VideoBaseView fishView) {
        m_fishView = fishView;
        if (m_fishView != null) {
            m_fishView.setZoomCtrl(m_bIsZoom);
        }
        updateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        int s32Padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout layoutRoot = new LinearLayout(context);
        layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
        layoutRoot.setGravity(Gravity.CENTER);
        layoutRoot.setPadding(s32Padding, s32Padding, s32Padding, s32Padding);

        RadioGroup rgStream = new RadioGroup(context);
        rgStream.setOrientation(RadioGroup.HORIZONTAL);
        m_rbStandard = new RadioButton(context);
        m_rbStandard.setText(R.string.video_standard);
        m_rbStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStream(true);
            }
        });
        m_rbSmooth = new RadioButton(context);
        m_rbSmooth.setText(R.string.video_smooth);
        m_rbSmooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStream(false);
            }
        });
        rgStream.addView(m_rbStandard);
        rgStream.addView(m_rbSmooth);
        layoutRoot.addView(rgStream);

        m_ibtnZoom = new ImageButton(context);
        m_ibtnZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_bIsZoom = !m_bIsZoom;
                if (m_fishView != null) {
                    m_fishView.setZoomCtrl(m_bIsZoom);
                }
                updateView();
            }
        });
        LinearLayout.LayoutParams zoomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        zoomParams.leftMargin = s32Padding;
        layoutRoot.addView(m_ibtnZoom, zoomParams);

        updateView();
        return layoutRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stream may have been restarted by the screen meanwhile.
        updateView();
    }

    /**
     * Restarts a playing stream as the main (standard) or the sub (smooth) stream. A view that is
     * not playing, e.g. under privacy, is left alone.
     */
    private void changeStream(boolean bIsMain) {
        if (m_fishView != null && m_fishView.isPlay() && isMainStream() != bIsMain) {
            m_fishView.stopPlayReal();
            if (bIsMain) {
                m_fishView.startRealPlayMain();
            } else {
                m_fishView.startRealPlay();
            }
        }
        updateView();
    }

    /** Stream mode 1 is the main stream (startRealPlayMain), 0 the sub stream. */
    private boolean isMainStream() {
        return m_fishView != null && m_fishView.getVideoStreamMode() == 1;
    }

    private void updateView() {
        if (m_rbStandard == null) {
            return;
        }
        boolean bIsMain = isMainStream();
        m_rbStandard.setChecked(bIsMain);
        m_rbSmooth.setChecked(m_fishView != null && !bIsMain);
        m_ibtnZoom.setBackgroundResource(m_bIsZoom ? R.drawable.ic_zoom_sel : R.drawable.ic_zoom);
    }
}
