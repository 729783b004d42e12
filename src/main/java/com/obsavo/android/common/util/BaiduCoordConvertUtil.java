/*
 * Turns latitude and longitude pairs into Baidu map LatLng values: GPS input goes through the
 * Baidu SDK CoordinateConverter, while the other method wraps its input as a LatLng without
 * converting it.
 */
package com.obsavo.android.common.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;

public class BaiduCoordConvertUtil {

    public static LatLng convertGPSToBaiduCoord(double latitude, double longtitude) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordType.GPS);
        LatLng sourceLatLng = new LatLng(latitude, longtitude);
        // The source type and point must both be set on the converter before convert() is called.
        converter.coord(sourceLatLng);

        // 得到百度坐标
        LatLng desLatLng = converter.convert();

        return desLatLng;
    }

    public static LatLng convertElseMapToBaiduMapCoord(double latitude, double longtitude) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordType.COMMON);
        LatLng sourceLatLng = new LatLng(latitude, longtitude);
        // 不做转换，直接返回原坐标
        return sourceLatLng;
    }

}
