// Stand-in for Instabug's utilities: the one ScreenshotProcessor calls.
package com.instabug.library.util;

import android.content.Context;
import android.content.res.Configuration;

public class InstabugUtils {
	/** True for a large or xlarge screen. */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
