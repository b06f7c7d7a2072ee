/*
 * Shows nearby car parks with name, distance, free spaces and price, and passes two row actions
 * outward. Touching the information view opens CarInforationActivity with the park's fee fields
 * copied into intent extras. That activity is started through the context cast to
 * NearbyParkActivity, so the adapter must be created with that activity. Tapping the GPS view
 * hands the park's coordinate strings to the BNGuide callback supplied by the owner, and
 * ParkCollectAdapter and StopRecordAdapter reuse the same interface.
 */
package com.bravanor.thumb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravanor.thumb.CarInforationActivity;
import com.bravanor.thumb.NearbyParkActivity;
import com.bravanor.thumb.R;
import com.bravanor.thumb.model.NearbyParkModel;

import java.util.List;

public class NearbyParkAdapter extends BaseAdapter {
	private List<NearbyParkModel.NearbyParkList> mList;

	private Context mContext;
	/**
	 * Callback from the hosting screen that receives coordinates when a row's GPS view is tapped.
	 */
	private BNGuide guide;

	public NearbyParkAdapter(Context context, List<NearbyParkModel.NearbyParkList> list,
			BNGuide guide) {
		this.mList = list;
		this.mContext = context;
		this.guide = guide;
	}
	

	@Override
	public int getCount() {
		return mList.size();
	}


	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			
			// A row is inflated once with its six views cached in a Holder tag; recycled rows skip
			// the findViewById lookups.
			if(convertView==null){
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.nearby_park_item, null);
				holder.park_name = (TextView) convertView.findViewById(R.id.park_name);
				holder.information = (TextView) convertView.findViewById(R.id.information);
				holder.park_price = (TextView) convertView.findViewById(R.id.park_price);
				holder.park_stall = (TextView) convertView.findViewById(R.id.park_stall);
				holder.park_distance = (TextView) convertView.findViewById(R.id.park_distance);
				holder.park_gps = (TextView) convertView.findViewById(R.id.park_gps);
				convertView.setTag(holder);				
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			
			
				
				holder.park_name.setText(mList.get(position).getParkName());
				holder.park_distance.setText("距您："+ mList.get(position).distance+"km");
				
				NearbyParkModel.NearbyParkList list = mList.get(position);
				
				// Reacts to touch events rather than clicks and returns false, leaving the event
				// unconsumed. Each touch event delivered here builds and starts the intent.
				holder.information.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The intent is built with the application context but started through the
						// activity cast below.
						Intent intent = new Intent(mContext.getApplicationContext(),CarInforationActivity.class);
						String freetime = mList.get(position).freeTime;
						String freetimecharge = mList.get(position).freeTimeCharge;
						String basetime = mList.get(position).baseTimeCharge;
						String account = mList.get(position).accountTime;
						String accoutcharge = mList.get(position).accountTimeCharge;
						String passtime = mList.get(position).passTime;
						String maxcharge = mList.get(position).maxCharge;
						String monthRule = mList.get(position).monthRule;
						String parkname = mList.get(position).parkName;
						String address = mList.get(position).address;
						
						
						// Each fee field travels under a key equal to its field name, so renaming
						// a key changes what the receiving activity finds.
						intent.putExtra("freeTime", mList.get(position).freeTime);
						intent.putExtra("freeTimeCharge", mList.get(position).freeTimeCharge);
						intent.putExtra("baseTime", mList.get(position).baseTime);
						intent.putExtra("baseTimeCharge", mList.get(position).baseTimeCharge);
						intent.putExtra("accountTime", mList.get(position).accountTime);
						intent.putExtra("accountTimeCharge", mList.get(position).accountTimeCharge);
						intent.putExtra("passTime", mList.get(position).passTime);
						intent.putExtra("maxCharge", mList.get(position).maxCharge);
						intent.putExtra("monthRule", mList.get(position).monthRule);
						intent.putExtra("parkName", mList.get(position).parkName);
						intent.putExtra("address", mList.get(position).address);
						((NearbyParkActivity)mContext).startActivity(intent);
						return false;
					}
				});
				
				
				// The text "null" stands for a missing count and is shown as 0 spaces.
				if(mList.get(position).getParkCarNum().equals("null")){
					holder.park_stall.setText("剩余车位：0");
				}else{
					holder.park_stall.setText("剩余车位："+ mList.get(position).getParkCarNum());
				}
				
				if(mList.get(position).getRate().equals("null")){
					holder.park_price.setText("收费价格：0元");
				}else{
					
					// The rate is parsed as a double and its text is cut at the first dot. For
					// example, "12.5" stays "12.5" and shows 12, while "8" becomes "8.0" and shows
					// 8, so the fraction is dropped, not rounded.
					String strmoney = mList.get(position).getRate();
					Double Dmoney = Double.valueOf(strmoney);
					String str[] = String.valueOf(Dmoney).split("\\.",2);
					holder.park_price.setText("收费价格："+str[0]+"元");
				}
				
				
				holder.park_gps.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// PositionX is read as longitude and PositionY as latitude. They go to the
						// String overload in the order latitude, longitude.
						String longitude = mList.get(position).getPositionX();
						String latitude = mList.get(position).getPositionY();
						guide.getInfor(latitude,longitude);
					}
				});
			
			return convertView;
	}
	
	
	class Holder{
		TextView park_name,information,park_price,park_stall,park_distance,park_gps;
	}
	
	/**
	 * Two overloads with reversed parameter orders: the String form takes latitude first and the
	 * double form takes longitude first. Callers choose the overload through the coordinate type
	 * their model returns.
	 */
	public interface BNGuide{
		void getInfor(String latitude, String longitude);
		void getInfor(double longitude, double latitude);
	}
	
}
