/*
 * Shows the user's saved car parks in the same row layout as the nearby list. Name, free spaces,
 * price and distance are filled straight from each ResultCollect, with no "null" handling or rate
 * parsing. The information view is neither looked up nor bound here. Tapping the GPS view passes
 * the park's numeric coordinates to the BNGuide callback shared with NearbyParkAdapter.
 */
package com.bravanor.thumb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravanor.thumb.R;
import com.bravanor.thumb.model.ParkCollectModel;

import java.util.List;

public class ParkCollectAdapter extends BaseAdapter {
	private List<ParkCollectModel.ResultCollect> mList;

	private Context mContext;
	private NearbyParkAdapter.BNGuide guide;

	public ParkCollectAdapter(Context context,
			List<ParkCollectModel.ResultCollect> list, NearbyParkAdapter.BNGuide guide) {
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

		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.nearby_park_item, null);
			holder.park_name = (TextView) convertView
					.findViewById(R.id.park_name);
			holder.park_price = (TextView) convertView
					.findViewById(R.id.park_price);
			holder.park_stall = (TextView) convertView
					.findViewById(R.id.park_stall);
			holder.park_distance = (TextView) convertView
					.findViewById(R.id.park_distance);
			holder.park_gps = (TextView) convertView
					.findViewById(R.id.park_gps);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.park_name.setText(mList.get(position).getParkName());
		// Unlike NearbyParkAdapter, this adapter substitutes nothing for "null" and does not
		// truncate the rate. Values appear exactly as their getters return them.
		holder.park_stall.setText("剩余车位：" + mList.get(position).getParkCarNum());
		holder.park_price.setText("收费价格：" + mList.get(position).getRate()
				+ "元");
		holder.park_distance.setText("距您" + mList.get(position).getDistance()
				+ "km");
		holder.park_gps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PositionX is taken as longitude and PositionY as latitude, and the double
				// overload of getInfor receives them in that order.
				double longitude = mList.get(position).getPositionX();
				double latitude = mList.get(position).getPositionY();
				guide.getInfor(longitude, latitude);
			}
		});

		return convertView;
	}

	class Holder {
		TextView park_name, park_price, park_stall, park_distance, park_gps;
	}

}
