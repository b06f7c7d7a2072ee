/*
 * Pays for a chosen number of months on one parking card and records the payment. The card's fee,
 * base end date, park, plate and ids come from intent extras, and a text watcher on the month
 * count keeps the total in money and the new end date in endTime up to date. The AliPay button
 * charges money and then calls monthPay, which posts the record and finishes with result 1002 so
 * the card list reloads. The WxPay button first asks the server for an order id in paynotify and
 * then starts the charge in gotopay.
 */
package com.bravanor.thumb;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.pay.AliPay;
import com.bravanor.thumb.pay.OrderModle;
import com.bravanor.thumb.pay.WxPay;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费
 * 
 */
public class MonthPayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and used as the Context for member-id lookups and toasts in monthPay's
	 * callbacks.
	 */
	public static MonthPayActivity mPayActivity;
	private TextView monthFee, stop_park, stop_date, top_center, mCarPlate;
	private ImageView top_left;
	private EditText number;
	private LinearLayout alipay;
	private LinearLayout wxPay;
	private double mMonthFee = 0;
	/**
	 * Current total for the chosen months; it starts at one month's fee to match the initial count
	 * of 1, and both pay buttons refuse a total of zero or below.
	 */
	private double money = 0;

	private String endDate = null;
	private String stopPark;
	private String id = null;
	private String carPlate = null;
 /**
  * Read as a string extra and sent unchanged to the order request in paynotify.
  */
 private String parkId ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_pay);
		ExitApplication.getInstanse().addActivity(this);
		mMonthFee = getIntent().getDoubleExtra("monthFee", 0);
		money = mMonthFee;
		mPayActivity = this;
		endDate = getIntent().getStringExtra("endTime");
		stopPark = getIntent().getStringExtra("stopPark");
		parkId = getIntent().getStringExtra("parkId");

		id = getIntent().getStringExtra("id");
		carPlate = getIntent().getStringExtra("carPlate");
		initView();
	}

	public void initView() {
		top_center = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		monthFee = (TextView) findViewById(R.id.monthFee);
		stop_park = (TextView) findViewById(R.id.stop_park);
		stop_date = (TextView) findViewById(R.id.stop_date);
		number = (EditText) findViewById(R.id.number);
		alipay = (LinearLayout) findViewById(R.id.month_alipay);
		wxPay = (LinearLayout) findViewById(R.id.month_wxpay);
		mCarPlate = (TextView) findViewById(R.id.carPlate);
		number.setText("1");
		stop_date.setText("截至时间：" + getEndDate(1));

		monthFee.setText("金额：" + mMonthFee);
		stop_park.setText("停车场：" + stopPark);
		top_center.setText("缴费");
		mCarPlate.setText("绑定车辆：" + carPlate);
		top_left.setOnClickListener(this);
		alipay.setOnClickListener(this);
		wxPay.setOnClickListener(this);
		number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!TextUtils.isEmpty(s)) {
					// Above 12 months the total is zeroed, but endTime keeps its last valid value.
					if (Integer.valueOf(s.toString()) > 12) {
						Tools.shortToast(getApplicationContext(), "最多选12月");
						money = 0;
					} else {
						// With a fee of 100.0 and a count of 3, the total becomes 300.0 and the
						// end date moves three months forward.
						money = mMonthFee
								* Integer.valueOf(s.toString());
						monthFee.setText("金额：" + money);
						stop_date.setText("截至时间："
								+ getEndDate(Integer.valueOf(s.toString())));
					}
				} else {
					// Clearing the field zeroes the total so neither pay button proceeds, while
					// endTime again keeps its previous value.
					money = 0;
					monthFee.setText("金额：");
					stop_date.setText("截至时间：");
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Holds the last date built by getEndDate; monthPay sends this value, so it reflects the most
	 * recent valid month count.
	 */
	private String endTime;

	/**
	 * Counts months from endDate and keeps its day of month. Because addMonth is at most 12, a
	 * single wrap into the next year is enough: a base month of 11 plus 3 gives 14, which becomes
	 * February of the following year.
	 */
	public String getEndDate(int addMonth) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date date = sdf.parse(endDate);
			c.setTime(date);
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			month += addMonth;
			if (month > 12) {
				year = year + 1;
				month = month - 12;
			}
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Setting the first of the target month before asking for its length keeps a day such
			// as 31 from rolling into the next month; the day is then clamped, so 31 becomes 28 or
			// 29 in February.
			c.set(year, month - 1, 1);
			day = Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			// Month and day are zero-padded to match the yyyy-MM-dd form used elsewhere.
			if (month < 10) {
				endTime = year + "-0" + month;
			} else {
				endTime = year + "-" + month;
			}
			if (day < 10) {
				endTime = endTime + "-0" + day;
			} else {
				endTime = endTime + "-" + day;
			}
			return endTime;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns null when endDate cannot be parsed, and endTime is not changed.
		return null;

	}

	public void monthPay(String payType) {
		// The total is worked out again from the field text; this local value shadows the money
		// field.
		double money = mMonthFee
				* Integer.valueOf(number.getText().toString().trim());

		RequestParams params = new RequestParams();
		params.put("orderId", AliPay.getOutTradeNo());
		params.put("amount", money);
		params.put("orderTime", Tools.getDate());
		params.put("result", 1);
		params.put("tMemberId", Tools.getInt(mPayActivity, "id"));
		params.put("payType", payType);
		params.put("tParkCarFee", money);
		params.put("endTime", endTime);
		params.put("id", id);
		HttpUtils.AsyncHttpPost(new RequestFinishListener() {

			public void onsuccess(String json) {
				Log.d("dd", json);
				// Result 1002 tells MonthCardActivity to clear and reload its cards.
				setResult(1002);
				finish();
			}

			public void onFail(String json) {

				if (json != null) {
					Tools.shortToast(mPayActivity, json);
				} else {
					Tools.shortToast(mPayActivity, "服务器异常");
				}
			}

		}, Constant.MONTH_PAY, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.month_alipay:
			if (money <= 0) {
				Tools.shortToast(getApplicationContext(), "请选择月数");

			} else {
				// The card is recorded with monthPay only after the AliPay charge reports success,
				// and a failed charge does nothing further.
				AliPay.getInstance(this).pay("", money + "",
						new RequestFinishListener() {
							@Override
							public void onsuccess(String json) {
								monthPay("1");
							}

							@Override
							public void onFail(String json) {
							}
						});
			}
			break;
		case R.id.month_wxpay:
			if (money <= 0) {
				Tools.shortToast(getApplicationContext(), "请选择月数");

			} else {
				// The order model's type is set before the order request so that the later WxPay
				// step can read it.
				OrderModle.getInstance().setType(2);
				paynotify(money);
			}
			break;

		}
	}

	private void paynotify(final double amount) {

		com.lidroid.xutils.HttpUtils utils = new com.lidroid.xutils.HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addQueryStringParameter("memberId",
				String.valueOf(Tools.getInt(getApplicationContext(), "id")));
		params.addQueryStringParameter("amount", String.valueOf(amount));
		params.addQueryStringParameter("payType", "1");
		// The month count is sent as raw field text, while amount is the total already checked in
		// onClick.
		params.addQueryStringParameter("num", number.getText().toString());
		params.addQueryStringParameter("timetype", "2");
		params.addQueryStringParameter("carPlate", carPlate);
		params.addQueryStringParameter("parkId", parkId);
		params.addQueryStringParameter("orginType", "5");

		utils.send(HttpRequest.HttpMethod.GET,
				"http://www.pay-server.example/ydtu/app/charge/save.htm?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
				Tools.shortToast(getApplicationContext(), "arg1===" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// The data field holds a nested JSON object given as a string, which
							// is parsed again to read orderId.
							if (obj.getString("result").equals("SUCCESS")) {
								String data = obj.getString("data");
								JSONObject data_obj = new JSONObject(data);
								// The charged amount is the money field as it stands when the
								// response arrives, not the captured amount argument.
								gotopay(amount,
										data_obj.getString("orderId"), money);
							} else {
								Tools.shortToast(getApplicationContext(),
										"=e.printStackTrace()==");

							}

						} catch (JSONException e) {

							// A missing key or malformed body lands here and shows a toast instead
							// of starting a charge.
							e.printStackTrace();
							Tools.shortToast(getApplicationContext(),
									"=e.printStackTrace()==" + e);
						}
					}
				});
	}

	/**
	 * 去支付
	 */
	protected void gotopay(double amount, String orderNum,
			double payAmount) {

		// Only payAmount and orderNum reach WxPay, and amount plays no part in the charge.
		WxPay.getInstance(this).Pay(payAmount, orderNum);
	}
}
