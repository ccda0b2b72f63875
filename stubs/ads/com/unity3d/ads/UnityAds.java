// Stand-in for an ad service (none is reachable here): no ad loads.
package com.unity3d.ads;

public class UnityAds {
	public enum FinishState {
	}
}
