/*
 * Mutable holder for one promo spot's placement and native-ad settings, identified by spotId;
 * PromoAnimationManager.loadSpots overwrites every other field for each spot named in the JSON.
 */
package com.taltavik.riextensions.config.promoanim;

public final class PromoSpot
{
    public String spotId;
    public String animation;
    /**
     * Parsed from the spot's "position" value, written as "x,y".
     */
    public int positionX, positionY;
    public int rotation;
    public float scaleX, scaleY;

    public boolean isNativeAd = false;
    public String drawableType = null;
    /**
     * Parsed from "drawableDimensions" in "width,height" form; they stay 0 for spots that are not
     * native ads.
     */
    public int drawableWidth = 0, drawableHeight = 0;
    public String drawableBone = null;
    public int adWidth = 0, adHeight = 0, adBoneRotation = 0;
    public String adBone = null;
    public String triggerAnimationSmall = null;
    public String triggerAnimationLarge = null;
    public String popUpAnimation = null;

    public boolean isVideo;

    public int adDuration = 0, adLoops = 0;
    public String transitionAnimation = null;


    /**
     * Defaults for a spot the JSON does not configure: no animation, position 0,0, no rotation and
     * unit scale.
     */
    public PromoSpot(String id)
    {
        this.spotId = id;
        animation = null;
        positionX = 0;
        positionY = 0;
        rotation = 0;
        scaleX = 1f;
        scaleY = 1f;
    }

    /**
     * Shows placement, animation names, the native-ad flag and only the small trigger animation;
     * drawable and ad fields are left out. loadSpots logs this text.
     */
    @Override
    public final String toString()
    {
        return "PromoSpot{" +
                "spotID='" + spotId + '\'' +
                ", animation='" + animation + '\'' +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                ", rotation=" + rotation +
                ", scaleX=" + scaleX +
                ", scaleY=" + scaleY +
                ", isNativeAd=" + isNativeAd +
                ", triggerAnimation=" + triggerAnimationSmall +
                ", popupAnimation=" + popUpAnimation +
				", transitionAnimation=" + transitionAnimation +
                '}';
    }

}
