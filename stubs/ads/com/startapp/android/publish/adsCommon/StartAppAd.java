// Stand-in for an ad service (none is reachable here): no ad loads.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppAd {
	public static void disableSplash() {
	}

	public static void showAd(Activity activity) {
	}

	public static void onBackPressed(Activity activity) {
	}
}
