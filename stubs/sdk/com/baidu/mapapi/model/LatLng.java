/*
 * Stand-in for the Baidu map SDK (an outside map service; the map itself is not rebuilt), with just the members that
 * the app calls: a point on the map, in Baidu's coordinates.
 */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "latitude: " + latitude + ", longitude: " + longitude;
	}
}
