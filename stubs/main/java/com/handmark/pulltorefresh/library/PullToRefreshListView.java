package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the PullToRefresh library's PullToRefreshListView: a ListView, with an empty
 * loading header as its first row, that refreshes when pulled past its first or last item.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The list takes the layout's list attributes (divider, selector, ...); the padding stays
		// on this layout, and its own id keeps the layout's id unique
		ListView list = new ListView(context, attrs) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				onPullTouch(ev);
				return super.dispatchTouchEvent(ev);
			}
		};
		list.setId(android.R.id.list);
		list.setPadding(0, 0, 0, 0);
		// The pull's loading header is the list's first row, as in the library; it is not
		// selectable, and items start at position 1
		list.addHeaderView(new FrameLayout(context), null, false);
		return list;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int count = list.getChildCount();
		if (list.getCount() == 0 || count == 0) {
			return true;
		}
		View last = list.getChildAt(count - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
