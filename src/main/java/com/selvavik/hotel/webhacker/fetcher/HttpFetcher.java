/*
 * Runs one HTTP request with the cookie store picked by the type given to createInstance, and
 * hands back the whole answer as an in-memory stream. fetchStream makes a new client on every call
 * and reads the entity fully into bytes. It then shuts the client's connection manager down in
 * finally, so the returned stream can still be read after the connection is gone. Any exception
 * becomes a stream of error text instead of being thrown to the caller.
 */
package com.selvavik.hotel.webhacker.fetcher;

import android.content.Context;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.Debug;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ProxySelector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 酒店集团网站请求: sends a request with the cookies of the hotel group (PersistentCookieStore of
 * the type) and returns the whole body. A failed request does not throw: its body is the network
 * error text, "huolierror:neterror:" and the cause, which HttpTask reports.
 */
public class HttpFetcher {

	private static final String TAG = "HttpFetcher";
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int SOCKET_TIMEOUT = 50 * 1000;

	private Context mContext;
	/**
	 * Passed with mContext to PersistentCookieStore.getInstance on every fetch, to pick the cookie
	 * store the client uses.
	 */
	private int mType;

	private HttpFetcher(Context context, int type) {
		mContext = context;
		mType = type;
	}

	public static HttpFetcher createInstance(Context context, int type) {
		return new HttpFetcher(context, type);
	}

	public InputStream fetchStream(HttpRequestBase request) {
		// the platform's client (HttpClientBuilder's SSL setup needs members the platform's
		// org.apache.http lacks), going through the system's proxy settings as the device does
		DefaultHttpClient client = new DefaultHttpClient();
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_TIMEOUT);
		client.setCookieStore(PersistentCookieStore.getInstance(mContext, mType));
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// The status code is not checked, so an error page comes back like any other body. A
			// response without an entity gives an empty stream.
			byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
			return new ByteArrayInputStream(body);
		} catch (Exception e) {
			Debug.error(TAG, request.getURI() + " failed:" + e);
			String error = mContext.getString(R.string.bad_network) + "huolierror:neterror:" + e;
			try {
				// Every Java platform supports UTF-8, so the fallback to the default charset is
				// there only to satisfy the checked exception.
				return new ByteArrayInputStream(error.getBytes("UTF-8"));
			} catch (Exception ignored) {
				return new ByteArrayInputStream(error.getBytes());
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
