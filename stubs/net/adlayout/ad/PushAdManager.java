/*
 * Stand-in for the ad SDK's push ad manager, which can't be had here. It asks for no ads.
 */
package net.adlayout.ad;

import android.content.Context;

public class PushAdManager {

	public PushAdManager(Context context) {
	}

	public void getAdOrRecommendAppsForPush(int id, String from) {
	}
}
