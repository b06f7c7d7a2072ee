/*
 * Splash screen: it fades the layout in over two seconds, then picks the next screen when the
 * animation ends. If a phone number is stored, it opens Home_Activity with autoLogin=1. Otherwise
 * init reads the isFirstIn flag from the "first_pref" preferences and posts GO_HOME or GO_GUIDE to
 * mHandler, which opens Home_Activity or GuideActivity. The activity finishes itself on both
 * routes. The external-storage helpers must run in order: initNavi builds its paths from
 * mSDCardPath, which only initDirs sets.
 */
package com.bravanor.thumb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.Tools;

import java.io.File;

/**
 * 启动界面
 *
 */
public class WelcomeActivity extends BaseActivity {
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 延迟三秒
 
	private AlphaAnimation start_anima;
	View view;
	static String authinfo = null;
	private static final String APP_FOLDER_NAME = "BNSDKDemo";
	private static String mSDCardPath = null;
	/**
	 * Preferences file that holds the boolean key "isFirstIn".
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * Message codes read by mHandler; any other code is ignored there.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;

	boolean isFirstIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstanse().addActivity(this);
		view = View.inflate(this, R.layout.welcome, null);
		setContentView(view);
		initView();
		initData();
	}

	private void initData() {
		// Opacity goes from 0.3 to 1.0 over 2000 ms, and leaving this screen waits for the
		// animation to end.
		start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(2000);
		view.startAnimation(start_anima);
		start_anima.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});
	}


	/**
	 * Created while the activity is being constructed, so its messages are handled on that
	 * thread's looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void goHome() {
		Intent intent = new Intent(WelcomeActivity.this, Home_Activity.class);
		startActivity(intent);
		finish();
	}

	protected void goGuide() {
		Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	@SuppressLint("NewApi")
	private void initView() {
		ImageView iv = (ImageView) findViewById(R.id.welcome_iv);
		iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.welecome_bg));
	}

	private void init() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// The default is true, so when the key was never written the user is sent to the guide;
		// nothing shown here writes the key.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		Message msg = new Message();
		if (!isFirstIn) {
			msg.what = GO_HOME;
		} else {
			msg.what = GO_GUIDE;
		}
		// The message is only queued. redirectTo calls finish() before it is handled, and goHome
		// or goGuide still starts the next screen afterwards.
		mHandler.sendMessage(msg);
	}

	private void redirectTo() {
		String phone = Tools.getString(this, "phone");
		// A non-empty stored phone skips the first-run check entirely and goes straight home with
		// autoLogin set.
		if (!TextUtils.isEmpty(phone)) {
			Intent intent = new Intent(WelcomeActivity.this, Home_Activity.class);
			intent.putExtra("autoLogin", 1);
			startActivity(intent);		
		} else {
			init();
		}
		// Runs on both branches, so the splash never stays in the back stack.
		finish();
	}

	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		// getSdcardDir returns null when storage is not mounted; no folder is made and false is
		// returned.
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		// mkdir creates only the last path element under the storage root.
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private String getSdcardDir() {
		// Uses external storage only when its state matches MEDIA_MOUNTED, compared ignoring case.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	private void initNavi() {
		// Both paths are built from mSDCardPath, so initDirs must have set it first.
		BaiduNaviManager.getInstance().setNativeLibraryPath(mSDCardPath + "/BaiduNaviSDK_SO");
		// All listener callbacks are empty, so authorization and init results have no effect here.
		BaiduNaviManager.getInstance().init(WelcomeActivity.this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
			@Override
			public void onAuthResult(int status, String msg) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			}

			@Override
			public void initSuccess() {
			}

			@Override
			public void initStart() {
			}

			@Override
			public void initFailed() {
			}

		}, null);
	}
}
