/*
 * Shows the signed-in member's parking records in a paged list with pull-to-refresh and load-more.
 * Each page is fetched from the server using the member id, page number, page size and the current
 * coordinates. onCreate builds the views and, if a network is available, shows a progress bar and
 * requests page 1. onRefresh and onLoadMore change the page and call the same getData. The
 * isRefresh and isLodeMore flags tell the shared response callback whether to replace the list,
 * append to it or build it for the first time. onLoad then stops the list's header and footer
 * animations.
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
import com.bravanor.thumb.adapter.StopRecordAdapter;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.StopRecordModel;
import com.bravanor.thumb.util.BNBaiduUtils;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车记录
 */

public class ParkRecordActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private XListView mListView;
	/**
	 * The adapter receives this single list, so a refresh clears and refills it in place rather
	 * than replacing it.
	 */
	private List<StopRecordModel.StopRecordResult> mList = new ArrayList<StopRecordModel.StopRecordResult>();
	private StopRecordAdapter adapter;
	private BnguideInterface mBnguideInterface;
	private StopRecordModel.StopRecordResult mRecordResult;
	private static final String TAG = "ParkRecordActivity";
	private ProgreesBarUtils mProgreesBarUtils;
	private TextView top_center;
	private ImageView top_left;

	private int page = 1;
	/**
	 * The callback checks the result size against the literal 10, not this field, to decide
	 * whether another page may exist.
	 */
	private int pageSize = 10;

	//下拉刷新
	private boolean isRefresh = false;
	//加载更多
	private boolean isLodeMore = false;
	/**
	 * onLoad shows the previous value of this label and then stores the current date, so the first
	 * finished refresh or load shows this initial text.
	 */
	private String time = "刚刚";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_record);
		//添加到退出程序栈
		ExitApplication.getInstanse().addActivity(this);
		//初始化百度导航
		BNBaiduUtils.getInstance().initBaudu(this);
		mProgreesBarUtils = new ProgreesBarUtils(this);
		initView();
		if(Tools.isNetWorkConnected(getApplicationContext())){
			mProgreesBarUtils.show();
			getData();
		}else{
			Tools.shortToast(getApplicationContext(), "网络未连接");
		}
	}

	/**
	 * Runs after every refresh or load-more, whether it succeeded or failed, so the header and
	 * footer never stay spinning.
	 */
	private void onLoad(){
		// 结束刷新和加载更多
		mListView.stopRefresh();
		mListView.stopLoadMore();
		//设置时间
		mListView.setRefreshTime(time);
		 time = Tools.getDate1();
	}
	@Override
	public void onRefresh() {
		isRefresh = true;
		// The flag is set before the request so that the shared callback replaces the list instead
		// of appending to it.
		page = 1;
		getData();
	}
	@Override
	public void onLoadMore() {
		isLodeMore = true;
		// The page number is raised before the request; onFail lowers it again, so a failed
		// load-more asks for the same page next time.
		page ++;
		getData();
	}

	public void initView(){
		top_center = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		top_center.setText("停车记录");
		mListView = (XListView) findViewById(R.id.record_list);
		//设置刷新和加载更多监听
		mListView.setXListViewListener(this);
		//是否允许上拉加载更多  true允许，反之
		mListView.setPullLoadEnable(false);
		top_left.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(getApplicationContext(), RecordDetailActivity.class);
				// The list position is one ahead of mList, so position 1 maps to mList index 0.
				intent.putExtra("id", mList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	public void getData(){
		double longitude = MainApplication.getLongitude();
		double latitude = MainApplication.getLatitude();
		Log.d("mylocation","线程getData--"+Thread.currentThread().getName());
		//封装请求参数
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
		params.put("pageNo", page);
		params.put("pageSize", pageSize);
		params.put("position_X", longitude);
		params.put("position_Y", latitude);
		//发送请求
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				Log.d(TAG, json);
				Log.d("mylocation","线程getData--onsuccess"+Thread.currentThread().getName());
				Gson gson = new Gson();
				StopRecordModel model = gson.fromJson(json, StopRecordModel.class);
				// An empty page only ends the animation for a refresh or load-more. On the first
				// load it shows a "no records" toast instead. The progress bar is dismissed in
				// both cases.
				if(model.getMsg().size()==0){
					if (isLodeMore || isRefresh) {
						onLoad();
						isLodeMore = false;
						isRefresh = false;
					} else {
						Tools.shortToast(getApplicationContext(), "暂无停车记录");
					}
					mProgreesBarUtils.dismiss();
					return;
				}else{
					// A refresh needs an adapter to already exist. If the first load never built
					// one, the call falls through to the final branch, which builds it and then
					// clears isRefresh.
					if (isRefresh && adapter != null) {
						mList.clear();
						mList.addAll(model.getMsg());
						adapter.notifyDataSetChanged();
						isRefresh = false;

						// Exactly 10 items means the page was full, so more may follow. For
						// example, 7 items turns load-more off.
						if(model.getMsg().size()==10){
							mListView.setPullLoadEnable(true);
						}else{
							mListView.setPullLoadEnable(false);
						}
						onLoad();
					}else if(isLodeMore){
						mList.addAll(model.getMsg());
						isLodeMore = false;
						adapter.notifyDataSetChanged();

						if(model.getMsg().size()==10){
							mListView.setPullLoadEnable(true);
						}else{
							mListView.setPullLoadEnable(false);
						}
						onLoad();
					}else{
						// First load: the records are added to the list and a new adapter is
						// attached. Load-more is enabled only for a full page; otherwise it keeps
						// the off state set in initView.
						mList.addAll(model.getMsg());
						if(model.getMsg().size()==10){
							mListView.setPullLoadEnable(true);
						}
//						以此数据初始化，全局发挥作用
						if (mBnguideInterface == null) {
							mBnguideInterface = new BnguideInterface();
						}
						adapter = new StopRecordAdapter(getApplicationContext(), mList,mBnguideInterface);
						mListView.setAdapter(adapter);
						if (isRefresh) {
							isRefresh = false;
							onLoad();
						}
					}
					mProgreesBarUtils.dismiss();
				}
			}
			
			@Override
			public void onFail(String json) {
				Log.d("mylocation","线程getData--onFail"+Thread.currentThread().getName());
				mProgreesBarUtils.dismiss();
				// After a failed load-more the page is rolled back and the footer stopped. After a
				// failed refresh only the header is stopped. After a failed first load a toast
				// shows the server message, or a generic error if there is none.
				if (isLodeMore) {
					onLoad();
					isLodeMore = false;
					page--;
				}else if(isRefresh){
					onLoad();
					isRefresh = false;
				}else{
					if (json != null) {
						Tools.shortToast(getApplicationContext(), json);
					} else {
						Tools.shortToast(getApplicationContext(), "服务器异常");
					}
				}
			}
		}, Constant.STOP_RECORD,params);
		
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

	/**
	 * Navigation callback passed to the adapter. The String overload parses the coordinates and
	 * starts Baidu route planning as WGS84, with the progress bar shown. The double overload does
	 * nothing.
	 */
	class BnguideInterface implements NearbyParkAdapter.BNGuide{

		@Override
		public void getInfor(double Longitude, double latitude) {
		}

		@Override
		public void getInfor(String Longitude, String latitude) {
			mProgreesBarUtils.show();
			BNBaiduUtils.getInstance().routeplanToNavi(BNRoutePlanNode.CoordinateType.WGS84, Double.valueOf(Longitude), Double.valueOf(latitude), ParkRecordActivity.this,mProgreesBarUtils);
		}
	}
}
