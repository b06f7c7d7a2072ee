/*
 * Lists the member's coupons for viewing. It asks the server for the first page, sorts the results
 * by end time and shows them. When there is no network, no coupon or a failed request, it shows
 * the empty-state layout rl_coupon instead. The request callbacks alone set mCouponResults and
 * attach CouponAdapter, whose methods all read that field. Rows have no click handler and the back
 * icon just finishes without setting a result.
 */
package com.bravanor.thumb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.CouponModel;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 优惠券界面
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {
	private TextView top_center;
	private ImageView top_left;
	private ListView coupon_list;
	/**
	 * Set and sorted only in the success callback with a non-empty list; the adapter is created
	 * after that, never before.
	 */
	private List<CouponModel.CouponResult> mCouponResults;
	private ProgreesBarUtils mProgreesBarUtils; // 进度条
	private int page = 1;
	private int pageSize = 50;
	private RelativeLayout rl_coupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		ExitApplication.getInstanse().addActivity(CouponActivity.this);
		mProgreesBarUtils = new ProgreesBarUtils(CouponActivity.this);

		initView();

		// Without a connection no request is made and the list keeps no adapter.
		if (Tools.isNetWorkConnected(getApplicationContext())) { // 判断网络是否可用

			getCouponList();
		} else {
			Tools.shortToast(getApplicationContext(), "网络未连接");
			rl_coupon.setVisibility(View.VISIBLE);

		}
	}

	public void initView() {

		top_center = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);

		rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
		coupon_list = (ListView) findViewById(R.id.coupon_list);
		top_center.setText("优惠券");

		top_left.setOnClickListener(this);

	}

	// 获取优惠券列表
	public void getCouponList() {
		// Shown before the request and dismissed in each callback.
		mProgreesBarUtils.show();

		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
		params.put("pageNo", page);
		params.put("pageSize", pageSize);

		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {

				Log.d("test", json);

				CouponModel mCouponModel = JsonUtils.shareJsonUtils()
						.parseJson2Obj(json, CouponModel.class);

				// Zero coupons keeps the list empty and reveals rl_coupon instead.
				if (mCouponModel.getMsg().size() == 0) {
					// 没有优惠券

					rl_coupon.setVisibility(View.VISIBLE);

				} else {
					mCouponResults = mCouponModel.getMsg();
					Collections.sort(mCouponResults,
							new Comparator<CouponModel.CouponResult>() {
								@Override
								public int compare(CouponModel.CouponResult lhs,
										CouponModel.CouponResult rhs) {
									// This is string comparison of end times: zero-padded values
									// of equal length sort in numeric order, while "9" would
									// follow "10".
									return lhs.getEndTime().compareTo(
											rhs.getEndTime());
								}
							});

					rl_coupon.setVisibility(View.GONE);
					// A new adapter is built over the sorted field, so row i shows the i-th coupon
					// in end-time order.
					coupon_list.setAdapter(new CouponAdapter());

				}

				mProgreesBarUtils.dismiss();
			}

			@Override
			public void onFail(String json) {
				mProgreesBarUtils.dismiss();
				rl_coupon.setVisibility(View.VISIBLE);
				// A body with the failure selects the no-coupons toast; a null body selects the
				// server-error toast.
				if (json != null) {
					Tools.shortToast(getApplicationContext(), "您暂时还没有优惠券");
				} else {
					Tools.shortToast(getApplicationContext(), "服务器异常");

				}

			}
		}, Constant.COUPON_LIST, params);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;

		default:
			break;
		}

	}

	class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCouponResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mCouponResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			Holder holder;
			if (converView == null) {
				holder = new Holder();
				converView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.coupon_list_item, null);
				holder.tv_time = (TextView) converView
						.findViewById(R.id.coupon_time);
				holder.price = (TextView) converView
						.findViewById(R.id.coupon_price);
				holder.layout = (LinearLayout) converView
						.findViewById(R.id.coupon_ll);
				converView.setTag(holder);

			} else {
				// Reused rows bring their Holder through the view tag set when they were first
				// inflated.
				holder = (Holder) converView.getTag();
			}
			holder.tv_time.setText(mCouponResults.get(position).getEndTime());
			// The int cast drops any fraction of the amount before it becomes text.
			holder.price.setText((int) mCouponResults.get(position).getAmount() + "");

			return converView;
		}
	}

	class Holder {
		public TextView tv_time, price;
		LinearLayout layout;
	}

}
