/*
 * Builds one side-menu row by inflating its layout into itself and filling the icon and title from
 * the given resource ids; the row is then passed to ResideMenu.addMenuItem.
 */
package com.bravanor.thumb.ResideMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.thumb.R;

/**
 * One row of the side menu: an icon and a title, both resource ids.
 */
public class ResideMenuItem extends LinearLayout {

	public ResideMenuItem(Context context, int icon, int title) {
		super(context);
		// The title goes through setText(int), so it must be a string resource id, not a number to
		// display.
		LayoutInflater.from(context).inflate(R.layout.residemenu_item, this);
		((ImageView) findViewById(R.id.iv_icon)).setImageResource(icon);
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}
}
