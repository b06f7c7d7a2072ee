/*
 * Robolectric tests that drive the home screen, its side menu, the dashboard's car pages and the
 * parking-details screen against the local parking server that setUp starts before each test. A
 * test logs in through the real login screen and reaches each tab's activity with AppRun.tab.
 * Choreographer frames are paused, so polls and tickers only run when a test moves the main looper
 * clock. The until helpers do this in steps and re-check a condition, failing after 30 s of wall
 * time. The started and assertPrompt helpers each take the next started intent off the activity's
 * shadow, so they must be called in the same order as the clicks.
 */
package com.bravanor.thumb;

import static com.bravanor.thumb.AppRun.get;
import static com.bravanor.thumb.AppRun.tab;
import static com.bravanor.thumb.AppRun.text;
import static com.bravanor.thumb.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravanor.thumb.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.ParkingServer;

/** Home with its tabs and side menu, the dashboard with its car pages, the parking details. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The login-required message that assertPrompt expects in the dialog's txt_msg view; it must
	 * match the app's text exactly.
	 */
	private static final String PROMPT = "您还未登录，请先登录";
	private Context context;

	@Before
	public void setUp() {
		// Started before any activity is built, so the app's first requests in a test already
		// reach the server.
		AppRun.server();
		// The application context that Tools.saveString, getString and clear use when tests reset
		// or read stored values.
		context = RuntimeEnvironment.getApplication();
		// the dashboard's pulse animation runs for hours: frames must not move the clock by themselves
		ShadowChoreographer.setPaused(true);
	}

	/** Runs the main looper, moving its clock 50 ms a step (frames and tickers run), until the condition holds. */
	private static void until(Callable<Boolean> condition) {
		// With 50 ms steps, a 3 s poll comes due within about 60 iterations and a 4 s poll within
		// about 80.
		until(50, condition);
	}

	/** The same, at most 30 s; step 0 keeps the clock (no new polls). */
	private static void until(long step, Callable<Boolean> condition) {
		// The deadline is on the wall clock, not the looper clock, so it caps the real time spent
		// waiting on background requests whatever the step is.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				// Runs every task that falls due within step; with step 0 it runs only tasks that
				// are already due.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
				// The condition is checked only after the looper has run, so each call runs at
				// least one pass even if the condition already holds.
				if (condition.call()) {
					return;
				}
				// The AssertionError this throws is an Error, not an Exception, so the catch below
				// lets it through as a plain test failure.
				assertTrue("condition not met in 30 s", System.currentTimeMillis() < end);
				// The real sleep gives the app's background threads time to finish network calls
				// and post their results to the main looper.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Checked exceptions from the Callable or from Thread.sleep are rethrown unchecked, so
			// callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** AppRun.login, but moving the clock as until does: with frames paused here, idle() alone never sees it finish. */
	private static Home_Activity login(String phone, String password) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edt_code)).setText(phone);
		((TextView) login.findViewById(R.id.edit_pwd)).setText(password);
		// The click only sends the request; the screen finishes once the answer is handled, and
		// until drives the looper until then.
		login.findViewById(R.id.login_btn).performClick();
		until(() -> login.isFinishing());
		// The activity the login screen started is expected to be Home_Activity.
		return AppRun.follow(login, Home_Activity.class);
	}

	/**
	 * Each call takes one intent off the shadow's queue and checks its target class, so a test
	 * that clicks twice must call this twice, in order.
	 */
	private static Intent started(Activity activity, Class<?> cls) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The prompt must show with no activity started yet; only its positive button then opens
	 * LoginActivity.
	 */
	private static void assertPrompt(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(PROMPT, ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialog.findViewById(R.id.btn_pos).performClick();
		started(activity, LoginActivity.class);
		// Closes the prompt so that it does not stay open over the clicks the test makes next.
		dialog.dismiss();
	}

	/** The car page of the dashboard that shows this plate. */
	private static View page(MainActivity main, String plate) {
		// The loop reads only the pager's current child views, matching each page's car_number
		// text.
		ViewPager pager = (ViewPager) main.findViewById(R.id.activity_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (plate.equals(((TextView) page.findViewById(R.id.car_number)).getText().toString())) {
				return page;
			}
		}
		// null when no current page shows the plate; statusPoll... uses this to wait for pages to
		// be rebuilt.
		return null;
	}

	private static MainActivity dashboard(Home_Activity home, final int cars) {
		final MainActivity main = tab(home, MainActivity.class);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.activity_viewpager);
		// Waits for an adapter and exactly one child per car; for example, member 1 with 2 cars
		// needs 2 children.
		until(() -> pager.getAdapter() != null && pager.getChildCount() == cars);
		return main;
	}

	@Test
	public void memberOpensTheTabsAndTheSideMenuItems() {
		Home_Activity home = login("13800000001", "123456");
		// Each row pairs a tab button id with the activity class that tab must host after it is
		// clicked.
		for (Object[] t : new Object[][] { { R.id.home_tab_search, MyCarActivity.class },
				{ R.id.home_tab_category, LockCarActivity.class }, { R.id.home_tab_cart, MapActivity.class },
				{ R.id.home_tab_main, MainActivity.class } }) {
			home.findViewById((Integer) t[0]).performClick();
			// The unchecked cast reads the class back out of the Object row.
			tab(home, (Class<? extends Activity>) t[1]);
		}

		home.findViewById(R.id.avatar).performClick();
		// Clicking the avatar opens the side menu.
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_left_ScrollView).getVisibility());
		// the coupon count comes with the home's 4 s poll
		until(() -> texts(home).contains("优惠券:3"));
		// texts joins the screen's texts, and the expected run lists the header lines in order:
		// name, account, balance, coupons.
		String menu = texts(home);
		assertTrue(menu, menu.contains("小明\n账号:13800000001\n余额:100.0\n优惠券:3"));

		ViewGroup items = (ViewGroup) home.findViewById(R.id.layout_left_menu);
		Class<?>[] screens = { CarMangerActivity.class, MonthCardActivity.class, RechargeActivity.class,
				ParkRecordActivity.class, CouponActivity.class, SetActivity.class, CollectActivity.class };
		// Menu child i must start screens[i], so this array follows the menu's order; the menu is
		// reopened each time because an item click hides it.
		for (int i = 0; i < screens.length; i++) {
			home.findViewById(R.id.avatar).performClick();
			items.getChildAt(i).performClick();
			started(home, screens[i]);
			assertEquals(View.GONE, home.findViewById(R.id.layout_left_ScrollView).getVisibility());
		}
		((ViewGroup) home.findViewById(R.id.layout_info)).getChildAt(0).performClick();
		// The first child of layout_info leads to the profile screen.
		AppRun.follow(home, MyInfoActivity.class);
	}

	@Test
	public void guestGetsTheLoginPromptFromTheMenuTheMyCarsTabAndTheDashboard() {
		// Runs startup tasks before the activity is built, with no member logged in.
		shadowOf(Looper.getMainLooper()).idle();
		Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
		home.findViewById(R.id.avatar).performClick();
		assertTrue(texts(home), texts(home).contains("游客\n账号:游客\n余额:0"));
		((ViewGroup) home.findViewById(R.id.layout_left_menu)).getChildAt(0).performClick();
		assertPrompt(home);
		((ViewGroup) home.findViewById(R.id.layout_info)).getChildAt(0).performClick();
		assertPrompt(home);

		// The my-cars tab is refused for a guest: the prompt shows and the checked radio button
		// stays on the main tab.
		home.findViewById(R.id.home_tab_search).performClick();
		assertPrompt(home);
		assertEquals(R.id.home_tab_main, ((RadioGroup) home.findViewById(R.id.home_radio_button_group))
				.getCheckedRadioButtonId());
		MainActivity main = tab(home, MainActivity.class);
		main.findViewById(R.id.my_car).performClick();
		assertPrompt(main);
	}

	@Test
	public void dashboardShowsACarPagePerCarWithItsParkingTimeAndOpensTheParkingDetails() throws Exception {
		// Member 1 has two cars, so the dashboard waits for two pages.
		MainActivity main = dashboard(login("13800000001", "123456"), 2);

		// banner: five pictures, the dot of the one shown lit
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewpagerbar);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.dotslinerlayout);
		assertEquals(5, dots.getChildCount());
		// Taking the item mod 5 maps the banner's item index to a dot; for example, item 7 is dot
		// 2.
		int shown = banner.getCurrentItem() % 5;
		assertTrue(dots.getChildAt(shown).isEnabled());
		banner.setCurrentItem(banner.getCurrentItem() + 1);
		// After moving one item the old dot is dark and the next is lit; from dot 4 this wraps to
		// (4 + 1) % 5 = 0.
		assertFalse(dots.getChildAt(shown).isEnabled());
		assertTrue(dots.getChildAt((shown + 1) % 5).isEnabled());

		// The weather card stays hidden while there are car pages.
		assertEquals(View.GONE, main.findViewById(R.id.one_type).getVisibility());
		// One radio button per car page.
		assertEquals(2, ((RadioGroup) main.findViewById(R.id.video_index_rg)).getChildCount());
		View parked = page(main, "浙A12345");
		assertEquals("西湖文化广场停车场", text(parked, R.id.tv_address));
		// The time reads 00:00:00 until the ticker first fills it in.
		until(() -> !"00:00:00".equals(text(parked, R.id.tv_time)));
		String time = text(parked, R.id.tv_time);
		// Two minute values are accepted so that a minute rollover during the test does not fail
		// it.
		assertTrue(time, time.matches("02:1[01]:\\d\\d"));
		// The text changing again shows the ticker keeps running.
		until(() -> !time.equals(text(parked, R.id.tv_time)));
		View free = page(main, "浙B67890");
		// A car that is not parked shows the weather on its page instead of a parking time.
		assertEquals("杭州市 12-21°C", text(free, R.id.tv_temperature));
		assertEquals("多云", text(free, R.id.tv_weather));

		// the buttons of the dashboard
		main.findViewById(R.id.my_car).performClick();
		started(main, MyCarActivity.class);
		((ViewPager) main.findViewById(R.id.activity_viewpager)).setCurrentItem(0);
		main.findViewById(R.id.lock_car).performClick();
		Intent lock = started(main, LockCarActivity.class);
		assertEquals("浙A12345", lock.getStringExtra("carNum"));
		assertEquals("1", lock.getStringExtra("status"));
		main.findViewById(R.id.find_stall).performClick();
		started(main, MapActivity.class);
		main.findViewById(R.id.payment).performClick();
		started(main, PaymentSelectActivity.class);
		// The plate of the car that is not parked opens car management, not parking details.
		free.findViewById(R.id.car_number).performClick();
		started(main, CarMangerActivity.class);

		// the parked car's plate opens its parking details, with a running time
		parked.findViewById(R.id.car_number).performClick();
		StopCarDetailsActivity details = AppRun.follow(main, StopCarDetailsActivity.class);
		assertEquals("浙A12345", text(details, R.id.car_details_number));
		assertEquals("西湖文化广场停车场", text(details, R.id.stop_address));
		// The start time has the form yyyy-MM-dd HH:mm:ss.
		assertTrue(text(details, R.id.start_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		String stopped = text(details, R.id.stop_time);
		assertTrue(stopped, stopped.matches("02:1[01]:\\d\\d"));
		until(() -> !stopped.equals(text(details, R.id.stop_time)));
	}

	/** Runs the main looper for that many seconds, a second a step (what a step posts again runs too). */
	private static void seconds(int n) {
		// Each step runs what falls due within that second, including tasks those tasks post
		// again.
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void statusPollRunsOnceAfterAPauseAndTheDetailsTickerStopsWithItsScreen() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Built directly, with no login, so only the status poll's logging is counted.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// back within the 3 s of a poll: one poll (logged under "task") every 3 s, as before the pause
		main.pause().resume();
		// Clearing the log here means only the 9 s below are counted.
		ShadowLog.clear();
		seconds(9);
		// 9 s at one poll every 3 s gives 3 entries; a second poll loop started by resume would
		// give about 6.
		assertEquals(3, ShadowLog.getLogsForTag("task").size());

		// The extras the details screen reads: the park's address, the entry time and the plate.
		Intent intent = new Intent().putExtra("address", "西湖文化广场停车场").putExtra("inTime", "2020-01-01 08:00:00")
				.putExtra("carPlate", "浙A12345");
		ActivityController<StopCarDetailsActivity> details = Robolectric.buildActivity(StopCarDetailsActivity.class,
				intent).setup();
		TextView time = (TextView) details.get().findViewById(R.id.stop_time);
		// Destroyed right after setup; the ticker must not outlive the screen.
		details.pause().stop().destroy();
		// The text as it stood when the screen was destroyed.
		String shown = time.getText().toString();
		// the parking time counts on the wall clock
		Thread.sleep(1000);
		seconds(1);
		// The real one-second sleep would move a still-running ticker to a new second, so equal
		// text shows the ticker has stopped.
		assertEquals(shown, time.getText().toString());
	}

	@Test
	public void statusPollSavesTheBalanceAndReloadsThePagesWhenTheParkedPlatesChange() throws Exception {
		Home_Activity home = login("13800000001", "123456");
		MainActivity main = dashboard(home, 2);
		// Blanking the stored balance makes the wait below see a fresh save by the poll.
		Tools.saveString(context, "balance", "");
		// The poll stores member 1's balance of 100.0.
		until(() -> "100.0".equals(Tools.getString(context, "balance")));
		assertEquals("西湖文化广场停车场", text(page(main, "浙A12345"), R.id.tv_address));

		// the fee is paid from the balance elsewhere: the car leaves its park
		get("http://www.service.example/ydtu/app/charge/save.htm?memberId=1&amount=11&payType=4&type=10&carPlate="
				+ URLEncoder.encode("浙A12345", "UTF-8"));
		// 100 - 11 = 89.0 saved; the page for the plate must also have been rebuilt without
		// tv_time, that is, as a car that is not parked.
		until(() -> "89.0".equals(Tools.getString(context, "balance"))
				&& page(main, "浙A12345") != null && page(main, "浙A12345").findViewById(R.id.tv_time) == null);
		assertEquals("杭州市 12-21°C", text(page(main, "浙A12345"), R.id.tv_temperature));
		// the side menu's balance line follows with the home's poll
		home.findViewById(R.id.avatar).performClick();
		// The menu's balance line updates only with the home's own poll.
		until(() -> texts(home).contains("余额:89.0"));
	}

	@Test
	public void memberWithoutCarsSeesTheWeatherCardAndRefreshShowsACarAddedElsewhere() throws Exception {
		get("http://www.service.example/ydtu/app/car/delete.htm?id=21");
		// a log out clears the stored city; the location fix of the next scan span (10 s) stores it again
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing stored values after the startup tasks have run removes the city, as a log out
		// does.
		Tools.clear(context);
		// Ten seconds of looper time let the next location fix store the city again before login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		final MainActivity main = tab(login("13800000002", "654321"), MainActivity.class);
		// The celsius text appears once the weather answer has arrived.
		until(() -> "18°".equals(text(main, R.id.tv_celsius)));
		assertEquals("杭州市 12-21°C", text(main, R.id.tv_temperature));
		assertEquals("多云", text(main, R.id.tv_weather));
		assertEquals(Tools.StringData(), text(main, R.id.tv_date));
		assertEquals(View.GONE, main.findViewById(R.id.activity_viewpager).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.video_index_rg).getVisibility());

		main.findViewById(R.id.my_car).performClick();
		// With no cars, both my_car and the plate button open AddCarActivity with the same title
		// extra.
		assertEquals("添加车辆", started(main, AddCarActivity.class).getStringExtra("title"));
		main.findViewById(R.id.car_number).performClick();
		assertEquals("添加车辆", started(main, AddCarActivity.class).getStringExtra("title"));
		main.findViewById(R.id.lock_car).performClick();
		// lock_car shows a toast and starts nothing.
		assertEquals("请绑定车辆", AppRun.toast());
		assertNull(shadowOf(main).getNextStartedActivity());

		Tools.saveString(context, "balance", "");
		// Member 2's saved balance of 20.0 shows a status poll has run before the car is added.
		until(() -> "20.0".equals(Tools.getString(context, "balance")));
		get("http://www.service.example/ydtu/app/car/add.htm?id=2&addr=" + URLEncoder.encode("浙", "UTF-8") + "&plateNo=D24680");
		// Only refresh reloads the cars here; the pages are not rebuilt on their own.
		main.findViewById(R.id.refresh).performClick();
		until(() -> page(main, "浙D24680") != null);
		assertEquals(View.GONE, main.findViewById(R.id.one_type).getVisibility());
	}

	@Test
	public void unknownCityAndNoServerAreReported() throws Exception {
		// Startup tasks run first, so that the city stored below is the one the weather request
		// uses.
		shadowOf(Looper.getMainLooper()).idle();
		Tools.saveString(context, "city", "上海");
		AppRun.open(MainActivity.class, new Intent());
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("未找到该城市的天气", ShadowToast.getTextOfLatestToast());

		Tools.saveString(context, "city", "杭州");
		Home_Activity home = login("13800000001", "123456");
		final MainActivity main = dashboard(home, 2);
		// Stops the server so that the refresh below fails.
		ParkingServer.stop();
		main.findViewById(R.id.refresh).performClick();
		// the weather card comes back, its plate button telling of the failure
		final View card = main.findViewById(R.id.one_type);
		// Step 0 runs only what is already due, so no new poll can change the card while the
		// refresh's failure is checked.
		until(0, () -> card.isShown() && "服务器异常".equals(text(card, R.id.car_number)));
		assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.avatar).performClick();
		// After the failure the menu shows 0 coupons.
		until(0, () -> texts(home).contains("优惠券:0"));
	}
}
