/*
 * Stand-in for the ad SDK's manager, which can't be had here. It holds nothing to release.
 */
package net.adlayout.ad.manager;

public class AdManager {

	public static void onDestroy() {
	}
}
