/*
 * Shows the signed-in user's cars for a chosen parking space as a single-choice list, with
 * swipe-to-delete on each row. getData fetches the car list with the stored user id, marks row 0
 * as selected in statesMap, and builds a fresh SelectCarAdapter over mCarData and that same map.
 * Row clicks rewrite the map, and confirmed deletes shrink both the list and the map; each change
 * is followed by an adapter refresh. Loads run in onCreate and again in onRestart, and only when
 * the network check passes. The add-car row opens AddCarActivity unless three cars are already
 * listed.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bravanor.thumb.adapter.SelectCarAdapter;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.MyCarModel;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ToastUtil;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.AlertDialog;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;

public class SelectCarPortItemActivity extends BaseActivity implements View.OnClickListener {


	protected static final String TAG = "SelectCarPortItemActivity";
	private SwipeMenuListView mCarportitem_listview;
	private TextView mTv_bookcarport;
	private RelativeLayout mTv_addcar;
	private TextView mTv_user;
	private TextView mTv_suetime;
	private TextView mTv_price;
	private TextView mTv_prompt;
	private TextView title;
	private ImageView top_left;
	private SelectCarAdapter mSelectCarAdapter;
	/**
	 * Stays null until a load returns at least one car. The list rows, and so the click and swipe
	 * handlers that index into this list, exist only after such a load.
	 */
	protected List<MyCarModel.CarData> mCarData;
	private String selectCarportItemName;
	/**
	 * Maps row position to selected state. After a load, a row click or a delete, exactly one
	 * position among the current rows is true.
	 */
	HashMap<Integer,Boolean> statesMap = new HashMap<Integer, Boolean>();
	/**
	 * Message code 0 reloads the list if the network is up, and otherwise shows a toast; any other
	 * code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (Tools.isNetWorkConnected(getApplicationContext())) {
					getData();
					// This break inside the if keeps the toast for the disconnected case only.
					break;
				}
				Tools.shortToast(getApplicationContext(), "网络未连接");
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_portitem);
		// Read before initviews, because initviews writes this name into the header text view.
		selectCarportItemName = getIntent().getStringExtra("selectCarportItemName");
		ExitApplication.getInstanse().addActivity(this);
		// initviews must run first, because setonclick and setMenuCreator attach listeners to the
		// views it looks up.
		initviews();
		setonclick();
		setMenuCreator();
		if (Tools.isNetWorkConnected(getApplicationContext())) {
			 getData();
		} else {
			 Tools.shortToast(getApplicationContext(), "网络未连接");
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads each time the activity comes back from being stopped, such as on return from
		// AddCarActivity, which this screen starts.
		if (Tools.isNetWorkConnected(getApplicationContext())) {
			 getData();
		} else {
			 Tools.shortToast(getApplicationContext(), "网络未连接");
		}
	}
	
	private void setMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			
			@Override
			public void create(SwipeMenu menu) {
				// Each row's swipe menu holds a single red delete item, which arrives as index 0
				// in the click listener below.
				SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.parseColor("#F92828")));
				item1.setWidth(dp2px(45));
				item1.setTitle("删除");
				item1.setTitleSize(18);
				item1.setTitleColor(Color.WHITE);
				menu.addMenuItem(item1);
				
			}

			
			// Converts dp to pixels with the display density, and the cast truncates; for example,
			// 45dp at density 2.0 gives 90px.
			private int dp2px(int dp) {
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						dp, getApplicationContext().getResources().getDisplayMetrics());
			}
		};
		// set creator
		mCarportitem_listview.setMenuCreator(creator);
		mCarportitem_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// removeitem only shows a confirm dialog, and the delete request runs later
					// from its positive button. Re-setting the same adapter redraws the list at
					// once, before the user answers.
					removeitem(position);
					mCarportitem_listview.setAdapter(mSelectCarAdapter);
					break;
				default:
					break;
				}
				
			}
		});
		
	}
	
	protected void removeitem(final int position) {
		// The dialog title is the car's plate, and the final position is captured for the button
		// handler.
		new AlertDialog(this).builder().setTitle(mCarData.get(position).getCarPlate()).setMsg("是否删除车辆?").
		setPositiveButton("", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteCar(mCarData.get(position).getId(),position);
			}
		}).setNegativeButton("", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		}).show();
		
	}

	
	/**
	 * Sends the car id to DELETE_CAR and, on success, updates the local list and map in place
	 * instead of reloading.
	 */
	protected void deleteCar(String carId,final int position) {
		RequestParams params = new RequestParams();
		params.put("id", carId);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				Tools.shortToast(SelectCarPortItemActivity.this.getApplicationContext(), "删除成功");
				// The row is removed before notifying so the adapter redraws without it. The rows
				// below move up one position, and so do their states; a deleted selection passes to
				// the first row, as after a load.
				mCarData.remove(position);
				// Example: four cars with row 0 selected, and row 0 is deleted. wasSelected is
				// true, the states of rows 1, 2 and 3 move to rows 0, 1 and 2, and then row 0 is
				// set to true.
				boolean wasSelected = statesMap.remove(position);
				for (int i = position; i < mCarData.size(); i++) {
					// remove(i + 1) also drops the old last key, so the map ends with exactly as
					// many keys as there are cars.
					statesMap.put(i, statesMap.remove(i + 1));
				}
				if (wasSelected && mCarData.size() > 0) {
					statesMap.put(0, true);
				}
				mSelectCarAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFail(String json) {
				// Shows the server's message when there is one, and a generic error otherwise.
				if (json != null) {
					 Tools.shortToast(getApplicationContext(),json);
				} else {
					 Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constant.DELETE_CAR, params);
	
	}

	protected void getData() {
		RequestParams params = new RequestParams();
		// The user id stored under the key "id" is the only request parameter.
		params.put("id", Tools.getInt(getApplicationContext(),"id"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				Log.d("SelectCarPortItemActivity", "mycar_data====="+json);
				MyCarModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, MyCarModel.class);
				// An empty result returns early, so mCarData, statesMap and the adapter keep
				// whatever they held before; on a first load, the list gets no adapter.
				if (model.getMsg().size() == 0) {
					return;
				}
				mCarData = model.getMsg();
				for (int i = 0; i < mCarData.size(); i++) {
					if (i==0) {
						statesMap.put(i, true);
					} else {
						statesMap.put(i, false);
					}
				}
				// A new adapter is built on each load but shares the same map instance, so later
				// map edits reach it through notifyDataSetChanged.
				mSelectCarAdapter = new SelectCarAdapter(getApplicationContext(), mCarData ,statesMap);
				mCarportitem_listview.setAdapter(mSelectCarAdapter);
			}

			@Override
			public void onFail(String json) {
				if (json != null) {
					Tools.shortToast(getApplicationContext(),json);
					Log.i("TAG", json);
				} else {
					Tools.shortToast(getApplicationContext(), "网络异常");
				}
			}
		}, Constant.MY_CAR, params);
	}

	private void initviews() {
		mTv_bookcarport = (TextView) findViewById(R.id.select_carportitem_tv_bookcarport);
		mTv_addcar = (RelativeLayout) findViewById(R.id.select_carportitem_rl_addcar);
		mTv_user = (TextView) findViewById(R.id.select_carportitem_tv_user);
		mTv_suetime = (TextView) findViewById(R.id.select_carportitem_tv_suetime);
		mTv_price = (TextView) findViewById(R.id.select_carportitem_tv_price);
		mTv_prompt = (TextView) findViewById(R.id.select_carportitem_tv_prompt);
		mCarportitem_listview = (SwipeMenuListView) findViewById(R.id.select_carportitem_listview);
		//给提醒内容设置文字颜色
		mTv_bookcarport.setText(selectCarportItemName);
		// The prompt is built from HTML so that the label shows in red and the body in black.
		mTv_prompt.setText(Html.fromHtml("<font color='#ff0000'>温馨提示："+"</font>" + "<font color='#000000'>"+"一旦确定，该车位将为你保留，" +
				"亦开始计费，进场后请确保在车位可使用时间前30分钟离开，以免妨碍车位业主的正常使用，请用户须知。"+"</font>"));
		
		
		title = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		title.setText("选择车位");
	}

	private void initData() {

	}

	
	private void setonclick() {
		top_left.setOnClickListener(this);
		mTv_addcar.setOnClickListener(this);
		mCarportitem_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row is set to false and only the clicked one to true; for example,
				// clicking position 2 of three cars leaves {0:false, 1:false, 2:true}.
				for (int i = 0; i < mCarData.size(); i++) {	
					statesMap.put(i, false);
					if (position == i) {
						statesMap.put(i, true);
					} else {
						statesMap.put(i, false);
					}
				}
				mSelectCarAdapter.notifyDataSetChanged();
			}
		});
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_carportitem_rl_addcar:
			// With nothing loaded yet (mCarData is null), the add screen opens without the
			// three-car limit check.
			if (mCarData != null && mCarData.size() >= 3) {
				ToastUtil.showShort(getApplicationContext(), "最多添加3部车");
				return ;
			}
			Intent intent = new Intent(this,AddCarActivity.class);
			startActivity(intent);
			break;
		case R.id.top_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	
}
