/*
 * Serializable singer record in which song_count is kept as a string.
 */
package com.obsavo.android.common.structure;

import java.io.Serializable;

public class SingerInfo implements Serializable{
	public String serial_id;
	public String sid;
	public String singer_name;
	public String song_count;
}
