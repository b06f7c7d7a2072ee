/*
 * Lists the user's coupons, each row showing only the coupon amount as a whole number. getcompar
 * lets callers check whether the coupon at a position is still valid. The adapter only reads the
 * list it was given and never changes it.
 */
package com.bravanor.thumb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.thumb.R;
import com.bravanor.thumb.model.CouponModel;

import java.util.Calendar;
import java.util.List;

public class TextCouponAdapter extends BaseAdapter{
	
	private Context context;
	private List<CouponModel.CouponResult> mCouponResults;
	
	
	
	public TextCouponAdapter(Context context,List<CouponModel.CouponResult> mCouponResults){
		
		this.context = context;
		this.mCouponResults = mCouponResults;
		
	}
	

	@Override
	public int getCount() {
		
		return mCouponResults.size();
	}

	@Override
	public Object getItem(int position) {

		return mCouponResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		final Holder holder;
		// A row is inflated once and its amount view is cached in a Holder tag; recycled rows only
		// reset the text.
		if(converView==null){
			holder = new Holder();
			converView = LayoutInflater.from(context).inflate(R.layout.copu_list, null);
			holder.price = (TextView) converView.findViewById(R.id.money);
			converView.setTag(holder);
		}else{
			holder = (Holder) converView.getTag();
		}
		// The int cast drops any fractional part of the amount, so 5.9 shows as 5.
		holder.price.setText((int)mCouponResults.get(position).getAmount() + "元优惠券");
		return converView;
	}
	
	/**
	 * true表示当前优惠券可用，false表示当前优惠券已过期
	 */
	public boolean getcompar(int position){
		// Today's date is built as year-month-day with a two-digit month and day; 1 is added
		// because Calendar months start at 0. endTime is then compared to it as plain text, which
		// orders correctly only when endTime begins with the same zero-padded form.
		String endtime = mCouponResults.get(position).getEndTime();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int data = Calendar.getInstance().get(Calendar.DATE);
		String nowdata = String.format("%d-%02d-%02d", year, month + 1, data);
		int result = endtime.compareTo(nowdata);
		// An endTime equal to today, or today followed by a time part, compares as >= 0, so a
		// coupon stays valid through its last day.
		return result >= 0;
	}
	
	
	class Holder{
		TextView price,tv_time;
		LinearLayout layout;
	}
}
