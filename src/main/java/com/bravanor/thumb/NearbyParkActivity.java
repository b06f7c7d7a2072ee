/*
 * Shows a paged, pull-to-refresh list of parking lots near the stored device position and opens a
 * detail screen for a tapped entry. getData sends the page, page size and coordinates to the
 * server. Its success callback picks a branch from the isRefresh and isLodeMore flags that
 * onRefresh and onLoadMore set, then replaces or appends to mList. The adapter shares mList, so
 * three header labels re-sort that same list in place by free spaces, distance or rate. Each row's
 * navigation callback starts route planning to that lot.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.bravanor.thumb.adapter.NearbyParkAdapter;
import com.bravanor.thumb.adapter.NearbyParkAdapter.BNGuide;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.NearbyParkModel;
import com.bravanor.thumb.model.NearbyParkModel.NearbyParkList;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearbyParkActivity extends BaseActivity implements
		OnClickListener, XListView.IXListViewListener {
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private ImageView top_left;
	private TextView top_center;
	private TextView mmylocation;
	private TextView mcarposition;
	private TextView mprice;
	private TextView mdistance;
	private XListView mListView;

	/**
	 * One-based page number sent as pageNo; onRefresh resets it to 1, onLoadMore raises it, and a
	 * failed load-more lowers it again.
	 */
	private int page = 1;
	/**
	 * Also the threshold for paging: a page shorter than this turns load-more off.
	 */
	private int pageSize = 10;
	/**
	 * The same list object is handed to the adapter, so it is only ever mutated in place and
	 * followed by notifyDataSetChanged, never replaced.
	 */
	private List<NearbyParkList> mList = new ArrayList<NearbyParkList>();
	private NearbyParkAdapter mAdapter = null;
	/**
	 * The two flags are set before getData and cleared in its callbacks; when both are false, a
	 * response is handled as the first load.
	 */
	private boolean isRefresh = false;
	private boolean isLodeMore = false;
	/**
	 * Text shown as the last-refresh time on the next pull; it starts as a fixed literal and
	 * becomes a date string after every onLoad.
	 */
	private String time = "刚刚";
	private ProgreesBarUtils mProgreesBarUtils;


	private static final String TAG = "NearbyParkActivity";
	/**
	 * The first request runs only when a network is connected; otherwise a toast is shown and the
	 * list stays empty until a pull refresh.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(this);
		setContentView(R.layout.activity_nearby_park);
		ExitApplication.getInstanse().addActivity(this);
		BNBaiduUtils.getInstance().initBaudu(this);
		mProgreesBarUtils = new ProgreesBarUtils(this);
		initView();
		Log.d(TAG, MainApplication.getLatitude()+"  "+MainApplication.getLongitude());
		if (Tools.isNetWorkConnected(this)) {
			mProgreesBarUtils.show();
			getData();
		}else {
			Tools.shortToast(this, "网络未连接");
		}
	};

	/**
	 * Stops both pull indicators and shows the previous stored time before storing the current
	 * one, so the second pull shows when the first pull finished.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(time);
		time = Tools.getDate1();
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		isLodeMore = true;
		// After page 1 has loaded, this asks for page 2 with the same page size.
		page++;
		getData();
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Each label re-sorts mList in place and highlights itself. Returning false leaves the
		// touch unconsumed, and because sorting runs for every touch event of a gesture it repeats
		// within one tap with the same result.
		mcarposition.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mdistance.setTextColor(getResources().getColor(R.color.black));
				mprice.setTextColor(getResources().getColor(R.color.black));
				mcarposition.setTextColor(getResources().getColor(
						R.color.main_top_bg));
				Collections.sort(mList, new Comparator<NearbyParkList>() {

					@Override
					public int compare(NearbyParkList lhs, NearbyParkList rhs) {
						// A "null" count is overwritten with "0" in the item itself, so the item
						// keeps 0 after sorting.
						if (lhs.parkCarNum.equals("null")) {
							lhs.parkCarNum="0";
						}
						if (rhs.parkCarNum.equals("null")) {
							rhs.parkCarNum="0";
						}
						int nolhs = Integer.valueOf(lhs.parkCarNum);
						int norhs = Integer.valueOf(rhs.parkCarNum);
						// Descending by count: for counts 5 and 12, compare(5, 12) returns 7, so
						// the lot with 12 free spaces comes first.
						return norhs - nolhs;
					}
				});
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		mdistance.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mprice.setTextColor(getResources().getColor(R.color.black));
				mcarposition.setTextColor(getResources()
						.getColor(R.color.black));
				mdistance.setTextColor(getResources().getColor(
						R.color.main_top_bg));
				Collections.sort(mList, new Comparator<NearbyParkList>() {

					@Override
					public int compare(NearbyParkList lhs, NearbyParkList rhs) {
						double nolhs = Double.valueOf(lhs.distance);
						double norhs = Double.valueOf(rhs.distance);
						// Ascending, so the nearest lot comes first.
						return Double.compare(nolhs, norhs);
					}
				});
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		mprice.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mcarposition.setTextColor(getResources().getColor(R.color.black));
				mdistance.setTextColor(getResources().getColor(R.color.black));
				mprice.setTextColor(getResources().getColor(
						R.color.main_top_bg));
				Collections.sort(mList, new Comparator<NearbyParkList>() {

					@Override
					public int compare(NearbyParkList lhs, NearbyParkList rhs) {
						// A "null" rate is written back into the item as "0", so it sorts as the
						// cheapest.
						if (lhs.rate.equals("null")) {
							lhs.rate="0";
						}
						if (rhs.rate.equals("null")) {
							rhs.rate="0";
						}
						double nolhs = Double.valueOf(lhs.rate);
						double norhs = Double.valueOf(rhs.rate);
						// Ascending by rate, cheapest first.
						return Double.compare(nolhs, norhs);
					}
				});
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});

	}
	public void initView() {
		top_center = (TextView) findViewById(R.id.top_center);
		mmylocation = (TextView) findViewById(R.id.mylocation);
		mcarposition = (TextView) findViewById(R.id.carposition);
		mprice = (TextView) findViewById(R.id.price);
		mdistance = (TextView) findViewById(R.id.distance);
		mmylocation.setText("当前位置:" + Tools.getString(this, "location"));
		top_left = (ImageView) findViewById(R.id.top_left);
		top_center.setText("附近停车场");
		mListView = (XListView) findViewById(R.id.park_list);
		mcarposition = (TextView) findViewById(R.id.carposition);
		mprice = (TextView) findViewById(R.id.price);
		mdistance = (TextView) findViewById(R.id.distance);
		mListView.setXListViewListener(this);
		// Load-more stays off until getData receives a page with at least pageSize items.
		mListView.setPullLoadEnable(false);
		top_left.setOnClickListener(this);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				// the list's header view occupies position 0
				position = position - 1;
				Intent intent = new Intent(NearbyParkActivity.this,
						NearbyParkDetailActivity.class);
				// The id and both coordinates of the tapped row become extras that
				// NearbyParkDetailActivity reads in its onCreate.
				intent.putExtra("id", mList.get(position).getId());
				intent.putExtra("position_x", mList.get(position).getPositionX());
				intent.putExtra("position_y", mList.get(position).getPositionY());
				startActivity(intent);
			}
		});
	}


	/**
	 * Sends one page request; the flags and the page field decide how the result is merged into
	 * mList.
	 */
	public void getData() {
		RequestParams params = new RequestParams();
		params.put("pageNo", page);
		params.put("pageSize", pageSize);
		// position_X carries longitude and position_Y latitude, the same pairing the detail screen
		// uses.
		params.put("position_X", MainApplication.getLongitude());
		params.put("position_Y", MainApplication.getLatitude());
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				Log.d(TAG, "result data+===" + json);
				NearbyParkModel model = JsonUtils.shareJsonUtils()
						.parseJson2Obj(json, NearbyParkModel.class);
				// An empty page ends the pull and turns load-more off; after a refresh the list is emptied.
				if (model.getReslist().size() == 0) {
					if (isRefresh) {
						mList.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
					if (isRefresh || isLodeMore) {
						onLoad();
					}
					isRefresh = false;
					isLodeMore = false;
					mListView.setPullLoadEnable(false);
				} else {
					// A refresh replaces the whole list. It is sorted by distance only when no
					// adapter exists yet; otherwise the server's order is kept.
					if (isRefresh) {
						mList.clear();
						mList.addAll(model.getReslist());
						if (mAdapter == null) {
							Collections.sort(mList, new Comparator<NearbyParkList>() {
								
								@Override
								public int compare(NearbyParkList lhs, NearbyParkList rhs) {
									double nolhs = Double.valueOf(lhs.distance);
									double norhs = Double.valueOf(rhs.distance);
									return Double.compare(nolhs, norhs);
								}
							});
							// Row callback: route planning runs only after the navigation SDK has
							// been initialized. It passes longitude before latitude. The double
							// overload does nothing.
							mAdapter = new NearbyParkAdapter(NearbyParkActivity.this, mList,new BNGuide() {

								@Override
								public void getInfor(String latitude, String longitude) {
									
									if (BaiduNaviManager.isNaviInited()) {
										BNBaiduUtils.getInstance().routeplanToNavi(CoordinateType.WGS84,Double.valueOf(longitude),Double.valueOf(latitude),NearbyParkActivity.this, mProgreesBarUtils);
									}
								}

								@Override
								public void getInfor(double Longitude, double latitude) {
								}
							});
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						isRefresh = false;
						// With pageSize 10, a page of 7 items turns load-more off and a page of 10
						// turns it on.
						if (model.getReslist().size() < pageSize) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
						onLoad();
					} else if (isLodeMore) {
						// Load-more appends the new page after the existing rows. When an adapter
						// already exists, nothing is re-sorted, so appended rows keep the server's
						// order.
						mList.addAll(model.getReslist());
						isLodeMore = false;
						if (mAdapter == null) {
							Collections.sort(mList, new Comparator<NearbyParkList>() {
								
								@Override
								public int compare(NearbyParkList lhs, NearbyParkList rhs) {
									double nolhs = Double.valueOf(lhs.distance);
									double norhs = Double.valueOf(rhs.distance);
									return Double.compare(nolhs, norhs);
								}
							});
							mAdapter = new NearbyParkAdapter(NearbyParkActivity.this, mList,new BNGuide() {

								@Override
								public void getInfor(String latitude, String longitude) {
									
									if (BaiduNaviManager.isNaviInited()) {
										BNBaiduUtils.getInstance().routeplanToNavi(CoordinateType.WGS84,Double.valueOf(longitude),Double.valueOf(latitude),NearbyParkActivity.this, mProgreesBarUtils);
									}
								}

								@Override
								public void getInfor(double Longitude, double latitude) {
								}
							});
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						if (model.getReslist().size() < pageSize) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
						onLoad();
					} else {
						// First load with neither flag set: a fresh adapter is built over a
						// distance-sorted list. onLoad is not called because no pull indicator is
						// running.
						mList.addAll(model.getReslist());
						Collections.sort(mList, new Comparator<NearbyParkList>() {
							
							@Override
							public int compare(NearbyParkList lhs, NearbyParkList rhs) {
								double nolhs = Double.valueOf(lhs.distance);
								double norhs = Double.valueOf(rhs.distance);
								return Double.compare(nolhs, norhs);
							}
						});
						mAdapter = new NearbyParkAdapter(NearbyParkActivity.this, mList ,new BNGuide() {

							@Override
							public void getInfor(String latitude, String longitude) {
								
								if (BaiduNaviManager.isNaviInited()) {
									BNBaiduUtils.getInstance().routeplanToNavi(CoordinateType.WGS84,Double.valueOf(longitude),Double.valueOf(latitude),NearbyParkActivity.this, mProgreesBarUtils);
								}
							}

							@Override
							public void getInfor(double Longitude, double latitude) {
							}
						});
						mListView.setAdapter(mAdapter);
						// Load-more is enabled only when exactly 10 items arrived; that equals
						// pageSize here.
						if (model.getReslist().size() == 10) {
							mListView.setPullLoadEnable(true);
						}
					}
				}
				// The progress dialog is dismissed on every success path, including an empty page.
				mProgreesBarUtils.dismiss();
			}

			@Override
			public void onFail(String json) {
				mProgreesBarUtils.dismiss();
				// After a pull refresh or load-more, a failure stops the indicators, clears the pull's
				// flags and shows no toast.
				if (isLodeMore) {
					onLoad();
					isRefresh = false;
					isLodeMore = false;
					// the failed page is asked for again on the next load-more
					page--;
				}else if (isRefresh) {
					onLoad();
					isLodeMore = false;
					isRefresh = false;
				}else if (json==null) {
					Log.d(TAG, "后台暂时无数据");
				}else {
					Tools.shortToast(getApplicationContext(), "网络异常");
					Log.d(TAG, "网络异常");
				}
			}
		}, Constant.LOCTION_PARK, params);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow has a click action; the sort labels use touch listeners instead.
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		default:
			break;
		}
	}
}
