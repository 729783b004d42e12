/*
 * Plain Serializable holder with public String and int fields for titles, times, ids, a picture
 * and media and sound addresses, and no methods.
 */
package com.obsavo.android.common.util;

import java.io.Serializable;

public class FindEventInfo implements Serializable {

	public String end_time;
	public String description;
	public String uid;
	public String faid;
	public String picture;
	public String start_time;
	public String title;
	public String nick_name;
	public int big;
	public int small;
	public String media_title;
	public String sound_url;
	public String sound_title;
	public String media_url;

}
