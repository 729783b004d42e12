/*
 * Serializable shop record with location, contact, price, order and score fields.
 */
package com.obsavo.android.common.structure;

import java.io.Serializable;

public class KtvShopInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String sid;
	public String name;
	public String district;
	public String subname;
	public String address;
	public String open_time;
	/**
	 * coupons and group_sales start as empty strings, so they read as non-null until a caller
	 * assigns null.
	 */
	public String coupons = "";
	public String group_sales = "";
	public int orders;					//总订单数
	public String phone;
	public int minprice;					//最小消费价格
	public double longitude;				//经度
	public double latitude;					//纬度
	public double total_score;				//总平均分
	public double distance;
}
