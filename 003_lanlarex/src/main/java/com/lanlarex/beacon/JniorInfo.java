/*
 * Holds everything known about one unit, keyed by its serial number: the constructor derives the
 * model from the serial, Beacon's parsers fill the network, version and time fields, and the
 * Status constants track its state. waitForInfo and notifyInfo pair on one lock shared by every
 * record, so a thread can block until an all-info reply is processed. clone and
 * toJanoslibJniorInfo turn a record into a copy or into janoslib's type.
 */
package com.lanlarex.beacon;

import com.lanlarex.janoslib.utils.ExceptionUtils;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JniorInfo {

    /**
     * Static, so one notifyInfo on any record wakes waiters on all records.
     */
    private static final Object GET_INFO_LOCK = new Object();
    /**
     * Values for Status; Beacon sets ALIVE on an announcement and REBOOTING on a death message.
     */
    public static final int ALIVE = 0;
    public static final int REBOOT_REQUESTED = 1;
    public static final int REBOOTING = 2;
    public int SerialNumber;
    public String Model;
    public String Hostname;
    public String IpAddress;
    public String SubnetMask;
    public String PhysicalAddress;
    public boolean AutoAnnounce;
    public Version OsVersion;
    public Version FullOsVersion;
    public int ProtocolPort;
    public Date BootTime;
    public Date LastAnnounced;
    public byte AttentionInfo;
    public Date CurrentTime;

    public String Gateway;
    public String PrimaryDns;
    public String SecondaryDns;
    public int DnsTimeout;
    public String DhcpServer;
    public String DomainName;
    public String Timezone;
    public boolean DhcpEnabled;

    /**
     * Default credentials, carried over by clone and toJanoslibJniorInfo.
     */
    public String UserName = "jnior";
    public String Password = "jnior";

    public String Nonce;
    public int Status = ALIVE;

    /**
     * Recomputed by Beacon for every packet from this unit.
     */
    public boolean AccessibleFromLocalMachine;

    /**
     * Used only by clone, which fills the fields itself.
     */
    private JniorInfo() {
    }

    public JniorInfo(int serialNumber) {
        SerialNumber = serialNumber;
        // The leading digit picks the model: 612345678 / 100000000 = 6 gives "410"; any quotient
        // without a case, such as 0 or 5, leaves Model null.
        int model = SerialNumber / 100000000;
        switch (model) {
            case 1:
            case 2:
                Model = "310";
                break;
            case 3:
                Model = "312";
                break;
            case 4:
                Model = "314";
                break;
            case 6:
                Model = "410";
                break;
            case 7:
                Model = "412";
                break;
            case 8:
                Model = "414";
                break;
            case 9:
                Model = "412DMX";
                break;
        }

    }

    /**
     * The same unit as a janoslib JniorInfo, for the classes built on that copy: its address, serial
     * number (and so its series and model), hostname and credentials.
     */
    public com.lanlarex.janoslib.net.beacon.JniorInfo toJanoslibJniorInfo() {
        com.lanlarex.janoslib.net.beacon.JniorInfo jniorInfo = new com.lanlarex.janoslib.net.beacon.JniorInfo(SerialNumber);
        jniorInfo.IpAddress = IpAddress;
        jniorInfo.Hostname = Hostname;
        jniorInfo.Username = UserName;
        jniorInfo.Password = Password;
        return jniorInfo;
    }

    /**
     * Shallow copy: the Date and Version fields share their objects with the original, so changing
     * a shared Date shows in both.
     */
    @Override
    public JniorInfo clone() {
        JniorInfo jniorInfoClone = new JniorInfo();
        jniorInfoClone.SerialNumber = this.SerialNumber;
        jniorInfoClone.Model = this.Model;
        jniorInfoClone.Hostname = this.Hostname;
        jniorInfoClone.IpAddress = this.IpAddress;
        jniorInfoClone.SubnetMask = this.SubnetMask;
        jniorInfoClone.PhysicalAddress = this.PhysicalAddress;
        jniorInfoClone.AutoAnnounce = this.AutoAnnounce;
        jniorInfoClone.OsVersion = this.OsVersion;
        jniorInfoClone.ProtocolPort = this.ProtocolPort;
        jniorInfoClone.BootTime = this.BootTime;
        jniorInfoClone.LastAnnounced = this.LastAnnounced;
        jniorInfoClone.AttentionInfo = this.AttentionInfo;
        jniorInfoClone.Gateway = this.Gateway;
        jniorInfoClone.PrimaryDns = this.PrimaryDns;
        jniorInfoClone.SecondaryDns = this.SecondaryDns;
        jniorInfoClone.DnsTimeout = this.DnsTimeout;
        jniorInfoClone.DhcpServer = this.DhcpServer;
        jniorInfoClone.DomainName = this.DomainName;
        jniorInfoClone.Timezone = this.Timezone;
        jniorInfoClone.DhcpEnabled = this.DhcpEnabled;
        jniorInfoClone.UserName = this.UserName;
        jniorInfoClone.Password = this.Password;
        jniorInfoClone.Nonce = this.Nonce;
        jniorInfoClone.FullOsVersion = this.FullOsVersion;
        jniorInfoClone.CurrentTime = this.CurrentTime;
        jniorInfoClone.Status = this.Status;
        return jniorInfoClone;
    }

    public boolean equals(JniorInfo jniorInfo) {
        boolean equals = true;
        equals = false;
        return equals;
    }

    @Override
    public String toString() {
        return SerialNumber + " | " + IpAddress + " | " + Hostname;
    }

    public int getSerialNumber() {
        return SerialNumber;
    }

    /**
     * The serial's range sets the series: 312345678 gives 3, 612345678 gives 4, and anything from
     * 500000000 through 600000000 throws.
     */
    public int getSeries() {
        if (500000000 > SerialNumber) {
            return 3;
        }
        if (600000000 < SerialNumber) {
            return 4;
        }
        throw new RuntimeException("Invalid Serial Number: " + SerialNumber);
    }

    /**
     * Blocks up to 5000 ms on the shared lock; it returns the same way after a notify, a timeout
     * or a spurious wakeup, so the caller cannot tell which happened from the return.
     */
    public void waitForInfo() {
        System.out.println(String.format("%s %s wait", new Date(), IpAddress));
        synchronized (GET_INFO_LOCK) {
            try {
                GET_INFO_LOCK.wait(5000);
                System.out.println(String.format("%s %s notified", new Date(), IpAddress));
            } catch (InterruptedException ex) {
                Logger.getGlobal().log(Level.SEVERE, ExceptionUtils.getStackTrace(ex));
            }
        }
    }

    /**
     * Wakes every thread in waitForInfo on any record, not just this one's.
     */
    public void notifyInfo() {
        synchronized (GET_INFO_LOCK) {
            System.out.println(String.format("%s %s notify", new Date(), IpAddress));
            GET_INFO_LOCK.notifyAll();
        }
    }
}
