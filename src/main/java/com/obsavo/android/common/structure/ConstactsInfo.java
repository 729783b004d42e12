/*
 * Contact entry with a name, a phone number and an added flag.
 */
package com.obsavo.android.common.structure;

public class ConstactsInfo {
	public String name;
	public String phone_number;
	public boolean is_added;
}
