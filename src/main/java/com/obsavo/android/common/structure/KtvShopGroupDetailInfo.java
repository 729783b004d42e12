/*
 * Detail line of a group sale with prices, a discount and a display order; description starts as
 * an empty string, not null.
 */
package com.obsavo.android.common.structure;

public class KtvShopGroupDetailInfo {
	public String description = "";
	public String sgsdid;
	public String title;
	public int display_order;
	public int enabled;
	public String sgsid;
	public double discount;
	public int cnt;
	public int orig;
	public int sale;
	public String with_app;

}
