/*
 * Answers the two questions PullToRefreshLayout asks before moving the list. An empty list counts
 * as being at both ends, so it can always be pulled either way.
 */
package com.bravanor.thumb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that tells its PullToRefreshLayout when it sits at its top or its end.
 */
public class PullableListView extends ListView {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		// At the top means row 0 is shown and its top is not scrolled above the list's edge.
		return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
	}

	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		if (getLastVisiblePosition() != getCount() - 1 || getChildCount() == 0) {
			return false;
		}
		View last = getChildAt(getChildCount() - 1);
		// At the end means the last row is shown and its bottom lies within the list's measured
		// height.
		return last.getBottom() <= getMeasuredHeight();
	}
}
