// Replacement for the SwipeMenuListView library's menu item (the library is not served): one button of a
// row's swipe menu — background, width in px, title (size in sp, colour) and icon.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	final Context context;
	Drawable background;
	int width;
	String title;
	int titleSize;
	int titleColor;
	int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
