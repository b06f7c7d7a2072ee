// Stand-in for the Baidu map SDK's map controller (no renderer): keeps the overlays, the "my location" data
// and the map status (centre and zoom), and hands markers and clicks to its MapView and listeners.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(new LatLng(Double.parseDouble(System.getProperty("thumb.lat", "30.2741")),
			Double.parseDouble(System.getProperty("thumb.lng", "120.1551"))), 15f);
	private MyLocationData locationData;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** One map type only: nothing to switch. */
	public void setMapType(int type) {
	}

	/** The stand-in always keeps the location data it is given. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Marker marker = new Marker(this, (MarkerOptions) options);
		synchronized (overlays) {
			overlays.add(marker);
		}
		view.showMarker(marker);
		return marker;
	}

	void removeOverlay(Overlay overlay) {
		synchronized (overlays) {
			overlays.remove(overlay);
		}
		view.hideMarker((Marker) overlay);
	}

	public List<Overlay> getOverlays() {
		synchronized (overlays) {
			return new ArrayList<Overlay>(overlays);
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		status = new MapStatus(update.target, status.zoom);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	void clickMarker(Marker marker) {
		if (markerClickListener != null) {
			markerClickListener.onMarkerClick(marker);
		}
	}

	void clickMap() {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(status.target);
		}
	}
}
