/*
 * Drives the app's home screen: a looping banner pager at the top, and a middle area that shows
 * either a pager of the member's parking records or, when there are none, a weather card. On
 * create the weather is fetched first, and once it arrives a logged-in user's records are loaded
 * so each record page can also show that weather. While the screen is resumed, a task polls the
 * car status every 3 seconds and reloads the records when the reported plate changes. Restarting
 * the screen, and returning with result code 1 from screens started with request code 1, also
 * reload them. The record list, the isCarNum flag and the dot RadioGroup are shared state that the
 * record loaders rewrite together.
 */
package com.bravanor.thumb;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanor.thumb.ResideMenu.ResideMenuInfo;
import com.bravanor.thumb.ResideMenu.ResideMenuItem;
import com.bravanor.thumb.adapter.HeadPagerAdapter;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.CarMessageModel;
import com.bravanor.thumb.model.WaterModel;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.DepthPageTransformer;
import com.bravanor.thumb.util.DisplayUtil;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.TickerTimeUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import pageadapter.AdvInfo;
import pageadapter.BarViewPagerAdapter;

/**
 * Implements View.OnClickListener so one onClick can dispatch by comparing the clicked view
 * against the menu items and home-screen views held in fields.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	public static ViewPager mPager;
	private ResideMenuInfo info;
	/**
	 * Static map keyed by position; it is emptied here each time the record pager gets a new
	 * adapter.
	 */
	public static HashMap<Integer, TextView> map = new HashMap<Integer, TextView>();
	/**
	 * Weather data from getWater. It stays null until that request succeeds; while it is null,
	 * setWater leaves the weather card unfilled and new HeadPagerAdapter instances receive null.
	 */
	private WaterModel.ResultData mResultData;/* water */
	private TextView refresh;
	private TextView my_car;
	private RadioGroup group;
	private long mExitTime;
	private ImageView jiaofei;
	private TextView car_number, pice, gopice;
	private RelativeLayout one_type;
	TextView tv_carNum;
	TextView tv_celsius;
	TextView tv_date;
	TextView tv_temperature;
	TextView tv_weather;
	/**
	 * While true, back presses go through the double-press exit check in onKeyDown.
	 */
	private boolean is_closed = true;
	private List<CarMessageModel.CarMessageResult> mCarMessageResult = new ArrayList<CarMessageModel.CarMessageResult>();
	private TextView payment;
	private TextView lock_car;
	private TextView find_stall;
	private static ViewPager mviewpager;
	/**
	 * Static, so the last plate seen by getRefresh survives across instances of this activity and
	 * is compared with each new status reply.
	 */
	private static String carPlate = "";
	private ProgreesBarUtils mProgreesBarUtils;
	private BarViewPagerAdapter mViewPagerAdapter;
	private LinearLayout mDotLayout;
	private LinearLayout carDotLayout;
	/**
	 * True when the last record load returned at least one record; lock_car and my_car branch on
	 * it.
	 */
	public boolean isCarNum=false;
	private ArrayList<AdvInfo> list = new ArrayList<AdvInfo>();
	private HeadPagerAdapter adapter;
	private static final String TAG ="TAG";
	private boolean reflash=true;
	/**
	 * Gates the banner auto-advance loop driven by message 2.
	 */
	private boolean ispage=true;
	private ResideMenuItem itemGuangli, itemMonthCard, itemRecord,
			itemCoupon, itemCost, itemCollection;

	/**
	 * Registers with ExitApplication so the double-back exit can close it, then builds the views.
	 * Only with a network connection does it show the progress bar and start the weather request,
	 * whose success path goes on to load the parking records.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ExitApplication.getInstanse().addActivity(this);
		mProgreesBarUtils=new ProgreesBarUtils(this);
		Log.d("life", "onCreate----MainActivity");
		initView();
		if (Tools.isNetWorkConnected(getApplicationContext())) {
			mProgreesBarUtils.show();
			getWater();
		}
		
	}
	/**
	 * Set true in onResume and false in onPause; the polling task checks it on each run to decide
	 * whether to reschedule.
	 */
	private boolean start_flag=true;
	
	/**
	 * Hands TickerTimeUtils a listener whose success callback refreshes the car status when the
	 * network is up; failures are ignored.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("life", "onStart----MainActivity");
		TickerTimeUtils.setStartTime(new RequestFinishListener() {
	            @Override
				public void onsuccess(String result) {
	            	Log.d(TAG, "refresh..");
	            	if (Tools.isNetWorkConnected(getApplicationContext())) {
	            	getRefresh();
	            	}
				}

				@Override
				public void onFail(String result) {
					
				}
	        });
		
	}
	/**
	 * Created on the main thread, so its messages and posted runnables run there and may touch
	 * views. Message 0 reloads the records when the network is up. Message 2 advances the banner
	 * one page and reschedules itself 7000 ms later for as long as ispage stays true.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==0) {
				if (Tools.isNetWorkConnected(getApplicationContext())) {
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
					setHead();
				}
			}else if (msg.what==2) {
				if (ispage) {
					// The banner starts at position 1073741820, so adding one keeps moving forward
					// with over a billion positions still ahead.
					mviewpager.setCurrentItem(mviewpager.getCurrentItem()+1);
					mHandler.sendEmptyMessageDelayed(2, 7000);
				}
			}
			
		}
		
	};
	/**
	 * Coming back from a stopped state posts message 0, so the record pager is reloaded through
	 * setHead when the network is up.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		mHandler.sendEmptyMessage(0);
		
		Log.d("life", "onRestart----MainActivity");
	}
	/**
	 * Posting the task starts the 3-second status poll, with its first run coming straight away on
	 * the main thread.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		start_flag=true;
		mHandler.post(task);
		Log.d("life", "onResume----MainActivity");
	}
	/**
	 * removeCallbacks drops the pending run, and the cleared flag stops any run that still
	 * executes from reposting.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		start_flag=false;
		mHandler.removeCallbacks(task);
	}
	/**
	 * Fetches the member's parking records and only caches the parsed list's string form under
	 * "mmCarMessageResult"; it changes no views. A stored id of -1 skips the request.
	 */
	protected void reflashsetHeadnotify() {
		Log.d(TAG,"start this....");
		int memberid =Tools.getInt(getApplicationContext(), "id");
		if (memberid != -1) {
			RequestParams params = new RequestParams();
			params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
			Log.i("TAGhaha", "----memberid-----" + memberid);
			HttpUtils.AsyncHttpGet(new RequestFinishListener() {

				@Override
				public void onsuccess(String result) {					
					CarMessageModel model = JsonUtils.shareJsonUtils()
							.parseJson2Obj(result, CarMessageModel.class);
					mCarMessageResult.clear();
					mCarMessageResult = model.getMsg();						
					Tools.saveString(getApplicationContext(), "mmCarMessageResult", mCarMessageResult.toString());
				}

				@Override
				public void onFail(String result) {

				}
			}, Constant.PARK_PAYINFOMA, params);

		}
	}
	/**
	 * Sends the same record request as setHead, but keeps the pager on its current page when the
	 * adapter is replaced. It caches the list's string form under "stopMessgesize" instead of the
	 * raw JSON.
	 */
	protected void setHeadnotify() {
		Log.d(TAG,"start this....");
		final int memberid =Tools.getInt(getApplicationContext(), "id");
		if (memberid != -1) {
			Log.i("TAGhaha", "----memberid-----" + memberid);
			RequestParams params = new RequestParams();
			params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
			HttpUtils.AsyncHttpGet(new RequestFinishListener() {
				@Override
				public void onsuccess(String result) {			
					Log.d(TAG , result);
					CarMessageModel model = JsonUtils.shareJsonUtils()
							.parseJson2Obj(result, CarMessageModel.class);
					mCarMessageResult.clear();
					mCarMessageResult = model.getMsg();
					Tools.saveString(getApplicationContext(), "stopMessgesize", mCarMessageResult.toString());
					
					// An empty list means no parked car: isCarNum goes false and the pager is
					// swapped for the weather card.
					if (mCarMessageResult.size()==0) {
						isCarNum=false;
						setWater();
					}else{
						Log.d(TAG , mCarMessageResult.size()+"");
						isCarNum=true;
						mPager.setVisibility(View.VISIBLE);
						one_type.setVisibility(View.GONE);
						// Replacing the adapter resets the pager, so the current index is read
						// first and restored afterwards to keep the user on the same record.
						int position=mPager.getCurrentItem();
						HeadPagerAdapter adapter = new HeadPagerAdapter(mCarMessageResult, getApplicationContext(),mResultData);
						mPager.setAdapter(adapter);
						mPager.setCurrentItem(position);	
						// The dots are rebuilt only after the position is restored, because
						// setGroup checks the dot matching the pager's current item.
						map.clear();
						setGroup();
						// The ticker starts from the first record's entry time, and only when that
						// time is non-empty.
						if (!TextUtils.isEmpty(mCarMessageResult.get(0).getInTime())) {
							TickerTimeUtils.setPosition(0,mCarMessageResult.get(0).getInTime());
						}
						// On each page change, the dot whose id equals the new index is checked
						// and the ticker moves to that record's entry time.
						mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								((RadioButton) group.getChildAt(position)).setChecked(true);
								Log.d(TAG, "onPageSelected"+position);
								if (!TextUtils.isEmpty(mCarMessageResult.get(position).getInTime())) {
									TickerTimeUtils.setPosition(position,mCarMessageResult.get(position).getInTime());
								}								
							}
							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
								
							}
							@Override
							public void onPageScrollStateChanged(
									int position) {
								Log.d(TAG, "position"+position);
							}

						});
						
						mProgreesBarUtils.dismiss();
					}
				}

				// Any failure falls back to the weather card. The server's specific
				// no-parking-record message also hides the dots and clears isCarNum. A null result
				// is treated as a server error and shown in the car-number text.
				@Override
				public void onFail(String result) {
					setWater();
					if (result != null) {
						if (result.equals("无停车记录信息")) {
							group.setVisibility(View.GONE);
							isCarNum=false;
						}
						Log.d(TAG , result);
					} else {
						car_number.setText("服务器异常");
						group.setVisibility(View.GONE);
					}
				}

			}, Constant.PARK_PAYINFOMA, params);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		reflash=false;
	}
	/**
	 * Static accessors for the record pager and the banner pager; both hold the views found by the
	 * most recent initView call.
	 */
	public static ViewPager getpager(){
		return mPager;
	}
	public static ViewPager getmpager(){
		return mviewpager;
	}
	/**
	 * Main record loader, called from getWater, message 0, the refresh view, car-status changes
	 * and activity results. It sends memberId to PARK_PAYINFOMA and caches the raw response under
	 * "json", and also under "stopMessge" when the list is non-empty. It then rebuilds the record
	 * pager with the current weather data, without restoring the previous page.
	 */
	public void setHead() {
		Log.d(TAG,"start this....");
		int memberid =Tools.getInt(getApplicationContext(), "id");
		if (memberid != -1) {
			Log.i("TAGhaha", "----memberid-----" + memberid);
			RequestParams params = new RequestParams();
			params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
			HttpUtils.AsyncHttpGet(new RequestFinishListener() {

				@Override
				public void onsuccess(String result) {		
					Tools.saveString(getApplicationContext(), "json", result);
					Log.d(TAG , result);
					CarMessageModel model = JsonUtils.shareJsonUtils()
							.parseJson2Obj(result, CarMessageModel.class);
					mCarMessageResult.clear();
					mCarMessageResult = model.getMsg();	
					if (mCarMessageResult.size()==0) {
						isCarNum=false;
						setWater();
					}else{
						Log.d(TAG , mCarMessageResult.size()+"");
						Tools.saveString(getApplicationContext(), "stopMessge", result);
					    HeadPagerAdapter adapter = new HeadPagerAdapter(mCarMessageResult, getApplicationContext(),mResultData);
						mPager.setAdapter(adapter);
						isCarNum=true;
						mPager.setVisibility(View.VISIBLE);
						one_type.setVisibility(View.GONE);
						map.clear();
						setGroup();
						if (!TextUtils.isEmpty(mCarMessageResult.get(0).getInTime())) {
							TickerTimeUtils.setPosition(0,mCarMessageResult.get(0).getInTime());
						}
						mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								((RadioButton) group.getChildAt(position)).setChecked(true);
								Log.d(TAG, "onPageSelected"+position);
								if (!TextUtils.isEmpty(mCarMessageResult.get(position).getInTime())) {
									TickerTimeUtils.setPosition(position,mCarMessageResult.get(position).getInTime());
								}									
							}
							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
								
							}
							@Override
							public void onPageScrollStateChanged(
									int position) {
								Log.d(TAG, "position"+position);
							}

						});
						mProgreesBarUtils.dismiss();
					}
				}
				@Override
				public void onFail(String result) {
					
					setWater();
					if (result != null) {
						if (result.equals("无停车记录信息")) {
							group.setVisibility(View.GONE);
							isCarNum=false;
						}
						Log.d(TAG , result);
					} else {
						Tools.shortToast(getApplicationContext(), "服务器异常");
						car_number.setText("服务器异常");
						group.setVisibility(View.GONE);
					}
				}

			}, Constant.PARK_PAYINFOMA, params);
		}
		


	}

	/**
	 * Adds one dot view per parking record to carDotLayout, and only once weather data exists.
	 * Each dot is 8 by 8 in raw pixels, not converted from dp as in initDots.
	 */
	protected void CarnuminitDots() {
		if (mResultData!=null) {
			for (int i = 0; i < mCarMessageResult.size(); i++) {
				View mView=new View(this);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(8, 8);
				if(i!=0)params.leftMargin=5;//第一个点没有左边距			
				mView.setLayoutParams(params);
				mView.setBackgroundResource(R.drawable.selector_dot);
				carDotLayout.addView(mView);	
			}
		}
	}

	protected void initcarnumdatas() {

	}

	/**
	 * Requests the weather for the city name stored under "city" through AsyncHttpGet1. Success
	 * stores the result before calling setHead, so record pages built afterwards get the weather
	 * data. The progress bar is dismissed on both paths, and a non-null failure message is
	 * toasted.
	 */
	public void getWater() {
		RequestParams params = new RequestParams();
		params.put("cityname", Tools.getString(getApplicationContext(), "city"));
		HttpUtils.AsyncHttpGet1(new RequestFinishListener() {

			@Override
			public void onsuccess(String result) {

				WaterModel model = JsonUtils.shareJsonUtils().parseJson2Obj(
						result, WaterModel.class);
				mResultData = model.getRetData();
				if (Tools.getBoolean(getApplicationContext(), "isLogin")) {
					setHead();
				}	
				mProgreesBarUtils.dismiss();
			}

			@Override
			public void onFail(String result) {
				mProgreesBarUtils.dismiss();
				if (result != null) {					
					Tools.shortToast(getApplicationContext(), result);
				}
			}
		}, Constant.WATER_URL, params);

	}
	/**
	 * Posts the stored member id to GET_CAR_STATUS and reads carPlate and balance from the JSON
	 * reply. Only a plate different from the one last seen triggers setHead: if the stored plate
	 * is A1 and the reply says B2, B2 is stored and the records reload, while a second B2 reply
	 * only saves the balance. A missing key throws JSONException, which is logged after any
	 * earlier steps have already run.
	 */
	public void getRefresh() {
		RequestParams params = new RequestParams();
		params.put("id", Tools.getInt(getApplicationContext(), "id"));
		AsyncHttpClient client=new AsyncHttpClient();
		Log.d(TAG,Constant.GET_CAR_STATUS+"?"+params.toString());
		client.post(Constant.GET_CAR_STATUS, params, new AsyncHttpResponseHandler() {		
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				// new String(byte[]) decodes the body with the platform default charset.
				String json=new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(json);
					if (!carPlate.equals(jsonObject.getString("carPlate"))) {
						carPlate=jsonObject.getString("carPlate");
						setHead();
					} 
					Log.d(TAG,"carplate="+jsonObject.getString("carPlate"));
					carPlate=jsonObject.getString("carPlate");
					Tools.saveString(getApplicationContext(), "balance", jsonObject.getString("balance"));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d(TAG, "refresh=== " + "解析失败");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d(TAG, "refresh=== " + "服务器异常");
			}
		});
	}
	/**
	 * Shows the weather card in place of the record pager. Filling the card, dismissing the
	 * progress bar and wiring the car-number tap all happen only when weather data exists. The tap
	 * asks a logged-out user to log in, or opens the add-car screen with request code 1, whose
	 * result can reload the records.
	 */
	public void setWater() {
		
		mPager.setVisibility(View.GONE);
		one_type.setVisibility(View.VISIBLE);
		if (mResultData != null) {
			tv_celsius
					.setText(mResultData.getTemp() + "°");
			tv_temperature.setText(mResultData.getCity() + " "
					+ mResultData.getL_tmp() + "-"
					+ mResultData.getH_tmp() + "°C");
			tv_weather.setText(mResultData.getWeather());
			tv_date.setText(Tools.StringData());
			mProgreesBarUtils.dismiss();
			tv_carNum.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
						if(!Tools.getBoolean(getApplicationContext(), "isLogin")){
							Tools.showDialog(MainActivity.this);
						}else{
							Intent intent=new Intent(getApplicationContext(),AddCarActivity.class);
							intent.putExtra("title", "添加车辆");
							startActivityForResult(intent, 1);
						}
					
				}
			});
		}
	}

	/**
	 * Rebuilds the page dots from the current record list. Each RadioButton's id is its index, so
	 * the checked-change listener passes checkedId straight to the pager; for example, tapping the
	 * third dot gives checkedId 2 and shows page 2. An empty list hides the group.
	 */
	public void setGroup() {
		group.removeAllViews();
		if (mCarMessageResult.size() > 0) {
			for (int i = 0; i < mCarMessageResult.size(); i++) {
				group.setVisibility(View.VISIBLE);
				RadioButton rb = (RadioButton) 
						LayoutInflater.from(getApplicationContext()).inflate(R.layout.comm_index_dot,null);
				rb.setId(i);
				if (i == mPager.getCurrentItem()) {
					rb.setChecked(true);
				}
				group.addView(rb);
			}
		} else {
			group.setVisibility(View.GONE);
		}
		
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mPager.setCurrentItem(checkedId);

			}

		});
	}

	/**
	 * Reloads the records only when a logged-in user returns from a screen started with request
	 * code 1 that set result code 1. The recharge screen uses 1001, so its result does not trigger
	 * a reload here.
	 */
	@Override
	protected void onActivityResult(int requesCode, int resultCode,
			Intent data) {
		super.onActivityResult(requesCode, resultCode, data);
		if (Tools.getBoolean(getApplicationContext(), "isLogin")) {
			if (requesCode==1&&resultCode==1) {				
				setHead();
			}
		}	
	}
	/**
	 * The banner pager and its dot layout are looked up before setLinstener and initData, which
	 * use them, and the pulsing views are looked up before setanimation. tv_carNum and car_number
	 * are found from the same id, so both fields refer to one view.
	 */
	public void initView() {
		mviewpager=(ViewPager)findViewById(R.id.viewpagerbar);
		mviewpager.setPageTransformer(true,new DepthPageTransformer());
		mDotLayout=(LinearLayout)findViewById(R.id.dotslinerlayout);
		carDotLayout=(LinearLayout)findViewById(R.id.dot_layoutcarnumber);
		mPager = (ViewPager) findViewById(R.id.activity_viewpager);
		setLinstener();
		initData();
		my_car = (TextView) findViewById(R.id.my_car);
		lock_car = (TextView) findViewById(R.id.lock_car);
		find_stall = (TextView) findViewById(R.id.find_stall);
		payment = (TextView) findViewById(R.id.payment);
		one_type = (RelativeLayout) findViewById(R.id.one_type);
		tv_celsius = (TextView) findViewById(R.id.tv_celsius);
		tv_temperature = (TextView) findViewById(R.id.tv_temperature);
		tv_weather = (TextView) findViewById(R.id.tv_weather);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_carNum = (TextView) findViewById(R.id.car_number);
		group = (RadioGroup) findViewById(R.id.video_index_rg);
		refresh = (TextView) findViewById(R.id.refresh);
		jiaofei = (ImageView) findViewById(R.id.jiafei);
		car_number = (TextView) findViewById(R.id.car_number);
		pice = (TextView) findViewById(R.id.pice);
		gopice = (TextView) findViewById(R.id.gopice);
		setanimation();
		jiaofei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Tools.getBoolean(getApplicationContext(), "isLogin")){
					Tools.showDialog(MainActivity.this);
				}else{
					Intent intent = new Intent(getApplicationContext(),
							PaymentSelectActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	/**
	 * Pulses the pay icon and the two price texts together: each fades to half alpha and shrinks
	 * to 80% before returning. Each cycle lasts 5000 ms because the set's duration is applied to
	 * every child, and it repeats 65535 times.
	 */
	private void setanimation() {
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(jiaofei, "alpha",1.0f,0.5f,1.0f);
		anim1.setRepeatCount(65535);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(jiaofei, "scaleY",1.0f,0.8f,1.0f);
		anim2.setRepeatCount(65535);
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(jiaofei, "scaleX",1.0f,0.8f,1.0f);
		anim3.setRepeatCount(65535);
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(pice, "alpha",1.0f,0.5f,1.0f);
		anim4.setRepeatCount(65535);
		ObjectAnimator anim5 = ObjectAnimator.ofFloat(pice, "scaleY",1.0f,0.8f,1.0f);
		anim5.setRepeatCount(65535);
		ObjectAnimator anim6 = ObjectAnimator.ofFloat(pice, "scaleX",1.0f,0.8f,1.0f);
		anim6.setRepeatCount(65535);
		ObjectAnimator anim7 = ObjectAnimator.ofFloat(gopice, "alpha",1.0f,0.5f,1.0f);
		anim7.setRepeatCount(65535);
		ObjectAnimator anim8 = ObjectAnimator.ofFloat(gopice, "scaleY",1.0f,0.8f,1.0f);
		anim8.setRepeatCount(65535);
		ObjectAnimator anim9 = ObjectAnimator.ofFloat(gopice, "scaleX",1.0f,0.8f,1.0f);
		anim9.setRepeatCount(65535);
		AnimatorSet set = new AnimatorSet();
		set.setDuration(5000);
		set.playTogether(anim1,anim2,anim3,anim4,anim5,anim6,anim7,anim8,anim9);
		set.start();
	}

	/**
	 * 初始化图片和点
	 */
	private void initData() {
	     // Five banner entries, the last three sharing one image. The list size sets both the dot
	     // count and the modulus that maps pager positions to dots.
	     list.add(new AdvInfo(R.drawable.aa, ""));
	     list.add(new AdvInfo(R.drawable.bb, ""));
	     list.add(new AdvInfo(R.drawable.cc, ""));
	     list.add(new AdvInfo(R.drawable.cc, ""));
	     list.add(new AdvInfo(R.drawable.cc, ""));

	     // The adapter is set before initDots and the jump to the middle, so the page count and
	     // the dot count come from the same list.
	     mViewPagerAdapter = new BarViewPagerAdapter(list, this);
	     mviewpager.setAdapter(mViewPagerAdapter);
	     initDots();
	     // 从中间位置开始，便于左右无限滑动
	     mviewpager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % list.size());
	     updateIntroAndDot();
	}
	private void updateIntroAndDot() {
		    // Maps the pager position back to a list index and enables only that dot; for example,
		    // position 1073741822 % 5 gives 2, the third dot.
		    int currentPage = mviewpager.getCurrentItem() % list.size();
		    for (int i = 0; i < mDotLayout.getChildCount(); i++) {
		    	mDotLayout.getChildAt(i).setEnabled(i == currentPage);
		    }
	}
	/**
	 * 初始化点
	 */
	private void initDots() {
		// Builds one dot per banner entry, 8 dp square with 5 dp gaps, converted to pixels through
		// DisplayUtil.
		for (int i = 0; i < list.size(); i++) {
			View mView=new View(this);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(DisplayUtil.dp2px(8, this), DisplayUtil.dp2px(8, this));
			if(i!=0)params.leftMargin=DisplayUtil.dp2px(5, this);//第一个点没有左边距			
			mView.setLayoutParams(params);
			mView.setBackgroundResource(R.drawable.selector_dot);
			mView.setBottom(DisplayUtil.dp2px(5, this));
			mDotLayout.addView(mView);		
		}
	}

	/**
	 * Keeps the banner dots in step with both swipes and auto-advance by recomputing the enabled
	 * dot on every page selection.
	 */
	private void setLinstener() {
		mviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				updateIntroAndDot();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Routes clicks by identity against the fields. The menu items, my_car and info require login
	 * and otherwise show the login dialog. lock_car only needs a bound car, while map, payment,
	 * car-number and refresh act without a login check.
	 */
	@Override
	public void onClick(View view) {
		if (view == itemGuangli) {
			if(!Tools.getBoolean(getApplicationContext(), "isLogin")){
				Tools.showDialog(this);
			}else{
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), MyCarActivity.class);
				startActivity(intent);
			}
		} else if (view == itemMonthCard) {
			if(!Tools.getBoolean(getApplicationContext(), "isLogin")){
				Tools.showDialog(this);
			}else{
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), MonthCardActivity.class);
			startActivity(intent);
			}
		} else if (view == itemCost) {
			if(!Tools.getBoolean(getApplicationContext(), "isLogin")){
				Tools.showDialog(this);
			}else{
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), RechargeActivity.class);
				startActivityForResult(intent, 1001);
			}
		} else if (view == itemRecord) {
			if(!Tools.getBoolean(getApplicationContext(), "isLogin")){
				Tools.showDialog(this);
			}else{
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), ParkRecordActivity.class);
			startActivity(intent);
			}
		} else if (view == itemCollection) {
			if(!Tools.getBoolean(getApplicationContext(), "isLogin")){
				Tools.showDialog(this);
			}else{
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), CollectActivity.class);
				startActivity(intent);
			}
		} else if (view == itemCoupon) {
			if(!Tools.getBoolean(getApplicationContext(), "isLogin")){
				Tools.showDialog(this);
			}else{
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), CouponActivity.class);
			startActivity(intent);
			}
		} else if (view == my_car) {
			if(!Tools.getBoolean(getApplicationContext(), "isLogin")){
				Tools.showDialog(this);
			}else{
				// Users with records go to their car list and others to the add-car screen. Both
				// use request code 1, so a result code 1 reloads the records.
				if(isCarNum){
					Intent intent = new Intent(getApplicationContext(),
							MyCarActivity.class);
					startActivityForResult(intent, 1);
				}else{
					Intent intent = new Intent(getApplicationContext(),
							AddCarActivity.class);
					intent.putExtra("title","添加车辆");
					startActivityForResult(intent, 1);
				}
				
			}
			
		} else if (view == info) {
			if(!Tools.getBoolean(getApplicationContext(), "isLogin")){
				Tools.showDialog(this);
			}else{
			Intent intent = new Intent(getApplicationContext(),
					MyInfoActivity.class);
			startActivityForResult(intent, 1);
			}
		} else if (view == lock_car) {
			if(isCarNum){
				Intent intent = new Intent(getApplicationContext(),
						LockCarActivity.class);	
				// Passes the plate and status of the record on the visible page, using the pager
				// index directly as the list index.
				intent.putExtra("carNum", mCarMessageResult.get(mPager.getCurrentItem()).getCarPlate());
				intent.putExtra("status", mCarMessageResult.get(mPager.getCurrentItem()).getStatus());
				startActivity(intent);
			}else{
				Tools.shortToast(getApplicationContext(), "请绑定车辆");
			}
		} else if (view == find_stall) {

			Intent intent = new Intent(getApplicationContext(), MapActivity.class);
			startActivity(intent);
		} else if (view == payment) {
			Intent intent = new Intent(getApplicationContext(),PaymentSelectActivity.class);
			startActivityForResult(intent, 1);

		} else if (view == car_number) {
			Intent intent = new Intent(getApplicationContext(),MyCarActivity.class);
			startActivity(intent);
		} else if (view == refresh) {
			setHead();
		}
	}

	/**
	 * Back needs two presses within 2000 ms to exit: the first shows a toast and records the time,
	 * and a second one inside that window ends the app through ExitApplication and a process kill.
	 * For example, presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms just show the
	 * toast again. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (is_closed) {
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(MainActivity.this, "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					System.exit(0);
					ExitApplication.getInstanse().exit();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			} else {
				is_closed = true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}
	/**
	 * Stops the banner auto-advance; a message 2 already queued still arrives but does nothing
	 * while ispage is false.
	 */
	public void setispagerclose(){
		ispage=false;
	}
	/**
	 * Restarts auto-advance with the first step after 4000 ms, then every 7000 ms.
	 */
	public void setispageropen(){
		ispage=true;
		mHandler.sendEmptyMessageDelayed(2,4000);
	}
	
	
	
	private Timer timer=new Timer();
	/**
	 * The task is posted to mHandler, which was built on the main thread, so run() executes there.
	 * Each run reposts itself every 3000 ms until onPause clears start_flag and removes it.
	 */
	TimerTask task=new TimerTask() {
		
		@Override
		public void run() {
			if (!start_flag) {				
				Log.d("task", "task---stop");
				timer.cancel();
			}else{
				Log.d("task", "task---start");
				// Runs on the main thread but only starts an asynchronous request, so the handler
				// is not held up by the network.
				getRefresh();
				mHandler.postDelayed(task, 3000);
			}	
		}
	};
	/**
	 * Receiver that replaces the records with the JSON carried in the "newjson" extra. It redraws
	 * like setHeadnotify and keeps the current page, but sets no page-change listener and does not
	 * dismiss the progress bar.
	 */
	class reflesh extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String newjson=intent.getExtras().getString("newjson");
			Log.i("TAG", "接收执行=="+newjson);
			CarMessageModel model = JsonUtils.shareJsonUtils()
					.parseJson2Obj(newjson, CarMessageModel.class);
			mCarMessageResult.clear();
			mCarMessageResult = model.getMsg();
			if (mCarMessageResult.size()==0) {
				isCarNum=false;
				setWater();
			}else{
				isCarNum=true;
				mPager.setVisibility(View.VISIBLE);
				one_type.setVisibility(View.GONE);
				int position=mPager.getCurrentItem();
				HeadPagerAdapter adapter = new HeadPagerAdapter(mCarMessageResult, getApplicationContext(),mResultData);
				mPager.setAdapter(adapter);
				mPager.setCurrentItem(position);	
				
				map.clear();
				setGroup();
				if (!TextUtils.isEmpty(mCarMessageResult.get(0).getInTime())) {
					TickerTimeUtils.setPosition(0,mCarMessageResult.get(0).getInTime());
				}
			}
		}
		
	}
}
