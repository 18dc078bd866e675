/*
 * Turns an upward drag that begins with the last row fully in view into one call to the
 * OnRefreshListener. Further calls are held back until the caller calls onRefreshComplete after
 * loading the next page; without that call, no later pull is reported.
 */
package com.selladex.kehu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class UpPullListView extends ListView {

	private OnRefreshListener refreshListener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public UpPullListView(Context context) {
		super(context);
	}

	public UpPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	/** Asks for the next page when a drag that began with the last row fully shown pulls upward. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// The count check comes first, so the last child is read only when the list has rows.
			pulling = getCount() > 0 && getLastVisiblePosition() == getCount() - 1
					&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling
				&& downY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			// This is cleared even when no listener is set, so one drag asks at most once. For
			// example, a move from downY 500 to 480 passes a slop of 8 once, and later moves are
			// ignored.
			pulling = false;
			if (!refreshing && refreshListener != null) {
				refreshing = true;
				refreshListener.onRefresh();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
