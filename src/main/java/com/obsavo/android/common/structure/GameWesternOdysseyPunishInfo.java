/*
 * Serializable punishment result with a code, a text, a name and an avatar string.
 */
package com.obsavo.android.common.structure;

import java.io.Serializable;

public class GameWesternOdysseyPunishInfo implements Serializable{
	public int result;
	public String punishment;
	public String name;
	public String str_avatar;
}
