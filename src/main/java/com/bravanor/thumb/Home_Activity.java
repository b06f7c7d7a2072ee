/*
 * Hosts the app's main screen: a tab host whose four tabs each run a whole child activity
 * (MainActivity, MyCarActivity, LockCarActivity, MapActivity), switched by a radio group, plus a
 * left-side ResideMenu holding navigation items, a balance/coupon panel and a member header.
 * onCreate must build the menu before the views, tabs and click wiring, because those steps use
 * the menu and its items. A background thread wakes every 4 seconds and posts to a main-thread
 * handler, which refreshes the balance from stored preferences and fetches the coupon count. The
 * back key closes an open menu first, then needs a second press within 2 seconds to exit.
 */
package com.bravanor.thumb;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.bravanor.thumb.ResideMenu.ResideMenu;
import com.bravanor.thumb.ResideMenu.ResideMenuCost;
import com.bravanor.thumb.ResideMenu.ResideMenuInfo;
import com.bravanor.thumb.ResideMenu.ResideMenuItem;
import com.bravanor.thumb.base.AppManager;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class Home_Activity extends TabActivity implements OnClickListener {
	
	
	protected static final String TAG = "Home_Activity";
	
	/**
	 * Tab tags, also used as the indicator labels; the radio-group listener in initView selects
	 * tabs by these same strings.
	 */
	public static final String TAB_MAIN = "MAIN_ACTIVITY";

	public static final String TAB_SEARCH = "SEARCH_ACTIVITY";

	public static final String TAB_CATEGORY = "CATEGORY_ACTIVITY";

	public static final String TAB_CART = "CART_ACTIVITY";

	
	private TabHost mTabHost;

	private ResideMenu resideMenu;
	private RadioButton radiobutton1;
	/**
	 * Loop flag for the polling thread started in reflash(); onDestroy clears it so the loop ends
	 * after its current 4-second sleep.
	 */
	private boolean reflash = true;
	
    private ResideMenuItem itemGuangli;
    private ResideMenuItem itemMonthCard;
    private ResideMenuItem itemCost;
    private ResideMenuItem itemRecord;
    private ResideMenuItem itemCollection;
    private ResideMenuItem itemCoupon;
    private ResideMenuItem itemSet;

    private ResideMenuCost cost;
    private ResideMenuInfo info;
	
	private RadioGroup mTabButtonGroup;
	
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	/**
	 * Tracks whether the side menu counts as closed for back-key handling; being private, it
	 * becomes false only through the avatar click in findViewById.
	 */
	private boolean is_closed = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_home);
		if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);

        }
		// Order matters: setUpMenu creates resideMenu, the items and cost, which findViewById,
		// initView, setonclick and the handler started by reflash() all use.
		setupdata();
		setUpMenu();
		findViewById();
		initView();
		setonclick();
		reflash();
		setcanopen();
		
	}
	
	/**
	 * Opens and at once closes the left menu, so it is closed when onCreate finishes.
	 */
	private void setcanopen() {
		resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
		resideMenu.closeMenu();
	}
	/**
	 * Forces an update check only when the stored "count" is exactly 1, then saves 0. Example:
	 * count 1 gives a check and stores 0, so the next launch skips it; a count of 0 or 2 does
	 * nothing.
	 */
	private void setupdata() {
		int count = Tools.getInt(getApplicationContext(), "count");
		if (count == 1) {
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.forceUpdate(getApplicationContext());
		    count --;
		    Tools.saveInt(getApplicationContext(), "count", count);
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, registering the two views returned by MainActivity's static
		// getters as ignored views of the menu.
		resideMenu.addIgnoredView(MainActivity.getpager());
		resideMenu.addIgnoredView(MainActivity.getmpager());
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("TAG", "执行onrestart");
		 // Replaces the member header with one rebuilt from the stored head image, nickname and
		 // phone, so values changed while this activity was stopped show up; removing the old one
		 // first keeps a single header.
		 resideMenu.deleteMenuInfo(info);
		 info = new ResideMenuInfo(Home_Activity.this,
					Tools.getString(getApplicationContext(), "headImg"),Tools.getString(getApplicationContext(), "nickName"),
					Tools.getString(getApplicationContext(), "phone"));
			// This listener opens MyInfoActivity directly with request code 1, with no login
			// check, unlike the one set in setonclick that goes through onClick.
			info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), MyInfoActivity.class);
					startActivityForResult(intent, 1);
				}
			});
			resideMenu.addMenuInfo(info);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if( keyCode==KeyEvent. KEYCODE_BACK){
			if(is_closed){
				// Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500
				// (gap 1500, not over 2000) exits; a press at 12500 (gap 2500) shows the toast
				// again.
				if((System. currentTimeMillis() - mExitTime ) > 2000){
					Toast.makeText(this , "再按一次退出程序" , Toast. LENGTH_SHORT).show();
					mExitTime = System. currentTimeMillis();
				} else {
					System. exit(0);
					finish();
					super.onBackPressed();
				}
			} else {
				// When the menu counts as open, back only closes it and does not start the exit
				// countdown.
				resideMenu.closeMenu();
				is_closed = true;
			}
		} else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	/**
	 * Starts a thread that sleeps 4 s and then sends message 0 to mHandler, over and over while
	 * reflash stays true; the UI work happens in the handler, not on this thread.
	 */
	private void reflash(){
		Runnable runable = new Runnable() {
			public void run() {
			while (reflash) {
				try {
						Thread.sleep(4000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					mHandler.sendEmptyMessage(0);
				}
			}
		};
		new Thread(runable).start();
		}
	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * may touch views; it acts on message 0 only when the network is connected.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (Tools.isNetWorkConnected(getApplicationContext())) {
					getheadmoney();
					getCouponNum();
				}
			}
		}

		// Copies the "balance" preference into the cost panel; it reads no server data.
		private void getheadmoney() {
			cost.setCost(Tools.getString(getApplicationContext(), "balance"));
		}
	};
	/**
	 * Requests the coupon count for the stored member id. On success the JSON "msg" field is shown
	 * after the label; a parse error or a failed request shows 0 instead.
	 */
	protected void getCouponNum() {
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					Log.d(TAG, "优惠券---" + jsonObject.getString("msg"));
					cost.setCoupon("优惠券:" + jsonObject.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					cost.setCoupon("优惠券:0");
				}
			}

			@Override
			public void onFail(String json) {
				cost.setCoupon("优惠券:0");
				if (json == null) {
					Log.d(TAG, "服务器异常");
				}
			}
		}, Constant.COUPON_NUMBER, params);
	}
	/**
	 * All menu items share this activity as listener, and onClick tells them apart by identity.
	 */
	private void setonclick() {
		itemGuangli.setOnClickListener(this);
		itemMonthCard.setOnClickListener(this);
		itemCost.setOnClickListener(this);
		itemRecord.setOnClickListener(this);
		itemCoupon.setOnClickListener(this);
		itemSet.setOnClickListener(this);
		itemCollection.setOnClickListener(this);
		// info only exists for a logged-in member
		if (info != null) {
			info.setOnClickListener(this);
		}
	}
	
	/**
	 * Builds the left-only menu (right direction disabled, scale 0.52) with seven items and the
	 * cost panel, which starts with the stored balance and a zero coupon count.
	 */
	private void setUpMenu() {

        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.set);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.52f);
        resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        // create menu items;
        itemGuangli    = new ResideMenuItem(this,  R.drawable.menu_icon_car,     R.string.car_managet);
        itemMonthCard= new ResideMenuItem(this,  R.drawable.menu_icon_card,     R.string.month_card_renewal);
        itemCost  = new ResideMenuItem(this,  R.drawable.menu_icon_car,      R.string.cost_top_up);
        itemRecord  = new ResideMenuItem(this,  R.drawable.menu_icon_park,     R.string.record);
        itemCoupon    = new ResideMenuItem(this,  R.drawable.menu_icon_youhui,  R.string.coupon);
        itemSet   = new ResideMenuItem(this,  R.drawable.setxx,  R.string.set);
        itemCollection = new ResideMenuItem(this, R.drawable.menu_icon_shou, R.string.collection);
        cost = new ResideMenuCost(this,Tools.getString(getApplicationContext(), "balance"),"优惠劵:0");
        resideMenu.addMenuItem(itemGuangli,  ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemMonthCard,ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemCost,ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemRecord,ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemCoupon,ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemSet,ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemCollection,ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuCost(cost);
		// A stored id of 0 means no member, so info stays null in that case.
		if (Tools.getInt(getApplicationContext(), "id") != 0) {
			info = new ResideMenuInfo(Home_Activity.this,
					Tools.getString(getApplicationContext(), "headImg"),Tools.getString(getApplicationContext(), "nickName"),
					Tools.getString(getApplicationContext(), "phone"));
		}
    }
	
	/**
	 * A no-argument overload of the Activity lookup method; the calls inside use the int version.
	 * The avatar opens the left menu and marks it open for onKeyDown.
	 */
	private void findViewById() {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
		radiobutton1 = (RadioButton)findViewById(R.id.home_tab_main);
		ImageView  imageavatar = (ImageView)findViewById(R.id.avatar);
		imageavatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
				is_closed = false;
			}
		});
	}
	

	/**
	 * Each tab's content is an Intent, so the tab host starts that activity inside the tab; the
	 * main tab is selected first.
	 */
	private void initView() {
		resideMenu.addMenuInfo(info);
		mTabHost = getTabHost();
		final RelativeLayout titlelayout = (RelativeLayout)findViewById(R.id.titleview);
		Intent i_main = new Intent(this, MainActivity.class);
		Intent i_search = new Intent(this, MyCarActivity.class);
		Intent i_category = new Intent(this, LockCarActivity.class);
		Intent i_cart = new Intent(this, MapActivity.class);
		
		// An empty carNum makes LockCarActivity take the plate from its stored parking record.
		i_category.putExtra("carNum", "");
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN)
        .setIndicator(TAB_MAIN)
        .setContent(i_main));

		mTabHost.addTab(mTabHost.newTabSpec(TAB_SEARCH)
        .setIndicator(TAB_SEARCH)
        .setContent(i_search));
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CATEGORY)
        .setIndicator(TAB_CATEGORY)
        .setContent(i_category));
		
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CART)
				.setIndicator(TAB_CART)
				.setContent(i_cart));
		
		mTabHost.setCurrentTabByTag(TAB_MAIN);
		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				// Only the main tab shows the title bar and re-enables left swipes; every other
				// tab disables both swipe directions, and the cart tab also hides the radio group.
				switch (checkId) {
				case R.id.home_tab_main:
					mTabButtonGroup.setVisibility(View.VISIBLE);
					resideMenu.setcandirectiondisable(ResideMenu.DIRECTION_LEFT);
					resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);
					titlelayout.setVisibility(View.VISIBLE);
					mTabHost.setCurrentTabByTag(TAB_MAIN);
					break;
				case R.id.home_tab_search:
					// The search tab needs a login; when there is none, checking the main button
					// fires this listener again with home_tab_main, which restores the main tab.
					if (!Tools.getBoolean(getApplicationContext(), "isLogin")) {
						Tools.showDialog(Home_Activity.this);
						radiobutton1.setChecked(true);
					} else {
						titlelayout.setVisibility(View.GONE);
						mTabButtonGroup.setVisibility(View.VISIBLE);
						resideMenu.setDirectionDisable(ResideMenu.DIRECTION_LEFT);
						resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);
						mTabHost.setCurrentTabByTag(TAB_SEARCH);
					}
					break;
				case R.id.home_tab_category:
					titlelayout.setVisibility(View.GONE);
					mTabButtonGroup.setVisibility(View.VISIBLE);
					resideMenu.setDirectionDisable(ResideMenu.DIRECTION_LEFT);
					resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);
					mTabHost.setCurrentTabByTag(TAB_CATEGORY);
					break;
				case R.id.home_tab_cart:
					mTabButtonGroup.setVisibility(View.GONE);
					resideMenu.setDirectionDisable(ResideMenu.DIRECTION_LEFT);
					resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);
					titlelayout.setVisibility(View.GONE);
					mTabHost.setCurrentTabByTag(TAB_CART);
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Every menu action needs the stored "isLogin" flag; without it a dialog appears and the menu
	 * stays open.
	 */
	@Override
	public void onClick(View view) {
		if (Tools.getBoolean(getApplicationContext(), "isLogin")) {
			if (view == itemGuangli) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CarMangerActivity.class);
				startActivity(intent);
			} else if (view == itemMonthCard) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MonthCardActivity.class);
				startActivity(intent);
			} else if (view == itemCost) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RechargeActivity.class);
				// The recharge screen and the member info screen are the two started for a result
				// (request codes 1001 and 1).
				startActivityForResult(intent, 1001);
			} else if (view == itemRecord) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ParkRecordActivity.class);
				startActivity(intent);
			}  else if (view == itemCollection) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CollectActivity.class);
				startActivity(intent);
			} else if (view == itemCoupon) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CouponActivity.class);
				startActivity(intent);
			} else if (view == itemSet) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SetActivity.class);
				startActivity(intent);
			} else if (view == info) {
				Intent intent = new Intent(getApplicationContext(), MyInfoActivity.class);
				startActivityForResult(intent, 1);
			}
			// After any click while logged in, the menu closes and the back-key state is reset to
			// closed.
			resideMenu.closeMenu();
			is_closed = true;
		}else {
			Tools.showDialog(this);
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the polling loop; the thread may still post one more message after its current
		// sleep.
		super.onDestroy();
		reflash = false;
	}
}
