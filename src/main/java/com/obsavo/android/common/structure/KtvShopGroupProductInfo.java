/*
 * Links a shop id, a product id and a product name.
 */
package com.obsavo.android.common.structure;

public class KtvShopGroupProductInfo {
	public String sid;
	public String spid;
	public String name;
}
