/*
 * Price description with a type, an int price and start and end strings.
 */
package com.obsavo.android.common.structure;

public class KtvShopPriceDescripInfo {
	public String desc;
	public int type;
	public int price;
	public String start;
	public String end;
}
