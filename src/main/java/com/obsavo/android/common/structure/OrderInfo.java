/*
 * Order record with status, times, contact details and the KtvShopInfo of its shop; the price is
 * held as an int.
 */
package com.obsavo.android.common.structure;

public class OrderInfo {
	public String oid;
	public String status;
	public String order_num;
	public String product_type;
	public String product_name;
	public String found_time;
	public String founder_name;
	public String begin_time;
	public String end_time;
	public String phone;
	public String message;
	public KtvShopInfo shopInfo;
	public int price;
}
