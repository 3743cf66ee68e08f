package com.lanlarex.beacon;

import java.util.StringTokenizer;

public class Version implements Comparable<Version> {

    private String _versionString;
    private final int _major;

    private final int _minor;
    private final int _revision;
    private final float _build;

    public Version(int major, int minor, int revision, float build) {
        _major = major;
        _minor = minor;
        _revision = revision;
        _build = build;
    }

    public static Version parse(String versionString)
    throws Exception {
        try {
            if ('v' == versionString.charAt(0)) {
                versionString = versionString.substring(1);
            }
            String[] buildParts = versionString.split("-");
            StringTokenizer tokenizer = new StringTokenizer(buildParts[0], ".", false);
            int major = Integer.valueOf(tokenizer.nextToken());
            int minor = Integer.valueOf(tokenizer.nextToken());
            int revision = 0;
            if (tokenizer.hasMoreTokens()) {
                revision = Integer.valueOf(tokenizer.nextToken());
            }
            float build = 0;
            if (tokenizer.hasMoreTokens()) {
                build = Integer.valueOf(tokenizer.nextToken());
            }
            if (1 < buildParts.length) {
                if (0 == buildParts[1].indexOf("a")) {
                    buildParts[1] = buildParts[1].substring(1);
                } else if (0 == buildParts[1].indexOf("b")) {
                    buildParts[1] = buildParts[1].substring(1);
                } else if (0 == buildParts[1].indexOf("rc")) {
                    buildParts[1] = buildParts[1].substring(2);
                }
                float build2 = Float.valueOf(buildParts[1]);
            }
            Version version = new Version(major, minor, revision, build);
            version._versionString = versionString;
            return version;
        } catch (Exception ex) {
            throw new Exception("Error parsing " + versionString, ex);
        }
    }

    /**
     * Given the hex number from the Build Tag, create a Version. Nibbles from bit 44 down hold
     * major, minor, update and status (0 alpha, 1 beta, 2 release candidate, 3 released), then
     * come 16 bits of build and 16 of compile: 0x140300020005 gives "v1.4 build 2.5".
     */
    public static Version getVersionFromBuildTag(String buildTag) {
        if (buildTag.startsWith("0x")) {
            buildTag = buildTag.substring(2);
        }
        long buildVersionNum = Long.parseLong(buildTag, 16);
        int major = (int) ((buildVersionNum >> 44) & 0xf);
        int minor = (int) ((buildVersionNum >> 40) & 0xf);
        int update = (int) ((buildVersionNum >> 36) & 0xf);
        int status = (int) ((buildVersionNum >> 32) & 0xf);
        int build = (int) ((buildVersionNum >> 16) & 0xffff);
        int compile = (int) (buildVersionNum & 0xffff);
        String versionString = String.format("v%d.%d", major, minor);
        if (0 < update) {
            versionString += "." + update;
        }
        String statusString = "";
        if (0 == status) {
            statusString = "-a";
        } else if (1 == status) {
            statusString = "-b";
        } else if (2 == status) {
            statusString = "-rc";
        } else if (3 == status) {
            statusString = " build ";
        }
        if ((0 != build) || (0 != compile)) {
            versionString += String.format("%s%d.%d", statusString, build, compile);
        }
        Version version = new Version(major, minor, update, build);
        version._versionString = versionString;
        return version;
    }

    @Override
    public String toString() {
        return _versionString;
    }

    @Override
    public int compareTo(Version v) {
        if (_major > v._major) {
            return 1;
        }
        if (_major < v._major) {
            return -1;
        }
        if (_minor > v._minor) {
            return 1;
        }
        if (_minor < v._minor) {
            return -1;
        }
        if (_revision > v._revision) {
            return 1;
        }
        if (_revision < v._revision) {
            return -1;
        }
        if (_build > v._build) {
            return 1;
        }
        if (_build < v._build) {
            return -1;
        }
        return 0;
    }

}
