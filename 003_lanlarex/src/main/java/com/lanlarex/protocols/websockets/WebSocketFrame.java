package com.lanlarex.protocols.websockets;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * One frame read from the server: its opcode and payload. Frames from the unit are read as
 * unmasked.
 */
public class WebSocketFrame {
    private final int _opCode;
    private final byte[] _bytes;

    private WebSocketFrame(int opCode, byte[] bytes) {
        _opCode = opCode;
        _bytes = bytes;
    }

    /**
     * Reads one frame. A close frame (opcode 0x8) ends the read by throwing. Returns null when no
     * frame starts within the socket's read timeout; a timeout inside a frame still throws.
     */
    public static WebSocketFrame getFrame(DataInputStream dataInputStream) throws IOException {
        int byte1;
        try {
            byte1 = dataInputStream.readByte();
        } catch (SocketTimeoutException timeout) {
            // nothing was read, so the connection is still usable and in step
            return null;
        }
        // Extract opcode from the first byte. Right four bits
        int opCode = byte1 & 0x0F;
        if (0x8 == opCode) {
            throw new IOException("connection closed");
        }

        // A 7-bit length of 126 means a 16-bit length follows and 127 a 64-bit one.
        long len = dataInputStream.readByte() & 0x7F;
        if (len == 126) {
            len = dataInputStream.readUnsignedShort();
        } else if (len == 127) {
            len = dataInputStream.readLong();
        }

        // Keeps the cast to int below from wrapping on a negative or oversized 64-bit length.
        if (len < 0 || len > Integer.MAX_VALUE) {
            throw new IOException("invalid frame length " + len);
        }

        byte[] bytes = new byte[(int) len];
        dataInputStream.readFully(bytes);
        return new WebSocketFrame(opCode, bytes);
    }

    public boolean isTextFrame() {
        return 0x1 == _opCode;
    }

    public byte[] getBytes() {
        return _bytes;
    }

    public int getLength() {
        return _bytes.length;
    }
}
