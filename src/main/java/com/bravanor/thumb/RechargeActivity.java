/*
 * Lets the member top up their balance. The screen shows the stored balance, four preset amounts
 * that copy their text into the input field, and Alipay and WeChat Pay buttons. The Alipay path
 * pays directly and, on success, calls the static sendMessage, which reports the order, saves the
 * returned balance and closes the screen. The WeChat path first asks the server for an orderId
 * using the member id, the amount and pay type 2, then passes the parsed amount and that id to
 * WxPay. sendMessage reads the static mActivity and mPrice, so onCreate must have run before it is
 * called.
 */
package com.bravanor.thumb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.pay.AliPay;
import com.bravanor.thumb.pay.OrderModle;
import com.bravanor.thumb.pay.WxPay;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "RechargeActivity";
	/**
	 * Set in onCreate. paynotify and sendMessage use it as their context, and sendMessage finishes
	 * it after a successful top-up.
	 */
	public static RechargeActivity mActivity;
	//标题选择
	private TextView top_center,price1,price2,price3,price;
	private TextView recharge_money;//展示用户余额
	private ImageView top_left;
	//充值方式方式：支付宝，微信
	private LinearLayout wxLayout,aliLayout;
	//用户输入的金额
	private EditText input_money;
	private List<TextView> mTextViews = new ArrayList<TextView>();
	/**
	 * Holds the last chosen or typed amount. setTextBg and getMoney update it, and both payment
	 * paths send it. Because it is static, it keeps its value into later instances.
	 */
	private static String mPrice = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		//添加到退出程序栈
		ExitApplication.getInstanse().addActivity(this);
		mActivity = this;
		initView();
	}
	
	public void initView(){
		top_center = (TextView) findViewById(R.id.top_center);
		input_money = (EditText) findViewById(R.id.input_money);//输入金额
		top_left = (ImageView) findViewById(R.id.top_left);
		price = (TextView) findViewById(R.id.price);
		price1 = (TextView) findViewById(R.id.price1);
		price2 = (TextView) findViewById(R.id.price2);
		price3 = (TextView) findViewById(R.id.price3);
		recharge_money=(TextView) findViewById(R.id.recharge_money);
		aliLayout = (LinearLayout) findViewById(R.id.alipay);
		wxLayout = (LinearLayout) findViewById(R.id.wxpay);
		wxLayout.setOnClickListener(this);
		aliLayout.setOnClickListener(this);
		input_money.setOnClickListener(this);

		mTextViews.add(price);
		mTextViews.add(price1);
		mTextViews.add(price2);
		mTextViews.add(price3);

		//如果账户余额为空，默认设置为0元
		if(Tools.getString(getApplicationContext(), "balance").equals("null")){
			recharge_money.setText("您的账户余额：0元");
		}else{
			recharge_money.setText("您的账户余额："+Tools.getString(getApplicationContext(), "balance")+"元");
		}
		top_center.setText("余额充值");

		for (int i = 0; i < mTextViews.size(); i++) {
			mTextViews.get(i).setOnClickListener(this);
		}

		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setTextBg(int position){
		for (int i = 0; i < mTextViews.size(); i++) {
			if (i == position) {
				mTextViews.get(i).setBackground(getResources().getDrawable(R.drawable.my_monry_style));
				mPrice = mTextViews.get(i).getText().toString().trim();
				input_money.setText(mPrice);
			} else {
				mTextViews.get(i).setBackground(getResources().getDrawable(R.drawable.money_style));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.price:
			setTextBg(0);
			break;
		case R.id.input_money:
			setTextBg(5);
			break;
		case R.id.price1:
			setTextBg(1);
			break;
		case R.id.price2:
			setTextBg(2);
			break;
		case R.id.price3:
			setTextBg(3);
			break;
		case R.id.alipay:
			// getMoney first copies any typed text into mPrice; an empty result means no amount
			// was chosen or typed.
			if (getMoney().equals("")) {
				Tools.shortToast(getApplicationContext(), "请输入金额");
				return;
			}
			// The first argument is an empty string. Success reports the payment with type "1";
			// the failure callback does nothing.
			AliPay.getInstance(this).pay("", mPrice, new RequestFinishListener() {
				
				@Override
				public void onsuccess(String json) {
					sendMessage("1");
				}
				
				@Override
				public void onFail(String json) {

				}
			});
			break;
		case R.id.wxpay:
			if (getMoney().equals("")) {
				Tools.shortToast(getApplicationContext(), "请输入金额");
				return;
			}
			if(!Tools.isNetWorkConnected(getApplicationContext())){
				Tools.shortToast(getApplicationContext(), "网络未连接");
				return;
			}
			// WeChat Pay needs a server orderId first, and only this path checks the network.
			paynotify();

			break;

		default:
			break;
		}
	}

	private void paynotify() {
		HttpUtils  utils = new HttpUtils();
		RequestParams params = new RequestParams();
		int id = Tools.getInt(mActivity, "id");
		Log.i("TAG", "==id=="+id);
		params.addQueryStringParameter("memberId", String.valueOf(Tools.getInt(mActivity, "id")));
		// The raw field text is sent here, while gotopay uses mPrice, which getMoney has just
		// copied from the field.
		params.addQueryStringParameter("amount", input_money.getText().toString());
		params.addQueryStringParameter("payType", "2");
		//获取orderId
		utils.send(HttpRequest.HttpMethod.GET, "http://www.service-host.example/ydtu/app/charge/save.htm?", params,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String message) {
				Tools.shortToast(getApplicationContext(), "arg1==="+message);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// Only a result of SUCCESS leads to data.orderId and payment. Any other
					// result, or a parse error, only shows a toast.
					if(obj.getString("result").equals("SUCCESS")){
						JSONObject datajson = obj.getJSONObject("data");
						gotopay(datajson.getString("orderId"));
					}else{
						Tools.shortToast(getApplicationContext(), "return===");
					}
				} catch (JSONException e) {
					Tools.shortToast(getApplicationContext(), "JSONException==="+e);
					e.printStackTrace();
				}
			}

		});
	}

	private void gotopay(String orderId) {
		try {
			// Sets the type on the shared OrderModle singleton to 0 before WxPay starts.
			OrderModle.getInstance().setType(0);
			// Text that is not a number, such as "abc", throws NumberFormatException; the catch
			// shows a toast and no payment starts.
			Double wxprice = Double.valueOf(mPrice);
			WxPay.getInstance(this).Pay(wxprice,orderId);
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "请正确输入金额", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Reports a finished payment with AliPay's out-trade number, mPrice, the current date, the
	 * given type, the member id and result 1. On success, balance1 from the reply is saved as
	 * "balance", a toast is shown and mActivity is finished.
	 */
	public static void sendMessage(String type) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("orderId", AliPay.getOutTradeNo());
		params.put("amount", mPrice);
		params.put("orderTime",  Tools.getDate());
		params.put("type", type);
		params.put("tMemberId", Tools.getInt(mActivity, "id"));
		params.put("result", 1);
		com.bravanor.thumb.util.HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				Log.d(TAG, "通知成功");
				JSONObject object;
				try {
					object = new JSONObject(json);
					Tools
							.saveString(mActivity, "balance", object.getString("balance1"));
					Log.d("money", object.getString("balance1"));
					Tools.shortToast(mActivity, "充值成功");
					mActivity.finish();
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d(TAG, "解析错误");
				}
			}
			
			@Override
			public void onFail(String json) {
				if (json != null) {
					Tools.shortToast(mActivity, json);
				} else {
					Tools.shortToast(mActivity, "服务器异常");
				}
			}
		}, Constant.TO_PAY, params);
	}

	/**
	 * Trimmed, non-empty field text replaces mPrice, so "  50 " gives "50". An empty field returns
	 * mPrice unchanged, which may still hold an earlier amount.
	 */
	public String getMoney() {
		if (!input_money.getText().toString().trim().equals("")) {
			try {
				mPrice = input_money.getText().toString().trim();
			} catch (Exception e) {

			}
		}
		return mPrice;
	}

}
