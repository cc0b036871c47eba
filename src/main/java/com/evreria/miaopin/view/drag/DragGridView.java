/*
 * Reorders grid cells by long-press drag. A touch down on a cell posts a long-press task; moving
 * past the touch slop before it runs cancels it. Once the drag starts, every move reorders through
 * the adapter, hides the cell under the finger, scrolls the outer scroll view near its edges and
 * redraws the floating picture. Up or cancel un-hides the cell and clears the drag. Drag works
 * only when the adapter is a DragGridBaseAdapter.
 */
package com.evreria.miaopin.view.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid inside MyDragScrollView whose cells are reordered by a long press and drag. It measures
 * at full height (the scroll view scrolls it). The pressed cell is hidden through the adapter and
 * a picture of it follows the finger; over another cell the adapter reorders the items.
 */
public class DragGridView extends GridView {

	private DragGridBaseAdapter mDragAdapter;
	private MyDragScrollView mScrollView;
	private boolean isDrag = false;
	/**
	 * The adapter position of the hidden cell, which changes as the items are reordered.
	 */
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	/**
	 * The down point, the latest touch and the finger's offset inside the dragged cell, all in
	 * grid coordinates; the offset keeps the picture from jumping under the finger.
	 */
	private int mDownX, mDownY, mTouchX, mTouchY, mOffsetX, mOffsetY;
	private final int mTouchSlop;

	/**
	 * Posted on down and removed by an early move or a lift, so startDrag runs only after a held,
	 * still press.
	 */
	private final Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures every row so the outer MyDragScrollView does the scrolling.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter type leaves this null, and then no long press is ever posted.
		mDragAdapter = adapter instanceof DragGridBaseAdapter ? (DragGridBaseAdapter) adapter : null;
	}

	public void setScrollView(MyDragScrollView scrollView) {
		mScrollView = scrollView;
	}

	public boolean isDrag() {
		return isDrag;
	}

	/** Ends the drag and drops the floating picture; does nothing when no drag is active. */
	public void removeDragImage() {
		// The adapter's hidden item is not reset here; the lift path calls setHideItem(-1) first.
		removeCallbacks(mLongPressRunnable);
		isDrag = false;
		mDragPosition = INVALID_POSITION;
		if (mDragBitmap != null) {
			mDragBitmap = null;
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mTouchX = x;
			mDownY = mTouchY = y;
			// INVALID_POSITION here, when the down is between cells, means no long press.
			mDragPosition = pointToPosition(x, y);
			if (mDragPosition != INVALID_POSITION && mDragAdapter != null) {
				postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mTouchX = x;
			mTouchY = y;
			if (isDrag) {
				onDragMove(x, y);
				// Moves are consumed during a drag, so the grid neither scrolls nor fires clicks.
				return true;
			}
			if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
				// Only the pending long press is cancelled; the grid still handles this as a
				// normal touch.
				removeCallbacks(mLongPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressRunnable);
			if (isDrag) {
				// Shows the cell again at its final position before the drag state is dropped.
				mDragAdapter.setHideItem(-1);
				removeDragImage();
				// The grid's own touch handling saw only the down; end it.
				MotionEvent cancel = MotionEvent.obtain(ev);
				// The cancel is sent through the superclass so that it skips the drag handling
				// above.
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag() {
		// The child index is the adapter position minus the first visible position, because the
		// grid only holds children for the visible cells.
		View cell = getChildAt(mDragPosition - getFirstVisiblePosition());
		if (cell == null || mDragAdapter == null) {
			return;
		}
		isDrag = true;
		// Keeps the parent scroll view from taking over the moves as a scroll of its own.
		getParent().requestDisallowInterceptTouchEvent(true);
		// A cell with a zero size still drags, but without a floating picture.
		if (cell.getWidth() > 0 && cell.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
			cell.draw(new Canvas(mDragBitmap));
		}
		mOffsetX = mDownX - cell.getLeft();
		mOffsetY = mDownY - cell.getTop();
		// The real cell is hidden so that only the floating picture shows.
		mDragAdapter.setHideItem(mDragPosition);
		invalidate();
	}

	private void onDragMove(int x, int y) {
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION && position != mDragPosition) {
			// For example, dragging from 2 over 5 reorders the items, hides 5 and makes 5 the new
			// drag position, so the next reorder starts from there.
			mDragAdapter.reorderItems(mDragPosition, position);
			mDragAdapter.setHideItem(position);
			mDragPosition = position;
		}
		if (mScrollView != null) {
			// Scroll the outer view when the finger nears its top or bottom edge.
			int inScroll = y + getTop() - mScrollView.getScrollY();
			// The zones are a sixth of the visible height each; in a 600 px scroll view, the top
			// and bottom 100 px scroll by 20 px per move.
			int edge = mScrollView.getHeight() / 6;
			if (inScroll < edge) {
				mScrollView.smoothScrollBy(0, -20);
			} else if (inScroll > mScrollView.getHeight() - edge) {
				mScrollView.smoothScrollBy(0, 20);
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The picture is drawn after the children, so it stays on top of them.
		super.dispatchDraw(canvas);
		if (isDrag && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mTouchX - mOffsetX, mTouchY - mOffsetY, null);
		}
	}
}
