// Stand-in for the maker's base library com.yc.basis (not served here): utils.SPUtils.
// Sign-in state here is LOCAL: the stored user comes only from the local sign-in stand-in
// (HttpCommon.login), which never grants VIP.
package com.yc.basis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yc.basis.entity.User;
import com.yc.basis.entrance.MyApplication;

/**
 * App settings and the signed-in user, kept in SharedPreferences "basis".
 */
public class SPUtils {

    private static SharedPreferences sp() {
        return MyApplication.context.getSharedPreferences("basis", Context.MODE_PRIVATE);
    }

    /** Whether crop pieces are also saved one by one. On until the user turns it off. */
    public static boolean getSavePhoto() {
        return sp().getBoolean("savePhoto", true);
    }

    public static void setSavePhoto(boolean save) {
        sp().edit().putBoolean("savePhoto", save).apply();
    }

    /** The member's "no ads" switch; on until the member turns it off. */
    public static boolean getAd() {
        return sp().getBoolean("ad", true);
    }

    public static void setAd(boolean ad) {
        sp().edit().putBoolean("ad", ad).apply();
    }

    /** The sign-in token; "" when signed out. */
    public static String getToken() {
        return sp().getString("token", "");
    }

    public static boolean isLogin() {
        return !DataUtils.isEmpty(getToken());
    }

    /** Stores a signed-in user with its token. */
    public static void setUser(User user, String token) {
        sp().edit().putString("token", token)
                .putString("user.id", user.id)
                .putString("user.name", user.name)
                .putString("user.photo", user.photo)
                .putBoolean("user.vip", user.vip)
                .putString("user.vipId", user.vipId)
                .putLong("user.time", user.time)
                .apply();
    }

    /** The stored user; an empty User (not VIP) when nobody has signed in. */
    public static User getUser() {
        SharedPreferences sp = sp();
        User user = new User();
        user.id = sp.getString("user.id", null);
        user.name = sp.getString("user.name", null);
        user.photo = sp.getString("user.photo", null);
        user.vip = sp.getBoolean("user.vip", false);
        user.vipId = sp.getString("user.vipId", null);
        user.time = sp.getLong("user.time", 0);
        return user;
    }

    /** Signs out: token and user are removed, settings stay. */
    public static void logout() {
        sp().edit().remove("token").remove("user.id").remove("user.name").remove("user.photo")
                .remove("user.vip").remove("user.vipId").remove("user.time").apply();
    }

    /**
     * VIP when the stored user's membership flag is set and its expiry, when known (above 1000),
     * is still ahead. Sign-in is checked separately (isLogin).
     */
    public static boolean isVip() {
        User user = getUser();
        return user.vip && (user.time <= 1000 || user.time > System.currentTimeMillis());
    }
}
