/*
 * Wraps the Baidu navigation SDK behind one shared instance. initBaudu points the SDK at its
 * native libraries and its data folder on external storage, then starts it. routeplanToNavi plans
 * a two-point route from the position held by MainApplication to a given point and launches
 * guidance. Both steps report their results only to the log or as a toast, and nothing is returned
 * to the caller.
 */
package com.bravanor.thumb.util;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.bravanor.thumb.MainApplication;

/** Baidu navigation: engine start-up, and a route from the own position to a park. */
public class BNBaiduUtils {

	private static final String TAG = "BNBaiduUtils";
	private static final String APP_FOLDER_NAME = "BNSDKDemo";
	private static BNBaiduUtils instance;

	public static synchronized BNBaiduUtils getInstance() {
		if (instance == null) {
			instance = new BNBaiduUtils();
		}
		return instance;
	}

	public void initBaudu(Activity activity) {
		// The native library folder and the SDK's data root both come from the external storage
		// root; the libraries are looked for in a BaiduNaviSDK_SO folder directly under it.
		String sdcardPath = Environment.getExternalStorageDirectory().toString();
		BaiduNaviManager.getInstance().setNativeLibraryPath(sdcardPath + "/BaiduNaviSDK_SO");
		BaiduNaviManager.getInstance().init(activity, sdcardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {

					// The outcomes of initialisation are only logged, so a caller cannot tell from
					// here whether navigation became ready.
					@Override
					public void onAuthResult(int status, String msg) {
						Log.d(TAG, "auth " + status + " " + msg);
					}

					@Override
					public void initStart() {
					}

					@Override
					public void initSuccess() {
						Log.d(TAG, "navigation ready");
					}

					@Override
					public void initFailed() {
						Log.d(TAG, "navigation init failed");
					}
				}, null);
	}

	/** Plans the route from the own position to the point and starts navigating. */
	public void routeplanToNavi(CoordinateType type, double longitude, double latitude,
			final Activity activity, final ProgreesBarUtils progreesBarUtils) {
		List<BNRoutePlanNode> nodes = new ArrayList<BNRoutePlanNode>();
		// The start node is the position MainApplication holds at the moment of the call, labelled
		// 我的位置. Both nodes are tagged with the caller's coordinate type, so the destination must
		// be given in the same system as that position.
		nodes.add(new BNRoutePlanNode(MainApplication.getLongitude(), MainApplication.getLatitude(),
				"我的位置", null, type));
		nodes.add(new BNRoutePlanNode(longitude, latitude, "目的地", null, type));
		BaiduNaviManager.getInstance().launchNavigator(activity, nodes,
				BaiduNaviManager.ROUTE_PLAN_MOD_RECOMMEND, true,
				new BaiduNaviManager.RoutePlanListener() {

					@Override
					public void onJumpToNavigator() {
						// The progress bar is dismissed on success and on failure alike, so the
						// caller shows it before calling and never has to close it itself.
						progreesBarUtils.dismiss();
						Tools.shortToast(activity, "开始导航");
					}

					@Override
					public void onRoutePlanFailed() {
						progreesBarUtils.dismiss();
						Tools.shortToast(activity, "算路失败");
					}
				});
	}
}
