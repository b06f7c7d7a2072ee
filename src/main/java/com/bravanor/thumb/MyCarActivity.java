/*
 * Shows the signed-in user's cars in a swipe-to-delete list that is loaded from the server, and
 * lets the user add or delete a car. getDate requests Constant.MY_CAR with the stored user id on
 * create, on every restart, after an add returns, and on each add tap; a non-empty reply replaces
 * mCarData and installs a new MyCardAdapter. Swiping a row and tapping its delete item opens a
 * confirmation dialog, and confirming calls deleteCar, which removes the row locally only after
 * the server reports success. Both a completed add and a delete call setResult(1), so the screen
 * that opened this one can tell the car list changed.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bravanor.thumb.adapter.MyCardAdapter;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.MyCarModel;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.AlertDialog;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MyCarActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MyCarActivity";
	private ImageView top_left;
	private TextView top_center;
	private ImageView top_right;
	/**
	 * Null until the first non-empty server reply arrives; its positions match the list rows,
	 * which removeitem and deleteCar rely on when they index into it.
	 */
	private List<MyCarModel.CarData> mCarData;
	/** 滑动删除-List */
	private SwipeMenuListView mListView;
	/** 再按一次退出 */
	private long mExitTime;
	/**
	 * When false, the next back press only sets it back to true and is consumed without the exit
	 * check.
	 */
	private boolean is_closed = true;
	private MyCardAdapter mCardAdapter;
	private ProgreesBarUtils mProgreesBarUtils;// dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycar);
		ExitApplication.getInstanse().addActivity(this);
		// dialog
		mProgreesBarUtils = new ProgreesBarUtils(this);
		// init
		initView();
		// 设置侧滑动删除
		setMenuCreator();
		// get
		if (Tools.isNetWorkConnected(getApplicationContext())) {
			// Without a connection nothing is requested, so mCarData stays null and the list stays
			// empty until a later reload.
			getDate();
		} else {
			Tools.shortToast(getApplicationContext(), "网络未连接");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("life","onRestart----MyCarActivity");
		// Reloads each time the activity comes back after being stopped, so changes made on other
		// screens show up here.
		if (Tools.isNetWorkConnected(getApplicationContext())) {
			getDate();
		} else {
			Tools.shortToast(getApplicationContext(), "网络未连接");
		}
	}

	private void setMenuCreator() {
		// 侧滑listView
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			// Builds the menu for each row; only deleteItem is added, so it is always index 0 in
			// the click listener below.
			@Override
			public void create(SwipeMenu menu) {
				// open item (built but not added to the menu)
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("Open");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		mListView.setMenuCreator(creator);

		// listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position is the row in mCarData; index 0 is the delete item, the only one the
				// creator adds.
				switch (index) {
				case 0:
					// delete
					removeitem(position);
					break;
				default:
					break;
				}
			}
		});

		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
	}

	/** 移除列表项-[Dialog确认] */
	protected void removeitem(final int position) {
		// The dialog title is the plate of the car at this position; deletion waits for the
		// positive button, and the negative button's handler does nothing.
		new AlertDialog(this).builder().setTitle(mCarData.get(position).getCarPlate())
				.setMsg("是否删除车辆?") //
				.setPositiveButton("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is captured when the dialog opens and is reused by deleteCar
						// after the server replies.
						deleteCar(mCarData.get(position).getId(), position);
					}
				}).setNegativeButton("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	protected void open(MyCarModel.CarData item) {
	}

	/** dp转换成px */
	protected int dp2px(int dp) {
		// Converts using the screen density and truncates to int; for example, 90 dp is 180 px at
		// density 2.0 and 135 px at density 1.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 返回方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (is_closed) {
				// Example: a press at t=10000 ms with mExitTime 0 gives 10000 > 2000, so the toast
				// shows and mExitTime becomes 10000; a second press at 11500 gives 1500, not above
				// 2000, so the app exits; a press at 12500 instead would show the toast again.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					finish();
					// Ends the whole process, not only this activity.
					System.exit(0);
					super.onBackPressed();
				}
			} else {
				is_closed = true;
			}
			// Back is always consumed here; only other keys reach the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the add-car launch in onClick; the result code 1 is passed on through
		// setResult(1) so this screen's caller also refreshes, and the list is reloaded.
		if(resultCode == 1 && requestCode == 1){
			//添加车辆
			setResult(1);
			getDate();
		}
	}

	public void initView() {
		// GET ListView
		mListView = (SwipeMenuListView) findViewById(R.id.car_list);
		top_left = (ImageView) findViewById(R.id.top_left);
		top_center = (TextView) findViewById(R.id.top_center);
		top_right = (ImageView) findViewById(R.id.top_right);

		top_center.setText("我的车");
		// The left button is hidden and the right one shows the add icon, which routes taps to
		// onClick.
		top_left.setVisibility(View.GONE);
		top_right.setImageDrawable(getResources().getDrawable(
				R.drawable.car_icon_add));
		top_right.setOnClickListener(this);
	}

	public void deleteCar(String carId, final int position) {
		RequestParams params = new RequestParams();
		// The car id goes as a GET parameter to Constant.DELETE_CAR.
		params.put("id", carId);

		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				Tools.shortToast(getApplicationContext(), "删除成功");
				// Removes by the position captured in removeitem, so the row leaves the list only
				// after the server confirms.
				mCarData.remove(position);
				mCardAdapter.notifyDataSetChanged();
				//刷新
				setResult(1);
			}

			@Override
			public void onFail(String json) {
				// A non-null failure body is ignored without feedback; only a null body produces
				// the toast.
				if (json == null) {
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constant.DELETE_CAR, params);
	}

	public void getDate() {
		RequestParams params = new RequestParams();
		// The user id is read from local storage as an int under the key "id".
		params.put("id", Tools.getInt(getApplicationContext(),"id"));



		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				Log.d(TAG,"mycar_data====="+json);
				MyCarModel mycar = JsonUtils.shareJsonUtils()
						.parseJson2Obj(json, MyCarModel.class);
				// An empty list leaves mCarData and the adapter unchanged and skips dismissing the
				// progress dialog, so the cars shown last stay on screen.
				if (mycar.getMsg().size() != 0) {

					mCarData = mycar.getMsg();

					// A new adapter is built for each reply, and mCardAdapter is replaced so that
					// deleteCar notifies the one the list currently uses.
					mCardAdapter = new MyCardAdapter(
							getApplicationContext(), mCarData);
					mListView.setAdapter(mCardAdapter);
					mProgreesBarUtils.dismiss();
				}

			}

			@Override
			public void onFail(String json) {
				// The dialog is dismissed on any failure; a null body shows a toast, and any other
				// body is only logged.
				mProgreesBarUtils.dismiss();
				if (json != null) {
					Log.i("TAG", json);
				} else {
					Tools.shortToast(getApplicationContext(), "网络异常");
				}
			}
		}, Constant.MY_CAR, params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right:
			// The reload is asynchronous, so the check below uses mCarData from the last completed
			// load, not from this request; with 3 or more cars loaded the add screen is not
			// opened.
			getDate();
			if(mCarData!=null&&mCarData.size()>=3){
				Tools.shortToast(getApplicationContext(), "同个用户最多添加3部车");
			}else{
				Intent toAddCar = new Intent(getApplicationContext(),
						AddCarActivity.class);
				toAddCar.putExtra("title", "添加车辆");
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(toAddCar, 1);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
