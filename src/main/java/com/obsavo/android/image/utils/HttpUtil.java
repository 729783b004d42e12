package com.obsavo.android.image.utils;

import android.content.Context;

import com.obsavo.android.common.util.Constant;
import com.obsavo.android.network.socket.KTVServerInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 图片下载地址
 */
public class HttpUtil {

	/**
	 * KTV店铺图标：图标服务器上以店铺id命名的图片
	 */
	public static String getKtvShopIconImageLoadUrl(String sid) {
		// sid is appended without encoding.
		return Constant.YIQICHANG_KTV_ICON_SERVER + sid + ".jpg";
	}

	/**
	 * 歌手头像：点唱机曲库服务器上以歌手名命名的图片
	 */
	public static String getSingerAvatarImageLoadUrl(String singerName, Context context) {
		try {
			// URLEncoder form encoding: spaces become '+', and other bytes outside the safe set
			// become %XX.
			return KTVServerInfo.getInstance().getKTVServer(context) + "/" + Constant.INTERFACE_PICTURES_SINGER + "/"
					+ URLEncoder.encode(singerName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Callers get null on this path.
			return null;
		}
	}
}
