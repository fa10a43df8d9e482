package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * List that asks for its first page by itself once its listener is set, and for its next page when
 * the user scrolls (or pulls) up at its end: OnLoadListener gets onLoad, and the screen reports how
 * the request goes through changeState. A spinner under the last row shows while a page is loading.
 * No onLoad is sent while loading, nor once everything is loaded (state 3 or finishAllLoading) until
 * the screen sets another state (0 on a fresh start).
 */
public class PullAbleLoadMoreListView extends ListView implements AbsListView.OnScrollListener
{
	public static final int STATE_INIT = 0;			// nothing loaded yet / list refreshed
	public static final int STATE_LOADING = 1;		// a page is being requested
	public static final int STATE_LOADED = 2;		// the page arrived, more may follow
	public static final int STATE_ALL_LOADED = 3;	// nothing more to load

	private int m_s32State = STATE_INIT;
	private boolean m_bIsScrolledToEnd;
	private OnLoadListener m_onLoadListener;
	private ProgressBar m_pbFooter;

	public PullAbleLoadMoreListView(Context context)
	{
		this(context, null);
	}

	public PullAbleLoadMoreListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullAbleLoadMoreListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LinearLayout layoutFooter = new LinearLayout(context);
		layoutFooter.setGravity(Gravity.CENTER);
		int s32Padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		layoutFooter.setPadding(0, s32Padding, 0, s32Padding);
		m_pbFooter = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		m_pbFooter.setVisibility(View.GONE);
		layoutFooter.addView(m_pbFooter);
		addFooterView(layoutFooter, null, false);
		setFooterDividersEnabled(false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener)
	{
		m_onLoadListener = onLoadListener;
		// the first page, unless the screen has asked for it already
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_s32State == STATE_INIT)
				{
					load();
				}
			}
		});
	}

	/**
	 * 0 start, 1 loading, 2 page loaded, 3 all loaded.
	 */
	public void changeState(int s32State)
	{
		m_s32State = s32State;
		m_pbFooter.setVisibility(s32State == STATE_LOADING ? View.VISIBLE : View.GONE);
	}

	/**
	 * Nothing more will be loaded: the spinner goes and scrolling to the end asks for nothing.
	 */
	public void finishAllLoading()
	{
		changeState(STATE_ALL_LOADED);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Asked once per gesture, when the list comes to rest at its end.
		if (scrollState == SCROLL_STATE_IDLE && m_bIsScrolledToEnd)
		{
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// The footer is counted in totalItemCount, so the end is reached once it shows.
		m_bIsScrolledToEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	private void load()
	{
		if (m_onLoadListener == null || m_s32State == STATE_LOADING || m_s32State == STATE_ALL_LOADED)
		{
			return;
		}
		m_onLoadListener.onLoad(this);
	}

	public interface OnLoadListener
	{
		void onLoad(PullAbleLoadMoreListView pullAbleLoadMoreListView);
	}
}
