// Stand-in for an ad service (none is reachable here): no ad loads.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
	public static void init(Activity activity, String appId, boolean returnAds) {
	}
}
