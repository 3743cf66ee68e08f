/*
 * Holds what is known about one JNIOR unit: identity and model derived from the serial number, the
 * network and version data it reports, configuration, credentials, and memory and status readings
 * kept only in memory. toJSON writes the serial number plus the public fields that are neither
 * final nor transient, and fromJSON reads fields back by reflection. Status text changes are
 * pushed to registered listeners. waitForInfo and notifyInfo let one thread block until another
 * signals, through a lock shared by every instance.
 */
package com.lanlarex.janoslib.net.beacon;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.beacon.StatusChangedListener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Information about a JNIOR unit. Public non-transient fields can be
 * converted to and from JSON.
 *
 */
public class JniorInfo {

    /**
     * Bit masks tested against AttentionInfo by isWarning and isError.
     */
    public static final int BEACON_ASSERT   = 0x01;     // 1
    public static final int BEACON_ERRORS   = 0x02;     // 2
    public static final int BEACON_MEMERR   = 0x04;     // 4
    public static final int BEACON_REFORMAT = 0x08;     // 8
    public static final int BEACON_FLASH    = 0x10;     // 16
    public static final int BEACON_DUMP     = 0x20;     // 32
    public static final int BEACON_APPERR   = 0x40;     // 64
    public static final int BEACON_RESERVED = 0x80;     // 128

    // Flag set in AttentionInfo for series 3 units.
    public static final int IS_SERIES_3 = 0x100;

    /**
     * Static, so waiters and notifiers on different JniorInfo objects all share one monitor.
     */
    private static final transient Object GET_INFO_LOCK = new Object();

    /**
     * Values for the transient Status field.
     */
    public static final int ALIVE = 0;
    public static final int REBOOT_REQUESTED = 1;
    public static final int REBOOTING = 2;

    public static final int GETTING_NETWORK_CAPTURE = 0x100;

    /**
     * Returns the last status text set for this unit.
     *
     */
    public String getStatus() {
        return _status;
    }

    /**
     * Private, so the reflective JSON code never sees it; toJSON writes it explicitly and fromJSON
     * leaves it at zero.
     */
    private int SerialNumber;
    public String Model;

    private boolean _isActive;

    // start of autoreport information
    public String Hostname;
    public String IpAddress;
    public String SubnetMask;
    public String PhysicalAddress;
    public boolean AutoAnnounce;
    public String BuildTag;
    public JniorVersion OsVersion;
    public JniorVersion FullOsVersion;
    public int ProtocolPort;
    public Date BootTime;
    public Date LastAnnounced;
    public short AttentionInfo;
    /**
     * Transient, so toJSON omits it, although clone copies it.
     */
    public transient Date CurrentTime;

    // Configuration specific information
    public String Gateway;
    public String PrimaryDns;
    public String SecondaryDns;
    public int DnsTimeout = 5000;
    public String DhcpServer;
    public String DomainName;
    public String Timezone;
    public boolean DhcpEnabled;

    /**
     * Used only by clone and fromJSON; it leaves SerialNumber at zero and Model unset.
     */
    private JniorInfo() {

    }

    /**
     * Model is derived right away, so a serial whose hundred-millions digit has no case in
     * setModel leaves Model null.
     */
    public JniorInfo(int serialNumber) {
        this.SerialNumber = serialNumber;
        setModel();
    }

    /**
     * Returns this so calls can be chained, and recomputes Model from the stored serial.
     */
    public JniorInfo setSerialNumber(int serialNumber) {
        if (0 != this.SerialNumber && serialNumber != serialNumber) {
            throw new RuntimeException("Serial Number has already been set and cannot be changed");
        } else {
            this.SerialNumber = serialNumber;
            setModel();
            return this;
        }
    }

    public void clearActive() {
        this._isActive = false;
    }

    public void setActive() {
        this._isActive = true;
    }

    public boolean isActive() {
        return this._isActive;
    }

    /**
     * An error is any nonzero AttentionInfo that has neither warning bit set; for example 0x01
     * (assert) is an error, while 0x03 is a warning because the errors bit is present.
     */
    public boolean isError() {
        return 0 != this.AttentionInfo && !isWarning();
    }

    /**
     * True when the errors or application-error bit is set, whatever other bits are present.
     */
    public boolean isWarning() {
        int i = this.AttentionInfo & (BEACON_ERRORS | BEACON_APPERR);
        return 0 != (this.AttentionInfo & (BEACON_ERRORS | BEACON_APPERR));
    }

    /**
     * Series 4 begins at serial 600000000; for example 612345678 qualifies.
     */
    public boolean isSeries4() {
        return 600000000 <= getSerialNumber();
    }

    public boolean isSeries3() {
        boolean isSeries3 = 500000000 > getSerialNumber();
        // Besides answering, each call for a serial below 500000000 ORs IS_SERIES_3 into
        // AttentionInfo, so the flag stays there and is cloned and serialized with it.
        if (isSeries3) {
            this.AttentionInfo |= IS_SERIES_3;
        }

        return isSeries3;
    }

    private void setModel() {
        // Integer division keeps the hundred-millions digit: 612345678 / 100000000 = 6, giving
        // "410". Results 0, 5 and any other value without a case leave Model as it was.
        int series = this.SerialNumber / 100000000;
        switch (series) {
            case 1:
            case 2:
                this.Model = "310";
                break;
            case 3:
                this.Model = "312";
                break;
            case 4:
                this.Model = "314";
                break;
            case 6:
                this.Model = "410";
                break;
            case 7:
                this.Model = "412";
                break;
            case 8:
                this.Model = "414";
                break;
            case 9:
                this.Model = "412DMX";
        }
    }

    public int getSerialNumber() {
        return SerialNumber;
    }

    /**
     * Returns the public host address if one was set, otherwise the IP address.
     */
    public String getPublicHostAddress() {
        return null != PublicHostAddress ? PublicHostAddress : IpAddress;
    }

    public JniorInfo setPublicHostAddress(String hostAddress) {
        PublicHostAddress = hostAddress;
        return this;
    }

    /**
     * Transient and not copied by clone, so a clone's getPublicHostAddress falls back to
     * IpAddress.
     */
    private transient String PublicHostAddress;

    @Override
    public JniorInfo clone() {
        // Field-by-field copy in which references such as the Date and JniorVersion objects are
        // shared, not duplicated. Fields not listed, such as BeaconPort, Status, the memory
        // counters, PublicHostAddress and the listener list, take their initializer values in the
        // clone.
        JniorInfo clone = new JniorInfo();
        clone.SerialNumber = this.SerialNumber;
        clone.Model = this.Model;
        clone.Hostname = this.Hostname;
        clone.IpAddress = this.IpAddress;
        clone.SubnetMask = this.SubnetMask;
        clone.PhysicalAddress = this.PhysicalAddress;
        clone.AutoAnnounce = this.AutoAnnounce;
        clone.OsVersion = this.OsVersion;
        clone.FullOsVersion = this.FullOsVersion;
        clone.BuildTag = this.BuildTag;
        clone.ProtocolPort = this.ProtocolPort;
        clone.BootTime = this.BootTime;
        clone.LastAnnounced = this.LastAnnounced;
        clone.AttentionInfo = this.AttentionInfo;
        clone.CurrentTime = this.CurrentTime;

        // Configuration specific information
        clone.Gateway = this.Gateway;
        clone.PrimaryDns = this.PrimaryDns;
        clone.SecondaryDns = this.SecondaryDns;
        clone.DnsTimeout = this.DnsTimeout;
        clone.DhcpServer = this.DhcpServer;
        clone.DomainName = this.DomainName;
        clone.Timezone = this.Timezone;
        clone.DhcpEnabled = this.DhcpEnabled;

        // Authentication data
        clone.Username = this.Username;
        clone.Password = this.Password;
        clone.Nonce = this.Nonce;

        // Status and memory information are not cloned

        //Receiving IP Address
        clone.ReceivingAddress = this.ReceivingAddress;

        return clone;
    }

    /**
     * Overload taking JniorInfo. Hostname, FullOsVersion and IpAddress must all be non-null on
     * both sides and equal, whereas Timezone only makes the two unequal when both sides have one
     * and they differ.
     */
    public boolean equals(JniorInfo o) {
        boolean equal = true;

        if (null == o.Hostname || null == this.Hostname
                || !o.Hostname.equals(this.Hostname)) {
            equal = false;
        }

        if (null == o.FullOsVersion || null == this.FullOsVersion
                || !o.FullOsVersion.equals(this.FullOsVersion)) {
            equal = false;
        }

        if (null == o.IpAddress || null == this.IpAddress
                || !o.IpAddress.equals(this.IpAddress)) {
            equal = false;
        }

        if (null != o.Timezone && null != this.Timezone
                && !o.Timezone.equals(this.Timezone)) {
            equal = false;
        }

        return equal;
    }

    // Non-autoreport information - for accessing a specific Jnior within the API
    public transient int BeaconPort = Beacon.PORT;
    public transient String Username = "jnior";
    public transient String Password = "jnior";

    // Cached nonce for accessing the Jnior
    public transient String Nonce = null;

    public transient int Status = ALIVE;
    public transient boolean AccessibleFromLocalMachine;
    private transient String _dumpModified;
    private transient String _errorsModified;
    public transient int TotalMemory;
    public transient int FreeMemory;
    public transient int MaxFreeMemory;
    public transient int LargestFreeBlock;
    public transient int FreeBlockCount;
    public transient long IdleTime;
    public transient long UpTime;
    public transient long MemoryTimestamp;
    private transient String _status;

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        // SerialNumber is added by hand because it is private. getFields lists only public fields,
        // static ones included. The final check drops the constants, the transient check drops
        // session data, and null values are left out rather than written as JSON null.
        json.put("SerialNumber", getSerialNumber());

        for (Field f : this.getClass().getFields()) {
            try {
                if (!Modifier.isFinal(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    Object val = f.get(this);
                    if (val != null) {
                        json.put(f.getName(), val);
                    }
                }
            } catch (IllegalArgumentException ex) {
                // A failing field is logged and skipped so the rest of the object is still
                // serialized.
                Logger.getLogger(JniorInfo.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
            } catch (IllegalAccessException ex) {
                Logger.getLogger(JniorInfo.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
            }
        }

        return json;
    }

    public static JniorInfo fromJSON(JSONObject json) {
        // Starts from the no-arg constructor, so SerialNumber stays zero and Model comes only from
        // a Model key.
        JniorInfo info = new JniorInfo();

        // Unlike toJSON, no final or transient filter is applied: any public field whose name is a
        // key is assigned the raw JSON value. If the value's type does not fit the field, or the
        // field is final, set throws, and the catch blocks log it and move on to the next field.
        for (Field f : info.getClass().getFields()) {
            try {
                String fieldName = f.getName();

                if (json.has(fieldName)) {
                    Object jsonval = json.get(fieldName);
                    if (jsonval != null) {

                        if (f.getType().isAssignableFrom(Date.class)) {

                        } else if (f.getType().isAssignableFrom(JniorVersion.class)) {

                        }

                        f.set(info, jsonval);
                    }
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                Logger.getLogger(JniorInfo.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
                Logger.getLogger(JniorInfo.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.getLogger(JniorInfo.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
            }
        }

        return info;
    }

    @Override
    public String toString() {
        return SerialNumber + "-" + Hostname;
    }

    /**
     * Gets the series of this device from its serial number.
     *
     * @return The series code.
     */
    public int getSeries() {
        // Serials below 500000000 are series 3 and serials above 600000000 are series 4; anything
        // in between throws.
        if (500000000 > SerialNumber) {
            return 3;
        }

        if (600000000 < SerialNumber) {
            return 4;
        }

        throw new RuntimeException("Invalid Serial Number: " + SerialNumber);
    }

    public void waitForInfo() {
        // Blocks for at most 5000 ms, or until notifyInfo runs on any instance. No condition is
        // checked, so the caller cannot tell a signal from a timeout; an interrupt is logged and
        // swallowed, and the method returns.
        synchronized (GET_INFO_LOCK) {
            try {
                GET_INFO_LOCK.wait(5000);
            } catch (InterruptedException ex) {
                Logger.getGlobal().log(Level.SEVERE, ExceptionUtils.getStackTrace(ex));
            }
        }
    }

    public void notifyInfo() {
        synchronized (GET_INFO_LOCK) {
            // Wakes every thread waiting in waitForInfo on any JniorInfo, since the lock is
            // static.
            GET_INFO_LOCK.notifyAll();
        }
    }

    public void setDumpModified(String dumpModified) {
        this._dumpModified = dumpModified;
    }

    public Object getDumpModified() {
        return this._dumpModified;
    }

    public void setErrorsModified(String errorsModified) {
        this._errorsModified = errorsModified;
    }

    public Object getErrorsModified() {
        return this._errorsModified;
    }

    public void setStatus(String status) {
        // The text is stored before listeners run, so getStatus inside a listener already returns
        // the new value. Listeners are called in registration order on the calling thread.
        _status = status;
        for (StatusChangedListener listener : _statusChangedListenerList) {
            listener.statusChanged(this, status);
        }
    }

    /**
     * Not copied by clone, and duplicates are allowed, so a listener added twice is called twice.
     */
    protected ArrayList<StatusChangedListener> _statusChangedListenerList = new ArrayList<>();

    public void addStatusChangedListener(StatusChangedListener statusChangedListener) {
        _statusChangedListenerList.add(statusChangedListener);
    }

    public InetAddress getReceivingIpAddress() {
        return this.ReceivingAddress;
    }
    
    /**
     * Set from within the package by setReceivingIPAddress; clone copies it.
     */
    private InetAddress ReceivingAddress;

    void setReceivingIPAddress(InetAddress address) {
        this.ReceivingAddress = address;
    }
}
