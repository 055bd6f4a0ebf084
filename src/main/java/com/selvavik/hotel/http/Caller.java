/*
 * Sends the app's HTTP calls through OkHttp and prepares form data for its server. Every get and
 * post overload ends in httpRequest. httpRequest refreshes the proxy from the active network and
 * puts clear parameters into the query string for Get. For Post it puts them into a signed body,
 * optionally AES-encrypted and gzip-compressed. It adds the token and header parameters, and turns
 * a 2xx reply into a Response and any other status into an HttpException. postFile writes its own
 * multipart body with an optional re-encoded image, while the static helpers encode forms, build
 * small JSON objects, and encrypt or decrypt payloads with the shared KEY.
 */
package com.selvavik.hotel.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.BadNetworkException;
import com.selvavik.hotel.http.exception.HttpAuthException;
import com.selvavik.hotel.http.exception.HttpException;
import com.selvavik.hotel.http.exception.HttpRefusedException;
import com.selvavik.hotel.http.exception.HttpServerException;
import com.selvavik.hotel.log.debuglog.LogSourceFactory;
import com.selvavik.hotel.protocol.NameValue;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.AESCoder;
import com.selvavik.hotel.utility.Base64Coder;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.EncryptUtil;
import com.selvavik.hotel.utility.MD5;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class Caller {
    public static final String TAG = "Caller";

    public static final int OK = 200;
    public static final int NOT_MODIFIED = 304;
    public static final int BAD_REQUEST = 400;
    public static final int NOT_AUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int NOT_ACCEPTABLE = 406;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int BAD_GATEWAY = 502;
    public static final int SERVICE_UNAVAILABLE = 503;

    /**
     * Single shared instance handed out by getInstance; because mProxy lives on it, every caller
     * sees the proxy chosen by the latest detectProxy call.
     */
    private static Caller mCaller;

    private static final int RETRY_CONNET = 3;

    /**
     * Timeouts in milliseconds, 30 000 to connect and 50 000 to read; httpRequest and postFile
     * both apply them to a fresh OkHttpClient built for each call.
     */
    private static final int CONNECTION_TIMEOUT_MS = 30*1000;
    private static final int READ_TIMEOUT_MS = 50*1000;

    /**
     * Fetched once when the class is initialised and shared by encryptData and decryptHttpRes.
     */
    public static final String KEY = EncryptUtil.getKey();

    /**
     * Proxy for the current request; detectProxy resets it to null first, and a null value leaves
     * OkHttp to its own proxy selection.
     */
    Proxy mProxy;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static Caller getInstance() {
        if (mCaller == null) {
            mCaller = new Caller();
        }
        return mCaller;
    }

    public Response get(String url) throws Exception {
        return get(url, null);
    }

    public Response get(String url, boolean isEncodeMode) throws Exception {
        return get(url, null,isEncodeMode);
    }

    public Response get(String url, ArrayList<NameValue> list) throws Exception {
        return get(url, list, false);
    }

    /**
     * The list goes to httpRequest as clearParams, so it ends up in the query string; the flag
     * fills the isEncodeParams slot.
     */
    public Response get(String url, ArrayList<NameValue> list, boolean isEncodeMode) throws Exception {
        return httpRequest(url, null, list, null, isEncodeMode, "Get",null,null,false,false);
    }

    /**
     * Here encodeList is sent as request headers rather than query parameters, while clearList
     * still goes into the URL; the gzip flag, time and sign are passed into the isEncodeParams,
     * time and sign slots as given.
     */
    public Response get(String url, ArrayList<NameValue> encodeList, ArrayList<NameValue> clearList, boolean isGzipCompress, String time, String sign) throws Exception {
        return httpRequest(url, encodeList, clearList, null, isGzipCompress, "Get",time,sign,false,false);
    }

    public Response post(String url) throws Exception {
        return post(url, null);
    }

    public Response post(String url, ArrayList<NameValue> formParams) throws Exception {
        return post(url, formParams, false, false);
    }

    public Response post(String url, ArrayList<NameValue> formParams, boolean isDescription) throws Exception{
        return post(url,formParams,isDescription,false);
    }

    /**
     * Form parameters are URL-encoded by format and then wrapped by wrapEncrypt, with
     * isdescription choosing encryption and isGzipCompress choosing gzip before it.
     */
    public Response post(String url, ArrayList<NameValue> formParams, boolean isdescription,boolean isGzipCompress) throws Exception {
        return httpRequest(url, null, formParams, null, false, "Post",null,null,isdescription,isGzipCompress);
    }

    public Response post(String url, ArrayList<NameValue> formParams, boolean isdescription,boolean isGzipCompress,boolean isPayOrder) throws Exception {
        return httpRequest(url, null, formParams, null, isdescription, "Post",null,null,isGzipCompress,isPayOrder);
    }

    public Response post(String url,String params, boolean isdescription) throws Exception {
        return post(url,params,isdescription,false);
    }

    /**
     * Sends a prebuilt parameter string; it is not URL-encoded by format but still goes through
     * wrapEncrypt, whose data field encodes it once.
     */
    public Response post(String url,String params, boolean isdescription,boolean isPayOrder) throws Exception {
        return httpRequest(url,null,null,params,false,"Post",null,null,isdescription,isPayOrder);

    }

    /**
     * @param params 作为请求头发送
     * @param clearParams 作为请求参数发送
     * @param isDescription 是否加密params
     * @param isGzipCompress 是否对加密的params再进行gzip压缩
     */
    public Response httpRequest(String url, ArrayList<NameValue> params, ArrayList<NameValue> clearParams, String postContent, boolean isEncodeParams, String method, String time, String sign, boolean isDescription, boolean isGzipCompress) throws Exception {
        // Runs first so the client built below picks up the proxy for the current network.
        detectProxy();
        Response res = null;
        String requestWapHeader = "";
        String ori_url = url;
        String paramString = "";
        try {
            // With neither clear parameters nor a post string, a Get keeps its URL unchanged; a
            // non-null but empty list instead gives an empty paramString and, for Get, a bare
            // trailing '?' or '&'.
            if ( (clearParams == null) && (TextUtils.isEmpty( postContent )) )
                paramString = "";
            else {
                // clearParams wins when both are given, and postContent is then ignored.
                if (clearParams != null)
                    paramString = format(clearParams, "UTF-8");
                else if (!TextUtils.isEmpty( postContent )) {
                    paramString = postContent;
                }

                if (TextUtils.equals( method, "Get" ) ) {
                    // Example: '/api?x=1' with paramString 'y=2' becomes '/api?x=1&y=2', while
                    // '/api' becomes '/api?y=2'.
                    if (url.contains("?"))
                        url = url + "&" + paramString;
                    else {
                        url = url + "?" + paramString;
                    }
                    // requestWapHeader is only filled in debug builds; it feeds the net log on
                    // failure and is handed to Response on success.
                    if (Constants.DEBUG) {
                        requestWapHeader = "[" + TimeUtil.getNowYMDHMSString() + "] "+ url+"\n";
                    }
                    Debug.log(TAG, Util.linkString("=====request http ", method, "========\n", ori_url, "\n", paramString));
                }
                else if ("Post".equalsIgnoreCase(method)) {

                    if (Constants.DEBUG) {
                        requestWapHeader = "[" + TimeUtil.getNowYMDHMSString() + "] "+ ori_url+"\n"+paramString+"\n";
                    }
                    Debug.log(TAG, Util.linkString("=====request http ", method, "========\n", ori_url, "\noriParam:",paramString, "\nencrypt:", paramString));
                    // The body sent is the wrapped form, not the original parameters, so the
                    // server receives time, sign, data and possibly mode fields.
                    paramString = wrapEncrypt(paramString,isDescription,isGzipCompress);
                    Debug.log(TAG, Util.linkString("=====request http ", method, "========\n", ori_url, "\nencrypt:", paramString));
                }
            }
            URL requestUrl = new URL(url);

            Request.Builder requestBuilder = new Request.Builder();

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .proxy( mProxy )
                    .connectTimeout(CONNECTION_TIMEOUT_MS,TimeUnit.MILLISECONDS)
                    .readTimeout( READ_TIMEOUT_MS,TimeUnit.MILLISECONDS )
                    .build();

            // Setting Accept-Encoding explicitly makes OkHttp leave a gzip reply body compressed,
            // so decoding falls to whoever reads the body; header replaces earlier values while
            // addHeader appends.
            requestBuilder
                    .url(requestUrl)
                    .header( "Accept-Encoding", "gzip" )
                    .addHeader( "User-Agent", "I LOVE INNMALL" )
            ;

            // The shared token is sent as the raw Authorization value, with no scheme prefix added
            // here.
            if (!TextUtils.isEmpty( Constants.TOKEN )) {
                requestBuilder.addHeader( "Authorization", Constants.TOKEN );
            }

            // Each header parameter with a non-null value becomes a header via toString; null
            // values are skipped and repeated names are added as extra values rather than
            // replacing earlier ones.
            if (Util.getListSize( params ) > 0) {
                for (NameValue nameValue : params) {
                    if (nameValue.getValue()!=null){
                        requestBuilder.addHeader( nameValue.getName(),nameValue.getValue().toString() );
                    }

                }
            }


            if (TextUtils.equals( "Post",method ) ) {
                if (!TextUtils.isEmpty( paramString )) {

                    // The wrapped string is sent as an application/x-www-form-urlencoded body.
                    requestBuilder.post( RequestBody.create( MEDIA_TYPE_URLENCODE,paramString ) );
                }
            }

            Call call = okHttpClient.newCall( requestBuilder.build() );

            // execute blocks the calling thread until the reply headers arrive or a timeout fires,
            // so on Android this has to run off the main thread.
            okhttp3.Response httpResponse = call.execute();
            Debug.log( TAG, httpResponse.toString() );
            int code = httpResponse.code();
            // Any 2xx code counts as success; every other code, 304 included, raises an
            // HttpException carrying that code.
            if (code >= 200 && code < 300) {
                res = new Response(requestWapHeader, httpResponse );
            } else {
                if (Constants.DEBUG)
                    LogSourceFactory.createNetLogSource().writeLog(requestWapHeader+"\n请求结果:"+code);
                throw new HttpException( code );
            }

        } catch (ClientProtocolException e) {
            if (Constants.DEBUG)
                LogSourceFactory.createNetLogSource().writeLog(requestWapHeader+"\n请求失败:"+"ClientProtocolException");
            throw new BadNetworkException();
        } catch (IOException e) {
            if (Constants.DEBUG)
                LogSourceFactory.createNetLogSource().writeLog(requestWapHeader+"\n请求失败:"+"IOException");
            Debug.error(TAG,e.toString());
            throw new BadNetworkException();
        } catch (Exception e) {
            if (Constants.DEBUG)
                LogSourceFactory.createNetLogSource().writeLog(requestWapHeader+"\n请求失败:"+ e.toString());
            Debug.error(TAG,e.toString());
            throw e;
        }

        // res is set here, because every non-2xx path has thrown.
        return res;
    }

    /**
     * Builds a query string with names and values URL-encoded in the given charset; a null value
     * becomes empty, so (q, 'a b'), (n, null) gives 'q=a+b&n=' and an empty list gives ''.
     */
    public static String format(ArrayList<NameValue> parameters, String encoding) throws Exception {
        StringBuilder result = new StringBuilder();
        for (NameValue parameter : parameters) {
           String encodedName = URLEncoder.encode(parameter.getName(),encoding);

            Object objValue = parameter.getValue();
            String encodedValue = null;
            if(objValue!=null){
                encodedValue = URLEncoder.encode(objValue.toString(),encoding);
            }
            else {
                encodedValue = "";
            }
            // The separator goes only between pairs, so there is no leading or trailing '&'.
            if (result.length() > 0)
                result.append("&");
            result.append(encodedName);
            result.append("=");
            result.append(encodedValue);
        }
        return result.toString();
    }

    /**
     * Uploads form fields plus an optional image as multipart/form-data with a boundary written by
     * hand, and returns the reply whatever its status code.
     */
    public Response postFile(final String url,final List<NameValue> params ,final String picKey,final String picPath,final String picMimeType,boolean isEncoded) throws Exception{
        Debug.log(TAG+" -- postFile",url);
        Debug.log(TAG+" -- postFile -- path:",picPath);
        detectProxy();
        URL requestUrl = new URL(url);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout( READ_TIMEOUT_MS,TimeUnit.MILLISECONDS )
                .connectTimeout(CONNECTION_TIMEOUT_MS,TimeUnit.MILLISECONDS)
                .proxy( mProxy )
                .build();

        Request.Builder requestBuilder = new Request.Builder()
                .header( "Connection", "Keep-Alive" )
                .addHeader( "Accept-Encoding", "gzip" )
                .addHeader( "Content-Type", "multipart/form-data;boundary=------------------319831265358979362846" )
                .url(requestUrl)
                ;

        if (!TextUtils.isEmpty( Constants.TOKEN )) {
            requestBuilder.addHeader( "Authorization", Constants.TOKEN );
        }


        // contentType returns null because the multipart type and boundary come from the explicit
        // Content-Type header above.
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return null;
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                 /**
                  * 封装表单数据
                  */
                 {
                     // Opening delimiter; each field part below ends with another delimiter, so
                     // parts stay separated even when no image follows.
                     bufferedSink.write( "--------------------319831265358979362846\r\n".getBytes() );
                     StringBuilder stringBuilder = new StringBuilder();
                     // Fields with null values are left out; other values are appended through
                     // their toString form, and getBytes encodes the text with the platform
                     // default charset.
                     for (NameValue value : params) {
                         if (value.getValue()!=null) {
                             stringBuilder
                                     .append( "Content-Disposition: form-data; name=\"" ).append( value.getName() ).append( "\"" )
                                     .append( "\r\n" )
                                     .append( "\r\n" )
                                     .append( value.getValue() )
                                     .append( "\r\n--------------------319831265358979362846\r\n" );
                         }
                     }
                     bufferedSink.write( stringBuilder.toString().getBytes() );
                 }

                 /**
                  * 封装图片数据
                  */
                 {
                     // Without a path only the closing delimiter is written, so the body holds
                     // just the fields.
                     if ( !(TextUtils.isEmpty( picPath )) ){

                         // Field name 'pic' and type image/png are used when the caller passes no
                         // key or MIME type.
                         String name = "pic";
                         if (!TextUtils.isEmpty( picKey )) {
                             name = picKey;
                         }
                         String mimeType = "image/png";
                         if (!TextUtils.isEmpty( picMimeType )) {
                             mimeType = picMimeType;
                         }

                         // The full local path is sent as the filename.
                         String headString = "Content-Disposition: form-data; name=\"" + name
                                 + "\";filename=\""
                                 + picPath + "\"\r\n";
                         bufferedSink.write( headString.getBytes() );
                         String typeString = "Content-Type: " + mimeType + "\r\n";
                         bufferedSink.write( typeString.getBytes() );

                         bufferedSink.write( "\r\n".getBytes() );
                         // The image is decoded and re-encoded before upload, so the bytes sent
                         // differ from the file on disk.
                         byte[] bmData = compressBM(picPath);
                         Debug.log( TAG+" -- postFile -- pic length:",""+bmData.length);
                         bufferedSink.write( bmData );
                         bufferedSink.write( "\r\n".getBytes() );
                         //Boundary分隔
                         bufferedSink.write( "--".getBytes() );
                         bufferedSink.write( "------------------319831265358979362846".getBytes() );
                         bufferedSink.write( "\r\n".getBytes() );
                         bufferedSink.write( "--------------------319831265358979362846--\r\n".getBytes() );
                     } else {
                         bufferedSink.write( "--------------------319831265358979362846--\r\n".getBytes() );
                     }
                 }
            }
        };
        requestBuilder.post( requestBody );
        Call call = okHttpClient.newCall( requestBuilder.build() );
        okhttp3.Response httpResponse = call.execute();
        Debug.log("UPLOAD FILE CODE:",httpResponse.code()+"");
        return new Response( httpResponse );
    }


    /**
     * Loads the bitmap through Util and converts it back to bytes, passing the sizing and quality
     * arguments straight to those helpers.
     */
    private byte[] compressBM(String path) {
        Bitmap bitmap = Util.getBitmapFromLocal( path,640 );
        return Util.bitmap2byte( bitmap, 80 );
    }

    /**
     * Runs before every request: it clears mProxy, then sets an HTTP proxy only on an available
     * mobile connection for which the system reports a default proxy host; Wi-Fi, no network or no
     * host leave it null.
     */
    private void detectProxy() {
        mProxy = null;
        ConnectivityManager cm = (ConnectivityManager) InnmallAppContext.context
                .getSystemService( Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
        if (mNetworkInfo == null
                || !mNetworkInfo.isAvailable()
                || mNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE)
            return;
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();

        if (host == null)
            return;
        InetSocketAddress socketAddress = new InetSocketAddress(host, port);
        mProxy = new Proxy(java.net.Proxy.Type.HTTP, socketAddress);
    }

    /**
     * Returns the connection's input stream, wrapped in a GZIPInputStream when Content-Encoding
     * mentions gzip; a missing header or any other encoding gives the raw stream.
     */
    public static InputStream getUngzippedContent(HttpURLConnection connection)
            throws IOException {
        InputStream responseStream = connection.getInputStream();
        if (responseStream == null) {
            return responseStream;
        } else {
            String contentEncoding = connection.getContentEncoding();
            if (contentEncoding == null) {
                return responseStream;
            }
            if (contentEncoding.contains("gzip")) {
                responseStream = new GZIPInputStream(responseStream);
            }
            return responseStream;
        }
    }

    private void HandleResponseStatusCode(int i) throws HttpException {
        String m = getCause(i);
        Debug.log(TAG, "responseCode:" + i);
        switch (i) {
        case OK:
            break;
        case INTERNAL_SERVER_ERROR:
        case BAD_GATEWAY:
        case SERVICE_UNAVAILABLE:
            throw new HttpServerException(m, i);
        case FORBIDDEN:
            throw new HttpRefusedException(m, i);
        case NOT_AUTHORIZED:
            throw new HttpAuthException(m, i);
        case NOT_MODIFIED:
        case NOT_ACCEPTABLE:
        case BAD_REQUEST:
        case NOT_FOUND:
        default:
            throw new HttpException(m, i);
        }

    }

    private static String getCause(int statusCode) {
        String cause = "";
        switch (statusCode) {
        case INTERNAL_SERVER_ERROR:
            cause = "服务器出现错误！";
            break;
        case FORBIDDEN:
            cause = "禁止访问！";
            break;
        case NOT_AUTHORIZED:
            cause = "未授权！请重新登录";
            break;
        case NOT_MODIFIED:
            cause = null;
            break;
        case BAD_REQUEST:
            cause = "错误请求!";
            break;
        case NOT_FOUND:
            cause = "找不到资源！";
            break;
        case NOT_ACCEPTABLE:
            cause = "请求出错！";
            break;
        case BAD_GATEWAY:
            cause = "找不到服务器！";
            break;
        case SERVICE_UNAVAILABLE:
            cause = "服务器出错！";
            break;
        }
        return statusCode + ":" + cause;
    }

    //用于https证书验证
    static TrustManager[] xtmArray = new MytmArray[]{new MytmArray()};
    static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            //判断是否需要对主机名进行认证
            return true;
        }
    };
    /**
     * Media type for the Post body built in httpRequest.
     */
    public static final MediaType MEDIA_TYPE_URLENCODE = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * 是否对params进行加密
     */
    public String wrapEncrypt(String params,boolean isEncrypt,boolean isGzip) throws Exception {

        StringBuilder encryptParams = new StringBuilder();
        String time = String.valueOf(System.currentTimeMillis());
        String realParam = params;
        if (isEncrypt) {
            realParam = encryptData(params,isGzip);
        }
        String sign = sign( realParam, time);

        encryptParams.append( "time" ).append( "=" ).append(time).append( "&" )
                .append("sign").append( "=" ).append( sign )
                ;

        // An empty payload leaves out the data field, but time and sign are still sent.
        if (!TextUtils.isEmpty( realParam )) {
            encryptParams
            .append( "&" )
            .append( "data" ).append( "=" ).append( URLEncoder.encode( realParam, "UTF-8" ) );
        }
        // mode is 'plain' without encryption and 'gzip_encrypt' with both flags; encryption
        // without gzip sends no mode field.
        if (!isEncrypt){
            encryptParams
            .append( "&" )
            .append( "mode" ).append( "=" ).append("plain");
        }

        else if (isEncrypt && isGzip) {
            encryptParams
                    .append( "&" )
                    .append( "mode" ).append( "=" ).append("gzip_encrypt");
        }

        return encryptParams.toString();
    }

    /**
     *
     * @param values 对于第偶数个参数依次为key value 用于组成json键值对
     * @return
     * @throws Exception
     */
    public static String jsonKeyValue(String... values) throws Exception {
        JSONObject jsonObject = new JSONObject();
        int i =0;
        String key = null;
        if (values!=null && values.length>0){
            for (String s : values) {
                if (i==0){
                    i = 1-i;
                    key = s;
                    continue;
                }
                if (i==1){
                    if (key!=null && !TextUtils.isEmpty( s )){
                        jsonObject.put( key,s );
                    }
                    i = 1-i;
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * Joins payload, timestamp and a fixed salt with Util.linkString, hashes the result with MD5
     * and keeps the characters at indexes 5 to 9, giving five characters of the digest string.
     */
    private String sign(String realParam, String time) throws Exception {
        String midString =   Util.linkString(realParam,time,"SIGN_SALT_PLACEHOLDER");
        String signResult = MD5.getMD5( midString);
        return signResult.substring(5,10);
    }

    public static String encryptData(String params) throws Exception {
        return encryptData( params,false );
    }

    /**
     * Optionally gzips, then AES-encrypts with KEY and Base64-encodes the text; null or empty
     * input is returned as is. Without gzip the text becomes bytes in the platform default
     * charset.
     */
    public static String encryptData(String params,boolean isGzip) throws Exception {
        if (!TextUtils.isEmpty( params )) {
            byte[] bytes;
            if (isGzip)
                bytes = AESCoder.encryptTobyte( Util.gzipCompressText(params), KEY);
            else
                bytes = AESCoder.encryptTobyte(  params.getBytes(), KEY);
            byte[] encode = Base64Coder.encode( bytes );
            return new String( encode );
        }
        return params;
    }

    /**
     * Reverses the response encoding: Base64 decode, AES decrypt with KEY, then gunzip, so it only
     * succeeds for replies compressed before encryption. On any failure it logs and returns the
     * input unchanged instead of throwing.
     */
    public static String decryptHttpRes(String resFromKen) throws Exception {

        try {
            byte[] base64bytes = Base64Coder.decode(resFromKen);
            byte[] bytes2 = AESCoder.decryptByte(base64bytes, KEY);
            InputStream inputStream = new GZIPInputStream(
                    new ByteArrayInputStream(bytes2));
            String res = Util.streamToString(inputStream);
            Debug.json(TAG, res);
            return res;
        } catch (Exception e) {
            Debug.error(TAG, "decryptHttpRes() ==== 解密失败====");
        }
        return resFromKen;
    }

}
