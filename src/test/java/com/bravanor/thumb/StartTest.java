/*
 * Runs the launcher path under Robolectric. splash builds WelcomeActivity, checks its only text,
 * then advances the main looper's clock three seconds so its delayed transition fires, and
 * AppRun.follow picks up the next activity. On a first run the guide appears; clicking start on
 * its last page writes isFirstIn false, so a second splash goes straight home. A stored phone also
 * leads straight home.
 */
package com.bravanor.thumb;

import static com.bravanor.thumb.AppRun.follow;
import static com.bravanor.thumb.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.bravanor.thumb.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The README's start: the launcher under Robolectric, splash to guide (first run) and home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Context context;

	@Before
	public void setUp() {
		AppRun.server();
		context = RuntimeEnvironment.getApplication();
	}

	private WelcomeActivity splash() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("== splash (WelcomeActivity)\n" + texts(welcome));
		assertEquals("停车一道通", texts(welcome));
		// idleFor advances the paused main looper's clock and runs delayed posts that fall due
		// within three seconds, without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return welcome;
	}

	@Test
	public void firstRunShowsTheGuideWhichRecordsItWasSeenAndGoesHome() {
		GuideActivity guide = follow(splash(), GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// With four pages, index 3 is the last one, where the start button is clicked.
		assertEquals(4, pager.getAdapter().getCount());
		System.out.println("== guide (GuideActivity)\n" + texts(guide));
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.iv_start_weibo).performClick();
		// The read default is true, so false can only mean the click stored the flag.
		assertFalse(context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		Home_Activity home = follow(guide, Home_Activity.class);
		System.out.println("== home (Home_Activity)\n" + texts(home));

		// the next run skips the guide
		follow(splash(), Home_Activity.class);
	}

	@Test
	public void aStoredPhoneGoesStraightHome() {
		// No first_pref is written in this test, so reaching home shows that the saved phone alone
		// makes the splash skip the guide.
		Tools.saveString(context, "phone", "13800000001");
		follow(splash(), Home_Activity.class);
	}
}
