// Stand-in for the Baidu navigation SDK's manager: no navigation engine. Init answers success at once and
// route planning answers through its listener (posted on the main looper); the last route is kept.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {

	public static final int ROUTE_PLAN_MOD_RECOMMEND = 1;

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
	private static boolean inited;
	private static List<BNRoutePlanNode> lastRoute;

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public static boolean isNaviInited() {
		return inited;
	}

	public static List<BNRoutePlanNode> lastRoute() {
		return lastRoute;
	}

	public void setNativeLibraryPath(String path) {
	}

	/** ttsCallback: no voice player here, callers pass null. */
	public void init(Activity activity, String sdcardRootPath, String appFolderName, NaviInitListener listener,
			Object ttsCallback) {
		listener.initStart();
		listener.onAuthResult(0, "success");
		inited = true;
		listener.initSuccess();
	}

	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
			final RoutePlanListener listener) {
		final boolean ok = inited && nodes != null && nodes.size() >= 2;
		if (ok) {
			lastRoute = new ArrayList<BNRoutePlanNode>(nodes);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.onJumpToNavigator();
				} else {
					listener.onRoutePlanFailed();
				}
			}
		});
		return ok;
	}
}
