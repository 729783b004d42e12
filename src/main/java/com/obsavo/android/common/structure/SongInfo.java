/*
 * Song list entry with an added flag and its position.
 */
package com.obsavo.android.common.structure;

public class SongInfo {
	public String song_name;
	public String singer_name;
	public String serial_id;
	public boolean is_add;
	public int position;
}
