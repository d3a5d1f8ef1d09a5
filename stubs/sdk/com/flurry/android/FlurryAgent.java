package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK, which can't be had here: sessions are reported nowhere.
 */
public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
