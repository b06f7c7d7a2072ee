/*
 * Registers a phone number in two stages. Tapping the code button checks the number with the
 * server, then starts a 60-second countdown and asks SMSSDK to text a verification code; two SMS
 * receivers try to copy that code from the incoming message into edit_code. Tapping register
 * validates the inputs and submits the code to SMSSDK, whose callback is posted to handler. Only a
 * successful submission calls register, which posts the phone and the MD5 hash of the password. On
 * success the phone and typed password go back to the caller with result code 1002 and the screen
 * closes.
 */
package com.bravanor.thumb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.pay.MD5Util;
import com.bravanor.thumb.receiver.SmsMessageReceiver;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 注册页面
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private ImageView left_imv, right_imv, mCheckBox;
	private TextView center_tv, xieyi;
	private EditText edt_register_code, edit_register_pwd, Mreedit_register_pwd,
			edit_code;
	ProgressDialog progressDialog = null;
	private Button code_btn;
	private Button register_btn;
	private String phoneNum, password, repassword;
	private Handler handlers;
	private TimeCount time;
	/**
	 * Agreement checkbox state. It starts checked and is toggled by mCheckBox; while it is false
	 * the register button does nothing.
	 */
	private boolean isChecked = true;
	private SmsMessageReceiver smsMessageReceiver;
	private static final String TAG = "RegisterActivity";
	private IntentFilter filter2;
	private BroadcastReceiver smsReceiver;
	/**
	 * strContent carries a code from smsReceiver to handlers. patternCoder matches exactly four
	 * digits with no digit on either side, so in "码1234,单号56789" only "1234" matches.
	 */
	private String strContent, patternCoder = "(?<!\\d)\\d{4}(?!\\d)";

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// A completed code submission triggers the server registration. Any result other than
			// complete treats data as a Throwable and reports a send failure, whatever the event
			// was.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					register();

				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Tools.shortToast(getApplicationContext(), "验证码已经发送");
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
					Tools.shortToast(getApplicationContext(), "获取国家列表成功");
				}
			} else {
				((Throwable) data).printStackTrace();
				Tools.shortToast(getApplicationContext(), "验证码发送失败!");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Log.d("regisiter" ,"跳转到注册页面----");
		ExitApplication.getInstanse().addActivity(this);
		initView();
		// Copies strContent into the code field whenever smsReceiver posts a message; the
		// message's what value is not read.
		handlers = new Handler() {
			public void handleMessage(Message msg) {
				edit_code.setText(strContent);
			};
		};
		// 短信接收
		filter2 = new IntentFilter();
		filter2.addAction(ACTION);
		// The highest priority asks for this receiver to come first among ordered receivers of the
		// SMS broadcast.
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each pdu is one SMS part. Every part with a sender is scanned, and a later
				// matching part overwrites strContent.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();// 短信内容
					String from = sms.getOriginatingAddress(); // 短信号码
					Log.d("logo", "from     " + from);
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							strContent = code;
							handlers.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		// Stays registered until onDestroy.
		registerReceiver(smsReceiver, filter2);

		setRegister();
		// Counts down 60 seconds in one-second steps on code_btn. It is created here but started
		// only after checkPhone succeeds.
		time = new TimeCount(60 * 1000, 1000, code_btn);// 构造CountDownTimer对象

	}

	/**
	 * Returns the first standalone four-digit run, or null when the text is empty or nothing
	 * matches.
	 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		//动态注册广播接收器
		if (smsMessageReceiver != null) {
			// Unregistering the previous instance keeps repeated onStart calls from leaving
			// several receivers registered at once.
			unregisterReceiver(smsMessageReceiver);
		}
		smsMessageReceiver = new SmsMessageReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsMessageReceiver, intentFilter);
		smsMessageReceiver.setOnReceivedMessageListener(new SmsMessageReceiver.MessageListener() {
			@Override
			public void onReceived(String message) {
				// Looks for runs of digits and dots. Each run exactly six characters long is
				// written to edit_code, so with several such runs the last one wins. For example,
				// "123456" in the body is used while "1234" is ignored.
				Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
				Matcher m = continuousNumberPattern.matcher(message);
				while (m.find()) {
					if (m.group().length() == 6) {
						System.out.print(m.group());
						String dynamicPassword = m.group();
						edit_code.setText(dynamicPassword);
					}
				}
			}
		});
	}

	public void initView() {
		edt_register_code = (EditText) findViewById(R.id.edt_register_code);
		edit_register_pwd = (EditText) findViewById(R.id.edit_register_pwd);
		Mreedit_register_pwd = (EditText) findViewById(R.id.reedit_register_pwd);
		edit_code = (EditText) findViewById(R.id.edit_code);
		register_btn = (Button) findViewById(R.id.register_btn2);
		code_btn = (Button) findViewById(R.id.get_code_btn);
		left_imv = (ImageView) findViewById(R.id.top_left);
		center_tv = (TextView) findViewById(R.id.top_center);
		right_imv = (ImageView) findViewById(R.id.top_right);
		mCheckBox = (ImageView) findViewById(R.id.checkbox);
		xieyi = (TextView) findViewById(R.id.xieyi);

		right_imv.setVisibility(View.GONE);
		center_tv.setText(R.string.register);
		//设置监听
		xieyi.setOnClickListener(this);
		mCheckBox.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Unchecking swaps the register button and the checkbox to their unselected
				// drawables; checking again restores them.
				if (isChecked) {
					isChecked = false;
					register_btn.setBackground(getResources().getDrawable(R.drawable.btn_style_register_nomal));
					mCheckBox.setBackground(getResources().getDrawable(R.drawable.select_no));
				} else {
					isChecked = true;
					register_btn.setBackground(getResources().getDrawable(R.drawable.btn_style_login));
					mCheckBox.setBackground(getResources().getDrawable(R.drawable.select_yes));
				}
			}
		});

		setOnListener(register_btn, left_imv, center_tv, right_imv, code_btn);
	}

	/**
	 * Makes this activity the click handler for every view passed in; a null view throws.
	 */
	public void setOnListener(View... v) {
		for (int i = 0; i < v.length; i++) {
			v[i].setOnClickListener(this);
		}
	}

	public void setRegister() {
		// 初始化短信验证
		SMSSDK.initSDK(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");

		// SMSSDK reports results here. They are repackaged into a Message and sent to handler,
		// which decides what follows.
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {

				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
	}

	/**
	 * Asks the server about phoneNum. Only a successful answer starts the countdown and requests
	 * the SMS code with country code 86; a failure only shows a toast.
	 */
	public void checkPhone() {
		RequestParams params = new RequestParams();
		params.put("phone", phoneNum);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				// 开始倒计时
				time.start();
				// 请求发送短信验证码
				SMSSDK.getVerificationCode("86", phoneNum);
			}

			@Override
			public void onFail(String json) {
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}

			}
		}, Constant.CHECK_PHONE, params);
	}

	/**
	 * 提交注册
	 */
	private void register() {
		RequestParams params = new RequestParams();
		params.put("phone", phoneNum);
		// The password is sent as its MD5 hash, while the result intent below carries the typed
		// password.
		params.put("password", MD5Util.MD5Encode(password, "utf-8"));
		HttpUtils.AsyncHttpPost(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				// 注册成功后把手机号和密码传回给上一个页面
				Tools.shortToast(getApplicationContext(), "注册成功");
				Intent intent = new Intent();
				intent.putExtra("phone", phoneNum);
				intent.putExtra("pwd", password);
				// The caller receives result code 1002 with the "phone" and "pwd" extras.
				setResult(1002, intent);
				afterSubmit();
			}

			@Override
			public void onFail(String json) {
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "网络异常");
				}

			}
		}, Constant.REGIST, params);
	}

	private void afterSubmit() {
		finish();

	}

	/**
	 * Id 1 reports an empty code and id 2 an empty password; other ids show nothing.
	 */
	public void setToast(int id) {
		switch (id) {
		case 1:
			Tools.shortToast(this, "验证码不能为空!");
			break;
		case 2:
			Tools.shortToast(this, "密码不能为空!");
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;

		case R.id.get_code_btn:
			// phoneNum is read only here and is reused by checkPhone, submitVerificationCode and
			// register. A number is therefore taken from this button before any registration.
			phoneNum = edt_register_code.getText().toString();
			Log.i("ws", phoneNum);
			if (!TextUtils.isEmpty(phoneNum)) {
				checkPhone();
			} else {
				Tools.shortToast(this, "手机号码不能为空！");
			}

			break;
		case R.id.register_btn2:
			if (isChecked) {
				// Checks run in order: empty code, empty password, length under 8, then matching
				// entries; the first failure shows its toast. Both flags become true only when the
				// code and the password are both non-empty. For example, the password "abc1234"
				// has 7 characters, so it stops at the length check.
				boolean same = false;
				boolean codeisEMpty = false;
				boolean pwdisEmpty = false;
				password = edit_register_pwd.getText().toString();
				repassword = Mreedit_register_pwd.getText().toString();
				same = password.equals(repassword);
				// 判断验证码是否为空
				if (TextUtils.isEmpty(edit_code.getText().toString())) {
					setToast(1);
					codeisEMpty = false;
				} else if (TextUtils.isEmpty(password)) {
					setToast(2);
					pwdisEmpty = false;
				} else {
					codeisEMpty = true;
					pwdisEmpty = true;
				}
				if (codeisEMpty && pwdisEmpty) {
					if (!TextUtils.isEmpty(password) && password.length() < 8) {
						Tools.shortToast(this, "密码不能少于8位!");
						return;
					}
					// The trimmed code goes to SMSSDK for checking; the answer arrives in handler,
					// which calls register on success.
					if (same) {
						// 提交短信验证码，验证是否成功 确保就是此手机在使用
						SMSSDK.submitVerificationCode("86",
								phoneNum, edit_code
								.getText()
								.toString()
								.trim());

					} else {
						Tools.shortToast(this, "两次输入的密码不一样请检查!");
					}
				}
			}
			break;
		case R.id.xieyi:
			startActivity(new Intent(getApplicationContext(),
					AgreementActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Countdown bound to one button. Each tick disables the button and shows the whole seconds
	 * left, so 59500 ms shows 59. When time runs out the button becomes clickable again with a
	 * retry label.
	 */
	static class TimeCount extends CountDownTimer {
		private Button code_btn;

		public TimeCount(long millisInFuture, long countDownInterval,
				Button code) {
			super(millisInFuture, countDownInterval);
			code_btn = code;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			code_btn.setText("重新验证");
			code_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			code_btn.setClickable(false);
			code_btn.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown and releases both SMS receivers and every registered SMSSDK event
		// handler.
		time.cancel();
		unregisterReceiver(smsReceiver);
		unregisterReceiver(smsMessageReceiver);
		SMSSDK.unregisterAllEventHandler();
	}

}
