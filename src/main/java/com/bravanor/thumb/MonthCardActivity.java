/*
 * Lists the member's monthly parking cards in a grid and opens the payment screen for a tapped
 * card. onCreate checks the network and the stored member id, then getMonthCardData fetches one
 * page and stores the parsed cards in monthCardResults before building the adapter with a click
 * callback. The callback looks up its card by position in monthCardResults, so that list and the
 * adapter's data must stay in step. When the payment screen, started with request 1001, returns
 * result 1002, the list is cleared and fetched again.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.thumb.adapter.MonthCardAdapter;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.MonthCardModel;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonthCardActivity extends BaseActivity implements View.OnClickListener {
	private GridView gridView;
	private ImageView left_imv;
	private TextView center_tv;
	private MonthCardAdapter monthCardAdapter;
	/**
	 * page and pageSize never change in this class, so every request asks for page 1 with at most
	 * 10 cards.
	 */
	private int page = 1;

	private int pageSize = 10;
	private TextView right_tv;
	private ProgreesBarUtils mProgreesBarUtils;
	private List<MonthCardModel.MonthCardResult> monthCardResults = new ArrayList<>();
	/**
	 * Nothing in this class sets this to false, so every successful load builds a new adapter
	 * rather than calling notifyDataSetChanged.
	 */
	private boolean isFrist = true;

	private ImageView right_imv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstanse().addActivity(this);
		mProgreesBarUtils = new ProgreesBarUtils(MonthCardActivity.this);
		setContentView(R.layout.activity_month);
		initView();
		if (Tools.isNetWorkConnected(getApplicationContext())) {
			// A stored id of -1 means there is no member, so no request is sent.
			if (Tools.getInt(getApplicationContext(), "id") == -1) {

				Tools.shortToast(getApplicationContext(), "无月卡");
			} else {
				getMonthCardData();
			}
		} else {
			Tools.shortToast(getApplicationContext(), "网络未连接");
		}
	}

	public void initView() {
		gridView = (GridView) findViewById(R.id.circle_gridView);
		left_imv = (ImageView) findViewById(R.id.top_left);
		center_tv = (TextView) findViewById(R.id.top_center);
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_imv = (ImageView) findViewById(R.id.top_right);
		right_imv.setVisibility(View.GONE);
		center_tv.setText("月卡");
		setOnListener(left_imv);
	}

	public void getMonthCardData() {
		mProgreesBarUtils.show();
		RequestParams params = new RequestParams();
		// The member id is read again here, so it must still hold the value that passed the check
		// in onCreate.
		params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
		params.put("pageNo", page);
		params.put("pageSize", pageSize);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			public void onsuccess(String json) {
				if (!TextUtils.isEmpty(json)) {
					MonthCardModel cardModel = JsonUtils.shareJsonUtils()
							.parseJson2Obj(json, MonthCardModel.class);
					// An empty result leaves monthCardResults as it was, so the grid still shows
					// earlier cards or stays empty.
					if (cardModel.getMsg().size() == 0) {
						Tools.shortToast(getApplicationContext(), "暂无月卡");
					} else {
						// This replaces the list reference rather than filling the old list, which
						// is why the adapter must be built after this step to see the new cards.
						monthCardResults = cardModel.getMsg();
						Log.i("TAG", monthCardResults.toString());
					}
					if (isFrist) {
						monthCardAdapter = new MonthCardAdapter(
								getApplicationContext(), monthCardResults,
								new callBack() {
									@Override
									public void CallBack(int position) {
										Intent intent = new Intent(
												getApplicationContext(),
												MonthPayActivity.class);
										intent.putExtra("monthFee",
												monthCardResults.get(position)
														.getMonthFee());
										intent.putExtra("endTime",
												getendTiem(position));
										intent.putExtra("stopPark",
												monthCardResults.get(position)
														.getParkName());
										intent.putExtra("id",
												monthCardResults.get(position)
														.getId());
										intent.putExtra("carPlate",
												monthCardResults.get(position)
														.getCarPlate());
										intent.putExtra("parkId",
												monthCardResults.get(position)
														.getParkId());
										// Request code 1001 is matched in onActivityResult to
										// reload the cards after a payment.
										startActivityForResult(intent, 1001);
									}

									// Gives the date the payment screen extends from, which is the
									// later of today and the card's end date.
									private String getendTiem(int position) {
										String canldar = monthCardResults
												.get(position).getEndDate();// 传进来的时间
										SimpleDateFormat formatter = new SimpleDateFormat(
												"yyyy-MM-dd");

										Date curDate = new Date(
												System.currentTimeMillis());// 获取当前时间

										// Both strings use the zero-padded yyyy-MM-dd form, so
										// comparing them as text also orders them by date.
										String data_time = formatter
												.format(curDate);
										// use the card's end date unless today is already past it
										if (data_time.compareTo(canldar) <= 0) {
											data_time = canldar;
										}
										return data_time;
									}
								});
						gridView.setAdapter(monthCardAdapter);
					} else {
						monthCardAdapter.notifyDataSetChanged();
					}
					// The progress bar is dismissed on every path, so a new request can show it
					// again.
					mProgreesBarUtils.dismiss();
				} else {
					mProgreesBarUtils.dismiss();
					Tools.shortToast(getApplicationContext(), "暂无月卡");
				}
			}

			public void onFail(String json) {

				mProgreesBarUtils.dismiss();
				// Shows the failure text when there is one and a fixed server-error message when
				// it is null.
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}

		}, Constant.MONTH_CARD, params);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MonthPayActivity sets result 1002 only after its record request succeeds, so a cancelled
		// or failed payment does not trigger a reload.
		if (requestCode == 1001 && resultCode == 1002) {
			monthCardResults.clear();
			getMonthCardData();
		}
	}

	/**
	 * The position passed in is used as an index into monthCardResults, so it must fall within
	 * that list.
	 */
	public static interface callBack {
		public void CallBack(int positon);
	}

	/**
	 * Only the back image is passed in, and onClick handles only that id.
	 */
	public void setOnListener(View... v) {
		for (int i = 0; i < v.length; i++) {
			v[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		}
	}
}
