// Stand-in for an ad service (none is reachable here): no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
