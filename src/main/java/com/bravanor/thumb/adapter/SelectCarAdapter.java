/*
 * Adapts a car list to rows showing a plate and a radio button, with the checked state read from a
 * map keyed by row position. The caller owns that map and must hold an entry for every position.
 * After changing it, the caller must call notifyDataSetChanged, because the adapter keeps no
 * selection of its own.
 */
package com.bravanor.thumb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravanor.thumb.R;
import com.bravanor.thumb.model.MyCarModel;

import java.util.HashMap;
import java.util.List;

/**
 * One row per car: its plate and a radio showing whether the row is the selected one in statesMap.
 */
public class SelectCarAdapter extends BaseAdapter {
	private Context context;
	private List<MyCarModel.CarData> mList;
	/**
	 * The caller's own map object is stored, so the caller's updates show on the next redraw.
	 */
	private HashMap<Integer, Boolean> statesMap;

	public SelectCarAdapter(Context context, List<MyCarModel.CarData> list, HashMap<Integer, Boolean> statesMap) {
		this.context = context;
		this.mList = list;
		this.statesMap = statesMap;
	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each row is inflated once and its child views are cached in a holder tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_car_list_item, null);
			holder = new ViewHolder();
			holder.tv_car_num = (TextView) convertView.findViewById(R.id.tv_car_num);
			holder.radioButton1 = (RadioButton) convertView.findViewById(R.id.radioButton1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_car_num.setText(mList.get(position).getCarPlate());
		// Set on every bind because a recycled row still carries the previous row's check.
		holder.radioButton1.setChecked(statesMap.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_car_num;
		RadioButton radioButton1;
	}
}
