/*
 * Stand-in for the ad SDK's logger, which can't be had here. It only holds the level it is given.
 */
package net.adlayout.ad.util;

public class Logger {
	public static int logLevel;
}
