/*
 * Drives the app's payment screens under Robolectric against the server that AppRun.server sets
 * up, then checks the server's side with plain GET requests through status, parked and get. Most
 * tests follow the same chain: dashboard logs in and opens the first tab, feeScreen taps a pay
 * button and waits for the quote, payScreen taps 立即缴费 and waits for the coupon line, and confirm
 * picks a method and waits for the closing toast. Child screens such as the coupon and plate
 * screens are followed by hand, and their results are passed back with receiveResult. State shared
 * across tests is the static results list plus the WeChat and Alipay paid flags and the animator
 * scale, all of which tearDown resets.
 */
package com.bravanor.thumb;

import static com.bravanor.thumb.AppRun.find;
import static com.bravanor.thumb.AppRun.follow;
import static com.bravanor.thumb.AppRun.get;
import static com.bravanor.thumb.AppRun.text;
import static com.bravanor.thumb.AppRun.texts;
import static com.bravanor.thumb.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bravanor.thumb.adapter.TextCouponAdapter;
import com.bravanor.thumb.model.CouponModel;
import com.bravanor.thumb.pay.MD5Util;
import com.bravanor.thumb.util.Tools;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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

import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paying a parking fee, top-up, month cards, the WeChat order test screen. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * The application context, read after AppRun.server in setUp; topUpFromTheSideMenu reads the
	 * stored balance through it and the month-card test builds its intent with it.
	 */
	private Context context;
	/**
	 * Every result screen that result() follows lands here, so tearDown can cancel its timer and
	 * empty the list after each test.
	 */
	private static final List<PayResultActivity> results = new ArrayList<PayResultActivity>();

	@Before
	public void setUp() {
		AppRun.server();
		context = RuntimeEnvironment.getApplication();
		// the dashboard's pulse animations repeat for ~91 hours of frames; at scale 0 they end at once
		ValueAnimator.setDurationScale(0f);
	}

	@After
	public void tearDown() {
		// Tests switch these flags on to make WeChat or Alipay report a payment. Left on, a later
		// test expecting "微信支付未完成" or "支付失败" would see a paid order instead.
		WXAPIFactory.setPaidForTest(false);
		PayTask.setPaidForTest(false);
		// The duration scale is static on ValueAnimator, so it goes back to 1 for whatever runs
		// after this class.
		ValueAnimator.setDurationScale(1f);
		// the result screens stay open: stop their countdown timers so they do not tick into other tests
		for (PayResultActivity r : results) {
			r.timer.cancel();
		}
		results.clear();
	}

	/** The result screen that a successful payment opened. */
	private static PayResultActivity result(Activity pay) {
		// Registers the screen before returning it, so tearDown can stop its countdown even when
		// the test fails after this call.
		PayResultActivity r = follow(pay, PayResultActivity.class);
		results.add(r);
		return r;
	}

	private static String sign(String text) {
		// Signs in the gateway's form: the parameter text exactly as given, with the key appended,
		// MD5 over UTF-8 and upper-cased. Callers pass the parameters in the same order the
		// request or reply uses, for example "id=11&payAuto=1".
		return MD5Util.MD5Encode(text + "&key=YOUR_SIGN_KEY", "utf-8").toUpperCase();
	}

	private static String status(int member) throws Exception {
		// The member's status JSON; tests look in it for "balance" and for the stored "carPlate",
		// which is blank after a fee is paid.
		return get("http://www.service.example/ydtu/app/member/status.htm?id=" + member);
	}

	private static String parked(String plate) throws Exception {
		// The plate holds non-ASCII characters, so it is URL-encoded. The reply has "success":true
		// while the car is still parked and "无停车记录信息" once its fee is paid.
		return get("http://www.service.example/ydtu/app/parking/searchCar.htm?carPlate=" + URLEncoder.encode(plate, "UTF-8"));
	}

	/** The dashboard (the home screen's first tab) of a member who logs in, once its car pages are stored. */
	private static MainActivity dashboard(String phone, String pwd) {
		Home_Activity home = AppRun.login(phone, pwd);
		// Robolectric's TabHost starts no tab activity: the first tab is opened from its intent
		MainActivity main = AppRun.tab(home, MainActivity.class);
		// A non-empty stored stopMessge value marks that the dashboard has fetched and saved the
		// member's car pages; the fee screen reads them.
		waitFor(() -> !Tools.getString(main, "stopMessge").isEmpty());
		return main;
	}

	/** The fee screen opened by the dashboard's pay button, once the gateway quoted the first parked car. */
	private static PaymentSelectActivity feeScreen(MainActivity main, int button, String fee) {
		// The button is R.id.jiafei or R.id.payment; fee is the expected quote text, such as
		// "11.0元" for member 1's first car.
		main.findViewById(button).performClick();
		PaymentSelectActivity select = follow(main, PaymentSelectActivity.class);
		// The quote comes from a server reply, so the test waits for the exact text rather than
		// reading it at once.
		waitFor(() -> text(select, R.id.moneyzjc).equals(fee));
		return select;
	}

	/** 立即缴费 on the fee screen: the pay screen it opens, once the member's coupons are listed. */
	private static PaymentActivity payScreen(PaymentSelectActivity select) {
		select.findViewById(R.id.payment).performClick();
		// The pay screen starts only after the click's work finishes, so follow would find no
		// started activity if called straight away.
		waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
		PaymentActivity pay = follow(select, PaymentActivity.class);
		// "请选择优惠券" appears only once the member has coupons listed; a member with none sees
		// "暂无优惠券" and this wait would time out, so aShortBalanceIsRefusedByTheAppAndByTheServer
		// follows the pay screen by hand.
		waitFor(() -> text(pay, R.id.coupid).equals("请选择优惠券"));
		return pay;
	}

	/** Picks a coupon (sorted by end date) on the coupon screen the pay screen opens, which lists that many. */
	private static void coupon(PaymentActivity pay, int listed, int row) {
		pay.findViewById(R.id.coupid).performClick();
		CoupAcitivity coupons = follow(pay, CoupAcitivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		waitFor(() -> list.getAdapter() != null);
		// listed is the count the coupon screen must show, for example 3 for member 1; row is the
		// index in that list.
		assertEquals(listed, list.getAdapter().getCount());
		shadowOf(list).performItemClick(row);
		// Robolectric does not route a finished activity's result back to its caller, so the
		// coupon screen's result code and intent are delivered to the pay screen by hand.
		shadowOf(pay).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(),
				shadowOf(coupons).getResultIntent());
	}

	/** Types a plate on the plate screen that 代缴其他车牌 opens and hands it back to the fee screen. */
	private static void typePlate(PaymentSelectActivity select, String plate) {
		select.findViewById(R.id.Charge).performClick();
		AddCarActivity add = follow(select, AddCarActivity.class);
		((EditText) add.findViewById(R.id.addcar_edit)).setText(plate);
		add.findViewById(R.id.btn_add).performClick();
		// The plate screen's result is handed to the fee screen the same way, which makes the fee
		// screen quote the typed plate.
		shadowOf(select).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	/** Waits for the toast the step ends with (others may come before it). */
	private static void toastIs(String expected) {
		try {
			// Earlier toasts may show first, so the wait holds out for this exact text instead of
			// checking the first toast that appears.
			waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// Reached when the wait gives up; re-checking with assertEquals reports the expected
			// and the last actual toast.
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
	}

	private static void confirm(PaymentActivity pay, int method, String expectedToast) {
		// Clears earlier toasts so that an old toast with the same text cannot satisfy toastIs.
		ShadowToast.reset();
		// method is the radio button id for the balance, WeChat or Alipay; R.id.querenpay then
		// confirms with that choice.
		pay.findViewById(method).performClick();
		pay.findViewById(R.id.querenpay).performClick();
		toastIs(expectedToast);
	}

	private static View sideMenuItem(Home_Activity home, String title) {
		// find returns the view holding the title text; the clickable side-menu row is its parent.
		return (View) find(home.getWindow().getDecorView(), title).getParent();
	}

	@Test
	public void payAParkingFeeWithACouponAndTheBalance() throws Exception {
		// Member 1's first car is quoted 11.0; the checks below read the whole fee screen's text
		// for plate, park, entry time and a stop time of the form 02:1x:xx.
		PaymentSelectActivity select = feeScreen(dashboard("13800000001", "123456"), R.id.jiafei, "11.0元");
		String shown = texts(select);
		assertTrue(shown, shown.contains("浙A12345\n"));
		assertTrue(shown, shown.contains("停车区域：西湖文化广场停车场\n进场时间：20"));
		assertTrue(shown, shown.matches("(?s).*\n02:1\\d:\\d\\d\n.*"));

		PaymentActivity pay = payScreen(select);
		assertEquals("11.0元", text(pay, R.id.haixueyaopay));
		// Row 1 of the three coupons is the 10.0 one, so 11.0 − 10.0 leaves 1.0 to pay from the
		// balance.
		coupon(pay, 3, 1);
		assertEquals("优惠券10.0元", text(pay, R.id.coupid));
		assertEquals("应付：1.0元", text(pay, R.id.paysshifujing));

		confirm(pay, R.id.yueradio, "支付成功");
		PayResultActivity result = result(pay);
		// After payment the result screen counts down, starting from a value that begins "14分:5".
		waitFor(() -> text(result, R.id.time_tv).startsWith("14分:5"));
		// Balance 100.0 − 1.0 = 99.0, and the stored plate is cleared once the fee is paid.
		assertTrue(status(1), status(1).contains("\"carPlate\":\"\",\"balance\":\"99.0\""));
		// The used coupon is gone: the count drops from 3 to 2.
		assertTrue(get("http://www.service.example/ydtu/app/coupon/count.htm?memberId=1").contains("\"msg\":\"2\""));
	}

	@Test
	public void aTypedPlateIsQuotedAndPaidByWeChatWithItsParksAccount() throws Exception {
		PaymentSelectActivity select = feeScreen(dashboard("13800000001", "123456"), R.id.payment, "11.0元");
		// 浙C99999 has no parking record, so the fee screen shows a toast and then refuses payment
		// with "不在停车中".
		typePlate(select, "浙C99999");
		toastIs("无停车记录信息");
		select.findViewById(R.id.payment).performClick();
		toastIs("不在停车中");

		typePlate(select, "浙C11111");
		waitFor(() -> text(select, R.id.moneyzjc).equals("16.0元"));
		assertEquals("停车区域：湖滨银泰停车场", text(select, R.id.stop_address));
		PaymentActivity pay = payScreen(select); // not the member's car: no auto-pay to check
		assertEquals("浙C11111", text(pay, R.id.carnum));

		confirm(pay, R.id.weixinradio, "微信支付未完成");
		// The WeChat request uses the app id for the park where 浙C11111 stands, and carries the
		// amount in extData.
		assertEquals("wx-park2-appid", WXAPIFactory.lastReq().appId);
		assertEquals("16.0", WXAPIFactory.lastReq().extData);
		// The unpaid attempt leaves the car parked on the server.
		assertTrue(parked("浙C11111").contains("\"success\":true"));

		WXAPIFactory.setPaidForTest(true);
		pay.findViewById(R.id.querenpay).performClick();
		waitFor(() -> pay.isFinishing());
		// The pay screen finishes with result code 1003 after a WeChat payment goes through.
		assertEquals(1003, shadowOf(pay).getResultCode());
		result(pay);
		assertTrue(parked("浙C11111").contains("无停车记录信息"));
	}

	@Test
	public void aCouponWorthTheWholeFeePaysAlone() throws Exception {
		PaymentActivity pay = payScreen(feeScreen(dashboard("13800000001", "123456"), R.id.jiafei, "11.0元"));
		// Row 2 is the 20.0 coupon, which covers the whole 11.0, so nothing is due and only the
		// coupon section stays shown.
		coupon(pay, 3, 2);
		assertEquals("应付：0元", text(pay, R.id.paysshifujing));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.youhuiquanzhifulayout).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.relativeLayout3).getVisibility());
		ShadowToast.reset();
		pay.findViewById(R.id.querenpay).performClick();
		toastIs("支付成功");
		result(pay);
		// The balance stays at 100.0 because the coupon paid the whole fee; the coupon count still
		// drops to 2.
		assertTrue(status(1).contains("\"carPlate\":\"\",\"balance\":\"100.0\""));
		assertTrue(get("http://www.service.example/ydtu/app/coupon/count.htm?memberId=1").contains("\"msg\":\"2\""));
	}

	@Test
	public void autoPayStopsAPaymentAndAlipayPaysOnlyWhenPaid() throws Exception {
		// payAuto=1 turns auto-pay on for the member (the fee screen then answers "您已设置自动支付"), and
		// payAuto=2 turns it off; each request is signed over exactly its own parameters.
		String auto = "http://www.pay-server.example/ydtu/gateway/payAuto.htm?id=11&payAuto=";
		assertTrue(get(auto + "1&sign=" + sign("id=11&payAuto=1")).contains("SUCCESS"));
		PaymentSelectActivity select = feeScreen(dashboard("13800000001", "123456"), R.id.jiafei, "11.0元");
		select.findViewById(R.id.payment).performClick();
		toastIs("您已设置自动支付");
		// With auto-pay on, the fee screen starts no pay screen.
		assertNull(shadowOf(select).getNextStartedActivity());

		get(auto + "2&sign=" + sign("id=11&payAuto=2"));
		PaymentActivity pay = payScreen(select);
		confirm(pay, R.id.zhifubaoradio, "支付失败");
		// The Alipay order text carries the quoted fee as total_fee="11.0"; the unpaid attempt
		// leaves the car parked.
		assertTrue(PayTask.lastOrderInfo(), PayTask.lastOrderInfo().contains("total_fee=\"11.0\""));
		assertTrue(parked("浙A12345").contains("\"success\":true"));

		PayTask.setPaidForTest(true);
		pay.findViewById(R.id.querenpay).performClick();
		waitFor(() -> pay.isFinishing());
		result(pay);
		// Balance 100.0 is untouched because Alipay paid the fee.
		assertTrue(status(1).contains("\"carPlate\":\"\",\"balance\":\"100.0\""));
	}

	@Test
	public void aShortBalanceIsRefusedByTheAppAndByTheServer() throws Exception {
		// member 2 (balance 20.0) pays another car's 16.0 with its only coupon (5.0) and the balance
		PaymentSelectActivity select = feeScreen(dashboard("13800000002", "654321"), R.id.jiafei, "6.0元");
		typePlate(select, "浙C11111");
		waitFor(() -> text(select, R.id.moneyzjc).equals("16.0元"));
		PaymentActivity other = payScreen(select);
		coupon(other, 1, 0);
		confirm(other, R.id.yueradio, "支付成功");
		result(other);
		// 16.0 − 5.0 coupon = 11.0 taken from the balance, so 20.0 − 11.0 = 9.0.
		assertTrue(status(2).contains("\"balance\":\"9.0\""));

		// the server refuses an order the balance does not cover
		String order = get("http://www.carpark-service.example/ydtu/app/charge/save.htm?memberId=2&amount=10.0&payType=4&type=10"
				+ "&orginType=5&carPlate=" + URLEncoder.encode("浙A88888", "UTF-8") + "&parkId=3&couponId=&couponAmount=0.0");
		assertTrue(order, order.contains("\"result\":\"FAIL\",\"msg\":\"余额不足，请换其他方式支付\""));

		// a fresh login stores 9.0; with no coupon left (none carried over from the last fee screen),
		// the app itself refuses another car's 11.0
		PaymentSelectActivity again = feeScreen(dashboard("13800000002", "654321"), R.id.jiafei, "6.0元");
		typePlate(again, "浙A12345");
		waitFor(() -> text(again, R.id.moneyzjc).equals("11.0元"));
		again.findViewById(R.id.payment).performClick();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		// Followed by hand, since payScreen waits for "请选择优惠券", which never shows here.
		PaymentActivity pay = follow(again, PaymentActivity.class);
		assertEquals("暂无优惠券", text(pay, R.id.coupid));
		assertEquals("应付：11.0元", text(pay, R.id.paysshifujing));
		// The app's own toast, leading space included: 11.0 due against a stored 9.0.
		confirm(pay, R.id.yueradio, " 余额不足，请换其他方式支付");
		// No result screen opens and the car stays parked.
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertTrue(parked("浙A12345").contains("\"success\":true"));
	}

	@Test
	public void feedbackFromTheFeeScreen() {
		PaymentSelectActivity select = feeScreen(dashboard("13800000001", "123456"), R.id.jiafei, "11.0元");
		select.findViewById(R.id.right_tv).performClick();
		FeedBackActivity feedback = follow(select, FeedBackActivity.class);
		feedback.findViewById(R.id.commit).performClick();
		toastIs("请选择反馈信息再提交");
		feedback.findViewById(R.id.feedback_checkBox1).performClick();
		feedback.findViewById(R.id.feedback_checkBox2).performClick();
		feedback.findViewById(R.id.commit).performClick();
		// The confirmation dialog appears only after the reply, so the test waits for a dialog
		// that holds a txt_msg view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您已提交成功", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		dialog.findViewById(R.id.btn_neg).performClick();
		// Dismissing the success dialog with its negative button also finishes the feedback
		// screen.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void theGatewayChecksSigns() throws Exception {
		String fee = "http://www.pay-server.example/ydtu/gateway/fee.htm?carPlate=" + URLEncoder.encode("浙A12345", "UTF-8");
		// A request whose sign does not match is refused with "签名错误".
		assertTrue(get(fee + "&sign=BAD").contains("\"result\":\"FAIL\",\"msg\":\"签名错误\""));
		String ok = get(fee + "&sign=" + sign("carPlate=浙A12345"));
		// Pulls orderId out of the JSON reply; if the field were missing, the whole reply would be
		// left and the next assertion would fail.
		String orderId = ok.replaceAll(".*\"orderId\":\"([^\"]*)\".*", "$1");
		// The reply's own sign covers amount, orderId and result in that order, so it can be
		// recomputed here.
		assertTrue(ok, ok.contains("\"sign\":\"" + sign("amount=11.0&orderId=" + orderId + "&result=SUCCESS") + "\""));
		String result = "http://www.pay-server.example/ydtu/gateway/payResult.htm?code=SUCCESS&orderId=" + orderId + "&payType=2";
		assertTrue(get(result + "&sign=BAD").contains("签名错误"));
		// The badly signed payResult records no payment: the car is still parked.
		assertTrue(parked("浙A12345").contains("\"success\":true"));
	}

	@Test
	public void topUpFromTheSideMenu() throws Exception {
		Home_Activity home = AppRun.login("13800000001", "123456");
		sideMenuItem(home, "余额充值").performClick();
		RechargeActivity recharge = follow(home, RechargeActivity.class);
		assertEquals("您的账户余额：100.0元", text(recharge, R.id.recharge_money));
		recharge.findViewById(R.id.wxpay).performClick();
		// Paying with no amount entered is refused with "请输入金额".
		toastIs("请输入金额");

		recharge.findViewById(R.id.price1).performClick();
		// The first preset button fills in the amount as "100".
		assertEquals("100", text(recharge, R.id.input_money));
		ShadowToast.reset();
		recharge.findViewById(R.id.wxpay).performClick();
		toastIs("微信支付未完成");
		assertEquals("100.0", WXAPIFactory.lastReq().extData);
		ShadowToast.reset();
		recharge.findViewById(R.id.alipay).performClick();
		toastIs("支付失败");
		// WeChat gets the amount as "100.0" in extData while Alipay's total_fee keeps the typed
		// form "100".
		assertTrue(PayTask.lastOrderInfo().contains("total_fee=\"100\""));

		// a typed amount, paid: the balance rises on the server and in the app, and the screen closes
		((EditText) recharge.findViewById(R.id.input_money)).setText("30");
		WXAPIFactory.setPaidForTest(true);
		recharge.findViewById(R.id.wxpay).performClick();
		toastIs("充值成功");
		assertTrue(recharge.isFinishing());
		// The typed 30 is added to 100.0 in the stored preference as well as on the server.
		assertEquals("130.0", Tools.getString(context, "balance"));
		assertTrue(status(1).contains("\"balance\":\"130.0\""));
	}

	private static String plusMonths(LocalDate from, int n) {
		// ISO form yyyy-MM-dd, as the month-pay screen prints its end date.
		return from.plusMonths(n).toString();
	}

	private static MonthPayActivity renewLapsedCard() {
		Home_Activity home = AppRun.login("13800000001", "123456");
		sideMenuItem(home, "月卡续费").performClick();
		MonthCardActivity cards = follow(home, MonthCardActivity.class);
		GridView grid = (GridView) cards.findViewById(R.id.circle_gridView);
		// Member 1 has two month cards, and the grid fills only after the reply, so the test waits
		// for both cells.
		waitFor(() -> grid.getChildCount() == 2);
		String shown = texts(cards);
		assertTrue(shown, shown.contains("19\n剩余天数\n西湖文化广场停车场"));
		assertTrue(shown, shown.contains("0\n剩余天数\n湖滨银泰停车场"));
		// The second cell is the lapsed card (0 days left at 湖滨银泰停车场).
		grid.getChildAt(1).findViewById(R.id.circle_btn).performClick();
		return follow(cards, MonthPayActivity.class);
	}

	@Test
	public void monthCardsFromTheSideMenu() {
		MonthPayActivity pay = renewLapsedCard();
		LocalDate today = LocalDate.now();
		// One month of this card costs 260.0, and since the card has lapsed the new term counts
		// from today.
		assertEquals("金额：260.0", text(pay, R.id.monthFee));
		assertEquals("截至时间：" + plusMonths(today, 1), text(pay, R.id.stop_date));
		EditText months = (EditText) pay.findViewById(R.id.number);
		months.setText("13");
		toastIs("最多选12月");
		months.setText("3");
		// Three months: 3 × 260.0 = 780.0, ending three months from today.
		assertEquals("金额：780.0", text(pay, R.id.monthFee));
		assertEquals("截至时间：" + plusMonths(today, 3), text(pay, R.id.stop_date));

		ShadowToast.reset();
		pay.findViewById(R.id.month_wxpay).performClick();
		toastIs("微信支付未完成");
		assertEquals("780.0", WXAPIFactory.lastReq().extData);
		ShadowToast.reset();
		pay.findViewById(R.id.month_alipay).performClick();
		toastIs("支付失败");
		// Neither unpaid attempt closes the screen.
		assertFalse(pay.isFinishing());
	}

	@Test
	public void aMonthCardPaidByWeChatIsExtended() throws Exception {
		MonthPayActivity pay = renewLapsedCard();
		((EditText) pay.findViewById(R.id.number)).setText("2");
		WXAPIFactory.setPaidForTest(true);
		pay.findViewById(R.id.month_wxpay).performClick();
		waitFor(() -> pay.isFinishing());
		// A paid renewal finishes the screen with result code 1002, and the server's card ends two
		// months from today.
		assertEquals(1002, shadowOf(pay).getResultCode());
		String cards = get("http://www.service.example/ydtu/app/monthCard/list.htm?memberId=1&pageNo=1&pageSize=10");
		assertTrue(cards, cards.contains("\"endDate\":\"" + LocalDate.now().plusMonths(2) + "\""));
	}

	@Test
	public void theWeChatOrderTestScreenCreatesAnOrder() {
		AppRun.login("13800000001", "123456");
		TestWXActivity test = AppRun.open(TestWXActivity.class, new Intent());
		test.findViewById(R.id.text).performClick();
		// String.valueOf turns a missing toast into "null", so the wait does not throw before the
		// reply's toast appears.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("\"orderId\":\""));
	}

	@Test
	public void aMonthCountAbove12IsNotPaidAtTheLastCountsPrice() {
		MonthPayActivity pay = renewLapsedCard();
		((EditText) pay.findViewById(R.id.number)).setText("13");
		toastIs("最多选12月");
		PayTask.setPaidForTest(true);
		ShadowToast.reset();
		pay.findViewById(R.id.month_alipay).performClick();
		// After the refused count of 13, paying asks for a month count instead of charging for the
		// count entered before.
		toastIs("请选择月数");
		assertFalse(pay.isFinishing());
	}

	@Test
	public void aCardEndingOnThe31stIsRenewedToTheLastDayOfAShorterMonth() {
		// The card ends on 2030-01-31 and the month fee is 300.0; the screen reads these from the
		// extras with no server list involved.
		Intent intent = new Intent(context, MonthPayActivity.class).putExtra("monthFee", 300.0).putExtra("endTime", "2030-01-31")
				.putExtra("stopPark", "西湖文化广场停车场").putExtra("id", "51").putExtra("carPlate", "浙B67890").putExtra("parkId", "1");
		MonthPayActivity pay = AppRun.open(MonthPayActivity.class, intent);
		// One month after January 31 clamps to February 28, since 2030 is not a leap year.
		assertEquals("截至时间：2030-02-28", text(pay, R.id.stop_date));
	}

	@Test
	public void aCouponIsUsableThroughItsLastDayOnly() {
		LocalDate today = LocalDate.now();
		Gson gson = new Gson();
		CouponModel.CouponResult last = gson.fromJson("{\"id\":41,\"amount\":5.0,\"endTime\":\"" + today + "\"}",
				CouponModel.CouponResult.class);
		CouponModel.CouponResult gone = gson.fromJson("{\"id\":44,\"amount\":8.0,\"endTime\":\"" + today.minusDays(1) + "\"}",
				CouponModel.CouponResult.class);
		TextCouponAdapter adapter = new TextCouponAdapter(context, Arrays.asList(last, gone));
		// getcompar(0) is true for the coupon ending today; getcompar(1) is false for the one that
		// ended yesterday.
		assertTrue(adapter.getcompar(0));
		assertFalse(adapter.getcompar(1));
	}

	@Test
	public void withNoStoredCarsTheFeeScreenLoadsThemAndItsClockStopsWhenItCloses() {
		AppRun.login("13800000001", "123456");
		// Opened directly, with no dashboard having stored the car pages, so the fee screen must
		// load them itself before quoting 11.0.
		ActivityController<PaymentSelectActivity> screen = Robolectric.buildActivity(PaymentSelectActivity.class).setup();
		PaymentSelectActivity select = screen.get();
		waitFor(() -> text(select, R.id.moneyzjc).equals("11.0元"));
		assertEquals("浙A12345", text(payScreen(select), R.id.carnum));

		TextView clock = (TextView) select.findViewById(R.id.stop_longtime);
		// After the screen is destroyed, the clock is blanked and the looper is run 2 s ahead; if
		// its ticking were still posted, the text would be refilled.
		screen.pause().stop().destroy();
		clock.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", clock.getText().toString());
	}

	@Test
	public void aPlateTypedAfterSwipingToALaterCarIsPaid() throws Exception {
		get("http://www.service.example/ydtu/app/car/add.htm?id=2&addr=" + URLEncoder.encode("浙", "UTF-8") + "&plateNo=C11111");
		PaymentSelectActivity select = feeScreen(dashboard("13800000002", "654321"), R.id.jiafei, "6.0元");
		((ViewPager) select.findViewById(R.id.mypayment_viewpager)).setCurrentItem(1);
		waitFor(() -> text(select, R.id.moneyzjc).equals("16.0元"));
		typePlate(select, "浙A12345");
		waitFor(() -> text(select, R.id.moneyzjc).equals("11.0元"));
		assertEquals("浙A12345", text(payScreen(select), R.id.carnum));
	}

	@Test
	public void theResultScreensCountdownStopsWhenItCloses() {
		// A result screen opened on its own; only its countdown text is watched.
		ActivityController<PayResultActivity> screen = Robolectric.buildActivity(PayResultActivity.class).setup();
		TextView time = (TextView) screen.get().findViewById(R.id.time_tv);
		screen.pause().stop().destroy();
		String shown = time.getText().toString();
		// Waits in real time rather than idling the looper, so a countdown still ticking on its
		// own would have 1.5 s to change the text.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(shown, time.getText().toString());
	}
}
