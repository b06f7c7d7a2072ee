/*
 * A TextView subclass that adds no behaviour of its own; each constructor passes its arguments
 * unchanged to the matching TextView constructor, so it can be inflated from XML.
 */
package com.bravanor.thumb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GuideTextView extends TextView {

	public GuideTextView(Context context) {
		super(context);
	}

	public GuideTextView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public GuideTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public GuideTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
