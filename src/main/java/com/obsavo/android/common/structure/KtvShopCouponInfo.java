/*
 * Serializable group-buy coupon record for a shop, with purchase limits, reminder and deny text,
 * and start and end times held as strings; its fields are plain values with no checks of their
 * own.
 */
package com.obsavo.android.common.structure;

import java.io.Serializable;

public class KtvShopCouponInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String sgsid;			//团购编号
	public String coupon_title;		//团购名称
	public String short_description;//卷上文字描述
	public String deal_content;		//团购详情
	public String detail;			//详情
	public int total_limit;			//用户购买数量上限
	public int confine;				//用户上限数量
	public String can_order;		//是否统计下单数
	public String buy_reminder;
	public int ahead;
	public String deny;
	public String start_time;		//开始时间
	public String end_time;			//结束时间
}
