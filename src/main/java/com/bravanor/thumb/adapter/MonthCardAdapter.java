/*
 * A list adapter for month cards. Each row shows the days left until the card's end date inside a
 * progress circle, the park name, and a button that passes the row position to the
 * MonthCardActivity callback. Row views are recycled, with their Holder stored as the tag.
 * getIntervalDays does the date arithmetic.
 */
package com.bravanor.thumb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravanor.thumb.MonthCardActivity;
import com.bravanor.thumb.R;
import com.bravanor.thumb.model.MonthCardModel;
import com.bravanor.thumb.view.RoundProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MonthCardAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<MonthCardModel.MonthCardResult> mList;
	private MonthCardActivity.callBack mBack;
	public MonthCardAdapter(Context context, List<MonthCardModel.MonthCardResult> list,MonthCardActivity.callBack back){
		mList = list;
		mContext = context;
		mBack = back;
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
		RoundProgressBar circle;
		TextView         circle_tv;
		TextView		 circle_park_tv;
		Button		  	 circle_btn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when there is no recycled view. Otherwise the holder comes back
		// from the tag, so findViewById runs only once per row view.
		if(convertView==null){
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.month_list, null);
			holder.circle = (RoundProgressBar) convertView.findViewById(R.id.circle);
			holder.circle_tv = (TextView) convertView.findViewById(R.id.circle_tv);
			holder.circle_park_tv = (TextView) convertView.findViewById(R.id.circle_park_tv);
			holder.circle_btn = (Button) convertView.findViewById(R.id.circle_btn);
			convertView.setTag(holder);
		}else{		
			holder = (Holder) convertView.getTag();
		}
		// A negative count marks the card as expired, which fills the circle and shows "0".
		// Otherwise the progress is 0 of 1 and the circle shows the count.
		if(getIntervalDays(mList.get(position).getEndDate())<0){
			holder.circle.setProgress(1, 1);
			holder.circle_tv.setText("0");
		}else{
			holder.circle.setProgress(0, 1);
			holder.circle_tv.setText(getIntervalDays(mList.get(position).getEndDate())+"");
		}
		holder.circle_park_tv.setText(mList.get(position).getParkName());
		// The listener is reset on every bind, so a recycled row reports its current position.
		holder.circle_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBack.CallBack(position);
			}
		});
		return convertView;
	}
	
	
	/**
	 * 获取结束时间距今还有几天
	 * @param endTime
	 * @return
	 */
	public static int getIntervalDays(String endTime){
		// The end date is parsed as midnight, and the millisecond difference is truncated toward
		// zero. For example, at 15:00 on the end day the difference is -15 hours, which gives 0,
		// so a card only counts as negative after a full day has passed. A parse failure returns
		// 0.
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		int day = 0;
		Date enddate;
		try {
			enddate = sim.parse(endTime);
			day = (int) ((enddate.getTime()-System.currentTimeMillis())/24/60/60/1000);
	        
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return day;
	}
	
	/**
	 * With type 1 this counts days since beginTime; any other type counts days until it. It uses
	 * the same truncation and also returns 0 when parsing fails.
	 */
	public int getDays(String beginTime,int type){
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		int day = 0;
		Date begindate;
		try { 
			if(type==1){
				begindate = sim.parse(beginTime);
				day = (int) ((System.currentTimeMillis()-begindate.getTime())/24/60/60/1000);
			}else{
				begindate = sim.parse(beginTime);
				day = (int) ((begindate.getTime()-System.currentTimeMillis())/24/60/60/1000);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}

	public void getData(String beginTime,String endTime){
	}
	
}
