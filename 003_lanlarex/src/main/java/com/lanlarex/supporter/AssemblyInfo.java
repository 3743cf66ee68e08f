/*
 * Holds the application name, version and build time as static strings, and returns cleaned forms
 * of the version and build time.
 */
package com.lanlarex.supporter;

public class AssemblyInfo {
	protected static String NAME = "INTEG JNIOR Supporter";
	protected static String VERSION = "0.3./*//*/422";
	protected static String BUILD_TIME = "build-time:07/27/21 12:10 EDT";

	public static String getName() {
		return NAME;
	}

	/*
	 * remove '+' '/' '*' 'd' 'a' 't' 'e'
	 */
	public static String getVersion() {
		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < VERSION.length(); ++i ) {
			char c = VERSION.charAt(i);
			if ( '+' == c || '/' == c || '*' == c || 'd' == c || 'a' == c || 't' == c || 'e' == c ) {
				// ignore
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/*
	 * build-time:07/27/21 12:10 EDT
	 */
	public static String getBuildTime() {
		int colonIndex = BUILD_TIME.indexOf(":");
		// Returns everything after the first colon. With no colon, indexOf gives -1, so
		// substring(0) returns the whole string.
		return BUILD_TIME.substring(colonIndex + 1);
	}
}
