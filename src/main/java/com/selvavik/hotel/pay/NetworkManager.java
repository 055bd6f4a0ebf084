/*
 * Downloads one url into a file on the calling thread. A non-2xx status ends early with false;
 * otherwise the body is copied in 4 KB chunks. Each new whole percent below 100 is sent to the
 * optional Handler, and 100 is sent once the file is closed.
 */
package com.selvavik.hotel.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selvavik.hotel.utility.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件: saves a url to a file and reports the progress (0..100, in msg.obj) to a handler.
 */
public class NetworkManager {

	private static final String TAG = "NetworkManager";
	/** what of the progress messages; DownloadApkService keeps 1 for its own start message. */
	public static final int MSG_PROGRESS = 2;

	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private Context mContext;

	public NetworkManager(Context context) {
		mContext = context;
	}

	/**
	 * Blocks until the download ends. Returns true when the whole file was written; a failed
	 * download leaves no file behind.
	 */
	public boolean urlDownloadToFile(Context context, String strUrl, String path, Handler handler) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File file = new File(path);
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			// Redirects are followed first, so this is the final response's code; a 304 or a 404
			// both return false before any file is touched.
			if (code < 200 || code >= 300) {
				Debug.error(TAG, "download " + strUrl + " failed: " + code);
				return false;
			}
			// This is -1 when the server sends no length; then no intermediate progress goes out,
			// only the final 100.
			long total = conn.getContentLength();
			is = conn.getInputStream();
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long done = 0;
			int lastProgress = -1;
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// done*100 is computed as a long before dividing; for example, 4096 of 10000
					// bytes gives 40. A value of 100 is held back until the file is flushed and
					// closed.
					int progress = (int) (done * 100 / total);
					if (progress < 100 && progress != lastProgress) {
						lastProgress = progress;
						sendProgress(handler, progress);
					}
				}
			}
			fos.flush();
			fos.close();
			// Cleared so the finally block does not close the stream a second time.
			fos = null;
			sendProgress(handler, 100);
			return true;
		} catch (Exception e) {
			Debug.error(TAG, "download " + strUrl + " failed: " + e);
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
				fos = null;
			}
			// Removes the partly written file so that a later run never sees a truncated download.
			file.delete();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendProgress(Handler handler, int progress) {
		if (handler != null) {
			Message msg = handler.obtainMessage(MSG_PROGRESS, progress);
			handler.sendMessage(msg);
		}
	}
}
