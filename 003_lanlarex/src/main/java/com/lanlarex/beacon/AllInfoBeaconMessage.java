/*
 * Decodes an ALL_INFO beacon payload into the JniorInfo attached to the message, so setJniorInfo
 * must supply that JniorInfo before parse is called. Network settings are read in a fixed order as
 * strings, with an int DNS timeout and a boolean DHCP flag, followed by an optional trailing
 * nonce.
 */
package com.lanlarex.beacon;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class AllInfoBeaconMessage extends BeaconMessage {

    public AllInfoBeaconMessage(int serialNumber) {
        super(serialNumber, ALL_INFO);
    }

    @Override
    public void parse(byte[] messageBytes) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(messageBytes);
            DataInputStream dis = new DataInputStream(bais);

            _jniorInfo.Gateway = Beacon.readString(dis);

            _jniorInfo.PrimaryDns = Beacon.readString(dis);

            _jniorInfo.SecondaryDns = Beacon.readString(dis);

            _jniorInfo.DnsTimeout = dis.readInt();

            _jniorInfo.DhcpServer = Beacon.readString(dis);

            _jniorInfo.DomainName = Beacon.readString(dis);

            _jniorInfo.Timezone = Beacon.readString(dis);

            _jniorInfo.DhcpEnabled = dis.readBoolean();

            // The nonce is read only when bytes remain, so a payload that ends after the DHCP flag
            // parses without error.
            if (0 == dis.available()) {
                return;
            }
            
            _jniorInfo.Nonce = Beacon.readString(dis);
        } catch (Exception ex) {
            // A read failure, such as a truncated payload, is logged with a hex dump, and fields
            // read before it stay set.
            Exception wrapper = new Exception(_serialNumber + " error", ex);
            String stacktrace = ExceptionUtils.getStackTrace(wrapper);
            Beacon.LOGGER.severe(stacktrace);
            Beacon.LOGGER.severe("processAnnouncement:\n" + HexUtils.hexDump(messageBytes, 0, messageBytes.length));
        }
    }
}
