package com.bravodex.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings: the account, its server and each device's stream and WAN password. */
public class SharedPreferencesMaganger {
	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** The stream a device's video is called with: 0 main, 1 sub stream. */
	public static int getStream(Context context, String devid) {
		return get(context).getInt("stream_" + devid, 0);
	}

	public static String getHost(Context context) {
		return get(context).getString("host", "");
	}

	public static String getUser(Context context) {
		return get(context).getString("user", "");
	}

	public static void setWanPwd(Context context, String devid, String pwd) {
		get(context).edit().putString("wanpwd_" + devid, pwd).apply();
	}
}
