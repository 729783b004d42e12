/*
 * Stand-in for the Baidu map SDK (an outside map service; the map itself is not drawn), with just the members that
 * the app calls. See BaiduMap for what it keeps.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A picture shown above a point of the map; a tap on it calls its listener. */
public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor mBitmap;
	final LatLng mPosition;
	final int mYOffset;
	final OnInfoWindowClickListener mListener;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mBitmap = bitmap;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
