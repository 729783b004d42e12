/*
 * Serializable shop product with original and current prices, the int fields min, multi and max,
 * remaining stock and a description.
 */
package com.obsavo.android.common.structure;

import java.io.Serializable;

public class KtvShopProductInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String type;
	public String spid;
	public String name;
	public int orig;
	public int price;
	public int min;
	public int multi;
	public int max;
	public int remain;
	public String description;
	public int key;
	public int btype;
	
}
