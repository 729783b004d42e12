/*
 * Persists small app settings in several private SharedPreferences files, one per topic: location
 * and city, list filter positions, logged-in user data, first launch, update prompts, QQ sign-in
 * tokens, the last reported player name and a home-screen flag. Each method opens its file by name
 * from the given Context. It then either reads one value with a fixed default or writes through an
 * editor and commit(), which writes synchronously before returning. The class holds no state, so
 * calls are static and independent of order. Login keeps the password only as a salted PBKDF2
 * digest from hashPassword, and clearUserData wipes both the user file and the QQ file.
 */
package com.obsavo.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 类描述：本地化设置数据管理器 <br>
 */
public class PreferencesUtils {
    /** 位置信息preference **/
    private static final String PREF_LOCATION = "pref_location";
    /** 经度 **/
    public static final String KEY_LONGITUDE = "key_longitude";
    /** 纬度 **/
    public static final String KEY_LATITUDE = "key_latitude";
    /** 当前城市 **/
    public static final String KEY_CITY = "key_city";

    /** KTV列表筛选条件 **/
    private static final String PREF_KTV_FILTER = "pref_ktv_filter";
    /** 距离筛选条件 **/
    private static final String KEY_DISTANCE_POSITION = "key_distance_position";
    /** 排序筛选条件 **/
    private static final String KEY_SORT_POSITION = "key_sort_position";

    /** 用户数据preference **/
    private static final String PREF_USER_DATA = "pref_user_data";
    /** 用户名 **/
    public static final String KEY_USERNAME = "key_username";
    /**
     * Nickname, written at login into PREF_USER_DATA.
     */
    public static final String KEY_NICK_NAME = "key_nick_name";
    /** 会话密码 **/
    public static final String KEY_SESSION_PASSWORD = "key_session_password";
    /**
     * Holds the salt:hash string produced by hashPassword, not the plain password.
     */
    public static final String KEY_PASSWORD = "key_current_password";
    /** uid **/
    public static final String KEY_UID = "key_uid";
    /**
     * Has no dedicated accessor here; getUserData and saveUserDataItem accept any key, this one
     * included.
     */
    public static final String KEY_PHONE = "key_phone";
	/**
	 * Boolean kept in the user file by saveIsBindSina, so it is cleared at logout with the rest of
	 * that file.
	 */
	public static final String KEY_IS_BIND_SINA = "key_is_bind_sina";
	/**
	 * Name kept in the same user file by saveSinaName and cleared with it at logout.
	 */
	public static final String KEY_SINA_NAME = "key_sina_name";

    /** 判断第一次进入应用 **/
    public static final String PREF_FIRST_ENTER = "pref_first_enter";
    /**
     * Boolean in PREF_FIRST_ENTER; when it is absent, reads return true.
     */
    public static final String KEY_FIRST_ENTER = "key_first_enter";

    /** 判断软件更新 **/
	public static final String PREF_APP_UPDATE = "pref_app_update";
	 /** 是否有软件更新 **/
	public static final String KEY_IS_UPDATE = "key_is_update";
	 /** 是否取消软件更新操作 **/
	public static final String KEY_CANCEL_UPDATE = "key_cancel_update";
	
	/** 用户使用腾讯QQ登录时，获取需要保存的用户授权QQ信息 **/
	public static final String PREF_QQ_OAUTH_INFO = "pref_qq_oauth_info";
	/** 用户使用第三方QQ登录时的openid，用以标识登录用户 **/
	public static final String KEY_QQ_OPEN_ID = "key_qq_open_id";
	/** QQ登录成功，QQAPP分配给用户的凭证 **/
	public static final String KEY_QQ_ACCESS_TOKEN = "key_qq_access_token";
	/** acess_token预计到期时间 **/
	public static final String KEY_QQ_EXPIRES_IN_TIME = "key_qq_expires_in_time";

	/** 游戏记录preference **/
	public static final String PREF_GAME_RECORD = "pref_game_record";
	/** 上一次投诉队员昵称 **/
	public static final String KEY_GAME_TIP_OFF_PLAYER_NAME = "key_game_tip_off_player_name";

    /**
     * Separate file that holds only the home-screen flag, untouched by clearUserData.
     */
    public static final String PREF_HOME = "pref_home";
    public static final String KEY_IS_HOME = "is_home";

    /**
     * 功能：获取本地化保存的当前位置信息
     * @param context
     * @return
     */
	public static HashMap<String, String> getLocationPreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_LOCATION, Context.MODE_PRIVATE);
        // Missing keys fall back to the fixed default pair, so a fresh install still gets a filled
        // map rather than null.
        String longitude = preferences.getString(KEY_LONGITUDE, "121.4525");
        String latitude = preferences.getString(KEY_LATITUDE, "31.2103");
        HashMap<String,String> resultMap = null;
        // Null is returned only when both stored strings are empty; missing keys never reach this
        // branch because of the defaults above.
        if(TextUtils.isEmpty(longitude) && TextUtils.isEmpty(latitude)){
        	
        }else{
        	// A value starting with "0" resets both coordinates, so the pair is never half
        	// default: longitude "0.0" with latitude "31.5" yields the default longitude and
        	// latitude. A single empty value does not start with "0", so longitude "" with
        	// latitude "31.5" passes through unchanged.
        	if(longitude.startsWith("0") || latitude.startsWith("0")){
        		longitude = "121.4525";
        		latitude = "31.2103";
        	}
        	MyLog.d(PreferencesUtils.class,"getLocationPreference longitude:" + longitude + ",latitude:" + latitude);
        	// The map is keyed by KEY_LONGITUDE and KEY_LATITUDE, and its values are the strings
        	// as stored.
        	resultMap = new HashMap<String, String>();
        	resultMap.put(KEY_LONGITUDE, longitude);
        	resultMap.put(KEY_LATITUDE, latitude);
        }
        return resultMap;
    }
	
	/**
	 * 功能：保存最新经纬度到本地
	 * @param context
	 * @param longitude
	 * @param latitude
	 */
    public static void saveLocationPreference(Context context, double longitude, double latitude) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_LOCATION, Context.MODE_PRIVATE);
        String latitudeStr, longitudeStr;
        
        // Any coordinate at or below zero, or above 360, replaces both with the default pair. For
        // example, (0.0, 31.2) and (-73.9, 40.7) both store the defaults, while (121.47, 31.23) is
        // kept.
        if (longitude <= 0 || latitude <= 0 || longitude > 360 || latitude > 360) {
            longitudeStr = "121.4525";
            latitudeStr = "31.2103";
        } else {
            // Values are stored as String.valueOf text, so 121.47 becomes "121.47";
            // getLocationPreference reads them back as strings.
            latitudeStr = String.valueOf(latitude);
            longitudeStr = String.valueOf(longitude);
        }
        MyLog.d(PreferencesUtils.class,"saveLocationPreference latitudeStr:" + latitudeStr + ",longitudeStr:" + longitudeStr);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LONGITUDE, longitudeStr);
        editor.putString(KEY_LATITUDE, latitudeStr);
        editor.commit();
    }
    
    /**
     * 功能：获取最新当前城市
     * @param context
     * @return
     */
    public static String getLocationCityPreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_LOCATION, Context.MODE_PRIVATE);
        // Returns "" until a city is saved; clearUserData does not touch this file, so the city
        // survives logout.
        String cityName = preferences.getString(KEY_CITY, "");
        return cityName;
    }
    
    /**
     * 功能：保存位置城市
     * @param context
     * @param cityName
     */
    public static void saveLocationCityPreference(Context context, String cityName) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_LOCATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_CITY, cityName);
        editor.commit();
    }

    /**
     * 功能：保存KTV列表距离条件筛选
     * @param context
     * @param position
     */
    public static void saveDisatanceFilter(Context context, int position) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KTV_FILTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Shares PREF_KTV_FILTER with the sort position; each key is written alone, so saving one
        // does not reset the other.
        editor.putInt(KEY_DISTANCE_POSITION, position);
        editor.commit();
    }
    
    /**
     * 功能：获取位置条件筛选条件
     * @param context
     * @return
     */
    public static int getDisatanceFilter(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KTV_FILTER, Context.MODE_PRIVATE);
        // Position 4 is returned until a distance position has been saved.
        int position = preferences.getInt(KEY_DISTANCE_POSITION, 4);
        return position;
    }

    /**
     * 功能：保存KTV列表排序条件筛选
     * @param context
     * @param position
     */
    public static void saveSortFilter(Context context, int position) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KTV_FILTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_SORT_POSITION, position);
        editor.commit();
    }
    
    /**
     * 功能：获取排序筛选条件
     * @param context
     * @return
     */
    public static int getSortFilter(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KTV_FILTER, Context.MODE_PRIVATE);
        // Position 0 is returned until a sort position has been saved.
        int position = preferences.getInt(KEY_SORT_POSITION, 0);
        return position;
    }
    
    /**
     * 功能：用户登录时，保存有用用户数据
     * @param context
     * @param username
     * @param sessionPassword
     * @param uid
     * @param nickName
     * @param password 只保存其加盐摘要（见 hashPassword）
     */
    public static void saveLoginUserData(Context context, String username,
    		String sessionPassword, String uid,String nickName,String password) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_USER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // All five values go through one editor and one commit, so they are written together.
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_SESSION_PASSWORD, sessionPassword);
        editor.putString(KEY_UID, uid);
        editor.putString(KEY_NICK_NAME, nickName);
        // Passing null as the saved value draws a fresh random salt on every login, so the stored
        // string differs even for the same password. A null password, or a failed hash, passes
        // null to putString.
        editor.putString(KEY_PASSWORD, hashPassword(password, null));
        editor.commit();
    }

    /**
     * 功能：密码的加盐摘要（PBKDF2），本地保存它而不保存密码
     * @param password 密码，null 时返回 null
     * @param saved 已保存的摘要，取它的盐来比较；null 时用新的随机盐
     * @return 盐:摘要
     */
    public static String hashPassword(String password, String saved) {
        // A null password returns before any salt is made.
        if (password == null) {
            return null;
        }
        try {
            byte[] salt = new byte[16];
            // When saved has a colon after at least one character, its leading Base64 salt is
            // reused, so the same password reproduces the same string. A value with no colon, or
            // one that starts with a colon, gets a new salt instead.
            if (saved != null && saved.indexOf(':') > 0) {
                // The decoded salt replaces the 16-byte array, whatever length it decodes to.
                salt = Base64.decode(saved.substring(0, saved.indexOf(':')), Base64.NO_WRAP);
            } else {
                // A new digest gets 16 random bytes from SecureRandom.
                new SecureRandom().nextBytes(salt);
            }
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 160-bit key gives a 20-byte digest.
            // Changing any of these values makes digests already stored no longer match.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 160)).getEncoded();
            // The result is Base64(salt) + ":" + Base64(hash) without line wraps. With 16 salt
            // bytes (24 characters) and a 20-byte hash (28 characters), the string is 53
            // characters long. To check a password, call hashPassword(candidate, stored) and
            // compare the result with stored.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as the algorithm being unavailable or a saved salt that is not
            // valid Base64, returns null rather than throwing.
            return null;
        }
    }

    /**
     * 功能：获取保存在本地的用户数据
     * @param context
     * @param key
     * @return
     */
    public static String getUserData(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_USER_DATA, Context.MODE_PRIVATE);
        // Accepts any key and returns "" when the key is missing; for KEY_PASSWORD this yields the
        // salt:hash string.
        String value = preferences.getString(key, "");
        return value;
    }
    
    /**
     * 功能：保存用户数据单项
     * @param context
     * @param key
     * @param value
     */
    public static void saveUserDataItem(Context context, String key, String value) {
    	MyLog.d(PreferencesUtils.class, "saveUserDataItem key:" + key + ",value:" + value);
        SharedPreferences preferences = context.getSharedPreferences(PREF_USER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes only this one key, leaving the other user values as they were.
        editor.putString(key, value);
        editor.commit();
    }
    
    /**
     * 功能：用户退出时清除本地用户数据
     * @param context
     */
    public static void clearUserData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_USER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear() empties the whole user file, Sina flag and name included; QQ data lives in its
        // own file, so it is cleared separately after this commit.
        editor.clear();
        editor.commit();
        //清除QQ登录用户授权信息
        clearQQOauthInfo(context);
    }
    
    /**
     * 功能：保存用户是否绑定新浪微博
     * @param context
     * @param isBindSina
     */
    public static void saveIsBindSina(Context context,boolean isBindSina){
    	SharedPreferences preferences = context.getSharedPreferences(PREF_USER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Lives in the user file, so after clearUserData reads fall back to false.
        editor.putBoolean(KEY_IS_BIND_SINA, isBindSina);
        editor.commit();
    }
    
    /***
     * 功能：从本地获取绑定信息
     * @param context
     * @return
     */
    public static boolean getIsBindSina(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_USER_DATA, Context.MODE_PRIVATE);
        boolean isBindSina = preferences.getBoolean(KEY_IS_BIND_SINA, false);
        return isBindSina;
    }
    
    /**
     * 功能：保存新浪微博昵称
     * @param context
     * @param sinaName
     */
    public static void saveSinaName(Context context,String sinaName){
    	SharedPreferences preferences = context.getSharedPreferences(PREF_USER_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null name is stored as "", so this path never leaves a null for getSinaName.
        editor.putString(KEY_SINA_NAME, sinaName==null?"":sinaName);
        editor.commit();
    }
    
    /***
     * 功能：获取新浪微博昵称
     * @param context
     * @return
     */
    public static String getSinaName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_USER_DATA, Context.MODE_PRIVATE);
        // Returns "" when no name was saved or after logout cleared the file.
        String sinaName = preferences.getString(KEY_SINA_NAME, "");
        return sinaName;
    }
    
    /**
     * 功能：保存第一次进入应用
     * @param context
     * @param isFirst
     */
    public static void saveFirstEnter(Context context, boolean isFirst) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FIRST_ENTER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_FIRST_ENTER, isFirst);
        editor.commit();
    }
    
    /**
     * 功能：获取是否第一次进入应用
     * @param context
     * @return
     */
    public static boolean getIsFirstEnter(Context context){
    	SharedPreferences preferences = context.getSharedPreferences(PREF_FIRST_ENTER, Context.MODE_PRIVATE);
    	// Reads true until saveFirstEnter(false) has been called; logout does not clear this file.
    	Boolean isFirst = preferences.getBoolean(KEY_FIRST_ENTER, true);
    	return isFirst.booleanValue();
    }
    
    /**
     * 功能：保存是否更新应用
     * @param context
     * @param isUpdate
     */
    public static void saveAppUpdate(Context context, boolean isUpdate) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_APP_UPDATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The update file holds two independent flags, this one and KEY_CANCEL_UPDATE.
        editor.putBoolean(KEY_IS_UPDATE, isUpdate);
        editor.commit();
    }
    
    /**
     * 是否更新应用
     * @param context
     * @return
     */
    public static boolean getIsAppUpdate(Context context){
    	SharedPreferences preferences = context.getSharedPreferences(PREF_APP_UPDATE, Context.MODE_PRIVATE);
    	// False until saveAppUpdate(true) is called.
    	Boolean isUpdate = preferences.getBoolean(KEY_IS_UPDATE, false);
    	return isUpdate.booleanValue();
    }
    
    /**
     * 功能：存储应用更新时，不进行更新操作的状态
     * @param context
     * @param isCancel
     */
    public static void saveAppUpdateCancelOperate(Context context, boolean isCancel) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_APP_UPDATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Written apart from KEY_IS_UPDATE; setting one flag never changes the other.
        editor.putBoolean(KEY_CANCEL_UPDATE, isCancel);
        editor.commit();
    }
    
    /**
     * 功能：获取是否取消软件更新的状态
     * @param context
     * @return
     */
    public static boolean getUpdateCancel(Context context){
    	SharedPreferences preferences = context.getSharedPreferences(PREF_APP_UPDATE, Context.MODE_PRIVATE);
    	Boolean isCancel = preferences.getBoolean(KEY_CANCEL_UPDATE, false);
    	// False until a cancel state has been saved.
    	return isCancel.booleanValue();
    }
    
    /**
     * 功能：保存QQ登录用户授权信息
     * @param context
     * @param openId
     * @param access_token
     * @param expireTime
     */
    public static void saveQQOauthInfo(Context context,String openId,String access_token,String expireTime){
    	// The access token is masked in the log line, while openid and expiry are logged as given.
    	MyLog.d(PreferencesUtils.class, "saveQQOauthInfo openid:" + openId + ",access_token:***" + ",expires_in:" + expireTime);
    	SharedPreferences preferences = context.getSharedPreferences(PREF_QQ_OAUTH_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_QQ_OPEN_ID, openId);
        editor.putString(KEY_QQ_ACCESS_TOKEN, access_token);
        // expireTime is stored as the string given, with no parsing or check here.
        editor.putString(KEY_QQ_EXPIRES_IN_TIME, expireTime);
        editor.commit();
    }
    
    /**
     * 功能：获取QQ登录用户授权信息
     * @param context
     * @return
     */
    public static HashMap<String,String> getQQOauthInfo(Context context){
    	SharedPreferences preferences = context.getSharedPreferences(PREF_QQ_OAUTH_INFO, Context.MODE_PRIVATE);
    	// Each call returns a new map with all three KEY_QQ_* keys present. Absent values come
    	// back as "", so callers should test for empty rather than null.
    	HashMap<String, String> authInfoMap = new HashMap<String, String>();
    	String openId = preferences.getString(KEY_QQ_OPEN_ID, "");
    	authInfoMap.put(KEY_QQ_OPEN_ID, openId);
    	String access_token = preferences.getString(KEY_QQ_ACCESS_TOKEN, "");
    	authInfoMap.put(KEY_QQ_ACCESS_TOKEN, access_token);
    	String expires_in_time = preferences.getString(KEY_QQ_EXPIRES_IN_TIME, "");
    	authInfoMap.put(KEY_QQ_EXPIRES_IN_TIME, expires_in_time);
    	return authInfoMap;
    }
    
    /**
     * 功能：QQ用户登出时清除本地QQ授权信息
     * @param context
     */
    public static void clearQQOauthInfo(Context context){
    	SharedPreferences preferences = context.getSharedPreferences(PREF_QQ_OAUTH_INFO, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
		 // Empties the whole QQ file; clearUserData also calls this at logout.
		 editor.clear();
		 editor.commit();
    }
    
    /**
     * 功能：保存上次投诉队员昵称
     * @param context
     * @param key
     */
    public static void saveGameTipOffPlayerName(Context context,String key){
    	SharedPreferences preferences = context.getSharedPreferences(PREF_GAME_RECORD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Keeps only the latest name; this file is not cleared at logout.
        editor.putString(KEY_GAME_TIP_OFF_PLAYER_NAME, key);
        editor.commit();
    }
    
    /**
     * 功能：获取上次投诉队员昵称
     * @param context
     * @return
     */
    public static String getGameTipOffPlayerName(Context context){
    	SharedPreferences preferences = context.getSharedPreferences(PREF_GAME_RECORD, Context.MODE_PRIVATE);
        String gameTipOffPlayerName =  preferences.getString(
        		KEY_GAME_TIP_OFF_PLAYER_NAME, "");
        return gameTipOffPlayerName;
    }

    /**
     * 功能：保存是否处于首页状态
     * @param context
     * @param isHome
     */
    public static void saveHomeBackground(Context context, boolean isHome) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_HOME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The flag lives in PREF_HOME, which logout does not clear.
        editor.putBoolean(KEY_IS_HOME, isHome);
        editor.commit();
    }

    /**
     * Returns the flag last saved by saveHomeBackground, or false if none was saved.
     */
    public static boolean getIsHomeBackground(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREF_HOME, Context.MODE_PRIVATE);
        boolean is_home =  preferences.getBoolean(
                KEY_IS_HOME, false);
        return is_home;
    }

}
