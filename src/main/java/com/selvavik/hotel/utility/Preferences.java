/*
 * Stores app settings and the signed-in user's profile in SharedPreferences. Most helpers use the
 * fixed file su_shared_setting, while the overloads that take a user or file name use that named
 * file instead. Writers call commit, which writes synchronously and returns whether it succeeded.
 * saveUser and getUser mirror each other key by key, and logout reuses saveUser to overwrite the
 * profile keys.
 */
package com.selvavik.hotel.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.tinker.util.InnmallAppContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Preferences {
    /**
     * The default file name, shared by getSharedPreferences, the key-only helpers, saveUser and
     * getUser.
     */
    private static final String SU_SHARED_SETTING = "su_shared_setting";

    public static SharedPreferences getSharedPreferences(final Context context)
    {
        return context.getSharedPreferences(SU_SHARED_SETTING,
                                                   Context.MODE_PRIVATE);
    }

    public static final boolean saveString(final Context context,
                                           final String key, final String value)
    {
        return saveString(context, SU_SHARED_SETTING, key, value);
    }

    /**
     * The user argument is a preferences file name, not a key. Values saved here are read back
     * only through getString(context, user, key, default) with the same name.
     */
    public static final boolean saveString(final Context context,
                                           final String user, final String key, final String value)
    {

        final SharedPreferences.Editor em = context.getSharedPreferences(user,
                Context.MODE_PRIVATE).edit();
        em.putString(key, value);
        return em.commit();
    }

    /**
     * Removes just this key from the named file and returns commit's result.
     */
    public static final boolean removeString(final Context context, final String user, final String key)
    {
        final SharedPreferences.Editor em = context.getSharedPreferences(user,
                Context.MODE_PRIVATE).edit();
        em.remove(key);
        return em.commit();
    }

    public static final boolean saveBoolean(final Context context,
                                            final String key, final boolean value)
    {
        final SharedPreferences.Editor em = context.getSharedPreferences(
                SU_SHARED_SETTING, Context.MODE_PRIVATE).edit();
        em.putBoolean(key, value);
        return em.commit();
    }

    /**
     * As with every typed getter here, SharedPreferences throws ClassCastException if the key was
     * stored as a different type.
     */
    public static final boolean getBoolean(final Context context,
                                           final String key, final boolean defaultValue)
    {
        final SharedPreferences preferences = context.getSharedPreferences(
                SU_SHARED_SETTING, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static final long getLong(final Context context, final String key, final long defaultValue){
        final SharedPreferences preferences = context.getSharedPreferences(SU_SHARED_SETTING, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static boolean saveLong(final Context context, final String key,
                                   final long value){

        final SharedPreferences.Editor edit = context.getSharedPreferences(SU_SHARED_SETTING, Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    public static final String getString(final Context context,
                                         final String key, final String defaultValue) {
        final SharedPreferences preferences = context.getSharedPreferences(
                SU_SHARED_SETTING, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static final String getString(final Context context, final String user,
                                         final String key, final String defaultValue) {
        final SharedPreferences preferences = context.getSharedPreferences(user, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public static final Map<String, Object> getAll(final Context context, final String user) {
        final SharedPreferences preferences = context.getSharedPreferences(user, Context.MODE_PRIVATE);
        return (Map<String, Object>) preferences.getAll();
    }

    /**
     * Clears the static credentials and the saved token, then writes a fresh User over the profile
     * keys so they no longer hold the previous account's values.
     */
    public static void logout(final Context context) {
        Constants.password = "";
        Constants.TOKEN = "";
        saveString(context, "token", "");
        saveUser(new User());//清空user相关
    }

    public static void saveUser(User user) {
        // A null user writes nothing. The application-wide InnmallAppContext.context is used
        // instead of a caller's context.
        if (user == null) {
            return;
        }
        SharedPreferences.Editor em = InnmallAppContext.context.getSharedPreferences(SU_SHARED_SETTING,Context.MODE_PRIVATE).edit();
        em.putString("name", user.getName());
        em.putString("mobile", user.getPhone());
        em.putString("email", user.getEmail());
        em.putString("idcard", user.getIdcard());
        em.putString("cardno", user.getCardno());
        em.putString("pointTotal", user.getPointTotal());
        em.putString("vipName", user.getVipName());
        em.putString("userId", user.getUserId());
        em.putString("hotel_code", user.getHotel_code());
        // These int fields are read back by getUser with a default of 0.
        em.putInt("can_modify_hotel_code", user.getCanModifyHotel_code());
        em.putInt("ISENTERPRISE", user.getIs_enterprise());
        em.putInt("ISUPDATEUSER", user.getIsUpdateUser());
        em.putString("headerImageUrl", user.getHeadImageUrl());
        em.putString("userTitle", user.getTitle());

        em.putString("vipRightBg", user.getVipBgUrl());
        // Each right is flattened to "title#subTitle". For example, title "Gold" and subTitle
        // "Free breakfast" become "Gold#Free breakfast". Identical pairs collapse into one set
        // entry, and an empty list stores an empty set rather than removing the key.
        Set<String> vipRightStrings = new LinkedHashSet<>();
        if (user.getVipRights() != null) {
            for (User.VipRight vipRight : user.getVipRights()) {
                vipRightStrings.add(vipRight.title + "#" + vipRight.subTitle);
            }
        }
        em.putStringSet("vipRights", vipRightStrings);
        // All keys go out in one commit, so the profile is written as a single batch. The boolean
        // result is discarded.
        em.commit();
    }

    public static User getUser() {
        // Every missing key reads as "" or 0, so a user who was never saved comes back as a User
        // with empty fields rather than as null.
        SharedPreferences sharedPreferences = InnmallAppContext.context.getSharedPreferences(SU_SHARED_SETTING,Context.MODE_PRIVATE);
        User user = new User();
        user.setName(sharedPreferences.getString("name", ""));
        user.setPhone(sharedPreferences.getString("mobile", ""));
        user.setEmail(sharedPreferences.getString("email", ""));
        user.setIdcard(sharedPreferences.getString("idcard", ""));
        user.setCardno(sharedPreferences.getString("cardno", ""));
        user.setPointTotal(sharedPreferences.getString("pointTotal", ""));
        user.setVipName(sharedPreferences.getString("vipName", ""));
        user.setUserId(sharedPreferences.getString("userId", ""));
        user.setHotel_code(sharedPreferences.getString("hotel_code", ""));
        user.setCanModifyHotel_code(sharedPreferences.getInt("can_modify_hotel_code", 0));
        user.setIs_enterprise(sharedPreferences.getInt("ISENTERPRISE", 0));
        user.setIsUpdateUser(sharedPreferences.getInt("ISUPDATEUSER", 0));
        user.setHeadImageUrl(sharedPreferences.getString("headerImageUrl", ""));
        user.setTitle(sharedPreferences.getString("userTitle", ""));

        user.setVipBgUrl(sharedPreferences.getString("vipRightBg", ""));
        // A null set means the key was never written. setVipRights is then skipped, and the User
        // keeps its own default list.
        Set<String> vipRightStrings = sharedPreferences.getStringSet("vipRights", null);
        if (vipRightStrings != null) {
            List<User.VipRight> vipRights = new ArrayList<>();
            for (String vipRightString : vipRightStrings) {
                if (TextUtils.isEmpty(vipRightString)) {
                    continue;
                }
                // A limit of -1 keeps trailing empty parts, so "Gold#" splits into ["Gold", ""]
                // and is kept. A "#" inside a title gives three or more parts, and that entry is
                // skipped.
                String[] arr = vipRightString.split("#", -1);
                if (arr == null || arr.length != 2) {
                    continue;
                }
                User.VipRight vipRight = new User.VipRight();
                vipRight.title = arr[0];
                vipRight.subTitle = arr[1];
                vipRights.add(vipRight);
            }
            // The order of rights follows the set returned by SharedPreferences, which need not
            // match the order they were saved in.
            user.setVipRights(vipRights);
        }
        return user;
    }

    public static boolean saveInt(final Context context, final String key,
                               final int value) {

        final SharedPreferences.Editor edit = context.getSharedPreferences(SU_SHARED_SETTING,
                Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    /**
     * Same as saveInt above, but writes to the named file. Read it back with getInt(context, file,
     * key, default).
     */
    public static boolean saveInt(final Context context, final String file, final String key,
                                  final int value) {

        final SharedPreferences.Editor edit = context.getSharedPreferences(file,
                                                                                  Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    public static int getInt(final Context context, final String key,
                             final int defaultValue) {
        return context.getSharedPreferences(SU_SHARED_SETTING,
                Context.MODE_PRIVATE)
                       .getInt(key, defaultValue);
    }

    public static int getInt(final Context context, final String file, final String key,
                             final int defaultValue) {
        return context.getSharedPreferences(file,
                                                   Context.MODE_PRIVATE)
                       .getInt(key, defaultValue);
    }
}
