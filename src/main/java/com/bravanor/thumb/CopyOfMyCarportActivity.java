/*
 * Shows a pull-to-refresh list of car ports that starts with three locally built entries. Tapping
 * an entry opens a sharing screen for it, and the list gains an entry when the add screen returns
 * a name. onCreate binds the views and fills carlist before the listeners are attached, so the
 * item handler can index carlist by position. The same carlist backs both the first adapter and
 * the one rebuilt in onActivityResult.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.thumb.adapter.MyCarPortAdapter;
import com.bravanor.thumb.model.MyCarPort;
import com.bravanor.thumb.view.PullToRefreshLayout;
import com.bravanor.thumb.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class CopyOfMyCarportActivity extends BaseActivity implements View.OnClickListener {
	private ImageView top_left;

	private TextView title;

	private TextView right_tv;
	private PullableListView mycarportlist;
	/**
	 * Filled by getlist during initviews; each list position maps directly onto the same index
	 * here.
	 */
	private List<MyCarPort> carlist;
	private PullToRefreshLayout refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycarport);
		initviews();
		setonclick();
	}

	private void setonclick() {
		top_left.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		mycarportlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CopyOfMyCarportActivity.this,
						ShareCarPortActivity.class);
				// Only the port name travels to ShareCarPortActivity, under the key "portname".
				intent.putExtra("portname", carlist.get(position).getCarportname());
				startActivity(intent);
				
			}
		});
	}

	private void initviews() {
		title = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		right_tv = (TextView) findViewById(R.id.right_tv);
		mycarportlist = (PullableListView) findViewById(R.id.home_listview);
		refresh = (PullToRefreshLayout) findViewById(R.id.refresh);
		title.setText("我的车位");
		right_tv.setText("新增");
		right_tv.setVisibility(View.VISIBLE);
		mycarportlist.setAdapter(new MyCarPortAdapter(this, getlist()));

	}

	/**
	 * Replaces carlist with three entries that all carry the same name, so tapping any of rows 0
	 * to 2 sends that same name on.
	 */
	private List<MyCarPort> getlist() {
		carlist = new ArrayList<MyCarPort>();
		for (int i = 0; i < 3; i++) {
			MyCarPort carport = new MyCarPort();
			carport.setCarportname("新天国际停车场");
			carlist.add(carport);
		}
		return carlist;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.right_tv:
			Intent intent = new Intent(this, AddCarPortActivity.class);
			// Request code 1 is the one onActivityResult checks; any other code is ignored there.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			MyCarPort carport = new MyCarPort();
			carport.setCarportname(data.getStringExtra("portname"));
			// The new entry goes to the end of carlist and a fresh adapter is set, so after the
			// first addition the list shows four rows.
			carlist.add(carport);
			mycarportlist.setAdapter(new MyCarPortAdapter(this, carlist));
		}
	}
}
