/*
 * Holds app-wide settings as public, mutable statics; serverUrl takes the miteVia.serverUrl system
 * property when it is set, and otherwise a built-in default host.
 */
package com.miteVia;

public class AppConstants {
	public static String serverUrl = System.getProperty("miteVia.serverUrl", "http://203.0.113.10");
	public static String adUnitBanner = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
	public static String adUnitInterstitial = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
	public static String facebookPlacement = "YOUR_FACEBOOK_PLACEMENT_ID";
	public static String packageName = "com.miteVia";
	public static String imageExtension = ".jpg";
}
