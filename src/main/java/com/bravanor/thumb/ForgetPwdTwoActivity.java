/*
 * Second step of password recovery: takes the phone number from the "phone" extra and collects a
 * new password twice. onClick checks that both fields are non-empty after trimming, that the raw
 * texts match and that the raw length is at least 8. Only then does submitNewPwd post the phone
 * and an MD5 hash of the trimmed password to Constant.FIND_PASSWORD. Success shows a toast and
 * finishes; failure shows the server's text or a fallback.
 */
package com.bravanor.thumb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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
 * 忘记密码下一步
 * */
public class ForgetPwdTwoActivity  extends BaseActivity implements View.OnClickListener{
	private ImageView left_imv,right_imv;
	private TextView center_tv;
	private Button forget_pwd_btn;
	
	private EditText edt_pwd_one,edt_pwd_twos;
	private TextView right_tv;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE ); 
		setContentView(R.layout.activity_pwd_two);
		ExitApplication.getInstanse().addActivity(this);
		// Null if the activity is started without a "phone" extra; it is sent as is.
		phone =getIntent().getStringExtra("phone");	
		initView();
		
	}
	
	public void initView(){
		left_imv=(ImageView) this.findViewById(R.id.top_left);
		center_tv=(TextView) this.findViewById(R.id.top_center);
		right_imv=(ImageView) this.findViewById(R.id.top_right);
		
		edt_pwd_twos=(EditText) this.findViewById(R.id.edt_pwd_twos);
		edt_pwd_one=(EditText) this.findViewById(R.id.edt_pwd_one);
		forget_pwd_btn=(Button) this.findViewById(R.id.forget_pwd_btn);		
		right_imv.setVisibility(View.GONE);
		center_tv.setText(R.string.forget_password);
		// Only the back image and the submit button are wired to onClick.
		setOnListener(left_imv,forget_pwd_btn);
	}
	public void setOnListener(View...v){
		for (int i = 0; i < v.length; i++) {
			v[i].setOnClickListener(this);
		}
	}
	public void submitNewPwd(){
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// The trimmed first field is hashed with MD5Util as UTF-8, while the checks in onClick use
		// the untrimmed text: "  abcdefgh" passes the length check and is sent as the hash of
		// "abcdefgh".
		params.put("password", MD5Util.MD5Encode(edt_pwd_one.getText().toString().trim(), "utf-8"));
		HttpUtils.AsyncHttpPost(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				Tools.shortToast(getApplicationContext(),"修改成功" );
				// Finishing returns to whatever lies below; ForgetPwdActivity already finished
				// itself before starting this screen.
				finish();
			}
			
			@Override
			public void onFail(String json) {
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				}else{
					Tools.shortToast(getApplicationContext(), "网络异常");	
				}
			}
		}, Constant.FIND_PASSWORD, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.forget_pwd_btn:
			 // Checks run in order and stop at the first failure: "abc12345" in both fields is 8
			 // characters and is submitted, while "abc1234" in both gets the length message.
			 if(TextUtils.isEmpty(edt_pwd_one.getText().toString().trim())||
					 TextUtils.isEmpty(edt_pwd_twos.getText().toString().trim())){
				 Tools.shortToast(getApplicationContext(), "请填写完整");
			 }else if(!edt_pwd_one.getText().toString().equals(edt_pwd_twos.getText().toString())){
				Tools.shortToast(getApplicationContext(), "两次密码不一致");
			}else if(edt_pwd_one.getText().toString().length()<8){
				Tools.shortToast(getApplicationContext(), "密码长度不能少于8位");
			}else{
				submitNewPwd();
			}
			break;
		default:
			break;
		}
	}

}
