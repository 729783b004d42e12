/*
 * Holds a result code, a punishment text and a list of punishment ids.
 */
package com.obsavo.android.common.structure;

import java.util.ArrayList;

public class GameTipOffPunishmentInfo {
	public int result;
	public String punishment;
	public ArrayList<String> punishIds;
}
