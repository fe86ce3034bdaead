/*
 * Stand-in for the analytics SDK, which can't be had here. It records and sends nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
