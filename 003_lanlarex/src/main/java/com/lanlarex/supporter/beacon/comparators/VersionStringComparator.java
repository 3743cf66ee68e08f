/*
 * Orders JniorVersion values in the reverse of their own compareTo, so sorting with it gives
 * descending versions.
 */
package com.lanlarex.supporter.beacon.comparators;

import com.lanlarex.janoslib.net.beacon.JniorVersion;

import java.util.Comparator;

public class VersionStringComparator implements Comparator<JniorVersion>
{
	@Override
	public int compare(JniorVersion v1, JniorVersion v2)
	{
		return -v1.compareTo(v2);
	}
}
