/*
 * Lists car port names as one text row each, backed directly by the caller's list, so changes show
 * after notifyDataSetChanged. getItem returns the name string and the item id is the position.
 */
package com.bravanor.thumb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravanor.thumb.R;

import java.util.List;

/**
 * One row per car space name.
 */
public class SelectCarPortAdapter extends BaseAdapter {
	private Context context;
	private List<String> mList;

	public SelectCarPortAdapter(Context context, List<String> list) {
		this.context = context;
		this.mList = list;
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
		TextView tv_port_num;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.car_port_select_item, null);
			tv_port_num = (TextView) convertView.findViewById(R.id.tv_port_num);
			// The single TextView is itself the tag, so no holder class is needed; a recycled row
			// reuses it and only its text is replaced.
			convertView.setTag(tv_port_num);
		} else {
			tv_port_num = (TextView) convertView.getTag();
		}
		tv_port_num.setText(mList.get(position));
		return convertView;
	}
}
