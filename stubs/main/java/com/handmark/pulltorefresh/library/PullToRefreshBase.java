package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for the PullToRefresh library's PullToRefreshBase: a layout around a scrolling view. A
 * downward drag of more than a quarter of its height while the view is at its top, or an upward
 * drag at its bottom, starts a refresh when the mode allows it and calls the refresh listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls start a refresh. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/** Called when a pull starts a refresh. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private boolean headerShown;
	private boolean footerShown;
	private CharSequence lastUpdatedLabel;

	// The drag in progress: where it began, and which ends the view was at then
	private float downY;
	private boolean downAtStart;
	private boolean downAtEnd;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The scrolling view, made once from the layout's attributes. It hands each touch event it
	 * gets to onPullTouch before handling it as usual.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** Marks a refresh as running; the listener is not called. */
	public final void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/** Ends the refresh: not refreshing, header and footer hidden. */
	public final void onRefreshComplete() {
		refreshing = false;
		headerShown = false;
		footerShown = false;
	}

	/** Whether a pull from the start is refreshing. */
	public final boolean isHeaderShown() {
		return headerShown;
	}

	/** Whether a pull from the end is refreshing. */
	public final boolean isFooterShown() {
		return footerShown;
	}

	/**
	 * Only stores the label, which nothing here shows, unlike the library, which sets it as the
	 * header and footer text.
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
	}

	/** Follows a drag on the scrolling view and starts a refresh when it is a pull. */
	protected final void onPullTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downAtStart = isReadyForPullStart();
			downAtEnd = isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			float dy = event.getY() - downY;
			int threshold = Math.max(getHeight() / 4, touchSlop);
			if (refreshing) {
				break;
			}
			if (dy > threshold && downAtStart && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH)) {
				startRefresh(true);
			} else if (-dy > threshold && downAtEnd && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH)) {
				startRefresh(false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			downAtStart = false;
			downAtEnd = false;
			break;
		default:
			break;
		}
	}

	private void startRefresh(boolean fromStart) {
		refreshing = true;
		headerShown = fromStart;
		footerShown = !fromStart;
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}
}
