/*
 * Binds a list of orders to rows that show the shop name, start date, weekday, price and a status
 * label. getView formats the name and price and looks up the status string. initDateAndWeek then
 * parses begin_time and fills the date and weekday, using getTimeMonth and getTimeDate for
 * two-digit padding. The adapter reads the caller's list directly, so getCount and getView see any
 * later changes the caller makes to it.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.OrderInfo;
import com.obsavo.android.common.util.OrderStatusTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class OrderListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OrderInfo> mOrderList;
    /**
     * Weekday names come from the week_array resource and are indexed by Calendar.DAY_OF_WEEK
     * minus 1, so the first entry matches Sunday (DAY_OF_WEEK 1); for example, a Wednesday gives 4
     * and reads index 3.
     */
    private String[] mWeekArrays;

    public OrderListAdapter(Context context, ArrayList<OrderInfo> orderList) {
        mContext = context;
        mOrderList = orderList;
        mInflater = LayoutInflater.from(mContext);
        mWeekArrays = mContext.getResources().getStringArray(R.array.week_array);
    }

    @Override
    public int getCount() {
        return mOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder viewHolder;
        OrderInfo tempOrderInfo = mOrderList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_for_orders_list, null);
            viewHolder = new OrderViewHolder();
            viewHolder.ktvNameTxt = (TextView) convertView.findViewById(R.id.order_ktv_name_txt);
            viewHolder.startTimeTxt = (TextView) convertView.findViewById(R.id.order_start_time_txt);
            viewHolder.weekTimeTxt = (TextView) convertView.findViewById(R.id.order_week_time_txt);
            viewHolder.priceTxt = (TextView) convertView.findViewById(R.id.order_pay_price_txt);
            viewHolder.statusTxt = (TextView) convertView.findViewById(R.id.order_status_txt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderViewHolder) convertView.getTag();
        }
        String ktvShopName;
        // The subname is appended through the ktv_name_format pattern only when it is non-null and
        // non-empty; otherwise the bare shop name is shown.
        if (tempOrderInfo.shopInfo.subname != null && tempOrderInfo.shopInfo.subname.length() > 0) {
            ktvShopName = String.format(mContext.getString(R.string.ktv_name_format), tempOrderInfo.shopInfo.name, tempOrderInfo.shopInfo.subname);
        } else {
            ktvShopName = tempOrderInfo.shopInfo.name;
        }
        viewHolder.ktvNameTxt.setText(ktvShopName);
        viewHolder.priceTxt.setText(String.format(mContext.getString(R.string.order_pay_price), tempOrderInfo.price));
        // OrderStatusTable.getOrderStatus maps the status to a string resource id, and getString
        // turns that id into the label.
        viewHolder.statusTxt.setText(mContext.getString(OrderStatusTable.getOrderStatus(tempOrderInfo.status)));
        initDateAndWeek(viewHolder, tempOrderInfo);
        return convertView;
    }

    private void initDateAndWeek(OrderViewHolder viewHolder, OrderInfo tempOrderInfo) {
        // The pattern reads twelve digits: year, month, day, hour of day in the 1 to 24 range, and
        // minute. If begin_time fails to parse, the exception is only printed and the calendar
        // keeps the current time from getInstance, so the row shows today's date and weekday.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddkkmm");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(tempOrderInfo.begin_time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Joins year, month and day with hyphens, with month and day zero-padded to two digits,
        // and the result is then inserted into the order_start_time_format string.
        String startTime = new StringBuilder(String.valueOf(calendar.get(Calendar.YEAR))).append("-").append(getTimeMonth(calendar)).append("-").append(getTimeDate(calendar)).toString();
        viewHolder.startTimeTxt.setText(String.format(mContext.getString(R.string.order_start_time_format), new StringBuilder(String.valueOf(startTime)).toString()));
        viewHolder.weekTimeTxt.setText(mWeekArrays[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /**
     * Calendar.MONTH is zero-based, so the value is raised by one before padding; for example, a
     * stored 2 becomes 3 and then "03", while 11 becomes "12".
     */
    private String getTimeMonth(Calendar calendar) {
        String monthText;
        int month = calendar.get(Calendar.MONTH);
        month += 1;// starts with 0
        if (month < 10) {
            monthText = "0" + month;
        } else {
            monthText = new StringBuilder(String.valueOf(month)).toString();
        }
        return monthText;
    }

    /**
     * Pads Calendar.DATE, the day of month, to two digits, so 7 becomes "07" and 15 stays "15".
     */
    private String getTimeDate(Calendar calendar) {
        String dateText;
        int month = calendar.get(Calendar.DATE);
        if (month < 10) {
            dateText = "0" + month;
        } else {
            dateText = new StringBuilder(String.valueOf(month)).toString();
        }
        return dateText;
    }

    /**
     * Holds the five row TextViews in the convertView tag so that recycled rows skip findViewById.
     */
    class OrderViewHolder {
        TextView ktvNameTxt;
        TextView startTimeTxt;
        TextView weekTimeTxt;
        TextView priceTxt;
        TextView statusTxt;
    }
}
