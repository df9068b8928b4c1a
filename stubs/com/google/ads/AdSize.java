// Stand-in for the ad service's library (see README): contacts nothing, shows no ad.
package com.google.ads;

/**
 * Stand-in for the ad service's banner sizes.
 */
public class AdSize {
    /**
     * Holds no width or height, unlike the library's fixed banner size.
     */
    public static final AdSize BANNER = new AdSize();
}
