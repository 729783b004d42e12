/*
 * Menu entry that pairs an icon resource id with a title.
 */
package com.obsavo.android.common.structure;

public class MenuInfo {
	public int iconId;
	public String titleName;
}
