/*
 * Holds analytics event IDs and parameter key names: a list filter event with a filter-type key,
 * and an order-submit event with type and price keys.
 */
package com.obsavo.android.common.util;

public class UmengUtils {
    /** Umeng事件统计事件KTV列表筛选 **/
    public static final String EVENT_ID_KTV_FILTER = "ktv_filter";
    public static final String KEY_FILTER_TYPE = "filter_type";

    /** 订单事件统计 **/
    public static final String EVENT_ID_SUBMIT_ORDER = "submit_order";
    public static final String KEY_ORDER_TYPE = "order_type";
    public static final String KEY_ORDER_PRICE = "order_price";
}
