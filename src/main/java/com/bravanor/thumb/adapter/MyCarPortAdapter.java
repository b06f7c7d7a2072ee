/*
 * A list adapter with one text row per MyCarPort, showing its carport name. Row views are
 * recycled, with a ViewHolder stored as the tag.
 */
package com.bravanor.thumb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravanor.thumb.R;
import com.bravanor.thumb.model.MyCarPort;

import java.util.List;

public class MyCarPortAdapter extends BaseAdapter{
	private Context context;
	private List<MyCarPort> carlist;
	public MyCarPortAdapter(Context context, List<MyCarPort> carlist) {
		this.context = context;
		this.carlist = carlist;
	}
	@Override
	public int getCount() {
		// This logs the size on every call, and the list view calls getCount often.
		Log.i("TAG",carlist.size()+"");
		return carlist.size();
	}
	@Override
	public Object getItem(int position) {
		return carlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given. Otherwise the holder comes from
		// the tag, so findViewById runs only once per row view.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.car_port_list_item, null);
			holder = new ViewHolder();
			holder.car_port_name = (TextView) convertView.findViewById(R.id.car_port_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.car_port_name.setText(carlist.get(position).getCarportname());
		return convertView;
	}
	class ViewHolder{
		TextView car_port_name;
	}
}
