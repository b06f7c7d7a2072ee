/*
 * Lets the user tick one or both feedback checkboxes and sends that choice to the server as a GET
 * request. onCreate registers the activity with ExitApplication and wires the back image and the
 * commit text to onClick. onResume creates the HttpUtils client, and senhttprequest creates one if
 * it is still null before calling sendfeedback. sendfeedback turns the checkbox state into a
 * content code, shows a progress bar, and sends content and memberId to Constant.FEEDBACK. Its
 * callback dismisses the bar, then shows a toast on failure or a two-button dialog on success.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.AlertDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced with a new client in every onResume; senhttprequest covers the case where it is
	 * still null.
	 */
	private HttpUtils httputils = null;

	private CheckBox mFeedback_checkBox1;

	private CheckBox mFeedback_checkBox2;

	/**
	 * Holds the code built from the checkboxes; sendfeedback writes it just before adding it as a
	 * query parameter.
	 */
	private String content;

	/**
	 * A new instance is created for each submission, and the callbacks dismiss whichever instance
	 * was assigned last.
	 */
	private ProgreesBarUtils mProgreesBarUtils;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		// Registering with ExitApplication lets exit() in the success dialog close this screen
		// together with the other registered activities.
		ExitApplication.getInstanse().addActivity(this);

		initviews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and before any click can arrive, so httputils is normally
		// set by the time senhttprequest runs.
		httputils = new HttpUtils();

	}

	private void initviews() {

		// 标题栏文本
		TextView toptext = (TextView) findViewById(R.id.top_center);
		TextView Mcommit=(TextView)findViewById(R.id.commit);

		mFeedback_checkBox1 = (CheckBox) findViewById(R.id.feedback_checkBox1);
		mFeedback_checkBox2 = (CheckBox) findViewById(R.id.feedback_checkBox2);

		toptext.setText("错误反馈");// 标题栏的中间位置的文字
		ImageView mimageleft = (ImageView) findViewById(R.id.top_left);

		mimageleft.setOnClickListener(this);
		Mcommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.commit:
				senhttprequest(); //提交错误反馈
			
			break;
		default:
			break;
		}
	}

	/**
	 * 判断网络请求是否已经存在httputils，若没有，就新建，让这一步将用户的输入信息提交 。
	 */
	private void senhttprequest() {
		// Both branches end in sendfeedback; the only difference is whether a client has to be
		// created first.
		if (httputils == null) {
			httputils = new HttpUtils();
			sendfeedback();
		} else {
			sendfeedback();
		}

	}

	/**
	 * 通过HttpUtils提交用户的反馈信息
	 */
	private void sendfeedback() {
		RequestParams params = new RequestParams();
		// The member id is read through Tools under the key "id" and sent as a decimal string.
		int memberId = Tools.getInt(getApplicationContext(), "id");

		// The both-checked case is tested first so that it wins: both ticked gives "12", only the
		// first gives "1", only the second gives "2". With neither ticked, a toast is shown and
		// the method returns before any progress bar or request exists.
		if (mFeedback_checkBox1.isChecked()
				&& mFeedback_checkBox2.isChecked()) {
			content = "12";
		} else if (mFeedback_checkBox1.isChecked()) {
			content = "1";
		} else if (mFeedback_checkBox2.isChecked()) {
			content = "2";
		} else {
			Toast.makeText(getApplicationContext(), "请选择反馈信息再提交",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The bar is shown only after validation passes, so the early return leaves nothing to
		// dismiss.
		mProgreesBarUtils = new ProgreesBarUtils(this);
		mProgreesBarUtils.show();
		params.addQueryStringParameter("content", content);
		params.addQueryStringParameter("memberId", String.valueOf(memberId));
		// Both values travel in the GET query string; the success and failure callbacks each
		// dismiss the progress bar first.
		httputils.send(HttpRequest.HttpMethod.GET, Constant.FEEDBACK, params,
				new RequestCallBack<String>() {

					public void onFailure(HttpException error, String msg) {
						Log.i("TAG", msg.toString());
						mProgreesBarUtils.dismiss();
						Toast.makeText(getApplicationContext(), "提交失败,请检查您的网络连接",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						mProgreesBarUtils.dismiss();
						
						AlertDialog dialog = new AlertDialog(FeedBackActivity.this).builder();
						dialog.setPositiveButton("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Closes every activity registered with ExitApplication, then
								// starts Home_Activity and finishes this one.
								ExitApplication.getInstanse().exit();
								Intent intent = new Intent(FeedBackActivity.this,Home_Activity.class);
								startActivity(intent);
								finish();
								
							}
						});
						dialog.setNegativeButton("返回", new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// The negative button closes only this screen and leaves the other
								// activities as they are.
								finish();
							}
						});
						
						dialog.setMsg("您已提交成功");
						dialog.show();
					}
				});

	}

}
