/*
 * Wraps an OkHttp response and reads its body as a stream, a byte array or a string. In each
 * reader, IllegalStateException becomes ResponseException and IOException becomes
 * BadNetworkException. The stream being read is kept in the field is, so asBytes and asString can
 * close it in finally. A stream returned by asStream stays open until flushConnect closes it. Only
 * asStream and asString undo gzip encoding; asBytes reads the body as delivered.
 */
package com.selvavik.hotel.http;

import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.BadNetworkException;
import com.selvavik.hotel.http.exception.ResponseException;
import com.selvavik.hotel.log.debuglog.LogSourceFactory;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class Response {
    private static final String TAG ="Caller";
	/**
	 * Last body stream opened by a read method, kept so flushConnect can close what asStream
	 * handed out.
	 */
	InputStream is;
	okhttp3.Response response;
	/**
	 * Request description that asString writes to the network log in debug builds; the
	 * one-argument constructor leaves it empty.
	 */
	String requestLog;

	public Response(okhttp3.Response response) {
		this("", response);
	}

	public Response(String requestLog, okhttp3.Response response) {
		this.response = response;
		this.requestLog = requestLog;
	}

	public InputStream asStream() throws Exception {
		try {
			is = getUngzippedContent(response);
			if (is != null) {
				// In debug builds the body is drained into a string for logging, so a new
				// in-memory stream is returned in its place; an empty body yields null instead of
				// an empty stream.
				if (Constants.DEBUG) {
					String responseStr = null;
					responseStr = Util.streamToString(is);
					Debug.log(TAG,"responseStr:" + responseStr);
					if (!TextUtils.isEmpty(responseStr)) {
						// getBytes uses the platform default charset, so the bytes can differ from
						// the wire when the body uses another charset.
						return new ByteArrayInputStream(responseStr.getBytes());
					} else {
						return null;
					}
				}
			} else {
				return null;
			}
			return is;
		} catch (IllegalStateException e) {
			Debug.log(TAG,e.toString());
			throw new ResponseException(e.getMessage(), e);
		} catch (IOException e) {
			Debug.log(TAG,e.toString());
			// The IOException cause is dropped; the message comes from BadNetworkException's
			// no-argument constructor.
			throw new BadNetworkException();
		}
	}
	
	public byte[] asBytes() throws Exception {
		try {
			is = response.body().byteStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int ch = -1;
			while ((ch = is.read(buffer)) != -1){
				baos.write(buffer, 0, ch);
			}
			return baos.toByteArray();
		} catch (IllegalStateException e) {
			Debug.log(TAG,e.toString());
			throw new ResponseException(e.getMessage(), e);
		} catch (IOException e) {
			Debug.log(TAG,e.toString());
			throw new BadNetworkException();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public String asString() throws Exception {
		String responseStr = null;
		try {
			is = getUngzippedContent(response);
			if (is == null) {
				return null;
			} else {
				responseStr = Util.streamToString(is);
				if (Constants.DEBUG) {
					// The log entry is written only when a request description was given; the
					// decrypted body follows a timestamp.
					if (!TextUtils.isEmpty(requestLog)) {
						LogSourceFactory
								.createNetLogSource()
								.writeLog(requestLog
								+ "["
								+ TimeUtil.getNowYMDHMSString()
								+ "] 请求结果:"
								+ Caller.decryptHttpRes(responseStr));
					}
				}
				Debug.log(TAG,"responseStr:" + responseStr);
			}
			return responseStr;
		} catch (IllegalStateException e) {
			Debug.log(TAG,e.toString());
			throw new ResponseException(e.getMessage(), e);
		} catch (IOException e) {
			Debug.log(TAG,e.toString());
			throw new BadNetworkException();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Closes and forgets the stream from the last read and ignores close errors; needed after
	 * asStream, which does not close what it returns.
	 */
	public void flushConnect() {
		try {
			if (is != null) {
				is.close();
				is = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 解压缩包
	 */
	public InputStream getUngzippedContent(okhttp3.Response request)
			throws IOException {
		// The parameter named request is the response whose body is read.
		InputStream in = request.body().byteStream();
		if (in == null) {
			return in;
		}
		String contentEncoding = request.header("Content-Encoding");
		if (contentEncoding == null) {
			return in;
		}
		// Any Content-Encoding that contains gzip, such as "gzip" or "x-gzip", is unwrapped;
		// GZIPInputStream reads the gzip header when built, so a bad header throws IOException
		// here.
		return contentEncoding.contains("gzip") ? new GZIPInputStream(in) : in;
	}
}
