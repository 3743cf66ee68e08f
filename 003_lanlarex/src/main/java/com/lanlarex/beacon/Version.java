/*
 * Parses and orders version strings of the form major.minor[.revision[.build]] with an optional
 * -a, -b or -rc suffix. Everything is folded into four numbers, with a pre-release shifting the
 * build below its release, and compareTo orders by those numbers alone; toString returns the text
 * as parsed, without any leading v.
 */
package com.lanlarex.beacon;

import java.util.StringTokenizer;

public class Version implements Comparable<Version> {

    /**
     * Stays null when the public constructor is used directly, so toString then returns null.
     */
    private String _versionString;
    private final int _major;

    private final int _minor;
    private final int _revision;
    /**
     * A float so a pre-release suffix can place the build just below its whole-number release.
     */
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
            // Null or empty input throws inside the try and is rethrown wrapped with the string.
            if ('v' == versionString.charAt(0)) {
                versionString = versionString.substring(1);
            }
            String[] buildParts = versionString.split("-");
            StringTokenizer tokenizer = new StringTokenizer(buildParts[0], ".", false);
            int major = Integer.valueOf(tokenizer.nextToken());
            // A string with fewer than two numbers, such as "7", fails here with
            // NoSuchElementException.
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
                // A pre-release ranks below its release and rises with its number: -rc1 gives build - 0.5, -rc2 build - 0.33.
                build += build2 / (build2 + 1) - 1;
            }
            Version version = new Version(major, minor, revision, build);
            version._versionString = versionString;
            return version;
        } catch (Exception ex) {
            throw new Exception("Error parsing " + versionString, ex);
        }
    }

    /**
     * Given the hex number from the Build Tag, create a Version: the janoslib Version reads the tag,
     * and its numbers and text carry over.
     */
    public static Version getVersionFromBuildTag(String buildTag) {
        com.lanlarex.janoslib.net.beacon.Version tagVersion = com.lanlarex.janoslib.net.beacon.Version.getVersionFromBuildTag(buildTag);
        Version version = new Version(tagVersion.getMajor(), tagVersion.getMinor(), tagVersion.getUpdate(), tagVersion.getBuild());
        version._versionString = tagVersion.toString();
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
