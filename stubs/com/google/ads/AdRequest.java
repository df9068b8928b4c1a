// Stand-in for the ad service's library (see README): contacts nothing, shows no ad.
package com.google.ads;

/**
 * Stand-in for the ad service's request: it asks for nothing.
 */
public class AdRequest {
}
