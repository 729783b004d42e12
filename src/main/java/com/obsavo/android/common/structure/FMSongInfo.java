/*
 * Song record with an int id and a title that can be passed through a Parcel or through Java
 * serialization.
 */
package com.obsavo.android.common.structure;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FMSongInfo implements Parcelable, Serializable{
	private static final long serialVersionUID = 1L;
	
	public int lid;
	public String title;
	
	public static final Creator<FMSongInfo> CREATOR = new Creator<FMSongInfo>() {
		public FMSongInfo[] newArray(int size) {
			return new FMSongInfo[size];
		}
		public FMSongInfo createFromParcel(Parcel in) {	
			return new FMSongInfo(in);
		}
	};
	
	public FMSongInfo(){}
	
	/**
	 * Reads the fields in the order writeToParcel writes them, int then string; changing one order
	 * without the other misreads the parcel.
	 */
	public FMSongInfo(Parcel in){
		lid = in.readInt();
		title = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(lid);
		out.writeString(title);
	}
}
