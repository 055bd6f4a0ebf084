/*
 * Turns a link, given as a string or a Uri, into either an in-app screen or a web page.
 * launch(String) parses the text and hands it to launch(Uri), which uses isInnerLink to choose
 * between switchToInner and switchToWeb. switchToInner reads the Uri host and its "t" query
 * parameter, then calls one launch helper. That helper builds an Intent from query values, read
 * through getQuery, which never returns null, and starts it from the given Activity. The varargs
 * extras are only consulted by launchHotelList. A link that matches no target is either ignored,
 * when InnmallAppContext's activity stack is non-empty, or starts SplashActivity.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selvavik.hotel.event.AlixFinishedEvent;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.mvp.Comment.RatingComment.RatingCommentActivity;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.HotelSearchActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.MemberCardDetailActivity;
import com.selvavik.hotel.view.SearchConditionActivity;
import com.selvavik.hotel.view.SplashActivity;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

public class InnerUrlNavigator
{

    public static void launch(final Activity context, final String url,
                              final Object... __extras)
    {
        // isEmpty covers both null and "", so the user sees a long toast and Uri.parse never
        // receives null.
        if (TextUtils.isEmpty(url))
        {
            MyToast.makeText(context, "链接为空，请联系开发人员哦", MyToast.LENGTH_LONG).show();
            return;
        }
        launch(context, Uri.parse(url), __extras);
    }

    public static void launch(final Activity context, final Uri uri,
                              final Object... __extras)
    {
        // Guards callers that pass a Uri directly, showing the same long toast as the string
        // overload.
        if (uri == null)
        {
            MyToast.makeText(context, "链接为空，请联系开发人员哦", MyToast.LENGTH_LONG).show();
            return;
        }
        if (isInnerLink(uri))
        {
            switchToInner(context, uri, __extras);
        }
        else
        {
            switchToWeb(context, uri, __extras);
        }
    }

    private static boolean isInnerLink(final Uri uri)
    {
        if (uri == null || TextUtils.isEmpty(uri.getScheme()))
            return false;
        final String scheme = uri.getScheme();
        // Any scheme not starting with "http" counts as inner, so "innmall", "tel" or "myapp" all
        // route inside the app, while "http" and "https" go to the web.
        return !TextUtils.isEmpty(scheme)
                       && (scheme.startsWith("innmall") || !scheme
                                                                   .startsWith("http"));
    }

    private static void switchToWeb(final Activity activity, final Uri uri,
                                    final Object... _extras)
    {
        // The full link text is passed on unchanged.
        WebViewActivity.launch(activity, uri.toString());
    }

    private static void switchToInner(final Activity activity, final Uri uri,
                                      final Object... __extras)
    {
        if (uri == null || TextUtils.isEmpty(uri.getScheme()))
        {
            // Without a scheme there is nothing to route, so this returns silently with no toast.
            return;
        }
        String t = uri.getHost();
        final String query_t = getQuery(uri, "t");
        if ("alipay_credit_id".equals(t))
        {
            // This is a payment callback: no screen opens, and the result is broadcast as an event
            // instead.
            notifyAlixResult(activity, uri, __extras);
        }
        else if ("orderdetail".equals(t) || "orderdetail".equals(query_t))
        {
            launchOrderDetail(activity, uri, __extras);
        }
        else if ("hoteldetail".equals(t) || "hoteldetail".equals(query_t))
        {
            launchHotelDetail(activity, uri, __extras);
        }
        else if ("hotellist".equals(t) || "hotellist".equals(query_t))
        {
            launchHotelList(activity, uri, __extras);
        }
        else if ("url".equals(query_t))
        {// 直达内部链接处理方式
            launchWebActivity(activity, uri, __extras);
        }
        else if ("carddetail".equals(query_t))
        {
            launchCardDetail(activity, uri, __extras);
        }
        else if ("customservice".equals(query_t))
        {
            launchCustomservice(activity, uri, __extras);
        }
        else if ("searchhotel".equals(t))
        {
            launchSearchHotel(activity, uri, __extras);
        }
        else if ("orderComment".equals(query_t))
        {
            launchOrderComment(activity, uri, __extras);
        }
        else if (InnmallAppContext.getInstance().activitystack.size() >= 1)
        {
            return;
        }
        else
        {
            restart(activity);
        }
    }

    /**
     * Always returns a string: "" for a null uri, for a missing parameter, or when
     * getQueryParameter throws, which Android does for non-hierarchical URIs such as "mailto:x".
     */
    private static String getQuery(final Uri uri, final String paramname)
    {
        if (uri == null)
            return "";
        try
        {
            final String value = uri.getQueryParameter(paramname);
            return value == null ? "" : value;
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    private static void launchHotelList(final Activity activity, final Uri uri,
                                        Object... _extras)
    {
        // When extras[0] is a SearchOption, it supplies the search criteria.
        HotelSearchActivity.SearchOption option = null;
        if (_extras != null && _extras.length > 0
                    && _extras[0] instanceof HotelSearchActivity.SearchOption)
        {
            option = (HotelSearchActivity.SearchOption) _extras[0];
        }
        String cityid = getQuery(uri, "v");
        if (TextUtils.isEmpty(cityid))
            cityid = getQuery(uri, "param");
        if (TextUtils.isEmpty(cityid) && _extras != null && _extras.length > 1
                    && _extras[1] instanceof String)
        {
            cityid = String.valueOf(_extras[1]);
        }
        if (option == null)
        {
            // Falls back to SearchConditionActivity's static option. If that is also null, the
            // main screen opens instead of a hotel list.
            option = SearchConditionActivity.option;
        }
        if (option != null)
            HotelSearchActivity.launch(activity, option, 0, cityid);
        else
            launchSearchHotel(activity, uri, _extras);
    }

    private static void launchOrderDetail(final Activity activity,
                                          final Uri uri, final Object... _extras)
    {
        // "orderid" takes precedence over "v". A link with neither passes "" as oid.
        String oid = getQuery(uri, "orderid");
        if (TextUtils.isEmpty(oid))
        {
            oid = getQuery(uri, "v");
        }
        final Intent startIntent = new Intent(activity, OrderDetailActivity.class);
        startIntent.putExtra("oid", oid);
        startIntent.putExtra("HUOLIACTIVITY_FROM_EXTRA", "push");
        activity.startActivity(startIntent);
    }

    private static void launchHotelDetail(final Activity activity,
                                          final Uri uri, final Object... _extras)
    {
        // "hid" takes precedence over "v". Only the hid is set on a fresh Hotel before it is
        // handed to HotelDetailActivity.
        String hid = getQuery(uri, "hid");
        if (TextUtils.isEmpty(hid))
        {
            hid = getQuery(uri, "v");
        }
        final Hotel hotel = new Hotel();
        hotel.setHid(hid);
        final Intent startIntent = new Intent(activity, HotelDetailActivity.class);
        startIntent.putExtra("hotel", hotel);
        startIntent.putExtra("HUOLIACTIVITY_FROM_EXTRA", "push");
        activity.startActivity(startIntent);
    }

    private static void launchWebActivity(final Activity activity,
                                          final Uri uri, final Object... _extras)
    {
        // Opens the address held in the url parameter, which getQueryParameter returns
        // percent-decoded. It is "" when the parameter is absent.
        String url = getQuery(uri, "url");
        final Intent startIntent = new Intent(activity, WebViewActivity.class);
        startIntent.putExtra("url", url);
        startIntent.putExtra("HUOLIACTIVITY_FROM_EXTRA", "push");
        activity.startActivity(startIntent);
    }

    private static void launchCardDetail(final Activity activity,
                                         final Uri uri, final Object... _extras)
    {
        // The v parameter becomes the card's brand type.
        String cardName = getQuery(uri, "v");
        final HotelCard hotelCard = new HotelCard();
        hotelCard.setBrandType(cardName);
        final Intent startIntent = new Intent(activity, MemberCardDetailActivity.class);
        startIntent.putExtra("oldCard", hotelCard);
        startIntent.putExtra("HUOLIACTIVITY_FROM_EXTRA", "push");
        activity.startActivity(startIntent);
    }

    private static void launchCustomservice(final Activity activity,
                                            final Uri uri, final Object... _extras)
    {
        // Opens the service screen without reading any query values.
        final Intent startIntent = new Intent(activity,
                                                     ConsumerServiceActivity.class);
        startIntent.putExtra("HUOLIACTIVITY_FROM_EXTRA", "push");
        activity.startActivity(startIntent);
    }

    private static void launchOrderComment(final Activity activity,
                                           final Uri uri, final Object... _extras)
    {
        // The order id comes from "v" only.
        String orderid = getQuery(uri, "v");
        final Intent startIntent = RatingCommentActivity.RatingCommentIntent(
                                                                                    activity, orderid);
        startIntent.putExtra("HUOLIACTIVITY_FROM_EXTRA", "push");
        activity.startActivity(startIntent);
    }

    private static void launchSearchHotel(final Activity activity,
                                          final Uri uri, final Object... _extras)
    {
        // Ignores the uri and extras. This is also launchHotelList's fallback when no search
        // option exists.
        MainActivity.launch(activity);
    }

    private static void restart(final Activity activity)
    {
        // Re-checks the stack, so a splash screen is never pushed on top of a live activity stack.
        if (InnmallAppContext.getInstance().activitystack.size() >= 1)
        {
            return;
        }
        final Intent startIntent = new Intent(activity, SplashActivity.class);
        startIntent.putExtra("HUOLIACTIVITY_FROM_EXTRA", "push");
        activity.startActivity(startIntent);
    }

    private static void notifyAlixResult(Activity activity, Uri uri,
                                         Object... _extras)
    {
        // Only the exact string "true" counts as success, so "TRUE" or "1" give false. Missing
        // values arrive as "".
        boolean isSuccess = "true".equals(getQuery(uri, "isSuccess"));
        String decrease = getQuery(uri, "decrease");
        String errorCode = getQuery(uri, "errorCode");
        String uuid = getQuery(uri, "uuid");
        // Posted on the default EventBus, so only subscribers registered at the time of posting
        // receive it.
        EventBus.getDefault().post(
                                          new AlixFinishedEvent(isSuccess, decrease,
                                                                       errorCode, uuid));
    }
}
