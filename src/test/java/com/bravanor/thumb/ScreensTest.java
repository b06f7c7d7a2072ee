/*
 * Launches every listed screen under Robolectric with the intent extras its callers pass, runs its
 * main-looper work for a short real-time window, and gathers each screen that is not left resumed,
 * or that throws, into one report, so a single run shows every broken screen. The second test
 * opens the search screen, waits for its result list, builds a coupon row by hand and shows each
 * dialog type in turn, reading each back through ShadowDialog's latest dialog. setUp zeroes the
 * global animator duration scale and tearDown restores it, since that setting outlives a single
 * test.
 */
package com.bravanor.thumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.bravanor.thumb.adapter.TextCouponAdapter;
import com.bravanor.thumb.model.CouponModel;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.ActionSheetDialog;
import com.bravanor.thumb.view.FindDialog;
import com.bravanor.thumb.view.MyDialog;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/** Every screen of the manifest opens on the resources, every dialog and list row inflates. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Screen, then its extras (name, value) as its callers pass them. */
	private static final Object[][] SCREENS = {
			{ WelcomeActivity.class }, { GuideActivity.class }, { Home_Activity.class }, { MainActivity.class },
			{ LoginActivity.class }, { RegisterActivity.class }, { AgreementActivity.class },
			{ ForgetPwdActivity.class, "username", "13800000001" }, { ForgetPwdTwoActivity.class, "phone", "13800000001" },
			{ ChangePwdActivity.class }, { MyInfoActivity.class }, { EditNameActivity.class }, { ErweimaActivity.class },
			{ AuthenticationActivity.class }, { AddContactActivity.class, "name", "搜索" },
			{ MyCarActivity.class }, { CarMangerActivity.class }, { AddCarActivity.class, "title", "添加车辆" },
			{ FindCarNumActivity.class, "carPlate", "浙A88888" }, { LockCarActivity.class, "carNum", "浙A12345", "status", "0" },
			{ StopCarDetailsActivity.class, "address", "西湖文化广场停车场", "inTime", "2024-05-03 12:00:00", "carPlate", "浙A12345" },
			{ MapActivity.class }, { DrageActivity.class }, { NearbyParkActivity.class },
			{ NearbyParkDetailActivity.class, "id", 2, "position_x", "120.1551", "position_y", "30.2741" },
			{ CarInforationActivity.class, "freeTime", "15", "freeTimeCharge", "0", "baseTime", "60", "baseTimeCharge", "5",
					"accountTime", "30", "accountTimeCharge", "2", "passTime", "5", "maxCharge", "40", "monthRule", "300",
					"parkName", "西湖文化广场停车场", "address", "文三路1号" },
			{ CollectActivity.class }, { PaymentSelectActivity.class },
			{ PaymentActivity.class, "orderId", "1", "amount", "11.0", "intime", "2024-05-03 12:00:00", "id", "11",
					"carPlate", "浙A12345", "parkId", "1", "content", "02:10:00" },
			{ CoupAcitivity.class }, { PayResultActivity.class }, { RechargeActivity.class }, { MonthCardActivity.class },
			{ MonthPayActivity.class, "monthFee", 300.0, "endTime", "2030-01-01", "stopPark", "西湖文化广场停车场", "id", "51",
					"carPlate", "浙B67890", "parkId", "1" },
			{ ParkRecordActivity.class }, { RecordDetailActivity.class, "id", "1" }, { CouponActivity.class },
			{ SetActivity.class }, { AboutUsActivity.class }, { FeedBackActivity.class }, { TestWXActivity.class },
			{ MyCarportActivity.class }, { CopyOfMyCarportActivity.class }, { AddCarPortActivity.class },
			{ ShareCarPortActivity.class, "portname", "A-01" }, { SelectCarPortActivity.class },
			{ SelectCarPortItemActivity.class, "selectCarportItemName", "A-01" }, };

	@Before
	public void setUp() {
		AppRun.server();
		// MainActivity pulses its buttons 65536 times, which the looper would play out: animators end at once.
		ValueAnimator.setDurationScale(0f);
	}

	@After
	public void tearDown() {
		// The duration scale is static on ValueAnimator, so it is set back to normal after each
		// test and does not carry into later tests in the same process.
		ValueAnimator.setDurationScale(1f);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenOpensWithItsData() throws Exception {
		AppRun.login("13800000001", "123456");
		StringBuilder failures = new StringBuilder();
		// Each row holds the activity class at index 0, followed by alternating extra names and
		// values.
		for (Object[] row : SCREENS) {
			Class<? extends Activity> cls = (Class<? extends Activity>) row[0];
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
			// Pairs start at index 1, so LockCarActivity's five-element row gives i = 1 and 3,
			// reading each name at i and its value at i + 1.
			for (int i = 1; i < row.length; i += 2) {
				Object value = row[i + 1];
				// The boxed type picks the putExtra overload, so the screen reads the value back
				// with the same type: NearbyParkDetailActivity's id 2 goes in as an int, and
				// MonthPayActivity's monthFee 300.0 as a double; every other value is cast to
				// String.
				if (value instanceof Integer) {
					intent.putExtra((String) row[i], (Integer) value);
				} else if (value instanceof Double) {
					intent.putExtra((String) row[i], (Double) value);
				} else {
					intent.putExtra((String) row[i], (String) value);
				}
			}
			// Any Throwable from building or running a screen, errors included, is recorded with
			// its stack trace, and the loop goes on to the next screen.
			try {
				// setup() drives the screen through create, start, postCreate and resume, and
				// makes it visible.
				ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
				// the screen's requests answer and its lists make their rows
				long end = System.currentTimeMillis() + 400;
				// A single idle would run only what is already queued; looping for 400 ms of
				// wall-clock time also runs work that other threads post to the main looper later.
				while (System.currentTimeMillis() < end) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(10);
				}
				Activity activity = screen.get();
				Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
				// the splash leaves by design once its animation ends
				if (stage != Stage.RESUMED || activity.isFinishing() && cls != WelcomeActivity.class) {
					failures.append(cls.getSimpleName()).append(": ").append(stage)
							.append(activity.isFinishing() ? " finishing\n" : "\n");
				}
				// Each screen is taken through pause, stop and destroy, so it does not stay alive
				// into the next iteration.
				screen.pause().stop().destroy();
			} catch (Throwable e) {
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				failures.append(cls.getSimpleName()).append(": ").append(trace).append('\n');
			}
		}
		// Comparing against the empty string makes the failure message list every failing screen
		// with its stage or its trace.
		assertEquals("", failures.toString());
	}

	@Test
	public void everyDialogAndListRowInflates() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddContactActivity.class).putExtra("name", "搜索");
		AddContactActivity search = AppRun.open(AddContactActivity.class, intent);
		((EditText) search.findViewById(R.id.edit_note)).setText("西湖");
		final ListView hits = (ListView) search.findViewById(R.id.serch_list);
		// The query typed into edit_note must produce at least one row before the first row's car
		// text can be read.
		AppRun.waitFor(() -> hits.getChildCount() > 0);
		assertEquals("西湖文化广场停车场", ((TextView) hits.getChildAt(0).findViewById(R.id.car)).getText().toString());

		// The coupon is parsed from JSON, so its fields are filled the way Gson fills the app's
		// model; its amount of 5.0 is expected to appear as the whole number 5 in the row text.
		CouponModel.CouponResult coupon = new Gson().fromJson("{\"id\":41,\"amount\":5.0,\"endTime\":\"2030-01-01\"}",
				CouponModel.CouponResult.class);
		// A null convertView forces the adapter to inflate a new row, and hits supplies the parent
		// for its layout parameters.
		View row = new TextCouponAdapter(search, Arrays.asList(coupon)).getView(0, null, hits);
		assertEquals("5元优惠券", ((TextView) row.findViewById(R.id.money)).getText().toString());

		Tools.showDialog(search);
		// getLatestDialog returns the most recently shown dialog, so each check below must come
		// right after its own show().
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("取消", ((Button) prompt.findViewById(R.id.btn_neg)).getText().toString());
		new ActionSheetDialog(search).builder().addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, null).show();
		// The action sheet is checked only for having replaced the prompt as the latest dialog and
		// being on screen.
		assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
		new FindDialog(search, "找回车牌").show();
		assertEquals("找回车牌", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		new MyDialog(search).show();
		final ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
		// MyDialog's list must produce rows in the dialog's lv_list before the test moves on.
		AppRun.waitFor(() -> choices.getChildCount() > 0);
		new ProgreesBarUtils(search).show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
