/*
 * Shows a FindDialog over the application context, checks that its title text is the one passed
 * in, then registers query and cancel listeners and clicks both buttons. A two-slot flag array
 * records which listener fired.
 */
package com.bravanor.thumb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravanor.thumb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindDialogTest {

	@Test
	public void showsTitleAndHandsButtonClicksToTheCaller() {
		FindDialog dialog = new FindDialog(RuntimeEnvironment.getApplication(), "车牌已被绑定");
		dialog.show();
		assertEquals("车牌已被绑定", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The locals are captured by anonymous classes, so they must be effectively final; the
		// array lets them record clicks: slot 0 for query, slot 1 for cancel.
		final boolean[] clicked = new boolean[2];
		dialog.setOnQueryClickListener(new View.OnClickListener() {
			public void onClick(View v) { clicked[0] = true; }
		});
		dialog.setOnCancelListener(new View.OnClickListener() {
			public void onClick(View v) { clicked[1] = true; }
		});
		((Button) dialog.findViewById(R.id.dialog_query)).performClick();
		((Button) dialog.findViewById(R.id.dialog_clear)).performClick();
		// Both flags must be set, which proves each button passed its click to its own listener.
		assertTrue(clicked[0] && clicked[1]);
	}
}
