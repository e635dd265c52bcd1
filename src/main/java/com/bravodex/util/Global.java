package com.bravodex.util;

import android.content.Context;

/** The account session that an account login sets, shared by the screens. */
public class Global {
	public static boolean isLogin = false;
	public static String user;
	public static String password;

	/** The charset that the account's item replies are encoded in. */
	public static String getLocal(Context context) {
		return "UTF-8";
	}
}
