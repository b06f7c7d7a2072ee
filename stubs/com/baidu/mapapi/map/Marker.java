// Stand-in for the Baidu map SDK's marker: shown by MapView as a plain clickable ImageView of its icon.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	final MarkerOptions options;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map);
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public Bundle getExtraInfo() {
		return options.extraInfo;
	}
}
