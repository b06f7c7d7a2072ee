/*
 * Tests the member's screens under Robolectric: parking records, coupons, profile with avatar,
 * nickname, real-name check and QR code, settings, and the car-port and car-choice lists, with
 * server state checked through GET calls on API. setUp prepares the server with AppRun.server and
 * clears toasts; most tests then log in with AppRun.login and either reach screens through the
 * side menu via menu and follow, or open them directly with AppRun.open. Child screens are
 * completed by hand and their results handed back with receiveResult, as input, addPort and the
 * photo helpers do. Touch gestures, swipe menus and dialogs are driven by pull, swipeDelete and
 * dialogClick, and idle runs the main looper forward so posted work and layout finish before rows
 * are read.
 */
package com.bravanor.thumb;

import static com.bravanor.thumb.AppRun.find;
import static com.bravanor.thumb.AppRun.follow;
import static com.bravanor.thumb.AppRun.get;
import static com.bravanor.thumb.AppRun.text;
import static com.bravanor.thumb.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bravanor.thumb.ResideMenu.ResideMenuInfo;
import com.bravanor.thumb.ResideMenu.ResideMenuItem;
import com.bravanor.thumb.util.Tools;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Parking records, coupons, profile, settings, car ports. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Member 1's phone; that member has a 100.0 balance, the nickname 小明, and three cars and
	 * coupons in the checks below.
	 */
	private static final String PHONE = "13800000001";
	/**
	 * Base of the server's member API; tests append paths such as member/certification.htm to
	 * check server state.
	 */
	private static final String API = "http://www.service.example/ydtu/app/";

	@Before
	public void setUp() {
		AppRun.server();
		// Clears toasts left by earlier tests, so AppRun.toast reads only this test's messages.
		ShadowToast.reset();
	}

	@Test
	public void parkingRecordsPageRefreshOpenADetailAndNavigate() {
		Home_Activity home = AppRun.login(PHONE, "123456");
		menu(home, R.string.record);
		ParkRecordActivity records = follow(home, ParkRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.record_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10 + 2, list.getCount()); // ten records between the pull header and the footer
		View more = records.findViewById(R.id.xlistview_footer_content);
		// Tapping the footer loads the next page, which holds two more records (12 in all), and
		// the footer hides since nothing further remains.
		more.performClick();
		waitFor(() -> list.getCount() == 12 + 2);
		assertEquals(View.GONE, more.getVisibility()); // the last page: no more to load
		// Pulling down reloads the first page, so the list drops back to 10 records and the footer
		// shows again.
		pull(list);
		waitFor(() -> list.getCount() == 10 + 2);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Lets the list lay out its rows before they are read by child index.
		idle();

		// Child 0 is the pull header, so child 1 is the newest record.
		View newest = list.getChildAt(1);
		assertEquals("湖滨银泰停车场", text(newest, R.id.park_name));
		assertEquals("收费价格：8.0元", text(newest, R.id.park_price));
		newest.findViewById(R.id.park_gps).performClick();
		assertEquals("开始导航", AppRun.toast());
		// The navigation target is the last node of the route given to the navigation manager.
		assertDestination(120.165, 30.259);

		// Position 2 is the second record, once the header row is counted.
		list.performItemClick(list.getChildAt(2), 2, 2);
		RecordDetailActivity detail = follow(records, RecordDetailActivity.class);
		// The detail screen fills in after its reply, so the test waits for a non-empty order id.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.orderId).length() > 0);
		View d = detail.getWindow().getDecorView();
		assertEquals("201601010000000102", text(d, R.id.orderId));
		assertEquals("浙B67890", text(d, R.id.record_carplate));
		assertEquals("西湖文化广场停车场", text(d, R.id.record_park_name));
		// A 40-minute stay reads in hours and minutes as "0小时40分钟".
		assertEquals("0小时40分钟", text(d, R.id.how_stop_time));
		assertEquals("电子付费", text(d, R.id.pay_type));
		assertEquals("5.0元", text(d, R.id.record_price));
		ShadowToast.reset();
		detail.findViewById(R.id.record_gps).performClick();
		assertEquals("开始导航", AppRun.toast());
		assertDestination(120.163, 30.277);
	}

	@Test
	public void couponsListTheUsableOnesSoonestFirst() {
		Home_Activity home = AppRun.login(PHONE, "123456");
		menu(home, R.string.coupon);
		CouponActivity coupons = follow(home, CouponActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		waitFor(() -> list.getAdapter() != null);
		idle();
		assertEquals(3, list.getCount()); // the expired and the used one are left out
		String[] amounts = { "5", "10", "20" };
		// Sorted by end date, soonest first, these come out as 5, 10 and 20.
		for (int i = 0; i < 3; i++) {
			assertEquals(amounts[i], text(list.getChildAt(i), R.id.coupon_price));
		}
		// The empty-list notice stays hidden while there are coupons.
		assertEquals(View.GONE, coupons.findViewById(R.id.rl_coupon).getVisibility());
	}

	@Test
	public void profileShowsTheMemberUploadsAnAvatarRenamesAndDrawsTheQrCode() throws Exception {
		Home_Activity home = AppRun.login(PHONE, "123456");
		// The first ResideMenuInfo in the window is the side menu's profile header, which opens
		// the profile screen.
		first(home.getWindow().getDecorView(), ResideMenuInfo.class).performClick();
		MyInfoActivity info = follow(home, MyInfoActivity.class);
		View v = info.getWindow().getDecorView();
		assertEquals("100.0", text(v, R.id.my_money));
		assertEquals("小明", text(v, R.id.my_name));
		assertEquals(PHONE, text(v, R.id.my_phone));

		info.findViewById(R.id.my_infor_rl).performClick();
		Bitmap picture = photo(info, "从相册选择");
		// The stored headImg URL is set only after the upload succeeds, so the test waits for it.
		waitFor(() -> Tools.getString(info, "headImg").length() > 0);
		assertEquals("上传头像成功!", AppRun.toast());
		// assertSame: the very bitmap returned from the crop is what the avatar view shows.
		assertSame(picture, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.my_img)).getDrawable()).getBitmap());
		String url = Tools.getString(info, "headImg");
		assertTrue(login(PHONE).contains("\"headImg\":\"" + url + "\""));
		// The URL stored by the app serves content, and login now reports the same URL.
		assertTrue(get(url).length() > 0); // the server serves the uploaded picture

		info.findViewById(R.id.my_infor_rl2).performClick();
		// The request intent is peeked before follow consumes it, so the edit screen's result can
		// be matched back to it.
		Intent asked = shadowOf(info).peekNextStartedActivityForResult().intent;
		EditNameActivity edit = follow(info, EditNameActivity.class);
		((EditText) edit.findViewById(R.id.edit_name)).setText("阿明");
		edit.findViewById(R.id.right_tv).performClick();
		waitFor(edit::isFinishing);
		shadowOf(info).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("阿明", text(v, R.id.my_name));
		// The new nickname shows on the profile and is saved on the server.
		assertTrue(login(PHONE).contains("\"nickName\":\"阿明\""));

		info.findViewById(R.id.my_infor_rl5).performClick();
		ErweimaActivity qr = follow(info, ErweimaActivity.class);
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.erweima)).getDrawable()).getBitmap();
		int w = code.getWidth(), h = code.getHeight();
		int[] pixels = new int[w * h];
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		// The QR image is read back with ZXing; it must encode the member's phone.
		assertEquals(PHONE, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, pixels)))).getText());
	}

	@Test
	public void realNameCheckTakesNameIdNumberAndPhotoAndShowsTheStatus() throws Exception {
		AppRun.login(PHONE, "123456");
		MyInfoActivity info = AppRun.open(MyInfoActivity.class, new Intent());
		info.findViewById(R.id.my_infor_rl4).performClick();
		AuthenticationActivity auth = follow(info, AuthenticationActivity.class);
		// The screen queries the certification status on opening; the "成功" toast marks its reply.
		waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast())); // the status reply
		assertEquals("您尚未通过实名认证", text(auth.getWindow().getDecorView(), R.id.iscertification));
		input(auth, R.id.authentication_rl1, "张三");
		// An 18-digit id number, which the screen accepts, unlike the "12345" refused in a later
		// test.
		input(auth, R.id.authentication_rl2, "330102199001011234");
		// Text typed on the input screen comes back onto its row.
		assertEquals("张三", text(auth.getWindow().getDecorView(), R.id.rl1_text));
		auth.findViewById(R.id.authentication_rl3).performClick();
		Bitmap idPhoto = photo(auth, "拍照");
		assertSame(idPhoto, ((BitmapDrawable) ((ImageView) auth.findViewById(R.id.image)).getDrawable()).getBitmap());
		ShadowToast.reset();
		auth.findViewById(R.id.authentication_btn).performClick();
		waitFor(auth::isFinishing);
		assertEquals("认证成功", AppRun.toast());
		// The server now reports the member as certified, and reopening the screen shows
		// "您已通过实名认证".
		assertTrue(get(API + "member/certification.htm?id=1").contains("\"isValidate\":\"true\""));

		info.findViewById(R.id.my_infor_rl4).performClick();
		AuthenticationActivity again = follow(info, AuthenticationActivity.class);
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.iscertification).equals("您已通过实名认证"));
	}

	@Test
	public void settingsShowVersionUpdateCacheAboutShareAndLogOut() throws Exception {
		Home_Activity home = AppRun.login(PHONE, "123456");
		try (FileOutputStream out = new FileOutputStream(new File(home.getCacheDir(), "tiles.bin"))) {
			// 5000 bytes in the cache directory: 5000 / 1024 = 4.88 KB, shown as "4.88KB" below.
			out.write(new byte[5000]);
		}
		menu(home, R.string.set);
		SetActivity set = follow(home, SetActivity.class);
		idle();
		View v = set.getWindow().getDecorView();
		assertEquals("停车一道通1.0", text(v, R.id.version_tv));
		assertEquals("当前已是最新版", text(v, R.id.tv_visoncode));
		((TextView) set.findViewById(R.id.tv_visoncode)).setText("");
		set.findViewById(R.id.rl_upload).performClick();
		idle();
		assertEquals("当前已是最新版", text(v, R.id.tv_visoncode));

		assertEquals("4.88KB", text(v, R.id.cacheSize_tv));
		set.findViewById(R.id.cacheSize_rl).performClick();
		dialogClick("确定");
		assertEquals("", text(v, R.id.cacheSize_tv));
		// Clearing the cache empties the directory and blanks the size label.
		assertEquals(0, set.getCacheDir().list().length);

		set.findViewById(R.id.about_us).performClick();
		AboutUsActivity about = follow(set, AboutUsActivity.class);
		assertEquals("版本号：1.0", text(about.getWindow().getDecorView(), R.id.about_version));
		assertTrue(AppRun.texts(about).contains("\n停车一道通\n版本号：1.0"));

		set.findViewById(R.id.setting_share).performClick();
		assertEquals("停车一道通", OnekeyShare.lastShared().get("title"));
		// The share carries the app's name as title and a path to an image file that exists.
		assertTrue(new File(OnekeyShare.lastShared().get("imagePath")).isFile());

		set.findViewById(R.id.out_btn).performClick();
		dialogClick("确定");
		// Logging out sets the stored id to -1, clears isLogin, opens the login screen and
		// finishes both the settings and home screens.
		assertEquals(-1, Tools.getInt(set, "id"));
		assertFalse(Tools.getBoolean(set, "isLogin"));
		follow(set, LoginActivity.class);
		assertTrue(set.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void carPortsListDeleteShareAndChooseASpaceAndACar() throws Exception {
		AppRun.login(PHONE, "123456");
		MyCarportActivity mine = AppRun.open(MyCarportActivity.class, new Intent());
		SwipeMenuListView ports = (SwipeMenuListView) mine.findViewById(R.id.home_SwipeMenuListView);
		assertEquals(3, ports.getCount());
		// Deleting row 1 of the three car ports leaves two; row 0 opens the share screen for
		// 新天国际停车场.
		swipeDelete(ports, 1);
		idle();
		assertEquals(2, ports.getCount());
		ports.performItemClick(ports.getChildAt(0), 0, 0);
		ShareCarPortActivity share = follow(mine, ShareCarPortActivity.class);
		assertEquals("新天国际停车场", text(share.getWindow().getDecorView(), R.id.car_port_name));
		addPort(mine, "滨江一号停车场");
		// The added port appears as a third row at index 2.
		assertEquals(3, ports.getCount());
		idle();
		ports.performItemClick(ports.getChildAt(2), 2, 2);
		share = follow(mine, ShareCarPortActivity.class);
		assertEquals("滨江一号停车场", text(share.getWindow().getDecorView(), R.id.car_port_name));

		CopyOfMyCarportActivity copy = AppRun.open(CopyOfMyCarportActivity.class, new Intent());
		ListView list = (ListView) copy.findViewById(R.id.home_listview);
		// This second car-port list shows three rows, with 新天国际停车场 at index 2, and adding 西溪停车场
		// puts it at index 3.
		assertEquals(3, list.getCount());
		list.performItemClick(list.getChildAt(2), 2, 2);
		share = follow(copy, ShareCarPortActivity.class);
		assertEquals("新天国际停车场", text(share.getWindow().getDecorView(), R.id.car_port_name));
		addPort(copy, "西溪停车场");
		assertEquals(4, list.getCount());
		idle();
		list.performItemClick(list.getChildAt(3), 3, 3);
		share = follow(copy, ShareCarPortActivity.class);
		assertEquals("西溪停车场", text(share.getWindow().getDecorView(), R.id.car_port_name));

		SelectCarPortActivity spaces = AppRun.open(SelectCarPortActivity.class,
				new Intent().putExtra("selectportname", "新天国际停车场"));
		ListView spaceList = (ListView) spaces.findViewById(R.id.select_listview);
		assertEquals("新天国际停车场", text(spaces.getWindow().getDecorView(), R.id.select_port_name));
		// The chosen port shows four spaces; tapping index 2 asks for space 2.
		assertEquals(4, spaceList.getCount());
		spaceList.performItemClick(spaceList.getChildAt(2), 2, 2);
		Intent started = shadowOf(spaces).getNextStartedActivity();
		// Built from the started intent so its extras reach the screen; the controller is kept so
		// the screen can be restarted after a car is added.
		ActivityController<SelectCarPortItemActivity> screen = Robolectric.buildActivity(SelectCarPortItemActivity.class, started).setup();
		SelectCarPortItemActivity item = screen.get();
		assertEquals("车位号--2", text(item.getWindow().getDecorView(), R.id.select_carportitem_tv_bookcarport));
		SwipeMenuListView cars = (SwipeMenuListView) item.findViewById(R.id.select_carportitem_listview);
		waitFor(() -> cars.getAdapter() != null);
		idle();
		// After loading, the first car is the chosen one; tapping row 1 moves the choice to it.
		assertEquals("浙A12345 true|浙B67890 false", carRows(cars));
		cars.performItemClick(cars.getChildAt(1), 1, 1);
		idle();
		assertEquals("浙A12345 false|浙B67890 true", carRows(cars));

		swipeDelete(cars, 0);
		// The delete dialog's title names the car being deleted.
		assertEquals("浙A12345", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_title));
		dialogClick("确定");
		waitFor(() -> cars.getCount() == 1);
		assertEquals("删除成功", AppRun.toast());
		// The deleted car is gone from the server's list as well.
		assertFalse(get(API + "car/list.htm?id=1").contains("浙A12345"));

		item.findViewById(R.id.select_carportitem_rl_addcar).performClick();
		AddCarActivity add = follow(item, AddCarActivity.class);
		((EditText) add.findViewById(R.id.addcar_edit)).setText("浙D12345");
		add.findViewById(R.id.btn_add).performClick();
		waitFor(add::isFinishing);
		// Restarting the screen makes it reload the cars; the new car joins the end and 浙B67890
		// stays chosen.
		screen.pause().stop().restart().resume();
		waitFor(() -> cars.getCount() == 2);
		idle();
		assertEquals("浙B67890 true|浙D12345 false", carRows(cars));
	}

	// ---- rules and error paths

	@Test
	public void aNewMemberSeesItsPhoneAsNameAndNoRecordsNorCoupons() throws Exception {
		get(API + "member/register.htm?phone=13900000009&password=e14fcd72fc01736928c70c08a0328de5");
		AppRun.login("13900000009", "123456");
		MyInfoActivity info = AppRun.open(MyInfoActivity.class, new Intent());
		// A member with no nickname sees the phone as name, and a 0.0 balance.
		assertEquals("13900000009", text(info.getWindow().getDecorView(), R.id.my_name));
		assertEquals("0.0", text(info.getWindow().getDecorView(), R.id.my_money));

		ShadowToast.reset();
		AppRun.open(ParkRecordActivity.class, new Intent());
		assertEquals("暂无停车记录", AppRun.toast());
		CouponActivity coupons = AppRun.open(CouponActivity.class, new Intent());
		waitFor(() -> coupons.findViewById(R.id.rl_coupon).getVisibility() == View.VISIBLE);
		// With no coupons the list gets no adapter and the empty notice shows.
		assertNull(((ListView) coupons.findViewById(R.id.coupon_list)).getAdapter());

		ShadowToast.reset();
		AppRun.open(RecordDetailActivity.class, new Intent().putExtra("id", "999"));
		// An unknown record id yields "停车记录不存在".
		assertEquals("停车记录不存在", AppRun.toast());
	}

	@Test
	public void profileRefusesAnEmptyNicknameAnIncompleteOrWrongRealNameAndOffersLoginWhenLoggedOut() throws Exception {
		AppRun.login(PHONE, "123456");
		EditNameActivity edit = AppRun.open(EditNameActivity.class, new Intent());
		((EditText) edit.findViewById(R.id.edit_name)).setText("  ");
		edit.findViewById(R.id.right_tv).performClick();
		assertEquals("昵称不能为空", AppRun.toast());
		assertFalse(edit.isFinishing());
		assertEquals("小明", Tools.getString(edit, "nickName"));

		AuthenticationActivity auth = AppRun.open(AuthenticationActivity.class, new Intent());
		waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		auth.findViewById(R.id.authentication_btn).performClick();
		// Submitting with nothing filled in is refused with "请填写完整".
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		input(auth, R.id.authentication_rl1, "张三");
		input(auth, R.id.authentication_rl2, "12345");
		auth.findViewById(R.id.authentication_rl3).performClick();
		photo(auth, "从相册选择");
		auth.findViewById(R.id.authentication_btn).performClick();
		waitFor(() -> "身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(auth.isFinishing());
		// A malformed id number is refused and the server still reports the member as not
		// certified.
		assertTrue(get(API + "member/certification.htm?id=1").contains("\"isValidate\":\"false\""));

		// Clears the stored login, so the profile asks the user to log in instead of opening the
		// name editor.
		Tools.clear(auth);
		MyInfoActivity info = AppRun.open(MyInfoActivity.class, new Intent());
		info.findViewById(R.id.my_infor_rl2).performClick();
		assertEquals("您还未登录，请先登录", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg));
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void settingsOfALoggedOutUserOfferNoLogout() {
		SetActivity set = AppRun.open(SetActivity.class, new Intent());
		// Logged out, the logout row is hidden.
		assertEquals(View.GONE, set.findViewById(R.id.rl_out_btn).getVisibility());
		assertEquals("", text(set.getWindow().getDecorView(), R.id.cacheSize_tv)); // an empty cache reads blank
	}

	@Test
	public void aSpaceOffersNoFourthCarAndACancelledDeleteKeepsTheCar() throws Exception {
		get(API + "car/add.htm?id=1&addr=" + URLEncoder.encode("浙D", "UTF-8") + "&plateNo=12345");
		AppRun.login(PHONE, "123456");
		SelectCarPortItemActivity item = AppRun.open(SelectCarPortItemActivity.class, new Intent());
		SwipeMenuListView cars = (SwipeMenuListView) item.findViewById(R.id.select_carportitem_listview);
		waitFor(() -> cars.getAdapter() != null);
		idle();
		assertEquals(3, cars.getCount());
		item.findViewById(R.id.select_carportitem_rl_addcar).performClick();
		assertEquals("最多添加3部车", AppRun.toast());
		assertNull(shadowOf(item).getNextStartedActivity());

		swipeDelete(cars, 0);
		// Cancelling the delete dialog keeps all three cars in the list and on the server.
		dialogClick("取消");
		idle();
		assertEquals(3, cars.getCount());
		assertTrue(get(API + "car/list.htm?id=1").contains("浙A12345"));
	}

	@Test
	public void recordsPulledAfterAnOfflineStartFillTheList() {
		AppRun.login(PHONE, "123456");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, opening the records screen only shows "网络未连接"; the network is
		// restored before the pull.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		ParkRecordActivity records = AppRun.open(ParkRecordActivity.class, new Intent());
		assertEquals("网络未连接", AppRun.toast());
		shadowOf(cm).setActiveNetworkInfo(online);
		ListView list = (ListView) records.findViewById(R.id.record_list);
		pull(list);
		waitFor(() -> list.getCount() == 10 + 2);
		idle();
		// The header's hint is back to "下拉刷新", so the refresh has ended.
		assertEquals("下拉刷新", text(list.getChildAt(0), R.id.xlistview_header_hint_textview)); // refreshing ended
	}

	@Test
	public void aCancelledCameraOrACropWithoutAPictureChangesNothing() throws Exception {
		AppRun.login(PHONE, "123456");
		// cancelCameraThenCropNothing does not register the media provider itself, so it is set up
		// here before the camera is asked for.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MyInfoActivity info = AppRun.open(MyInfoActivity.class, new Intent());
		cancelCameraThenCropNothing(info, R.id.my_infor_rl);
		// No progress dialog means no avatar upload was started, and headImg stays empty.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // no upload
		assertEquals("", Tools.getString(info, "headImg"));

		AuthenticationActivity auth = AppRun.open(AuthenticationActivity.class, new Intent());
		cancelCameraThenCropNothing(auth, R.id.authentication_rl3);
		assertNull(((ImageView) auth.findViewById(R.id.image)).getDrawable());
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void deletingACarKeepsTheChosenCarChosen() throws Exception {
		get(API + "car/add.htm?id=1&addr=" + URLEncoder.encode("浙D", "UTF-8") + "&plateNo=12345");
		AppRun.login(PHONE, "123456");
		SelectCarPortItemActivity item = AppRun.open(SelectCarPortItemActivity.class, new Intent());
		SwipeMenuListView cars = (SwipeMenuListView) item.findViewById(R.id.select_carportitem_listview);
		waitFor(() -> cars.getAdapter() != null);
		idle();
		cars.performItemClick(cars.getChildAt(1), 1, 1);
		swipeDelete(cars, 0); // a car above the chosen one
		dialogClick("确定");
		waitFor(() -> cars.getCount() == 2);
		idle();
		// Deleting a car above the chosen one keeps 浙B67890 chosen, even though its index moved
		// from 1 to 0.
		assertEquals("浙B67890 true|浙D12345 false", carRows(cars));
		swipeDelete(cars, 0); // the chosen car: the first one left is chosen, as after a load
		dialogClick("确定");
		waitFor(() -> cars.getCount() == 1);
		idle();
		assertEquals("浙D12345 true", carRows(cars));
	}

	// ---- helpers

	/** 新增 on a car port list: names the port on the form it opens and hands it back to the list. */
	private static void addPort(Activity list, String name) {
		// right_tv is the list's 新增 button, which opens the add-port form.
		list.findViewById(R.id.right_tv).performClick();
		AddCarPortActivity add = follow(list, AddCarPortActivity.class);
		((EditText) add.findViewById(R.id.edt_name)).setText(name);
		add.findViewById(R.id.submit).performClick();
		// The form's result is handed back by hand, since Robolectric does not route it to the
		// list.
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	private static void idle() {
		// Runs the main looper one second forward, so posted and delayed work such as list layout
		// and delayed UI updates completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Depth-first search for the first view of the class, starting with v itself; returns null
	 * when none is found.
	 */
	private static <T extends View> T first(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the side-menu row with that title. */
	private static void menu(Activity home, int title) {
		// find returns the view holding the title text; the loop climbs its parents to the
		// ResideMenuItem row, which carries the click.
		View row = find(home.getWindow().getDecorView(), home.getString(title));
		while (!(row instanceof ResideMenuItem)) {
			row = (View) row.getParent();
		}
		row.performClick();
	}

	private static void dialogClick(String text) {
		// Acts on the most recently shown dialog only, clicking the view that holds the given
		// button text.
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), text).performClick();
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(View list) {
		// All events share one down time and event time; x stays at 100 while y goes from 10 to
		// 400, a 390-pixel drag down that the release ends.
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (int[] m : moves) {
			MotionEvent e = MotionEvent.obtain(t, t, m[0], 100, m[1], 0);
			// Events go through dispatchTouchEvent so the list's own touch handling sees the whole
			// gesture, and each event is recycled once dispatched.
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static void swipeDelete(SwipeMenuListView list, int row) {
		// openMenu shows the row's swipe menu; the second child of the row is the menu and its
		// first child the delete button.
		list.openMenu(row);
		((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1)).getChildAt(0).performClick();
	}

	/** "plate checked|..." of the shown rows of the car list. */
	private static String carRows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Builds text such as "浙A12345 true|浙B67890 false" from the rows on screen, with each
			// row's checked state after its plate.
			b.append(i == 0 ? "" : "|").append(text(row, R.id.tv_car_num)).append(' ')
					.append(((Checkable) row.findViewById(R.id.radioButton1)).isChecked());
		}
		return b.toString();
	}

	/** Opens the text input screen from the row, types the text and hands the answer back. */
	private static void input(Activity screen, int row, String typed) {
		screen.findViewById(row).performClick();
		// Peeked before follow consumes it, so the answer can be delivered against the same
		// request.
		Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
		AddContactActivity input = follow(screen, AddContactActivity.class);
		((EditText) input.findViewById(R.id.edit_note)).setText(typed);
		input.findViewById(R.id.right_tv).performClick();
		shadowOf(screen).receiveResult(asked, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	/**
	 * From the row's photo sheet: cancels the camera (no crop starts), then picks a picture and answers
	 * its crop with no picture.
	 */
	private static void cancelCameraThenCropNothing(Activity screen, int row) {
		screen.findViewById(row).performClick();
		dialogClick("拍照");
		// A cancelled camera result must start no crop screen.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.findViewById(row).performClick();
		dialogClick("从相册选择");
		Uri picked = Uri.fromFile(new File(screen.getFilesDir(), "picked.png"));
		// A gallery pick does start the crop, which is then answered with RESULT_OK but only an
		// outputX extra and no "data" bitmap.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 300));
		idle();
	}

	/**
	 * In the open photo sheet: takes a photo ("拍照", the camera writes the file it was given) or picks a
	 * picture file ("从相册选择"), then answers the crop with the picture.
	 */
	private static Bitmap photo(Activity screen, String source) throws Exception {
		// Registered each time a photo is taken, since the camera request goes through the media
		// provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		dialogClick(source);
		Intent asked = shadowOf(screen).getNextStartedActivity();
		boolean camera = source.equals("拍照");
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		// The camera writes the app's temp.jpg in external storage; a gallery pick is a file in
		// the screen's files directory.
		File file = camera ? new File(Environment.getExternalStorageDirectory(), "temp.jpg") : new File(screen.getFilesDir(), "picked.png");
		// A plain 60×40 blue picture, saved as PNG to the chosen file.
		Bitmap drawn = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		drawn.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A camera result carries no intent, so the app must read the file it named; a gallery
		// result carries the file's URI.
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is asked for the very file written above.
		assertEquals(file.getPath(), crop.getData().getPath());
		Bitmap cropped = BitmapFactory.decodeFile(file.getPath());
		// The cropped bitmap comes back in the "data" extra; returning it lets callers check with
		// assertSame that the screen shows it.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		return cropped;
	}

	/** The device's media scanner, which a camera request with a file target passes through. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void assertDestination(double lng, double lat) {
		// The last node of the route is the destination; coordinates are compared to within 1e-6
		// degrees.
		List<BNRoutePlanNode> route = BaiduNaviManager.lastRoute();
		assertEquals(lng, route.get(route.size() - 1).getLongitude(), 1e-6);
		assertEquals(lat, route.get(route.size() - 1).getLatitude(), 1e-6);
	}

	private static String login(String phone) throws Exception {
		// The same password hash as in registration; the JSON reply lets tests check the server's
		// headImg and nickName.
		return get(API + "member/login.htm?phone=" + phone + "&password=e14fcd72fc01736928c70c08a0328de5");
	}
}
