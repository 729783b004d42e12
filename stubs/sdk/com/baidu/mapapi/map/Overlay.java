/*
 * Stand-in for the Baidu map SDK (an outside map service; the map itself is not drawn), with just the members that
 * the app calls. See BaiduMap for what it keeps.
 */
package com.baidu.mapapi.map;

/** A thing on the map, made by BaiduMap.addOverlay. */
public abstract class Overlay {
}
