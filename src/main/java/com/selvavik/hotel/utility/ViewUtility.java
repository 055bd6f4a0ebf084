/*
 * Static helpers for Android screens that open the dialer, SMS composer, browser, app store,
 * contact picker and installed map apps through intents. They also show and hide the soft
 * keyboard, build styled SpannableStrings from small inline tags, measure and place views and
 * popups, and fill an order summary layout. No mutable state is kept here; the methods read the
 * shared InnmallAppContext.context and the Constants.densityDpi and Constants.DEVICE_WIDTH values.
 * Several helpers feed others: both phone-list methods end in goTelView, showPopupOnTop relies on
 * getViewHeight, goAppStore falls back to startWebBroswer, and the one-argument
 * createLinkSpannable forwards to the SpannableInfo overload.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.view.StreetViewActivity;
import com.selvavik.hotel.view.adapters.MapResolveAdapter;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.CustomBottomDialog;
import com.selvavik.hotel.widget.MyClickableSpan;
import com.selvavik.hotel.widget.MyToast;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewUtility {
    //设置电话
    public static void goTelSeleteView(final Context context, final String tel) {
        // A null or empty number does nothing. A comma-separated list such as "111,222" becomes a
        // dialog listing each number as it is, and a single number opens the dialer directly.
        if (TextUtils.isEmpty(tel)) return;
        if (tel.contains(",")) {
            String[] telAttr = tel.split(",");
            if (Util.getArrayLength(telAttr) > 0) {
                CustomAlertDialog dialog = new CustomAlertDialog(context);
                dialog.setTitle("拨打电话");
                dialog.setItems(telAttr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same array the dialog labels came from, so the tapped
                        // row dials the matching number.
                        ViewUtility.goTelView(context, telAttr[which]);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            ViewUtility.goTelView(context, tel);
        }
    }

    /**
     * 联系酒店电话选择
     */
    public static void goTelSelectView(final Context context, final String tel) {
        // The hotline string resource is joined in front of the hotel number with a comma, so the
        // list always starts with the hotline whenever the joined text holds a comma. Each entry
        // is labelled and shown in a bottom dialog.
        if (TextUtils.isEmpty(tel)) return;
        String telAttr = Util.linkString(
                context.getResources().getString(R.string.tel400)
                , ",", tel);
        if (telAttr.contains(",")) {
            final String[] attr = telAttr.split(",");
            LinkedList<String> modeList = new LinkedList<String>();
            int index = 0;
            for (String mode : attr) {
                // Only position 0 is the hotline; every later entry, including extra numbers when
                // tel itself holds commas, gets the front-desk label. For example, ["A","B","C"]
                // gives one hotline row and two front-desk rows.
                if (index == 0) {
                    modeList.add("客服热线: " + mode);
                } else {
                    modeList.add("酒店前台: " + mode);
                }
                index++;
            }


            //调取那个视图
            if (Util.getArrayLength(attr) > 0 && Util.getListSize(modeList) > 0) {
                CustomBottomDialog dialog = (CustomBottomDialog) new CustomBottomDialog(context);
                dialog.setItems(modeList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog shows labelled text, but the raw number at the same index in
                        // attr is what gets dialed.
                        ViewUtility.goTelView(context, attr[which]);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            // Reached only when the joined text holds no comma, in which case the whole string is
            // dialed as one number.
            ViewUtility.goTelView(context, telAttr);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. Any
     * failure, such as no dialer app, becomes a short toast.
     */
    public static void goTelView(Context context, String tel) {
        try {
            Uri uri = Uri.parse("tel:" + tel);
            Intent it = new Intent(Intent.ACTION_DIAL);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context needs FLAG_ACTIVITY_NEW_TASK.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setData(uri);
            Debug.log("telintent", it.toString());
            context.startActivity(it);
        } catch (Exception e) {
            MyToast.makeText(context, R.string.no_dial_support, MyToast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * A generic geo: intent is used to find the installed map apps, and the list is narrowed to
     * four known map packages. The user picks one in a dialog, and that app is launched with a URI
     * in its own format.
     */
    public static void goToHotelrouteView(final Activity context, final Hotel hotel) {

        try {
            if (context == null) return;
            // Only strictly positive latitude and longitude continue; zero, negative or missing
            // coordinates return without showing anything.
            if (hotel == null || hotel.getLat() <= 0 || hotel.getLnt() <= 0) return;
            // The pattern rounds to at most six decimals, and US symbols force '.' as the
            // separator so Double.valueOf can parse the text under any default locale. For
            // example, 31.23045678 becomes "31.230457".
            DecimalFormat df = new DecimalFormat("###.######", new DecimalFormatSymbols(Locale.US));
            double lat = Double.valueOf(df.format(hotel.getLat()));
            double lng = Double.valueOf(df.format(hotel.getLnt()));
            String hotelname = "";
            if (!TextUtils.isEmpty(hotel.getName())) {
                hotelname = hotel.getName();
            } else if (!TextUtils.isEmpty(hotel.getBrand())) {
                hotelname = hotel.getBrand();
            }

            // The Google URI uses the rounded values, while the AutoNavi and generic URIs below
            // use the raw hotel coordinates.
            final String googleUri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + hotelname + ")";
            // This string uses the intent-URI syntax (#Intent;scheme=...;package=...;end) that
            // Intent.getIntent parses in the click handler. The package named inside it decides
            // which app receives the intent.
            final String baiduUri = "bdapp://map/marker?location=" + lat + "," + lng
                    + "&content=" + hotelname + "&coord_type=gcj02&title=酒店位置&referer=kuaijie#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
            final String gaodeUri = "androidamap://viewMap?sourceApplication=innmall&dev=0"
                    + "&poiname=" + hotelname + "&lat=" + hotel.getLat() + "&lon=" + hotel.getLnt();
            final String ortherUri = "geo:" + hotel.getLat() + "," + hotel.getLnt() + ","
                    + hotelname + "?z=15";

            Debug.error("ViewUtils", ortherUri);
            // This intent is only used to ask PackageManager which activities handle geo: URIs; it
            // is launched only through the generic branch for apps outside the known four.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ortherUri));
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolves = pm.queryIntentActivities(intent, 0);
            List<ResolveInfo> resolves2 = null;
            if (resolves != null && resolves.size() > 0) {
                resolves2 = new LinkedList<ResolveInfo>();
                for (int i = 0; i < resolves.size(); i++) {
                    ResolveInfo res = resolves.get(i);
                    String packageName = res.activityInfo.packageName;
                    if (TextUtils.equals("com.google.android.apps.maps", packageName)
                            || TextUtils.equals("com.baidu.BaiduMap", packageName)
                            || TextUtils.equals("com.autonavi.minimap", packageName)
                            || TextUtils.equals("com.mapbar.android.mapbarmap", packageName)) {
                        resolves2.add(res);
                    }
                }
            }

            // If no known map app was found, the unfiltered resolver list is shown instead. When
            // that list is itself null or empty, the same value goes to the adapter.
            resolves2 = resolves2 == null || resolves2.size() == 0 ? resolves : resolves2;
            AlertDialog.Builder build = new AlertDialog.Builder(context);
            final MapResolveAdapter adapter = new MapResolveAdapter(context, resolves2);
            // The listener runs later, after this method has returned, so exceptions thrown inside
            // it are outside the surrounding try/catch.
            build.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    int layoutType = adapter.getItemViewType(which);

                    // 类型2为街景入口
                    if (layoutType == 2) {
                        StreetViewActivity.launch(context, hotel);
                    } else {

                        // Every row that is not type 2 is read back as a ResolveInfo, and its
                        // package name picks which prebuilt URI to launch.
                        ResolveInfo info = (ResolveInfo) adapter.getItem(which);
                        String packageName = info.activityInfo.packageName;
                        if (TextUtils.equals("com.google.android.apps.maps", packageName)) {
                            Intent intentMap = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUri));
                            intentMap.setPackage(packageName);
                            context.startActivity(intentMap);
                        } else if (TextUtils.equals("com.baidu.BaiduMap", packageName)) {

                            Intent baiduIntent = null;
                            try {
                                // A parse failure leaves the intent null, so nothing is launched.
                                // A missing handler is reported with a toast saying the installed
                                // version is not supported.
                                baiduIntent = Intent.getIntent(baiduUri);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            if (baiduIntent != null) {
                                try {
                                    context.startActivity(baiduIntent);
                                } catch (ActivityNotFoundException e) {
                                    MyToast.makeText(context, "对不起，您的百度地图版本还不支持~", MyToast.LENGTH_LONG).show();
                                }
                            }

                        } else if (TextUtils.equals("com.autonavi.minimap", packageName)) {
                            Intent gaodeIntent = null;
                            try {
                                gaodeIntent = Intent.getIntent(gaodeUri);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            if (gaodeIntent != null) {
                                try {
                                    context.startActivity(gaodeIntent);
                                } catch (ActivityNotFoundException e) {
                                    MyToast.makeText(context, "对不起，您的高德地图版本还不支持~", MyToast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            // Google Maps and any other app are pinned to the chosen package with
                            // setPackage, so the system does not show its own chooser again.
                            Intent intentMap = new Intent(Intent.ACTION_VIEW, Uri.parse(ortherUri));
                            intentMap.setPackage(packageName);
                            context.startActivity(intentMap);
                        }
                    }
                    // The dialog is dismissed after every branch, including the street view entry.
                    dialog.dismiss();
                }
            });
            build.setTitle("使用以下方式导航");
            build.show();
        } catch (Exception e) {
            Debug.error("ViewUtility", e.toString());
        }

    }

    // 获取当前版本号
    public static String getVersion(Context context, String packageName) {
        // Returns the versionName of the given package, or "" when the package is not installed.
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_META_DATA);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Hides the keyboard tied to the window that holds this view.
     */
    public static void hideIMEFrame(Context c, TextView textview) {
        ((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(textview.getWindowToken(), 0);
    }

    public static void showIMEFrame(Context c, TextView textview) {
        // Focus moves to the view first so the input method attaches to it. toggleSoftInput then
        // flips the keyboard state, so it can hide a keyboard that is already showing.
        textview.requestFocus();
        InputMethodManager imm = (InputMethodManager) c
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * InputMethodManager.isActive() with no argument reports whether some view is active for the
     * input method; it does not measure whether the keyboard is on screen.
     */
    public static boolean isImeShow(Context c) {
        InputMethodManager imm = (InputMethodManager) c
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }


    /**
     * Works like goTelView but needs an Activity, so no new-task flag is added.
     */
    public static void startDialView(Activity activity, String phoneNo) {
        try {
            Uri uri = Uri.parse("tel:" + phoneNo);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            MyToast.makeText(activity, R.string.no_dial_support, MyToast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * A missing browser shows a toast; any other exception, for example from a null link, is
     * ignored without feedback.
     */
    public static void startWebBroswer(final Context context, final String link) {
        try {
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyToast.makeText(context, "您还没有安装浏览器，不能查看网页~", MyToast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    /**
     * smsto: opens a composer addressed to phone, and the sms_body extra fills in the message. A
     * failure is only logged.
     */
    public static void sendSmsIntent(Context c, String phone, String text) {
        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", text);
        try {
            c.startActivity(intent);
        } catch (Exception e) {
            Debug.error("ViewUtility", "调用短信功能失败。" + e);
        }
    }

    /**
     * Both branches use ACTION_GET_CONTENT; only the MIME type changes, with the phone_v2 item
     * type from API 7 onward. The picked contact comes back through the activity's
     * onActivityResult with requestCode.
     */
    public static void pickContactForResult(Activity activity, int requestCode) {
        Intent i = new Intent();
        if (Build.VERSION.SDK_INT < 7) {
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.setType("vnd.android.cursor.item/phone");
        } else {
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.setType("vnd.android.cursor.item/phone_v2");
        }
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Clears focus and puts the cursor after the last character; with null text the selection step
     * is skipped.
     */
    public static void setText(EditText editView, String text) {
        editView.setText(text);
        editView.clearFocus();
        if (text != null) {
            editView.setSelection(text.length());
        }
    }

    public static int getFontHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        // top is negative, so descent - top spans from the highest glyph to the lowest, and 2
        // pixels of padding are added. For example, top -20.3 and descent 5.1 give 25.4, ceil 26,
        // result 28.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    /**
     * Prefixes the yuan sign and bolds only the amount, from index 1 to the end. An empty amount
     * leaves the TextView unchanged.
     */
    public static void setMoneyText(TextView tv, String money) {
        if (TextUtils.isEmpty(money)) return;
        SpannableString str = new SpannableString("￥" + money);
        str.setSpan(new StyleSpan(Typeface.BOLD), 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(str);
    }

    /**
     * This overload styles only the sign, range [0,1), with the given text appearance resource;
     * the amount keeps the TextView's own style.
     */
    public static void setMoneyText(TextView tv, String money, int resid) {
        if (TextUtils.isEmpty(money)) return;
        SpannableString str = new SpannableString("￥" + money);
        str.setSpan(new TextAppearanceSpan(tv.getContext(), resid), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(str);
    }


    /**
     * Parses <c color='...'>text</c> tags into colored runs. The tags are stripped, the start
     * offset of each run in the stripped text is recorded, and then a ForegroundColorSpan is
     * applied to each run.
     */
    public static SpannableString createColorSpannable(String html) {
        if (TextUtils.isEmpty(html)) return new SpannableString("");
        // Only &lt;, &quot; and &gt; are unescaped, so escaped tags can be matched by the pattern
        // below.
        String link = html.replace("&lt;", "<").replace("&quot;", "\"").replace("&gt;", ">");
        try {
            Pattern p = Pattern.compile("<c\\s+color=['\"]([^<>]*)['\"]>([^<>]*)</c>");
            Matcher m = p.matcher(link);
            JSONArray array = new JSONArray();
            int count = 0;
            String content = link;
            while (m.find()) {
                String firstStr = m.group(0);
                String color = m.group(1);
                String text = m.group(2);
                JSONObject entry = new JSONObject();

                // A tag with an empty color is skipped and stays in the text as it was.
                if (!TextUtils.isEmpty(color)) {

                    entry.put("color", color);
                    entry.put("link", Util.notNullStr(firstStr));
                    entry.put("text", Util.notNullStr(text));
                    // Each offset is taken after the earlier tags have been replaced, so it points
                    // into the final text. For "a<c color='#ff0000'>b</c>c" the text becomes "abc"
                    // and b starts at 1.
                    int start = content.indexOf(firstStr);
                    // replace() removes every copy of an identical tag at once, so a repeated tag
                    // finds indexOf -1 on its turn. Its setSpan then throws, and the catch returns
                    // the unescaped markup.
                    content = content.replace(firstStr, text);
                    entry.put("start", start);
                    array.put(count, entry);
                    count++;
                }
            }
            if (array.length() > 0) {
                SpannableString string = new SpannableString(content);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.optJSONObject(i);
                    if (entry != null) {
                        String color = entry.getString("color");
                        String text = entry.getString("text");
                        entry.getString("link");
                        int start = entry.getInt("start");
                        int end = start + text.length();
                        // Color.parseColor throws on names it does not know, which also ends in
                        // the unstyled fallback below.
                        string.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                return string;
            }
        } catch (Exception e) {
        }
        // Reached on no matches or any exception: the unescaped text is returned with its tags
        // still in place and no spans.
        return new SpannableString(link);
    }

    public static SpannableString createLinkSpannable(String html) {
        return createLinkSpannable(html, null);
    }

    /**
     * @param position 额外添加的样式及其范围
     */
    public static SpannableString createLinkSpannable(String html, SpannableInfo position) {
        // Parses <a href='url'>text</a> into clickable runs the same way, without unescaping
        // entities. An optional extra span is laid over the resulting text.
        if (TextUtils.isEmpty(html)) return new SpannableString("");
        SpannableString string = null;
        try {
            Pattern p = Pattern.compile("<a\\s+href=['\"]([^<>]*)['\"]>([^<>]*)</a>");
            Matcher m = p.matcher(html);
            JSONArray array = new JSONArray();
            int count = 0;
            String link = html;
            while (m.find()) {
                String firstStr = m.group(0);
                String linkUrl = m.group(1);
                String text = m.group(2);
                JSONObject entry = new JSONObject();
                if (!TextUtils.isEmpty(firstStr)) {
                    entry.put("href", firstStr);
                    entry.put("link", Util.notNullStr(linkUrl));
                    entry.put("text", Util.notNullStr(text));
                    // Only the first remaining copy is replaced, so identical tags are handled one
                    // at a time. For "Read <a href='u'>terms</a>." the text becomes "Read terms."
                    // with the span over [5,10).
                    int start = link.indexOf(firstStr);
                    String sub_front = link.substring(0, start);
                    String sub_end = link.substring(start + firstStr.length());
                    link = sub_front + text + sub_end;
                    entry.put("start", start);
                    array.put(count, entry);
                    count++;
                }
            }
            if (array.length() > 0) {
                string = new SpannableString(link);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.optJSONObject(i);
                    if (entry != null) {
                        String href = entry.getString("href");
                        String text = entry.getString("text");
                        String linkUrl = entry.getString("link");
                        int start = entry.getInt("start");
                        int end = start + text.length();
                        string.setSpan(new MyClickableSpan(linkUrl), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // The extra span's offsets apply to the text after tags are stripped. Offsets
                // outside it make setSpan throw, so the catch returns the raw html with no spans
                // at all.
                if (position != null) {
                    string.setSpan(position.span, position.start, position.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                string = new SpannableString(link);
                if (position != null) {
                    string.setSpan(position.span, position.start, position.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            string = new SpannableString(html);
        }
        return string;
    }


    /**
     * Each call builds a new adapter with zero groups and no children. Observer registration is
     * ignored, so data-set notifications reach nobody, and isEmpty still reports false.
     */
    public static BaseExpandableListAdapter EMPTY_EXPANDABLEADAPTER() {
        return new BaseExpandableListAdapter() {
            public void unregisterDataSetObserver(DataSetObserver observer) {
            }

            public void registerDataSetObserver(DataSetObserver observer) {
            }

            public boolean isEmpty() {
                return false;
            }

            public boolean isChildSelectable(int groupPosition,
                                             int childPosition) {
                return false;
            }

            public boolean hasStableIds() {
                return false;
            }

            public View getGroupView(int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup parent) {
                return null;
            }

            public long getGroupId(int groupPosition) {
                return 0;
            }

            public int getGroupCount() {
                return 0;
            }

            public Object getGroup(int groupPosition) {
                return null;
            }

            public long getCombinedGroupId(long groupId) {
                return 0;
            }

            public long getCombinedChildId(long groupId, long childId) {
                return 0;
            }

            public boolean areAllItemsEnabled() {
                return false;
            }

            public int getChildrenCount(int groupPosition) {
                return 0;
            }

            public View getChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
                return null;
            }

            public long getChildId(int groupPosition, int childPosition) {
                return 0;
            }

            public Object getChild(int groupPosition, int childPosition) {
                return null;
            }

            public void onGroupExpanded(int groupPosition) {
            }

            public void onGroupCollapsed(int groupPosition) {
            }
        };
    }

    //判断activity是否还存活着
    public static boolean isActivityAlive(Activity activity) {
        // From API 17 isDestroyed() is checked, and below that isFinishing(). On newer devices an
        // Activity that is finishing but not yet destroyed therefore counts as alive. A null
        // window counts as not alive on every level.
        if (activity == null) return false;
        boolean result1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                activity.isDestroyed() : activity.isFinishing();
        //if activity is finished, window mayb be null
        boolean result2 = activity.getWindow() == null ? true : false;
        return !(result1 || result2);
    }

    //透明度动画
    public static void alphaShow(final View v) {
        // Fades the view in from transparent to opaque over 350 ms. The view's own alpha property
        // is not changed.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(350);
        v.startAnimation(animation);
    }


    /**
     * 将popupwindow定位至anchor的顶部
     */
    public static void showPopupOnTop(View anchor, PopupWindow popWindow) {

        // The content view is measured at full device width via getViewHeight, and the popup is
        // placed so its bottom edge meets the anchor's top on screen. For example, anchor y 800
        // and popup height 200 give y 600.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int popHeight = ViewUtility.getViewHeight(popWindow.getContentView());
        popWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - popHeight);


    }


    /**
     * Returns an empty LinearLayout whose only content is the grey separator background; the
     * caller sets its size through layout params.
     */
    public static View getSepLine(Context context) {
        LinearLayout seperator_item = new LinearLayout(context);
        seperator_item.setBackgroundResource(R.drawable.sepline_horizon_grey);
        return seperator_item;
    }

    /**
     * 设置fillwidth,wrapheight参数
     */
    public static ViewGroup.LayoutParams fillwidth_wrapheight_param() {
        // Builds new params each call: full parent width, height wrapping the content.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 跳转去电子市场
     */
    public static void goAppStore(Context context, String pkgname) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + pkgname));
            context.startActivity(intent);
        } catch (Exception e) {
            startWebBroswer(context, "https://play.google.com/store/apps/details?id=" + pkgname);
        }
    }


    /**
     * The popup takes focus and ignores outside touches. A transparent background drawable is set
     * from a color resource, and an anim of 0 or less keeps the default animation.
     */
    public static PopupWindow createPopupWindow(View contentView, int width, int height, int anim) {
        PopupWindow popupwindow = new PopupWindow(contentView, width, height);
        Resources res = contentView.getResources();
        popupwindow.setBackgroundDrawable(res.getDrawable(R.color.transparent));
        if (anim > 0) popupwindow.setAnimationStyle(anim);
        popupwindow.setOutsideTouchable(false);
        popupwindow.setFocusable(true);
        popupwindow.update();

        return popupwindow;

    }

    public static Drawable changeShapeColor(int drawableid, int color) {
        // The resource must be a shape drawable, otherwise the cast throws ClassCastException. The
        // drawable is loaded through the shared application context.
        GradientDrawable drawable = (GradientDrawable) InnmallAppContext.context.getResources().getDrawable(drawableid);
        if (drawable != null) {
            drawable.setColor(color);
        }
        return drawable;
    }

    /**
     * 获得scale后的bitmap的宽高
     *
     * @param bitmap
     * @return
     */
    public static int getBitmapWidth(Bitmap bitmap) {
        // getScaledWidth converts from the bitmap's density to Constants.densityDpi; for example,
        // 100 px at 160 dpi becomes 300 at 480. A null bitmap gives 0.
        return bitmap != null ? bitmap.getScaledWidth(Constants.densityDpi) : 0;
    }

    /**
     * Same density scaling for height; a null bitmap gives 0.
     */
    public static int getBitmapHeight(Bitmap bitmap) {
        return bitmap != null ? bitmap.getScaledHeight(Constants.densityDpi) : 0;
    }

    /**
     * 根据手机分辨率从dp转成px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2pixel(Context context, float dpValue) {

        // applyDimension multiplies by the display density, and the cast truncates. For example,
        // 1.5 dp at density 1.5 gives 2.25, returned as 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 根据手机分辨率从sp转成px
     *
     * @param context
     * @param spValue
     * @return
     */
    public static int sp2pixel(Context context, float spValue) {
        // SP units use scaledDensity, which includes the user's font-size setting, so the same sp
        // value can give different pixels on the same screen.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spValue, context.getResources().getDisplayMetrics());

    }

    /**
     * 获取view的高度
     *
     * @param view
     * @return
     */
    public static int getViewHeight(View view) {
        // Width is fixed at exactly Constants.DEVICE_WIDTH and height is unbounded, so the result
        // is the height the view needs at full screen width. A narrower real container may make it
        // taller.
        int w = View.MeasureSpec.makeMeasureSpec(Constants.DEVICE_WIDTH, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        return height;
    }

    /**
     * 获取view的宽度
     *
     * @param view
     * @return
     */
    public static int getViewWidth(View view) {
        // Both dimensions are unspecified, so this returns the view's natural width; calling
        // measure replaces any earlier measurement.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int width = view.getMeasuredWidth();
        return width;
    }

    /**
     * 色值透明度调整为alpha
     */
    public static int alphaColor(int color, int alpha) {
        // Keeps the RGB channels and replaces only alpha, which runs from 0 to 255. For example,
        // 0xFF336699 with 128 gives 0x80336699.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        // Only MarginLayoutParams are changed; null or other params are left as they are. Nothing
        // requests a layout here, so the new margins apply on the next layout pass.
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = left;
            ((ViewGroup.MarginLayoutParams) params).topMargin = top;
            ((ViewGroup.MarginLayoutParams) params).rightMargin = right;
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottom;
        }
    }

    /**
     * 图片以图片的宽高范围展示
     */
    public static void setDrawableBounds(Drawable image) {
        // Bounds at the intrinsic size are needed by calls such as TextView.setCompoundDrawables,
        // which draw using the bounds already set.
        if (image != null)
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
    }

    /**
     * Fills the order summary views by id. The hotel name, room type and date views are used
     * without null checks, while the top price, rank and nights views are optional or guarded.
     */
    public static void fillOrderBasicView(View rootview, Order order) {
        if (rootview != null && order != null) {


            String hotelName = order.getHotelName();
            SpannableString spannableString = new SpannableString(hotelName);
            TextView hotelName_tv = (TextView) rootview.findViewById(R.id.hotelName_tv);
            hotelName_tv.setText(spannableString);

            TextView roomtype_tv = (TextView) rootview.findViewById(R.id.roomType_tv);
            roomtype_tv.setText(order.getRoomTypeName() + "  " + order.getRoomNum() + "间");

            //计算顶部价格
            View topprice_tv = rootview.findViewById(R.id.topprice_tv);
            if (topprice_tv != null) {

                HashMap json_order_info = order.getWebOrderInfo();
                String tradetitle = "";

                if (json_order_info != null && json_order_info.containsKey("tradetitle")) {
                    tradetitle = json_order_info.get("tradetitle").toString();
                }

                String tradedetail = "";
                String price = order.getTotalPrice();
                String smbol = "￥";
                // The total price gets the yuan sign only when it lacks one. The web order info's
                // tradedetail, when present, replaces it entirely.
                if (!price.contains(smbol)) {
                    price = smbol + order.getTotalPrice();
                }
                tradedetail = price;
                if (json_order_info != null && json_order_info.containsKey("tradedetail")) {
                    tradedetail = json_order_info.get("tradedetail").toString();
                }

                TextView topprice = (TextView) topprice_tv;
                topprice.setTextColor(ThemeUtility.getColor(rootview.getContext(), "order_topprice_nor_color", R.color.order_topprice_nor_color));
                topprice.setText(Util.linkString(tradetitle, tradedetail));

            }


            TextView userrank_tv = (TextView) rootview.findViewById(R.id.userrank_tv);
            if (userrank_tv != null) userrank_tv.setText(order.getUserRank());

            // Skips the first number and captures the next two, taken as month and day. One
            // leading zero is removed, so month "03" and day "15" become "3月15日".
            Pattern date_pt = Pattern.compile("\\d+[^\\d]+(\\d+)[^\\d]+(\\d+)");

            Matcher matcher = date_pt.matcher(order.getCheckIn());
            StringBuilder builder = new StringBuilder();
            if (matcher.find()) {

                String month = matcher.group(1);
                month = month.startsWith("0") ? month.substring(1) : month;
                String date = matcher.group(2);
                date = date.startsWith("0") ? date.substring(1) : date;
                builder.append(month).append("月").append(date).append("日");
            }

            // The dash and check-out part are added only when check-out matches; an unmatched
            // check-in just leaves its part empty.
            Matcher matcher2 = date_pt.matcher(order.getCheckOut());
            if (matcher2.find()) {

                builder.append("-");
                String month = matcher2.group(1);
                month = month.startsWith("0") ? month.substring(1) : month;
                String date = matcher2.group(2);
                date = date.startsWith("0") ? date.substring(1) : date;
                builder.append(month).append("月").append(date).append("日");

            }
            TextView data_tv = (TextView) rootview.findViewById(R.id.order_checkdate_tv);
            data_tv.setText(builder.toString());


            try {
                // The nights count comes from TimeUtil.daysBetween with the yyyy-MM-dd format; any
                // exception, including a missing view, leaves this view untouched.
                TextView days_tv = (TextView) rootview.findViewById(R.id.days_tv);
                days_tv.setTextColor(ThemeUtility.getColor(rootview.getContext(), "fillbright_nor_color", R.color.fillbright_nor_color));
                String daynum = TimeUtil.daysBetween(order.getCheckIn(), order.getCheckOut(), "yyyy-MM-dd") + "晚";
                days_tv.setText(daynum);
            } catch (Exception e) {
            }


        }
    }

    public static final void launchApp(Context ctx, String packageName) {
        // The package's launch intent is used. When nothing resolves, the user is told the app is
        // not installed.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(packageName);
        }
        // The new-task flag lets a non-Activity context start the app. Errors other than a missing
        // activity show a generic error toast instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyToast.makeText(ctx, "还没有安装该app~", MyToast.LENGTH_SHORT).show();
        } catch (Exception e) {
            MyToast.makeText(ctx, "程序出错~", MyToast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds one row's data: icon resource, title and click callback, plus an optional type and
     * right-side text. The three-argument constructor leaves type at 0 and rightText null.
     */
    public static class Entry {

        public Entry(int icon, String title, View.OnClickListener listener) {
            this.icon = icon;
            this.title = title;
            this.clickCallBack = listener;
        }

        public Entry(int icon, String title, View.OnClickListener listener, int entry_type, String rightText) {
            this.icon = icon;
            this.title = title;
            this.clickCallBack = listener;
            this.type = entry_type;
            this.rightText = rightText;
        }


        public int type = 0;
        public int icon;
        public String title;
        public String rightText;
        public View.OnClickListener clickCallBack;
    }

    /**
     * An extra span with its range for createLinkSpannable; start and end refer to the text after
     * the anchor tags are stripped.
     */
    public static class SpannableInfo {
        public CharacterStyle span;
        public int start;
        public int end;

        public SpannableInfo(CharacterStyle span, int start, int end) {

            this.span = span;
            this.start = start;
            this.end = end;
        }
    }

}
