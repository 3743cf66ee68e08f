package com.lanlarex.beacon;

import com.lanlarex.beacon.commands.SetHostnameCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Beacon datagrams built here go through Beacon.processMessage as the UDP server hands them on.
 */
class BeaconTest {

    /** a documentation address (TEST-NET-1): never one of this machine's */
    private static final String SENDER = "192.0.2.10";

    @Test
    void iAmJniorReachesTheListener() throws Exception {
        List<JniorInfo> updated = new ArrayList<>();
        Beacon.getInstance().addListener(updated::add);
        List<JniorInfo> added = new ArrayList<>();
        JniorCollection.addListener(new JniorCollectionListener() {
            public void jniorAdded(JniorInfo jniorInfo) { added.add(jniorInfo); }
            public void jniorRemoved(JniorInfo jniorInfo) { }
            public void jniorUpdated(JniorInfo jniorInfo) { }
        });

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream payload = new DataOutputStream(bytes);
        payload.writeBoolean(true);
        writeString(payload, SENDER);
        writeString(payload, "255.255.255.0");
        writeString(payload, "unit-a");
        writeString(payload, "9C:8D:1A:00:00:01");
        writeString(payload, "v2.4.1.123");
        payload.writeShort(9200);
        writeString(payload, "Mon Jan 01 12:00:00 EST 2024");
        payload.writeBoolean(false);
        payload.writeByte(3);
        payload.writeLong(1704200000000L);
        receive(frame(624010001, "I_AM_JNIOR", bytes), SENDER);

        assertEquals(1, updated.size());
        JniorInfo info = updated.get(0);
        assertSame(JniorCollection.getJniorInfoBySerialNumber(624010001), info);
        // the collection tells its listeners of the new unit once
        assertEquals(1, added.stream().filter(j -> 624010001 == j.SerialNumber).count());
        assertEquals("410", info.Model);
        assertEquals(SENDER, info.IpAddress);
        assertEquals("255.255.255.0", info.SubnetMask);
        assertEquals("unit-a", info.Hostname);
        assertEquals("9C:8D:1A:00:00:01", info.PhysicalAddress);
        assertEquals("2.4.1.123", info.OsVersion.toString());
        assertEquals(9200, info.ProtocolPort);
        assertEquals(new Date(1704128400000L), info.BootTime);
        assertEquals(3, info.AttentionInfo);
        assertEquals(new Date(1704200000000L), info.CurrentTime);
        assertEquals(JniorInfo.ALIVE, info.Status);
    }

    @Test
    void datagramFromThisMachineIsDropped() throws Exception {
        List<JniorInfo> updated = new ArrayList<>();
        Beacon.getInstance().addListener(updated::add);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream payload = new DataOutputStream(bytes);
        payload.writeBoolean(true);
        writeString(payload, "127.0.0.1");
        receive(frame(624010002, "I_AM_JNIOR", bytes), "127.0.0.1");

        assertTrue(updated.isEmpty());
        assertTrue(JniorCollection.getJniors().stream().noneMatch(j -> 624010002 == j.SerialNumber));
    }

    /**
     * The nonce of ALL_INFO signs the next command once: user:HEX(MD5(user:nonce:password)).
     */
    @Test
    void allInfoNonceSignsSetHostname() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream payload = new DataOutputStream(bytes);
        writeString(payload, "192.0.2.1");
        writeString(payload, "192.0.2.53");
        writeString(payload, "");
        payload.writeInt(5000);
        writeString(payload, "");
        writeString(payload, "example.org");
        writeString(payload, "America/New_York");
        payload.writeBoolean(false);
        writeString(payload, "3f2a9c");
        receive(frame(624010003, "ALL_INFO", bytes), SENDER);

        JniorInfo info = JniorCollection.getJniorInfoBySerialNumber(624010003);
        assertEquals("3f2a9c", info.Nonce);
        assertEquals("192.0.2.1", info.Gateway);
        assertEquals(SENDER, info.IpAddress);

        info.Password = "secret";
        byte[] command = new SetHostnameCommand(info, "unit-b").getBytes();
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(command));
        assertEquals(command.length - 2, dis.readUnsignedShort());
        assertEquals(624010003, dis.readInt());
        assertEquals("SET_HOSTNAME", Beacon.readString(dis));
        assertEquals("unit-b", Beacon.readString(dis));
        byte[] md5 = MessageDigest.getInstance("MD5").digest("jnior:3f2a9c:secret".getBytes());
        assertEquals("jnior:" + String.format("%032X", new BigInteger(1, md5)), Beacon.readString(dis));
        assertEquals(0, dis.available());

        // the nonce is used up: a second command can't be signed
        assertNull(info.Nonce);
        assertNull(new SetHostnameCommand(info, "unit-c").getBytes());
    }

    private static void writeString(DataOutputStream dos, String string) throws IOException {
        dos.writeShort(string.length());
        dos.writeBytes(string);
    }

    /** u16 length (not counting itself), s32 serial, u16-length command, payload */
    private static byte[] frame(int serial, String command, ByteArrayOutputStream payload) throws IOException {
        byte[] payloadBytes = payload.toByteArray();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeShort(4 + 2 + command.length() + payloadBytes.length);
        dos.writeInt(serial);
        writeString(dos, command);
        dos.write(payloadBytes);
        return baos.toByteArray();
    }

    private static void receive(byte[] bytes, String sender) throws IOException {
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(sender), 4444);
        Beacon.getInstance().processMessage(null, packet);
    }
}
