// Stand-in for the Baidu location SDK's client (there is no device to locate): start() reports a network
// fix to the registered listeners, posted on the main looper, and again every scan span the option sets
// (none set: one fix), until stop(). The fix comes from the system properties thumb.lat, thumb.lng, thumb.city
// and thumb.address (defaults: Hangzhou, West Lake).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Handler main = new Handler(Looper.getMainLooper());
	private Runnable fixes;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		fixes = new Runnable() {
			@Override
			public void run() {
				boolean address = option.needAddress;
				BDLocation fix = new BDLocation(BDLocation.TypeNetWorkLocation,
						Double.parseDouble(System.getProperty("thumb.lat", "30.2741")),
						Double.parseDouble(System.getProperty("thumb.lng", "120.1551")), 40f,
						address ? System.getProperty("thumb.city", "杭州市") : null,
						address ? System.getProperty("thumb.address", "浙江省杭州市西湖区") : null);
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
				// Any positive span repeats the fix here; in Baidu's SDK a span under 1000 ms
				// gives a single fix.
				if (option.scanSpan > 0) {
					main.postDelayed(this, option.scanSpan);
				}
			}
		};
		main.post(fixes);
	}

	public void stop() {
		main.removeCallbacks(fixes);
	}
}
