package com.daltatro.ui.pulltorefresh;

import android.content.Context;

/** The time of the last finished refresh, kept across starts; "" before the first. */
public class RefreshTime {
	private static final String KEY = "refresh_time";

	public static String getRefreshTime(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(KEY, "");
	}

	public static void setRefreshTime(Context context, String time) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().putString(KEY, time).apply();
	}
}
