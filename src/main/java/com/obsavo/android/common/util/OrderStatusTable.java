/*
 * Maps order status words to Android string resource ids for display. An anonymous HashMap
 * subclass fills a static map once, and getOrderStatus reads from it. The key delete shows the
 * cancel text and reserve shows the operate text.
 */
package com.obsavo.android.common.util;

import com.obsavo.android.R;

import java.util.HashMap;
import java.util.Map;

public class OrderStatusTable {

    public static final Map<String, Integer> orderStatusList = new HashMap<String, Integer>() {

        private static final long serialVersionUID = 1L;

        {
            put("start", R.string.order_status_start);
            put("operate", R.string.order_status_operate);
            put("confirm", R.string.order_status_confirm);
            put("finish", R.string.order_status_finish);
            put("cancel", R.string.order_status_cancel);
            put("close", R.string.order_status_close);
            put("delete", R.string.order_status_cancel);
            put("reserve", R.string.order_status_operate);
        }
    };

    public static int getOrderStatus(String orderStatusKey) {

        // Any key not in the map, including null, which HashMap accepts, falls back to the cancel
        // text.
        if (orderStatusList.containsKey(orderStatusKey)) {
            return orderStatusList.get(orderStatusKey);
        } else {
            return R.string.order_status_cancel;
        }
    }

}
