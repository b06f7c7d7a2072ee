/*
 * Collects a name and an address for a car park the user wants opened and submits them with an
 * xUtils GET request. The submit button checks the name and then the address. Only when both are
 * filled does it show a progress bar and call send, passing that same progress bar so either
 * callback can dismiss it. Success shows a toast and closes the screen; failure shows a toast and
 * keeps what was typed.
 */
package com.bravanor.thumb;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class DrageActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mtop_left;
	private TextView mtop_center;
	private TextView mbt;
	private ProgressDialog progressdialog;
	/**
	 * An xUtils client, separate from the project's own HttpUtils; send creates a new one for each
	 * submission.
	 */
	private HttpUtils httputils;
	private EditText car_name;
	private EditText car_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drage);
		ExitApplication.getInstanse().addActivity(DrageActivity.this);
		initviews();
	}

	private void initviews() {
		mtop_center = (TextView) findViewById(R.id.top_center);
		car_position = (EditText) findViewById(R.id.car_position);
		mtop_left = (ImageView) findViewById(R.id.top_left);
		car_name = (EditText) findViewById(R.id.car_name);
		
		mbt = (TextView) findViewById(R.id.btn);
		mtop_center.setText("期望开通停车场");
		// Any touch event on the back icon, such as the first press, finishes the screen;
		// returning false leaves the event unconsumed.
		mtop_left.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		});
		mbt.setOnClickListener(new View.OnClickListener() {

			// Replaced by a new progress bar on every valid submit.
			private ProgreesBarUtils mProgreesBarUtils;

			@Override
			public void onClick(View v) {
				// Name is checked before address, so only the first empty field is reported.
				if (TextUtils.isEmpty(car_name.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入需要开通停车场的名字", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(car_position.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入需要开通停车场的位置", Toast.LENGTH_SHORT)
							.show();
				} else {
					mProgreesBarUtils = new ProgreesBarUtils(DrageActivity.this);
					mProgreesBarUtils.show();
					send(mProgreesBarUtils);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Finishes when the clicked view is the back icon; other ids do nothing.
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;

		default:
			break;
		}
	}

	private void send(final ProgreesBarUtils progressBar) {
		httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Both fields go out as query parameters, address first and name second, with the text as
		// typed and not trimmed.
		params.addQueryStringParameter("address", car_position.getText().toString());
		params.addQueryStringParameter("name", car_name.getText().toString());
		httputils.send(HttpRequest.HttpMethod.GET,
				"http://www.service.example/ydtu//expectPark/add.htm", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressBar.dismiss();
						Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressBar.dismiss();
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT)
								.show();
						// finish() only schedules the close, so showdialog still runs within this
						// callback.
						finish();
						showdialog();
					}
				});
	}

	protected void showdialog() {
	}
}
