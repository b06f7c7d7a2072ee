/*
 * Shows one parked car's plate, address and entry time, taken from the launching Intent, plus a
 * parking-duration counter that refreshes every second. onCreate reads the extras and converts the
 * entry-time string to milliseconds in the static mStartTime. initView binds the views and then
 * calls setView, which fills them and starts the ticker. The ticker reads mStartTime, so that
 * value must be set before initView runs. It reposts itself on a static Handler until onDestroy
 * removes it.
 */
package com.bravanor.thumb;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.TickerTimeUtils;

/**
 * 停车详情
 */
public class StopCarDetailsActivity extends BaseActivity {

	private TextView carNum;
	private TextView stopAddress;
	private TextView startTime;
	private TextView stopTime;
	private TextView top_center;
	private ImageView top_left;
	private String address = null;
	private String inTime = null;
	private String carPlate = null;
	/**
	 * Static, so each call to startTicker replaces the Handler and Runnable that onDestroy later
	 * removes.
	 */
	private static Handler stepTimeHandler;
	private static Runnable mTicker;

	/**
	 * Entry time in epoch milliseconds, from TickerTimeUtils.strToLong; it stays 0 until onCreate
	 * sets it.
	 */
	static long mStartTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_details);
		ExitApplication.getInstanse().addActivity(this);
		address = getIntent().getStringExtra("address");
		inTime = getIntent().getStringExtra("inTime");
		carPlate = getIntent().getStringExtra("carPlate");
		mStartTime = TickerTimeUtils.strToLong(inTime);
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		carNum = (TextView) findViewById(R.id.car_details_number);
		stopAddress = (TextView) findViewById(R.id.stop_address);
		startTime = (TextView) findViewById(R.id.start_time);
		stopTime = (TextView) findViewById(R.id.stop_time);

		top_center = (TextView) findViewById(R.id.top_center);
		top_center.setText("停车详情");
		top_left = (ImageView) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setView();

	}

	/**
	 * 为控件设置值
	 */
	public void setView() {
		carNum.setText(carPlate);
		stopAddress.setText(address);
		startTime.setText(inTime);
		startTicker(stopTime);
	}

	/**
	 * 每秒刷新一次停车时长
	 */
	public void startTicker(TextView textView) {
		stepTimeHandler = new Handler();
		mTicker = new Runnable() {
			@Override
			public void run() {
				// The elapsed time is wall-clock now minus the entry time, and showTimeCount turns
				// it into display text.
				long mTime = System.currentTimeMillis() - mStartTime;
				String mTimeStr = TickerTimeUtils.showTimeCount(mTime);
				textView.setText(mTimeStr);
				long now = SystemClock.uptimeMillis();
				// Rounds up to the next whole second of uptime. For example, now=12345 gives
				// 12345%1000=345, so next=12345+655=13000. When now is exactly 13000, next is
				// 14000, so the ticker never reposts for the same instant.
				long next = now + (1000 - now % 1000);
				stepTimeHandler.postAtTime(mTicker, next);
			}
		};
		// The first run is immediate, so the duration shows without waiting a second; each run
		// then schedules the next.
		mTicker.run();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the Runnable keeps reposting after the screen is gone and keeps updating
		// the old TextView.
		stepTimeHandler.removeCallbacks(mTicker);
	}

}
