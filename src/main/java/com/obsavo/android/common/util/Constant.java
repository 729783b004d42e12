/*
 * Holds the app's shared constant values: server base addresses, relative request paths,
 * form-parameter and map keys, error codes, KTV device command words, message ids and third-party
 * login settings. Every member is a static field that other classes read directly, and all of them
 * except KTV_HOST_IP and KTV_HOST_PORT are final. The cache root is built from
 * Environment.getExternalStorageDirectory when the class initializes, so it reflects the storage
 * path at that moment. Base addresses that end in a slash take relative paths that start without
 * one. The song-host address has no trailing slash, and its servlet paths start with one. Plain
 * concatenation therefore gives exactly one separator in both cases.
 */
package com.obsavo.android.common.util;

import android.os.Environment;

import java.io.File;

public class Constant {

    /*
     * =============应用相关=============
     */

    public static final String OBSAVO_ROOT_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "com.obsavo.android";

    /**
     * Base point for client-side error codes; the network-unavailable code that follows is the
     * literal 100 and is not derived from this base.
     */
    public static final int ERRCODE_PHONE_CLINT_POINT = 2000; // 手机客户端错误码 起始点

    public static final int ERR_NET_WORK_IS_UNAVAILABLE = 100;
    // ================================= KTV设备错误码 ==============================//
    public static final int ERRCODE_KTV_BOX_POINT = 10000;
    /**
     * Device and server codes are base plus offset: 10000 + 1002 gives 11002 here, and 30000 +
     * 1001 gives 31001 below, so each family stays in its own numeric range.
     */
    public static final int ERRCODE_KTV_BOX_CODE_WRONG = ERRCODE_KTV_BOX_POINT + 1002;

    // ================================= KTV服务器错误码 ==============================//
    public static final int ERRCODE_KTV_SERVER_POINT = 30000;

    public static final int ERRCODE_KTV_SERVER_CODE_NOT_EXIST = ERRCODE_KTV_SERVER_POINT + 1001;

    /**
     * Two request modes, 0 and 1; code can only tell them apart by value, so they must stay
     * distinct.
     */
    public static final int REQUEST_TYPE_ALL = 0;

    public static final int REQUEST_TYPE_NEXT = 1;

    /**
     * A single shared value of 20; changing it affects every place that pages song lists with it.
     */
    public static final int SONG_LIST_PAGE_NUM = 20;

    // 微信APP_ID
    public static final String WX_ID = "WX_APP_ID_PLACEHOLDER";

    /**
     * An absolute address on the Baidu map service, independent of the app's own server host.
     */
    public static final String BAIDU_LOCATION_CITY_SERVER = "http://api.map.baidu.com/geocoder";

    // 服务器
    public static final String YIQICHANG_SERVER_HOST_URL = "http://testapi.ktvservice.example/";

    /**
     * The socket server is given by IP and port with a trailing slash, unlike the other servers,
     * which are named hosts.
     */
    public static final String YIQICHANG_SOCKET_IO_CONNECT_SERVER = "http://203.0.113.10:8002/";

    /**
     * Image bases each end in a slash so a file name can be appended directly; the shop-detail
     * base uses a different host from the shop icon base above it.
     */
    public static final String YIQICHANG_HEAD_ICON_SERVER = "http://staticimage.ktvservice.example/userface/";

    public static final String YIQICHANG_KTV_ICON_SERVER = "http://staticimage.ktvservice.example/shopshow/";

    public static final String YIQICHANG_KTV_SHOP_DETAIL_ICON_SERVER = "http://static.ktvservice.example/shopshow/";

    public static final String YIQICHANG_EVENT_PIC_SERVER = "http://staticimage.ktvservice.example/findactivity/";

    // 点唱主机接口
    public static final String YIQICHANG_WIRELESS_SONG_HOST_URL = "http://songlist.songhost.example:2222";

    /**
     * Not final and starts empty, so it holds an address only after some code assigns one;
     * together with KTV_HOST_PORT it is mutable state shared by every class, with no
     * synchronization.
     */
    public static String KTV_HOST_IP = "";

    /**
     * Also mutable; it stays 3050 until reassigned, so any connection built before assignment uses
     * this port.
     */
    public static int KTV_HOST_PORT = 3050;

    /*
     * =============登录,注册相关=============
     */
    public static final String INTERFACE_SMS_CHECK_PHONE = "sms/checkphoneAndsms";

    /**
     * Registration, user and password paths share the users/ prefix; INTERFACE_USERS ends with a
     * slash so another segment can be appended directly.
     */
    public static final String INTERFACE_REGISTER = "users/phone";

    public static final String INTERFACE_USERS = "users/";

    public static final String INTERFACE_RESET_PASSWORD = "users/phonepwd";

    /**
     * Login paths for plain, QQ and Sina sign-in carry no version segment, while the account-link
     * paths below end in /v3.
     */
    public static final String INTERFACE_LOGIN = "newlogin";

    public static final String INTERFACE_LOGIN_QQ = "login/qq";

    public static final String INTERFACE_SMS_VALIDATE = "sms/validate";

    public static final String INTERFACE_LINK_SINA = "users/link/sina/v3";

    public static final String INTERFACE_LINK_QQ = "users/link/qq/v3";

    public static final String INTERFACE_LOGIN_SINA = "login/sina";

    public static final String INTERFACE_MODIFY_PASSWORD = "users/changepassword/v3";

    /*
     * =============获取语音包等=================
     */
    public static final String INTERFACE_PICTURES_SINGER = "pictures/singer";

    public static final String INTERFACE_SONGS_TYPE = "songs/type";

    public static final String INTERFACE_SONGS_SINGER = "songs/singer";

    public static final String INTERFACE_SONGS_FM = "songs/fm";

    public static final String INTERFACE_PICTURES_FM = "pictures/fm";

    public static final String INTERFACE_SONGS_RANK = "songs/rank";

    /**
     * The /v3 suffix is part of the path text itself, so moving to another server version means
     * editing each such constant.
     */
    public static final String INTERFACE_FRIENDS_MOBILE = "friends/mobiles/v3";

    /*
     * =============用户信息相关=============
     */
    public static final String INTERFACE_ORDER_LIST = "users/orders/v3";

    /**
     * Begins with a slash, as does INTERFACE_AVATAR, unlike most paths here, so whatever it is
     * joined to must not end with one.
     */
    public static final String INTERFACE_NEW_EDIT = "/newedit";

    public static final String INTERFACE_USER_FEEDBACK = "users/feedback";

    public static final String INTERFACE_AVATAR = "/avatar";

    /**
     * An absolute address on the QQ graph service; unlike the other INTERFACE_ values it is not
     * joined to a server host.
     */
    public static final String INTERFACE_GET_QQ_USER_INFO = "https://graph.qq.com/user/get_user_info";

    /*
     * 发现
     */
    public static final String INTERFACE_FIND = "findactivity";

    public static final String KEY_KTV_SID = "ktv_sid";

    public static final String KEY_BYTE_AVATAR = "byte_avatar";

    public static final String KEY_STR_AVATAR = "str_avatar";

    public static final String KEY_SINGERINFO = "singerinfo";

    /**
     * Several constants in different groups hold identical text: KEY_PHONE and PARAM_PHONE are
     * both phone, TAG_UID and PARAM_UID are both uid, and TAG_INFO and KEY_INFO are both info, so
     * matching by value cannot tell them apart.
     */
    public static final String KEY_PHONE = "phone";

    public static final String KEY_SINA_OAUTH_ID = "sina_oauth_id";

    /**
     * Bracketed names such as user[password] follow the nested form-field convention, grouping
     * each field under user.
     */
    public static final String PARAM_USER_PHONE_VALID = "user[phonevalid]";

    public static final String PARAM_USER_PASSWORD = "user[password]";

    public static final String PARAM_USER_NICK_NAME = "user[nickname]";

    public static final String PARAM_USER_NAME = "user[username]";

    public static final String PARAM_USER_PHONE = "user[phone]";

    public static final String PARAM_USER_BIRTHDAY = "user[birthday]";

    public static final String PARAM_USER_SEX = "user[sex]";

    public static final String PARAM_USER_HOMETOWN = "user[hometown]";

    public static final String PARAM_USER_ARTIST = "user[artist1]";

    public static final String PARAM_USER_FAV_SING = "user[fav_sing]";

    public static final String PARAM_USER_FAV_KTV = "user[fav_ktv]";

    public static final String PARAM_USER_FAV_LOCAL = "user[fav_local]";

    public static final String PARAM_USER_FRIEND_CHOOSE = "user[friend_choose]";

    public static final String PARAM_USER_MOOD = "user[mood]";

    public static final String PARAM_USER_AVATAR = "user[avatar]";

    public static final String PARAM_USER_BACKGD = "user[backgd]";

    public static final String PARAM_USER_BIO = "user[bio]";

    /**
     * The bracketed parts mix letter cases, as in SinaOauthUid and qqOpenId, and must be sent
     * exactly as written.
     */
    public static final String PARAM_USER_SINA_OAUTH_ID = "user[SinaOauthUid]";

    public static final String PARAM_USER_QQ_OPENID = "user[qqOpenId]";

    public static final String TAG_SHOPNAME = "shopname";

    /**
     * QQ account data is nested under qq[...] and Sina data under sina[...], each with its own
     * token, id and expiry key.
     */
    public static final String PARAM_QQ_NICKNAME = "qq[nickname]";
    public static final String PARAM_QQ_ACCESS_TOKEN = "qq[accessToken]";
    public static final String PARAM_QQ_AVATAR_URL = "qq[url]";
    public static final String PARAM_QQ_OPEN_ID = "qq[openId]";
    public static final String PARAM_QQ_EXPIRATION_DATE = "qq[expirationDate]";

    public static final String TAG_UID = "uid";

    public static final String PARAM_SINA_NICKNAME = "sina[nickname]";

    public static final String PARAM_SINA_NAME = "sina[name]";

    public static final String PARAM_SINA_URL = "sina[url]";

    public static final String PARAM_SINA_OAUTH_UID = "sina[OauthUid]";

    public static final String PARAM_SINA_ACCESS_TOKEN = "sina[AccessToken]";

    public static final String PARAM_SINA_EXPIRE = "sina[Expire]";

    public static final String PARAM_PHONE = "phone";

    public static final String PARAM_MOBILES = "mobiles";

    public static final String PARAM_UID = "uid";

    public static final String PARAM_SID = "sid";

    public static final String PARAM_USERNAME = "username";

    public static final String PARAM_PASSWORD = "password";

    public static final String PARAM_NAME = "name";

    public static final String PARAM_NUMBER = "number";

    public static final String PARAM_AVATAR = "avatar";

    public static final String PARAM_PIC = "pic";

    public static final String PARAM_DESCRIPTION = "description";

    public static final String TAG_MESSAGE = "message";

    public static final String TAG_SUCCESS = "success";

    public static final String TAG_BEGIN = "begin";

    public static final String TAG_ACTIVITY_ID = "activityId";

    public static final String PARAM_CONTENT = "content";

    public static final String PARAM_SCORE = "score";

    public static final String PARAM_VERSION = "version";

    public static final String PARAM_LANGUAGE = "language";

    public static final String PARAM_TIME = "time";

    public static final String PARAM_MESSAGE = "message";

    public static final String PARAM_PINYIN = "pinyin";

    public static final String PARAM_SINGER = "singer";

    public static final String PARAM_SONG = "song";

    public static final String PARAM_HEAD = "header";

    public static final String PARAM_TYPE = "type";

    public static final String PARAM_SERIALID = "serialid";

    public static final String PARAM_KEY = "key";

    public static final String PARAM_STR = "str";

    /**
     * 设备号
     */
    public static final String PARAM_DEVICE_ID = "deviceId";

    /**
     * 区域代码
     */
    public static final String PARAM_LID = "lid";

    /**
     * 页码
     */
    public static final String PARAM_PAGE = "page";

    /**
     * 功能
     */
    public static final String PARAM_FUNCTION = "function";

    /**
     * 创建订单相关
     */
    public static final String PARAM_SOURCE = "source";

    /**
     * Order fields are nested under order[...]; PARAM_ORDER further down is the bare word order
     * without brackets.
     */
    public static final String PARAM_ORDER_SID = "order[sid]";

    public static final String PARAM_ORDER_MESSAGE = "order[message]";

    public static final String PARAM_ORDER_DESCRIPTION = "order[description]";

    public static final String PARAM_ORDER_NAME = "order[name]";

    public static final String PARAM_ORDER_OPEN_LEVEL = "order[openlevel]";

    public static final String PARAM_ORDER_SGSDID = "order[sgsdid]";

    public static final String PARAM_ORDER_PHONE = "order[phone]";

    public static final String PARAM_ORDER = "order";

    public static final String PARAM_ORDER_PRICE = "order[price]";

    public static final String PARAM_ORDER_UID = "order[uid]";

    public static final String PARAM_ORDER_SPID = "order[spid]";

    public static final String PARAM_ORDER_SOURCE = "order[source]";

    public static final String PARAM_ORDER_TYPE = "order[type]";

    public static final String PARAM_ORDER_BEGIN_TIME = "order[beginTime]";

    public static final String PARAM_ORDER_END_TIME = "order[endTime]";

    public static final String PARAM_ORDER_STATUS = "order[status]";

    /**
     * 版本更新
     */
    public static final String INTERFACE_VERSION_UPDATE = "systeminfo/v3";

    public static final String TAG_ERROR = "error";

    public static final String TAG_STATUS = "status";

    /**
     * 获取服务器端口
     */
    public static final String TAG_SERVER = "server";

    public static final String TAG_IP = "ip";

    public static final String TAG_PORT = "port";

    public static final String PARAM_VERSION_TAG = "versiontag";

    public static final String PARAM_START = "start";

    /**
     * KTV信息
     */
    public static final String INTERFACE_SHOPS_MAP_LIST = "city/shoplist";

    /**
     * Shop error reports use their own shopError[...] keys, with a capital E that must be matched
     * exactly.
     */
    public static final String INTERFACE_SHOP_WRONG_REPORT = "shops/report/v3";

    public static final String PARAM_SHOPERROR_SID = "shopError[sid]";

    public static final String PARAM_SHOPERROR_ERROR = "shopError[error]";

    public static final String PARAM_OLD_PASSWORD = "oldpassword";

    public static final String TAG_INFO = "info";

    public static final String TAG_NAME = "name";

    public static final String PARAM_ANDROID_APK = "android_apk";

    public static final String TAG_VERCODE = "vercode";

    // ================================KTV servlet相关接口===========================//
    /**
     * 获取总曲目数
     */
    public static final String INTERFACE_SONGS_AREA = "/singer/list.php";

    /**
     * 获取歌星曲目
     */
    public static final String INTERFACE_SINGER_SONGS = "/singer/songs.php";

    /**
     * 获取歌星信息
     */
    public static final String INTERFACE_SEARCH_SINGER = "/singer/list.php";

    /**
     * 搜索歌曲
     */
    public static final String INTERFACE_SEARCH_SONG = "/media/list.php";

    /**
     * 获取热门点播
     */
    public static final String INTERFACE_MEDIA_LIST = "/media/list.php";

    /**
     * 获取专辑信息
     */
    public static final String INTERFACE_SONGLIST_LIST = "/songlist/list.php";

    /**
     * 获取歌单信息
     */
    public static final String INTERFACE_SONGLIST_MEDIA = "/songlist/media.php";

    /**
     * 设备推荐信息
     */
    public static final String INTERFACE_MEDIA_BOARD = "/media/board.php";

    /**
     * K歌APP信息
     */
    public static final String INTERFACE_SOFT_RECOMMEND = "softs/recommend";

    /**
     * 获取KTV商家列表
     */
    public static final String INTERFACE_SHOPS_LIST = "shops/list";

    /**
     * 获取KTV商家列表
     */
    public static final String INTERFACE_SEARCH_SHOP = "search/shop";

    /**
     * 获取KTV商家商品列表
     */
    public static final String INTERFACE_SHOPS_PRODUCT = "shops/products";

    /**
     * 订单列表
     */
    public static final String INTERFACE_ORDERS = "orders";

    /**
     * 获取城市
     */
    public static final String INTERFACE_CITYS = "citys";

    /**
     * 获取KTV查询关键字
     */
    public static final String PARAM_KEYWORD = "keyword";

    /**
     * 查询的城市
     */
    public static final String PARAM_CITY = "city";

    /**
     * Shop queries nest fields under shopfilter[...], and product queries use productfilter[...],
     * so page and start also exist in plain form as PARAM_PAGE and PARAM_START.
     */
    public static final String PARAM_SHOPFILTER_CITY = "shopfilter[city]";

    /**
     * 经纬度
     */
    public static final String PARAM_SHOPFILTER_LNG = "shopfilter[lng]";

    /**
     * Latitude and longitude go in separate keys, so a single LatLng has to be split across both.
     */
    public static final String PARAM_SHOPFILTER_LAT = "shopfilter[lat]";

    public static final String PARAM_SHOPFILTER_ORDER_TYPE = "shopfilter[ordertype]";

    public static final String PARAM_SHOPFILTER_DISTANCE = "shopfilter[distance]";

    /**
     * 页码
     */
    public static final String PARAM_SHOPFILTER_PAGE = "shopfilter[page]";

    /**
     * 过滤是否第一条
     */
    public static final String PARAM_PRODUCTFILTER_FIRST = "productfilter[first]";

    /**
     * shopfilter[keyword]
     */
    public static final String PARAM_SHOPFILTER_KEYWORD = "shopfilter[keyword]";

    public static final String PARAM_SHOPFILTER_SIDS = "shopfilter[sids]";

    /**
     * 页码
     */
    public static final String PARAM_PRODUCTFILTER_START = "productfilter[start]";

    public static final String PARAM_PRODUCTFILTER_SID = "productfilter[sid]";

    public static final String PARAM_PRODUCTFILTER_TYPE = "productfilter[type]";

    public static final String PARAM_PRODUCTFILTER_HOURS = "productfilter[hours]";

    public static final String TAG_COUNTS = "counts";

    public static final String TAG_TOTAL_NUMBER = "totalNumber";

    public static final String TAG_NO_PRODUCT = "noProduct";

    public static final String TAG_MOBILES = "mobiles";

    /*
     * =============广播===============
     */
    public static final String BROADCAST_MSG_HAVE_SING_SONG_CHANGE = "broadcast.msg.have.sing.song.change";

    /**
     * Like the action above, a dotted string compared as a whole value; renaming it affects every
     * place that sends or listens for it.
     */
    public static final String BROADCAST_MSG_HAVE_ORDER_SONG_CHANGE = "broadcast.msg.have.order.song.change";

    /*
     * 大厅的功能
     */
    public static final String FUNCTION_START = "start";

    /**
     * Function words are plain lowercase strings; start is also the text of PARAM_START and song
     * is also PARAM_SONG.
     */
    public static final String FUNCTION_PLAY = "play";

    public static final String FUNCTION_SINGED = "singed";

    public static final String FUNCTION_SONG = "song";

    public static final String FUNCTION_LIST = "list";

    /*
     * 设备播放控制
     */
    public static final String FUNCTION_PLAY_ORIGINAL = "original";

    /**
     * Playback commands come in paired words such as musicdown and musicup or micdown and micup;
     * each is a separate whole word with no shared prefix to parse.
     */
    public static final String FUNCTION_PLAY_CHANGE = "change";

    public static final String FUNCTION_PLAY_DISTURB = "disturb";

    public static final String FUNCTION_PLAY_REPLAY = "replay";

    public static final String FUNCTION_PLAY_MUSICDOWN = "musicdown";

    public static final String FUNCTION_PLAY_MUSICUP = "musicup";

    public static final String FUNCTION_PLAY_ACCOMPANY = "accompany";

    public static final String FUNCTION_PLAY_MICDOWN = "micdown";

    public static final String FUNCTION_PLAY_MICUP = "micup";

    public static final String FUNCTION_PLAY_MUTE = "mute";

    public static final String FUNCTION_PLAY_SERVICE = "service";

    public static final String FUNCTION_PLAY_LOUD = "loud";

    public static final String FUNCTION_PLAY_PAUSE = "pause";

    /*
     * 点歌功能
     */
    public static final String FUNCTION_SONG_ADD = "add";

    /**
     * Song queue edits are add, remove and top, words distinct from every playback command above.
     */
    public static final String FUNCTION_SONG_REMOVE = "remove";

    public static final String FUNCTION_SONG_TOP = "top";

    /*
     * 所在界面
     */
    public static final String KEY_SHOW_POSITION = "show_position";

    public static final String KEY_FROM_SPLASH = "from_splash";

    public static final String KEY_FROM_ORDER_MANAGE = "from_order_manage";

    public static final String KEY_FROM_ABOUT_US = "from_about_us";

    public static final String KEY_FROM_ORDER = "from_order";

    public static final String KEY_FIND_EVENT_INFO = "find_event_info";

    /*
     * 下订单的KEY
     */

    public static final String KEY_KTV_ORDER_PHONE = "ktv_order_phone";

    public static final String KEY_KTV_ORDER_USERNAME = "ktv_order_username";

    /**
     * Unlike the keys above, these drop the ktv_order_ prefix, so plain values such as start_time
     * and end_time could also be used as keys elsewhere.
     */
    public static final String KEY_KTV_ORDER_CURRENT_PRICE = "current_price";

    public static final String KEY_KTV_ORDER_START_TIME = "start_time";

    public static final String KEY_KTV_ORDER_END_TIME = "end_time";

    public static final String KEY_KTV_ORDER_GROUP_SALE_DETAIL_SGSDID = "sgsdid";

    public static final String KEY_KTV_ORDER_END_HOUR_TIME = "end_hour_time";

    public static final String KEY_KTV_ORDER_START_HOUR_TIME = "start_hour_time";

    public static final String KEY_KTV_ORDER_SONG_HOURS = "song_hours";

    public static final String KEY_KTV_ORDER_KTV_BOX_NAME = "ktv_box_name";

    public static final String KEY_KTV_ORDER_KTV_NAME = "ktv_name";

    /**
     * user_name and user_phone are separate keys from ktv_order_username and ktv_order_phone
     * above, even though they differ only in prefix.
     */
    public static final String KEY_KTV_ORDER_USER_NAME = "user_name";

    public static final String KEY_KTV_ORDER_USER_PHONE = "user_phone";

    public static final String KEY_QQ_OPENID = "qq_openid";

    /*
     * KTV 数据Key
     */
    public static final String KEY_KTV_SHOP_PRODUCT_INFO = "ktv_shop_product_info";

    public static final String KEY_KTV_SHOP_INFO = "ktv_shop_info";

    public static final String KEY_KTV_SHOP_COUPON_INFO = "ktv_shop_coupon_info";

    public static final String KEY_REQUEST_INTERFACE = "request_interface";

    /*
     * 重要内部网络指纹信息
     */

    public static final String TAG_OUTER_NET_IDENTIFY = "outer_net_identify";

    public static final String KEY_VERIFY_CODE = "verify_code";

    public static final String KEY_FORM_REGISTER = "from_register";

    public static final String KEY_CLASSIFY_NAME = "classify_name";

    public static final String KEY_SINGER_NAME = "singer_name";

    public static final String KEY_INFO = "info";

    public static final String KEY_IS_SEARCH = "is_search";

    public static final String KEY_FM_LIST = "fm_list";

    public static final String KEY_KTV_LIST = "ktv_list";

    public static final String KEY_EDIT_FLAG = "edit_flag";

    public static final String KEY_IS_READY = "is_ready";

    public static final String KEY_UESR_INFO = "user_info";

    public static final String KEY_PUNISH_INFO = "punish_info";

    /**
     * Function numbers are plain ints with no shared base; HEART_PACKET_FUNCTION_NUM is 11 while
     * the other three fall in the 90000s.
     */
    public static final int FUNCTION_NUM_INTRANET_ADDRESS = 90003;
    public static final int HEART_PACKET_FUNCTION_NUM = 11;
    public static final int FUNCTION_NUM_PHONE_TO_KTV = 90001;
    public static final int FUNCTION_NUM_KTV_TO_PHONE = 90011;

    /**
     * 通知下歌服务图标到前台
     */
    public static final int PACKET_SIGN_TRUE = 17;

    /*
     * 发现信息请求专用的KEY
     */
    public static final String KEY_FIND_FAID = "faid";

    /*
     * socket 相关的消息类型
     */

    public static final int MSG_SOCKET_CONNECTED_SUCCESS = 0X3E8;

    /**
     * Socket message ids count up from 0X3E8, which is 1000 decimal: success 1000, failed 1001,
     * response 1002, disconnect 1003.
     */
    public static final int MSG_SOCKET_CONNECTED_FAILED = MSG_SOCKET_CONNECTED_SUCCESS + 1;

    public static final int MSG_SOCKET_RESPONSE = MSG_SOCKET_CONNECTED_SUCCESS + 2;

    public static final int MSG_SOCKET_DISCONNECT = MSG_SOCKET_CONNECTED_SUCCESS + 3;

    /*
     * 官方微博
     */
    public static final String SINA_APP_ID = "SINA_APP_ID_PLACEHOLDER";

    /**
     * Under OAuth the redirect sent with a login request must equal the one registered for the app
     * id.
     */
    public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * The scope is one comma-separated list with no spaces, joined at compile time from several
     * literals; a missing comma between pieces would merge two scope names.
     */
    public static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /*
     * 腾讯QQ
     */
    public static final String TENCENT_APP_ID = "TENCENT_APP_ID_PLACEHOLDER";

    /**
     * The QQ scope is the single word all rather than a comma list.
     */
    public static final String TENCENT_SCOPE = "all";

    /*
     * 远程点歌游戏消息类型
     */
    public static final int MSG_TYPE_GAME = 0X00000001;

    /**
     * The game and song message types are 1, 2 and 4, distinct powers of two; the tip-off type
     * 0X156 is 342 decimal and is not a power of two.
     */
    public static final int MSG_TYPE_GAME_WESTERN_ODYSSEY = 0X00000004;

    public static final int MSG_TYPE_GAME_TIP_OFF = 0X156;

    public static final int MSG_TYPE_SONG = 0X00000002;

}
