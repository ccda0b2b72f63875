// Stand-in for an ad service (none is reachable here): no ad loads.
package com.unity3d.services.monetization.placementcontent.ads;

import com.unity3d.ads.UnityAds;

public interface IShowAdListener {
	void onAdStarted(String placementId);

	void onAdFinished(String placementId, UnityAds.FinishState result);
}
