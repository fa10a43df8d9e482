/*
 * Shows live video of several channels at once, four to a page in a 2 x 2 grid that the user
 * swipes between, with a border around the selected channel. The pages are built by buildPages,
 * which both onCreateView and setReal call; it returns early until the pager and the video views
 * both exist, so whichever call comes last builds the grid. m_s32Select is the selected channel:
 * setSelect frames that channel and turns to its page, and a swipe selects the new page's first
 * channel and reports it to the host activity and the channel list. onDestroyView empties the
 * cells so another fragment can take the video views.
 */
package com.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.activity.defense.MaBaseVideoActivity;
import com.jalrino.R;
import com.view.VideoBaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Live video of several channels at once: pages of four channels in a 2 x 2 grid, swiped between.
 * The selected channel is framed; the playback controls act on it.
 */
public class MaRealMultiFragment extends MaBaseFragment {
    /**
     * Used for both the rows and the columns of a page.
     */
    private static final int CHS_PER_ROW = 2;
    private static final int CHS_PER_PAGE = CHS_PER_ROW * CHS_PER_ROW;

    private MaBaseVideoActivity m_videoActivity;
    private MaChFragment m_chFragment;
    private VideoBaseView[] m_arrayVideoView;
    private ViewPager m_viewPager;
    /** This fragment's grid cells, the parents of the video views while shown here. */
    private List<FrameLayout> m_listCell = new ArrayList<FrameLayout>();
    /**
     * Kept even before the views arrive; buildPages applies it and resets it to 0 when it is past
     * the last channel.
     */
    private int m_s32Select;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MaBaseVideoActivity) {
            // Stays null under any other host, and swipes then only update the channel list.
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_real, container, false);
        LinearLayout layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
        m_viewPager = new ViewPager(getActivity());
        m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int s32Page) {
                // A swipe to another page selects that page's first channel.
                if (m_s32Select / CHS_PER_PAGE != s32Page) {
                    int s32Ch = s32Page * CHS_PER_PAGE;
                    setSelect(s32Ch);
                    if (m_videoActivity != null) {
                        m_videoActivity.setSelectCh(s32Ch);
                    }
                    if (m_chFragment != null) {
                        m_chFragment.setSelectChView(s32Ch);
                    }
                }
            }
        });
        layoutVideo.addView(m_viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        buildPages();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The video views outlive this fragment and move to the next one that shows them; a view
        // another fragment has taken over meanwhile stays where it is.
        for (FrameLayout layoutCell : m_listCell) {
            layoutCell.removeAllViews();
        }
        m_listCell.clear();
        // With the pager gone, setSelect and buildPages skip pager work until onCreateView runs
        // again.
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
     * Frames channel s32Ch and turns to its page.
     */
    public void setSelect(int s32Ch) {
        m_s32Select = s32Ch;
        if (m_arrayVideoView == null) {
            return;
        }
        // A channel out of range leaves every view unframed.
        for (int i = 0; i < m_arrayVideoView.length; i++) {
            m_arrayVideoView[i].setShowBorder(i == s32Ch);
        }
        // Before the adapter is set, only the selection is stored; buildPages ends by calling
        // setSelect to apply it.
        if (m_viewPager != null && m_viewPager.getAdapter() != null) {
            // For example, channel 6 is on page 6 / 4 = 1; false turns without the scroll
            // animation.
            m_viewPager.setCurrentItem(s32Ch / CHS_PER_PAGE, false);
        }
    }

    /**
     * Stops every channel's live stream; each is started again from its own view or the controls.
     */
    public void setStop() {
        if (m_arrayVideoView == null) {
            return;
        }
        for (VideoBaseView videoView : m_arrayVideoView) {
            // Null entries are skipped.
            if (videoView != null && videoView.isPlay()) {
                videoView.stopPlayReal();
            }
        }
    }

    private void buildPages() {
        if (m_viewPager == null || m_arrayVideoView == null) {
            return;
        }
        // Empties the old grid's cells so the discarded pages hold no video view.
        for (FrameLayout layoutCell : m_listCell) {
            layoutCell.removeAllViews();
        }
        m_listCell.clear();
        // Rounds up: 6 channels give (6 + 3) / 4 = 2 pages, and 0 channels give none.
        int s32PageCount = (m_arrayVideoView.length + CHS_PER_PAGE - 1) / CHS_PER_PAGE;
        final LinearLayout[] arrayPage = new LinearLayout[s32PageCount];
        for (int s32Page = 0; s32Page < s32PageCount; s32Page++) {
            LinearLayout layoutPage = new LinearLayout(getActivity());
            layoutPage.setOrientation(LinearLayout.VERTICAL);
            for (int s32Row = 0; s32Row < CHS_PER_ROW; s32Row++) {
                LinearLayout layoutRow = new LinearLayout(getActivity());
                layoutRow.setOrientation(LinearLayout.HORIZONTAL);
                for (int s32Col = 0; s32Col < CHS_PER_ROW; s32Col++) {
                    FrameLayout layoutCell = new FrameLayout(getActivity());
                    layoutCell.setBackgroundColor(Color.BLACK);
                    layoutCell.setPadding(1, 1, 1, 1);
                    m_listCell.add(layoutCell);
                    // For example, page 1, row 1, column 0 is 4 + 2 + 0 = channel 6; cells past
                    // the last channel stay empty and black, so the last page keeps its grid
                    // shape.
                    int s32Ch = s32Page * CHS_PER_PAGE + s32Row * CHS_PER_ROW + s32Col;
                    if (s32Ch < m_arrayVideoView.length) {
                        VideoBaseView videoView = m_arrayVideoView[s32Ch];
                        // A view can have only one parent, and addView throws if the view still
                        // has one.
                        if (videoView.getParent() != null) {
                            ((ViewGroup) videoView.getParent()).removeView(videoView);
                        }
                        layoutCell.addView(videoView, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                    // Width 0 with weight 1 splits the row into equal columns; the rows are split
                    // the same way by height.
                    layoutRow.addView(layoutCell, new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }
                layoutPage.addView(layoutRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
                        1));
            }
            arrayPage[s32Page] = layoutPage;
        }
        if (m_s32Select >= m_arrayVideoView.length) {
            m_s32Select = 0;
        }
        // Keeps every page alive so no grid is torn down while its channels stream; the limit is
        // at least 1, the smallest ViewPager accepts.
        m_viewPager.setOffscreenPageLimit(Math.max(1, s32PageCount));
        m_viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return arrayPage.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int s32Position) {
                // Each page view is its own key, which isViewFromObject matches by identity.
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
        // Runs once the adapter exists, so the border and the page match the selection, including
        // one reset above.
        setSelect(m_s32Select);
    }
}
