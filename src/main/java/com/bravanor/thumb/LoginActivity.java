/*
 * Runs the login screen. onCreate registers the activity with ExitApplication, opens the
 * "myconfig" preferences and calls initView, which prefills phone and password from those
 * preferences and routes every clickable view to onClick. The login button checks both fields and
 * calls login(), which posts the phone and an MD5 hash of the password to Constant.LOGIN. On
 * success it keeps only the phone, saves the parsed UserModel and the "isLogin" flag, opens
 * Home_Activity and closes this screen. Registration is started for result, and onActivityResult
 * copies the returned credentials into the fields.
 */
package com.bravanor.thumb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.UserModel;
import com.bravanor.thumb.pay.MD5Util;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.util.UserSaveUtil;
import com.loopj.android.http.RequestParams;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText edt_phone, edt_pwd;

	private Button login_btn, register_btn, pwd_btn;
	private TextView right_tv, center_tv;
	/**
	 * Holds the "myphone" and "mypwd" keys: initView reads them, a successful login rewrites them,
	 * and deleteLoginInfo blanks them.
	 */
	private SharedPreferences mSp ;
	private ImageView left_imv, right_imv ,imv_delete;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstanse().addActivity(LoginActivity.this);
		setContentView(R.layout.activity_login);
		// Must be opened before initView, because initView reads the stored phone and password
		// from it.
		mSp = getSharedPreferences("myconfig", Context.MODE_PRIVATE);

		initView();
	}

	public void initView() {

		login_btn = (Button) findViewById(R.id.login_btn);
		register_btn = (Button) findViewById(R.id.register_btn);
		pwd_btn = (Button) findViewById(R.id.pwd_btn);
		edt_phone = (EditText) findViewById(R.id.edt_code);
		edt_pwd = (EditText) findViewById(R.id.edit_pwd);

		left_imv = (ImageView) findViewById(R.id.top_left);
		imv_delete = (ImageView)findViewById(R.id.imv_delete);
		center_tv = (TextView) findViewById(R.id.top_center);
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_imv = (ImageView) findViewById(R.id.top_right);
		right_imv.setVisibility(View.GONE);

		center_tv.setText(R.string.login);
		edt_phone.setText(mSp.getString("myphone", ""));
		edt_pwd.setText(mSp.getString("mypwd", ""));

		right_tv.setVisibility(View.GONE);
		setOnListener(right_tv, login_btn, register_btn, pwd_btn, edt_phone,
				edt_pwd, left_imv, center_tv, right_imv,imv_delete);
		
		// Sets the first visibility of the delete icon from the prefilled phone, because the
		// watcher below reacts only to later edits.
		if(TextUtils.isEmpty(edt_phone.getText().toString().trim())){
			imv_delete.setVisibility(View.GONE);
		}else{
			imv_delete.setVisibility(View.VISIBLE);
		}
		
		edt_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear icon only while the trimmed phone text is non-empty; a field of
				// only spaces counts as empty.
				if(TextUtils.isEmpty(edt_phone.getText().toString().trim())){
					imv_delete.setVisibility(View.GONE);
				}else{
					imv_delete.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	/**
	 * Makes this activity the click handler of every view passed in; a view whose id has no case
	 * in onClick falls to default and does nothing.
	 */
	public void setOnListener(View... v) {
		for (int i = 0; i < v.length; i++) {
			v[i].setOnClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to the register screen started with request code 1001 that returned result
		// code 1002; any other result leaves the fields unchanged.
		if (requestCode == 1001 && resultCode == 1002) {
			edt_phone.setText(data.getStringExtra("phone"));
			edt_pwd.setText(data.getStringExtra("pwd"));

		}
	}

	public void login() {
		RequestParams params = new RequestParams();
		// Both values are trimmed, and the password is hashed as UTF-8 before it is sent, so the
		// plain text never goes into the request.
		String pwd = MD5Util.MD5Encode(edt_pwd.getText().toString().trim(),
				"utf-8");
		params.put("phone", edt_phone.getText().toString().trim());
		params.put("password", pwd);
		HttpUtils.AsyncHttpPost(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				
				SharedPreferences.Editor edit = mSp.edit();
				edit.putString("myphone", edt_phone.getText().toString()
						.trim());
				// The phone is kept for the next launch, while "mypwd" is removed, so the next
				// start prefills only the phone.
				edit.remove("mypwd");
				edit.commit();
				
				UserModel model = JsonUtils.shareJsonUtils()
						.parseJson2Obj(json, UserModel.class);
				Log.i("TAG", model.toString());

				Log.i("TAG", model.toString());

				UserSaveUtil.savaUserInfo(getApplicationContext(), model);

				startActivity(new Intent(getApplicationContext(),Home_Activity.class));
				// Sets the "isLogin" flag to true only after Home_Activity has been started; the
				// rl2 branch of onClick sets it to false.
				Tools.saveBoolean(getApplicationContext(), "isLogin", true);
				ExitApplication.getInstanse().exit();
				finish();

			}

			@Override
			public void onFail(String json) {
				// Shows the failure text when one is given; otherwise it shows a fixed
				// network-error message.
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "网络异常");
				}
			}
		}, Constant.LOGIN, params);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Hides the keyboard and opens Home_Activity as a guest: "isLogin" is false and "balance"
		// is "0". This screen is not finished.
		case R.id.rl2:
			Tools.manageSoftInput(getApplicationContext(), edt_pwd, true);
			Tools.manageSoftInput(getApplicationContext(), edt_phone, true);
			startActivity(new Intent(LoginActivity.this, Home_Activity.class));
			Tools.saveBoolean(getApplicationContext(), "isLogin", false);
			Tools.saveString(getApplicationContext(), "balance", "0");
			break;
		case R.id.imv_delete :
			deleteLoginInfo();
			break;
		case R.id.top_left:
			finish();
			break;
		case R.id.pwd_btn:
			Tools.manageSoftInput(getApplicationContext(), edt_pwd, true);
			Tools.manageSoftInput(getApplicationContext(), edt_phone, true);
			Intent intent = new Intent(LoginActivity.this,
					ForgetPwdActivity.class);
			// Passes "username" only when the phone field is non-empty. This check is untrimmed,
			// so a field of only spaces is still sent.
			if (!TextUtils.isEmpty(edt_phone.getText().toString())) {
				intent.putExtra("username", edt_phone.getText().toString());
			}
			startActivity(intent);
			break;
		case R.id.login_btn:

			Tools.manageSoftInput(getApplicationContext(), edt_pwd, true);
			Tools.manageSoftInput(getApplicationContext(), edt_phone, true);

			// If either trimmed field is empty, only a toast is shown and no request is made.
			if (TextUtils.isEmpty(edt_phone.getText().toString().trim())
					|| TextUtils.isEmpty(edt_pwd.getText().toString().trim())) {
				Tools.shortToast(getApplicationContext(), "帐号密码不能为空");
			} else {
				login();
			}
			break;
		case R.id.register_btn:
			Log.d("regisiter", "点击注册----");
			// Request code 1001 is the one onActivityResult checks for.
			startActivityForResult(new Intent(LoginActivity.this,
					RegisterActivity.class), 1001);

			break;
		default:
			break;
		}

	}
	
	/**
	 * Blanks both stored keys and both fields; clearing the phone text makes the watcher hide the
	 * delete icon.
	 */
	private void deleteLoginInfo(){
		SharedPreferences.Editor edit = mSp.edit();
		edit.putString("myphone", "");
		edit.putString("mypwd", "");
		edit.commit();
		edt_phone.setText("");
		edt_pwd.setText("");
	}
}
