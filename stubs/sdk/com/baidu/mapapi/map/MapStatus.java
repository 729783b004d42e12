/*
 * Stand-in for the Baidu map SDK (an outside map service; the map itself is not drawn), with just the members that
 * the app calls. See BaiduMap for what it keeps.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Where the map looks: its centre and zoom level. */
public class MapStatus {

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
