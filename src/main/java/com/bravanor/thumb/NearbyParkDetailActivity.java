/*
 * Shows one parking lot chosen in the list, lets a logged-in user save it as a favorite, and
 * starts navigation to it. onCreate reads the lot id and coordinates from the intent.
 * getNearbyParkDetail fetches the record into mParkDetail, and setView then fills the labels from
 * it. Collect and the navigation button act on that same id and those coordinates.
 */
package com.bravanor.thumb;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.NearbyParkDetailModel;
import com.bravanor.thumb.util.BNBaiduUtils;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

public class NearbyParkDetailActivity extends BaseActivity implements
		OnClickListener{
	private ImageView top_left;
	private TextView top_center;
	private TextView park_name;
	private TextView park_price;
	private TextView park_type;
	private TextView park_address;
	private TextView park_distance;
	private TextView park_num;
	private ImageView park_collect;
	private Button mNavigation;
	private ProgreesBarUtils mProgreesBarUtils;
	/**
	 * Coordinate strings exactly as the list screen sent them; X is passed to route planning in
	 * the place where the list screen passes longitude.
	 */
	private String position_X,position_Y;
	/**
	 * Lot id from the intent; it is 0 when the extra is missing.
	 */
	private int id;
	private NearbyParkDetailModel.ParkDetail mParkDetail;
	
	private static final String TAG = "NearbyParkDetailActivity";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_detail);
		ExitApplication.getInstanse().addActivity(this);
		BNBaiduUtils.getInstance().initBaudu(this);
		id = getIntent().getIntExtra("id", 0);
		position_X = getIntent().getStringExtra("position_x");
		position_Y = getIntent().getStringExtra("position_y");
		mProgreesBarUtils = new ProgreesBarUtils(this);
		initView();
		// The detail request runs only when a network is connected; otherwise the labels keep
		// their layout text.
		if (Tools.isNetWorkConnected(getApplicationContext())) {
			mProgreesBarUtils.show();
			getNearbyParkDetail();
		}else {
			Tools.shortToast(getApplicationContext(), "网络未连接");
		}
	};
	public void initView() {
		park_collect = (ImageView) findViewById(R.id.park_collect);
		mNavigation = (Button) findViewById(R.id.navigation);
		top_center = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		park_address = (TextView) findViewById(R.id.park_address);
		park_distance = (TextView) findViewById(R.id.park_distance);
		park_name = (TextView) findViewById(R.id.park_name);
		park_num = (TextView) findViewById(R.id.park_num);
		park_price = (TextView) findViewById(R.id.park_price);
		park_type = (TextView) findViewById(R.id.park_type);
		top_center.setText("附近停车场");
		top_left.setOnClickListener(this);
		mNavigation.setOnClickListener(this);
		park_collect.setOnClickListener(this);
	}
	/**
	 * Requires mParkDetail to be set, so it is called only from the detail request's success
	 * callback.
	 */
	public void setView() {
		park_address.setText(mParkDetail.getAddress());
		// The server's msg1 field is shown as the distance in kilometres.
		park_distance.setText("距您所在位置"+mParkDetail.getMsg1()+"km");
		park_name.setText(mParkDetail.getParkName());
		// The server may send the text "null" for the space count, which is shown as 0.
		if (mParkDetail.getParkCarNum().equals("null")) {
			park_num.setText("0");
		}else {
			park_num.setText(mParkDetail.getParkCarNum());
		}
		// An empty rate or the text "null" is shown as a no-fee-information message.
		if (TextUtils.isEmpty(mParkDetail.getRate())||mParkDetail.getRate().equals("null")) {
			park_price.setText("暂无收费信息");
		}else {
			park_price.setText(mParkDetail.getRate());
		}
		// Type code 1 is shown as an indoor lot and 2 as an outdoor lot; any other code leaves the
		// label unchanged.
		if (mParkDetail.getType().equals("1")) {
			park_type.setText("室内停车场");
		}else if (mParkDetail.getType().equals("2")) {
			park_type.setText("室外停车场");
		}
	}
	public void getNearbyParkDetail() {
			RequestParams params = new RequestParams();
			params.put("id", id);
			// These are the same coordinate parameters the list request sends, so the server can
			// compute the distance shown in msg1.
			params.put("position_X", MainApplication.getLongitude());
			params.put("position_Y", MainApplication.getLatitude());
			HttpUtils.AsyncHttpGet(new RequestFinishListener() {
				
				@Override
				public void onsuccess(String json) {
					Log.d(TAG, json);
					NearbyParkDetailModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, NearbyParkDetailModel.class);
					mParkDetail = model.getData();
					setView();
					mProgreesBarUtils.dismiss();
				}
				
				@Override
				public void onFail(String json) {
					mProgreesBarUtils.dismiss();
					// The server's own failure text is shown when one arrives; otherwise a generic
					// network-error toast is shown.
					if (json!=null) {	
						Tools.shortToast(getApplicationContext(), json);	
					}else {
						Tools.shortToast(getApplicationContext(), "网络异常");
					}
				}
			}, Constant.PARK_DETAIL, params);
	}

	/**
	 * Saves this lot for the member id stored locally under "id". Success shows a toast without
	 * reading the response body.
	 */
	public void Collect() {
		mProgreesBarUtils.show();
		RequestParams params = new RequestParams();
		params.put("memberid", Tools.getInt(getApplicationContext(), "id"));
		params.put("companyParkId", id);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				mProgreesBarUtils.dismiss();
				Tools.shortToast(getApplicationContext(),"收藏成功");
			}
			
			@Override
			public void onFail(String json) {
				mProgreesBarUtils.dismiss();
				if (json!=null) {	
					Tools.shortToast(getApplicationContext(), json);	
				}else {
					Tools.shortToast(getApplicationContext(), "网络异常");
				}
			}
		}, Constant.PARK_CELLCT, params);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.park_collect:
			// Saving is offered only when the stored isLogin flag is true; otherwise a toast asks
			// the user to log in.
			if (!Tools.getBoolean(getApplicationContext(), "isLogin")) {
				Tools.shortToast(getApplicationContext(), "登陆后才可收藏");
			}else{
				  Collect();			
			}
			break;
		case R.id.navigation:
			// The progress dialog is shown and the helper is passed along with X, then Y, to the
			// route-planning call.
			mProgreesBarUtils.show();
			BNBaiduUtils.getInstance().routeplanToNavi(CoordinateType.WGS84,Double.valueOf(position_X),Double.valueOf(position_Y),NearbyParkDetailActivity.this, mProgreesBarUtils);
			break;
		case R.id.top_left:
			finish();
			break;
		default:
			break;
		}
	}
}
