/*
 * Parses an ALL_INFO beacon reply into the JniorInfo attached through setJniorInfo, reading
 * network fields in a fixed order and then an optional trailing nonce. Any read failure is logged
 * with a hex dump of the raw bytes and rethrown as a RuntimeException.
 */
package com.lanlarex.janoslib.net.beacon.messages;

import com.lanlarex.janoslib.net.beacon.Beacon;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class AllInfoBeaconMessage extends BeaconMessage {

    public AllInfoBeaconMessage(int serialNumber) {
        super(serialNumber, BeaconMessage.ALL_INFO);
    }

    @Override
    public void parse(byte[] messageBytes) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(messageBytes);
            DataInputStream dis = new DataInputStream(bais);

            // setJniorInfo must have run first; with no JniorInfo this assignment throws, and the
            // catch below logs and rethrows it. Fields are assigned as they are read, so a
            // truncated message leaves the fields read before the failure updated.
            _jniorInfo.Gateway = Beacon.readString(dis);
            _jniorInfo.PrimaryDns = Beacon.readString(dis);
            _jniorInfo.SecondaryDns = Beacon.readString(dis);
            _jniorInfo.DnsTimeout = dis.readInt();
            _jniorInfo.DhcpServer = Beacon.readString(dis);
            _jniorInfo.DomainName = Beacon.readString(dis);
            _jniorInfo.Timezone = Beacon.readString(dis);
            _jniorInfo.DhcpEnabled = dis.readBoolean();

            // A message that ends right after the DHCP flag is accepted; Nonce then keeps whatever
            // value it held before.
            if (0 == dis.available()) {
                return;
            }
            _jniorInfo.Nonce = Beacon.readString(dis);

        } catch (Exception ex) {
            Exception ex2 = new Exception(_serialNumber + " error", ex);
            String stacktrace = ExceptionUtils.getStackTrace(ex2);
            Beacon.LOGGER.severe(stacktrace);
            Beacon.LOGGER.severe("processAnnouncement:\n" + HexUtils.hexDump(messageBytes, 0, messageBytes.length));
            throw new RuntimeException(ex2);
        }
    }
}
