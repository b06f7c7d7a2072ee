/*
 * Lets the user change the password: onClick reads and checks the three fields, then submitNewPwd
 * posts the old password, the new one and its repeat, each MD5-hashed, with the stored user id.
 * onClick copies the inputs into old_pwd, new_pwd and new_pwd2, so submitNewPwd must only run
 * after that step. On success the screen closes; on failure it stays open and shows a toast.
 */
package com.bravanor.thumb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.pay.MD5Util;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

/**
 * 修改密码界面
 * 
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	private TextView center_tv;
	private ImageView left_imv;
	private ImageView right_imv;
	private EditText old_pwd_edt, new_pwd_edt, new_pwd_edt2;
	private Button change_pwd_btn;

	private String old_pwd, new_pwd, new_pwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstanse().addActivity(this);
		setContentView(R.layout.activity_change_pwd);

		initView();

	}

	/**
	 * initView Layout
	 */
	public void initView() {
		left_imv = (ImageView) findViewById(R.id.top_left);
		center_tv = (TextView) findViewById(R.id.top_center);
		right_imv = (ImageView) findViewById(R.id.top_right);

		change_pwd_btn = (Button) findViewById(R.id.change_pwd_btn);
		old_pwd_edt = (EditText) findViewById(R.id.old_pwd_edt);
		new_pwd_edt = (EditText) findViewById(R.id.new_pwd_edt);
		new_pwd_edt2 = (EditText) findViewById(R.id.new_pwd_edt2);
		// The right header icon is hidden; setOnListener still registers it, but onClick has no
		// case for it.
		right_imv.setVisibility(View.GONE);

		center_tv.setText("修改密码");
		setOnListener(left_imv, center_tv, right_imv, change_pwd_btn);
	}

	/**
	 * Makes this activity the click listener of each given view; onClick tells them apart by id,
	 * and views with no matching case, such as the title, do nothing.
	 */
	public void setOnListener(View... v) {
		for (int i = 0; i < v.length; i++) {
			v[i].setOnClickListener(this);
		}
	}

	/**
	 * 提交新密码
	 */
	public void submitNewPwd() {

		RequestParams params = new RequestParams();

		params.put("id", Tools.getInt(getApplicationContext(), "id"));
		// Each value is hashed from its trimmed text as UTF-8 bytes, so the plain text is not
		// sent; the repeat is sent too, even though onClick has already checked that it matches.
		params.put("oldPassword", MD5Util.MD5Encode(old_pwd, "utf-8"));
		params.put("newPassword", MD5Util.MD5Encode(new_pwd, "utf-8"));
		params.put("rnewPassword", MD5Util.MD5Encode(new_pwd2, "utf-8"));
		HttpUtils.AsyncHttpPost(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Tools.shortToast(getApplicationContext(), "修改密码成功");
				finish();
			}

			@Override
			public void onFail(String json) {
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "网络异常");

				}
			}
		}, Constant.EDIT_PASSWORD, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;

		case R.id.change_pwd_btn:
			old_pwd = old_pwd_edt.getText().toString().trim();
			new_pwd = new_pwd_edt.getText().toString().trim();
			new_pwd2 = new_pwd_edt2.getText().toString().trim();
			// The checks run in order: all three fields filled, then the two new entries equal,
			// then at least 8 characters; only the first check that fails shows its toast.
			if (!TextUtils.isEmpty(old_pwd) && !TextUtils.isEmpty(new_pwd)
					&& !TextUtils.isEmpty(new_pwd2)) {
				if(new_pwd.equals(new_pwd2)){

					// Length is counted after trimming, so "abc1234" (7 characters) is refused
					// while "abcd1234" (8) is sent; the null test always passes here, because
					// isEmpty has already passed.
					if (new_pwd != null && new_pwd.length() >= 8) {
						submitNewPwd();
					} else {
						Tools.shortToast(getApplicationContext(), "密码不能少于8位");
					}
					
				}else{
					Tools.shortToast(getApplicationContext(), "两次密码不一致");
				}
				
			} else {
				Tools.shortToast(getApplicationContext(), "请填写完整");
			}
			break;
		}
	}
}
