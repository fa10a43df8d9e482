package com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.activity.defense.MaBaseVideoActivity;
import com.jalrino.R;
import com.view.VideoBaseView;

/**
 * Live video one channel at a time: the channels' video views are pages that a swipe moves
 * between. Only the channel on show streams; leaving a page stops its stream. While PTZ or zoom
 * control is on, swiping is locked so a drag steers the camera or pans the picture instead.
 */
public class MaRealSingleFragment extends MaBaseFragment {
    private MaBaseVideoActivity m_videoActivity;
    private MaChFragment m_chFragment;
    private VideoBaseView[] m_arrayVideoView;
    private LockableViewPager m_viewPager;
    /** This fragment's page of each channel, the parent of its video view while shown here. */
    private FrameLayout[] m_arrayPage;
    private int m_s32CurrentPage;
    /** PTZ and zoom control as last set; null while never set, so the views keep their own. */
    private Boolean m_bIsPtzCtrl;
    private Boolean m_bIsZoomCtrl;
    private boolean m_bIsPtzCtrlEn;
    private boolean m_bIsZoomCtrlEn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_real, container, false);
        LinearLayout layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
        m_viewPager = new LockableViewPager(getActivity());
        m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int s32Position) {
                changePage(s32Position);
            }
        });
        layoutVideo.addView(m_viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        buildPages();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The video views outlive this fragment and move to the next one that shows them.
        detachVideoViews();
        m_viewPager = null;
        super.onDestroyView();
    }

    /**
     * The channels' video views, channel i at index i. They are taken out of any other container.
     */
    public void setReal(VideoBaseView[] arrayVideoView) {
        m_arrayVideoView = arrayVideoView;
        buildPages();
    }

    /**
     * The channel list to keep in step when a swipe changes the channel.
     */
    public void setChFragment(MaChFragment chFragment) {
        m_chFragment = chFragment;
    }

    /**
     * Shows channel s32Ch.
     */
    public void setCurrentPage(int s32Ch) {
        if (m_viewPager != null && m_viewPager.getAdapter() != null) {
            m_viewPager.setCurrentItem(s32Ch, false);
        } else {
            m_s32CurrentPage = s32Ch;
        }
    }

    /**
     * Shows channel s32Ch and starts its live stream unless it is playing already.
     */
    public void playRealView(int s32Ch) {
        if (m_arrayVideoView == null || s32Ch < 0 || s32Ch >= m_arrayVideoView.length) {
            return;
        }
        setCurrentPage(s32Ch);
        if (!m_arrayVideoView[s32Ch].isPlay()) {
            m_arrayVideoView[s32Ch].startRealPlay();
        }
    }

    /**
     * Turns PTZ steering by swipes on the shown channel on or off.
     */
    public void setPtzCtrl(boolean bIsPtzCtrl) {
        m_bIsPtzCtrl = bIsPtzCtrl;
        // As on the single camera screen, steering takes the swipes from zoom and gives them back.
        m_bIsZoomCtrl = !bIsPtzCtrl;
        VideoBaseView videoView = getCurrentView();
        if (videoView != null) {
            videoView.setZoomCtrl(!bIsPtzCtrl);
            videoView.setPtzCtrl(bIsPtzCtrl);
        }
    }

    /**
     * While PTZ control is on, swipes steer the camera and do not change the channel.
     */
    public void setPtzCtrlEn(boolean bIsPtzCtrlEn) {
        m_bIsPtzCtrlEn = bIsPtzCtrlEn;
        updatePaging();
    }

    /**
     * Turns pinch zoom on the shown channel on or off.
     */
    public void setZoomCtrl(boolean bIsZoomCtrl) {
        m_bIsZoomCtrl = bIsZoomCtrl;
        VideoBaseView videoView = getCurrentView();
        if (videoView != null) {
            videoView.setZoomCtrl(bIsZoomCtrl);
        }
    }

    /**
     * While zoom control is on, drags pan the picture and do not change the channel.
     */
    public void setZoomCtrlEn(boolean bIsZoomCtrlEn) {
        m_bIsZoomCtrlEn = bIsZoomCtrlEn;
        updatePaging();
    }

    private VideoBaseView getCurrentView() {
        if (m_arrayVideoView == null || m_s32CurrentPage < 0 || m_s32CurrentPage >= m_arrayVideoView.length) {
            return null;
        }
        return m_arrayVideoView[m_s32CurrentPage];
    }

    private void updatePaging() {
        if (m_viewPager != null) {
            m_viewPager.setPagingEnabled(!m_bIsPtzCtrlEn && !m_bIsZoomCtrlEn);
        }
    }

    /**
     * The shown channel changed: the one left stops streaming and leaves PTZ, the new one takes
     * the controls, and the host and the channel list learn the new channel.
     */
    private void changePage(int s32Position) {
        VideoBaseView videoViewOld = getCurrentView();
        if (s32Position != m_s32CurrentPage && videoViewOld != null) {
            if (videoViewOld.isPlay()) {
                videoViewOld.stopPlayReal();
            }
            videoViewOld.setPtzCtrl(false);
        }
        m_s32CurrentPage = s32Position;
        applyControls();
        if (m_videoActivity != null) {
            m_videoActivity.setSelectCh(s32Position);
        }
        if (m_chFragment != null) {
            m_chFragment.setSelectChView(s32Position);
        }
    }

    private void applyControls() {
        VideoBaseView videoView = getCurrentView();
        if (videoView == null) {
            return;
        }
        if (m_bIsPtzCtrl != null) {
            videoView.setPtzCtrl(m_bIsPtzCtrl);
        }
        if (m_bIsZoomCtrl != null) {
            videoView.setZoomCtrl(m_bIsZoomCtrl);
        }
    }

    private void buildPages() {
        if (m_viewPager == null || m_arrayVideoView == null) {
            return;
        }
        final FrameLayout[] arrayPage = new FrameLayout[m_arrayVideoView.length];
        m_arrayPage = arrayPage;
        for (int i = 0; i < m_arrayVideoView.length; i++) {
            arrayPage[i] = new FrameLayout(getActivity());
            VideoBaseView videoView = m_arrayVideoView[i];
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            videoView.setShowBorder(false);
            arrayPage[i].addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (m_s32CurrentPage >= m_arrayVideoView.length) {
            m_s32CurrentPage = 0;
        }
        // Every page is kept, so a channel's view is never torn out of the pager while it streams.
        m_viewPager.setOffscreenPageLimit(Math.max(1, m_arrayVideoView.length));
        m_viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return arrayPage.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int s32Position) {
                container.addView(arrayPage[s32Position]);
                return arrayPage[s32Position];
            }

            @Override
            public void destroyItem(ViewGroup container, int s32Position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        m_viewPager.setCurrentItem(m_s32CurrentPage, false);
        applyControls();
        updatePaging();
    }

    /**
     * Takes the video views out of this fragment's pages; a view another fragment has taken over
     * meanwhile stays where it is.
     */
    private void detachVideoViews() {
        if (m_arrayPage == null) {
            return;
        }
        for (FrameLayout layoutPage : m_arrayPage) {
            layoutPage.removeAllViews();
        }
        m_arrayPage = null;
    }

    /**
     * A ViewPager whose swiping can be switched off.
     */
    private static class LockableViewPager extends ViewPager {
        private boolean m_bIsPagingEnabled = true;

        LockableViewPager(Context context) {
            super(context);
        }

        void setPagingEnabled(boolean bIsPagingEnabled) {
            m_bIsPagingEnabled = bIsPagingEnabled;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return m_bIsPagingEnabled && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return m_bIsPagingEnabled && super.onTouchEvent(event);
        }
    }
}
