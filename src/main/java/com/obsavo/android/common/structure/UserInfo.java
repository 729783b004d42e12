/*
 * Serializable user profile whose string fields start empty rather than null, so isEqual can call
 * equals on this object's fields; birthday starts as an eight-digit yyyyMMdd string, the same
 * shape the birthday popup produces.
 */
package com.obsavo.android.common.structure;

import java.io.Serializable;

public class UserInfo implements Serializable{
	public String auth_info = "";
	public String session_password = "";
	public String uid ="";
	public String username = "";
	public String email_username = "";
	public String birthday = "20000101";
	public String nickname ="";
	public int sex;
	public String phone ="";
	public String signature = "";
	public String friend_choose = "";
	public String fav_ktv = "";
	public String fav_singer = "";
	public String fav_sing = "";
	public String often_haunt = "";
	public String person_introduce = "";
	public int sex_count;
	public String hometown = "";
	public boolean is_edit;
	
	/**
	 * True only when info is not marked as edited and nickname, signature, sex, birthday,
	 * hometown, friend_choose, fav_singer, fav_sing and person_introduce all match. This object's
	 * own is_edit and every other field are ignored, and a null info throws.
	 */
	public boolean isEqual(UserInfo info){
		if(!info.is_edit && nickname.equals(info.nickname) && signature.equals(info.signature) 
				&& (sex == info.sex) && birthday.equals(info.birthday) 
				&& hometown.equals(info.hometown)
				&& friend_choose.equals(info.friend_choose) && fav_singer.equals(info.fav_singer) 
				&& fav_sing.equals(info.fav_sing) && person_introduce.equals(info.person_introduce)){
			return true;
		}else{
			return false;
		}
	}
}
