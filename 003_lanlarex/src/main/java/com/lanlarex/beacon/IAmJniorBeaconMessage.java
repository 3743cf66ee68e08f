/*
 * Decodes an I_AM_JNIOR announcement into the message's JniorInfo, which setJniorInfo must supply
 * first. The required fields come first in a fixed order: announce flag, address strings, OS
 * version, port and boot time. The optional fields follow, and each is read only while bytes
 * remain. A boot time that fails to parse is logged and does not stop the rest of the parse.
 */
package com.lanlarex.beacon;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IAmJniorBeaconMessage extends BeaconMessage {

    public IAmJniorBeaconMessage(int serialNumber) {
        super(serialNumber, I_AM_JNIOR);
    }

    /**
     * Parses the I_AM_JNIOR announcement. The trailing fields are optional and
     * are only read while data remains.
     */
    @Override
    public void parse(byte[] data) {
        String dateString = null;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            _jniorInfo.AutoAnnounce = dis.readBoolean();

            _jniorInfo.IpAddress = Beacon.readString(dis);

            _jniorInfo.SubnetMask = Beacon.readString(dis);

            _jniorInfo.Hostname = Beacon.readString(dis);

            _jniorInfo.PhysicalAddress = Beacon.readString(dis);

            _jniorInfo.OsVersion = Version.parse(Beacon.readString(dis));

            //Port, we got it
            _jniorInfo.ProtocolPort = dis.readUnsignedShort();

            dateString = Beacon.readString(dis);
            try {
                // A new instance per call avoids sharing SimpleDateFormat, which is not
                // thread-safe, and the English locale lets day and month names parse whatever the
                // default locale is.
                SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.ENGLISH);
                _jniorInfo.BootTime = SIMPLE_DATE_FORMAT.parse(dateString);
            } catch (Exception ex) {
                Exception parseException = new Exception("Could not parse " + dateString, ex);
                parseException.printStackTrace();
                String stacktrace = ExceptionUtils.getStackTrace(parseException);
                Beacon.LOGGER.severe(stacktrace);
                Beacon.LOGGER.severe("processAnnouncement:\n" + HexUtils.hexDump(data, 0, data.length));
            }

            // ByteArrayInputStream reports exactly the count of unread bytes, so each check stops
            // cleanly at the end of a shorter message; if a field is only partly present, the read
            // throws and the outer catch logs it.
            if (0 == dis.available()) {
                return;
            }

            //heartbeat flag, unused
            dis.readBoolean();

            if (0 == dis.available()) {
                return;
            }

            _jniorInfo.AttentionInfo = dis.readByte();

            if (0 == dis.available()) {
                return;
            }

            // The value is read as milliseconds since the epoch, which is what Date(long) expects.
            long utcDate = dis.readLong();
            _jniorInfo.CurrentTime = new Date(utcDate);

            if (0 == dis.available()) {
                return;
            }

            //2 bytes, unused
            dis.readShort();

            if (0 == dis.available()) {
                return;
            }

            //6 byte build tag of the current OS
            byte[] buildTagBytes = new byte[6];
            // The tag is used only when all six bytes arrive, so a short read leaves FullOsVersion
            // unchanged; the bytes are passed to Version as a hex string.
            int bytesRead = dis.read(buildTagBytes);
            if (6 == bytesRead) {
                Version versionFromBuildTagString = Version.getVersionFromBuildTag(HexUtils.bytesToHex(buildTagBytes));
                System.out.println("versionFromBuildTagString = " + versionFromBuildTagString);
                _jniorInfo.FullOsVersion = versionFromBuildTagString;
            }
        } catch (Exception ex) {
            // Fields set before a failure keep their values, and the wrapper adds the serial
            // number to the logged trace.
            Exception wrapper = new Exception(_serialNumber + " error", ex);
            String stacktrace = ExceptionUtils.getStackTrace(wrapper);
            Beacon.LOGGER.severe(stacktrace);
            Beacon.LOGGER.severe("processAnnouncement:\n" + HexUtils.hexDump(data, 0, data.length));
        }
    }
}
