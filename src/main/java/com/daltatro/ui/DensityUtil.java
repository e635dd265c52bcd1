package com.daltatro.ui;

import android.content.Context;

public class DensityUtil {
	/** Converts dp to whole pixels for the screen's density, rounded. */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
