/*
 * Serializable player entry with an id, a name, avatar text, a chosen flag and a case-insensitive
 * equality.
 */
package com.obsavo.android.common.structure;

import java.io.Serializable;

public class GameTipOffPlayerInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String device_id;
	public String name;
	public String avatar_str;
	public boolean is_choose;
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GameTipOffPlayerInfo))
			return false;
		GameTipOffPlayerInfo object = (GameTipOffPlayerInfo) o;
		if (object.device_id != null && object.name != null && object.device_id.equalsIgnoreCase(this.device_id) && object.name.equalsIgnoreCase(this.name))
			return true;
		else
			return super.equals(o);
	}
}
