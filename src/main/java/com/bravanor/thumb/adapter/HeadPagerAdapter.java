/*
 * Builds the top banner pager, with one page for each car message. A car with no in-time gets a
 * weather/date page, filled from the shared mResultData when it is present, and tapping its plate
 * opens the car manager. A car with an in-time gets a parked page with elapsed time and park name,
 * and tapping its plate opens the stop details screen with address, inTime and carPlate. getWater
 * fetches weather for the stored city and writes it into mResultData. gettime and setTicker turn
 * an in-time into HH:MM:SS text and re-post it through a Handler.
 */
package com.bravanor.thumb.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravanor.thumb.CarMangerActivity;
import com.bravanor.thumb.R;
import com.bravanor.thumb.StopCarDetailsActivity;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.CarMessageModel;
import com.bravanor.thumb.model.WaterModel;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.TickerTimeUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class HeadPagerAdapter extends PagerAdapter{
	private List<CarMessageModel.CarMessageResult> mList;
	private Context 				mContext;
	/**
	 * Weather data shared by every weather page. While it is null, those pages show only the date
	 * and the plate.
	 */
	private WaterModel.ResultData  mResultData;
	private int mPosition;
	private View view;
	class Holder{
		TextView tv_celsius;
		TextView tv_temperature;
		TextView tv_date;
		TextView tv_weather;
		TextView tv_carNum;
		TextView tv_time;
		TextView tv_address;
		TextView textView1;
	}
	public HeadPagerAdapter(List<CarMessageModel.CarMessageResult> list, Context context, WaterModel.ResultData resultData){
		this.mList = list;
		mContext = context;
		mResultData = resultData;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Pages are built fresh on each call. The Holder is local and is never stored as a view
		// tag.
		mPosition = position;
		View view;
		Holder holder = new Holder();
		// An empty in-time selects the weather layout. A non-empty in-time means the car is
		// currently parked.
		if(TextUtils.isEmpty(mList.get(position).getInTime())){
			if(mResultData==null){
				view = LayoutInflater.from(mContext).inflate(R.layout.main_top_one, null);
				holder.tv_celsius = (TextView) view.findViewById(R.id.tv_celsius);
				holder.tv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
				holder.tv_weather = (TextView) view.findViewById(R.id.tv_weather);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				holder.tv_carNum = (TextView)view.findViewById(R.id.car_number);
				holder.tv_date.setText(Tools.StringData());
				holder.tv_carNum.setText(mList.get(position).getCarPlate());
			}else{
				view = LayoutInflater.from(mContext).inflate(R.layout.main_top_one, null);
				holder.tv_celsius = (TextView) view.findViewById(R.id.tv_celsius);
				holder.tv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
				holder.tv_weather = (TextView) view.findViewById(R.id.tv_weather);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				holder.tv_carNum = (TextView)view.findViewById(R.id.car_number);
				// For example, city X with low 3 and high 9 shows "X 3-9°C".
				holder.tv_temperature.setText(mResultData.getCity()+" "+mResultData.getL_tmp()+"-"+mResultData.getH_tmp()+"°C");
				holder.tv_weather.setText(mResultData.getWeather());
				holder.tv_date.setText(Tools.StringData());
				holder.tv_carNum.setText(mList.get(position).getCarPlate());
			}
		}else{
			view = LayoutInflater.from(mContext).inflate(R.layout.main_top_three, null);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
			holder.tv_carNum = (TextView)view.findViewById(R.id.car_number);
			holder.textView1 = (TextView) view.findViewById(R.id.textView1);
			// The elapsed-time text is handed to TickerTimeUtils, keyed by the page position.
			TickerTimeUtils.setTextView(holder.tv_time, position);
			holder.tv_address.setText(mList.get(position).getParkName());
			holder.tv_carNum.setText(mList.get(position).getCarPlate());
			holder.tv_carNum.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,StopCarDetailsActivity.class);
					// NEW_TASK lets startActivity work when mContext is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The final position is captured, so the list is read at click time, not at
					// build time.
					intent.putExtra("address", mList.get(position).getParkName());
					intent.putExtra("inTime", mList.get(position).getInTime());
					intent.putExtra("carPlate", mList.get(position).getCarPlate());
					mContext.startActivity(intent);
				}
			});
		}
		// This repeats the earlier condition so that only weather pages get the car-manager
		// listener. Parked pages already have their own listener.
		if (TextUtils.isEmpty(mList.get(position).getInTime())) holder.tv_carNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,CarMangerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		// The view must be added here and returned as the page key. isViewFromObject matches by
		// identity, so the key must be the view itself.
		container.addView(view);
		return view;
		
	}
	
	 /**
	  * The request runs asynchronously. Its callbacks fill the layout most recently inflated into
	  * the view field, using the city that Tools.getString returns for the key "city".
	  */
	 public void getWater(final int position){
		RequestParams params = new RequestParams();
		view = LayoutInflater.from(mContext).inflate(R.layout.main_top_one, null);
		params.put("cityname", Tools.getString(mContext, "city"));
		HttpUtils.AsyncHttpGet1(new RequestFinishListener() {
			// The holder is created on the first callback and reused by later ones.
			Holder holder;
			@Override
			public void onsuccess(String json) {
				Log.d("tag", "success ===-"+json);
				WaterModel waterModel = JsonUtils.shareJsonUtils().parseJson2Obj(json, WaterModel.class);
				// This overwrites the shared mResultData, so pages instantiated afterwards show
				// the weather.
				mResultData = waterModel.getRetData();
				if(holder==null){
					holder = new Holder();
				}
				holder.tv_celsius = (TextView) view.findViewById(R.id.tv_celsius);
				holder.tv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
				holder.tv_weather = (TextView) view.findViewById(R.id.tv_weather);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				holder.tv_carNum = (TextView)view.findViewById(R.id.car_number);
				holder.tv_temperature.setText(mResultData.getCity()+" "+mResultData.getL_tmp()+"-"+mResultData.getH_tmp()+"°C");
				holder.tv_weather.setText(mResultData.getWeather());
				holder.tv_date.setText(Tools.StringData());
				holder.tv_carNum.setText(mList.get(position).getCarPlate());
			}
			
			@Override
			public void onFail(String json) {
				Log.d("tag", "fail ==="+json);
				if(holder==null){
					holder = new Holder();
				}
				holder.tv_celsius = (TextView) view.findViewById(R.id.tv_celsius);
				holder.tv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
				holder.tv_weather = (TextView) view.findViewById(R.id.tv_weather);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				holder.tv_carNum = (TextView)view.findViewById(R.id.car_number);
				holder.tv_date.setText(Tools.StringData());
				holder.tv_carNum.setText(mList.get(position).getCarPlate());
			}
		},Constant.WATER_URL,params);
	}
	
	/**
	 * 计算时间
	 * @param time
	 */
	private int inhour,mymin,mysec;
	private String timeinhour,timemymin,timemysec;
	/**
	 * The elapsed time is computed in whole seconds, because the long division runs before
	 * widening to double. For example, 3725 seconds gives hour 1, minute 2, second 5, shown as
	 * "01:02:05". Hours of 100 or more print unpadded. A parse failure only prints the stack trace
	 * and starts no ticker.
	 */
	private void gettime(TextView stop_timelong, String time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long intime = sdf.parse(time).getTime();//进场时间
			long systemtime = System.currentTimeMillis();//;获得系统时间
			double mytime = (systemtime-intime)/1000;//获得总时间差->秒数
			double hour = mytime/3600;//获得总时间的小时数
			
			inhour = (int) Math.floor(hour);//获得时间差中的小时
			//返回最大的(最接近正无穷大)double值，该值小于或等于参数，并等于某个整数 
			if(inhour<10){
				timeinhour = "0"+inhour;
			}else{
				timeinhour = String.valueOf(inhour);
			}
			// Minutes come from the seconds left over after removing whole hours.
			mymin = (int) Math.floor((mytime-inhour*3600)/60);//获得时间差中的分钟
            if( mymin < 10 )
            {
                timemymin = "0" + mymin;
            }else
            {
                timemymin = String.valueOf( mymin);
            }
            // What remains after hours and minutes is the seconds, truncated by the cast.
            mysec = (int)( mytime - mymin*60-inhour*3600);//获得时间差中的秒数
            if( mysec < 10 )
            {
                timemysec = "0" + mysec;
            }else
            {
            	timemysec = String.valueOf(mysec);
            }
            String content = timeinhour+":"+timemymin+":"+timemysec;
            setTicker(stop_timelong, content);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem added.
		container.removeView((View)object);
	}
	
	// 自定义的Runnable时间显示类，用来定时更新界面时间
    private Runnable mTicker;
    private Handler stepTimeHandler;
 
    // 时间显示函数，用来更新时间
    public void setTicker(final TextView stop_timelong, final String content)
    {
        // Each call makes a new Handler on the calling thread's Looper and replaces mTicker.
        stepTimeHandler = new Handler();
        // 初始化Runnable时间对象
        mTicker = new Runnable()
        {
            public void run()
            {
            	// content is fixed when setTicker is called, so every tick sets the same text.
            	stop_timelong.setText(content);
                // 获取系统开机至今所持续的时间
                long now = SystemClock.uptimeMillis();
                // 计算下次启动更新时间的间隔时间
                long next = now + (1000 - now % 1000);
 
                // 设定下次更新时间的启动时间
                stepTimeHandler.postAtTime(mTicker, next);
            }
        };
 
        // 调用run函数启动时间更新
        mTicker.run();
    }
}
