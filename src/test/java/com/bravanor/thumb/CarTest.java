/*
 * Robolectric tests of the car screens of the app against the in-process server. Each test logs in
 * through the UI or opens a screen directly, then drives views with clicks, synthetic drags and
 * plate-keyboard taps. It checks both what the screen shows and what the server stored, read back
 * through plain GETs. setUp reseeds the server before every test, and tearDown undoes the animator
 * speed-up that dashboard applies. The last test replaces the server with a stub and restores it
 * afterwards.
 */
package com.bravanor.thumb;

import static com.bravanor.thumb.AppRun.clickToast;
import static com.bravanor.thumb.AppRun.follow;
import static com.bravanor.thumb.AppRun.get;
import static com.bravanor.thumb.AppRun.text;
import static com.bravanor.thumb.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.thumb.pay.MD5Util;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.FindDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import backend.ParkingServer;

/** My cars (list, swipe delete, auto-pay), adding a car on the plate keyboard, reclaiming a plate, the cloud lock. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

	/**
	 * Every test starts from the reseeded data. The test that stops the server restarts it in its
	 * finally block.
	 */
	@Before
	public void setUp() {
		AppRun.server();
	}

	@After
	public void tearDown() {
		// The duration scale is a static, process-wide setting, so resetting it keeps a zero scale
		// from leaking into later tests.
		ValueAnimator.setDurationScale(1f);
	}

	/** The dashboard (first tab) of a logged-in member, once its car pages came. */
	private static MainActivity dashboard(Home_Activity home) {
		// the dashboard's pulse animations repeat for hours of frames; at scale 0 they end at once
		ValueAnimator.setDurationScale(0f);
		MainActivity main = tab(home, Home_Activity.TAB_MAIN, MainActivity.class);
		// Waits until the screen's isCarNum flag is set, after its car pages came from the server.
		waitFor(() -> main.isCarNum);
		return main;
	}

	private static String cars(int member) throws Exception {
		// Returns the server's raw JSON car list for a member id; tests search it with contains.
		return get("http://www.service.example/ydtu/app/car/list.htm?id=" + member);
	}

	private static String lockState(String plate) throws Exception {
		// The plate is URL-encoded because it holds non-ASCII characters; the member id is fixed
		// at 1.
		return get("http://www.pay-server.example/ydtu/gateway/lock.htm?memberId=1&carPlate=" + URLEncoder.encode(plate, "UTF-8"));
	}

	/** The activity of a home tab, made from the tab's intent (Robolectric's TabHost starts none). */
	private static <T extends Activity> T tab(Home_Activity home, String tag, Class<T> cls) {
		// Looks the spec up by tag, so any tab can be opened without switching the TabHost to it.
		Intent intent = shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return AppRun.open(cls, intent);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime; metaState is 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to the pool once dispatched.
		e.recycle();
	}

	private static void drag(View v, float fromX, float toX, float y) {
		touch(v, MotionEvent.ACTION_DOWN, fromX, y);
		// Ten evenly spaced moves, so the gesture passes the touch slop and is tracked. For
		// example, from 300 to 20 each step moves 28 px left.
		for (int i = 1; i <= 10; i++) {
			touch(v, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y);
		}
		touch(v, MotionEvent.ACTION_UP, toX, y);
	}

	/** Taps the keys of the app's plate keyboard. */
	private static void type(Activity a, String plate) {
		KeyboardView kv = (KeyboardView) a.findViewById(R.id.keyboard_view);
		assertEquals(View.VISIBLE, kv.getVisibility());
		for (char ch : plate.toCharArray()) {
			// Pending main-looper work from the previous key runs first, and the keys are read
			// again from the keyboard in use for each character.
			shadowOf(Looper.getMainLooper()).idle();
			Keyboard.Key key = null;
			for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
				// A key matches when its first code equals the character's code, such as 53 for
				// '5'. If several keys match, the last one wins.
				key = k.codes[0] == ch ? k : key;
			}
			assertNotNull("no key " + ch, key);
			// Key coordinates are relative to the keyboard area inside the padding, so the padding
			// is added to reach the key's centre.
			float x = kv.getPaddingLeft() + key.x + key.width / 2f, y = kv.getPaddingTop() + key.y + key.height / 2f;
			touch(kv, MotionEvent.ACTION_DOWN, x, y);
			touch(kv, MotionEvent.ACTION_UP, x, y);
		}
	}

	private static MyCarActivity myCars(Home_Activity home, int rows) {
		MyCarActivity cars = tab(home, Home_Activity.TAB_SEARCH, MyCarActivity.class);
		ListView list = (ListView) cars.findViewById(R.id.car_list);
		// A child count equal to rows means the server's list has arrived and has been laid out.
		waitFor(() -> list.getChildCount() == rows);
		return cars;
	}

	@Test
	public void myCarsDeleteBySwipeAndSwitchAutoPay() throws Exception {
		Home_Activity home = AppRun.login("13800000001", "123456");
		MyCarActivity cars = myCars(home, 2);
		ListView list = (ListView) cars.findViewById(R.id.car_list);
		assertEquals("浙A12345", text(list.getChildAt(0), R.id.my_card_tv));
		assertEquals("浙B67890", text(list.getChildAt(1), R.id.my_card_tv));

		View row = list.getChildAt(0);
		// The drag goes right to left across the first row, at its vertical centre, so the row
		// scrolls and shows its hidden action buttons.
		drag(list, row.getWidth() - 20, 20, row.getTop() + row.getHeight() / 2f);
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("浙A12345", text(dialog.getWindow().getDecorView(), R.id.txt_title));
		// Clicking the dialog's positive button sends the delete; the reply's toast is returned.
		assertEquals("删除成功", clickToast(dialog.findViewById(R.id.btn_pos)));
		// Runs the list update that follows the delete before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getChildCount());
		assertEquals("浙B67890", text(list.getChildAt(0), R.id.my_card_tv));
		// The server no longer lists the deleted plate.
		assertFalse(cars(1).contains("浙A12345"));

		// car management from the side menu: the same list, its auto-pay switch
		home.findViewById(R.id.avatar).performClick();
		((ViewGroup) home.findViewById(R.id.layout_left_menu)).getChildAt(0).performClick();
		CarMangerActivity manager = follow(home, CarMangerActivity.class);
		ListView list2 = (ListView) manager.findViewById(R.id.car_list);
		waitFor(() -> list2.getChildCount() == 1);
		// Auto-pay starts on ("1"). Each toast below must match a server change to "2" and back to
		// "1", and a new icon.
		assertTrue(cars(1).contains("\"carPlate\":\"浙B67890\",\"payAuto\":\"1\""));
		View open = list2.getChildAt(0).findViewById(R.id.open_tv);
		assertEquals("禁止自动支付", clickToast(open));
		assertEquals(R.drawable.close_icon, shadowOf(open.getBackground()).getCreatedFromResId());
		assertTrue(cars(1).contains("\"carPlate\":\"浙B67890\",\"payAuto\":\"2\""));
		assertEquals("启动自动支付", clickToast(open));
		assertEquals(R.drawable.open_icon, shadowOf(open.getBackground()).getCreatedFromResId());
		assertTrue(cars(1).contains("\"carPlate\":\"浙B67890\",\"payAuto\":\"1\""));
	}

	@Test
	public void addACarOnThePlateKeyboardUpToThree() throws Exception {
		MyCarActivity cars = myCars(AppRun.login("13800000001", "123456"), 2);
		cars.findViewById(R.id.top_right).performClick();
		// Peeking leaves the intent queued for follow; it is kept so the result can be delivered
		// to the list screen later.
		Intent request = shadowOf(cars).peekNextStartedActivityForResult().intent;
		AddCarActivity add = follow(cars, AddCarActivity.class);
		add.findViewById(R.id.inputcarnum).performClick();
		// Seven characters in a shape the screen rejects before anything is sent.
		type(add, "浙123456");
		assertEquals("车牌号格式不对！", clickToast(add.findViewById(R.id.btn_add)));

		// Reset clears the typed boxes, so the next plate starts at box 1.
		add.findViewById(R.id.btn_reset).performClick();
		type(add, "浙D12345");
		assertEquals("浙", text(add.getWindow().getDecorView(), R.id.pay_box1));
		// Each typed character fills the next box, so box 1 holds the first character and box 7
		// the seventh.
		assertEquals("5", text(add.getWindow().getDecorView(), R.id.pay_box7));
		assertEquals("车辆添加成功", clickToast(add.findViewById(R.id.btn_add)));
		assertTrue(add.isFinishing());
		assertTrue(cars(1).contains("浙D12345"));

		// The result is handed back to the list screen by hand; receiving it makes the list reload
		// to three rows.
		shadowOf(cars).receiveResult(request, shadowOf(add).getResultCode(), null);
		ListView list = (ListView) cars.findViewById(R.id.car_list);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("浙D12345", text(list.getChildAt(2), R.id.my_card_tv));
		assertEquals("同个用户最多添加3部车", clickToast(cars.findViewById(R.id.top_right)));
		// At three cars the top-right button only toasts and starts no screen.
		assertNull(shadowOf(cars).getNextStartedActivity());
	}

	@Test
	public void theServerRefusesAnOwnPlateAgainAndAFourthCar() throws Exception {
		// Logging in sets the member, then a third car is added directly on the server. The
		// screen's limit check only counts cars on the list screen, so it is bypassed here.
		AppRun.login("13800000001", "123456");
		get("http://www.service.example/ydtu/app/car/add.htm?id=1&addr=" + URLEncoder.encode("浙D", "UTF-8") + "&plateNo=12345");
		// the dashboard's add-car entry opens the screen without counting the cars
		AddCarActivity add = AppRun.open(AddCarActivity.class, new Intent().putExtra("title", "添加车辆"));
		add.findViewById(R.id.inputcarnum).performClick();
		type(add, "浙A12345");
		// A plate the member already owns is refused with the server's message.
		assertEquals("该车辆已添加", clickToast(add.findViewById(R.id.btn_add)));
		add.findViewById(R.id.btn_reset).performClick();
		type(add, "浙E12345");
		assertEquals("同个用户最多添加3部车", clickToast(add.findViewById(R.id.btn_add)));
		// After the server's limit refusal the screen stays open, and the server holds no new car.
		assertFalse(add.isFinishing());
		assertFalse(cars(1).contains("浙E12345"));
	}

	@Test
	public void thePaymentScreensPlateInputReturnsThePlateWithoutAServerCall() throws Exception {
		AppRun.login("13800000001", "123456");
		PaymentSelectActivity select = AppRun.open(PaymentSelectActivity.class, new Intent());
		select.findViewById(R.id.Charge).performClick();
		Intent request = shadowOf(select).peekNextStartedActivityForResult().intent;
		AddCarActivity add = follow(select, AddCarActivity.class);
		// Opened from the payment screen, the screen hides right_tv and labels the button
		// differently.
		assertEquals(View.GONE, add.findViewById(R.id.right_tv).getVisibility());
		assertEquals("确定", text(add.getWindow().getDecorView(), R.id.btn_add));
		add.findViewById(R.id.inputcarnum).performClick();
		type(add, "浙D12345");
		// Cleared so the check below can prove that no toast came at all.
		ShadowToast.reset();
		add.findViewById(R.id.btn_add).performClick();
		// finished at once, with the plate, before any reply could come
		assertTrue(add.isFinishing());
		// Result code 1002 with the plate in the "carNum" extra is what the payment screen reads
		// back.
		assertEquals(1002, shadowOf(add).getResultCode());
		assertEquals("浙D12345", shadowOf(add).getResultIntent().getStringExtra("carNum"));
		// Even after the looper runs, no toast has appeared and no car reached the server, so no
		// request was sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertFalse(cars(1).contains("浙D12345"));

		shadowOf(select).receiveResult(request, 1002, shadowOf(add).getResultIntent());
		// Delivering the result puts the plate on the payment screen.
		assertEquals("浙D12345", text(select.getWindow().getDecorView(), R.id.payment_carnumber));
	}

	@Test
	public void reclaimAPlateHeldByAnotherAccountWithTwoPhotos() throws Exception {
		MyCarActivity cars = myCars(AppRun.login("13800000001", "123456"), 2);
		cars.findViewById(R.id.top_right).performClick();
		AddCarActivity add = follow(cars, AddCarActivity.class);
		add.findViewById(R.id.inputcarnum).performClick();
		type(add, "浙A88888");
		// The plate already belongs to another seeded account, so adding it is refused.
		assertEquals("该车牌已被其他用户绑定", clickToast(add.findViewById(R.id.btn_add)));
		add.findViewById(R.id.right_tv).performClick();
		FindCarNumActivity find = follow(add, FindCarNumActivity.class);
		// The plate carries over to the reclaim screen.
		assertEquals("浙A88888", text(find.getWindow().getDecorView(), R.id.car_num));
		// Submitting without both photos is refused.
		assertEquals("请添加完整", clickToast(find.findViewById(R.id.submit)));

		// a small picture in the gallery
		File picture = new File(find.getCacheDir(), "photo.jpg");
		// A small solid-colour JPEG in the cache directory stands in for the gallery picture.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Two photo slots, each with its own hint view: rl_1 with xsz_tv, rl_2 with car_tv.
		for (int id : new int[] { R.id.rl_1, R.id.rl_2 }) {
			find.findViewById(id).performClick();
			ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
			// The third row of the action sheet is the gallery choice.
			TextView gallery = (TextView) sheet.getChildAt(2);
			assertEquals("从相册选择", gallery.getText().toString());
			gallery.performClick();
			Intent pick = shadowOf(find).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// A pick result carrying the file's URI makes the screen start the crop request.
			shadowOf(find).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			// the crop screen gets the picked picture and returns it as a bitmap
			Intent crop = shadowOf(find).getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			// a crop screen that returns no bitmap changes nothing
			shadowOf(find).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
			// After the empty result, the slot's hint is still showing.
			assertEquals(View.VISIBLE, find.findViewById(id == R.id.rl_1 ? R.id.xsz_tv : R.id.car_tv).getVisibility());
			// The crop intent's data URI points at the picked file, so decoding it gives a bitmap
			// to return.
			Bitmap cropped = BitmapFactory.decodeFile(crop.getData().getPath());
			// A "data" bitmap fills the slot, which hides its hint, as checked after the loop.
			shadowOf(find).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		}
		assertEquals(View.GONE, find.findViewById(R.id.xsz_tv).getVisibility());
		assertEquals(View.GONE, find.findViewById(R.id.car_tv).getVisibility());

		assertEquals("认证成功", clickToast(find.findViewById(R.id.submit)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FindDialog && dialog.isShowing());
		assertEquals("找回车牌", text(dialog.getWindow().getDecorView(), R.id.title));
		// Confirming the dialog goes back to the home screen and closes this one.
		dialog.findViewById(R.id.dialog_query).performClick();
		assertEquals(Home_Activity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
		assertTrue(find.isFinishing());
		assertTrue(cars(1).contains("浙A88888"));
		// The plate has moved from member 2 to member 1.
		assertFalse(cars(2).contains("浙A88888"));
	}

	@Test
	public void carManagementPollsWithOneThreadHoweverOftenItResumes() throws Exception {
		// After setup, three pause/resume cycles must still leave exactly one polling thread for
		// this screen instance.
		ActivityController<CarMangerActivity> manager = Robolectric.buildActivity(CarMangerActivity.class).setup();
		for (int i = 0; i < 3; i++) {
			manager.pause().resume();
		}
		assertEquals(1, pollers(manager.get()));
		// Full teardown lets the screen stop its thread before later tests.
		manager.pause().stop().destroy();
	}

	/** Live threads that the screen started. */
	private static int pollers(Activity screen) throws Exception {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A thread class whose name starts with the activity's class name plus "$" is a class
			// nested in that activity.
			if (t.getClass().getName().startsWith(screen.getClass().getName() + "$")) {
				// this$0 is the field by which an inner-class object refers to its enclosing
				// instance. Comparing it to screen leaves out threads of other instances left by
				// earlier tests. A nested class without that field makes getDeclaredField throw.
				Field outer = t.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				n += outer.get(t) == screen ? 1 : 0;
			}
		}
		return n;
	}

	/** Locks or unlocks a car on the gateway, as another device would. */
	private static void gatewayLock(String plate, int lockType) throws Exception {
		// The sign is the upper-case MD5 of the parameter string with the key appended. The plate
		// goes in raw here but URL-encoded in the body.
		String sign = MD5Util.MD5Encode("carPlate=" + plate + "&lockType=" + lockType + "&key=YOUR_SIGN_KEY", "utf-8").toUpperCase();
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.pay-server.example/ydtu/gateway/lock.htm").openConnection();
		// Enabling output makes the request a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(("carPlate=" + URLEncoder.encode(plate, "UTF-8") + "&lockType=" + lockType + "&sign=" + sign)
				.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			// The gateway must answer SUCCESS, or the test fails here.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("SUCCESS"));
		}
	}

	@Test
	public void cloudLockOfTheCarChosenOnTheDashboard() throws Exception {
		// The car is locked before login, so the lock screen opens in the locked state.
		gatewayLock("浙B67890", 2);
		MainActivity main = dashboard(AppRun.login("13800000001", "123456"));
		((ViewPager) main.findViewById(R.id.activity_viewpager)).setCurrentItem(1);
		main.findViewById(R.id.lock_car).performClick();
		LockCarActivity lock = follow(main, LockCarActivity.class);
		TextView state = (TextView) lock.findViewById(R.id.lock_text);
		// The state text changes once the lock state has come from the server.
		waitFor(() -> state.getText().toString().equals("请滑动解锁"));
		View slider = lock.findViewById(R.id.slider_rl);
		float y = slider.getHeight() / 2f;

		ShadowToast.reset();
		// Dragging from just inside the knob on the right to the left edge unlocks.
		drag(slider, slider.findViewById(R.id.no_lock).getX() + 10, 10, y);
		assertEquals("解锁成功", AppRun.toast());
		assertEquals("请滑动锁车", state.getText().toString());
		assertTrue(lockState("浙B67890").contains("\"status\":\"1\""));

		ShadowToast.reset();
		// Dragging left to right locks again.
		drag(slider, 10, slider.getWidth() - 10, y);
		assertEquals("锁车成功", AppRun.toast());
		assertEquals("请滑动解锁", state.getText().toString());
		assertTrue(lockState("浙B67890").contains("\"status\":\"2\""));
		// The other car's state is untouched.
		assertTrue(lockState("浙A12345").contains("\"status\":\"1\""));
	}

	@Test
	public void theLockTabListsTheParkedCarsAndLocksEach() throws Exception {
		Home_Activity home = AppRun.login("13800000001", "123456");
		// The dashboard is opened and its car pages awaited before the lock tab.
		dashboard(home);
		gatewayLock("浙A12345", 2);
		LockCarActivity lock = tab(home, Home_Activity.TAB_CATEGORY, LockCarActivity.class);
		// the tab has no chosen car: the slider acts on the parked car of the stored record
		TextView state = (TextView) lock.findViewById(R.id.lock_text);
		waitFor(() -> state.getText().toString().equals("请滑动解锁"));
		View slider = lock.findViewById(R.id.slider_rl);
		ShadowToast.reset();
		drag(slider, slider.findViewById(R.id.no_lock).getX() + 10, 10, slider.getHeight() / 2f);
		assertEquals("解锁成功", AppRun.toast());
		assertTrue(lockState("浙A12345").contains("\"status\":\"1\""));

		ListView list = (ListView) lock.findViewById(R.id.car_list);
		// only 浙A12345 is parked
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("浙A12345", text(row, R.id.my_card_tv));
		assertEquals("车辆未锁", text(row, R.id.switch_tv));
		assertEquals("车辆已锁", clickToast(row.findViewById(R.id.open_tv)));
		assertEquals("车辆已锁", text(row, R.id.switch_tv));
		assertTrue(lockState("浙A12345").contains("\"status\":\"2\""));
	}

	@Test
	public void aStoredCarWithNoLockStateShowsUnlockedAndLocksOnTap() throws Exception {
		// Stores a parked-car record whose status is the string "null"; the row must show it as
		// unlocked.
		Tools.saveString(RuntimeEnvironment.getApplication(), "stopMessge", "{\"success\":true,\"msg\":[{\"id\":\"11\","
				+ "\"carPlate\":\"浙A12345\",\"parkId\":\"1\",\"parkName\":\"西湖文化广场停车场\",\"inTime\":\"2024-05-03 12:00:00\",\"status\":\"null\"}]}");
		// The row is read without waiting, since the list is built from the stored record.
		LockCarActivity lock = AppRun.open(LockCarActivity.class, new Intent().putExtra("carNum", "浙A12345"));
		View row = ((ListView) lock.findViewById(R.id.car_list)).getChildAt(0);
		assertEquals("车辆未锁", text(row, R.id.switch_tv));
		assertEquals("车辆已锁", clickToast(row.findViewById(R.id.open_tv)));
		assertTrue(lockState("浙A12345").contains("\"status\":\"2\""));
	}

	@Test
	public void aLockReplyWhoseSignDoesNotMatchIsNotTaken() throws Exception {
		// The replacement server is stopped so a stub gateway can take its place.
		ParkingServer.stop();
		AtomicInteger posts = new AtomicInteger();
		HttpServer gateway = HttpServer.create(new InetSocketAddress("www.pay-server.example", 80), 0);
		gateway.createContext("/", ex -> {
			boolean post = "POST".equals(ex.getRequestMethod());
			// A POST gets a SUCCESS reply whose sign the app must not accept; a GET reports status
			// "2", so the car starts locked.
			byte[] body = (post ? "{\"result\":\"SUCCESS\",\"sign\":\"0123456789ABCDEF0123456789ABCDEF\"}"
					: "{\"success\":true,\"status\":\"2\"}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
			if (post) {
				// Counted only after the reply is sent and closed, so the wait below also covers
				// the app receiving it.
				posts.incrementAndGet();
			}
		});
		gateway.start();
		try {
			LockCarActivity lock = AppRun.open(LockCarActivity.class, new Intent().putExtra("carNum", "浙A12345"));
			TextView state = (TextView) lock.findViewById(R.id.lock_text);
			waitFor(() -> state.getText().toString().equals("请滑动解锁"));
			View slider = lock.findViewById(R.id.slider_rl);
			ImageView right = (ImageView) lock.findViewById(R.id.no_lock);
			ShadowToast.reset();
			drag(slider, right.getX() + 10, 10, slider.getHeight() / 2f);
			// refused: the slider goes back to locked, no success is told
			waitFor(() -> posts.get() == 1 && shadowOf(right.getDrawable()).getCreatedFromResId() == R.drawable.lock_icon_2);
			assertNull(ShadowToast.getLatestToast());
		} finally {
			gateway.stop(0);
			// Restarting and reseeding the normal server leaves later tests unaffected.
			AppRun.server();
		}
	}
}
