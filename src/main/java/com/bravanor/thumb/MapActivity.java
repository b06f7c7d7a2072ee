/*
 * Shows a Baidu map centred on the device's position, fetches the first page of nearby car parks
 * from the server and draws one coloured marker per park according to its free-space count.
 * onCreate initialises the map SDK before inflating the layout, then starts location updates and
 * the nearby-park request only when a network is present. The request's callback draws the markers
 * and installs the marker click handler. Tapping a marker requests that park's detail, and setView
 * fills the bottom panel and wires the detail and navigation actions. A search started from the
 * top bar returns through onActivityResult, which clears the markers, adds one marker whose bundle
 * holds the park's id and coordinates, and sets isMarker so later clicks read that bundle.
 */
package com.bravanor.thumb;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.NearbyParkDetailModel;
import com.bravanor.thumb.model.NearbyParkModel;
import com.bravanor.thumb.util.BNBaiduUtils;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

//一进入地图的时候,获取当前坐标,获取周边的停车场信息
public class MapActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Bottom-panel views; their visibility switches between the plain current-location state set
     * in onMapClick and the park-detail state set in setView.
     */
    private TextView minfomation,mlocation,mnative_tv,mstop_stall,mstop_time,mdistance,mexpect,mcurrent_location;
    private ImageView maptop_right,maptop_left,mgo;
	private RelativeLayout maptop_center,native_layout;//搜索,和周边的停车场
	private MapView mMapView;
	private BaiduMap mBaiduMap;

    /**
     * Holds the parks of the latest non-empty nearby response; getData replaces the whole list,
     * and initOverlay and the position-matching click handler both index into it.
     */
    private List<NearbyParkModel.NearbyParkList> mList = new ArrayList<NearbyParkModel.NearbyParkList>();
    private ProgreesBarUtils mProgreesBarUtils;
    private static final String TAG = "MapActivity";
    /**
     * Last detail loaded by getNearbyParkDetail; setView gets the same object as a parameter that
     * shadows this field.
     */
    private NearbyParkDetailModel.ParkDetail mParkDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The map SDK must be initialised with the application context before setContentView
	    // inflates the layout that holds the MapView.
	    SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
        ExitApplication.getInstanse().addActivity(this);
        mProgreesBarUtils = new ProgreesBarUtils(this);
		initView();
        // Without a network the location client and the park request are never started, so
        // mLocClient stays null and onDestroy skips stopping it.
        if (Tools.isNetWorkConnected(getApplicationContext())) {
            mProgreesBarUtils.show();
            initBaiduMap();
            RequestParams params=new RequestParams();
            // Asks for the first page of up to 10 parks around the stored position; longitude goes
            // in position_X and latitude in position_Y, the same order every request here uses.
            params.put("pageNo", 1);
            params.put("pageSize", 10);
            params.put("position_X", MainApplication.getLongitude());
            params.put("position_Y", MainApplication.getLatitude());
            getData(params,Constant.LOCTION_PARK);
		} else {
			Tools.shortToast(getApplicationContext(), "网络未连接");
		}

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once started the client delivers a fix every second, so it is stopped here to end
        // callbacks into the destroyed activity.
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    private long mExitTime;
    /**
     * Only ever assigned true in this class, so the back key always goes through the double-press
     * exit check.
     */
    private boolean is_closed = true;

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (is_closed) {

                // Example: presses at t=0 and t=1500 ms exit; presses at t=0 and t=2500 ms only
                // show the toast again and restart the 2000 ms window.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    this.finish();
                    System.exit(0);
                    super.onBackPressed();
                }
            } else {
                is_closed = true;

            }
            // Consuming the back key keeps the default behaviour from closing the activity on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	public void initView() {
		 maptop_center = (RelativeLayout) findViewById(R.id.maptop_center);  
		 native_layout = (RelativeLayout)findViewById(R.id.native_layout);  
		 maptop_left = (ImageView) findViewById(R.id.maptop_left);  
		 maptop_right = (ImageView) findViewById(R.id.maptop_right);  
		 mMapView = (MapView)findViewById(R.id.bmapView);    
		 mlocation = (TextView)findViewById(R.id.tvlocation);   //显示当前坐标
		 mnative_tv = (TextView)findViewById(R.id.native_tv);
		 mstop_stall = (TextView)findViewById(R.id.stop_stall);    //剩余车位
		 mstop_time = (TextView)findViewById(R.id.stop_time);      //收费标准
		 mdistance = (TextView)findViewById(R.id.distance);       //距离
		 mexpect = (TextView)findViewById(R.id.expect);
		 minfomation  = (TextView)findViewById(R.id.infomation);  //停车场详细信息
		 mcurrent_location = (TextView)findViewById(R.id.current_location); //当前坐标编辑器
		 mgo = (ImageView)findViewById(R.id.hope_go);                       //指向页面
		 mgo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startActivity(new Intent(getApplicationContext(), DrageActivity.class));
                // Returning false leaves the touch unconsumed, so the view's own handling still
                // runs.
                return false;
            }
        });
		
		// All three top-bar views go to onClick, which switches on the view id.
		maptop_center.setOnClickListener(this);
		maptop_left.setOnClickListener(this);
		maptop_right.setOnClickListener(this);
	}
	
	LocationClient mLocClient;
	/**
	 * Makes the listener recentre the camera only on the first fix; later fixes move the location
	 * dot but leave the camera where the user put it.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * False until a search result arrives in onActivityResult; it decides whether a marker click
	 * reads the marker's bundle or matches its position against mList.
	 */
	private boolean isMarker = false;
	public MyLocationListenner myListener = new MyLocationListenner();
	private void initBaiduMap() {
		mBaiduMap = mMapView.getMap();  //得到视图控制器
         /**
         * 对百度地图进行初始化
         */
        BNBaiduUtils.getInstance().initBaudu(this) ;

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);   //普通地图
		mBaiduMap.setMyLocationEnabled(true); 
		//得到经纬度
		double mlatitude = MainApplication.getLatitude();
		double mlongitude = MainApplication.getLongitude();
		MyLocationData locData = new MyLocationData.Builder()    //使用内部类builder() 建造者模式
		.accuracy(MainApplication.getRadius())
		.direction(100)
		.latitude(mlatitude)
		.longitude(mlongitude).build();   
		mBaiduMap.setMyLocationData(locData);  
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll gives coordinates in the map's own system, so fixes can be drawn and centred on
		// without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix is requested every 1000 ms while the client runs.
		option.setScanSpan(1000);
		// Address lookup is needed because the listener shows and saves getAddrStr.
		option.setIsNeedAddress(true);
		option.setAddrType("all");//设置地址类型
		mLocClient.setLocOption(option);
		mLocClient.start();

        // A tap on blank map resets the panel to the current-location state: the park rows hide,
        // the saved address is shown and the navigation label shrinks away.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                Log.i("TAG", poi.toString());
                // Only the POI name replaces the location text; the panel rows keep their current
                // visibility.
                mlocation.setText(poi.getName());
                return true;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                mexpect.setVisibility(View.VISIBLE);
                mgo.setVisibility(View.VISIBLE);
                // Shows the last address the location listener saved under the key "location".
                mlocation.setText("当前位置:" + Tools.getString(getApplicationContext(), "location"));
                mcurrent_location.setText("当前车辆位置");
                mstop_stall.setVisibility(View.GONE);
                mstop_time.setVisibility(View.GONE);
                minfomation.setVisibility(View.GONE);
			  mdistance.setVisibility(View.GONE);

                    setdisappear();
            }

        });
	}
            

    /**
     * Fades and shrinks the navigation label to zero over 200 ms, then hides it.
     */
    protected void setdisappear() {
    	ObjectAnimator anim1 ;
		ObjectAnimator anim2 ;
		ObjectAnimator anim3;
		anim1 =ObjectAnimator.ofFloat(mnative_tv, "alpha", 1f,0f);
		anim2 =ObjectAnimator.ofFloat(mnative_tv, "scaleY", 1f,0);
		anim3 =ObjectAnimator.ofFloat(mnative_tv, "scaleX", 1f,0f);
		AnimatorSet set =new AnimatorSet();
		set.setDuration(200);
		set.playTogether(anim1, anim2, anim3);
		set.start();
		// The listener is added after start but before any frame runs, so the end and cancel
		// callbacks still arrive; GONE is set on both so the shrunken label stops taking layout
		// space.
		anim1.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {

			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mnative_tv.setVisibility(View.GONE);	
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				mnative_tv.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * Grows and fades in both the navigation label and the whole bottom panel from zero over 500
	 * ms; the label is made VISIBLE right after start so the animation shows from its first frame.
	 */
	protected void setvisi() {
		ObjectAnimator anim1 ;
		ObjectAnimator anim2 ;
		ObjectAnimator anim3;
		ObjectAnimator anim4 ;
		ObjectAnimator anim5 ;
		ObjectAnimator anim6 ;
		anim1 =ObjectAnimator.ofFloat(mnative_tv, "alpha", 0f,1f);
		anim2 =ObjectAnimator.ofFloat(mnative_tv, "scaleY", 0f,1f);
		anim3 =ObjectAnimator.ofFloat(mnative_tv, "scaleX", 0f,1f);
		anim4 =ObjectAnimator.ofFloat(native_layout, "alpha", 0f,1f);
		anim5 =ObjectAnimator.ofFloat(native_layout, "scaleY", 0f,1f);
		anim6 =ObjectAnimator.ofFloat(native_layout, "scaleX", 0f,1f);
		AnimatorSet set =new AnimatorSet();
		set.setDuration(500);
		set.playTogether(anim1, anim2, anim3,anim4, anim5, anim6);
		set.start();
		mnative_tv.setVisibility(View.VISIBLE);
	}
	/**
	 * Markers added to the map; removeMarkers takes them off the map but leaves their entries in
	 * this list.
	 */
	private List<Marker> mMarkers = new ArrayList<Marker>();

    /**
     * Adds at most one marker per park in mList, coloured by parkCarNum: the text "null" gives
     * red, 20 or more green, 11 to 19 yellow, and 10 or less red only when totalParkingSpace is
     * under 10. Example: parkCarNum "8" with 30 total spaces matches no branch and gets no marker.
     * parkCarNum must be "null" or an integer string, or Integer.valueOf throws; positionY is the
     * latitude and positionX the longitude.
     */
    private void initOverlay() {
        for (int i=0;i<mList.size();i++){
            // Tested first so the text "null" never reaches Integer.valueOf in the later branches.
            if(mList.get(i).parkCarNum.equals("null")){
                LatLng point = new LatLng(Double.valueOf(mList.get(i).positionY), Double.valueOf(mList.get(i).positionX));
                // Each icon is a freshly inflated layout with the colour set as its background,
                // turned into a bitmap by getViewBitmap.
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.icon_baidumap, null);
                ImageView imageview=(ImageView) view.findViewById(R.id.icon_map);
                imageview.setBackgroundResource(R.drawable.map_red);
                BitmapDescriptor bitmap=BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
                // Every marker in this method is built without extraInfo, so clicks on these
                // markers are matched by position in getData, not by bundle.
                OverlayOptions options = new MarkerOptions().title("$**********").position(point).icon(bitmap);
                mMarkers.add((Marker) mBaiduMap.addOverlay(options));
            }else if ((Integer.valueOf(mList.get(i).parkCarNum)>=20)) {
                LatLng point = new LatLng(Double.valueOf(mList.get(i).positionY), Double.valueOf(mList.get(i).positionX));
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.icon_baidumap, null);
                ImageView imageview=(ImageView) view.findViewById(R.id.icon_map);
                imageview.setBackgroundResource(R.drawable.map_green);
                BitmapDescriptor bitmap=BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
                OverlayOptions options = new MarkerOptions().title("$**********").position(point).icon(bitmap);
                mMarkers.add((Marker) mBaiduMap.addOverlay(options));
            } else if(Integer.valueOf(mList.get(i).parkCarNum)>10){
                LatLng point = new LatLng(Double.valueOf(mList.get(i).positionY), Double.valueOf(mList.get(i).positionX));
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.icon_baidumap, null);
                ImageView imageview=(ImageView) view.findViewById(R.id.icon_map);
                imageview.setBackgroundResource(R.drawable.map_yellow);
                BitmapDescriptor bitmap=BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
                OverlayOptions options = new MarkerOptions().title("$**********").position(point).icon(bitmap);
                mMarkers.add((Marker) mBaiduMap.addOverlay(options));
            }else if(mList.get(i).totalParkingSpace<10||mList.get(i).parkCarNum.equals("null")){
                LatLng point = new LatLng(Double.valueOf(mList.get(i).positionY), Double.valueOf(mList.get(i).positionX));
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.icon_baidumap, null);
                ImageView imageview=(ImageView) view.findViewById(R.id.icon_map);
                imageview.setBackgroundResource(R.drawable.map_red);
                BitmapDescriptor bitmap=BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));

                OverlayOptions options = new MarkerOptions().position(point).icon(bitmap);
                mMarkers.add((Marker) mBaiduMap.addOverlay(options));
            }
        }

    }

    /**
     * 将布局转换成bitmap格式的对象
     *
     * @param addViewContent
     * @return
     */
    private Bitmap getViewBitmap(View addViewContent) {

        // The view is never attached to a window, so it must be measured with UNSPECIFIED specs
        // and laid out at its measured size; otherwise it has zero size and draws nothing.
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0,        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());

        // The bitmap returned is the view's drawing cache, built from the layout just done.
        addViewContent.buildDrawingCache();
        return addViewContent.getDrawingCache();
    }

    private void removeMarkers() {

        for (int i = 0; i < mMarkers.size(); i++) {
            mMarkers.get(i).remove();
        }
    }


    /**
     * 请求数据
     *
     * @param params
     * @param url
     */
    public void getData(RequestParams params,String url) {
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String result) {
                Log.d(TAG, "result data+===" + result);
                NearbyParkModel mNearbyParkModel = JsonUtils.shareJsonUtils().parseJson2Obj(result, NearbyParkModel.class);
                // An empty list leaves mList, the markers and the click handler as they were and
                // only closes the progress bar.
                if (mNearbyParkModel.getReslist().size()!=0){
                    mList = mNearbyParkModel.getReslist();

                    // Marker drawing is posted through runOnUiThread, which runs it at once when
                    // already on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initOverlay();
                        }
                    });
                    // The handler is reinstalled on every non-empty response; each click switches
                    // the panel to the detail state and then asks for the clicked park's detail.
                    mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            mexpect.setVisibility(View.GONE);
                            setvisi();
                            mgo.setVisibility(View.GONE);
                            // After a search the only marker on the map is the one built in
                            // onActivityResult with a bundle, so its id and coordinates come from
                            // there.
                            if (isMarker) {
                                getNearbyParkDetail(
                                        marker.getExtraInfo().getInt("id"),
                                        marker.getExtraInfo().getString(
                                                "position_x"),
                                        marker.getExtraInfo().getString(
                                                "position_y"));
                            } else {
                                // A park without a marker shifts the markers against mList, so
                                // the park is found by the marker's position.
                                for (int i = 0; i < mList.size(); i++) {
                                    // Exact double equality holds because each marker was placed
                                    // from these same strings parsed by Double.valueOf in
                                    // initOverlay; the loop does not stop, so parks sharing one
                                    // position each trigger a detail request.
                                    if (marker.getPosition().latitude == Double.valueOf(mList.get(i).positionY) && marker.getPosition().longitude == Double.valueOf(mList.get(i).positionX)) {
                                        getNearbyParkDetail(
                                                mList.get(i).getId(),
                                                mList.get(i).getPositionX(),
                                                mList.get(i).getPositionY());
                                    }
                                }
                            }
                            return true;
                        }
                    });
                }
                // Dismissed for both empty and non-empty results so the progress bar shown in
                // onCreate closes either way.
                mProgreesBarUtils.dismiss();
            }

            @Override
            public void onFail(String result) {
                mProgreesBarUtils.dismiss();
                // A null failure result is read as no data and only logged; any other failure also
                // shows a network-error toast.
                if (result == null) {
                    Log.d(TAG, "后台暂时无数据");
                } else {
                    Tools.shortToast(getApplicationContext(), "网络异常");
                    Log.d(TAG, "网络异常");
                }
            }
        }, url, params);
    }

    //显示标联动锚点
    private void getNearbyParkDetail(int id,final String position_x,final String position_y){

        // The server gets the park id and the user's stored position; the park coordinates passed
        // in are not sent but kept for the navigation click in setView.
        RequestParams params=new RequestParams();
        params.put("id", id);
        params.put("position_X", MainApplication.getLongitude());
        params.put("position_Y", MainApplication.getLatitude());
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String result) {
                Log.d(TAG, result);
                                NearbyParkDetailModel mNearbyParkDetailModel = JsonUtils.shareJsonUtils().parseJson2Obj(result, NearbyParkDetailModel.class);
                  // The detail is kept in mParkDetail and passed straight to setView together with
                  // the coordinates captured from the click.
                  mParkDetail = mNearbyParkDetailModel.getData();
                setView(mParkDetail,position_x,position_y);

                Log.i("TAG", mParkDetail.toString());
               mProgreesBarUtils.dismiss();
            }

            @Override
            public void onFail(String result) {
                mProgreesBarUtils.dismiss();
                if (result == null) {
                    Log.d(TAG, "后台暂时无数据");
                } else {
                    Tools.shortToast(getApplicationContext(), "网络异常");
                    Log.d(TAG, "网络异常");
                }
            }
        }, Constant.PARK_DETAIL, params);
    }

    /**
     * Switches the panel to the park-detail state: shows the four detail rows, fills address and
     * name, and rebinds the detail and navigation actions to this park, replacing listeners set
     * for an earlier park.
     */
    protected void setView(final NearbyParkDetailModel.ParkDetail mParkDetail, final String positionX, final String positionY) {
        Log.i("TAG", "=====mParkDetail=====" + mParkDetail.toString());
        Log.i("TAG", "=====mParkDetail=====" + mParkDetail.toString());
        mstop_stall.setVisibility(View.VISIBLE);
        mstop_time.setVisibility(View.VISIBLE);
        mdistance.setVisibility(View.VISIBLE);
        minfomation.setVisibility(View.VISIBLE);
        mlocation.setText("位置:" + mParkDetail.address);
        mcurrent_location.setText(mParkDetail.parkName);

        minfomation.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hands each fee field to CarInforationActivity as its own extra, along with the
                // park name and address.
                Intent intent = new Intent(MapActivity.this, CarInforationActivity.class);
                intent.putExtra("freeTime", mParkDetail.freeTime);
                intent.putExtra("freeTimeCharge", mParkDetail.freeTimeCharge);
                intent.putExtra("baseTime", mParkDetail.baseTime);
                intent.putExtra("baseTimeCharge", mParkDetail.baseTimeCharge);
                intent.putExtra("accountTime", mParkDetail.accountTime);
                intent.putExtra("accountTimeCharge", mParkDetail.accountTimeCharge);
                intent.putExtra("passTime", mParkDetail.passTime);
                intent.putExtra("maxCharge", mParkDetail.maxCharge);
                intent.putExtra("monthRule", mParkDetail.monthRule);
                intent.putExtra("parkName", mParkDetail.parkName);
                intent.putExtra("address", mParkDetail.address);
                startActivity(intent);
                return false;
            }
        });
        // The server sends the text "null" for unpublished values, so it is compared as a string
        // and shown as not published.
        if(mParkDetail.parkCarNum.equals("null")){
            mstop_stall.setText("剩余车位:未公布");
        }else{
            mstop_stall.setText("剩余车位:"+mParkDetail.parkCarNum);
        }


        if(mParkDetail.monthRule.equals("null")){
            mstop_time.setText("收费标准:未公布");
        }else{
            mstop_time.setText("收费标准:"+mParkDetail.monthRule+"元");
        }
        // msg1 is shown as the distance in kilometres.
        mdistance.setText("距您:" + mParkDetail.msg1
                + "公里");
        mnative_tv.setVisibility(View.VISIBLE);
        mnative_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress bar stays up while the route is planned and is passed to
                // routeplanToNavi along with the destination.
                mProgreesBarUtils.show();
                // positionX goes in as the first coordinate and positionY as the second, with
                // WGS84 given as the coordinate type.
                BNBaiduUtils.getInstance().routeplanToNavi(BNRoutePlanNode.CoordinateType.WGS84,Double.valueOf(positionX), Double.valueOf(positionY), MapActivity.this,mProgreesBarUtils);
            }
        });

    }
/**
 * 搜索定位
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 1001 with result code 1003 is handled; 1001 is the code onClick uses when
    // it opens the search screen.
    switch (requestCode){
        case 1001:
            if(resultCode==1003){
                // Nearby markers leave the map and isMarker turns true, so every later marker
                // click reads the bundle; only markers built here carry one.
                removeMarkers();
                isMarker = true;
                Bundle bundle = new Bundle();
                // A missing id defaults to 0; both position strings must parse as doubles or
                // Double.valueOf below throws.
                bundle.putInt("id", data.getIntExtra("id", 0));
                String position_x = data.getStringExtra("position_x");
                bundle.putString("position_x", position_x);
                String position_y = data.getStringExtra("position_y");
                bundle.putString("position_y", position_y);

                // position_y is the latitude and position_x the longitude, as in initOverlay.
                LatLng point = new LatLng(Double.valueOf(position_y), Double.valueOf(position_x));
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.map_icon_p3);
                // 构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).extraInfo(bundle);
                // 在地图上添加Marker，并显示
                mMarkers.add((Marker) mBaiduMap.addOverlay(option));
                // Pans the camera to the chosen park without changing the zoom.
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
            }
            break;
    }
}

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.maptop_left:
                // Every activity registered with ExitApplication is closed before Home_Activity
                // starts, and this one finishes too.
                ExitApplication.getInstanse().exit();
                startActivity(new Intent(this,Home_Activity.class));
                finish();
                break;
            case R.id.maptop_center:

                Intent intent = new Intent(getApplicationContext(),AddContactActivity.class);
                intent.putExtra("name","搜索");
                // Request code 1001 ties this search to the handler in onActivityResult.
                MapActivity.this.startActivityForResult(intent, 1001);

                break;

            case R.id.maptop_right:
                /**
                 * 获取周边的停车场
                 */

                startActivity(new Intent(getApplicationContext(), NearbyParkActivity.class));

                break;
        }
    }


    /**
	 * 定位监听者,在自定义的定位结束之后调用相应的方法
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();


			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()    //使用内部类builder() 建造者模式
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();        //使得配置坐标
            mlocation.setText("当前位置:" + location.getAddrStr());
            Tools.saveString(getApplicationContext(), "location",
                    location.getAddrStr());
			mBaiduMap.setMyLocationData(locData);  //设置地图的位置
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll);
				mBaiduMap.animateMapStatus(u); //将地图移动到指定的位置
			}
		}

		/**
		 * Left empty; nothing in this class reacts to POI location results.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
    }
