/*
 * Builds and sends one server request. The createProtocol factories fill the fields; doRequest
 * then adds the common parameters, picks GET or POST, decrypts an encrypted answer and turns the
 * text into T. The fields do not change after construction, so one instance can be sent again with
 * the same parameters. buildUrl and getP are static helpers that read the global Constants.
 */
package com.selvavik.hotel.protocol;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.Function;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.http.Response;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.protocol.parser.CommonJsonParser;
import com.selvavik.hotel.protocol.parser.Parser;
import com.selvavik.hotel.tinker.util.InnmallAppContext;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One request to the app's server: a url from buildUrl, named parameters and the way the answer
 * is read. doRequest sends it through Caller and returns the answer as the given class: the raw
 * text for String, else through the given parser, or mapped by fastjson (CommonJsonParser) when
 * the parser is null.
 *
 * The three flags are handed to Caller.post in its own order (isdescription, isGzipCompress,
 * isPayOrder); Caller encrypts the form when the second is set and gzips it first when the third
 * is set too. The forms without flags send POST, encrypted. Function.CLOSE_ENCRYPT turns the
 * encryption off.
 */
public class BaseProtocol<T> {

    public enum METHOD {
        GET, POST
    }

    private String url;
    /**
     * These initial values are always overwritten, since the only constructor sets every field.
     */
    private METHOD method = METHOD.POST;
    private boolean isDescription = true;
    private boolean isGzipCompress = true;
    private boolean isPayOrder = false;
    private Class<T> clazz;
    private Parser parser;
    /**
     * Holds a private copy of the caller's parameters. doRequest copies it again before adding PP,
     * so repeated requests never stack PP entries.
     */
    private ArrayList<NameValue> params = new ArrayList<NameValue>();

    private BaseProtocol(String url, METHOD method, boolean isDescription, boolean isGzipCompress,
                         boolean isPayOrder, Class<T> clazz, Parser parser, List<NameValue> params) {
        this.url = url;
        this.method = method;
        this.isDescription = isDescription;
        this.isGzipCompress = isGzipCompress;
        this.isPayOrder = isPayOrder;
        this.clazz = clazz;
        this.parser = parser;
        // A null list, as from a null varargs array, leaves the request with none of its own
        // parameters.
        if (params != null) {
            this.params.addAll(params);
        }
    }

    private static List<NameValue> asList(NameValue... params) {
        // Arrays.asList wraps the varargs array without copying; the constructor then copies it,
        // so later changes to the array do not reach the request.
        return params == null ? null : Arrays.asList(params);
    }

    public static <T> BaseProtocol<T> createProtocol(String url, Class<T> clazz, Parser parser,
                                                     NameValue... params) {
        return new BaseProtocol<T>(url, METHOD.POST, true, true, false, clazz, parser, asList(params));
    }

    public static <T> BaseProtocol<T> createProtocol(String url, Class<T> clazz, Parser parser,
                                                     List<NameValue> params) {
        return new BaseProtocol<T>(url, METHOD.POST, true, true, false, clazz, parser, params);
    }

    public static <T> BaseProtocol<T> createProtocol(String url, METHOD method, boolean isDescription,
                                                     boolean isGzipCompress, Class<T> clazz,
                                                     NameValue... params) {
        // This form never takes a parser, so T is read by CommonJsonParser unless T is String.
        return new BaseProtocol<T>(url, method, isDescription, isGzipCompress, false, clazz, null,
                asList(params));
    }

    public static <T> BaseProtocol<T> createProtocol(String url, METHOD method, boolean isDescription,
                                                     Class<T> clazz, Parser parser, List<NameValue> params,
                                                     boolean isGzipCompress, boolean isPayOrder) {
        // In this form the two booleans come after params, unlike the form below; swapping them
        // silently changes how the form is sent.
        return new BaseProtocol<T>(url, method, isDescription, isGzipCompress, isPayOrder, clazz, parser,
                params);
    }

    public static <T> BaseProtocol<T> createProtocol(String url, METHOD method, boolean isDescription,
                                                     boolean isGzipCompress, boolean isPayOrder,
                                                     Class<T> clazz, Parser parser, NameValue... params) {
        return new BaseProtocol<T>(url, method, isDescription, isGzipCompress, isPayOrder, clazz, parser,
                asList(params));
    }

    /**
     * Constants.HOST followed by the path, without blanks around the path.
     */
    public static String buildUrl(String path) {
        // For example, buildUrl(" /hotel/detail ") gives Constants.HOST + "/hotel/detail", and a
        // null path gives HOST alone. No separator is added between the two parts.
        return Constants.HOST + (path == null ? "" : path.trim());
    }

    /**
     * 公共参数: who and what is asking. withLocation adds the last known position (lat, lnt).
     */
    public static JSONObject getP(boolean withLocation) {
        // Reads Constants at every call, so values changed since the last request go out with the
        // next one.
        JSONObject p = new JSONObject();
        p.put("p", Constants.p);
        p.put("uid", Constants.uid);
        p.put("uuid", Constants.uuid);
        p.put("imei", Constants.imei);
        p.put("mac", Constants.mac);
        p.put("platform", Constants.platform);
        p.put("version", Constants.CLIENT_VERSION);
        p.put("source", Constants.SOURCE);
        p.put("appName", Constants.appName);
        p.put("brand", Constants.BRAND);
        p.put("ptype", Constants.ptype);
        p.put("osVersion", Build.VERSION.RELEASE);
        p.put("netType", Constants.netType);
        p.put("scene", Constants.scene);
        p.put("city", Constants.city);
        // Position is added only when it is asked for, a location provider is set and the provider
        // has a location; otherwise lat and lnt are absent, not empty.
        if (withLocation && InnmallAppContext.locationProvider != null) {
            InnLocation location = InnmallAppContext.locationProvider.getLocation();
            if (location != null) {
                // Sent as decimal strings; for example, 31.23 becomes "31.23".
                p.put("lat", String.valueOf(location.getLatitude()));
                p.put("lnt", String.valueOf(location.getLongitude()));
            }
        }
        return p;
    }

    /**
     * Sends the request on the calling thread. The common parameters go with it as "PP".
     */
    @SuppressWarnings("unchecked")
    public T doRequest() throws Exception {
        ArrayList<NameValue> list = new ArrayList<NameValue>(params);
        // Every request carries the common parameters, without location, since getP(false) is
        // used.
        list.add(new NameValue("PP", getP(false)));

        Response response;
        boolean encrypted = false;
        if (method == METHOD.GET) {
            response = Caller.getInstance().get(url, list);
        } else {
            // Function.CLOSE_ENCRYPT (debug) sends every form in plain text.
            boolean encrypt = isGzipCompress && !Function.CLOSE_ENCRYPT;
            // Arguments go to Caller.post in its own order: isDescription, the encrypt flag,
            // isPayOrder. GET sends nothing encrypted, so its answer is never decrypted.
            response = Caller.getInstance().post(url, list, isDescription, encrypt, isPayOrder);
            encrypted = encrypt;
        }

        String result = response.asString();
        // An encrypted form may still get plain JSON back, so a body starting with { or [ is taken
        // as plain text and left as it is.
        if (encrypted && result != null && !result.startsWith("{") && !result.startsWith("[")) {
            result = Caller.decryptHttpRes(result);
        }

        if (clazz == String.class) {
            // String results skip parsing and may be null.
            return (T) result;
        }
        Parser p = parser != null ? parser : new CommonJsonParser(clazz);
        // A null body is parsed as zero bytes, so how that case ends depends on the parser.
        byte[] bytes = result == null ? new byte[0] : result.getBytes("UTF-8");
        return (T) p.parse(new ByteArrayInputStream(bytes));
    }
}
