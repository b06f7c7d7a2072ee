/*
 * Drives the account screens under Robolectric by typing into their fields, clicking buttons and
 * reading the toasts. It then checks what Tools stored and what a later login accepts. setUp calls
 * AppRun.server() and hooks an interceptor into the HTTP client held in HttpUtils' static field,
 * so every request URI the app sends lands in requests. tearDown unhooks it, so interceptors do
 * not pile up on the shared client across tests. Several tests end by logging in again, which
 * shows whether a password really changed.
 */
package com.bravanor.thumb;

import static com.bravanor.thumb.AppRun.clickToast;
import static com.bravanor.thumb.AppRun.follow;
import static com.bravanor.thumb.AppRun.text;
import static com.bravanor.thumb.AppRun.waitFor;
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
import android.widget.EditText;
import android.widget.RadioButton;

import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.smssdk.SMSSDK;

/** Log in, register, recover the password, change it; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Context context;
	/** The URL (path and query) of every request the app sends during the test. */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Requests run on the HTTP client's own threads, so the list is synchronized.
	 */
	private final HttpRequestInterceptor recorder = (request, ctx) -> requests.add(request.getRequestLine().getUri());

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		context = RuntimeEnvironment.getApplication();
		// screens of earlier tests never reach onDestroy: drop their SMS handlers
		SMSSDK.unregisterAllEventHandler();
		appClient().addRequestInterceptor(recorder);
	}

	@After
	public void tearDown() throws Exception {
		// Removal goes by the lambda's class, which takes out every interceptor of that class on
		// the client.
		appClient().removeRequestInterceptorByClass(recorder.getClass());
	}

	private static DefaultHttpClient appClient() throws Exception {
		// Reflection reads the private static field client, and get(null) works because the field
		// is static. A renamed field makes every test fail in setUp.
		Field client = HttpUtils.class.getDeclaredField("client");
		client.setAccessible(true);
		return (DefaultHttpClient) ((AsyncHttpClient) client.get(null)).getHttpClient();
	}

	/** Passwords (hashed or not) go in the request body, never in a URL that logs and proxies keep. */
	private void assertNoPasswordInAnyUrl() {
		// An empty list would let the loop pass without checking anything.
		assertFalse(requests.isEmpty());
		for (String url : requests) {
			// The match ignores case and catches any query parameter whose name ends in password.
			// ?phone=1&userPassword=x fails the test, while a parameter named pwd would not be
			// caught.
			assertFalse(url, url.matches("(?i).*[?&]\\w*password=.*"));
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types the phone and password on the login screen and taps 登录; returns the toast, or null on success. */
	private static String logIn(String phone, String pwd) {
		final LoginActivity login = loginScreen();
		type(login, R.id.edt_code, phone);
		type(login, R.id.edit_pwd, pwd);
		// Cleared so that a toast left by an earlier step is not mistaken for this one.
		ShadowToast.reset();
		login.findViewById(R.id.login_btn).performClick();
		// A successful login finishes the screen and a refused one shows a toast, so waiting for
		// either covers both outcomes.
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void logInSavesTheMemberAndOpensHome() {
		LoginActivity login = loginScreen();
		// The first click, with both fields empty, must give the empty-field toast.
		assertEquals("帐号密码不能为空", clickToast(login.findViewById(R.id.login_btn)));
		type(login, R.id.edt_code, "13800000001");
		type(login, R.id.edit_pwd, "123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		follow(login, Home_Activity.class);

		assertTrue(Tools.getBoolean(context, "isLogin"));
		assertEquals(1, Tools.getInt(context, "id"));
		assertEquals("13800000001", Tools.getString(context, "phone"));
		assertEquals("小明", Tools.getString(context, "nickName"));
		assertEquals("100.0", Tools.getString(context, "balance"));
		// the next login screen offers the same phone; no preferences keep the password
		LoginActivity again = loginScreen();
		assertEquals("13800000001", text(again, R.id.edt_code));
		assertEquals("", text(again, R.id.edit_pwd));
		// Both named preference files are searched, across all their entries, for the password
		// value.
		for (String prefs : new String[] { "config", "myconfig" }) {
			assertFalse(prefs, context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getAll().containsValue("123456"));
		}
		assertNoPasswordInAnyUrl();
	}

	@Test
	public void logInRefusesEmptyFieldsAndShowsTheServersMessage() {
		// A single space counts as empty, so the password is trimmed before the check.
		assertEquals("帐号密码不能为空", logIn("13800000001", " "));
		assertEquals("帐号密码不能为空", logIn("", "123456"));
		// A wrong password and an unknown phone get the same message.
		assertEquals("帐号或密码错误", logIn("13800000001", "654321"));
		assertEquals("帐号或密码错误", logIn("13800000009", "123456"));
		// Failed logins leave the login flag false and store no phone.
		assertFalse(Tools.getBoolean(context, "isLogin"));
		assertEquals("", Tools.getString(context, "phone"));
	}

	@Test
	public void loggedOutMyCarTabOffersTheLoginPromptAndTheGuestRowGoesHome() {
		Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
		((RadioButton) home.findViewById(R.id.home_tab_search)).setChecked(true);
		// After home_tab_search is chosen while logged out, home_tab_main is checked again and the
		// prompt dialog is up.
		assertTrue(((RadioButton) home.findViewById(R.id.home_tab_main)).isChecked());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// btn_pos, the id AlertDialog gives its positive button, leads to the login screen.
		prompt.findViewById(R.id.btn_pos).performClick();
		LoginActivity login = follow(home, LoginActivity.class);

		// The rl2 row enters as a guest: home opens, no login is recorded and the balance reads 0.
		login.findViewById(R.id.rl2).performClick();
		follow(login, Home_Activity.class);
		assertFalse(Tools.getBoolean(context, "isLogin"));
		assertEquals("0", Tools.getString(context, "balance"));
	}

	/** From the login screen: 注册, then get a code for the phone, type it and the password twice. */
	private RegisterActivity registerScreen(LoginActivity login, String phone) {
		login.findViewById(R.id.register_btn).performClick();
		RegisterActivity register = follow(login, RegisterActivity.class);
		type(register, R.id.edt_register_code, phone);
		assertEquals("验证码已经发送", clickToast(register.findViewById(R.id.get_code_btn)));
		// The code typed is whatever SMSSDK.lastCode reports for that phone, so the test never
		// hard-codes it.
		type(register, R.id.edit_code, SMSSDK.lastCode(phone));
		return register;
	}

	@Test
	public void registerFillsTheLoginScreenAndTheNewMemberLogsIn() {
		LoginActivity login = loginScreen();
		RegisterActivity register = registerScreen(login, "13800000009");
		type(register, R.id.edit_register_pwd, "abcd1234");
		type(register, R.id.reedit_register_pwd, "abcd1234");
		// On success the register screen finishes and hands back a result.
		assertEquals("注册成功", clickToast(register.findViewById(R.id.register_btn2)));
		assertTrue(register.isFinishing());

		// The register screen's result code and intent are passed to the login screen through
		// receiveResult. From them, the login screen must fill in both phone and password.
		shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class),
				shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals("13800000009", text(login, R.id.edt_code));
		assertEquals("abcd1234", text(login, R.id.edit_pwd));
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		follow(login, Home_Activity.class);
		assertEquals("13800000009", Tools.getString(context, "phone"));
		assertTrue(Tools.getBoolean(context, "isLogin"));
	}

	@Test
	public void registerChecksPhoneCodeAndPasswords() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.register_btn).performClick();
		RegisterActivity taken = follow(login, RegisterActivity.class);
		type(taken, R.id.edt_register_code, "13800000001");
		// An already registered phone is turned away at the get-code step.
		assertEquals("该手机号已注册", clickToast(taken.findViewById(R.id.get_code_btn)));

		RegisterActivity register = registerScreen(login, "13800000008");
		String code = text(register, R.id.edit_code);
		type(register, R.id.edit_code, "");
		// The checks fire in a fixed order, each reached only once the earlier ones pass. The
		// order is: code present, password present, length of at least 8 (abc123 has 6), equality,
		// then the code's value.
		assertEquals("验证码不能为空!", clickToast(register.findViewById(R.id.register_btn2)));
		type(register, R.id.edit_code, code);
		assertEquals("密码不能为空!", clickToast(register.findViewById(R.id.register_btn2)));
		type(register, R.id.edit_register_pwd, "abc123");
		type(register, R.id.reedit_register_pwd, "abc123");
		assertEquals("密码不能少于8位!", clickToast(register.findViewById(R.id.register_btn2)));
		type(register, R.id.reedit_register_pwd, "abcd1235");
		type(register, R.id.edit_register_pwd, "abcd1234");
		assertEquals("两次输入的密码不一样请检查!", clickToast(register.findViewById(R.id.register_btn2)));
		type(register, R.id.reedit_register_pwd, "abcd1234");
		// The wrong code always differs from the real one: 1001 when the real code is 1000, else
		// 1000.
		type(register, R.id.edit_code, code.equals("1000") ? "1001" : "1000");
		assertEquals("验证码发送失败!", clickToast(register.findViewById(R.id.register_btn2)));

		// agreement not ticked: the button does nothing
		type(register, R.id.edit_code, code);
		// Starting from the ticked default, one click unticks it.
		register.findViewById(R.id.checkbox).performClick();
		ShadowToast.reset();
		register.findViewById(R.id.register_btn2).performClick();
		// Pending main-looper work runs first, so a late toast would still be caught by
		// assertNull.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		// The refused login shows that none of these attempts created the member.
		assertEquals("帐号或密码错误", logIn("13800000008", "abcd1234"));
	}

	@Test
	public void recoverThePasswordFromTheLoginScreen() {
		LoginActivity login = loginScreen();
		type(login, R.id.edt_code, "13800000001");
		login.findViewById(R.id.pwd_btn).performClick();
		ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
		// The phone typed on the login screen carries over to the recovery screen.
		assertEquals("13800000001", text(forget, R.id.edit_findpwd_phone));
		assertEquals("验证码已经发送", clickToast(forget.findViewById(R.id.pwd_code_btn)));
		type(forget, R.id.edit_pwd_code, SMSSDK.lastCode("13800000001"));
		forget.findViewById(R.id.back_pwd_btn).performClick();
		// The code check may post its result to the main looper, so pending tasks run before the
		// next screen is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		ForgetPwdTwoActivity two = follow(forget, ForgetPwdTwoActivity.class);
		type(two, R.id.edt_pwd_one, "newpass88");
		type(two, R.id.edt_pwd_twos, "newpass88");
		assertEquals("修改成功", clickToast(two.findViewById(R.id.forget_pwd_btn)));
		assertTrue(two.isFinishing());

		// The old password now fails and the new one logs in, so the change reached the account.
		assertEquals("帐号或密码错误", logIn("13800000001", "123456"));
		assertNull(logIn("13800000001", "newpass88"));
		assertNoPasswordInAnyUrl();
	}

	@Test
	public void recoveryWantsARegisteredPhoneTheRightCodeAndTwoEqualLongPasswords() {
		ForgetPwdActivity forget = AppRun.open(ForgetPwdActivity.class, new Intent());
		assertEquals("请填写电话号码", clickToast(forget.findViewById(R.id.back_pwd_btn)));
		type(forget, R.id.edit_findpwd_phone, "13800000007");
		assertEquals("请填写正确注册帐号", clickToast(forget.findViewById(R.id.pwd_code_btn)));
		// No code is recorded for an unregistered phone.
		assertNull(SMSSDK.lastCode("13800000007"));
		type(forget, R.id.edit_findpwd_phone, "13800000002");
		assertEquals("验证码已经发送", clickToast(forget.findViewById(R.id.pwd_code_btn)));
		assertEquals("请填写验证码", clickToast(forget.findViewById(R.id.back_pwd_btn)));
		String code = SMSSDK.lastCode("13800000002");
		type(forget, R.id.edit_pwd_code, code.equals("1000") ? "1001" : "1000");
		assertEquals("验证码错误!", clickToast(forget.findViewById(R.id.back_pwd_btn)));
		// A wrong code leaves the user on the first recovery screen.
		assertNull(shadowOf(forget).getNextStartedActivity());

		// The second screen is opened directly with the phone extra, so its checks can be tested
		// without a code.
		ForgetPwdTwoActivity two = AppRun.open(ForgetPwdTwoActivity.class,
				new Intent().putExtra("phone", "13800000002"));
		type(two, R.id.edt_pwd_one, "newpass88");
		assertEquals("请填写完整", clickToast(two.findViewById(R.id.forget_pwd_btn)));
		type(two, R.id.edt_pwd_twos, "newpass89");
		assertEquals("两次密码不一致", clickToast(two.findViewById(R.id.forget_pwd_btn)));
		type(two, R.id.edt_pwd_one, "short");
		type(two, R.id.edt_pwd_twos, "short");
		assertEquals("密码长度不能少于8位", clickToast(two.findViewById(R.id.forget_pwd_btn)));
		// None of the refused attempts changed the password: the old one still logs in.
		assertNull(logIn("13800000002", "654321"));
	}

	@Test
	public void changeThePasswordFromTheProfile() {
		// AppRun.login sets up a logged-in member before the profile screen opens.
		AppRun.login("13800000001", "123456");
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		info.findViewById(R.id.my_infor_rl3).performClick();
		ChangePwdActivity change = follow(info, ChangePwdActivity.class);
		type(change, R.id.old_pwd_edt, "123456");
		type(change, R.id.new_pwd_edt, "changed88");
		type(change, R.id.new_pwd_edt2, "changed88");
		assertEquals("修改密码成功", clickToast(change.findViewById(R.id.change_pwd_btn)));
		assertTrue(change.isFinishing());

		assertEquals("帐号或密码错误", logIn("13800000001", "123456"));
		assertNull(logIn("13800000001", "changed88"));
		assertNoPasswordInAnyUrl();
	}

	@Test
	public void changingThePasswordChecksTheFieldsAndTheOldPassword() {
		AppRun.login("13800000001", "123456");
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(change, R.id.old_pwd_edt, "123456");
		type(change, R.id.new_pwd_edt, "changed88");
		assertEquals("请填写完整", clickToast(change.findViewById(R.id.change_pwd_btn)));
		type(change, R.id.new_pwd_edt2, "changed89");
		assertEquals("两次密码不一致", clickToast(change.findViewById(R.id.change_pwd_btn)));
		type(change, R.id.new_pwd_edt, "short");
		type(change, R.id.new_pwd_edt2, "short");
		assertEquals("密码不能少于8位", clickToast(change.findViewById(R.id.change_pwd_btn)));
		type(change, R.id.old_pwd_edt, "1234567");
		type(change, R.id.new_pwd_edt, "changed88");
		type(change, R.id.new_pwd_edt2, "changed88");
		// A wrong old password is refused with the screen left open, and the old password still
		// logs in afterwards.
		assertEquals("原密码错误", clickToast(change.findViewById(R.id.change_pwd_btn)));
		assertFalse(change.isFinishing());
		assertNull(logIn("13800000001", "123456"));
	}
}
