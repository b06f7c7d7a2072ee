/*
 * Lists four generated parking spot labels for the lot whose name arrives in the "selectportname"
 * extra. onCreate reads that name before initviews shows it. initviews must also run before
 * initData, which sets the list on the ListView found there. Tapping a row opens
 * SelectCarPortItemActivity with that row's label, and the back arrow closes the screen.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.thumb.adapter.SelectCarPortAdapter;

import java.util.ArrayList;
import java.util.List;

// 选择车位
public class SelectCarPortActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageView top_left;// 顶部导航条
	private TextView mSelect_port_name;// 车场名字
	private ListView mSelect_listview;// 列表
	private List<String > mData;
	private String mSelectportname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_carport);
		mSelectportname = getIntent().getStringExtra("selectportname");
		initviews();
		initData();
		setonclick();
	}
	/**
	 * Labels run from "车位号--0" to "车位号--3" in row order, so a row position indexes mData directly.
	 */
	private void initData(){
		mData = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			mData.add("车位号--"+i);
		}
		mSelect_listview.setAdapter(new SelectCarPortAdapter(this, mData));
	}
	private void setonclick(){
		top_left.setOnClickListener(this);
		mSelect_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The label at the tapped position is passed on as "selectCarportItemName".
				Intent intent = new Intent(SelectCarPortActivity.this, SelectCarPortItemActivity.class);
				intent.putExtra("selectCarportItemName", mData.get(position));
				startActivity(intent);
			}
		});
	}

	private void initviews() {
		title = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		mSelect_port_name = (TextView) findViewById(R.id.select_port_name);
		mSelect_listview = (ListView) findViewById(R.id.select_listview);
		
		mSelect_port_name.setText(mSelectportname);
		title.setText("选择车位");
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
}
