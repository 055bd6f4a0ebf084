/*
 * Prepares share content and shows a picker dialog that sends the chosen entry to WeChat friends,
 * WeChat moments, Sina Weibo or SMS, logging an analytics event tagged with the source page given
 * to setFrom. Callers fill the public content fields directly or through initShareParam, then call
 * popupChooser. setItemShows records each label's index in the shown list, and the click listener
 * compares the clicked index against those indexes. For image shares the current activity window
 * is captured, cropped below the status bar, scaled, and put into the app image cache under
 * captureFile, where the Weibo branch later looks up its file path. doShare separately reports a
 * finished share to the server.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.Share;
import com.selvavik.hotel.model.ShareInfo;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.ReportShareResultTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareManager {
	private static final String TAG = "ShareHelper";

	public static final String WEIXIN = "微信好友";
	public static final String WEIXIN_PYQ = "微信朋友圈";

	public static final String SINA = "新浪微博";

	public static final String SMS = "短信";

	public static final String captureFile = "capture.png";
	/**
	 * Used when itemShows is null; its order matches the default position fields WEIXIN_P=0,
	 * WEIXIN_PYQ_P=1, SMS_P=2.
	 */
	public static final String[] items = { WEIXIN, WEIXIN_PYQ, SMS };
	private String shareContentString = "";
	public String SMSContent = "";
	public String WXContent = "";
	public byte[] WXThumbData = null;
	public String WXTitle = "";
	public String WXURl = "";
	public String WXPYQContent = "";
	public String WXPYQTitle = "";
	public String WXPYQURL = "";
	public Bitmap WXBitmap = null;
	/**
	 * Picks the message kind in both WeChat branches: 0 sends a link card built from the URL, 1
	 * sends plain text, 2 sends WXBitmap; any other value sends nothing.
	 */
	public int WXTYPE = 0;
	public String SINAContent = "";
	/**
	 * Set by popupChooser; the Weibo branch attaches the cached capture only when this is true and
	 * its file path was found.
	 */
	public boolean SINAIMG = false;

	public String[] itemShows;
	Context context;
	private String MA_from;
	private String MA_target;

	public ShareManager(Context context) {
		this.context = context;
	}

	// 设置分享来源页面，用于统计
	public void setFrom(String from) {
		MA_from = from;
	}

	public void setItemShows(String[] itemshows) {
		this.itemShows = itemshows;
		// Every index is reset to -1 first so a label missing from the new list cannot keep a
		// default index; for {WEIXIN, WEIXIN_PYQ} the result is WEIXIN_P=0, WEIXIN_PYQ_P=1,
		// SMS_P=-1.
		EVERNOTE_P = -1;
		SMS_P = -1;
		SINA_P = -1;
		WEIXIN_PYQ_P = -1;
		WEIXIN_P = -1;
		for (int i = 0; i < itemshows.length; i++) {
			if (TextUtils.equals(WEIXIN, itemshows[i])) {
				WEIXIN_P = i;
			} else if (TextUtils.equals(WEIXIN_PYQ, itemshows[i])) {
				WEIXIN_PYQ_P = i;
			} else if (TextUtils.equals(SINA, itemshows[i])) {
				SINA_P = i;
			} else if (TextUtils.equals(SMS, itemshows[i])) {
				SMS_P = i;
			}
		}
	}

	public void buildThumbData(Bitmap b) {
		if (b != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so Bitmap.compress ignores the quality value; a null bitmap leaves
			// any earlier WXThumbData in place.
			b.compress(Bitmap.CompressFormat.PNG, 90, baos);
			WXThumbData = baos.toByteArray();
		}
	}

	public void popupChooser() {
		popupChooser(false);
	}

	public void popupChooser(boolean shareimg) {
		SINAIMG = shareimg;
		if (shareimg) {
			// The capture runs before the dialog is built, so the screenshot shows the page rather
			// than the picker.
			capture(context);
		}
		ShareDialog share_picker = new ShareDialog(context);
		if (itemShows != null) {
			share_picker.setItems(itemShows, new shareItemClick());
		} else {
			share_picker.setItems(items, new shareItemClick());
		}
		share_picker.show();
	}

	public void start() {
	}

	public void initShareParam(final Share ShortShare) {
		if (null == ShortShare) {
			return;
		}

		// Restricts the picker to the two WeChat entries, which sets the SMS and Weibo indexes to
		// -1.
		setItemShows(new String[] { WEIXIN, WEIXIN_PYQ });

		WXContent = ShortShare.weixin;
		WXTitle = ShortShare.weixin_title;
		WXTYPE = 0;
		WXURl = ShortShare.weixin_url;

		WXPYQContent = ShortShare.pengyouquan;
		WXPYQTitle = ShortShare.pengyouquan_title;
		WXPYQURL = ShortShare.pengyouquan_url;

		// The app logo becomes the link card thumbnail through buildThumbData.
		Bitmap logoBitmap = BitmapFactory.decodeResource(
				InnmallAppContext.context.getResources(), R.drawable.logo);

		buildThumbData(logoBitmap);

	}

	public static Bitmap capture(View v) {
		return capture(v, 560);
	}

	public static Bitmap capture(View view, float width) {
		if (view == null)
			return null;
		try {
			view.setDrawingCacheEnabled(true);
			view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			view.buildDrawingCache();
			Bitmap existing = view.getDrawingCache();
			if (existing == null)
				return null;
			int bw = existing.getWidth();
			int bh = existing.getHeight();
			// 宽度超过目标宽度时按比例缩小，否则保持原尺寸
			float targetWidth = width;
			float targetHeight = bh;
			// Only wider bitmaps are shrunk, keeping the aspect ratio: 1080x1920 with width 560
			// gives height (int)(560/1080*1920)=995, while a 480-wide bitmap keeps scale 1.
			if (bw > width) {
				targetHeight = (int) (width / bw * bh);
			} else {
				targetWidth = bw;
			}
			Matrix m = new Matrix();
			m.postScale(targetWidth / bw, targetHeight / bh);
			// The matrix scales while copying, so the returned bitmap is a new one at the target
			// size.
			Bitmap bmp = Bitmap.createBitmap(existing, 0, 0, bw, bh, m, false);
			return bmp;
		} catch (Exception e) {
			Debug.error("ShareHelper-getActivityCapture()", e.toString());
		}
		return null;
	}

	public static Bitmap getActivityCapture(Activity activity) {
		return getActivityCapture(activity, 560);
	}

	public static Bitmap getActivityCapture(Activity activity, float width) {
		try {
			if (activity != null && activity.getWindow() != null
					&& activity.getWindow().getDecorView() != null) {
				View view = activity.getWindow().getDecorView();
				view.setDrawingCacheEnabled(true);
				view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				view.buildDrawingCache();
				Bitmap existing = view.getDrawingCache();
				if (existing == null)
					return null;
				Rect frame = new Rect();
				activity.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				// frame.top is the status bar height; with a 1920-high decor view and frame.top
				// 72, rows 72 to 1919 are copied and bh becomes 1848 before scaling.
				int statusBarHeight = frame.top;
				int bw = existing.getWidth();
				int bh = existing.getHeight() - statusBarHeight;
				// 宽度超过目标宽度时按比例缩小，否则保持原尺寸
				float targetWidth = width;
				float targetHeight = bh;
				if (bw > width) {
					targetHeight = (int) (width / bw * bh);
				} else {
					targetWidth = bw;
				}
				Matrix m = new Matrix();
				m.postScale(targetWidth / bw, targetHeight / bh);
				Bitmap bmp = Bitmap.createBitmap(existing, 0, statusBarHeight,
						bw, bh, m, false);
				return bmp;
			}
		} catch (Exception e) {
			Debug.error("ShareHelper-getActivityCapture()", e.toString());
		}
		return null;
	}

	/**
	 * Does nothing for a non-Activity context or when no capture is produced; errors are logged,
	 * not thrown.
	 */
	public static void capture(final Context context) {
		try {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (activity != null && activity.getWindow() != null
						&& activity.getWindow().getDecorView() != null) {
					Bitmap bmp = getActivityCapture(activity);
					if (bmp != null) {
						TaskManager.getInstance().executeTask(
								new StoreBitmapTask(activity, bmp));
					}
				}
			}
		} catch (Exception e) {
			Debug.error(TAG, e.toString());
		}

	}

	public static class StoreBitmapTask extends InnmallTask<Void> {

		Bitmap bitmap;
		Context activity;

		public StoreBitmapTask(Context activity, Bitmap bitmap) {
			super(activity, "准备分享");
			setShowDialog(false);
			this.bitmap = bitmap;
			this.activity = activity;
		}

		@Override
		protected Void onTaskLoading() throws Exception {
			storeBitmap(activity, bitmap);
			try {
				// Recycling happens after the cache put; a failed recycle is only logged.
				bitmap.recycle();
			} catch (Exception e) {
				Debug.log("SharePrepareTask -- recycle bitmap", e.toString());
			}
			return null;
		}

	}

	public static void storeBitmap(Context context, Bitmap bitmap) {
		storeBitmap(context, bitmap, 100);
	}

	public static void storeBitmap(Context context, Bitmap bitmap, int quality) {
		try {
			// The fixed key captureFile is the same one the Weibo branch passes to getAbsPath when
			// it looks up the image file.
			InnmallAppContext.mImageCache.put(
					ShareManager.captureFile, bitmap);

		} catch (Exception e) {
			Debug.log("SharePrepareTask-storeBitmap", e.toString());
		}

	}

	/**
	 * Positions of each label in the shown list; -1 marks a label that is not shown and so is
	 * never dispatched.
	 */
	int WEIXIN_P = 0;
	int WEIXIN_PYQ_P = 1;
	int SINA_P = -1;
	int SMS_P = 2;
	int EVERNOTE_P = 4;

	class shareItemClick implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Branches are tested in order against the stored indexes, so the first field equal to
			// the clicked index decides the target.
			if (which == SINA_P) {
				MA.onEvent("share",
						MA.createMap("sharesource", MA_from, "shareposition",
								SINA));

				Uri u = null;
				try {
					// Any failure leaves u null, which drops the share back to plain text.
					u = Uri.fromFile(new File(InnmallAppContext.mImageCache.getAbsPath(captureFile)));
				} catch (Exception e) {
				}
				Intent it = new Intent(Intent.ACTION_SEND);
				if (SINAIMG && null != u) {
					it.setType("image/*");
					it.putExtra(Intent.EXTRA_STREAM, u);
				} else {
					it.setType("text/plain"); // 纯文本
				}

				it.setPackage("com.sina.weibo");
				it.putExtra(Intent.EXTRA_SUBJECT, "分享");
				it.putExtra(Intent.EXTRA_TEXT, SINAContent);
				// NEW_TASK lets the share start from a non-Activity context.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(it);
				} catch (ActivityNotFoundException e) {
					MyToast.makeText(context, "您还没有安装新浪微博~",
							MyToast.LENGTH_LONG).show();
				}
			} else if (which == SMS_P) {
				MA.onEvent("share",
						MA.createMap("sharesource", MA_from, "shareposition",
								SMS));
				// "smsto:" carries no recipient; the text goes in the sms_body extra, and a launch
				// failure is only logged.
				Uri uri = Uri.parse("smsto:");
				Intent intentMessage = new Intent(Intent.ACTION_SENDTO, uri);
				intentMessage.putExtra("sms_body", SMSContent);
				try {
					context.startActivity(intentMessage);
				} catch (Exception e) {
					Debug.error("分享", "调用短信功能失败。" + e);
				}
			} else if (which == WEIXIN_P) {
				MA.onEvent("share",
						MA.createMap("sharesource", MA_from, "shareposition",
								"微信"));
				// The tracking parameters are joined with '?' or '&' depending on whether the URL
				// already has a query: "/page" becomes "/page?p=Android&v=<version>&u=<uid>",
				// while "/page?id=3" gets "&p=Android..." appended.
				if (WXTYPE == 0 && !TextUtils.isEmpty(WXURl)) {
					StringBuilder url = new StringBuilder(WXURl);
					if (!WXURl.contains("?")) {
						url.append("?p=");
					} else {
						url.append("&p=");
					}
					url.append("Android");
					url.append("&v=");
					url.append(String.valueOf((Constants.CLIENT_VERSION)));
					url.append("&u=");
					url.append(Constants.uid);
					Debug.log(TAG, "WXUrl:" + url);
					WeixinManager.send(context, WXContent, WXTitle,
							WXThumbData, url.toString(), 0);
				} else if (WXTYPE == 1 && !TextUtils.isEmpty(WXContent)) {
					WeixinManager.sendTextMsg(context, WXContent, 0);
				} else if (WXTYPE == 2) {
					WeixinManager.sendImgMsg(context, WXBitmap, 0);
				}
			}
			else if (which == WEIXIN_PYQ_P) {
				MA.onEvent("share",
						MA.createMap("sharesource", MA_from, "shareposition",
								"朋友圈"));
				// 朋友圈参数为空时使用微信好友的参数
				String pyqUrl = TextUtils.isEmpty(WXPYQURL) ? WXURl : WXPYQURL;
				String pyqContent = TextUtils.isEmpty(WXPYQContent) ? WXContent
						: WXPYQContent;
				String pyqTitle = TextUtils.isEmpty(WXPYQTitle) ? WXTitle
						: WXPYQTitle;
				if (WXTYPE == 0 && !TextUtils.isEmpty(pyqUrl)) {
					StringBuilder url = new StringBuilder(pyqUrl);
					if (!pyqUrl.contains("?")) {
						url.append("?p=");
					} else {
						url.append("&p=");
					}
					url.append("Android");
					url.append("&v=");
					url.append(String.valueOf((Constants.CLIENT_VERSION)));
					url.append("&u=");
					url.append(Constants.uid);
					Debug.log(TAG, "WXUrl:" + url);
					WeixinManager.send(context, pyqContent,
							pyqTitle, WXThumbData, url.toString(), 1);
				} else if (WXTYPE == 1 && !TextUtils.isEmpty(pyqContent)) {
					WeixinManager.sendTextMsg(context, pyqContent, 1);
				} else if (WXTYPE == 2) {
					WeixinManager.sendImgMsg(context, WXBitmap, 1);
				}
			}
			// The dialog is dismissed after every click, including when no branch matched or
			// nothing was sent.
			dialog.dismiss();
		}
	}

	public static class OnShareEvent {
		/**
		 * Error code carried by the event, as given to the constructor.
		 */
		public int errCode;

		public OnShareEvent(int errc) {
			this.errCode = errc;
		}
	}

	// 完成分享之后上报结果到服务端
	public void doShare() {
		Map<String, Object> param = new HashMap<String, Object>();
		ReportShareResultTask task;
		param.put("", "");
		task = new ReportShareResultTask(context);
		// The task result is not used; the listener does nothing on success or failure.
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<ShareInfo>() {

			@Override
			public void onTaskFinish(ShareInfo result, InnmallTask task,
					Exception exception) {
			}

		});
		task.setParamaters(param);
		TaskManager.getInstance().executeTask(task);
	}

}
