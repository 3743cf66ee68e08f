/*
 * Represents a JNIOR firmware version as major, minor, update, status, build and compile numbers,
 * plus a series-4 flag and a display string. Instances come from the public constructor, from
 * parse for dotted text such as v1.6.2-rc3.1234, or from getVersionFromBuildTag for a packed
 * hexadecimal tag. compareTo orders them by the series flag first and then by each number in turn.
 * toString returns the stored text, which the constructor alone leaves null.
 */
package com.lanlarex.janoslib.net.beacon;

public class JniorVersion implements Comparable<JniorVersion> {

    /**
     * Status codes ascend toward RELEASED, so compareTo ranks a release above an alpha, beta or
     * release candidate with the same numbers.
     */
    private static final int ALPHA = 0;
    private static final int BETA = 1;
    private static final int RELEASE_CANDIDATE = 2;
    private static final int RELEASED = 3;
    private String _versionString;
    private final int _major, _minor, _update, _status, _build, _compile;
    private boolean _series4;

    /**
     * Ordinals index the six-slot field array in parse, and a period advances to the next ordinal.
     */
    private enum PARSE_STATE {

        GET_MAJOR,
        GET_MINOR,
        GET_UPDATE,
        GET_STATUS,
        GET_BUILD,
        GET_COMPILE,
    };

    public JniorVersion(boolean series4, int major, int minor, int update, int status, int build, int compile) {
        this._series4 = series4;
        this._major = major;
        this._minor = minor;
        this._update = update;
        this._status = status;
        this._build = build;
        this._compile = compile;
    }

    public static JniorVersion parse(String version) throws Exception {
        try {
            // Example: v1.6.2-rc3.1234 sets the series-4 flag and drops the v, then fills 1, 6 and
            // 2 across the periods. After the dash it reads rc as status 2, then 3 as build and,
            // after the next period, 1234 as compile. Any failure, such as an empty or null string
            // or a period after the compile section, is rethrown wrapped in an Exception.
            boolean series4 = 'v' == version.charAt(0);
            if ('v' == version.charAt(0)) {
                version = version.substring(1);
            }
            int[] field = new int[6];
            // Cover the case where we don't have any status
            field[PARSE_STATE.GET_STATUS.ordinal()] = RELEASED;
            PARSE_STATE state = PARSE_STATE.GET_MAJOR;

            // Parse the supplied version string
            for (int i = 0; i < version.length(); i++) {
                char c = version.charAt(i);
                // If we find a period, we advance to the next numeric section
                if ('.' == c) {
                    state = PARSE_STATE.values()[state.ordinal() + 1];
                } // If we find a dash, we advance to the status string
                else if ('-' == c) {
                    state = PARSE_STATE.GET_STATUS;
                } // If we're in the status..
                else if (PARSE_STATE.GET_STATUS == state) {
                    // Then we look for specific statuses
                    if ('a' == c) {
                        field[state.ordinal()] = ALPHA;
                    } else if ('b' == c) {
                        field[state.ordinal()] = BETA;
                    } else if ('r' == c) {
                        // The pre-increment consumes the c so it is not added to the build; r
                        // followed by anything else still counts as released, and that character
                        // is consumed too.
                        if ('c' == version.charAt(++i)) {
                            field[state.ordinal()] = RELEASE_CANDIDATE;
                        } else {
                            field[state.ordinal()] = RELEASED;
                        }
                    } else {
                        field[state.ordinal()] = RELEASED;
                    }
                    // And then move on to the build number
                    state = PARSE_STATE.GET_BUILD;

                } // If we encountered anything else...
                else {
                    //.. then we append it as a decimal digit to the current section
                    field[state.ordinal()] = (field[state.ordinal()] * 10) + (c - '0');
                }

            }

            JniorVersion ver = new JniorVersion(series4, field[PARSE_STATE.GET_MAJOR.ordinal()], field[PARSE_STATE.GET_MINOR.ordinal()],
                    field[PARSE_STATE.GET_UPDATE.ordinal()], field[PARSE_STATE.GET_STATUS.ordinal()],
                    field[PARSE_STATE.GET_BUILD.ordinal()], field[PARSE_STATE.GET_COMPILE.ordinal()]);
            // Stored without the leading v.
            ver._versionString = version;
            return ver;
        } catch (Exception ex) {
            throw new Exception("Error parsing " + version, ex);
        }
    }

    public static JniorVersion getVersionFromBuildTag(String buildtag) {
        if (buildtag.startsWith("0x")) {
            buildtag = buildtag.substring(2);
        }
        // The tag packs, from high to low, four bits each of major, minor, update and status, then
        // sixteen bits of build and sixteen of compile. Example: 0x162300050007 gives 1.6.2,
        // status 3 and build 5.7, shown as "1.6.2 build 5.7".
        long number = Long.parseLong(buildtag, 16);
        int major = (int) ((number >> 44) & 0x0F);
        int minor = (int) ((number >> 40) & 0x0F);
        int update = (int) ((number >> 36) & 0x0F);
        int status = (int) ((number >> 32) & 0x0F);
        int build = (int) ((number >> 16) & 0xFFFF);
        int compile = (int) (number & 0xFFFF);

        String version = String.format("%d.%d", major, minor);

        // An update of zero is left out of the text.
        if (0 < update) {
            version += "." + update;
        }

        String statusString = "";
        if (ALPHA == status) {
            statusString = "-a";
        } else if (BETA == status) {
            statusString = "-b";
        } else if (RELEASE_CANDIDATE == status) {
            statusString = "-rc";
        } else if (RELEASED == status) {
            statusString = " build ";
        }

        // When build and compile are both zero, the status suffix is dropped as well.
        if (0 != build || 0 != compile) {
            version += String.format("%s%d.%d", statusString, build, compile);
        }

        // Tags are always treated as series 4.
        JniorVersion ver = new JniorVersion(true, major, minor, update, status, build, compile);
        ver._versionString = version;
        return ver;
    }

    public void setSeries4() {
        this._series4 = true;
    }

    @Override
    public String toString() {
        return this._versionString;
    }

    @Override
    public int compareTo(JniorVersion v) {
        // Differing series flags decide alone: a series-4 version outranks any other, whatever its
        // numbers.
        if (this._series4 != v._series4) {
            if (this._series4) {
                return 1;
            }
            if (!this._series4) {
                return -1;
            }
        }
        if (this._major > v._major) {
            return 1;
        }
        if (this._major < v._major) {
            return -1;
        }
        if (this._minor > v._minor) {
            return 1;
        }
        if (this._minor < v._minor) {
            return -1;
        }
        if (this._update > v._update) {
            return 1;
        }
        if (this._update < v._update) {
            return -1;
        }
        // Status is compared before build, so 1.6.2-rc9.0 sorts below 1.6.2 build 1.0.
        if (this._status > v._status) {
            return 1;
        }
        if (this._status < v._status) {
            return -1;
        }
        if (this._build > v._build) {
            return 1;
        }
        if (this._build < v._build) {
            return -1;
        }
        if (this._compile != v._compile) {
            if (this._compile > v._compile) {
                return 1;
            }
            if (this._compile < v._compile) {
                return -1;
            }
        }
        return 0;
    }

    public boolean isReleaseCandidate() {
        return RELEASE_CANDIDATE == _status;
    }

    public boolean isAlpha() {
        return ALPHA == _status;
    }

    public boolean isBeta() {
        return BETA == _status;
    }
}
