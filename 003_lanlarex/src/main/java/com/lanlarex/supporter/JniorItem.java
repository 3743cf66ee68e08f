/*
 * Wraps one JniorInfo record, exposes its fields through getters and turns the AttentionInfo bit
 * mask into readable text. update swaps in a newer record, so whoever holds the item sees fresh
 * data without the item being replaced.
 */
package com.lanlarex.supporter;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.beacon.Version;
import com.lanlarex.janoslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Wrapper around a JniorInfo that exposes its data through getters
 */
public class JniorItem {

    /**
     * Bit flags tested against AttentionInfo. Each is a distinct power of two, so several can be
     * set at once.
     */
    public static final int BEACON_ASSERT = 1;
    public static final int BEACON_ERRORS = 2;
    public static final int BEACON_MEMERR = 4;
    public static final int BEACON_REFORMAT = 8;
    public static final int BEACON_FLASH = 16;
    public static final int BEACON_DUMP = 32;
    public static final int BEACON_APPERR = 64;
    /**
     * This bit has no message in getMessages, so a mask holding only this bit yields an empty
     * string.
     */
    public static final int BEACON_RESERVED = 128;

    private JniorInfo _jniorInfo;

    public JniorItem(JniorInfo jniorInfo) {
        _jniorInfo = jniorInfo;
    }

    public String getSerialNumberString() {
        return String.valueOf(_jniorInfo.SerialNumber);
    }

    public int getSerialNumber() {
        return _jniorInfo.SerialNumber;
    }

    public String getModel() {
        return _jniorInfo.Model;
    }

    public String getHostname() {
        return _jniorInfo.Hostname;
    }

    public String getIpAddress() {
        return _jniorInfo.IpAddress;
    }

    public String getSubnetMask() {
        return _jniorInfo.SubnetMask;
    }

    public String getPhysicalAddress() {
        return _jniorInfo.PhysicalAddress;
    }

    public Version getOsVersion() {
        return _jniorInfo.OsVersion;
    }

    public String getLastAnnounced() {
        // Throws NullPointerException if LastAnnounced is null; otherwise the text is whatever
        // that value's toString gives.
        return _jniorInfo.LastAnnounced.toString();
    }

    public Date getBootTime() {
        return _jniorInfo.BootTime;
    }

    public String getMessages() {
        ArrayList<String> messagesArrayList = new ArrayList<>();
        // When the mask is zero, every test is skipped, which leaves an empty list and so an empty
        // result.
        if ( 0 != _jniorInfo.AttentionInfo ) {
            if ( 0 != (_jniorInfo.AttentionInfo & BEACON_ASSERT) ) {
                messagesArrayList.add("Assertion occurred");
            }
            if ( 0 != (_jniorInfo.AttentionInfo & BEACON_ERRORS) ) {
                messagesArrayList.add("Errors file exists");
            }
            if ( 0 != (_jniorInfo.AttentionInfo & BEACON_MEMERR) ) {
                messagesArrayList.add("Memory test failed during boot");
            }
            if ( 0 != (_jniorInfo.AttentionInfo & BEACON_REFORMAT) ) {
                messagesArrayList.add("SRAM was reformatted on boot");
            }
            if ( 0 != (_jniorInfo.AttentionInfo & BEACON_FLASH) ) {
                messagesArrayList.add("FLASH file system was not mounted");
            }
            if ( 0 != (_jniorInfo.AttentionInfo & BEACON_DUMP) ) {
                messagesArrayList.add("Dump file exists");
            }
            if ( 0 != (_jniorInfo.AttentionInfo & BEACON_APPERR) ) {
                messagesArrayList.add("Some applications could not start");
            }
        }
        // Messages keep bit order. For example, AttentionInfo 34 (2 | 32) gives "Errors file
        // exists" and "Dump file exists" joined by ", ".
        String[] messagesArray = messagesArrayList.toArray(new String[messagesArrayList.size()]);
        return StringUtils.join(messagesArray, ", ");
    }

    public JniorInfo getJniorInfo() {
        return _jniorInfo;
    }

    public void update(JniorInfo jniorInfo) {
        _jniorInfo = jniorInfo;
    }
}
