/*
 * Reads and writes string values in one private SharedPreferences file, and a missing key reads as
 * an empty string. The user and role getters parse stored JSON with GsonUtil on every call. The
 * operator name and phone getters dereference the parsed login, so they need a saved login
 * response.
 */
package com.ixvoro.lvyeyuan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.message.UserRole;

/**
 * 本地配置（SharedPreferences）与登录用户信息
 */
public class CommonMethod_Share {

	private static final String SHARE_NAME = "lvyeyuan";

	private static SharedPreferences getShare(Context context) {
		return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
	}

	public static String getFrShare(Context context, String key) {
		return getShare(context).getString(key, "");
	}

	public static void setToShare(Context context, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the value is stored,
		// unlike apply.
		getShare(context).edit().putString(key, value).commit();
	}

	public static String getLogin_Resp(Context context) {
		return getFrShare(context, "Login_Resp");
	}

	public static UserInfo getUserInfo(Context context) {
		// The stored JSON is parsed again on every call; nothing is cached.
		return GsonUtil.GsonToBean(getLogin_Resp(context), UserInfo.class);
	}

	public static String getUserId(Context context) {
		return getFrShare(context, "User_Id");
	}

	public static String getAccountId(Context context) {
		return getFrShare(context, "AccountID");
	}

	public static String getLoginName(Context context) {
		return getFrShare(context, "Login_Name");
	}

	/** 当前角色 */
	public static UserRole getUserRole(Context context) {
		return GsonUtil.GsonToBean(getFrShare(context, "UserRole"), UserRole.class);
	}

	public static String getWangDianOperatorName(Context context) {
		return getUserInfo(context).FName;
	}

	public static String getWangDianOperatorPhone(Context context) {
		return getUserInfo(context).FMobilePhone;
	}
}
