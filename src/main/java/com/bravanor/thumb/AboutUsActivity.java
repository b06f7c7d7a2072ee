/*
 * Shows the app's version name on an about screen with a title bar whose left image closes it, and
 * registers the activity with ExitApplication when it is created.
 */
package com.bravanor.thumb;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.thumb.util.ExitApplication;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private TextView about_version;
	private ImageView top_left;
	private TextView center_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstanse().addActivity(this);
		setContentView(R.layout.activity_about_us);
		about_version = (TextView) findViewById(R.id.about_version);
		about_version.setText(getVersion());
		setTopTitle();
	}

	public void setTopTitle() {
		top_left = (ImageView) findViewById(R.id.top_left);
		center_tv = (TextView) findViewById(R.id.top_center);
		center_tv.setText(R.string.about_us);
		top_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Appends the package's versionName to the version_code string resource; if the package lookup
	 * throws, the stack trace is printed and the not_find_version_code string is returned instead.
	 */
	public String getVersion() {
		String version_code;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			version_code = getString(R.string.version_code) + version;
		} catch (Exception e) {
			e.printStackTrace();
			version_code = getString(R.string.not_find_version_code);
		}
		return version_code;

	}

}
