package com.obsavo.android.common.structure;

import java.util.ArrayList;

/**
 * A group sale with its detail lines; total_limit is a string here, while KtvShopCouponInfo uses
 * an int.
 */
public class KtvShopGroupSalesInfo {
	public String sgsid;			//团购编号
	public String deal_content;		//合约内容
	public String total_limit;		//总购买上限
	public int confine;				//用户上规定限量
	public boolean can_order;		//统计下单 是否统计下单数
	public String short_description;	//短描述,团购标题
	public String buy_reminder;
	public int ahead;				//提前限量  
	public String deny;
	public String start_time;		//开始时间
	public String end_time;			//结束时间
	public ArrayList<KtvShopGroupDetailInfo> detailList;
}
