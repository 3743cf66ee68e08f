/*
 * Parses a MEMORY beacon reply into the attached JniorInfo: five 4-byte ints, then two 8-byte
 * longs, 36 bytes in all, then a local receive timestamp. Failures are logged with a hex dump but
 * not rethrown.
 */
package com.lanlarex.janoslib.net.beacon.messages;

import com.lanlarex.janoslib.net.beacon.Beacon;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class MemoryInfoMessage extends BeaconMessage {

    public MemoryInfoMessage(int serialNumber) {
        super(serialNumber, BeaconMessage.MEMORY);
    }

    @Override
    public void parse(byte[] messageBytes) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(messageBytes);
            DataInputStream dis = new DataInputStream(bais);
            _jniorInfo.TotalMemory = dis.readInt();
            _jniorInfo.FreeMemory = dis.readInt();
            _jniorInfo.MaxFreeMemory = dis.readInt();
            _jniorInfo.LargestFreeBlock = dis.readInt();
            _jniorInfo.FreeBlockCount = dis.readInt();
            _jniorInfo.IdleTime = dis.readLong();
            _jniorInfo.UpTime = dis.readLong();
            // Set only when every read has succeeded, so MemoryTimestamp marks the last complete
            // update; a payload shorter than 36 bytes makes a read throw EOFException before this
            // line is reached.
            _jniorInfo.MemoryTimestamp = System.currentTimeMillis();
        } catch (Exception ex) {
            Exception ex2 = new Exception(_serialNumber + " error", ex);
            String stacktrace = ExceptionUtils.getStackTrace(ex2);
            Beacon.LOGGER.severe(stacktrace);
            Beacon.LOGGER.severe("processAnnouncement:\n" + HexUtils.hexDump(messageBytes, 0, messageBytes.length));
        }
    }
}
