/*
 * Starts Baidu location tracking when the process starts. onCreate resets "count" to 1, builds the
 * LocationClient, registers MyLocationListener, applies the options in initLocation and starts the
 * client. It also shows a toast when there is no network and looks up the vibrator. Each GPS or
 * network fix goes through savaMessage into static fields, which the static getters return to
 * other code without needing an instance.
 */
package com.bravanor.thumb;

import android.app.Application;
import android.app.Service;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.bravanor.thumb.util.Tools;

public class MainApplication extends Application {

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public TextView mLocationResult, logMsg, trigger, exit;
	public Vibrator mVibrator;
	private BDLocation mBdLocation;
	/**
	 * These static fields keep their defaults (0, 0, "", 0) until the first GPS or network fix
	 * arrives.
	 */
	public static double mLatitude;
	public static double mLongitude;
	public static  String city = "";
	public static float Radius;

	@Override
	public void onCreate() {
		super.onCreate();
		Tools.saveInt(getApplicationContext(), "count", 1);
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// The options are set before start() so that the very first request already uses them.
		initLocation();
		mLocationClient.start();
		if (!Tools.isNetWorkConnected(getApplicationContext())) {
			Tools.shortToast(getApplicationContext(), "网络未连接");
		}

		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);

	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// Kept in a field because savaMessage reads the fix from there rather than taking a
			// parameter.
			mBdLocation = location;
			// 返回码值
			Log.d("BaiduLocationApiDem", location.getLocType() + "");
			// Only GPS and network fixes update the stored values; every other location type keeps
			// the previous ones.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {

				savaMessage();

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				
				savaMessage();
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
			
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
			
			}

		}
	}

	private void initLocation() {

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);//设置定位模式，高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		// A 10000 ms span means a new location request about every ten seconds.
		int span=10000;
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//设置是否需要地址信息
		option.setOpenGps(true);//设置是否使用gps
		option.setLocationNotify(true);//设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
		option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位SDK所在的进程
		option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
		option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
		mLocationClient.setLocOption(option);
	}
	public void savaMessage() {
		
		// city is assigned before the null check, so after a fix without a city, getPlace returns
		// null.
		city = mBdLocation.getCity();
		if(city!=null){
			Log.d("BaiduLocationApiDem",city); 
			// Stores the city without its last character; a three-character name is saved as its
			// first two characters.
			Tools.saveString(getApplicationContext(), "city", city.substring(0,(mBdLocation.getCity().length() -1)));
		}
		mLatitude = mBdLocation.getLatitude();
		mLongitude = mBdLocation.getLongitude();
		Radius = mBdLocation.getRadius();
		
		Log.i("BaiduLocationApiDem", "city===="+mBdLocation.getLatitude()+"long"+mBdLocation.getLongitude());

	}

	public void logMsg(String str) {
		try {
			// Writes only when mLocationResult has been set; any exception is printed and
			// otherwise ignored.
			if (mLocationResult != null)
				//状态
				mLocationResult.setText(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static float getRadius() {
		return Radius;
	}
	public static double getLatitude() {
		return mLatitude;
	}

	public static double getLongitude() {
		return mLongitude;
	}
	
	public static String getPlace(){
		return city;
	}
	

}
