/*
 * Shows one parking record. onCreate reads the record id from the intent, binds the views,
 * prepares the Baidu navigation helper and, only when the network is up, requests the record from
 * the server. The async callback parses the reply, keeps its first result in mDetailsResult and
 * fills the views through setView. Until that callback runs, mDetailsResult is null, so the
 * navigation button checks it before starting route planning to the stored position. Request
 * failures only show a toast.
 */
package com.bravanor.thumb;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.StopRecordDetailsModel;
import com.bravanor.thumb.util.BNBaiduUtils;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

// 停车记录详情
public class RecordDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView top_center;
	private ImageView top_left;// 顶部导航条
	private TextView tv_surplus;// 地址
	private TextView orderId;// 订单号
	private TextView record_price;// 应缴费
	private TextView stop_time;// 入场时间
	private TextView how_stop_time;// 停车时长
	private TextView park_type;// 车场类型
	private TextView pay_type;// 缴费类型
	private TextView record_park_name;// 停车场名字
	private TextView record_carplate;// 车牌号
	private Button record_gps;// 导航
	private StopRecordDetailsModel.RecordDetailsResult mDetailsResult;// 停车详情
	/**
	 * Maps the server's charge type code to its label and is filled in onCreate before any
	 * request. A code not listed here gives null to pay_type.
	 */
	private Map<String,String> map = new HashMap<String,String>();
	/**
	 * Record id taken from the intent extra "id" and sent as the only request parameter.
	 */
	private String id;
	private ProgreesBarUtils mProgreesBarUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		ExitApplication.getInstanse().addActivity(this);
		// 支付类型
		map.put("0", "现金");
		map.put("1", "免付费");
		map.put("2", "电子付费");
		// 获取intent里面的停车记录详情id
		id = getIntent().getStringExtra("id");
		mProgreesBarUtils = new ProgreesBarUtils(this);
		initView();
		BNBaiduUtils.getInstance().initBaudu(this);
		// Without a network no request is sent, so the views keep their layout text and
		// mDetailsResult stays null.
		if (Tools.isNetWorkConnected(getApplicationContext())) {
			// 获取停车记录详情数据
			getStopRecordDetails();
		} else {
			Tools.shortToast(getApplicationContext(), "网络未连接");
		}
	}

	public void initView() {
		top_center = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		tv_surplus = (TextView) findViewById(R.id.record_address);
		orderId = (TextView) findViewById(R.id.orderId);
		record_price = (TextView) findViewById(R.id.record_price);
		park_type = (TextView) findViewById(R.id.park_type);
		how_stop_time = (TextView) findViewById(R.id.how_stop_time);
		stop_time = (TextView) findViewById(R.id.stop_time);
		pay_type = (TextView) findViewById(R.id.pay_type);
		record_park_name = (TextView) findViewById(R.id.record_park_name);
		record_gps = (Button) findViewById(R.id.record_gps);
		record_carplate = (TextView) findViewById(R.id.record_carplate);

		top_center.setText("停车记录");
		top_left.setOnClickListener(this);
		record_gps.setOnClickListener(this);
	}

	//设置UI详情
	public void setView() {
		tv_surplus.setText(mDetailsResult.getAddress());
		orderId.setText(mDetailsResult.getOrderId());
		record_price.setText(mDetailsResult.getActualPay() + "元");
		// Type "1" shows indoor and "2" outdoor; any other value leaves park_type with its layout
		// text.
		if (mDetailsResult.getType().equals("1")) {

			park_type.setText("室内停车场");
		} else if (mDetailsResult.getType().equals("2")) {

			park_type.setText("室外停车场");
		}
		pay_type.setText(map.get(mDetailsResult.getChargeType()));
		// A missing duration arrives as the text "null". The row is then hidden, though its text
		// is still set on the next line.
		if(mDetailsResult.getStopTime().equals("null")){
			how_stop_time.setVisibility(View.GONE);
		}
		how_stop_time.setText(mDetailsResult.getStopTime());
		stop_time.setText(mDetailsResult.getInTime());
		record_park_name.setText(mDetailsResult.getParkName());
		record_carplate.setText(mDetailsResult.getCarPlate());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		how_stop_time.setVisibility(View.VISIBLE);
	}

	// 获取停车记录详情数据
	public void getStopRecordDetails() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Log.d("tag", json);
				// 解析停车记录详情model
				StopRecordDetailsModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json,
						StopRecordDetailsModel.class);
				// Only the first entry of the msg list is shown, so the reply must hold at least
				// one entry; get(0) on an empty list throws.
				mDetailsResult = model.getMsg().get(0);
				// 设置UI
				setView();
			}

			@Override
			public void onFail(String json) {
				// Shows the server's message when one is given, else a generic server error text.
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constant.STOP_RECORD_DETAILS, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.record_gps:
			// A tap before a successful detail request finds no record and stops here. Otherwise
			// positionX and positionY are converted to doubles and passed as WGS84 coordinates,
			// together with this activity and the progress bar helper.
			if(mDetailsResult==null){
				Toast.makeText(this, "没有停车记录", Toast.LENGTH_SHORT).show();
				return;
			}
			//开始百度地图导航
			BNBaiduUtils.getInstance().routeplanToNavi(BNRoutePlanNode.CoordinateType.WGS84, Double.valueOf(mDetailsResult.getPositionX()), Double.valueOf(mDetailsResult.getPositionY()),this, mProgreesBarUtils);
			break;
		default:
			break;
		}
	}

}
