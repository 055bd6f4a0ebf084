/*
 * Gathers share text, titles, links and a thumbnail in public fields, shows a chooser dialog, and
 * sends the chosen item to WeChat, to the Sina Weibo app or to SMS. Calling setItemShows or
 * initShareParam decides which labels the dialog shows and which index each handler answers to.
 * The click handler compares the tapped index with those positions, records the chosen label for
 * getCurrentShare, logs an analytics event and sends the content by the type set in WXTYPE.
 * popupChooser(true) also captures the current activity, and a background task stores the image in
 * the image cache under captureFile, where the Weibo branch reads it.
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
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareHelper {
	public static final String WEIXIN = "微信好友";
	public static final String WEIXIN_PYQ = "微信朋友圈";
	public static final String SINA = "新浪微博";
	public static final String SMS = "短信";
	public static final String captureFile = "capture.png";
	public static final String[] items = { WEIXIN, WEIXIN_PYQ, SMS };
	private static final String TAG = "ShareHelper";
	/**
	 * Dialog index of each target; the defaults match the order of items, and -1 never matches a
	 * dialog index, so that target is off.
	 */
	int WEIXIN_P = 0;
	int WEIXIN_PYQ_P = 1;
	int EVERNOTE_P = 4;

	int SINA_P = -1;
	int SMS_P = 2;
	private String MA_from;
	private String MA_target;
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
	public int WXTYPE = 0;
	public String SINAContent = "";
	public boolean SINAIMG = false;
	String _currentShare;

	public String getCurrentShare() {
		return getEn(_currentShare);
	}

	/**
	 * Every position is reset to -1 first, so a target missing from the array is turned off; with
	 * duplicate labels the later index wins, and unknown labels get no handler, so tapping them
	 * only closes the dialog.
	 */
	public void setItemShows(String[] items) {
		itemShows = items;
		EVERNOTE_P = -1;
		SMS_P = -1;
		SINA_P = -1;
		WEIXIN_PYQ_P = -1;
		WEIXIN_P = -1;
		int len = items.length;
		for (int i = 0; i < len; i++) {
			if (TextUtils.equals(WEIXIN, items[i])) {
				WEIXIN_P = i;
			} else if (TextUtils.equals(WEIXIN_PYQ, items[i])) {
				WEIXIN_PYQ_P = i;
			} else if (TextUtils.equals(SINA, items[i])) {
				SINA_P = i;
			} else if (TextUtils.equals(SMS, items[i])) {
				SMS_P = i;
			}
		}
	}

	public String[] itemShows;
	Context context;
	private Map<String, Object> shareParamaters;

	public ShareHelper(Context context) {
		this.context = context;
	}

	public void setFrom(String mA_from) {
		MA_from = mA_from;
	}

	/**
	 * The map is created on first use; a repeated key replaces the earlier value.
	 */
	public void addParamaters(String key, String value) {
		if (shareParamaters == null) {
			shareParamaters = new HashMap<String, Object>();
		}
		shareParamaters.put(key, value);
	}

	/**
	 * A null bitmap leaves the previous thumbnail bytes as they were; PNG is lossless, so the
	 * quality value has no effect.
	 */
	public void buildThumbData(Bitmap thumb) {
		if (thumb != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.PNG, 90, os);
			WXThumbData = os.toByteArray();
		}
	}

	public void popupChooser() {
		popupChooser(false);
	}

	/**
	 * Stores the flag that later makes the Weibo branch attach the captured image instead of
	 * sending only text.
	 */
	public void popupChooser(boolean storeImage) {
		SINAIMG = storeImage;
		if (storeImage) {
			capture(context);
		}
		ShareDialog dialog = new ShareDialog(context);
		if (itemShows != null) {
			dialog.setItems(itemShows, new shareItemClick());
		} else {
			dialog.setItems(items, new shareItemClick());
		}
		dialog.show();
	}

	/**
	 * share dialogclick to share item
	 */
	class shareItemClick implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == SINA_P) {
				_currentShare = SINA;
				MA.onEvent("share", MA.createMap("sharesource", MA_from,
						"shareposition", "新浪微博"));

				// If the cached path cannot be resolved, uri stays null and the intent is sent as
				// plain text.
				Uri uri = null;
				try {
					uri = Uri.fromFile(new File(InnmallAppContext.mImageCache
							.getAbsPath(captureFile)));
				} catch (Exception e) {
				}

				Intent i = new Intent(Intent.ACTION_SEND);
				if (SINAIMG && uri != null) {
					i.setType("image/*");
					i.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					i.setType("text/plain");
				}
				i.setPackage("com.sina.weibo");
				i.putExtra(Intent.EXTRA_SUBJECT, "分享");
				i.putExtra(Intent.EXTRA_TEXT, SINAContent);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					MyToast.makeText(context, "您还没有安装新浪微博~",
							MyToast.LENGTH_LONG).show();
				}
			} else if (which == SMS_P) {
				_currentShare = SMS;
				MA.onEvent("share", MA.createMap("sharesource", MA_from,
						"shareposition", "短信"));
				// An empty smsto: address opens the messaging app with only the body filled in.
				Uri smsToUri = Uri.parse("smsto:");
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				smsIntent.putExtra("sms_body", SMSContent);
				try {
					context.startActivity(smsIntent);
				} catch (Exception e) {
					Debug.error("分享", "调用短信功能失败。" + e);
				}

			} else if (which == WEIXIN_P) {
				_currentShare = WEIXIN;
				MA.onEvent("share", MA.createMap("sharesource", MA_from,
						"shareposition", "微信"));

				// WXTYPE 0 sends a link when a URL is set, 1 sends text when content is set, and 2
				// sends WXBitmap; any other value sends nothing. The last argument is 0 in this
				// branch and 1 in the moments branch.
				if (WXTYPE == 0 && !TextUtils.isEmpty(WXURl)) {
					StringBuilder weixinUrl = new StringBuilder(WXURl);

					// A URL with no query gets ?p= and one that already has a query gets &p=,
					// followed by the platform, CLIENT_VERSION and uid.
					if (!WXURl.contains("?")) {
						weixinUrl.append("?p=");
					} else {
						weixinUrl.append("&p=");
					}

					weixinUrl.append("Android").append("&v=")
							.append(Constants.CLIENT_VERSION).append("&u=")
							.append(Constants.uid);
					Debug.log("ShareHelper", "WXUrl:" + weixinUrl);

					WeixinManager.send(context, WXContent, WXTitle,
							WXThumbData, weixinUrl.toString(), 0);
				} else if (WXTYPE == 1 && !TextUtils.isEmpty(WXContent)) {
					WeixinManager.sendTextMsg(context, WXContent, 0);
				} else if (WXTYPE == 2) {
					WeixinManager.sendImgMsg(context, WXBitmap, 0);
				}
			} else if (which == WEIXIN_PYQ_P) {
				_currentShare = WEIXIN_PYQ;
				MA.onEvent("share", MA.createMap("sharesource", MA_from,
						"shareposition", "朋友圈"));

				// Any empty moments field falls back to the matching friend field, so one set of
				// values can serve both targets.
				String weixinPYQUrl = WXPYQURL;
				if (TextUtils.isEmpty(weixinPYQUrl)) {
					weixinPYQUrl = WXURl;
				}

				String weixinPYQContent = WXPYQContent;
				if (TextUtils.isEmpty(weixinPYQContent))
					weixinPYQContent = WXContent;

				String weixinQYQTitle = WXPYQTitle;
				if (TextUtils.isEmpty(weixinQYQTitle))
					weixinQYQTitle = WXTitle;

				if (WXTYPE == 0 && !TextUtils.isEmpty(weixinPYQUrl)) {
					StringBuilder weixinPYQUrlSb = new StringBuilder(
							weixinPYQUrl);

					if (!weixinPYQUrl.contains("?")) {
						weixinPYQUrlSb.append("?p=");
					} else {
						weixinPYQUrlSb.append("&p=");
					}

					weixinPYQUrlSb.append("Android").append("&v=")
							.append(Constants.CLIENT_VERSION).append("&u=")
							.append(Constants.uid);
					Debug.log("ShareHelper", "WXUrl:" + weixinPYQUrlSb);

					WeixinManager.send(context, weixinPYQContent,
							weixinQYQTitle, WXThumbData,
							weixinPYQUrlSb.toString(), 1);
				} else if (WXTYPE == 1 && !TextUtils.isEmpty(weixinPYQContent)) {
					WeixinManager.sendTextMsg(context, weixinPYQContent, 1);
				} else if (WXTYPE == 2) {
					WeixinManager.sendImgMsg(context, WXBitmap, 1);
				}
			}
			dialog.dismiss();
		}
	}

	/**
	 * 
	 * <p>
	 * 捕获当前项目的ScreenShot
	 * </p>
	 */
	public static Bitmap capture(View view) {
		return capture(view, 560.0F);
	}

	public static Bitmap capture(View view, float width) {
		if (view == null)
			return null;

		try {
			view.setDrawingCacheEnabled(true);
			view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			view.buildDrawingCache();
			Bitmap final_bm = view.getDrawingCache();
			if (final_bm != null) {
				int bitmap_width = final_bm.getWidth();
				int bitmap_height = final_bm.getHeight();

				float up_scaled_width, up_scaled_height;
				// Only wider bitmaps are shrunk, keeping the aspect ratio; for 1080x1920 with a
				// width of 560 the ratio is about 0.5185, the height becomes 995 and the matrix
				// scales x by 0.5185 and y by 995/1920. Narrower bitmaps keep their size.
				if (bitmap_width > width) {
					up_scaled_width = width;
					float bili = up_scaled_width / bitmap_width;
					up_scaled_height = (int) (bitmap_height * bili);
				} else {
					up_scaled_width = bitmap_width;
					up_scaled_height = bitmap_height;
				}

				Matrix matrix = new Matrix();
				matrix.postScale(up_scaled_width / bitmap_width,
						up_scaled_height / bitmap_height);
				return Bitmap.createBitmap(final_bm, 0, 0, bitmap_width,
						bitmap_height, matrix, false);
			}
		} catch (Exception e) {
			Debug.error("ShareHelper-getActivityCapture()", e.toString());
		}
		return null;
	}

	public static Bitmap getActivityCapture(final Activity activity) {
		return getActivityCapture(activity, 560.0F);
	}

	public static Bitmap getActivityCapture(final Activity activity,
			float width) {
		try {
			if (activity != null && activity.getWindow() != null
					&& activity.getWindow().getDecorView() != null) {
				View view = activity.getWindow().getDecorView();
				view.setDrawingCacheEnabled(true);
				view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				view.buildDrawingCache();
				Bitmap final_bm = view.getDrawingCache();
				if (final_bm != null) {
					// 获取状态栏高度
					Rect frame = new Rect();
					activity.getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					// The top of the visible frame is used as the status bar height, and those
					// rows are cut from the top of the capture.
					int statusBarHeight = frame.top;

					int bitmap_width = final_bm.getWidth();
					// For example a 1920-pixel-tall cache with a frame top of 72 gives 1848 rows,
					// copied from y = 72.
					int bitmap_height = final_bm.getHeight() - statusBarHeight;

					float up_scaled_width, up_scaled_height;
					if (bitmap_width > width) {
						up_scaled_width = width;
						float bili = up_scaled_width / bitmap_width;
						up_scaled_height = (int) (bitmap_height * bili);
					} else {
						up_scaled_width = bitmap_width;
						up_scaled_height = bitmap_height;
					}

					Matrix matrix = new Matrix();
					matrix.postScale(up_scaled_width / bitmap_width,
							up_scaled_height / bitmap_height);
					return Bitmap.createBitmap(final_bm, 0, statusBarHeight,
							bitmap_width, bitmap_height, matrix, false);
				}
			}
		} catch (Exception e) {
			Debug.error("ShareHelper-getActivityCapture()", e.toString());
		}
		return null;
	}

	public static void capture(final Context context) {
		try {
			// Only an Activity has a window to capture; any other context returns without storing
			// anything.
			if (!(context instanceof Activity))
				return;
			Activity activity = (Activity) context;
			if (activity != null && activity.getWindow() != null
					&& activity.getWindow().getDecorView() != null) {
				final Bitmap bmp = getActivityCapture(activity);
				if (bmp != null)
					TaskManager.getInstance().executeTask(
							new StoreBitmapTask(activity, bmp));
			}
		} catch (Exception e) {
			Debug.error("ShareHelper", e.toString());
		}
	}

	public static void storeBitmap(Context context, Bitmap bmp) {
		storeBitmap(context, bmp, 100);
	}

	/**
	 * Every capture is written under the same cache key that the Weibo branch resolves, so each
	 * new capture replaces the last one; the quality argument is not used.
	 */
	public static void storeBitmap(Context context, Bitmap bmp, int quality) {
		try {
			InnmallAppContext.mImageCache.put("capture.png", bmp);
		} catch (Exception e) {
			Debug.log("SharePrepareTask-storeBitmap", e.toString());
		}
	}

	public static class OnShareEvent {
		/**
		 * Result code carried by a share event.
		 */
		public int errCode;

		public OnShareEvent(int errCode) {
			this.errCode = errCode;
		}
	}

	/**
	 * Task that stores a captured bitmap without showing a progress dialog and then recycles it,
	 * so the caller must not use that bitmap afterward.
	 */
	public static class StoreBitmapTask extends InnmallTask<Void> {
		Context activity;
		Bitmap bitmap;

		public StoreBitmapTask(final Context activity, final Bitmap bmp) {
			super(activity, "准备分享");
			// 设置当前任务不需要显示对话框
			setShowDialog(false);
			bitmap = bmp;
			this.activity = activity;
		}

		@Override
		protected Void onTaskLoading() throws Exception {
			storeBitmap(activity, bitmap);
			try {
				// Recycling after storing frees the bitmap memory; a failure here is only logged.
				bitmap.recycle();
			} catch (Exception e) {
				Debug.log("SharePrepareTask -- recycle bitmap", e.toString());
			}
			return null;
		}
	}

	/**
	 * Maps a target label to its short analytics key; null or an unknown label gives "", which is
	 * also what getCurrentShare returns before any item is tapped.
	 */
	public static String getEn(String name) {
		if (TextUtils.equals(name, SINA)) {
			return "sina";
		} else if (TextUtils.equals(name, SMS)) {
			return "sms";
		} else if (TextUtils.equals(name, WEIXIN_PYQ)) {
			return "friends";
		} else if (TextUtils.equals(name, WEIXIN)) {
			return "weixin";
		} else {
			return "";
		}
	}

	/**
	 * A null Share changes nothing; otherwise the dialog is limited to the two WeChat targets,
	 * which turns SMS and Weibo off, link sharing is chosen and the app logo becomes the
	 * thumbnail.
	 */
	public void initShareParam(Share share) {
		if (share != null) {
			setItemShows(new String[] { WEIXIN, WEIXIN_PYQ });
			WXContent = share.weixin;
			WXTitle = share.weixin_title;
			WXTYPE = 0;
			WXURl = share.weixin_url;

			WXPYQContent = share.pengyouquan;
			WXPYQTitle = share.pengyouquan_title;
			WXPYQURL = share.pengyouquan_url;

			buildThumbData(BitmapFactory.decodeResource(
					InnmallAppContext.context.getResources(), R.drawable.logo));
		}
	}
}
