/*
 * First step of password recovery: it checks the phone number, sends an SMS code, verifies it, and
 * then opens ForgetPwdTwoActivity with the phone number. onCreate builds the views, pre-fills the
 * phone from the "username" extra, registers an SMSSDK event handler and creates a 60-second
 * countdown on the code button. SMSSDK events are forwarded as Messages to a Handler, which reacts
 * to each event type. The code button runs checkPhone, which starts the countdown and requests a
 * code. The next-step button submits the code, and a completed submit event moves to the second
 * screen. onDestroy cancels the countdown and unregisters the handlers.
 */
package com.bravanor.thumb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

/**
 * 忘记密码
 * */
public class ForgetPwdActivity  extends BaseActivity implements View.OnClickListener{
	private ImageView left_imv,right_imv;
	private TextView center_tv,right_tv;
	private Button back_pwd_btn,pwd_code_btn;
	private EditText edit_pwd_code;
	private String phoneNum;
	/**
	 * Countdown bound to pwd_code_btn; created in onCreate with a 60000 ms total and 1000 ms
	 * ticks.
	 */
	private RegisterActivity.TimeCount time;
	private EditText edit_findpwd_phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd);
		ExitApplication.getInstanse().addActivity(this);
		initView();
		getdata();
		setRegister();
		// Created last in onCreate; checkPhone and onDestroy both use it without a null check.
		time=new RegisterActivity.TimeCount(60000L, 1000L,pwd_code_btn);
	}
	private void getdata() {
		String username=getIntent().getStringExtra("username");
		// An empty or missing "username" extra leaves the phone field unchanged.
		if(!TextUtils.isEmpty(username)){
			edit_findpwd_phone.setText(username);
		}
	}
	
	public void initView(){
		left_imv=(ImageView) this.findViewById(R.id.top_left);
		center_tv=(TextView) this.findViewById(R.id.top_center);
		right_tv=(TextView) this.findViewById(R.id.right_tv);
		right_imv=(ImageView) this.findViewById(R.id.top_right);
		back_pwd_btn=(Button) this.findViewById(R.id.back_pwd_btn);
		edit_pwd_code=(EditText) this.findViewById(R.id.edit_pwd_code);
		pwd_code_btn=(Button) this.findViewById(R.id.pwd_code_btn);
		edit_findpwd_phone=(EditText) this.findViewById(R.id.edit_findpwd_phone);
		right_imv.setVisibility(View.GONE);
		right_tv.setVisibility(View.VISIBLE);
		center_tv.setText(R.string.forget_password);
		right_tv.setText(R.string.login);
		// The title text and right image get this listener too, but onClick ignores their ids
		// through its default case.
		setOnListener(left_imv,center_tv,right_imv,right_tv, back_pwd_btn, pwd_code_btn);
	}
	public void setOnListener(View...v){
		for (int i = 0; i < v.length; i++) {
			v[i].setOnClickListener(this);
		}
	}
	public void setRegister() {
		// SMSSDK is initialised for this context before the event handler is registered.
		SMSSDK.initSDK(this, "YOUR_SMS_APP_KEY",
				"YOUR_SMS_APP_SECRET");
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// afterEvent packs event, result and data into arg1, arg2 and obj, so
				// handleMessage can unpack them on the thread this Handler was created on.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};

		SMSSDK.registerEventHandler(eh);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			Log.e("event", "event=" + event);
			// Any result other than complete treats data as a Throwable, prints its stack trace
			// and shows an error toast.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// After a successful code submission, this screen finishes and the next one
					// receives phoneNum, the value captured when the code button was last tapped.
					finish();
					Intent intent = new Intent(getApplicationContext(),
							ForgetPwdTwoActivity.class);
					intent.putExtra("phone",phoneNum );
					startActivity(intent);
					// 提交验证码成功
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					// 获取验证码成功
					Tools.shortToast(getApplicationContext(), "验证码已经发送");
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
					// 返回支持发送验证码的国家列表
					Tools.shortToast(getApplicationContext(), "获取国家列表成功");
				}
			} else {
				((Throwable) data).printStackTrace();
				Tools.shortToast(getApplicationContext(), "验证码错误!");
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.right_tv:
			finish();
			startActivity(new Intent(this,LoginActivity.class));
			break;
		case R.id.pwd_code_btn:
			// phoneNum is captured here and reused by checkPhone, the SMS calls and the next step;
			// it is not re-read from the field later.
			phoneNum=edit_findpwd_phone.getText().toString();
			Log.i("ws", phoneNum);
			if(!TextUtils.isEmpty(phoneNum)){
				checkPhone();
			}else{
				Tools.shortToast(this, "手机号码不能为空！");
			}
			break;
		case R.id.back_pwd_btn:
			if(TextUtils.isEmpty(edit_findpwd_phone.getText().toString())){
				 Tools.shortToast(getApplicationContext(), "请填写电话号码");
			 }else if(TextUtils.isEmpty(edit_pwd_code.getText().toString().trim())){
				 Tools.shortToast(getApplicationContext(), "请填写验证码");
			 }else{
				 // Submits the code under country code 86; the outcome arrives through the Handler
				 // as EVENT_SUBMIT_VERIFICATION_CODE.
				 SMSSDK.submitVerificationCode("86", phoneNum,edit_pwd_code.getText().toString().trim());
			 }
			break;
		default:
			break;
		}
	}
	//发送请求手机号后台的注册手机号是否存在
	public void checkPhone(){
 
		RequestParams params = new RequestParams();
		params.put("phone", phoneNum);
		// The callbacks are used the other way round from the others: success only shows a toast,
		// while a failure with a non-null body starts the countdown and requests an SMS code.
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				Tools.shortToast(getApplicationContext(), "请填写正确注册帐号");
			}
			@Override
			public void onFail(String json) {
				
				if (json != null) {
					// The countdown starts before the code request so the button timer begins at
					// once.
					time.start();
					SMSSDK.getVerificationCode("86", phoneNum);
				}else{
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constant.CHECK_PHONE, params);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown and removes all SMSSDK event handlers so no events reach this
		// finished activity.
		time.cancel();
		SMSSDK.unregisterAllEventHandler();
	}

}
