/*
 * Stand-in for the Baidu map SDK (an outside map service; the map itself is not drawn), with just the members that
 * the app calls. See BaiduMap for what it keeps.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map's centre or zoom; a null part stays as it is. */
public class MapStatusUpdate {

	final LatLng mTarget;
	final Float mZoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(mTarget != null ? mTarget : status.target, mZoom != null ? mZoom : status.zoom);
	}
}
