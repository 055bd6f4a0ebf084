/*
 * Wraps the hotel app's server endpoints as static calls that each return one parsed response.
 * Nearly every method turns its arguments into NameValue pairs and gets an endpoint URL from a
 * relative path via buildUrl. It hands these, a result class and an optional parser to one of the
 * BaseProtocol.createProtocol overloads, then calls doRequest. It returns whatever object that
 * produces. The class keeps no state of its own, but a few calls read shared values at request
 * time: Constants.scene, Constants.PUSH_TOKEN and the location held by InnmallAppContext.
 * consumerUploadMsg bypasses BaseProtocol and posts a file through Caller, parsing the reply with
 * fastjson.
 */
package com.selvavik.hotel.protocol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.ActivitiesDialog.ActivitiesStatus;
import com.selvavik.hotel.ActivitiesDialog.GetActivityListResult;
import com.selvavik.hotel.ActivitiesDialog.GetLuckyMoneyResult;
import com.selvavik.hotel.balance.BalanceAmountModel;
import com.selvavik.hotel.balance.BalanceHelpModel;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.log.logger.Logger;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.ActionParams;
import com.selvavik.hotel.model.AlipayAuthResult;
import com.selvavik.hotel.model.AlipayLoginSignResult;
import com.selvavik.hotel.model.AppStartInfo;
import com.selvavik.hotel.model.BankCardResult;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.BillingListModel;
import com.selvavik.hotel.model.BraForm;
import com.selvavik.hotel.model.CardPwd;
import com.selvavik.hotel.model.Comment;
import com.selvavik.hotel.model.CommentInfo;
import com.selvavik.hotel.model.ConsumerServiceMsgList;
import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.GetSplashImageModel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.HotelComment;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.model.InviteResult;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.model.MemberCardDetail;
import com.selvavik.hotel.model.MemberRight;
import com.selvavik.hotel.model.ModifyPhoneInitResult;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderActivity;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.model.PayCheckResult;
import com.selvavik.hotel.model.PayFirstInfoModel;
import com.selvavik.hotel.model.PayOptions;
import com.selvavik.hotel.model.PointDetailModel;
import com.selvavik.hotel.model.PreferentialAreaModel;
import com.selvavik.hotel.model.RatingCommentInfo;
import com.selvavik.hotel.model.Register;
import com.selvavik.hotel.model.RegisterResult;
import com.selvavik.hotel.model.RoomLayout;
import com.selvavik.hotel.model.SearchAdBean;
import com.selvavik.hotel.model.SelectAlix;
import com.selvavik.hotel.model.ShareInfo;
import com.selvavik.hotel.model.SignResult;
import com.selvavik.hotel.model.SimpleModel;
import com.selvavik.hotel.model.StarHotelCropList;
import com.selvavik.hotel.model.TagsListModel;
import com.selvavik.hotel.model.UnionPayParam;
import com.selvavik.hotel.model.UpSmsResult;
import com.selvavik.hotel.model.UploadOrderResult;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.model.UserBalance;
import com.selvavik.hotel.model.UserBalanceDetail;
import com.selvavik.hotel.model.UserWallet;
import com.selvavik.hotel.model.WapPayHtmlResult;
import com.selvavik.hotel.model.WeixinPayParam;
import com.selvavik.hotel.order.OrderUtil;
import com.selvavik.hotel.protocol.BaseProtocol.METHOD;
import com.selvavik.hotel.protocol.model.CardListResult;
import com.selvavik.hotel.protocol.model.CheckVersionBean;
import com.selvavik.hotel.protocol.model.ConfigResult;
import com.selvavik.hotel.protocol.model.HotelDetailParser;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.protocol.model.OrderListResult;
import com.selvavik.hotel.protocol.model.PullListResult;
import com.selvavik.hotel.protocol.model.UserCenterResult;
import com.selvavik.hotel.protocol.model.VarifyPhone;
import com.selvavik.hotel.protocol.parser.AppThemeParser;
import com.selvavik.hotel.protocol.parser.BalanceListParser;
import com.selvavik.hotel.protocol.parser.CommentInfoParser;
import com.selvavik.hotel.protocol.parser.HotelCardParser;
import com.selvavik.hotel.protocol.parser.HotelsParser;
import com.selvavik.hotel.protocol.parser.InviteCardParser;
import com.selvavik.hotel.protocol.parser.MainNoticeParser;
import com.selvavik.hotel.protocol.parser.OrderDetailParser;
import com.selvavik.hotel.protocol.parser.OrderListParser;
import com.selvavik.hotel.protocol.parser.PointDetailParser;
import com.selvavik.hotel.protocol.parser.TagsListParser;
import com.selvavik.hotel.theme.ThemeResult;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.selvavik.hotel.protocol.BaseProtocol.buildUrl;

/**
 * Every method is static and returns the value of doRequest directly, so a call completes only
 * when that request has produced a result or thrown. Nothing is cached between calls, and any
 * exception from building or running the request reaches the caller unchanged through the throws
 * Exception clause.
 */
public class InmallProtocol {
    public static final Object PAIRS = null;

    /**
     * City-based variant of the quick search. Parameter Lnt is sent under the lowercase key "lnt",
     * tudemode is fixed to "0", and "from" is read from the static Constants.scene when the
     * request is built. A change to that static between calls therefore changes the tag sent.
     * Results are decoded by HotelsParser into Hotels.
     */
    public static Hotels searchHotels(String city,
                                   String lat,
                                   String Lnt,
                                   String checkIn,
                                   String checkOut,
                                   String resultCount,
                                   String resultStart) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/speedsearch"),Hotels.class,
                new HotelsParser(),
                new NameValue("city", city),
                new NameValue("lat", lat),
                new NameValue("lnt", Lnt),
                new NameValue("checkIn", checkIn),
                new NameValue("checkOut", checkOut),
                new NameValue("resultCount", resultCount),
                new NameValue("resultStart", resultStart),
                new NameValue("tudemode", "0"),
                new NameValue("from", Constants.scene))
                .doRequest();
    }

    /**
     * Same endpoint and keys as the city variant, minus "city". The request carries no city key at
     * all rather than an empty one. Paging is by resultStart and resultCount, and "from" still
     * comes from Constants.scene.
     */
    public static Hotels searchHotels(String lat,
                                      String Lnt,
                                      String checkIn,
                                      String checkOut,
                                      String resultCount,
                                      String resultStart) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/speedsearch"),Hotels.class,
                new HotelsParser(),
                new NameValue("lat", lat),
                new NameValue("lnt", Lnt),
                new NameValue("checkIn", checkIn),
                new NameValue("checkOut", checkOut),
                new NameValue("resultCount", resultCount),
                new NameValue("resultStart", resultStart),
                new NameValue("tudemode", "0"),
                new NameValue("from", Constants.scene))
                .doRequest();
    }

    /**
     * Second-generation search on a separate path. Paging uses sinceId instead of resultStart, and
     * "from" comes from the caller's sceneFrom rather than Constants.scene. The filter JSONObject
     * is passed as the value object itself, so its encoding on the wire is left to NameValue and
     * BaseProtocol. keyNode is accepted but is not among the values sent.
     */
    public static Hotels searchHotelsV2(String lat, String lnt, String checkIn, String checkOut, String keyNode,
                                        String sinceId, String resultCount, String sceneFrom, String keyword,
                                        JSONObject filter, String sort, String isFirstMap, String geocode, String preferentialParam) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/speedsearchv2"), Hotels.class,
                new HotelsParser(),
                new NameValue("lat", lat),
                new NameValue("lnt", lnt),
                new NameValue("checkIn", checkIn),
                new NameValue("checkOut", checkOut),
                new NameValue("sinceId", sinceId),
                new NameValue("resultCount", resultCount),
                new NameValue("tudemode", "0"),
                new NameValue("from", sceneFrom),
                new NameValue("keyword", keyword),
                new NameValue("filter", filter),
                new NameValue("sort", sort),
                new NameValue("isFirstMap", isFirstMap),
                new NameValue("geocode", geocode),
                new NameValue("preferentialParam", preferentialParam))
                .doRequest();
    }


    /**
     * Loads the screening (filter panel) form for a position and city name and decodes it with
     * FunnelForm.FunnelParser. The four-argument overload below adds a geocode key to the same
     * path.
     */
    public static FunnelForm funnelUI(String lat, String lnt, String cityName) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/screening"), FunnelForm.class,
                new FunnelForm.FunnelParser(),
                new NameValue("lat", lat),
                new NameValue("lnt", lnt),
                new NameValue("city", cityName))
                .doRequest();
    }
    /**
     * Builds the request from an arbitrary map, one parameter per entry. A null or empty map logs
     * an error and returns null without touching the network, so callers must treat null as
     * "nothing sent". Parameters go out in the map's iteration order, which a HashMap does not
     * fix. No parser is supplied, so ShareInfo is built by whatever default decoding BaseProtocol
     * applies.
     */
    public static ShareInfo reportShareResult(Map<String, Object> params) throws Exception {
        if (params == null || params.isEmpty()) {
            Logger.e("getShareInfo 参数为空");
            return null;
        }
        List<NameValue> list = new ArrayList<>();

        // Each entry becomes one NameValue with the value kept as an Object, so nested maps or
        // lists are passed through unconverted.
        for(Map.Entry<String, Object> entry : params.entrySet()) {
            list.add(new NameValue(entry.getKey(), entry.getValue()));
        }

        return BaseProtocol.createProtocol(
                buildUrl("/system/v1/sharereport"),
                ShareInfo.class,
                null,
                list
        ).doRequest();
    }
    /**
     * Same as the three-argument funnelUI with an extra "geocode" key. The caller picks which
     * overload is used by passing or omitting geoCode.
     */
    public static FunnelForm funnelUI(String lat, String lnt, String cityName, String geoCode) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/screening"), FunnelForm.class,
                new FunnelForm.FunnelParser(),
                new NameValue("lat", lat),
                new NameValue("lnt", lnt),
                new NameValue("city", cityName),
                new NameValue("geocode", geoCode))
                .doRequest();
    }

    /**
     * Uses the createProtocol overload that takes an explicit METHOD.POST and two boolean flags,
     * with String as the result class. The caller receives the raw response text and must parse it
     * itself. The key is spelled "geoCode" here, while the search calls use "geocode".
     */
    public static String getAdwordsStr(String cityName, String geoCode) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotelsearch/v2/initsearch"), METHOD.POST,true,false, String.class,
                new NameValue("city", cityName),
                new NameValue("geoCode", geoCode))
                .doRequest();
    }

    /**
     * Autocomplete for a keyword within a city. The uuid is forwarded so related requests can be
     * sent with the same value. The response is decoded by SearchAdBean.searchAdParser.
     */
    public static SearchAdBean searchAdwords(String cityName, String keyword, String uuid) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotelsearch/v1/autocomplete"), SearchAdBean.class,
                new SearchAdBean.searchAdParser(),
                new NameValue("city", cityName),
                new NameValue("keyword", keyword),
                new NameValue("uuid", uuid))
                .doRequest();
    }

    /**
     * Same result type as searchAdwords but a different path, no uuid, and RecommendAdParser
     * instead of searchAdParser.
     */
    public static SearchAdBean recommendAdwords(String cityName, String keyword) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotelsearch/v1/recommend"), SearchAdBean.class,
                new SearchAdBean.RecommendAdParser(),
                new NameValue("city", cityName),
                new NameValue("keyword", keyword))
                .doRequest();
    }

    /**
     * Returns the city list as raw text, keyed by versionDate. It uses the same POST overload as
     * getAdwordsStr, except that the second boolean flag is true here instead of false.
     */
    public static String getCityStr(String versionDate) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/city/list"), METHOD.POST, true,true,String.class,
                new NameValue("versionDate", versionDate))
                .doRequest();
    }

    /**
     * No request parameters. Returns the favourites response as an unparsed String.
     */
    public static String getFavorite() throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/userhome/v1/myfavorites"), METHOD.POST, true, false,String.class
        ).doRequest();
    }

    /**
     * Device-level authentication that sends only the push token. The token is read from
     * Constants.PUSH_TOKEN at call time, so calling this before that static is set sends whatever
     * it currently holds.
     */
    public static UserAuthResult authDevice() throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/authdevice"), UserAuthResult.class,
                null,
                new NameValue("pushToken", Constants.PUSH_TOKEN))
                .doRequest();
    }

    /**
     * Requests hotel detail and adds the device's current position, taken at call time, as curLat
     * and curLnt. detailChangeTime and roomStatusChangeTime are forwarded unchanged from time and
     * roomTime. HotelDetailParser decodes the reply.
     */
    public static HotelDetailResult hotelDetail(String hotelCode, String checkIn, String checkOut, String type, String op, String fromSource, String time, String roomTime, String preferentialParam ,JSONObject imcookies) throws Exception {
        // Defaults are empty strings, so both coordinate keys are always present even when no
        // location is available.
        String currentLnt = "";
        String currentLat = "";
        // If the provider has no fix, getLocation returning null leaves both coordinates empty.
        // The request still goes out.
        InnLocation innLocation = InnmallAppContext.locationProvider.getLocation();
        if (innLocation != null) {
            // String concatenation turns the double into its decimal text, e.g. a latitude of
            // 31.25 becomes "31.25". The latitude is set before the longitude, but both come from
            // the same InnLocation object.
            currentLat = "" + innLocation.getLatitude();
            currentLnt = "" + innLocation.getLongitude();
        }

        // The hotel code is sent under "hid", and imcookies is passed as a JSONObject value. The
        // order of these pairs is the order they are listed here.
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/hoteldetail"),
                HotelDetailResult.class, new HotelDetailParser(),
                new NameValue("type", type),
                new NameValue("op", op),
                new NameValue("imcookies", imcookies),
                new NameValue("fromSource", fromSource),
                new NameValue("hid", hotelCode),
                new NameValue("curLnt", currentLnt),
                new NameValue("checkIn", checkIn),
                new NameValue("checkOut", checkOut),
                new NameValue("curLat", currentLat),
                new NameValue("detailChangeTime", time),
                new NameValue("roomStatusChangeTime", roomTime),
                new NameValue("preferentialParam", preferentialParam)
        )
                .doRequest();
    }

    /**
     * Price and availability check before an order is created, with activity tags. Fields are read
     * from the Order at call time, and roomNum is converted with String.valueOf, e.g. 2 becomes
     * "2".
     */
    public static OrderVerifyInfo orderVerify(
            Order orderInfo, JSONArray actTags) throws Exception {
        // 10 is only the initial capacity. The list grows as choice entries are appended below.
        List<NameValue> params = new ArrayList<>(10);
        params.add(new NameValue("hid", orderInfo.getHid()));
        params.add(new NameValue("roomId", orderInfo.getRoomType()));
        params.add(new NameValue("checkin", orderInfo.getCheckIn()));
        params.add(new NameValue("checkout", orderInfo.getCheckOut()));
        params.add(new NameValue("userRank", orderInfo.getUserRank()));
        params.add(new NameValue("ratePlanId", orderInfo.getRatePlanId()));
        params.add(new NameValue("roomNum", String.valueOf(orderInfo.getRoomNum())));
        // actTags is passed as a JSONArray object. A null array is still added as a pair with a
        // null value.
        params.add(new NameValue("actTags", actTags));
        params.add(new NameValue("imcookies", orderInfo.getImCookies()));

        // The choice block runs only when Util.getListSize reports at least one entry. Otherwise
        // neither the per-choice keys nor "choiced" are sent.
        if (Util.getListSize(orderInfo.getChoiceData()) > 0) {
            JSONObject jsonValue = new JSONObject();
            for(KeyValueModel keyValueModel : orderInfo.getChoiceData()) {
                // TextUtils.isEmpty is true for null and "", so entries with no value are skipped
                // entirely. An entry with key "bed" and value "1" is sent twice: once as the
                // top-level pair bed=1 and once inside choiced as {"bed":"1"}. If two entries
                // share a key, JSONObject.put keeps the last value in choiced, while both still
                // appear as top-level pairs.
                if (keyValueModel == null || TextUtils.isEmpty(keyValueModel.getValue())) continue;
                jsonValue.put(keyValueModel.getKey(), keyValueModel.getValue());
                params.add(new NameValue(keyValueModel.getKey(), keyValueModel.getValue()));
            }
            // choiced is added even if every entry was skipped, in which case it is an empty JSON
            // object.
            params.add(new NameValue("choiced", jsonValue));
        }

        // Uses the long overload: POST, a boolean flag, the result class,
        // OrderVerifyInfo.OrderVerifyParser, the parameter list and two further boolean flags.
        return BaseProtocol.createProtocol(buildUrl("/order/v1/verify"), METHOD.POST,true,OrderVerifyInfo.class,new OrderVerifyInfo.OrderVerifyParser(), params,false,false)
                .doRequest();
    }

    /**
     * Identical to the variant above except that no "actTags" pair is added. Callers without
     * activity tags use this one so that key is absent rather than null.
     */
    public static OrderVerifyInfo orderVerify(
            Order orderInfo) throws Exception {
        List<NameValue> params = new ArrayList<>(10);
        params.add(new NameValue("hid", orderInfo.getHid()));
        params.add(new NameValue("roomId", orderInfo.getRoomType()));
        params.add(new NameValue("checkin", orderInfo.getCheckIn()));
        params.add(new NameValue("checkout", orderInfo.getCheckOut()));
        params.add(new NameValue("userRank", orderInfo.getUserRank()));
        params.add(new NameValue("ratePlanId", orderInfo.getRatePlanId()));
        params.add(new NameValue("roomNum", String.valueOf(orderInfo.getRoomNum())));
        params.add(new NameValue("imcookies", orderInfo.getImCookies()));

        // Same choice handling as in the other verify overload: empty values are skipped,
        // non-empty ones are sent both as top-level pairs and inside choiced.
        if (Util.getListSize(orderInfo.getChoiceData()) > 0) {
            JSONObject jsonValue = new JSONObject();
            for(KeyValueModel keyValueModel : orderInfo.getChoiceData()) {
                if (keyValueModel == null || TextUtils.isEmpty(keyValueModel.getValue())) continue;
                jsonValue.put(keyValueModel.getKey(), keyValueModel.getValue());
                params.add(new NameValue(keyValueModel.getKey(), keyValueModel.getValue()));
            }
            params.add(new NameValue("choiced", jsonValue));
        }

        return BaseProtocol.createProtocol(buildUrl("/order/v1/verify"), METHOD.POST,true,OrderVerifyInfo.class,new OrderVerifyInfo.OrderVerifyParser(), params,false,false)
                .doRequest();
    }

    /**
     * Integer.valueOf(payNum) runs before any request is built. A null or non-numeric payNum such
     * as "2a" throws NumberFormatException, so no request is made. "3" is sent as the integer 3.
     * payFirst is also sent as an int, while innerId and points stay Strings.
     */
    public static PayFirstInfoModel orderFirstPay(int payFirst, String payNum, String innerId, String points)  throws Exception{
        List<NameValue> params = new ArrayList <>();
        params.add(new NameValue("pay_first",payFirst));
        params.add(new NameValue("paynum",Integer.valueOf(payNum)));
        params.add(new NameValue("innerId",innerId));
        params.add(new NameValue("points",points));
        // No parser is given, so PayFirstInfoModel comes from BaseProtocol's default decoding.
        return BaseProtocol.createProtocol(buildUrl("/order/v1/payFirstInfo"), METHOD.POST ,true, PayFirstInfoModel.class, null,params ,false,false).doRequest();
    }

    /**
     * Creates an order without activity tags. Guest name and phone come from getRealCheckName and
     * getRealCheckPhone, and fnPrice and price_total are passed as whatever types the Order
     * getters return.
     */
    public static OrderCreateInfo orderCreate(
            Order orderInfo) throws Exception {
        List<NameValue> params = new ArrayList<>(10);
        params.add(new NameValue("hid", orderInfo.getHid()));
        params.add(new NameValue("roomId", orderInfo.getRoomType()));
        params.add(new NameValue("fnPrice", orderInfo.getFnPrice()));
        params.add(new NameValue("price_total", orderInfo.getTotalPrice()));
        params.add(new NameValue("checkin", orderInfo.getCheckIn()));
        params.add(new NameValue("checkout", orderInfo.getCheckOut()));
        params.add(new NameValue("userRank", orderInfo.getUserRank()));
        params.add(new NameValue("guestname", orderInfo.getRealCheckName()));
        params.add(new NameValue("contactphone", orderInfo.getRealCheckPhone()));
        params.add(new NameValue("ratePlanId", orderInfo.getRatePlanId()));
        params.add(new NameValue("roomcount", String.valueOf(orderInfo.getRoomNum())));
        params.add(new NameValue("hotelname", orderInfo.getHotelName()));
        params.add(new NameValue("roomtypename", orderInfo.getRoomTypeName()));
        params.add(new NameValue("roomcount", String.valueOf(orderInfo.getRoomNum())));
        // coupons is forwarded as the Order holds it. The choice block further down adds its own
        // keys after this one.
        params.add(new NameValue("coupons", orderInfo.getCoupons()));
        params.add(new NameValue("imcookies", orderInfo.getImCookies()));

        // Same choice-data rule as in orderVerify: empty values are skipped, and every kept entry
        // appears both as its own pair and inside the choiced JSON object.
        if (Util.getListSize(orderInfo.getChoiceData()) > 0) {
            JSONObject jsonValue = new JSONObject();
            for(KeyValueModel keyValueModel : orderInfo.getChoiceData()) {
                if (keyValueModel == null || TextUtils.isEmpty(keyValueModel.getValue())) continue;
                jsonValue.put(keyValueModel.getKey(), keyValueModel.getValue());
                params.add(new NameValue(keyValueModel.getKey(), keyValueModel.getValue()));
            }
            params.add(new NameValue("choiced", jsonValue));
        }

        // Sent as POST through the long overload with no parser, so OrderCreateInfo is decoded by
        // default handling.
        return BaseProtocol.createProtocol(buildUrl("/order/v1/create"),
                METHOD.POST, true,OrderCreateInfo.class,null, params,false,false)
                .doRequest();
    }

    /**
     * Same field set as the single-argument orderCreate plus an "actTags" pair. Which overload
     * runs depends only on whether the caller passes the JSONArray.
     */
    public static OrderCreateInfo orderCreate(
            Order orderInfo, JSONArray actTags) throws Exception {
        List<NameValue> params = new ArrayList<>(10);
        params.add(new NameValue("hid", orderInfo.getHid()));
        params.add(new NameValue("roomId", orderInfo.getRoomType()));
        params.add(new NameValue("fnPrice", orderInfo.getFnPrice()));
        params.add(new NameValue("price_total", orderInfo.getTotalPrice()));
        params.add(new NameValue("checkin", orderInfo.getCheckIn()));
        params.add(new NameValue("checkout", orderInfo.getCheckOut()));
        params.add(new NameValue("userRank", orderInfo.getUserRank()));
        params.add(new NameValue("guestname", orderInfo.getRealCheckName()));
        params.add(new NameValue("contactphone", orderInfo.getRealCheckPhone()));
        params.add(new NameValue("ratePlanId", orderInfo.getRatePlanId()));
        params.add(new NameValue("roomcount", String.valueOf(orderInfo.getRoomNum())));
        params.add(new NameValue("hotelname", orderInfo.getHotelName()));
        params.add(new NameValue("roomtypename", orderInfo.getRoomTypeName()));
        params.add(new NameValue("roomcount", String.valueOf(orderInfo.getRoomNum())));
        params.add(new NameValue("coupons", orderInfo.getCoupons()));
        params.add(new NameValue("actTags", actTags));
        params.add(new NameValue("imcookies", orderInfo.getImCookies()));

        // Choice entries follow the same skip-empty, send-twice rule as the other order calls.
        if (Util.getListSize(orderInfo.getChoiceData()) > 0) {
            JSONObject jsonValue = new JSONObject();
            for(KeyValueModel keyValueModel : orderInfo.getChoiceData()) {
                if (keyValueModel == null || TextUtils.isEmpty(keyValueModel.getValue())) continue;
                jsonValue.put(keyValueModel.getKey(), keyValueModel.getValue());
                params.add(new NameValue(keyValueModel.getKey(), keyValueModel.getValue()));
            }
            params.add(new NameValue("choiced", jsonValue));
        }

        return BaseProtocol.createProtocol(buildUrl("/order/v1/create"),
                METHOD.POST, true,OrderCreateInfo.class,null, params,false,false)
                .doRequest();
    }


    /**
     * Only the order's id is sent, under the key "innerId". Nothing else from the Order is read.
     */
    public static BaseModel orderCancel(Order orderInfo) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/order/v1/cancel"), BaseModel.class,
                null, new NameValue("innerId", orderInfo.getOrderId()))
                .doRequest();
    }

    /**
     * Asks the server to translate booking data into action parameters. bookingType is
     * stringified, so a value of 1 is sent as "1". ActionParam.ActionParamParser decodes the
     * reply.
     */
    public static ActionParam orderParamPrepare(Order orderInfo) throws Exception {
        return BaseProtocol.createProtocol(
                buildUrl("/order/v1/translate"),
                ActionParam.class, new ActionParam.ActionParamParser(),
                new NameValue("hid", orderInfo.getHid()),
                new NameValue("roomId", orderInfo.getRoomType()),
                new NameValue("checkIn", orderInfo.getCheckIn()),
                new NameValue("checkOut", orderInfo.getCheckOut()),
                new NameValue("ratePlanId", orderInfo.getRatePlanId()),
                new NameValue("bookingType", String.valueOf(orderInfo.getBookingType())))
                .doRequest();
    }

    /**
     * Unlike orderParamPrepare, the room is taken from getInternalRoomType rather than
     * getRoomType. userRank is also sent here.
     */
    public static OrderActivity orderActivity(Order orderInfo) throws Exception {
        return BaseProtocol.createProtocol(
                buildUrl("/order/v1/activity"),
                OrderActivity.class, new OrderActivity.OrderActivityParser(),
                new NameValue("hid", orderInfo.getHid()),
                new NameValue("roomId", orderInfo.getInternalRoomType()),
                new NameValue("checkIn", orderInfo.getCheckIn()),
                new NameValue("checkOut", orderInfo.getCheckOut()),
                new NameValue("ratePlanId", orderInfo.getRatePlanId()),
                new NameValue("userRank", orderInfo.getUserRank()),
                new NameValue("bookingType", String.valueOf(orderInfo.getBookingType())))
                .doRequest();

    }

    /**
     * Sends the phone number and the code entered for it. The Debug.log line writes the tag
     * "PhoneVerify" with the text "0" before the request is built.
     */
    public static VarifyPhone phoneVerify(String phone, String code) throws Exception {
        Debug.log("PhoneVerify", 0 + "");
        return BaseProtocol.createProtocol(buildUrl("/user/v1/phoneauth"), VarifyPhone.class,
                null, new NameValue("phone", phone),
                new NameValue("validateCode", code))
                .doRequest();
    }

    /**
     * No parameters and no parser. The caller receives the response body as a String and decodes
     * it itself.
     */
    public static String getAuthPic() throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/v1/alidatecode"), String.class, null)
                .doRequest();
    }

    /**
     * Login by user name and password. isEnterprise is converted with String.valueOf, so 1 is sent
     * as "1", and ALIPAYACCOUNTTOKEN is sent under the key "alipayUserId".
     */
    public static UserAuthResult authPhone(
            String userName, String password, int isEnterprise,
            String authCode,String ALIPAYACCOUNTTOKEN) throws Exception {
        return BaseProtocol.createProtocol(
                buildUrl("/user/union/authphone"), UserAuthResult.class, null,
                new NameValue("username", userName),
                new NameValue("password", password),
                new NameValue("is_enterprise", String.valueOf(isEnterprise)),
                new NameValue("authcode", authCode),
                new NameValue("alipayUserId",ALIPAYACCOUNTTOKEN))
                .doRequest();
    }
    /**
     * Adds "authtype" and sends wxUnionId under "openId". The other keys match the five-argument
     * int overload, and all three authPhone variants post to the same path.
     */
    public static UserAuthResult authPhone(
            String userName, String password, int isEnterprise, String authType,
            String authCode,String ALIPAYACCOUNTTOKEN,String wxUnionId) throws Exception {
        return BaseProtocol.createProtocol(
                buildUrl("/user/union/authphone"), UserAuthResult.class, null,
                new NameValue("authtype", authType),
                new NameValue("username", userName),
                new NameValue("password", password),
                new NameValue("is_enterprise", String.valueOf(isEnterprise)),
                new NameValue("authcode", authCode),
                new NameValue("alipayUserId",ALIPAYACCOUNTTOKEN),
                new NameValue("openId", wxUnionId))
                .doRequest();
    }

    /**
     * Java picks this overload when the third argument is a String, and the other two when it is
     * an int. This one sends isEnterprise as "type" and authCode as "code" instead of
     * "is_enterprise" and "authcode", and adds "gstname".
     */
    public static UserAuthResult authPhone(
            String userName, String password, String isEnterprise,
            String authCode,String gstname) throws Exception {
        return BaseProtocol.createProtocol(
                buildUrl("/user/union/authphone"), UserAuthResult.class, null,
                new NameValue("username", userName),
                new NameValue("password", password),
                new NameValue("type", isEnterprise),
                new NameValue("code", authCode),
                new NameValue("gstname", gstname)).doRequest();
    }

    /**
     * Sends usrId under "userId" along with the auth code. The reply is decoded into
     * AlipayAuthResult by default handling, since no parser is given.
     */
    public static AlipayAuthResult alipayLogin(String usrId, String authcode) throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/user/union/alipayLogin"),AlipayAuthResult.class,null,
                new NameValue("userId",usrId), new NameValue("authcode", authcode))
                .doRequest();
    }

    /**
     * Exchanges a login code for a user auth result on the user path. authWeixinNew below uses a
     * different path and also sends the app id.
     */
    public static UserAuthResult authWeixin(String code) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/v1/authwx"), UserAuthResult.class, null, new NameValue("code", code))
                .doRequest();
    }

    /**
     * Same code exchange as authWeixin but on the payment path, adding the caller's appId under
     * "appid". Both return UserAuthResult.
     */
    public static UserAuthResult authWeixinNew(String code, String appId) throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/wxpay/v1/authweixin"), UserAuthResult.class, null, new NameValue("code", code), new NameValue("appid", appId)).doRequest();
    }

    /**
     * The parameter list comes entirely from OrderUtil.createUploadData, so the keys sent depend
     * on that helper rather than on this method.
     */
    public static UploadOrderResult orderUpload(Order orderInfo) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/order/v1/upload"), METHOD.POST, true, UploadOrderResult.class, null,
                OrderUtil.createUploadData(orderInfo),false, false)
                .doRequest();
    }

    /**
     * Paged order list. sinceId is the cursor, pageSize the page length and status a filter, all
     * forwarded as given. OrderListParser builds OrderListResult.
     */
    public static OrderListResult orderList(String sinceId, String pageSize, String status) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/order/v1/list"),
                OrderListResult.class,
                new OrderListParser(),
                new NameValue("sinceId", sinceId),
                new NameValue("pageSize", pageSize),
                new NameValue("status", status)).doRequest();
    }

    /**
     * Looks up an order by its internal id under "innerId", decoded by OrderDetailParser.
     */
    public static Order orderDetail(String orderId) throws Exception {
        return BaseProtocol.createProtocol(
                buildUrl("/order/v1/detail"), Order.class,
                new OrderDetailParser(),
                new NameValue("innerId", orderId))
                .doRequest();
    }

    /**
     * Same path and parser as orderDetail, but the id is sent as "orderId". Callers holding an
     * outer order number use this one.
     */
    public static Order orderDetail_out(String orderId) throws Exception {
        return BaseProtocol.createProtocol(
                buildUrl("/order/v1/detail"), Order.class,
                new OrderDetailParser(),
                new NameValue("orderId", orderId))
                .doRequest();
    }

    /**
     * Deletes by internal id. The reply is only a BaseModel status object.
     */
    public static BaseModel orderDel(String orderId) throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/order/v1/delete"), BaseModel.class,
                null,
                new NameValue("innerId", orderId))
                .doRequest();
    }

    //酒店的订单评论列表
    public static HotelComment hotelComment(String sinceId, String pagesize, String hid) throws Exception{
        // Paged comments for one hotel. The key is lowercase "pagesize", and no parser is given,
        // so HotelComment comes from default decoding.
        return BaseProtocol.createProtocol(buildUrl("/order/v1/hotelcomments    "), HotelComment.class,
                null,
                new NameValue("sinceId", sinceId),
                new NameValue("pagesize", pagesize),
                new NameValue("hid", hid)).doRequest();
    }
    //获取评论信息
    public static RatingCommentInfo ratingCommentInfo(String innerId) throws Exception {
        // Loads the base data for rating one stay, keyed by the order's internal id.
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/comment/baseinfo"),
                RatingCommentInfo.class,
                null,
                new NameValue("innerId", innerId)
        ).doRequest();
    }

    //提交评论
    public static BaseModel ratingComentCommit(String innerId, JSONObject scores, JSONArray ragsIds, String content) throws Exception {
        // scores is a JSONObject and ragsIds a JSONArray, both passed as objects. The key is
        // spelled "ragsIds" exactly as the server receives it.
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/comment/commit"),
                BaseModel.class,
                null,
                new NameValue("innerId", innerId),
                new NameValue("scores", scores),
                new NameValue("ragsIds", ragsIds),
                new NameValue("content", content)
        ).doRequest();
    }

    //个人中心
    public static UserCenterResult userCenter() throws Exception {
        // No parameters. The caller identity must already be carried by BaseProtocol's request
        // handling, since none is passed here.
        return BaseProtocol.createProtocol(buildUrl("/userhome/v1/homeinfo"),
                UserCenterResult.class,
                null
        ).doRequest();
    }

    //已绑定的卡列表
    public static CardListResult cardList() throws Exception {
        // Returns the bound membership cards with no parameters, via default decoding into
        // CardListResult.
        return BaseProtocol.createProtocol(buildUrl("/mmb/v1/boundlist"), CardListResult.class,
                null).doRequest();
    }

    //绑卡
    public static HotelCard cardBind(String brandType, String userName, String cardNo,
                                     String cardName, String mobile, String userpoint,
                                     String name, String idcard,String email) throws Exception {
        // All nine card details are forwarded as given. Null arguments become null-valued pairs
        // rather than being dropped here.
        return BaseProtocol.createProtocol(buildUrl("/mmb/v1/binding"), HotelCard.class,
                null,
                new NameValue("brandType", brandType),
                new NameValue("username", userName),
                new NameValue("cardNo", cardNo),
                new NameValue("cardName", cardName),
                new NameValue("mobile", mobile),
                new NameValue("userpoint", userpoint),
                new NameValue("name", name),
                new NameValue("idcard", idcard),
                new NameValue("email",email)
        ).doRequest();
    }

    //查询会员详情
    public static HotelCard cardDetail(String brandType) throws Exception {
        // Unlike cardBind, this call supplies HotelCardParser to decode the HotelCard.
        return BaseProtocol.createProtocol(buildUrl("/mmb/v1/mycard"), HotelCard.class,
                new HotelCardParser(),
                new NameValue("brandType", brandType)).doRequest();
    }

    //解绑卡
    public static BaseModel cardUnbind(String brandType, String code) throws Exception {
        // The code argument is sent under the key "loginName".
        return BaseProtocol.createProtocol(buildUrl("/mmb/v1/unbinding"), BaseModel.class,
                null,
                new NameValue("brandType", brandType),
                new NameValue("loginName", code)).doRequest();
    }

    //更多
    public static String moreCenter() throws Exception {
        // No parameters. The response body is returned as raw text.
        return BaseProtocol.createProtocol(buildUrl("/userhome/v1/userabout"), String.class, null)
                .doRequest();
    }

    //消费者服务，获取新消息列表
    public static ConsumerServiceMsgList consumerNewMsgs(String timeline) throws Exception {
        // timeline is forwarded as the point from which new messages are requested.
        return BaseProtocol.createProtocol(buildUrl("/usermsg/v1/getNewMessages"),
                ConsumerServiceMsgList.class, null,
                new NameValue("timeline", timeline)
        ).doRequest();
    }

    //消费者服务，更新消息列表
    public static BaseModel consumerUpdateMsg(String msgids, int optype) throws Exception {
        // optype is sent as an int, and msgids as one String whose format is set by the caller.
        return BaseProtocol.createProtocol(buildUrl("/usermsg/v1/updateMessages"),
                BaseModel.class, null,
                new NameValue("msgids", msgids),
                new NameValue("optype", optype)
        ).doRequest();
    }

    //发送消息
    public static ConsumerServiceMsgModel consumerUploadMsg(String guid, String msgType, String msgText, String chattext, String filePath) throws Exception {
        // The only method that does not use BaseProtocol. It posts the file and fields through
        // Caller, reads the body as a String and parses it with fastjson into
        // ConsumerServiceMsgModel. Any parser or response handling that BaseProtocol applies does
        // not run here. The message text comes from chattext under the key "text".
        List<NameValue> params = new ArrayList<>(4);
        params.add(new NameValue("msgguid", guid));
        params.add(new NameValue("msgtype", msgType));
        params.add(new NameValue("text", chattext));
        // The file at filePath is attached under the part name "image" together with the three
        // fields. asString reads the whole reply before parsing starts.
        String sResult = Caller.getInstance().postFile(buildUrl("/usermsg/v1/uploadMessage"), params, "image", filePath, "", true
        ).asString();
        return JSON.parseObject(sResult, ConsumerServiceMsgModel.class);
    }


    //修改用户信息
    public static BaseModel upDateUserInfo(NameValue...nameValue) throws Exception {
        // Varargs overload: whatever pairs the caller builds are sent as-is to the same modify
        // path used by the fixed-field overloads below.
        return BaseProtocol.createProtocol(buildUrl("/user/union/modify"),
                METHOD.POST, true, false, BaseModel.class,
                nameValue
        ).doRequest();
    }

    //更新昵称与手机
    public static BaseModel upDateUserInfo(String nick, String phone) throws Exception {
        // Sends only nick and phone through the POST overload with both flags false.
        return BaseProtocol.createProtocol(buildUrl("/user/union/modify"),
                METHOD.POST, true, false, BaseModel.class,
                new NameValue("nick", nick),
                new NameValue("phone", phone)
        ).doRequest();
    }

    //修改手机号
    public static BaseModel upDateUserInfo(String nick, String phone, String cardno, String email, String hotel_code, String idcard) throws Exception {
        // Sends six profile fields in one modify call. Empty or null arguments are still included
        // as pairs.
        return BaseProtocol.createProtocol(buildUrl("/user/union/modify"),
                METHOD.POST, true, false, BaseModel.class,
                new NameValue("nick", nick),
                new NameValue("phone", phone),
                new NameValue("cardno", cardno),
                new NameValue("email", email),
                new NameValue("hotel_code", hotel_code),
                new NameValue("idcard", idcard)
        ).doRequest();
    }

    //更新昵称与身份证
    public static BaseModel upDateUserInfo(String idcard, String nick, boolean isEmail) throws Exception {
        // Parameter order is (idcard, nick), but the body sends nick first. The boolean gives this
        // overload a signature distinct from upDateUserInfo(String, String).
        return BaseProtocol.createProtocol(buildUrl("/user/union/modify"),
                METHOD.POST, true, false, BaseModel.class,
                new NameValue("nick", nick),
                new NameValue("idcard", idcard)
        ).doRequest();
    }

    //注销
    public static BaseModel userLogout() throws Exception {
        // No parameters. The session to end is whatever BaseProtocol attaches to the request.
        return BaseProtocol.createProtocol(buildUrl("/user/union/logout"),
                METHOD.POST, true, false, BaseModel.class
        ).doRequest();
    }

    //取消收藏
    public static BaseModel cancelFavorite(String hid) throws Exception {
        // Removes a favourite through the explicit POST overload. addFav below uses the default
        // overload with no parser.
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/cancelfavorite"),
                METHOD.POST, true, false, BaseModel.class,
                new NameValue("hid", hid)
        ).doRequest();
    }

    /**
     * Adds a favourite by hotel id and returns only the BaseModel status.
     */
    public static BaseModel addFav(String hid) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/addfavorite"),
                BaseModel.class, null,
                new NameValue("hid", hid)).doRequest();
    }


    //web上报
    public static BaseModel webReport(String loginName, String channelId, String action,
                                      String function, String runIndex, String version,
                                      String result, String networkType, String data,
                                      String updata, String errmsg) throws Exception {
        // Uses the overload with three boolean flags and a null parser. Several keys are renamed
        // on the wire: runIndex becomes "runidx", version becomes "cfg_version" and networkType
        // becomes "nettype".
        return BaseProtocol.createProtocol(buildUrl("/webcfg/v1/webreport"),
                METHOD.POST, true, true, false, BaseModel.class, null,
                new NameValue("loginname", loginName),
                new NameValue("channel_id", channelId),
                new NameValue("action", action),
                new NameValue("function", function),
                new NameValue("runidx", runIndex),
                new NameValue("cfg_version", version),
                new NameValue("result", result),
                new NameValue("nettype", networkType),
                new NameValue("data", data),
                new NameValue("updata", updata),
                new NameValue("errmsg", errmsg)
        ).doRequest();
    }

    /**
     * Sends the phone under "mobile" and decodes the reply into UpSmsResult.
     */
    public static UpSmsResult upSms(String phone) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/assist/sm/upsmsto"), UpSmsResult.class, null,
                new NameValue("mobile", phone))
                .doRequest();
    }

    /**
     * Queries the card password for one brand type.
     */
    public static CardPwd cardPwd(String brandType) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/webcfg/v1/querypasswd"), CardPwd.class, null,
                new NameValue("brandType", brandType))
                .doRequest();
    }

    /**
     * Returns the raw response text for a city and search type. The type argument is sent under
     * "stype".
     */
    public static String getBizBean(String cityName, String s_type) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotelsearch/v1/biz"), String.class, null,
                new NameValue("city", cityName),
                new NameValue("stype", s_type))
                .doRequest();
    }

    //V1版本的推荐列表接口
    public static String getSizBean(String cityName, String s_type) throws Exception {
        // Same two keys as getBizBean but a different path.
        return BaseProtocol.createProtocol(buildUrl("/innmall_recommend/v1/viewp"), String.class, null,
                new NameValue("city", cityName),
                new NameValue("stype", s_type))
                .doRequest();
    }

    /**
     * No parameters. Uses the explicit POST overload with both flags false and decodes into
     * CheckVersionBean.
     */
    public static CheckVersionBean checkVersion() throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/system/v1/checkversion"), METHOD.POST, true, false, CheckVersionBean.class
        ).doRequest();
    }

    /**
     * Returns the current user with no parameters, via default decoding.
     */
    public static User userInfo() throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/show"), User.class, null).doRequest();
    }


    /**
     * Loads the starting data for the phone-change flow. userModifyPhone performs the change
     * itself.
     */
    public static ModifyPhoneInitResult initModifyPhone() throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/user/union/basephonemsg"), ModifyPhoneInitResult.class, null).doRequest();
    }


    /**
     * Sends nick, password, phone, gender and the verification code as "vcode", and returns the
     * raw response String.
     */
    public static String userRegister(Register register) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/register"), String.class,
                null,
                new NameValue("nick", register.getNick()),
                new NameValue("password", register.getPassword()),
                new NameValue("phone", register.getPhone()),
                new NameValue("gender", register.getGender()),
                new NameValue("vcode", register.getCode())).doRequest();
    }

    /**
     * The boolean only selects this overload. Here the request sends inviteCode, idcard and
     * phoneVerifyCode instead of gender and vcode, and the reply is decoded into RegisterResult.
     */
    public static RegisterResult userRegister(Register register, boolean test) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/register"), RegisterResult.class,
                null,
                new NameValue("nick", register.getNick()),
                new NameValue("password", register.getPassword()),
                new NameValue("phone", register.getPhone()),
                new NameValue("inviteCode", register.getInviteCode()),
                new NameValue("idcard", register.getId()),
                new NameValue("phoneVerifyCode", register.getPhoneVerifyCode())).doRequest();
    }


    /**
     * Changes the password for a member number, sent under "cardno", with "oldpwd" and "newpwd".
     */
    public static BaseModel userChangePassword(String memNo, String oldPassword, String newPassword) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/modifypwd"), BaseModel.class,
                null,
                new NameValue("cardno", memNo),
                new NameValue("oldpwd", oldPassword),
                new NameValue("newpwd", newPassword)
        ).doRequest();
    }

    /**
     * Same as the three-argument overload plus a "phone" pair.
     */
    public static BaseModel userChangePassword(String phone, String memNo, String oldPassword, String newPassword) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/modifypwd"), BaseModel.class,
                null,
                new NameValue("phone", phone),
                new NameValue("cardno", memNo),
                new NameValue("oldpwd", oldPassword),
                new NameValue("newpwd", newPassword)
        ).doRequest();
    }

    /**
     * Resets a forgotten password with the SMS code, new password and a name. The shorter
     * overloads below use the same path with fewer keys.
     */
    public static BaseModel userModifyPassword(String phone, String code, String newPwd, String name) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/modifyforgetmsg"), BaseModel.class,
                null,
                new NameValue("phone", phone),
                new NameValue("code", code),
                new NameValue("newpwd", newPwd),
                new NameValue("name", name)
        ).doRequest();
    }

    /**
     * Same path without "name".
     */
    public static BaseModel userModifyPassword(String phone, String code, String newPwd) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/modifyforgetmsg"), BaseModel.class,
                null,
                new NameValue("phone", phone),
                new NameValue("code", code),
                new NameValue("newpwd", newPwd)
        ).doRequest();
    }

    /**
     * Needs the verification codes for both the old and the new number. Each is sent under its own
     * key.
     */
    public static BaseModel userModifyPhone(String oldPhone, String oldPhoneVerifyCode, String newPhone, String newPhoneVerifyCode) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/userchgphone"), BaseModel.class,
                null,
                new NameValue("oldPhone", oldPhone),
                new NameValue("oldVerifyCode", oldPhoneVerifyCode),
                new NameValue("newPhone", newPhone),
                new NameValue("newVerifyCode", newPhoneVerifyCode)
        ).doRequest();
    }

    /**
     * Same path with only phone and name. No code or new password is sent.
     */
    public static BaseModel userModifyPassword(String phone, String name) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/modifyforgetmsg"), BaseModel.class,
                null,
                new NameValue("phone", phone),
                new NameValue("name", name)
        ).doRequest();
    }

    /**
     * Requests a password SMS, with "act" selecting the kind of message. The debug line logs tag
     * "BaseModel" and "0".
     */
    public static BaseModel sendPasswordMsg(String phone, String act) throws Exception {
        Debug.log("BaseModel", 0 + "");
        return BaseProtocol.createProtocol(buildUrl("/user/union/sendpwdmsg"), BaseModel.class,
                null,
                new NameValue("phone", phone),
                new NameValue("act", act)
        ).doRequest();
    }

    /**
     * Same path without "act".
     */
    public static BaseModel sendPasswordMsg(String phone) throws Exception {
        Debug.log("BaseModel", 0 + "");
        return BaseProtocol.createProtocol(buildUrl("/user/union/sendpwdmsg"), BaseModel.class,
                null,
                new NameValue("phone", phone)
        ).doRequest();
    }

    /**
     * Sends only the phone to the forgot-password path, the smallest of the four calls to that
     * path.
     */
    public static BaseModel getNewPw(String memPhone) throws Exception {
        Debug.log("BaseModel", 0 +"");
        return BaseProtocol.createProtocol(buildUrl("/user/union/modifyforgetmsg"), BaseModel.class,
                null,
                new NameValue("phone", memPhone)
        ).doRequest();
    }

    /**
     * No parameters. Decodes into PullListResult by default handling.
     */
    public static PullListResult pullList() throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/system/v1/getpulllist"),
                PullListResult.class,
                null
        ).doRequest();
    }

    /**
     * No parameters. The reply is decoded as a UserAuthResult.
     */
    public static UserAuthResult unbindWeiXin() throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/v1/unbindingwx"), UserAuthResult.class, null).doRequest();
    }


    /**
     * Startup call with no parameters, decoded into AppStartInfo.
     */
    public static AppStartInfo openApp() throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/system/v1/iamcoming"), AppStartInfo.class, null).doRequest();
    }



    //=====================================================================
    // 抢房服务
    public static ActionParams grabInfo(
            String hid, String checkIn, String checkOut) throws Exception{
        // Sends hotel id and stay dates and decodes the reply into ActionParams without a parser.
        return BaseProtocol.createProtocol(
                buildUrl("/hotel/v1/clientgrab"),
                ActionParams.class, null,
                new NameValue("hid", hid),
                new NameValue("checkIn", checkIn),
                new NameValue("checkOut", checkOut)).doRequest();
    }

    //首页提示信息
    public static MainNotice homePage(double lat, double lnt) throws Exception{
        // Latitude and longitude are passed as doubles, not strings, so their text form is
        // produced by NameValue or BaseProtocol. MainNoticeParser decodes the reply.
        return BaseProtocol.createProtocol(
                buildUrl("/home/union/homepage"), MainNotice.class,
                new MainNoticeParser(),
                new NameValue("lat", lat),
                new NameValue("lnt", lnt)).doRequest();
    }

    //preferentialArea
    public static PreferentialAreaModel preferentialArea() throws Exception{
        // No parameters. Decodes into PreferentialAreaModel.
        return BaseProtocol.createProtocol(
                buildUrl("/home/union/preferentialArea"),
                PreferentialAreaModel.class,
                null
        ).doRequest();
    }

    /**
     * 搜索页的反馈
     */
    public static String AdwordsFeedback(String curcity, String city, String entry, String source, String keyword, ArrayList<String> keywordList, HashMap<String,String> result,String index, String uuid) throws Exception {
        // keywordList and result are passed as an ArrayList and a HashMap object. How they are
        // encoded is left to NameValue and BaseProtocol. Uses the overload with three boolean
        // flags and a null parser, and returns raw text.
        return BaseProtocol.createProtocol(
                buildUrl("/hotelsearch/v1/feedback"), METHOD.POST,true,false,false, String.class,null,
                new NameValue("curcity", curcity),
                new NameValue("city", city),
                new NameValue("entry", entry),
                new NameValue("source", source),
                new NameValue("keyword", keyword),
                new NameValue("keywordlist", keywordList),
                new NameValue("result", result),
                new NameValue("index", index),
                new NameValue("uuid", uuid)).doRequest();
    }

    //=====================================================================
    public static SignResult paySign(String total_fee) throws Exception{
        // Requests a payment signature for total_fee, forwarded as a String.
        return BaseProtocol.createProtocol(buildUrl("/innmallpay/alipay/trade/sign"),
                SignResult.class, null,
                new NameValue("total_fee", total_fee))
                .doRequest();
    }

    //钱包权益于支付列表
    public static UserWallet userWallet() throws Exception {
        // Loads the wallet and payment list with no parameters.
        return BaseProtocol.createProtocol(
                buildUrl("/innmallpay/walletlist"), UserWallet.class, null).doRequest();
    }

    ///innmallpay/wallet
    public static UserBalance userBalance() throws Exception {
         // Loads the balance with no parameters.
         return BaseProtocol.createProtocol(
                 buildUrl("/innmallpay/wallet"), UserBalance.class, null).doRequest();
    }



    ///innmallpay/detail?
    public static UserBalanceDetail userBalanceDetail() throws Exception {
        // Loads balance detail with no parameters.
        return BaseProtocol.createProtocol(
                buildUrl("/innmallpay/detail"), UserBalanceDetail.class, null).doRequest();
    }

    public static String commitComment(Comment comment) throws Exception {
        // The whole comment is serialized by comment.createCommitText and sent as one "comment"
        // pair. The reply is returned as raw text.
        return BaseProtocol.createProtocol(buildUrl("/innmall_comments/v1/add"), METHOD.POST,
                true,true,false, String.class,null,new NameValue("comment",comment.createCommitText())
        ).doRequest();

    }


    ///innmall_comments/v1/ragslist?
    public static TagsListModel getCommentTagList() throws Exception {
         // No parameters. TagsListParser builds the tag list.
         return BaseProtocol.createProtocol(
                 buildUrl("/innmall_comments/v1/ragslist"), TagsListModel.class, new TagsListParser()).doRequest();
    }

    public static CommentInfo getHotelCommentsList(String hid, String pagesize, String pagemax) throws Exception {
        // Paged hotel comments keyed by hid, with pagesize and pagemax forwarded, decoded by
        // CommentInfoParser.
        return BaseProtocol.createProtocol(
                buildUrl("/innmall_comments/v1/hotelist"), CommentInfo.class, new CommentInfoParser(),
                new NameValue("hid", hid),
                new NameValue("pagesize", pagesize),
                new NameValue("pagemax", pagemax)).doRequest();
    }

    public static StarHotelCropList starHotelCropList(String brandType) throws Exception{
        // Lists corporate accounts for one brand type, sent under the key "brand_type".
        return BaseProtocol.createProtocol(buildUrl("/highlevel/v1/corplist"),
                StarHotelCropList.class,null,
                new NameValue("brand_type",brandType)).doRequest();
    }

    public static StarHotelCropList starHotelCropUpdate(String brandType, Object binding) throws Exception{
        // binding is an Object, passed unconverted. The reply is the updated list in the same
        // StarHotelCropList type as the query.
        return BaseProtocol.createProtocol(buildUrl("/highlevel/v1/update_corplist"),
                StarHotelCropList.class,null,
                new NameValue("brand_type",brandType),
                new NameValue("binding",binding)).doRequest();
    }

    public static PayOptions payVerify(Order order) throws Exception {
        // Only the order's id is read and sent as "innerId". The reply lists the payment options.
        return BaseProtocol.createProtocol(buildUrl("/order/v1/payVerify"),
                PayOptions.class,null,
                new NameValue("innerId",order.getOrderId())
        ).doRequest();
    }

    public static PayCheckResult payCheck(Order order,
                                           String payMethod,
                                           String couponCode,
                                           String useCoupon) throws Exception {
        // Order id is sent as "id", and useCoupon as "isUseCoupon".
        return BaseProtocol.createProtocol(buildUrl("/innmallpay/pay/impay/imcoupon"),
                PayCheckResult.class,null,
                new NameValue("id",order.getOrderId()),
                new NameValue("payMethod",payMethod),
                new NameValue("couponCode",couponCode),
                new NameValue("isUseCoupon",useCoupon)
        ).doRequest();
    }

    /**
     * innnerId is sent as "id", price as "finalPrice" and couponCode as "couponCode". The reply is
     * a SignResult for the chosen method.
     */
    public static SignResult payCommit(String innnerId,
                                       String payMethod,
                                       String price,
                                       String couponCode,
                                       String useCoupon) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/innmallpay/pay/impay/select"),
                SignResult.class,null,
                new NameValue("id", innnerId),
                new NameValue("payMethod", payMethod),
                new NameValue("finalPrice", price),
                new NameValue("couponCode", couponCode),
                new NameValue("cashPrice", useCoupon)
        ).doRequest();
    }



    /**
     * Sends order id, channel type and final price to the unified-order path and decodes the reply
     * into WeixinPayParam.
     */
    public static WeixinPayParam weixinpayParam(String orderId,
                                                String channelType,
                                                String finalPrice) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/wxpay/pay/v1/unifiedOrder"),
                WeixinPayParam.class,null,
                new NameValue("order_id", orderId),
                new NameValue("channel_type",channelType),
                new NameValue("finalPrice",finalPrice)
        ).doRequest();
    }

    /**
     * Sends the order id as "innerId" and the price as "price".
     */
    public static UnionPayParam unionpayParam(String orderId, String finalPrice) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/innmallpay/ylspay/make"),
                UnionPayParam.class,null,
                new NameValue("innerId",orderId),
                new NameValue("price",finalPrice)
        ).doRequest();
    }

     /**
      * Forwards the payment result data under "content" together with the order id.
      */
     public static UnionPayParam unionpayBack(String orderId,String resultData) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/innmallpay/ylspay/payback"),
                UnionPayParam.class,null,
                new NameValue("innerId",orderId),
                new NameValue("content",resultData)
        ).doRequest();
     }


     //=====================================================================
     //钱包权益

     public static BalanceAmountModel getBalanceAmount(String cardNo) throws Exception {
         return BaseProtocol.createProtocol(buildUrl("/user/union/balanceamount"), BalanceAmountModel.class,
                 null,
                 new NameValue("cardNo",cardNo)).doRequest();
     }
    /**
     * No parameters. Decodes the balance help notice.
     */
    public static BalanceHelpModel getBalanceHelp() throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/balancenotice"), BalanceHelpModel.class,
                null).doRequest();
    }
    /**
     * Paged balance list. type is sent under "direction", and BalanceListParser builds the model.
     */
    public static BillingListModel getBalanceList(String cardNo,
                                                  String pageIndex,
                                                  String pageSize,
                                                  String type) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/user/union/balancelist"), BillingListModel.class,
                new BalanceListParser(),
                new NameValue("cardNo",cardNo),
                new NameValue("pageIndex",pageIndex),
                new NameValue("pageSize",pageSize),
                new NameValue("direction",type)).doRequest();
    }



    // 获取首页主题
    public static ThemeResult getThemes(String hotelType) throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/theme/v1/getThemeList"), ThemeResult.class,
                new AppThemeParser(),
                new NameValue("hotelType", hotelType)).doRequest();
    }
    /**
     * No parameters. Default decoding into GetActivityListResult.
     */
    public static GetActivityListResult getActivityList() throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/user/union/getActivityList"), GetActivityListResult.class,
                null).doRequest();
    }

    /**
     * No parameters. Default decoding into ActivitiesStatus.
     */
    public static ActivitiesStatus getActivitiesStatus() throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/user/union/getWeixinStatus"), ActivitiesStatus.class,
                null).doRequest();
    }

    /**
     * No parameters. Default decoding into GetLuckyMoneyResult.
     */
    public static GetLuckyMoneyResult getLuckyMoney() throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/user/union/givemewxmoney"), GetLuckyMoneyResult.class,
                null).doRequest();
    }

    /**
     * Posts the payment selection, with hotelType fixed to the literal "003" and accNo forwarded
     * unchanged.
     */
    public static WapPayHtmlResult getWapPayHtml(String orderId,
                                                 String innerId,
                                                 String type, String accNo) throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/innmallpay/pay/unionpay/select"), WapPayHtmlResult.class,
                null,
                new NameValue("txnAmt",orderId),
                new NameValue("innmallInnerId", innerId),
                new NameValue("orderId",type),
                new NameValue("hotelType","003"),
                new NameValue("accNo", accNo)).doRequest();
    }

    /**
     * Sends a single "signdata" pair whose value is always the empty string.
     */
    public static AlipayLoginSignResult getAlipayLoginSignContent() throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/user/union/getAlipayLoginSign"), AlipayLoginSignResult.class,
                null,
                new NameValue("signdata","")).doRequest();
    }

    /**
     * The only call here that passes false as the first boolean flag of the explicit POST
     * overload. The second flag is also false.
     */
    public static GetSplashImageModel getSplashImg() throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/node/v1/biz/startimg"), METHOD.POST, false, false, GetSplashImageModel.class).doRequest();
    }

    /**
     * No parameters. Returns the stored card history.
     */
    public static BankCardResult getBankCardHistory() throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/user/union/getUnionpayCardnoHistory"), BankCardResult.class,
                null).doRequest();
    }

    /**
     * Paged points detail. channelid is sent as "channelId", and PointDetailParser builds the
     * model.
     */
    public static PointDetailModel getUserPointDetail(String cardno, String channelid, String pageindex, String pagesize, String direction) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/innmallOrder/order/v1/getPoints"), PointDetailModel.class,
                new PointDetailParser(),
                new NameValue("cardno",cardno),
                new NameValue("channelId",channelid),
                new NameValue("pageIndex",pageindex),
                new NameValue("pageSize",pagesize),
                new NameValue("direction",direction)).doRequest();
    }

    /**
     * Same lat, lnt and city inputs as funnelUI, but a different path, decoded by
     * BraForm.BraParser.
     */
    public static BraForm brandUI(String lat, String lnt, String cityName) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/hotel_screening"), BraForm.class,
                new BraForm.BraParser(),
                new NameValue("lat", lat),
                new NameValue("lnt", lnt),
                new NameValue("city", cityName))
                .doRequest();
    }

    /**
     * No parameters. InviteCardParser builds the result.
     */
    public static InviteResult getInviteList() throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/innmallOrder/order/v1/getInviteInfo"), InviteResult.class,
                new InviteCardParser()
        ).doRequest();
    }

    /**
     * Sends the mobile number and invite code under "mobile" and "invite_code".
     */
    public static BaseModel sendInviteCard(String mobile, String inviteCode) throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/innmallOrder/order/v1/invite"), BaseModel.class,
                null,
                new NameValue("mobile", mobile),
                new NameValue("invite_code", inviteCode)
        ).doRequest();
    }
    /**
     * Posts the same keys to the same path as sendInviteCard and returns the same BaseModel.
     */
    public static BaseModel getLoginSmsCode(String mobile, String inviteCode) throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/innmallOrder/order/v1/invite"), BaseModel.class,
                null,
                new NameValue("mobile", mobile),
                new NameValue("invite_code", inviteCode)
        ).doRequest();
    }

    /**
     * Map-driven like reportShareResult: a null or empty map logs and returns null with no
     * request, and otherwise each entry becomes one pair in iteration order.
     */
    public static SelectAlix selectAlix(Map<String, Object> params) throws Exception {
        if (params == null || params.isEmpty()) {
            Logger.e("getShareInfo 参数为空");
            return null;
        }
        List<NameValue> list = new ArrayList<>();

        for(Map.Entry<String, Object> entry : params.entrySet()) {
            list.add(new NameValue(entry.getKey(), entry.getValue()));
        }

        return BaseProtocol.createProtocol(
                buildUrl("/order/v1/selectAlix"),
                SelectAlix.class,
                null,
                list
        ).doRequest();
    }
    /**
     * Same map handling. An empty map yields null, not a failed BaseModel, so callers must check
     * for null before reading a status.
     */
    public static BaseModel getPayResult(Map<String, Object> params) throws Exception{
        if (params == null || params.isEmpty()) {
            Logger.e("getShareInfo 参数为空");
            return null;
        }
        List<NameValue> list = new ArrayList<>();

        for(Map.Entry<String, Object> entry : params.entrySet()) {
            list.add(new NameValue(entry.getKey(), entry.getValue()));
        }
        return BaseProtocol.createProtocol(
                buildUrl("/order/v1/payResult"),
                BaseModel.class,
                null,
                list
        ).doRequest();
    }


    /**
     * Same map handling, logging under its own method name when the map is null or empty.
     */
    public static RatingCommentInfo getMyCommentReview(Map<String, Object> params) throws Exception{
        if (params == null || params.isEmpty()) {
            Logger.e("getMyCommentReview 参数为空");
            return null;
        }

        List<NameValue> list = new ArrayList<>();

        for(Map.Entry<String, Object> entry : params.entrySet()) {
            list.add(new NameValue(entry.getKey(), entry.getValue()));
        }

        return BaseProtocol.createProtocol(buildUrl("/order/v1/getmyreview"),
                RatingCommentInfo.class,
                null,
                list
        ).doRequest();
    }

    /**
     * Sends the order id as "innerId" with the floor and feature filters.
     */
    public static RoomLayout getRoomLayout(String orderId, String floor, String feature) throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/order/v1/hotelRoomRest"),
                RoomLayout.class, null,
                new NameValue("innerId", orderId),
                new NameValue("floor", floor),
                new NameValue("feature", feature))
                .doRequest();
    }

    /**
     * Here the order id goes under "orderId", not "innerId". roomNos is passed as a JSONArray
     * object.
     */
    public static RoomLayout submitRoomNos(String orderId, JSONArray roomNos) throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/order/v1/chooseMasterRoom"),
                RoomLayout.class, null,
                new NameValue("orderId", orderId),
                new NameValue("roomNos", roomNos))
                .doRequest();
    }

    /**
     * configCode is sent under the key "type".
     */
    public static ConfigResult getConfig(String configCode) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/hotel/union/copywritingRelated"),
                ConfigResult.class,
                null,
                new NameValue("type",configCode))
                .doRequest();
    }

    /**
     * No parameters. Decodes directly into the nested OrderVerifyInfo.VipUpgradeInfo type.
     */
    public static OrderVerifyInfo.VipUpgradeInfo getUserVipUpgradeCodes() throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/order/v1/upgradeVipCode"),
                OrderVerifyInfo.VipUpgradeInfo.class,
                null)
                .doRequest();
    }

    /**
     * orderId is sent as "upgradeVipCode". The other three values are fixed strings: remark "",
     * isUpgrade "true", isPay "false".
     */
    public static PayOptions payUserVipUpgradeCodes(String orderId) throws Exception {
        return BaseProtocol.createProtocol(buildUrl("/order/v1/payUpgradeVipCode"),
                PayOptions.class,
                null,
                new NameValue("upgradeVipCode",orderId),
                new NameValue("remark",""),
                new NameValue("isUpgrade","true"),
                new NameValue("isPay","false"))
                .doRequest();
    }

    /**
     * No parameters. Default decoding into MemberCardDetail.
     */
    public static MemberCardDetail getMemberCardDetail() throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/user/union/cardDetail"),
                MemberCardDetail.class,
                null).doRequest();
    }

    /**
     * The reply is built as MemberCardDetail and returned through the BaseModel type, so callers
     * need a cast to read card fields.
     */
    public static BaseModel cutMemberCard(String cardId) throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/user/union/cutCard"),
                MemberCardDetail.class,
                null,
                new NameValue("id", cardId)).doRequest();
    }

    /**
     * Sends the order id as "id" and decodes the signature reply into SimpleModel.
     */
    public static SimpleModel getLutongPaySign(String orderId) throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/innmallpay/csesteel/trade/sign"),
                SimpleModel.class,
                null,
                new NameValue("id", orderId)).doRequest();
    }

    /**
     * No parameters. Default decoding into MemberRight.
     */
    public static MemberRight getMemberRights() throws Exception{
        return BaseProtocol.createProtocol(buildUrl("/userhome/v1/member/rights"),
                MemberRight.class,
                null).doRequest();
    }

}
