/*
 * Wraps the WeChat SDK for login, sharing and payment. Every public method first gets an API
 * object through getApi and returns quietly when that gives null. It then builds the matching SDK
 * request and hands it to sendReq. The share methods build a WXMediaMessage and pass it to
 * sendMessage, which picks the scene and a transaction id.
 */
package com.selvavik.hotel.utility;

import android.content.Context;
import android.graphics.Bitmap;

import com.selvavik.hotel.common.Commons;
import com.selvavik.hotel.model.WeixinPayParam;
import com.selvavik.hotel.widget.MyToast;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Login, share and pay through the WeChat app. Results come back to WXEntryActivity. Without
 * WeChat installed each call only shows a toast.
 */
public class WeixinManager {

	/** scene 0: a friend's chat; 1: the moments timeline. */
	private static final int SCENE_TIMELINE = 1;

	/** Longer side, in px, of a shared image's thumbnail. */
	private static final int THUMB_SIZE = 120;

	/**
	 * Creates and registers a fresh API object on each call. The toast is shown here, so callers
	 * only need to stop on null.
	 */
	private static IWXAPI getApi(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, Commons.WEIXIN_APPID, false);
		api.registerApp(Commons.WEIXIN_APPID);
		if (!api.isWXAppInstalled()) {
			MyToast.makeText(context, "您还没有安装微信", MyToast.LENGTH_SHORT).show();
			return null;
		}
		return api;
	}

	/**
	 * Asks WeChat for a login code, delivered as WXEntryActivity.GetWeixinCodeEvent.
	 */
	public static void authWeixin(Context context) {
		IWXAPI api = getApi(context);
		if (api == null) {
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "login";
		api.sendReq(req);
	}

	/**
	 * Shares a web page with title, text and a thumbnail.
	 */
	public static void send(Context context, String content, String title, byte[] thumbData, String url, int scene) {
		IWXAPI api = getApi(context);
		if (api == null) {
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		msg.thumbData = thumbData;
		sendMessage(api, "webpage", msg, scene);
	}

	public static void sendTextMsg(Context context, String text, int scene) {
		IWXAPI api = getApi(context);
		if (api == null) {
			return;
		}
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage msg = new WXMediaMessage(textObject);
		msg.description = text;
		sendMessage(api, "text", msg, scene);
	}

	public static void sendImgMsg(Context context, Bitmap bitmap, int scene) {
		IWXAPI api = getApi(context);
		if (api == null || bitmap == null) {
			return;
		}
		WXImageObject imageObject = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage(imageObject);
		// Scales the longer side to THUMB_SIZE: a 1200x800 bitmap gives scale 0.1 and a 120x80
		// thumbnail. Math.max(1, ...) keeps a very thin side from rounding to 0; for 3000x10 the
		// short side would be 0.4, which rounds to 0 px.
		float scale = THUMB_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		msg.thumbData = Util.bitmap2byte(thumb, 80);
		sendMessage(api, "img", msg, scene);
	}

	private static void sendMessage(IWXAPI api, String type, WXMediaMessage msg, int scene) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The type name plus the current time in ms gives a transaction id that differs between
		// calls made in different milliseconds.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		// Only scene 1 posts to the timeline; any other value, including unknown ones, sends to a
		// chat.
		req.scene = scene == SCENE_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Starts a WeChat payment with the parameters the server signed for the order.
	 */
	public static void pay(Context context, WeixinPayParam param) {
		IWXAPI api = getApi(context);
		if (api == null) {
			return;
		}
		// Every field is copied unchanged from the server's answer, and nothing is signed or
		// checked here, so the sign must already cover exactly these values.
		PayReq req = new PayReq();
		req.appId = param.getAppid();
		req.partnerId = param.getPartnerid();
		req.prepayId = param.getPrepayid();
		req.packageValue = param.getPackageValue();
		req.nonceStr = param.getNoncestr();
		req.timeStamp = param.getTimestamp();
		req.sign = param.getSign();
		api.sendReq(req);
	}
}
