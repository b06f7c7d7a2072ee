/*
 * Lets the user either type free text and send it back, or, when opened with the search title,
 * search parks by the typed words and send back the chosen park. Both paths return result code
 * 1003 through setResult and then finish. In search mode each text change calls getData, which
 * sends a paged GET with the current location. Its callback drops stale replies, puts the reply
 * into mList, and creates MyAdapter on the first non-empty result; later replies only notify that
 * adapter.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.NearbyParkModel;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "AddContactActivity";
	private ImageView left_imv;
	private TextView center_tv;
	private EditText editText;
	private TextView right_tv;
	private ListView serch_list;
	private String title;
	/**
	 * Backs MyAdapter, whose methods read this field on every call, so replacing the reference in
	 * getData is picked up by notifyDataSetChanged.
	 */
	private List<NearbyParkModel.NearbyParkList> mList = new ArrayList<NearbyParkModel.NearbyParkList>();
	private MyAdapter myAdapter = null;
	/**
	 * Set true only after myAdapter is created and attached, so true means myAdapter is non-null.
	 */
	private boolean isFrist=false;
	/**
	 * pageSize and page are never changed here, so each search asks only for page 1, holding up to
	 * 10 parks.
	 */
	private int pageSize=10;
	private int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		ExitApplication.getInstanse().addActivity(this);
		// The "name" extra is both the header text and the mode switch; a missing extra gives
		// null, which fails the search check and leaves the free-text mode.
		title=getIntent().getStringExtra("name");
		setTopTitle();
	}

	public void setTopTitle() {
		editText = (EditText) findViewById(R.id.edit_note);
		left_imv = (ImageView) findViewById(R.id.top_left);
		center_tv = (TextView) findViewById(R.id.top_center);
		right_tv = (TextView) findViewById(R.id.right_tv);
		serch_list = (ListView) findViewById(R.id.serch_list);
		center_tv.setText(title);
		right_tv.setText("确定");
		right_tv.setVisibility(View.VISIBLE);
		left_imv.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		editText.setOnClickListener(this);
		// Tapping a row returns that park's id and coordinates under result code 1003, the same
		// code the confirm button uses, so callers tell the two apart by which extras are present.
		serch_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("id",mList.get(position).getId());
				intent.putExtra("position_x",mList.get(position).getPositionX());
				intent.putExtra("position_y",mList.get(position).getPositionY());
				setResult(1003, intent);
				finish();
			}
		});
		
		// In search mode the list is refreshed on every text change
		if("搜索".equals(title)){
			// With confirm hidden, picking a row is the only way to return a result in search
			// mode.
			right_tv.setVisibility(View.GONE);
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Every keystroke sends a request, so replies can arrive out of order;
					// getData's callbacks compare against the current text to discard old ones.
					getData(s.toString());
				
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		
	}

	/**
	 * Caches the two row views in the row's tag so a recycled row skips findViewById.
	 */
	class Holder {
		TextView car;
		TextView car_address;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			Holder holder = null;
			// converView is null only for a fresh row; a reused row already carries its Holder as
			// its tag.
			if (converView == null) {
				holder = new Holder();
				converView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.serch_item, null);
				holder.car = (TextView) converView.findViewById(R.id.car);
				holder.car_address = (TextView) converView
						.findViewById(R.id.car_address);
				converView.setTag(holder);
			} else {
				holder = (Holder) converView.getTag();
			}
			holder.car.setText(mList.get(position).getParkName());
			holder.car_address.setText(mList.get(position).getAddress());
			return converView;
		}
	}
	/**
	 * words is captured by both callbacks so each reply can be matched to the text that produced
	 * it.
	 */
	public void getData(final String words){
		RequestParams params=new RequestParams();
		params.put("words", words);
		params.put("lat", MainApplication.getLatitude());
		params.put("lon", MainApplication.getLongitude());
		params.put("pageSize", pageSize);
		params.put("pageNo", page);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				Log.d(TAG, "result data+==="+json);
				// A reply to text that has since changed is dropped.
				if(!words.equals(editText.getText().toString())){
					return;
				}
				NearbyParkModel model=JsonUtils.shareJsonUtils().parseJson2Obj(json,NearbyParkModel.class);
				// An empty reply clears the old results instead of leaving them on screen.
				if(model.getMsg().size()!=0){
					mList=model.getMsg();
				// The adapter is built once; later replies only notify it, because it reads mList
				// directly.
				if(isFrist){
					myAdapter.notifyDataSetChanged();
				}else{
					myAdapter=new MyAdapter();
					serch_list.setAdapter(myAdapter);
					isFrist=true;
				}
			}else{
				// If no adapter exists yet, nothing is on screen, so clearing the list is enough.
				mList.clear();
				if(myAdapter!=null){
					myAdapter.notifyDataSetChanged();
				}
			}
				
			}
			
			@Override
			public void onFail(String json) {
				if(!words.equals(editText.getText().toString())){
					return;
				}
				// On failure the shown results are cleared, then the server's text is toasted, or
				// a fixed network message when json is null.
				if(myAdapter!=null){
					mList.clear();
					myAdapter.notifyDataSetChanged();
				}
				if(json!=null){
				 Tools.shortToast(getApplicationContext(), json);
				 }else{
					 Tools.shortToast(getApplicationContext(),"网络异常") ;
				 }
			}
		}, Constant.SERCH_PARK, params);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.right_tv:
			// Input made only of spaces, such as "   ", trims to length 0 and is rejected; break
			// keeps the activity open.
			if(editText.getText().toString().trim().length() ==0){
				Tools.shortToast(getApplicationContext(), "输入不能为空");
				break;
			}
		Intent intent=new Intent();
		// The trimmed text goes back as "result", which callers read for result code 1003.
		intent.putExtra("result", editText.getText().toString().trim());
		setResult(1003, intent);
		finish();
			break;
		}
	}

}
