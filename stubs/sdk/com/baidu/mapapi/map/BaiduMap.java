/*
 * Stand-in for the Baidu map SDK (an outside map service; the map itself is not drawn), with just the members that
 * the app calls. BaiduMap keeps what the app puts on it (markers, the info window, the user's place, centre and zoom)
 * and its listeners; a tap on a marker, on the info window or on the map is given by clickMarker, clickInfoWindow and
 * clickMap, as the map's own touch handling would.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;
	private MapStatus mMapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
	private InfoWindow mInfoWindow;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapClickListener mMapClickListener;

	BaiduMap() {
	}

	/** The stand-in draws no map, so every type looks the same. */
	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/** Kept only while showing the user's place is enabled. */
	public void setMyLocationData(MyLocationData data) {
		if (mMyLocationEnabled) {
			mMyLocationData = data;
		}
	}

	public MyLocationData getLocationData() {
		return mMyLocationData;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : mOverlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return Collections.unmodifiableList(markers);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mMapStatus = update.applyTo(mMapStatus);
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public void showInfoWindow(InfoWindow window) {
		mInfoWindow = window;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	/** The info window shown now, or null. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	/** A tap on a marker of this map: its listener's answer, false when there is none. */
	public boolean clickMarker(Marker marker) {
		if (!mOverlays.contains(marker)) {
			throw new IllegalArgumentException("marker is not on this map");
		}
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	/** A tap on the info window shown now. */
	public void clickInfoWindow() {
		if (mInfoWindow != null && mInfoWindow.mListener != null) {
			mInfoWindow.mListener.onInfoWindowClick();
		}
	}

	/** A tap on the map where there is no marker. */
	public void clickMap(LatLng point) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}
}
