package com.lanlarex.janoslib.net.beacon;

/**
 * The version objects are designed such that they can be compared against
 * each other to see which is a more recent version.
 *
 * Example usage: V1 = Version.parse("v1.0-rc1") V1.compareTo(
 * Version.parse("v1.0.1-a1" ) ) returns negative value as 1.0.1 is newer than
 * 1.0. The value of whatever is returned is meaningless, though the sign
 * really of the return is important.
 *
 */
public class Version implements Comparable<Version> {

    ///////////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////////
    private static final int ALPHA = 0;
    /**
     * These values rank status in compareTo: alpha, then beta, then release candidate, then
     * released.
     */
    private static final int BETA = 1;
    private static final int RELEASE_CANDIDATE = 2;
    private static final int RELEASED = 3;

    //////////////////////////////////////////////////////////////////////////////////
    // Data members
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * String used to create the version string.
     */
    private String _versionString;
    /*
     * The major is the first number; the minor follows the decimal point.
     */
    private final int _major;
    private final int _minor;
    private final int _update;
    private final int _status;
    private final int _build;
    private final int _compile;
    /**
     * This clearly is not a generic implementation. This is more Series 4
     * specific.
     */
    private boolean _series4;

    //////////////////////////////////////////////////////////////////////////////////
    // Local Enumeration Types
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * Indicate what part of the version string is being parsed.
     * It is expecting the digits to follow the decimal point in
     * sequence, and then the status and build and compile numbers,
     * those after the '-'.
     */
    private enum PARSE_STATE {

        GET_MAJOR,
        GET_MINOR,
        GET_UPDATE,
        GET_STATUS,
        GET_BUILD,
        GET_COMPILE
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////
    public Version(boolean series4, int major, int minor, int update, int status, int build, int compile) {
        // Leaves _versionString null, so toString returns null for objects built here directly.
        this._series4 = series4;
        this._major = major;
        this._minor = minor;
        this._update = update;
        this._status = status;
        this._build = build;
        this._compile = compile;
    }

    /**
     * Create a version object from the string.
     * @param versionString String to parse for version info.
     *
     * @throws Exception when there is a parsing error.
     */
    public static Version parse(String versionString) throws Exception {
        try {
            // A leading 'v' marks series 4 and is stripped. An empty or null string throws here
            // and is rethrown below.
            boolean series4 = ('v' == versionString.charAt(0));
            if ('v' == versionString.charAt(0)) {
                versionString = versionString.substring(1);
            }

            // Indexed by PARSE_STATE ordinal: major, minor, update, status, build, compile.
            int[] version = new int[6];
            // Without a '-' the version counts as released, so it ranks above any a, b or rc of
            // the same numbers.
            version[PARSE_STATE.GET_STATUS.ordinal()] = RELEASED;
            PARSE_STATE state = PARSE_STATE.GET_MAJOR;

            for (int s = 0; s < versionString.length(); ++s) {
                char character = versionString.charAt(s);
                if ('.' == character) {
                    // Each '.' moves to the next field. A '.' after the compile field runs past
                    // the enum and throws.
                    state = PARSE_STATE.values()[state.ordinal() + 1];
                } else if ('-' == character) {
                    state = PARSE_STATE.GET_STATUS;
                } else {
                    // The first character after '-' is always taken as the status marker and is
                    // never counted as a digit. Digits after it go to build.
                    if (PARSE_STATE.GET_STATUS == state) {
                        if ('a' == character) {
                            version[state.ordinal() ] = ALPHA;
                        } else if ('b' == character) {
                            version[ state.ordinal() ] = BETA;
                        } else if ('r' == character) {
                            // "rc" consumes two characters. An 'r' at the end of the string
                            // throws.
                            character = versionString.charAt(++s);
                            if ('c' == character) {
                                version[state.ordinal()] = RELEASE_CANDIDATE;
                            } else {
                                version[state.ordinal()] = RELEASED;
                            }
                        } else {
                            version[state.ordinal()] = RELEASED;
                        }
                        state = PARSE_STATE.GET_BUILD;
                    } else {
                        // Example: "v1.0-rc1" gives 1, 0, 0, RELEASE_CANDIDATE, build 1, compile
                        // 0.
                        version[ state.ordinal()] = (version[state.ordinal()] * 10) + (character - '0');
                    }
                }
            }
            Version versionobj = new Version(series4, version[PARSE_STATE.GET_MAJOR.ordinal()],
                    version[PARSE_STATE.GET_MINOR.ordinal()], version[PARSE_STATE.GET_UPDATE.ordinal()],
                    version[PARSE_STATE.GET_STATUS.ordinal()], version[PARSE_STATE.GET_BUILD.ordinal()],
                    version[PARSE_STATE.GET_COMPILE.ordinal()]);
            // Stored without the 'v', unlike strings from getVersionFromBuildTag.
            versionobj._versionString = versionString;
            return versionobj;

        } catch (Exception exception) {
            throw new Exception("Error parsing " + versionString, exception);
        }
    }

    /**
     * Given the hex number from the Build Tag, create a Version.
     */
    public static Version getVersionFromBuildTag(String buildTag) {
        String versionString;
        if (buildTag.startsWith("0x")) {
            buildTag = buildTag.substring(2);
        }
        long buildVersionNum = Long.parseLong(buildTag, 16);
        // Nibbles from bit 44 down hold major, minor, update and status. Then come 16 bits of
        // build and 16 of compile. Example: 0x140300020005 gives 1, 4, 0, 3, 2, 5, shown as "v1.4
        // build 2.5". The hex must parse as a positive long.
        int major = (int) ((buildVersionNum >> 44) & 0xf);
        int minor = (int) ((buildVersionNum >> 40) & 0xf);
        int update = (int) ((buildVersionNum >> 36) & 0xf);
        int status = (int) ((buildVersionNum >> 32) & 0xf);
        int build = (int) ((buildVersionNum >> 16) & 0xffff);
        int compile = (int) (buildVersionNum & 0xffff);
        versionString = String.format("v%d.%d", major, minor);
        if (0 < update) {
            versionString += "." + update;
        }
        String statusString = "";
        // Status values 4 to 15 add no status text.
        if (ALPHA == status) {
            statusString = "-a";
        } else if (BETA == status) {
            statusString = "-b";
        } else if (RELEASE_CANDIDATE == status) {
            statusString = "-rc";
        } else if (RELEASED == status) {
            statusString = " build ";
        }
        // Example: 0x140300000000 yields just "v1.4".
        if ((0 != build) || (0 != compile)) {
            versionString += String.format("%s%d.%d", statusString, build, compile);
        }
        // Always series 4, whatever the tag.
        Version versionNum = new Version(true, major, minor, update, status, build, compile);
        versionNum._versionString = versionString;
        return versionNum;
    }

    /**
     * Only sets, never clears, and it changes how this object orders against series 3 versions.
     */
    public void setSeries4() {
        this._series4 = true;
    }

    @Override
    public String toString() {
        return this._versionString;
    }

    /**
     * compareTo( const Version& v ) const
     * @param v
     * @return 0 if same, positive if this is newer (the other value), and
     * negative if this is older.
     */
    @Override
    public int compareTo(Version v) {
        // Series 4 is newer than series 3.
        if (this._series4 != v._series4) {
            // Series decides first: any series 4 version is newer than any series 3 version,
            // whatever the numbers.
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

        // Status is compared before build. So "v1.0-rc5" is older than "v1.0", whose status
        // defaults to released.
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

    public int getMajor() {
        return _major;
    }

    public int getMinor() {
        return _minor;
    }

    public int getUpdate() {
        return _update;
    }

    public int getBuild() {
        return _build;
    }

    public boolean isReleaseCandidate() {
        return (RELEASE_CANDIDATE == this._status);
    }

    public boolean isAlpha() {
        return (ALPHA == this._status);
    }

    public boolean isBeta() {
        return (BETA == this._status);
    }
}
