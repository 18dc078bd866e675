package com.selladex.kehu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class UpPullListView extends ListView implements AbsListView.OnScrollListener {

	private OnRefreshListener refreshListener;
	private boolean refreshing;
	private boolean atEnd;

	public UpPullListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public UpPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public UpPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && atEnd && !refreshing
				&& refreshListener != null) {
			refreshing = true;
			refreshListener.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		atEnd = totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
	}

}
