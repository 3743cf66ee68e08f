/*
 * Holds a six-part version (major, minor, update, status, build, compile), built either from a
 * hexadecimal build tag of packed bit fields or from text such as v1.2.3-rc4.5. toString renders
 * the text form back, and compareTo orders versions field by field in that sequence.
 */
package com.lanlarex.supporter.updater;

public class JanosVersion implements Comparable<JanosVersion>{
	/**
	 * Status codes rise toward a finished release, so compareTo sorts a release candidate below
	 * the release with equal numbers.
	 */
	private final static int ALPHA = 0;
	private final static int BETA = 1;
	private final static int RELEASE_CANDIDATE = 2;
	private final static int RELEASED = 3;
	
	private final int _major;
	private final int _minor;
	private final int _update;
	private final int _status;
	private final int _build;
	private final int _compile;

	public JanosVersion(int major, int minor, int update, int status, int build, int compile) {
		_major = major;
		_minor = minor;
		_update = update;
		_status = status;
		_build = build;
		_compile = compile;
	}
	
	public static JanosVersion getFromBuildTag(String buildTag) {
		if(buildTag.startsWith("0x")) {
			buildTag = buildTag.substring(2);
		}
		Long buildVersionNum = Long.valueOf(buildTag, 16);

		// Bits 44-47, 40-43, 36-39 and 32-35 hold major, minor, update and status, then 16 bits
		// each for build and compile; for example 123000050006 gives 1, 2, 3, 0, 5, 6.
		int major = (int) ((buildVersionNum>>44)&0xF);
		int minor = (int) ((buildVersionNum>>40)&0xF);
		int update = (int) ((buildVersionNum>>36)&0xF);
		int status = (int) ((buildVersionNum>>32)&0xF);

		int build = (int) ((buildVersionNum>>16)&0xFFFF);
		int compile = (int) (buildVersionNum&0xFFFF);

		return new JanosVersion(major,minor,update,status,build,compile);
	}
	
	
	private enum  PARSE_STATE {
		GET_MAJOR,
		GET_MINOR,
		GET_UPDATE,
		GET_STATUS,
		GET_BUILD,
		GET_COMPILE
	};
	
	public static JanosVersion getFromString(String versionString) throws Exception {
		try {
			if('v' == versionString.charAt(0)) {
				versionString = versionString.substring(1);
			}
			
			//init version parts with released status
			int[] versionParts = new int[PARSE_STATE.values().length];
			// Status defaults to released, so text without a dash part, such as 1.2.3, parses as a
			// release.
			versionParts[PARSE_STATE.GET_STATUS.ordinal()] = RELEASED;

			PARSE_STATE state = PARSE_STATE.GET_MAJOR;
			
			for(int i=0; i < versionString.length(); i++) {
				char c = versionString.charAt(i);
				if('.' == c) {
					//move to next number group
					state = PARSE_STATE.values()[state.ordinal()+1];
				} else if('-' == c) {
					//move to status
					state = PARSE_STATE.GET_STATUS;
				} else if(PARSE_STATE.GET_STATUS == state) {
					if('a' == c) {
						versionParts[state.ordinal()] = ALPHA;
					} else if('b' == c) {
						versionParts[state.ordinal()] = BETA;
					} else if('r' == c) {
						i++;
						if('c' == versionString.charAt(i)) {
							versionParts[state.ordinal()] = RELEASE_CANDIDATE;
						} else {
							versionParts[state.ordinal()] = RELEASED;
						}
					} else {
						versionParts[state.ordinal()] = RELEASED;
					}
					state = PARSE_STATE.GET_BUILD;
				} else {
					// Accumulates decimal digits into the current field; v1.2.3-rc4.5 yields 1, 2,
					// 3, release candidate, 4, 5.
					versionParts[state.ordinal()] = (versionParts[state.ordinal()] * 10) + (c - 48);
				}
			}
			
			return new JanosVersion(versionParts[0],versionParts[1],versionParts[2],versionParts[3],versionParts[4],versionParts[5]);
			
		} catch(Exception ex) {
			throw new Exception("Error parsing " + versionString, ex);
		}
	}

	@Override
	public String toString() {

		String buildTagVersion = String.format("v%d.%d",_major,_minor);

		// An update of 0 is left out, so version 1.2.0 prints as v1.2.
		if(0 < _update) {
			buildTagVersion += String.format(".%d", _update);
		}
		
		String statusString = "";
		if(ALPHA == _status) {
			statusString = "-a";
		} else if(BETA == _status) {
			statusString = "-b";
		} else if(RELEASE_CANDIDATE == _status) {
			statusString = "-rc";
		} else if(RELEASED == _status) {
			statusString = " build ";
		} 
		
		// A release with build 0 shows only the numbers, e.g. v1.2; otherwise the build follows,
		// as in v1.2 build 7 or v1.2.3-rc4.5.
		if(RELEASED != _status || 0 != _build) {
			buildTagVersion += String.format("%s%d", statusString, _build);

			if(0 != _compile) {
				buildTagVersion += String.format(".%d", _compile);
			}
		}
		return buildTagVersion;
	}

	@Override
	public int compareTo(JanosVersion v) {
		if(_major > v._major) return 1;
		if(_major < v._major) return -1;

		if(_minor > v._minor) return 1;
		if(_minor < v._minor) return -1;

		if(_update > v._update) return 1;
		if(_update < v._update) return -1;

		if(_status > v._status) return 1;
		if(_status < v._status) return -1;
		
		if(_build > v._build) return 1;
		if(_build < v._build) return -1;

		if(_compile > v._compile) return 1;
		if(_compile < v._compile) return -1;

		return 0;
	}
}
