/*
 * Sends ACRA crash reports to a fixed logging endpoint over plain HTTP as a form-encoded POST.
 * AcraInit registers an instance as ACRA's sender, and ACRA then calls send. send flattens the
 * report with remap, builds the request with generateHttpPost and convertParamsToString, and runs
 * it on a client from generateHttpClient. sendCustomData takes the same request and status path
 * for a single free-text string. Every send builds its own client, and SocketTimeOutRetryHandler
 * raises that client's socket timeout across retries.
 */
package com.selvavik.hotel.log;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Preferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class MaopaoLogSender implements ReportSender {
    private String url;
    
    /**
     * Connect and read timeouts are in milliseconds; the read timeout is only the starting value,
     * which the retry handler doubles on each retry.
     */
    private static final int CONNTECTION_TIME_OUT = 5 * 1000;
    private static final int SOCKET_TIME_OUT = 5 * 1000;
    /**
     * Compared with executionCount using <=, so up to three retries can follow the first attempt.
     */
    private static final int MAX_RETRIES = 3;
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Report key whose value, when present, is parsed line by line into extra request headers in
     * generateHttpPost.
     */
    private static final String CUSTOM_DATA_FIELD = "CUSTOM_DATA";
    
    public MaopaoLogSender(String url) {
        this.url = url;
    }
    
    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        // Stores the current client version under lastversion only when nothing is stored yet, so
        // the first stored value is kept on every later report.
        if (TextUtils.isEmpty(Preferences.getString(InnmallAppContext.context, "lastversion", ""))) {
            Preferences.saveString(InnmallAppContext.context, "lastversion", Constants.CLIENT_VERSION);
        }
        // Flattens the report to string keys before the request body is built.
        Map<String, String> finalReport = remap(report);
        Log.d(ACRA.LOG_TAG, "Sending request to:" + url);
        try {
            HttpClient httpClient = generateHttpClient();
            HttpPost postRequest = generateHttpPost(url, finalReport);
            
            // Execute request
            HttpResponse response = httpClient.execute(postRequest, new BasicHttpContext());
            if (response != null) {
                StatusLine status = response.getStatusLine();
                if (status != null) {
                    String statusCode = Integer.toString(response.getStatusLine().getStatusCode());

                    // If response is NOT OK, throw Exception
                    if (statusCode.startsWith("4") || statusCode.startsWith("5")) {
                        throw new IOException("Host returned error code:" + statusCode);
                    }
                }

                // The whole body is read, but only its first 200 characters are logged.
                String returnStr = EntityUtils.toString(response.getEntity());
                Log.d(ACRA.LOG_TAG, "HTTP " + ((status != null) ? status.getStatusCode() : "NoStatusLine#noCode") + " - Returning value:"
                        + returnStr.substring(0, Math.min(returnStr.length(), 200)));
            } else {
                Log.d(ACRA.LOG_TAG, "HTTP no Response.");
            }
        } catch (IOException e) {
            // IOException, including the error status raised above, reaches ACRA as
            // ReportSenderException; any other exception is only logged, and send returns
            // normally.
            throw new ReportSenderException("Error while sending report.", e);
        } catch (Exception e) {
            Log.d(ACRA.LOG_TAG, e.toString());
        }
    }
    
    private Map<String, String> remap(Map<ReportField, String> report) {
        // Uses the configured field list and falls back to ACRA's default fields when it is empty;
        // a field missing from the report is put with a null value.
        ReportField[] fields = ACRA.getConfig().customReportContent();
        if (fields.length == 0) {
            fields = ACRAConstants.DEFAULT_REPORT_FIELDS;
        }

        final Map<String, String> finalReport = new HashMap<String, String>(report.size());
        for (ReportField field : fields) {
            finalReport.put(field.toString(), report.get(field));
            if(Constants.DEBUG){
                Log.e("ACRA", report.get(field));
            }
        }
        return finalReport;
    }
    
    /**
     * Builds a fresh client with its own params object on every call, so the timeout doubling done
     * by the retry handler never carries over to the next report; only the http scheme is
     * registered, on port 80.
     */
    private static HttpClient generateHttpClient() { 
        HttpParams params = new BasicHttpParams(); 
        HttpConnectionParams.setConnectionTimeout(params, CONNTECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIME_OUT);
        HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);
        
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        
        DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);
        // The handler gets the same params instance the client reads, so the timeout it raises
        // applies to the next attempt on this client.
        httpClient.setHttpRequestRetryHandler(new  SocketTimeOutRetryHandler(params, MAX_RETRIES));
        return httpClient;
    } 
    
    private HttpPost generateHttpPost(String url, Map<String, String> finalReport) {
        String sUrl = url.startsWith("http://") ? url : "http://" + url;
        
        HttpPost request = new HttpPost(sUrl);
        request.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        request.setHeader("Accept-Encoding", "gzip");
        // Each CUSTOM_DATA line of the form key = value becomes a header; lines without " = " are
        // skipped, and a line like a = b = c uses only a and b.
        if(finalReport.containsKey(CUSTOM_DATA_FIELD)) {
            String customStr = finalReport.get(CUSTOM_DATA_FIELD);
            String[] arrs = customStr.split("\n");
            for(String arr : arrs) {
                String[] custom = arr.split(" = ");
                if(custom.length > 1) request.setHeader(custom[0], custom[1]);
            }
        }
        // Set after the custom headers, so setHeader replaces any custom header that is also named
        // uid or UserAgent.
        request.setHeader("uid", Constants.uid);
        request.setHeader("UserAgent", Constants.p);
       
        String params = convertParamsToString(finalReport);
        try {
            request.setEntity(new StringEntity(params, HTTP.UTF_8));
        } catch (UnsupportedCharsetException e) {
            Log.e(ACRA.LOG_TAG, "catch an UnsupportedCharsetException while construct a StringEntity using the params:" + params);
        } 
        return request;
    }
    
    /**
     * Posts one string as the info field to the fixed endpoint. Unlike send, exceptions other than
     * IOException reach the caller unchanged, and an error status arrives as
     * ReportSenderException.
     */
    public static void sendCustomData(String info) throws Exception {
        HttpPost request = new HttpPost("http://log.example/assist/log/v2.0/posterror");
        request.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        request.setHeader("Accept-Encoding", "gzip");
        request.setHeader("uid", Constants.uid);
        request.setHeader("UserAgent", Constants.p);
        // The one-argument URLEncoder.encode uses the platform default charset; the encoded text
        // is then put into a UTF-8 StringEntity.
        request.setEntity(new StringEntity("info=" + URLEncoder.encode(info), HTTP.UTF_8));
        HttpClient httpClient = generateHttpClient();
        Log.d(ACRA.LOG_TAG, "Sending request to:" + "http://log.example/assist/log/v2.0/posterror");
        try {
            // Execute request
            HttpResponse response = httpClient.execute(request, new BasicHttpContext());
            if (response != null) {
                StatusLine status = response.getStatusLine();
                if (status != null) {
                    String statusCode = Integer.toString(response.getStatusLine().getStatusCode());

                    // If response is NOT OK, throw Exception
                    if (statusCode.startsWith("4") || statusCode.startsWith("5")) {
                        throw new IOException("Host returned error code:" + statusCode);
                    }
                }

                String returnStr = EntityUtils.toString(response.getEntity());
                Log.d(ACRA.LOG_TAG, "HTTP " + ((status != null) ? status.getStatusCode() : "NoStatusLine#noCode") + " - Returning value:"
                        + returnStr.substring(0, Math.min(returnStr.length(), 200)));
            } else {
                Log.d(ACRA.LOG_TAG, "HTTP no Response.");
            }
        } catch (IOException e) {
            throw new ReportSenderException("Error while sending report.", e);
        }   
    }
    
    /**
     * Writes every non-null key as LOG_FIELD:, the key, a newline, LOG_CONTENT:, a newline and the
     * value, with key and value URL-encoded and a null value written as empty. Because result
     * already holds info= before the loop, the blank-line separator comes before every entry, the
     * first included: a single entry A to 1 gives info=, two newlines, LOG_FIELD:A, newline,
     * LOG_CONTENT:, newline, 1. Entry order follows the map's iteration order.
     */
    private String convertParamsToString(Map<?, ?> parameters) {
        StringBuilder result = new StringBuilder();
        result.append("info=");
        for (Object parameter : parameters.keySet()) {
            if (parameter == null)
                continue;

            try {
                if (result.length() != 0)
                    result.append("\n\n");
                Object parameterValue = parameters.get(parameter);
                parameterValue = parameterValue == null ? "" : parameterValue;
                result.append("LOG_FIELD:");
                result.append(URLEncoder.encode(parameter.toString(), HTTP.UTF_8));
                result.append('\n');
                result.append("LOG_CONTENT:");
                result.append('\n');
                result.append(URLEncoder.encode(parameterValue.toString(), HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                Log.e(ACRA.LOG_TAG, "catch an UnsupportedEncodingException while key=" + parameter.toString());
            }
        }
        return result.toString();
    }
    
    /**
     * ACRA is initialized first, and only then is its reporter given this sender, which replaces
     * the senders it had.
     */
    public static void AcraInit(Application application) {
        ReportSender sender1 = new MaopaoLogSender("http://log.example/assist/log/v2.0/posterror");
        ACRA.init(application);
        ACRA.getErrorReporter().setReportSender(sender1);
    }
    
    /**
     * Retries only after a SocketTimeoutException and doubles the shared socket timeout before
     * each retry.
     */
    static class SocketTimeOutRetryHandler implements HttpRequestRetryHandler {

        private final int maxNrRetries;
        private final HttpParams httpParams;

        private SocketTimeOutRetryHandler(HttpParams httpParams, int maxNrRetries) {
            this.httpParams = httpParams;
            this.maxNrRetries = maxNrRetries;
        }

        /**
         * Starting from 5000 ms, the timeout becomes 10000, 20000 and then 40000 for
         * executionCount 1, 2 and 3; a timeout on the fourth attempt, or any other IOException,
         * returns false.
         */
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            if(exception instanceof SocketTimeoutException) {
                if(executionCount <= maxNrRetries) {
                    if(this.httpParams != null) {
                        int timeOut = HttpConnectionParams.getSoTimeout(httpParams) * 2;
                        HttpConnectionParams.setSoTimeout(this.httpParams, timeOut);
                        Log.d(ACRA.LOG_TAG, "SocketTimeOut - will try again in " + timeOut + " millis");
                    } else {
                        Log.d(ACRA.LOG_TAG, "SocketTimeOut - no HttpParams, cannot increase time out. Trying again with current settings");
                    }
                    return true;
                } else {
                    Log.d(ACRA.LOG_TAG, "SocketTimeOut but exceeded max number of retries : " + maxNrRetries);
                }
            }

            return false;
        }
    }
}
