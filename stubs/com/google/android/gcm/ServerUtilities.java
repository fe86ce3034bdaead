/*
 * Stand-in for the push registration with the app's push server, which can't be had here. It
 * registers nothing.
 */
package com.google.android.gcm;

import android.content.Context;

public class ServerUtilities {

	public static void register(Context context) {
	}

	public static void onDestroy(Context context) {
	}
}
