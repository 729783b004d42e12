/*
 * Turns JSON text from server responses and in-room game messages into the app's structure
 * objects, lists and plain values, using org.json for all parsing. Each public static method
 * stands alone: it builds a fresh JSONObject or JSONArray from its string argument, reads named
 * keys, and copies them into new objects, and no state is shared except the fixed letterArray that
 * orders the city list. Nested values are usually read with getString and parsed again, so a
 * nested object and a string holding JSON text both work. When a required key is missing, the
 * org.json getters throw, and the exception passes straight out to the caller. JSONTokener strips
 * a leading byte order mark and can be applied to a response before it reaches the other methods.
 */
package com.obsavo.android.common.util;

import android.text.TextUtils;

import com.obsavo.android.common.structure.CityInfo;
import com.obsavo.android.common.structure.FMSongInfo;
import com.obsavo.android.common.structure.GameTipOffPlayerInfo;
import com.obsavo.android.common.structure.GameTipOffPunishmentInfo;
import com.obsavo.android.common.structure.GameWesternOdysseyPunishInfo;
import com.obsavo.android.common.structure.KtvSearchResultInfo;
import com.obsavo.android.common.structure.KtvShopCouponInfo;
import com.obsavo.android.common.structure.KtvShopGroupDetailInfo;
import com.obsavo.android.common.structure.KtvShopGroupProductInfo;
import com.obsavo.android.common.structure.KtvShopGroupSalesInfo;
import com.obsavo.android.common.structure.KtvShopInfo;
import com.obsavo.android.common.structure.KtvShopPriceDescripInfo;
import com.obsavo.android.common.structure.KtvShopProductInfo;
import com.obsavo.android.common.structure.OrderInfo;
import com.obsavo.android.common.structure.QQOauthInfo;
import com.obsavo.android.common.structure.RecommendAppInfo;
import com.obsavo.android.common.structure.SinaOauthInfo;
import com.obsavo.android.common.structure.SingerInfo;
import com.obsavo.android.common.structure.SongInfo;
import com.obsavo.android.common.structure.UpdateInfo;
import com.obsavo.android.common.structure.UserAuthInfo;
import com.obsavo.android.common.structure.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and no instance state is kept, so every method is called directly on the
 * class and calls cannot interfere with each other.
 */
public class JsonParser {
    /**
     * The order here fixes the order of groups in toParserCityList's output, and index 0 is
     * special-cased there to sort as "*". Keys are matched case-sensitively, so only these
     * lowercase strings are looked up.
     */
    public static String[] letterArray = { "0", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };

    /**
     * Returns -1 both when the key is absent and when it maps to JSON null, so a stored -1 cannot
     * be told apart from a missing value. A present value that is not numeric still makes getInt
     * throw.
     */
    public static int jsonToInt(JSONObject js, String key) throws Exception {
        if (!js.isNull(key))
            return js.getInt(key);

        return -1;
    }

    /**
     * Yields the empty string for an absent key, a JSON null, or the text null in any letter case.
     * For example, {"a":"NULL"} gives "" while {"a":"x"} gives "x".
     */
    public static String jsonToString(JSONObject js, String key) throws Exception {

        if (!js.isNull(key)) {
            String value = js.getString(key);

            // isNull has already excluded real JSON nulls, so this check catches the four letters
            // null stored as an ordinary string value.
            if (!value.equalsIgnoreCase("null"))
                return value;
        }

        return "";
    }

    /**
     * Absent or null keys read as false. A value that is neither a boolean nor the text true or
     * false makes getBoolean throw.
     */
    public static boolean jsonToBoolean(JSONObject js, String key) throws Exception {
        if (!js.isNull(key))
            return js.getBoolean(key);

        return false;
    }

    /**
     * Returns null when there is no android_apk key, so a null result means there is no update
     * entry. Once that key exists, android_changelog, android_version and versiontag are required,
     * and a missing one throws.
     */
    public static UpdateInfo toParserUpdateInfo(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        UpdateInfo update = null;

        if (jsonObj.has("android_apk")) {
            update = new UpdateInfo();
            update.android_apk_url = jsonObj.getString("android_apk");
            update.android_change_log = jsonObj.getString("android_changelog");

            // android_force is optional; without it the field keeps whatever default UpdateInfo
            // gives it.
            if (jsonObj.has("android_force"))
                update.android_force = jsonObj.getInt("android_force");

            update.android_version = jsonObj.getString("android_version");
            update.version_tag = jsonObj.getString("versiontag");
        }
        return update;
    }

    /**
     * authInfo, sessionPassword and uid are required at the top level. The nested user object is
     * optional, and without it only those three fields are filled.
     */
    public static UserInfo toParserUserInfo(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        UserInfo user = new UserInfo();
        user.auth_info = jsonObj.getString("authInfo");
        user.session_password = jsonObj.getString("sessionPassword");
        user.uid = jsonObj.getString("uid");

        if (jsonObj.has("user")) {
            // Reading the nested value as a string and parsing it again accepts either a JSON
            // object or a string containing JSON text.
            JSONObject userinfo = new JSONObject(jsonObj.getString("user"));

            // birthday must be present, since getString throws otherwise, but an empty value
            // leaves the field untouched instead of storing an empty string.
            if (!TextUtils.isEmpty(userinfo.getString("birthday")))
                user.birthday = userinfo.getString("birthday");

            user.nickname = userinfo.getString("nickname");

            // The phone number is copied only when phonevalid is exactly 1. Any other value, such
            // as 0, leaves user.phone unset even though the phone key must still exist.
            if (userinfo.getInt("phonevalid") == 1)
                user.phone = userinfo.getString("phone");

            user.sex = userinfo.getInt("sex");

            // sexcount and hometown are the only optional keys inside user; every other key read
            // here must exist.
            if (userinfo.has("sexcount"))
                user.sex_count = userinfo.getInt("sexcount");

            user.signature = userinfo.getString("mood");
            user.friend_choose = userinfo.getString("friend_choose");
            user.fav_ktv = userinfo.getString("fav_ktv");
            user.fav_sing = userinfo.getString("fav_sing");
            // Several keys map to fields with different names: artist1 fills fav_singer, fav_local
            // fills often_haunt, mood fills signature and bio fills person_introduce.
            user.fav_singer = userinfo.getString("artist1");
            user.often_haunt = userinfo.getString("fav_local");
            user.person_introduce = userinfo.getString("bio");
            user.username = userinfo.getString("username");

            if (userinfo.has("hometown"))
                user.hometown = userinfo.getString("hometown");
        }

        MyLog.d(JsonParser.class, "info.username:" + user.username);
        return user;
    }

    /**
     * Each provider block is optional and independent. A response with only qq yields an object
     * whose sina field is left unset, and the reverse also holds; an empty object yields an empty
     * UserAuthInfo.
     */
    public static UserAuthInfo toParserUserAuthInfo(String json) throws Exception {
        MyLog.d(JsonParser.class, "toParserUserAuthInfo");
        JSONObject jsonObj = new JSONObject(json);
        UserAuthInfo auth = new UserAuthInfo();

        if (jsonObj.has("qq")) {
            JSONObject jsQQ = new JSONObject(jsonObj.getString("qq"));
            QQOauthInfo qqauth = new QQOauthInfo();
            qqauth.access_token = jsQQ.getString("accessToken");
            qqauth.open_id = jsQQ.getString("openId");

            // The pattern needs a numeric zone offset after the time, separated by a space, such
            // as +0800. Text in another layout makes parse throw ParseException, which aborts the
            // whole call, including any sina block that would come next.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.CHINESE);
            Date date = sf.parse(jsQQ.getString("expirationDate"));
            MyLog.d(JsonParser.class, "toParserUserAuthInfo user qqauth.expirs time:" + date.getTime());
            // The stored value is the absolute expiry instant in epoch milliseconds, not a
            // duration. toParserQQOauth fills the same field with the raw expires_in number from
            // its JSON, so the field's meaning depends on which method produced it.
            qqauth.expires_in = (date.getTime());
            auth.qq_oauth_info = qqauth;
        }

        if (jsonObj.has("sina")) {
            JSONObject jsweibo = new JSONObject(jsonObj.getString("sina"));
            SinaOauthInfo sinaauth = new SinaOauthInfo();
            sinaauth.access_token = jsweibo.getString("AccessToken");
            sinaauth.oauth_uid = jsweibo.getString("OauthUid");

            // A separate formatter is built here as well. SimpleDateFormat is not thread-safe, so
            // keeping it local avoids sharing one instance across calls.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.CHINESE);
            // Same layout rule as the qq block. Note the capitalised keys AccessToken, OauthUid
            // and Expire, unlike the camelCase keys used for qq.
            Date date = sf.parse(jsweibo.getString("Expire"));
            MyLog.d(JsonParser.class, "toParserUserAuthInfo user sinaauth.expirs time:" + date.getTime());
            sinaauth.expire_time = date.getTime();

            // name is the only optional key in the sina block; the token, uid and expiry are
            // required.
            if (jsweibo.has("name"))
                sinaauth.nickname = jsweibo.getString("name");

            auth.sina_oauth_info = sinaauth;
        }

        return auth;
    }

    /**
     * Returns null when songs is absent and an empty list when songs is present but empty, so
     * callers must tell the two apart. name, serialid and singer are required for every entry.
     */
    public static ArrayList<SongInfo> toParserSongInfoList(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<SongInfo> songlist = null;

        if (jsonObj.has("songs")) {
            songlist = new ArrayList<SongInfo>();
            JSONArray jsonarray = jsonObj.getJSONArray("songs");

            for (int i = 0; i < jsonarray.length(); i++) {
                // Each array element must be a JSON object; any other element type makes the cast
                // throw ClassCastException.
                JSONObject data = (JSONObject) jsonarray.get(i);
                SongInfo song = new SongInfo();
                song.song_name = data.getString("name");
                song.serial_id = data.getString("serialid");
                song.singer_name = data.getString("singer");
                songlist.add(song);
            }
        }
        return songlist;
    }

    /**
     * Follows the same null-versus-empty rule as the song list. For each artist, serialid and sid
     * are required while name and songCount are optional.
     */
    public static ArrayList<SingerInfo> toParserSingerInfoList(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<SingerInfo> singerlist = null;

        if (jsonObj.has("artists")) {
            singerlist = new ArrayList<SingerInfo>();
            JSONArray jsonarry = jsonObj.getJSONArray("artists");
            MyLog.d(JsonParser.class, "toParserSingerInfoList.size:" + jsonarry.length());

            for (int i = 0; i < jsonarry.length(); i++) {
                JSONObject data = (JSONObject) jsonarry.get(i);
                SingerInfo info = new SingerInfo();

                if (data.has("name"))
                    info.singer_name = data.getString("name");

                info.serial_id = data.getString("serialid");
                info.sid = data.getString("sid");

                // songCount is read as text, so a numeric value such as 12 is stored as the string
                // "12".
                if (data.has("songCount"))
                    info.song_count = data.getString("songCount");

                singerlist.add(info);
            }
        }
        return singerlist;
    }

    /**
     * Returns null without a songlists key. Each entry needs an integer lid and a title.
     */
    public static ArrayList<FMSongInfo> toParserFMSongInfo(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<FMSongInfo> infolist = null;

        if (jsonObj.has("songlists")) {
            infolist = new ArrayList<FMSongInfo>();
            JSONArray jsonarray = jsonObj.getJSONArray("songlists");

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject data = (JSONObject) jsonarray.get(i);
                FMSongInfo fm = new FMSongInfo();
                fm.lid = data.getInt("lid");
                fm.title = data.getString("title");
                infolist.add(fm);
            }
        }
        return infolist;
    }

    /**
     * Works like toParserSongInfoList but reads the list key and also requires an integer position
     * for each entry. The position is copied as given, and the list keeps the array order rather
     * than being sorted by it.
     */
    public static ArrayList<SongInfo> toParserHaveOrderSongInfoList(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<SongInfo> songlist = null;

        if (jsonObj.has("list")) {
            songlist = new ArrayList<SongInfo>();
            JSONArray jsonarray = jsonObj.getJSONArray("list");

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject data = (JSONObject) jsonarray.get(i);
                SongInfo song = new SongInfo();
                song.position = data.getInt("position");
                song.song_name = data.getString("name");
                song.serial_id = data.getString("serialid");
                song.singer_name = data.getString("singer");
                songlist.add(song);
            }
        }
        return songlist;
    }

    /**
     * Every shop field except groupsales is required here, so a single shop missing, say, phone
     * makes the whole list fail. toParserKtvShop is the lenient single-shop variant.
     */
    public static ArrayList<KtvShopInfo> toParserKtvShopList(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<KtvShopInfo> ktvlist = null;

        if (jsonObj.has("shops")) {
            ktvlist = new ArrayList<KtvShopInfo>();
            MyLog.d(JsonParser.class, "toParserKtvShopList data.length:" + jsonObj.getJSONArray("shops").length());
            JSONArray jsonarray = jsonObj.getJSONArray("shops");

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject data = (JSONObject) jsonarray.get(i);
                KtvShopInfo ktv = new KtvShopInfo();
                ktv.address = data.getString("address");
                ktv.name = data.getString("name");
                ktv.subname = data.getString("subname");
                ktv.district = data.getString("district");
                // distance, lng, lat and totalscore go through getDouble, which also accepts
                // numeric strings such as "1.5". orders and minprice go through getInt.
                ktv.distance = data.getDouble("distance");
                ktv.longitude = data.getDouble("lng");
                ktv.latitude = data.getDouble("lat");
                ktv.open_time = data.getString("opentime");
                ktv.phone = data.getString("phone");
                ktv.orders = data.getInt("orders");
                ktv.minprice = data.getInt("minprice");

                if (data.has("groupsales"))
                    ktv.group_sales = data.getString("groupsales");

                ktv.coupons = data.getString("coupons");
                ktv.total_score = data.getDouble("totalscore");
                ktv.sid = data.getString("sid");
                ktvlist.add(ktv);
            }
        }
        return ktvlist;
    }

    /**
     * The input is a bare JSON array rather than an object, and the result is never null: an empty
     * array gives an empty list.
     */
    public static ArrayList<KtvSearchResultInfo> toParserKtvSearchResult(String json) throws Exception {
        JSONArray jsonArray = new JSONArray(json);
        ArrayList<KtvSearchResultInfo> searchlist = new ArrayList<KtvSearchResultInfo>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = (JSONObject) jsonArray.get(i);
            KtvSearchResultInfo result = new KtvSearchResultInfo();
            result.counts = data.getInt("counts");
            result.hot = data.getInt("hot");
            result.key = data.getString("key");
            result.sids = data.getString("sids");
            searchlist.add(result);
        }
        return searchlist;
    }

    /**
     * Builds one flat list grouped in letterArray order, not in the key order of the JSON. Keys
     * not in letterArray, such as uppercase letters, are ignored, and a JSON object with none of
     * them gives an empty list.
     */
    public static ArrayList<CityInfo> toParserCityList(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<CityInfo> citylist = new ArrayList<CityInfo>();

        for (int i = 0; i < letterArray.length; i++)
            if (jsonObj.has(letterArray[i])) {
                // The group value is fetched as text and parsed again, so it may be a real array
                // or a string holding one. Every element must be a string, or the cast below
                // throws.
                JSONArray jsonArray = new JSONArray(jsonObj.getString(letterArray[i]));

                for (int j = 0; j < jsonArray.length(); j++) {
                    CityInfo city = new CityInfo();
                    // Index 0 is the "0" group, which gets the sort letter "*". Other groups get
                    // their key uppercased; for example, key "b" at index 2 gives "B".
                    if (i == 0)
                        city.sort_letter = "*";
                    else
                        city.sort_letter = letterArray[i].toUpperCase();
                    city.name = (String) jsonArray.get(j);
                    citylist.add(city);
                }
            }
        return citylist;
    }

    /**
     * A strict parser over a bare array. All twelve keys are required for each entry, and ahead,
     * confine and totallimit must be integers. canOrder is stored as text here, while
     * toParserKtvShopGroup reads the same key as a boolean.
     */
    public static ArrayList<KtvShopCouponInfo> toParserGroupSaleList(String json) throws Exception {
        JSONArray jsonArray = new JSONArray(json);
        ArrayList<KtvShopCouponInfo> list = new ArrayList<KtvShopCouponInfo>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = (JSONObject) jsonArray.get(i);
            KtvShopCouponInfo result = new KtvShopCouponInfo();
            result.ahead = data.getInt("ahead");
            result.buy_reminder = data.getString("buyreminder");
            result.can_order = data.getString("canOrder");
            result.confine = data.getInt("confine");
            result.deal_content = data.getString("dealcontent");
            result.deny = data.getString("deny");
            result.detail = data.getString("detail");
            result.start_time = data.getString("starttime");
            result.end_time = data.getString("endtime");
            result.sgsid = data.getString("sgsid");
            result.short_description = data.getString("shortdescription");
            result.total_limit = data.getInt("totallimit");
            list.add(result);
        }
        return list;
    }

    /**
     * The lenient counterpart that fills the same coupon type. Every key is optional: description
     * lands in short_description and title in coupon_title, and an entry with none of the keys
     * still adds an empty coupon.
     */
    public static ArrayList<KtvShopCouponInfo> toParserCouponList(String json) throws Exception {
        JSONArray jsonArray = new JSONArray(json);
        ArrayList<KtvShopCouponInfo> list = new ArrayList<KtvShopCouponInfo>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = (JSONObject) jsonArray.get(i);
            KtvShopCouponInfo result = new KtvShopCouponInfo();

            if (data.has("starttime"))
                result.start_time = data.getString("starttime");

            if (data.has("endtime"))
                result.end_time = data.getString("endtime");

            if (data.has("description"))
                result.short_description = data.getString("description");

            if (data.has("title"))
                result.coupon_title = data.getString("title");
            list.add(result);
        }
        return list;
    }

    /**
     * Returns null without a products key. Every product field is optional, so an empty object in
     * the array still adds a product with default values. btype, key, max, min, multi, orig, price
     * and remain must be integers when present.
     */
    public static ArrayList<KtvShopProductInfo> toParserProductList(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<KtvShopProductInfo> productlist = null;

        if (jsonObj.has("products")) {
            productlist = new ArrayList<KtvShopProductInfo>();
            MyLog.d(JsonParser.class, "toParserProductList data.length:" + jsonObj.getJSONArray("products").length());
            JSONArray jsonarray = jsonObj.getJSONArray("products");

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject data = (JSONObject) jsonarray.get(i);
                KtvShopProductInfo product = new KtvShopProductInfo();

                if (data.has("btype"))
                    product.btype = data.getInt("btype");

                if (data.has("description"))
                    product.description = data.getString("description");

                if (data.has("key"))
                    product.key = data.getInt("key");

                if (data.has("max"))
                    product.max = data.getInt("max");

                if (data.has("min"))
                    product.min = data.getInt("min");

                if (data.has("multi"))
                    product.multi = data.getInt("multi");

                if (data.has("name"))
                    product.name = data.getString("name");

                if (data.has("orig"))
                    product.orig = data.getInt("orig");

                if (data.has("price"))
                    product.price = data.getInt("price");

                if (data.has("remain"))
                    product.remain = data.getInt("remain");

                if (data.has("spid"))
                    product.spid = data.getString("spid");

                if (data.has("type"))
                    product.type = data.getString("type");
                productlist.add(product);
            }
        }
        return productlist;
    }

    public static ArrayList<KtvShopPriceDescripInfo> toParserPriceList(String json) throws Exception {
        // The input text is parsed twice, once for this length and again below, so malformed text
        // already throws on this line.
        MyLog.d(JsonParser.class, "toParserPriceList data.length" + new JSONArray(json).length());
        JSONArray jsonArray = new JSONArray(json);
        ArrayList<KtvShopPriceDescripInfo> list = new ArrayList<KtvShopPriceDescripInfo>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = (JSONObject) jsonArray.get(i);
            KtvShopPriceDescripInfo result = new KtvShopPriceDescripInfo();
            // All five keys are required; price and type must be integers, while start and end are
            // kept as text.
            result.price = data.getInt("price");
            result.desc = data.getString("desc");
            result.type = data.getInt("type");
            result.start = data.getString("start");
            result.end = data.getString("end");
            list.add(result);
        }
        return list;
    }

    /**
     * Parses one group-sale object whose detail key holds the nested detail list. All other keys
     * are required, and canOrder must be a boolean here.
     */
    public static KtvShopGroupSalesInfo toParserKtvShopGroup(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        KtvShopGroupSalesInfo salesinfo = new KtvShopGroupSalesInfo();
        salesinfo.ahead = jsonObj.getInt("ahead");
        salesinfo.buy_reminder = jsonObj.getString("buyreminder");
        salesinfo.can_order = jsonObj.getBoolean("canOrder");
        salesinfo.confine = jsonObj.getInt("confine");
        salesinfo.deal_content = jsonObj.getString("dealcontent");
        salesinfo.deny = jsonObj.getString("deny");
        salesinfo.end_time = jsonObj.getString("endtime");
        salesinfo.sgsid = jsonObj.getString("sgsid");
        salesinfo.short_description = jsonObj.getString("shortdescription");
        salesinfo.start_time = jsonObj.getString("starttime");
        // totallimit is kept as text in this type, whereas toParserGroupSaleList reads it as an
        // integer.
        salesinfo.total_limit = jsonObj.getString("totallimit");
        String detail = jsonObj.getString("detail");

        // Values of two characters or fewer, such as the empty array "[]", skip parsing and give
        // an empty list, so detailList is never left null. Longer text must be a valid JSON array
        // of objects, or the call throws.
        if (detail != null && detail.length() > 2)
            salesinfo.detailList = toParserGroupDetailsList(detail);
        else
            salesinfo.detailList = new ArrayList<KtvShopGroupDetailInfo>();
        return salesinfo;
    }

    /**
     * Expects a bare array. For each entry all eleven keys are required, with discount as a double
     * and cnt, displayorder, enabled, orig and sale as integers.
     */
    public static ArrayList<KtvShopGroupDetailInfo> toParserGroupDetailsList(String json) throws Exception {
        MyLog.d(JsonParser.class, "toParserGroupDetailsList data.length" + new JSONArray(json).length());
        JSONArray jsonArray = new JSONArray(json);
        ArrayList<KtvShopGroupDetailInfo> list = new ArrayList<KtvShopGroupDetailInfo>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = (JSONObject) jsonArray.get(i);
            KtvShopGroupDetailInfo result = new KtvShopGroupDetailInfo();
            result.cnt = data.getInt("cnt");
            result.description = data.getString("description");
            result.discount = data.getDouble("discount");
            result.display_order = data.getInt("displayorder");
            result.enabled = data.getInt("enabled");
            result.orig = data.getInt("orig");
            result.sale = data.getInt("sale");
            result.sgsdid = data.getString("sgsdid");
            result.sgsid = data.getString("sgsid");
            result.title = data.getString("title");
            result.with_app = data.getString("withapp");
            list.add(result);
        }
        return list;
    }

    /**
     * Returns null without products; name, sid and spid are required in each entry. It shares the
     * products key with toParserProductList, so the caller must choose the parser that matches the
     * response.
     */
    public static ArrayList<KtvShopGroupProductInfo> toParserGroupProductList(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<KtvShopGroupProductInfo> productlist = null;

        if (jsonObj.has("products")) {
            productlist = new ArrayList<KtvShopGroupProductInfo>();
            MyLog.d(JsonParser.class, "toParserGroupProductList data.length:" + jsonObj.getJSONArray("products").length());
            JSONArray jsonarray = jsonObj.getJSONArray("products");

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject data = (JSONObject) jsonarray.get(i);
                KtvShopGroupProductInfo product = new KtvShopGroupProductInfo();
                product.name = data.getString("name");
                product.sid = data.getString("sid");
                product.spid = data.getString("spid");
                productlist.add(product);
            }
        }
        return productlist;
    }

    /**
     * Returns null without orders. Each entry may carry a shop block, an order block, both or
     * neither. A missing block leaves the matching OrderInfo fields at their defaults, and the
     * order is still added.
     */
    public static ArrayList<OrderInfo> toParserOrderList(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<OrderInfo> orderlist = null;

        if (jsonObj.has("orders")) {
            orderlist = new ArrayList<OrderInfo>();
            MyLog.d(JsonParser.class, "toParserOrderList data.length:" + jsonObj.getJSONArray("orders").length());
            JSONArray jsonarray = jsonObj.getJSONArray("orders");

            for (int i = 0; i < jsonarray.length(); i++) {
                OrderInfo order = new OrderInfo();
                JSONObject data = (JSONObject) jsonarray.get(i);

                if (data.has("shop"))
                    order.shopInfo = toParserKtvShop(data.getString("shop"));

                if (data.has("order")) {
                    // Inside the order block every key read is required, with price as an integer.
                    // beginTime and endTime are camelCase, while the other keys are all lower
                    // case.
                    JSONObject oj = new JSONObject(data.getString("order"));
                    order.status = oj.getString("status");
                    order.price = oj.getInt("price");
                    order.oid = oj.getString("oid");
                    order.found_time = oj.getString("foundtime");
                    order.product_name = oj.getString("productname");
                    order.order_num = oj.getString("ordernum");
                    order.phone = oj.getString("phone");
                    order.founder_name = oj.getString("foundername");
                    order.begin_time = oj.getString("beginTime");
                    order.product_type = oj.getString("productname");
                    order.message = oj.getString("message");
                    order.end_time = oj.getString("endTime");
                }
                orderlist.add(order);
            }
        }
        return orderlist;
    }

    /**
     * The single-shop parser. address, name, subname, district, lng and lat are required, and
     * every other field is optional and left at its default when absent.
     */
    public static KtvShopInfo toParserKtvShop(String json) throws Exception {
        JSONObject data = new JSONObject(json);
        KtvShopInfo ktv = new KtvShopInfo();
        ktv.address = data.getString("address");
        ktv.name = data.getString("name");
        ktv.subname = data.getString("subname");
        ktv.district = data.getString("district");

        if (data.has("distance"))
            ktv.distance = data.getDouble("distance");
        ktv.longitude = data.getDouble("lng");
        ktv.latitude = data.getDouble("lat");

        if (data.has("opentime"))
            ktv.open_time = data.getString("opentime");

        if (data.has("phone"))
            ktv.phone = data.getString("phone");

        if (data.has("orders"))
            ktv.orders = data.getInt("orders");

        if (data.has("minprice"))
            ktv.minprice = data.getInt("minprice");

        if (data.has("groupsales"))
            ktv.group_sales = data.getString("groupsales");

        if (data.has("coupons"))
            ktv.coupons = data.getString("coupons");

        if (data.has("totalscore"))
            ktv.total_score = data.getDouble("totalscore");

        if (data.has("sid"))
            ktv.sid = data.getString("sid");
        return ktv;
    }

    /**
     * Returns null without a find key. Each entry needs all fourteen keys, with big and small as
     * integers and start and end kept as text.
     */
    public static ArrayList<FindEventInfo> toParserFindList(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<FindEventInfo> findlist = null;

        if (jsonObj.has("find")) {
            findlist = new ArrayList<FindEventInfo>();
            MyLog.d(JsonParser.class, "toParserFindList data.length:" + jsonObj.getJSONArray("find").length());
            JSONArray jsonarray = jsonObj.getJSONArray("find");

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject data = (JSONObject) jsonarray.get(i);
                FindEventInfo find = new FindEventInfo();
                find.big = data.getInt("big");
                find.description = data.getString("description");
                find.end_time = data.getString("end");
                find.faid = data.getString("faid");
                find.media_title = data.getString("mediatitle");
                find.media_url = data.getString("mediaurl");
                find.nick_name = data.getString("nickname");
                find.picture = data.getString("picture");
                find.small = data.getInt("small");
                find.sound_title = data.getString("soundtitle");
                find.sound_url = data.getString("soundurl");
                find.start_time = data.getString("start");
                find.title = data.getString("title");
                find.uid = data.getString("uid");
                findlist.add(find);
            }
        }
        return findlist;
    }

    /**
     * Follows result, then addressComponent, then city. Returns null when either of the first two
     * levels is missing, but throws if addressComponent exists without a city key.
     */
    public static String toParserBaiduLocationCityResult(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        String city = null;

        if (jsonObj.has("result")) {
            JSONObject data = new JSONObject(jsonObj.getString("result"));

            if (data.has("addressComponent")) {
                JSONObject address = new JSONObject(data.getString("addressComponent"));
                city = address.getString("city");
            }
        }

        return city;
    }

    /**
     * Takes an already parsed object. Each of the three keys is optional, and an absent one leaves
     * its field at the default. Unlike toParserUserAuthInfo, expires_in is copied as the raw
     * number from the JSON.
     */
    public static QQOauthInfo toParserQQOauth(JSONObject jsonObj) throws Exception {
        QQOauthInfo qqinfo = new QQOauthInfo();

        if (jsonObj.has("openid"))
            qqinfo.open_id = jsonObj.getString("openid");

        if (jsonObj.has("expires_in"))
            qqinfo.expires_in = jsonObj.getLong("expires_in");

        if (jsonObj.has("access_token"))
            qqinfo.access_token = jsonObj.getString("access_token");
        return qqinfo;
    }

    /**
     * Returns null without mobiles and an empty list for an empty array. Each element must be a
     * JSON string, since a numeric entry fails the String cast with ClassCastException.
     */
    public static ArrayList<String> toParserMobiles(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<String> mobiles = null;

        if (jsonObj.has("mobiles")) {
            JSONArray array = jsonObj.getJSONArray("mobiles");
            mobiles = new ArrayList<String>();

            for (int i = 0; i < array.length(); i++) {
                String mobile = (String) array.get(i);
                MyLog.d(JsonParser.class, "mobile:" + mobile);
                mobiles.add(mobile);
            }
        }

        return mobiles;
    }

    /**
     * Returns null without softs. title, appid, app, description and image are all required for
     * each entry; app fills app_download_url and image fills image_url.
     */
    public static ArrayList<RecommendAppInfo> toParserRecommendAppList(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        ArrayList<RecommendAppInfo> applist = null;

        if (jsonObj.has("softs")) {
            JSONArray jsonarray = jsonObj.getJSONArray("softs");
            applist = new ArrayList<RecommendAppInfo>();

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject data = (JSONObject) jsonarray.get(i);
                RecommendAppInfo app = new RecommendAppInfo();
                app.title = data.getString("title");
                app.appid = data.getString("appid");
                app.app_download_url = data.getString("app");
                app.description = data.getString("description");
                app.image_url = data.getString("image");
                applist.add(app);
            }
        }
        return applist;
    }

    /**
     * Walks message, then content, then avatar, parsing each level again from text. A missing
     * level at any step yields null rather than throwing.
     */
    public static String toParserGameTipOffAvatar(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        String avatar = null;

        if (jsonObj.has("message")) {
            JSONObject message = new JSONObject(jsonObj.getString("message"));

            if (message.has("content")) {
                JSONObject content = new JSONObject(message.getString("content"));

                if (content.has("avatar"))
                    avatar = content.getString("avatar");
            }
        }

        return avatar;
    }

    /**
     * Takes the same path as the avatar reader but reads the integer start; -1 means one of the
     * three levels was missing.
     */
    public static int toParserGameContentStart(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        int start = -1;

        if (jsonObj.has("message")) {
            JSONObject message = new JSONObject(jsonObj.getString("message"));

            if (message.has("content")) {
                JSONObject content = new JSONObject(message.getString("content"));

                if (content.has("start"))
                    start = content.getInt("start");
            }
        }

        return start;
    }

    /**
     * The general form of the content readers: reads any caller-chosen key under message.content
     * as text. It returns "" when a level or the key is absent, so an empty stored value and a
     * missing one look the same.
     */
    public static String toParserGameContentStringTag(String json, String tag) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        String string = "";

        if (jsonObj.has("message")) {
            JSONObject message = new JSONObject(jsonObj.getString("message"));

            if (message.has("content")) {
                JSONObject content = new JSONObject(message.getString("content"));

                if (content.has(tag))
                    string = content.getString(tag);
            }
        }

        return string;
    }

    /**
     * Reads only the top-level type, with no message wrapper; 0 is returned when the key is
     * absent.
     */
    public static int toParserKTVBoxMessageType(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        int type = 0;

        if (jsonObj.has("type"))
            type = jsonObj.getInt("type");

        return type;
    }

    /**
     * Reads function directly from the message object, one level shallower than the content
     * readers. An absent message or key gives "".
     */
    public static String toParserGameOpearateFunction(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        String function = "";

        if (jsonObj.has("message")) {
            JSONObject message = new JSONObject(jsonObj.getString("message"));

            if (message.has("function"))
                function = message.getString("function");
        }

        return function;
    }

    /**
     * Reads message.status with 0 as the fallback. toParserGameVoteStatus reads the same key but
     * falls back to -1, so the two differ only when the value is missing.
     */
    public static int toParserGameOpearateStatus(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        int status = 0;

        if (jsonObj.has("message")) {
            JSONObject message = new JSONObject(jsonObj.getString("message"));

            if (message.has("status"))
                status = message.getInt("status");
        }

        return status;
    }

    /**
     * Returns message.error as text, or "" when message or error is absent.
     */
    public static String toParserGameMessageError(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        String error = "";

        if (jsonObj.has("message")) {
            JSONObject message = new JSONObject(jsonObj.getString("message"));

            if (message.has("error"))
                error = message.getString("error");
        }

        return error;
    }

    /**
     * Gives -1 when message or status is absent; otherwise status must be an integer.
     */
    public static int toParserGameVoteStatus(String json) throws Exception {
        JSONObject jsonObj = new JSONObject(json);
        int result = -1;

        if (jsonObj.has("message")) {
            JSONObject message = new JSONObject(jsonObj.getString("message"));

            if (message.has("status"))
                result = message.getInt("status");

        }
        return result;
    }

    /**
     * Returns null unless message, content and playerInfo are all present. Once a player is
     * created, its avatar, deviceId and name are each optional.
     */
    public static GameTipOffPlayerInfo toParserGameTipOffPlayer(String json) throws Exception {
        MyLog.d(JsonParser.class, "toParserGameTipOffPlayer json:" + json);
        JSONObject jsonObj = new JSONObject(json);
        GameTipOffPlayerInfo player = null;

        if (jsonObj.has("message")) {
            JSONObject message = new JSONObject(jsonObj.getString("message"));

            if (message.has("content")) {
                JSONObject content = new JSONObject(message.getString("content"));

                if (content.has("playerInfo")) {
                    JSONObject info = new JSONObject(content.getString("playerInfo"));
                    player = new GameTipOffPlayerInfo();

                    if (info.has("avatar"))
                        player.avatar_str = info.getString("avatar");

                    if (info.has("deviceId"))
                        player.device_id = info.getString("deviceId");

                    if (info.has("name"))
                        player.name = info.getString("name");

                    MyLog.d(JsonParser.class, "player.name:" + player.name + ",player.device_id:" + player.device_id + ",player.avatar_str:" + player.avatar_str);
                }
            }
        }

        return player;
    }

    /**
     * A result object is created as soon as content exists, but it is discarded again when content
     * lacks data. A non-null return therefore always comes from a content block with a data key.
     * Inside data, punishment and ids are optional, and ids must be an array of strings.
     */
    public static GameTipOffPunishmentInfo toParserGameTipOffPunishmentResult(String json) throws Exception {
        MyLog.d(JsonParser.class, "toParserGameTipOffPlayer json:" + json);
        JSONObject jsonObj = new JSONObject(json);
        GameTipOffPunishmentInfo punishment = null;

        if (jsonObj.has("message")) {
            JSONObject message = new JSONObject(jsonObj.getString("message"));

            if (message.has("content")) {
                JSONObject content = new JSONObject(message.getString("content"));

                punishment = new GameTipOffPunishmentInfo();
                // result is optional; without it the field keeps its default even though the
                // object is still returned.
                if (content.has("result"))
                    punishment.result = content.getInt("result");

                if (content.has("data")) {
                    // data is read as text and parsed again, so it may be a nested object or a
                    // string holding one.
                    JSONObject data = new JSONObject(content.getString("data"));

                    if (data.has("punishment"))
                        punishment.punishment = data.getString("punishment");

                    if (data.has("ids")) {
                        ArrayList<String> punishIds = new ArrayList<String>();
                        // ids is read as text and parsed again, so it may be a real array or a
                        // string containing one. Each element is cast to String, and a non-string
                        // element throws.
                        JSONArray array = new JSONArray(data.getString("ids"));
                        MyLog.d(JsonParser.class, "toParserGameTipOffPunishmentResult jsa:" + array);

                        for (int i = 0; i < array.length(); i++) {
                            String string = (String) array.get(i);
                            punishIds.add(string);
                        }

                        punishment.punishIds = punishIds;
                    }
                } else
                    // without "data" there is no usable result
                    punishment = null;
            }
        }

        return punishment;
    }
    
    /**
     * Unlike the tip-off variant, there is no data level and no reset. Any message with content
     * yields a non-null object, even if none of result, name, punishment or avatar is present.
     */
    public static GameWesternOdysseyPunishInfo toParserGameWesternOdysseyPunishmentResult(String json) throws Exception {
        MyLog.d(JsonParser.class, "toParserGameWesternOdysseyPunishmentResult json:" + json);
        JSONObject jsonObj = new JSONObject(json);
        GameWesternOdysseyPunishInfo punishment = null;

        if (jsonObj.has("message")) {
            JSONObject message = new JSONObject(jsonObj.getString("message"));

            if (message.has("content")) {
                JSONObject content = new JSONObject(message.getString("content"));

                punishment = new GameWesternOdysseyPunishInfo();
                if (content.has("result"))
                    punishment.result = content.getInt("result");
                
                if(content.has("name"))
                    punishment.name = content.getString("name");
                
                if(content.has("punishment"))
                    punishment.punishment = content.getString("punishment");
                
                if(content.has("avatar"))
                    punishment.str_avatar = content.getString("avatar");
            }
        }

        return punishment;
    }

    /** if the response's first char is UTF-8 BOM ,need to delete */
    public static String JSONTokener(String in) {
        // Only one leading U+FEFF is removed, and null passes through unchanged. A byte order mark
        // is not JSON whitespace, so text that starts with one is not valid input for the parsers
        // above.
        if (in != null && in.startsWith("\uFEFF"))
            return in.substring(1);
        return in;
    }
}
