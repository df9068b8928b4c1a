package com.garnemex.ptmpro;

/**
 * Holds the space figures for one path.
 */
public class DiskInfo {
	String path;		// full path
	long free;			// free bytes
	long used;			// used bytes
}
