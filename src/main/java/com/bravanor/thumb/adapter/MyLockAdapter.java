/*
 * Lists the user's cars, each with a lock toggle, and sends lock or unlock requests to the server.
 * getView fills each row from the shared list. It shows one icon and label when a car's status is
 * "1" or the text "null", and the other pair otherwise. It also attaches an OnClick that reads the
 * row's current status and calls setStatu with lockType 2 or 1. setStatu signs and posts the
 * request, and only on success writes the new status back into the list and updates the row's icon
 * and label, so later rebinds show the new state.
 */
package com.bravanor.thumb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravanor.thumb.R;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.CarMessageModel;
import com.bravanor.thumb.pay.MD5Util;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MyLockAdapter extends BaseAdapter {
	private List<CarMessageModel.CarMessageResult> mList;
	private Context mContext;

	public MyLockAdapter(Context context, List<CarMessageModel.CarMessageResult> list) {
		this.mList = list;
		this.mContext = context;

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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			
			// A row is inflated once and its views are cached in a Holder stored as the tag.
			// Recycled rows only rebind their text, background and listener.
			if(convertView==null){
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.car_list_item, null);
				holder.my_card_tv = (TextView) convertView.findViewById(R.id.my_card_tv);
				holder.open_tv = (TextView) convertView.findViewById(R.id.open_tv);
				holder.close_tv = (TextView) convertView.findViewById(R.id.close_tv);
				holder.switch_tv = (TextView) convertView.findViewById(R.id.switch_tv);
				convertView.setTag(holder);				
			}else{
				holder = (Holder) convertView.getTag();
			}
				
				holder.my_card_tv.setText(mList.get(position).getCarPlate());
				// A status of "1" or the literal string "null" counts as unlocked. Any other
				// value, such as the "2" that setStatu writes, counts as locked.
				if(mList.get(position).getStatus().equals("1") || mList.get(position).getStatus().equals("null")){
					holder.open_tv.setBackground(mContext.getResources().getDrawable(R.drawable.close_icon));
					holder.switch_tv.setText("车辆未锁");
				}else{
					holder.open_tv.setBackground(mContext.getResources().getDrawable(R.drawable.open_icon));
					holder.switch_tv.setText("车辆已锁");
				}
				
				
				
				// A new listener is set on every bind so that it carries this row's position and
				// the views now showing it.
				holder.open_tv.setOnClickListener(new OnClick(holder.open_tv, position, holder.switch_tv));
			
			return convertView;
	}
		
	private class OnClick implements View.OnClickListener {
		TextView mTextView;
		private TextView mswitch_tv;
		int mPosition;
		public OnClick(TextView textView,int position,TextView switch_tv){
			this.mTextView = textView;
			this.mPosition = position;
			this.mswitch_tv = switch_tv;
			
		}
		private String status;
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// The status is read from the list at click time, not at bind time, so it includes any
			// flip already made by an earlier successful request.
			status = mList.get(mPosition).getStatus();
			if(status.equals("1") || status.equals("null")){
				setStatu(mPosition,2,mTextView,mswitch_tv);
			}else{
				setStatu(mPosition,1,mTextView,mswitch_tv);
			}
		}
	}
	
	/**
	 * lockType 2 asks for a lock and 1 for an unlock, matching the statuses "2" and "1" written
	 * back on success.
	 */
	public void setStatu(final int position,int lockType,final TextView textView,final TextView switch_tv){

		// The signature is the uppercased MD5Encode digest of the same carPlate and lockType
		// values sent as parameters, joined in the fixed order carPlate, lockType, key.
		String sign = MD5Util.MD5Encode("carPlate=" + mList.get(position).carPlate
				+ "&lockType=" + lockType
				+ "&key=YOUR_SIGN_KEY", "utf-8").toUpperCase();
		RequestParams params = new RequestParams();
		params.put("carPlate", mList.get(position).carPlate);
		params.put("lockType", lockType);
		params.put("sign", sign);
		// The status from before the request is captured here, so the success handler toggles from
		// it rather than from whatever the list holds when the response arrives.
		final String status = mList.get(position).getStatus();
		
		HttpUtils.AsyncHttpYdt(new RequestFinishListener() {

			@SuppressLint("NewApi")
			@Override
			public void onsuccess(String result) {
				Log.i("TAG", "=====onsuccess=====");
				// Uses the same unlocked test as getView. An unlocked car becomes "2" with the
				// locked icon; otherwise it becomes "1" with the unlocked icon.
				if(status.equals("1") || status.equals("null")){
					mList.get(position).setStatus("2");
					Tools.shortToast(mContext, "车辆已锁");
					textView.setBackground(mContext.getResources().getDrawable(R.drawable.open_icon));
					switch_tv.setText("车辆已锁");
				}else{
					Tools.shortToast(mContext, "车辆未锁");
					mList.get(position).setStatus("1");
					textView.setBackground(mContext.getResources().getDrawable(R.drawable.close_icon));
					switch_tv.setText("车辆未锁");
				}
				
			}
			
			@Override
			public void onFail(String result) {
				Log.i("TAG", "=====onFail=====");
				// On failure the list and the row are left unchanged. Only a log entry is written,
				// with a fixed message when result is null.
				if (result != null) {
					Log.d("tag", result);
				}else {
					Log.d("tag", "服务器异常");
				}
			}
		}, Constant.LOCK_CAR, params);
		
	
		
	}
	
	
	
	class Holder{
		TextView my_card_tv,open_tv,close_tv,switch_tv;
	}
	
	
	
	
	
	
}
