// Stand-in for the ShareSDK social-share framework: nothing to set up here (see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing here, unlike ShareSDK's own setup call.
	 */
	public static void initSDK(Context context) {
	}
}
