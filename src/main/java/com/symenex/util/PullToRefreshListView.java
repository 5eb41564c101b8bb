/*
 * Extends ListView with a non-selectable text header and a pull gesture. onTouchEvent records
 * where a touch began if the first row is visible, and on release compares the downward travel
 * with a 60 dp threshold. A pull that passes sets refreshing, changes the header text and calls
 * the listener. Further pulls are ignored until the owner calls onRefreshComplete. Every event
 * still goes to ListView, so scrolling works as usual.
 */
package com.symenex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.symenex.R;

/**
 * A ListView whose header row, at position 0, invites a pull. Pulling the list down from its top
 * further than PULL_DISTANCE_DP calls OnRefreshListener.onRefresh; onRefreshComplete ends it.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE_DP = 60;

	private OnRefreshListener onRefreshListener;
	private TextView header;
	private boolean refreshing = false;
	/**
	 * Where the current touch started, or -1 when it did not start with the list at its top.
	 */
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		header = new TextView(getContext());
		header.setGravity(Gravity.CENTER);
		int padding = dpToPx(12);
		header.setPadding(padding, padding, padding, padding);
		header.setText(R.string.string_pull_to_refresh);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText(R.string.string_pull_to_refresh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that began mid-list is marked -1 and can never trigger a refresh.
			startY = (getFirstVisiblePosition() == 0) ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// Example: at density 2.0 the threshold is 120 px, so a finger moving from y=40 to
			// y=170, a travel of 130 px, triggers a refresh.
			if (startY >= 0 && !refreshing && getFirstVisiblePosition() == 0
					&& event.getY() - startY > dpToPx(PULL_DISTANCE_DP)) {
				refreshing = true;
				header.setText(R.string.string_refreshing);
				if (onRefreshListener != null)
					onRefreshListener.onRefresh();
			}
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}

	private int dpToPx(int dp) {
		// Rounds to the nearest pixel: 60 dp at density 1.5 gives 90 + 0.5, which casts to 90.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
