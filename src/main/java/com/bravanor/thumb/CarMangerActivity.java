/*
 * Shows the signed-in user's cars in a swipe list, lets the user delete a car after confirming,
 * and opens the add-car screen. The list comes from getDate, which requests the cars for the
 * stored user id and installs a new adapter on each success. getDate runs at start, after a car is
 * added, on the add button, and every nine seconds from a background thread that posts to
 * mHandler. mCarData is shared by all these paths and is replaced whole by each load, so deletion
 * checks the car's id before removing it by position. setResult(1) tells whoever started this
 * screen that the car list changed.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * 车辆管理界面
 *
 */
public class CarMangerActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "MyCarActivity";
    private TextView top_center;

    private ImageView top_left;
    private ImageView top_right;
    /**
     * Null until the first successful load, then replaced by each reload rather than edited in
     * place; onClick checks for null before counting it.
     */
    private List<MyCarModel.CarData> mCarData;
    private MyCardAdapter mCardAdapter;
    private SwipeMenuListView mListView;
    private long mExitTime;
    private ProgreesBarUtils mProgreesBarUtils;
    private boolean is_closed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycar);
        ExitApplication.getInstanse().addActivity(this);
        // Created before any request so that getDate's callbacks always have a bar to dismiss.
        mProgreesBarUtils = new ProgreesBarUtils(this);
        // initView must run before setMenuCreator, because setMenuCreator uses the mListView found
        // here.
        initView();
        setMenuCreator();

        // Only the first load is skipped when offline; the polling started in onResume tries again
        // every nine seconds.
        if (Tools.isNetWorkConnected(getApplicationContext())) {
            getDate();
        } else {
            Tools.shortToast(getApplicationContext(), "网络未连接");
        }
    }

    private void setMenuCreator() {
        // Called for each row's menu; only the delete item is added, so it is the only item and
        // sits at index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item (built but not added to the menu)
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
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
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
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
        mListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                                                int index) {
                        final MyCarModel.CarData item = mCarData.get(position);
                        switch (index) {
                            // Index 0 is the delete item; position is the row index, which matches
                            // the mCarData index because the adapter is built on that list.
                            case 0:
                                // delete
                                removeitem(position);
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

        // item long click
        mListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        return false;
                    }

                });
    }

    /**
     * Shows a confirmation titled with the car's plate; the car is deleted only on the positive
     * button, and the negative button just closes the dialog.
     */
    protected void removeitem(final int position) {
        new AlertDialog(this).builder()
                .setTitle(mCarData.get(position).getCarPlate())
                .setMsg("是否删除车辆?")
                .setPositiveButton("", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // The id is read when the button is pressed, so it belongs to the car at
                        // this position in the list held at that moment.
                        deleteCar(mCarData.get(position).getId(), position);
                    }
                }).setNegativeButton("", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        }).show();
    }

    protected void open(MyCarModel.CarData item) {
        // open
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; at density 2.0
     * dp2px(90) gives 180, and at 1.5 it gives 135.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Created as a field on the main thread, so handleMessage runs there and may touch views;
     * message 0 comes from the polling thread started in onResume.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Checked on every tick, so while offline a toast appears every nine seconds
                    // instead of a request.
                    if (Tools.isNetWorkConnected(getApplicationContext())) {
                        getDate();
                    } else {
                        Tools.shortToast(getApplicationContext(), "网络未连接");
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Volatile because the polling thread reads it while onDestroy clears it on the main thread;
     * the thread sees the change after its current sleep ends and then leaves its loop.
     */
    private volatile boolean sendmessager = true;
    /**
     * Set on the first onResume and never cleared, so later resumes, such as returning from
     * AddCarActivity, do not start a second thread.
     */
    private boolean polling;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendmessager = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // poll the car list every 9 seconds until the activity is destroyed, with one thread only
        if (polling) {
            return;
        }
        polling = true;
        new Thread() {
            public void run() {
                // Sleeps before posting, so the first poll comes nine seconds after the first
                // resume; an interrupt skips that tick's message, but the loop goes on while
                // sendmessager is true.
                while (sendmessager) {

                    try {
                        Thread.sleep(9000);
                        mHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }


            ;
        }.start();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the add-car launch in onClick; on result 1 this screen passes
        // result 1 to its own caller and reloads so the new car appears.
        if (resultCode == 1 && requestCode == 1) {
            setResult(1);
            getDate();
        }

    }


    /**
     * initView Layout
     */
    public void initView() {
        mListView = (SwipeMenuListView) findViewById(R.id.car_list);
        top_center = (TextView) findViewById(R.id.top_center);
        top_right = (ImageView) findViewById(R.id.top_right);
        top_left = (ImageView) findViewById(R.id.top_left);

        top_center.setText("我的车");
        top_left.setVisibility(View.VISIBLE);

        top_right.setImageDrawable(getResources().getDrawable(
                R.drawable.car_icon_add));

        top_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The add icon goes to this activity's onClick, which matches it by the top_right id.
        top_right.setOnClickListener(this);
    }

    /**
     * Sends the delete request for carId; position is used only afterwards to remove the row
     * locally, so a successful delete needs no reload.
     */
    public void deleteCar(String carId, final int position) {
        RequestParams params = new RequestParams();
        params.put("id", carId);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {
                Tools.shortToast(getApplicationContext(), "删除成功");
                // a poll may have replaced the list meanwhile: remove the car only where it still is
                if (position < mCarData.size() && mCarData.get(position).getId().equals(carId)) {
                    mCarData.remove(position);
                }
                mCardAdapter.notifyDataSetChanged();
                // Tells the caller that the car list changed, as onActivityResult also does after
                // a car is added.
                setResult(1);
            }

            @Override
            public void onFail(String json) {
                // Shows the server's text when the failure carries any, or else a generic
                // server-error message; the local list is left unchanged.
                if (json != null) {
                    Tools.shortToast(getApplicationContext(), json);
                } else {
                    Tools.shortToast(getApplicationContext(), "服务器异常");
                }
            }
        }, Constant.DELETE_CAR, params);

    }

    public void getDate() {
        RequestParams params = new RequestParams();
        // The user id is read as an int under the key "id" on each call, so every poll uses the
        // value stored at that moment.
        params.put("id", Tools.getInt(getApplicationContext(), "id"));
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {
                Log.d(TAG, "mycar_data=====" + json);
                MyCarModel model = JsonUtils.shareJsonUtils().parseJson2Obj(
                        json, MyCarModel.class);
                // Each success replaces both the list and the adapter instead of updating the old
                // adapter, so every nine-second poll rebuilds the rows.
                mCarData = model.getMsg();
                mCardAdapter = new MyCardAdapter(getApplicationContext(),
                        mCarData);
                mListView.setAdapter(mCardAdapter);
                mProgreesBarUtils.dismiss();

            }

            @Override
            public void onFail(String json) {
                mProgreesBarUtils.dismiss();
                if (json != null) {
                    Tools.shortToast(getApplicationContext(), json);
                    Log.i("TAG", json);
                } else {
                    Tools.shortToast(getApplicationContext(), "网络异常");
                }
            }
        }, Constant.MY_CAR, params);

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.top_right:
                getDate();
                // The getDate call above is asynchronous, so this check counts the list from the
                // last completed load; with three cars loaded the limit toast shows and
                // AddCarActivity is not started.
                if (mCarData != null && mCarData.size() >= 3) {
                    Tools.shortToast(getApplicationContext(), "同个用户最多添加3部车");
                } else {

                    intent.setClass(getApplicationContext(),
                            AddCarActivity.class);
                    intent.putExtra("title", "添加车辆");
                    // Request code 1 links this launch to the result handled in onActivityResult.
                    startActivityForResult(intent, 1);
                }
                break;
        }

    }

}
