/*
 * Shows the user's saved parking lots as a paged list near the device position, with
 * pull-to-refresh, pull-to-load-more, a detail screen on tap and navigation to a lot through
 * BNBaiduUtils. onRefresh and onLoadMore set a flag and the page number, then call getData.
 * getData's callbacks choose how to merge the returned page by those flags and then reset them.
 * mResultCollects is the one list the adapter shows; it is cleared only on refresh and appended to
 * otherwise. Pages hold 10 entries, and only a full page enables loading the next one.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.bravanor.thumb.adapter.NearbyParkAdapter;
import com.bravanor.thumb.adapter.ParkCollectAdapter;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.ParkCollectModel;
import com.bravanor.thumb.util.BNBaiduUtils;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表界面
 * 
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private TextView top_center;
	private ImageView top_left;
	private XListView mListView;
	private ParkCollectAdapter mCollectAdapter;
	private static final String TAG = "CollectActivity";
	/**
	 * page is the next page to request, starting at 1; pageSize is sent to the server, while the
	 * full-page checks in getData compare against the literal 10.
	 */
	private int page = 1, pageSize = 10;
	private List<ParkCollectModel.ResultCollect> mResultCollects = new ArrayList<ParkCollectModel.ResultCollect>();
	/**
	 * Text that the next onLoad shows as the last refresh time; it starts as the "just now" label
	 * and afterwards holds the time of the previous load.
	 */
	private String time = "刚刚";
	/**
	 * These two flags record which gesture started the pending request; getData's callbacks read
	 * them to choose a branch and then clear them.
	 */
	private boolean isRefresh = false;
	private boolean isLodeMore = false;
	private ProgreesBarUtils mProgreesBarUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		ExitApplication.getInstanse().addActivity(this);
		// 初始化导航
		BNBaiduUtils.getInstance().initBaudu(this);

		mProgreesBarUtils = new ProgreesBarUtils(this);
		initView();
		if (Tools.isNetWorkConnected(getApplicationContext())) {
			mProgreesBarUtils.show();
			getData();
		} else {
			Tools.shortToast(getApplicationContext(), "网络未连接");
		}
	}

	/**
	 * list View 加载View
	 */
	private void onLoad() {
		// Ends both the header and footer animations, then labels the refresh time with the stored
		// value before storing the current time, so the label shows when the previous load
		// finished.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(time);
		time = Tools.getDate1();
	}

	@Override
	public void onRefresh() {// 下拉刷新
		isRefresh = true;
		// Restarts at page 1 so the callback can replace the list with the first page.
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {// 上拉加载
		isLodeMore = true;
		// Advanced before the request is sent; onFail undoes the step so the same page is
		// requested again.
		page++;
		getData();
	}

	/**
	 * initView Layout
	 */
	public void initView() {
		top_center = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		top_center.setText("收藏");
		mListView = (XListView) findViewById(R.id.collect_list);
		mListView.setXListViewListener(this);
		// Load-more stays off until a page of 10 has arrived.
		mListView.setPullLoadEnable(false);

		top_left.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// the list's header view occupies position 0
				position = position - 1;
				// After the shift, tapping the first data row (position 1) reads mResultCollects
				// index 0.
				Intent intent = new Intent(getApplicationContext(),
						NearbyParkDetailActivity.class);

				intent.putExtra("id",
						mResultCollects.get(position).getId());
				intent.putExtra("position_x", mResultCollects.get(position)
						.getPositionX() + "");
				intent.putExtra("position_y", mResultCollects.get(position)
						.getPositionY()
						+ "");
				startActivity(intent);
			}
		});

	}

	/**
	 * 获取列表信息
	 */
	public void getData() {
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
		params.put("pageNo", page);
		params.put("pageSize", pageSize);
		// position_X carries the longitude and position_Y the latitude, both read from
		// MainApplication when the request is built.
		params.put("position_X", MainApplication.getLongitude());
		params.put("position_Y", MainApplication.getLatitude());
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Log.d(TAG, json);
				ParkCollectModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, ParkCollectModel.class);

				// An empty page takes the else branch below; a non-empty page is merged by the
				// refresh, load-more or first-load rules.
				if (model.getReslist().size() != 0) {
					// A refresh replaces the list only once an adapter exists; a refresh before
					// the first list was built falls through to the first-load branch.
					if (isRefresh && mCollectAdapter != null) {
						mResultCollects.clear();
						mResultCollects.addAll(model.getReslist());
						mCollectAdapter.notifyDataSetChanged();
						isRefresh = false;
						// Exactly 10 rows means more may exist, so load-more is enabled; a page of
						// 7 rows disables it.
						if (model.getReslist().size() == 10) {
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
						}

						onLoad();
					} else if (isLodeMore) {
						mResultCollects.addAll(model.getReslist());
						isLodeMore = false;
						mCollectAdapter.notifyDataSetChanged();
						if (model.getReslist().size() == 10) {
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
						}
						onLoad();
					} else {
						mResultCollects.addAll(model.getReslist());
						// Here the size of the whole list is compared, which on a first load
						// equals the size of the returned page.
						if (mResultCollects.size() == 10) {
							mListView.setPullLoadEnable(true);
						}
						// The adapter wraps mResultCollects itself, so later clear and addAll
						// calls appear through notifyDataSetChanged without a new adapter.
						mCollectAdapter = new ParkCollectAdapter(
								getApplicationContext(), mResultCollects,
								new NearbyParkAdapter.BNGuide() {

									@Override
									public void getInfor(double Longitude,
											double latitude) {
										// Hands the lot's longitude and latitude to route planning
										// as WGS84 coordinates, together with this activity and
										// the progress bar.
										BNBaiduUtils
												.getInstance()
												.routeplanToNavi(BNRoutePlanNode.CoordinateType.WGS84,Longitude,latitude,CollectActivity.this,mProgreesBarUtils);
									}

									@Override
									public void getInfor(String Longitude,
											String latitude) {

									}

								});
						mListView.setAdapter(mCollectAdapter);
						// 首次加载没有建列表时，下拉刷新在此建列表
						if (isRefresh) {
							isRefresh = false;
							onLoad();
						}
					}

				} else {
					Tools.shortToast(getApplicationContext(), "暂无数据");
					// 空页结束下拉/上拉，刷新时清空旧列表
					if (isRefresh) {
						mResultCollects.clear();
						if (mCollectAdapter != null) {
							mCollectAdapter.notifyDataSetChanged();
						}
					}
					if (isRefresh || isLodeMore) {
						onLoad();
					}
					isRefresh = false;
					isLodeMore = false;
					// An empty page means there is no more data, so load-more is turned off
					// whichever gesture made the request.
					mListView.setPullLoadEnable(false);
				}
				// Dismissed after every success branch.
				mProgreesBarUtils.dismiss();

			}

			@Override
			public void onFail(String json) {
				mProgreesBarUtils.dismiss();

				// Failure handling follows the pending gesture: load-more and refresh only end
				// their animation, and only a first load shows the error text.
				if (isLodeMore) {
					// This server text on a load-more means the list is complete, so load-more is
					// switched off.
					if ("无收藏记录".equals(json)) {
						mListView.setPullLoadEnable(false);
						Tools.shortToast(getApplicationContext(), "没有更多数据了");
					}
					isLodeMore = false;
					// 失败的页下次上拉重新加载
					page--;
					onLoad();
				} else if (isRefresh) {
					isRefresh = false;
					onLoad();
				} else {
					if (json != null) {
						Tools.shortToast(getApplicationContext(), json);
					} else {
						// With no message, a first-load failure is only logged and no toast is
						// shown.
						Log.d(TAG, "网络异常");
					}
				}
			}
		}, Constant.MY_CELLCT, params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Only the back icon is registered with this listener; it closes the screen.
		case R.id.top_left:
			finish();
			break;

		}

	}

}
