// Stand-in for ShareSDK's one-key share dialog: no platform is contacted. show() records what was shared
// (tests read it with lastShared(): keys title, titleUrl, text, imagePath, url, comment, site, siteUrl).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

	private static Map<String, String> lastShared;

	private final Map<String, String> content = new HashMap<String, String>();

	/**
	 * Has no effect here; in ShareSDK it stops authorization from going through an installed
	 * client app's single sign-on.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		content.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		content.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		content.put("text", text);
	}

	public void setImagePath(String imagePath) {
		content.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		content.put("url", url);
	}

	public void setComment(String comment) {
		content.put("comment", comment);
	}

	public void setSite(String site) {
		content.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		content.put("siteUrl", siteUrl);
	}

	public void show(Context context) {
		lastShared = new HashMap<String, String>(content);
		Log.i("OnekeyShare", "shared: " + lastShared);
	}

	public static Map<String, String> lastShared() {
		return lastShared;
	}
}
