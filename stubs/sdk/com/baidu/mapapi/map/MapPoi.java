/*
 * Stand-in for the Baidu map SDK (an outside map service; the map itself is not drawn), with just the members that
 * the app calls. See BaiduMap for what it keeps.
 */
package com.baidu.mapapi.map;

/** Only named by the app's code; the stand-in map has no points of interest or texts of its own. */
public class MapPoi {
}
