/*
 * Holds one process's CPU percentage, process id and package name.
 */
package com.garnemex.ptmpro;

public class ProcessTopInfo 
{
	public double cpu_prct;
	public int    pid;
	public String pkgname;
}
