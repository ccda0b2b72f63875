// Stand-in for an ad service (none is reachable here): no ad loads.
package com.unity3d.services.monetization.placementcontent.core;

public abstract class PlacementContent {
	public abstract String getType();
}
