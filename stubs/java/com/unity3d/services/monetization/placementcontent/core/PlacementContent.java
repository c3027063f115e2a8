// Stand-in for Unity Ads 3's com.unity3d.services.monetization.placementcontent.core.PlacementContent
// (not served here): type only; the stand-in makes none.
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent {
}
