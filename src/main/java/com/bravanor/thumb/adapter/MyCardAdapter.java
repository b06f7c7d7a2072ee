/*
 * A list adapter of the user's cars, with a toggle for automatic payment. A payAuto of "1" or
 * "null" shows the open icon; any other value shows the close icon. A tap calls setStatu with the
 * opposite value, which sends a signed request. The model and icon change only when the request
 * succeeds.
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
import com.bravanor.thumb.model.MyCarModel;
import com.bravanor.thumb.pay.MD5Util;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MyCardAdapter extends BaseAdapter{
	private List<MyCarModel.CarData> mList;
	private Context mContext;
	public MyCardAdapter(Context context, List<MyCarModel.CarData> list){
		mList = list;
		mContext = context;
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
	class Holder{
		TextView      my_card_tv;
		TextView	 open_tv;
		TextView     close_tv;
	}

	@SuppressLint("NewApi") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.car_list_item, null);
			holder.my_card_tv = (TextView) convertView.findViewById(R.id.my_card_tv);
			holder.open_tv = (TextView) convertView.findViewById(R.id.open_tv);
			holder.close_tv = (TextView) convertView.findViewById(R.id.close_tv);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.my_card_tv.setText(mList.get(position).getCarPlate());
		// The literal text "null" counts as on, the same as "1". getPayAuto itself must not return
		// null here.
		if(!mList.get(position).getPayAuto().equals("1") && !mList.get(position).getPayAuto().equals("null")){
			
			holder.open_tv.setBackground(mContext.getResources().getDrawable(R.drawable.close_icon));
		}else{
			holder.open_tv.setBackground(mContext.getResources().getDrawable(R.drawable.open_icon));
		}
		// A new listener is set on every bind, so a recycled row toggles its current position.
		holder.open_tv.setOnClickListener(new OnClick(holder.open_tv,position));

		return convertView;
	}
	/**
	 * 类说明：  切换自动支付状态的点击事件
	 *
	 */
	private class OnClick implements View.OnClickListener{
		/**
		 * The value is read at click time, not bind time, so after a successful toggle the next
		 * tap goes the other way.
		 */
		private String payauto ;
		TextView	mTextView;
		int mPosition;
		public OnClick(TextView textView, int position) {
			mTextView = textView;
			mPosition = position;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			payauto = mList.get(mPosition).getPayAuto();
				if(payauto.equals("1")||payauto.equals("null")){//原来是自动支付的话,那么改为2 否则改为1
					setStatu(mPosition, 2,mTextView);
				}else{
					setStatu(mPosition, 1,mTextView);
				}
		}
	}
	
	public void setStatu(final int position,final int payAuto,final TextView textView){
		// The sign is the uppercased MD5Util result over "id=…&payAuto=…&key=…". The id and
		// payAuto inside it must match the params sent below.
		String sign = MD5Util.MD5Encode("id="+mList.get(position).getId()+
				"&payAuto="+payAuto+
				"&"+"key="+"YOUR_SIGN_KEY", "utf-8").toUpperCase();
		
		RequestParams params = new RequestParams();
		params.put("id", mList.get(position).getId());
		params.put("payAuto",payAuto);
		params.put("sign", sign);
		// This snapshot is taken before the request. The success branch flips from this old value
		// rather than from the payAuto that was requested.
		final String auto = mList.get(position).getPayAuto();
		HttpUtils.AsyncHttpYdt(new RequestFinishListener() {

			@SuppressLint("NewApi")
			@Override
			public void onsuccess(String json) {
				if(auto.equals("1")||auto.equals("null")){//如果是自动支付的话,改为手动
					
					// Updating the in-memory model lets later binds and taps see the new state.
					mList.get(position).setPayAuto("2");
					Tools.shortToast(mContext, "禁止自动支付");
					textView.setBackground(mContext.getResources().getDrawable(R.drawable.close_icon));
				}else{//如果为手动支付，改为自动
					Tools.shortToast(mContext, "启动自动支付");
					mList.get(position).setPayAuto("1");
					textView.setBackground(mContext.getResources().getDrawable(R.drawable.open_icon));
				}
			}

			@Override
			public void onFail(String json) {
				if(json!=null){
					Log.d("tag",json);
				}else{
					Log.d("tag","服务器异常");
				}
			}
		}, Constant.GET_PAYAUTO_STATUS, params);
	}
}
