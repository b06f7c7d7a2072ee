/*
 * Shows the parking fee rules for one park, all of it received as string extras. getdata copies
 * the extras into fields, initviews finds the views and builds each line of text, and setonclick
 * wires the back button. Before formatting, a field holding the literal text "null" is shown as
 * "0".
 */
package com.bravanor.thumb;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.thumb.util.ExitApplication;

public class CarInforationActivity extends BaseActivity {
	private String freeTime;
	private String freeTimeCharge;
	private String baseTime;
	private String baseTimeCharge;
	private String accountTime;
	private String accountTimeCharge;
	private String passTime;
	private String maxCharge;
	private String monthRule;
	private String parkName;
	private String address;
	private TextView mtop_center;
	private ImageView mtop_left;
	private TextView mparkname;
	private TextView mparknum;
	private TextView mdistance;
	private TextView mfreeTime;
	private TextView mbase_time;
	private TextView mchargeable_time;
	private TextView mmaxcharge;
	private TextView mfree_time;
	private TextView mcharging_standard;
	private TextView mmax_charge;
	private TextView mpark_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_inforation);
		ExitApplication.getInstanse().addActivity(this);
		getdata();
		initviews();
		initviews();
		// Must follow initviews, because mtop_left is assigned there.
		setonclick();

	}

	private void getdata() {
		freeTime = getIntent().getStringExtra("freeTime");
		freeTimeCharge = getIntent().getStringExtra("freeTimeCharge");
		baseTime = getIntent().getStringExtra("baseTime");
		baseTimeCharge = getIntent().getStringExtra("baseTimeCharge");
		accountTime = getIntent().getStringExtra("accountTime");
		accountTimeCharge = getIntent().getStringExtra("accountTimeCharge");
		passTime = getIntent().getStringExtra("passTime");
		maxCharge = getIntent().getStringExtra("maxCharge");
		monthRule = getIntent().getStringExtra("monthRule");
		parkName = getIntent().getStringExtra("parkName");
		address = getIntent().getStringExtra("address");
	}

	private void setonclick() {
		mtop_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initviews() {
		mtop_center = (TextView) findViewById(R.id.top_center);
		mparkname = (TextView) findViewById(R.id.parkname);
		mparknum = (TextView) findViewById(R.id.parknum);
		mpark_position = (TextView) findViewById(R.id.park_position);
		mpark_position.setText("停车场位置：" + address);
		mparkname.setText("停车场名字：" + parkName);
		mdistance = (TextView) findViewById(R.id.distance);
		mcharging_standard = (TextView) findViewById(R.id.charging_standard);
		// Only the exact text "null" is replaced; any other value is shown as given.
		if (monthRule.equals("null")) {
			monthRule = "0";
		}
		mcharging_standard.setText("收费规则：" + monthRule + "元/小时");
		mfreeTime = (TextView) findViewById(R.id.freeTime);
		if (freeTime.equals("null")) {
			freeTime = "0";
		}
		mfreeTime.setText("免费时间：" + freeTime + "分钟");
		mbase_time = (TextView) findViewById(R.id.base_time);
		if (baseTime.equals("null")) {
			baseTime = "0";
		}
		if (baseTimeCharge.equals("null")) {
			baseTimeCharge = "0";
		}
		if (accountTime.equals("null")) {
			accountTime = "0";
		}
		if (accountTimeCharge.equals("null")) {
			accountTimeCharge = "0";
		}
		if (baseTimeCharge.equals("null")) {
			baseTimeCharge = "0";
		}
		if (maxCharge.equals("null")) {
			maxCharge = "0";
		}

		// The base rule covers the range from the free time to the base time; for example,
		// freeTime "15", baseTime "60" and baseTimeCharge "5" give 15分钟-60分钟：5元.
		mbase_time.setText("基本时间收费规则：" + freeTime + "分钟" + "-" + baseTime + "分钟：" + baseTimeCharge + "元");
		mchargeable_time = (TextView) findViewById(R.id.chargeable_time);
		// The billing line starts at baseTime, charges accountTimeCharge per hour, and uses
		// accountTime as the billing step.
		mchargeable_time.setText("计费时间收费规则：" + baseTime + "分钟后" + accountTimeCharge
				+ "元/小时(超过一分钟后按" + accountTime + "分钟计算)");
		mmaxcharge = (TextView) findViewById(R.id.maxCharge);
		mmaxcharge.setText("最大收费：" + maxCharge + "元");
		mtop_left = (ImageView) findViewById(R.id.top_left);
		mtop_center.setText("停车收费详情");

	}

	/**
	 * Fills the options menu from car_inforation; returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.car_inforation, menu);
		return true;
	}

}
