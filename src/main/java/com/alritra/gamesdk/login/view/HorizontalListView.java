/*
 * AdapterView that rebuilds its children on each layout. layoutChildren measures every item to get
 * the total width and clamps offset to that total minus the view width. It then attaches only the
 * items that overlap the range from offset to offset plus width. Detached and measuring views go
 * into the recycled pool, which obtain reuses as convertView. setSelection turns a position into
 * an offset by summing item widths.
 */
package com.alritra.gamesdk.login.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out left to right; scrollTo(x) moves it so that content offset x is at its left
 * edge. Only the items in view are attached.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Scroll position in pixels from the start of the content; layoutChildren keeps it between 0
	 * and total width minus view width.
	 */
	private int offset;
	private int firstPosition;
	private final List<View> recycled = new ArrayList<>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidated data resets the scroll to the start; a plain change keeps the offset,
			// and layoutChildren re-clamps it.
			offset = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		offset = 0;
		// Pooled views came from the old adapter, so they are dropped rather than offered to the
		// new one as convertView.
		recycled.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Brings the item at position to the left edge. */
	@Override
	public void setSelection(int position) {
		int x = 0;
		// Example: item widths 100, 80 and 120 with position 2 give x = 180. A position past the
		// end stops at the total width, which layoutChildren then clamps.
		for (int i = 0; i < position && adapter != null && i < adapter.getCount(); i++) {
			x += itemWidth(i);
		}
		scrollTo(x);
	}

	public void scrollTo(int x) {
		offset = x;
		// Before the first layout the width is 0, so the new offset waits for onLayout.
		if (getWidth() > 0) {
			layoutChildren();
		} else {
			requestLayout();
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return firstPosition + getChildCount() - 1;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutChildren();
	}

	private View obtain(int position) {
		// Takes the most recently pooled view; an adapter may ignore it and build a new one.
		View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
		View child = adapter.getView(position, convert, this);
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(generateDefaultLayoutParams());
		}
		// Width is unconstrained so each item reports its natural width; height is capped by the
		// list's own height.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		return child;
	}

	private int itemWidth(int position) {
		View child = obtain(position);
		// The view goes straight back to the pool, so summing many widths can reuse the same view.
		recycled.add(child);
		return child.getMeasuredWidth();
	}

	private void layoutChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			// All current children go to the pool before rebuilding, so each pass starts with no
			// children.
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		firstPosition = 0;
		if (adapter == null || adapter.getCount() == 0) {
			offset = 0;
			invalidate();
			return;
		}
		int count = adapter.getCount();
		int total = 0;
		for (int i = 0; i < count; i++) {
			total += itemWidth(i);
		}
		// Example: total 500, width 200 and offset 400 become offset 300. Content narrower than
		// the view gives a negative bound, and the offset becomes 0.
		offset = Math.max(0, Math.min(offset, total - getWidth()));
		int x = 0;
		for (int i = 0; i < count && x < offset + getWidth(); i++) {
			View child = obtain(i);
			int w = child.getMeasuredWidth();
			// Only items that reach past offset are attached; x - offset places the first of them
			// partly off the left edge.
			if (x + w > offset) {
				if (getChildCount() == 0) {
					firstPosition = i;
				}
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				child.layout(x - offset, 0, x - offset + w, child.getMeasuredHeight());
			} else {
				// Items wholly left of the view go back to the pool instead of being attached.
				recycled.add(child);
			}
			x += w;
		}
		invalidate();
	}
}
