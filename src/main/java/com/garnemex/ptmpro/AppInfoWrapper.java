/*
 * Pairs a row's AppInfo with its view holder; AppAdapter stores it as view tags.
 */
package com.garnemex.ptmpro;

public class AppInfoWrapper
{
	AppInfo ai;
	AppHolder ah;
}
