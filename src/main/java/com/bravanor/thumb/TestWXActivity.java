/*
 * Sends one test charge-save request when the text view is tapped, and reports the outcome only as
 * toasts and log lines. The query carries the member id stored under the key "id", plus fixed
 * amount, payType, type, orginType, carPlate and parkId values. The response is parsed as JSON and
 * its "result" field is compared with "SUCCESS".
 */
package com.bravanor.thumb;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.bravanor.thumb.util.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TestWXActivity extends Activity {

	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_wx);

		tv = (TextView) findViewById(R.id.text);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendhttp();
			}
		});
	}

	protected void sendhttp() {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();

		// The id read here only feeds the log line; the memberId parameter reads the same key
		// again.
		int id = Tools.getInt(getApplicationContext(), "id");

		Log.i("TAG", "==id==" + id);
		params.addQueryStringParameter("memberId", String.valueOf(Tools.getInt(getApplicationContext(), "id")));
		params.addQueryStringParameter("amount", "0.5");
		params.addQueryStringParameter("payType", "4");
		params.addQueryStringParameter("type", "0");
		params.addQueryStringParameter("orginType", "5");
		params.addQueryStringParameter("carPlate", "粤A12345");
		params.addQueryStringParameter("parkId", "12");
			// send returns without waiting, and the outcome arrives later in one of the two
			// callbacks below.
			http.send(HttpRequest.HttpMethod.GET,
			"http://api.example/ydtu/app/charge/save.htm?", params,
			new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String msg) {
						// Failures such as a network or HTTP error show the library's message
						// text.
						Tools.shortToast(getApplicationContext(), "arg1==="+msg);
						Log.i("TAG", "arg1==="+msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Tools.shortToast(getApplicationContext(), "arg0==="+responseInfo);
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							// getString throws JSONException when "result" is missing. The
							// comparison is case-sensitive, so only the exact text "SUCCESS" takes
							// the first branch.
							String result = json.getString("result");
							if (result.equals("SUCCESS")) {
								Tools.shortToast(getApplicationContext(), "成功" + responseInfo.result);
								// Throws JSONException when "data" is absent or not an object. The
								// catch below then shows its toast after the success toast.
								json.getJSONObject("data");
							} else {
								Tools.shortToast(getApplicationContext(), "return===");
							}
						} catch (JSONException e) {
							Tools.shortToast(getApplicationContext(), "JSONException===" + e);
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.test_wx, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
