/*
 * City entry with a name, a GPS flag and a sort letter.
 */
package com.obsavo.android.common.structure;

public class CityInfo {
	public String name;
	public boolean isGps;
	public String sort_letter;
}
