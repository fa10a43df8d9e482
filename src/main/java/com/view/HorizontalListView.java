/*
 * Lays out every adapter item as a child, side by side, and scrolls them by shifting the children.
 * rebuildChildren builds the children whenever the adapter or its data changes. onMeasure then
 * sizes each child, and onLayout places them left to right starting m_s32ScrollX pixels to the
 * left of the padding; it also recomputes m_s32MaxScrollX. Touches go through the gesture
 * detector: a drag calls scrollToX directly, and a fling runs the Scroller, which computeScroll
 * feeds into scrollToX frame by frame. Until the first layout m_s32MaxScrollX is 0, so scrolling
 * stays at 0.
 */
package com.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of adapter items side by side, scrolled sideways by drag or fling. A tap on an item goes
 * to the OnItemClickListener, a long press to the OnItemLongClickListener. Every item of the
 * adapter gets a view (the rows it holds are short), rebuilt when the adapter's data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter m_adapter;
	/**
	 * How far, in pixels, the row is shifted left. It stays within 0..m_s32MaxScrollX.
	 */
	private int m_s32ScrollX;
	/**
	 * How much the content is wider than the space inside the padding, as found by the last
	 * layout.
	 */
	private int m_s32MaxScrollX;
	private Scroller m_scroller;
	private GestureDetector m_detector;
	private Rect m_rect = new Rect();

	/**
	 * Any data change or invalidation rebuilds every child view.
	 */
	private DataSetObserver m_dataSetObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			rebuildChildren();
		}

		@Override
		public void onInvalidated()
		{
			rebuildChildren();
		}
	};

	private GestureDetector.SimpleOnGestureListener m_onGestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// A new touch stops a running fling, so the finger catches the row.
			m_scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// distanceX is the previous x minus the current x, so moving the finger left increases
			// the scroll.
			scrollToX(m_s32ScrollX + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Velocity is negated because a leftward fling (negative velocity) has to increase the
			// scroll. The 0..m_s32MaxScrollX bounds keep the fling inside the row.
			m_scroller.fling(m_s32ScrollX, 0, (int) -velocityX, 0, 0, m_s32MaxScrollX, 0, 0);
			// Triggers a redraw, and each redraw calls computeScroll, which advances the fling.
			postInvalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			int s32Position = getPositionAt(e.getX(), e.getY());
			if (s32Position != INVALID_POSITION)
			{
				// A child's index equals its adapter position, because rebuildChildren adds one
				// child per item in order.
				performItemClick(getChildAt(s32Position), s32Position, m_adapter.getItemId(s32Position));
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			int s32Position = getPositionAt(e.getX(), e.getY());
			OnItemLongClickListener listener = getOnItemLongClickListener();
			if (s32Position != INVALID_POSITION && listener != null)
			{
				listener.onItemLongClick(HorizontalListView.this, getChildAt(s32Position), s32Position,
						m_adapter.getItemId(s32Position));
			}
		}
	};

	public HorizontalListView(Context context)
	{
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_scroller = new Scroller(context);
		m_detector = new GestureDetector(context, m_onGestureListener);
	}

	@Override
	public ListAdapter getAdapter()
	{
		return m_adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (m_adapter != null)
		{
			m_adapter.unregisterDataSetObserver(m_dataSetObserver);
		}
		m_adapter = adapter;
		if (m_adapter != null)
		{
			m_adapter.registerDataSetObserver(m_dataSetObserver);
		}
		// A new adapter always starts at the beginning of the row.
		m_s32ScrollX = 0;
		rebuildChildren();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	/**
	 * Scrolls so that the item at the position starts at the left edge, as far as the row goes.
	 */
	@Override
	public void setSelection(int s32Position)
	{
		if (s32Position >= 0 && s32Position < getChildCount())
		{
			// The child's left edge already includes the current shift. Adding m_s32ScrollX back
			// gives its offset in the row. Example: left 300, padding 10, scroll 50 gives a target
			// of 340, which scrollToX then clamps.
			scrollToX(getChildAt(s32Position).getLeft() - getPaddingLeft() + m_s32ScrollX);
		}
	}

	private void rebuildChildren()
	{
		// Views are handed back to the adapter to reuse where it can.
		View[] arrayOld = new View[getChildCount()];
		for (int i = 0; i < arrayOld.length; i++)
		{
			arrayOld[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		if (m_adapter != null)
		{
			for (int i = 0; i < m_adapter.getCount(); i++)
			{
				// An old view is passed back only when the adapter has a single view type, and
				// only the one at the same index.
				View viewOld = i < arrayOld.length && m_adapter.getViewTypeCount() == 1 ? arrayOld[i] : null;
				View child = m_adapter.getView(i, viewOld, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null)
				{
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout adds the child without a layout request per item. The single
				// requestLayout below covers them all.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int s32HeightSize = MeasureSpec.getSize(heightMeasureSpec);
		int s32HeightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Children may take up to the height inside the padding, unless the parent sets no limit
		// at all.
		int s32ChildHeightSpec = s32HeightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(s32HeightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
		int s32MaxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A positive width in the layout params is used exactly. Anything else, including
			// WRAP_CONTENT and MATCH_PARENT, lets the child take its natural width.
			int s32WidthSpec = params.width > 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int s32HeightSpec = params.height > 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: s32ChildHeightSpec;
			child.measure(s32WidthSpec, s32HeightSpec);
			s32MaxChildHeight = Math.max(s32MaxChildHeight, child.getMeasuredHeight());
		}
		// An exact height from the parent wins. Otherwise the height is the tallest child plus
		// padding, capped under AT_MOST.
		int s32Height = s32HeightMode == MeasureSpec.EXACTLY ? s32HeightSize
				: s32MaxChildHeight + getPaddingTop() + getPaddingBottom();
		if (s32HeightMode == MeasureSpec.AT_MOST)
		{
			s32Height = Math.min(s32Height, s32HeightSize);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), s32Height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int s32ContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			s32ContentWidth += getChildAt(i).getMeasuredWidth();
		}
		int s32ViewWidth = right - left - getPaddingLeft() - getPaddingRight();
		// Example: three children 150 wide in a view 300 wide inside the padding give 450 - 300 =
		// 150. Content narrower than the view gives 0.
		m_s32MaxScrollX = Math.max(0, s32ContentWidth - s32ViewWidth);
		// Pulls the scroll back in range after the data or the size has shrunk.
		m_s32ScrollX = Math.max(0, Math.min(m_s32MaxScrollX, m_s32ScrollX));

		int s32X = getPaddingLeft() - m_s32ScrollX;
		int s32Top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(s32X, s32Top, s32X + child.getMeasuredWidth(), s32Top + child.getMeasuredHeight());
			s32X += child.getMeasuredWidth();
		}
	}

	private void scrollToX(int s32ScrollX)
	{
		int s32New = Math.max(0, Math.min(m_s32MaxScrollX, s32ScrollX));
		// Positive when the scroll decreases, so children move right. Offsetting the children
		// avoids a full layout on every scroll step.
		int s32Dx = m_s32ScrollX - s32New;
		if (s32Dx != 0)
		{
			m_s32ScrollX = s32New;
			for (int i = 0; i < getChildCount(); i++)
			{
				getChildAt(i).offsetLeftAndRight(s32Dx);
			}
			invalidate();
		}
	}

	@Override
	public void computeScroll()
	{
		if (m_scroller.computeScrollOffset())
		{
			// Moves the row by one step of the running fling. Calling postInvalidate again
			// requests the next step until the Scroller finishes.
			scrollToX(m_scroller.getCurrX());
			postInvalidate();
		}
	}

	private int getPositionAt(float fX, float fY)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			// The hit rect is in this view's coordinates and already reflects the current scroll,
			// so it compares directly with the event's x and y.
			getChildAt(i).getHitRect(m_rect);
			if (m_rect.contains((int) fX, (int) fY))
			{
				return i;
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * Every touch goes through the gesture detector first, so taps on items whose views take clicks
	 * themselves still count as item clicks, and a drag starting on such an item still scrolls.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean bIsHandled = m_detector.onTouchEvent(ev);
		// The event still goes to the children as usual. The touch counts as handled if either the
		// children or the detector took it.
		return super.dispatchTouchEvent(ev) || bIsHandled;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
