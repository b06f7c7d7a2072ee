// Stand-in for the Baidu map SDK's map view (no tiles are drawn): a FrameLayout holding a BaiduMap. Each marker
// added shows as a plain child ImageView of its icon that calls the marker listener when clicked; a click on the
// map itself calls onMapClick with the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private final Map<Marker, ImageView> markerViews = new HashMap<Marker, ImageView>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		map.clickMap();
		return handled;
	}

	void showMarker(final Marker marker) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				ImageView iv = new ImageView(getContext());
				BitmapDescriptor icon = marker.options.icon;
				if (icon != null && icon.bitmap != null) {
					iv.setImageBitmap(icon.bitmap);
				} else if (icon != null) {
					iv.setImageResource(icon.resId);
				}
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						map.clickMarker(marker);
					}
				});
				markerViews.put(marker, iv);
				addView(iv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		});
	}

	void hideMarker(final Marker marker) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				ImageView iv = markerViews.remove(marker);
				if (iv != null) {
					removeView(iv);
				}
			}
		});
	}

	private static void onMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
