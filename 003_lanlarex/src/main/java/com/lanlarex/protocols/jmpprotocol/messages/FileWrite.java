/*
 * Builds a "File Write" message holding the remote path, the base64 encoding marker, the encoded
 * chunk, its decoded byte count and a modification time.
 */
package com.lanlarex.protocols.jmpprotocol.messages;

import com.lanlarex.janoslib.net.websocket.messages.JniorMessage;

import java.util.Base64;

public class FileWrite extends JniorMessage {

    private final String _filename;

    /**
     * The modification time defaults to the current time.
     */
    public FileWrite(String remotePath, byte[] fileContentBytes, int byteReadCount) {
        this(remotePath, fileContentBytes, byteReadCount, System.currentTimeMillis());
    }

    public FileWrite(String remotePath, byte[] fileContentBytes, int byteReadCount, long modifiedTime) {
        super("File Write");
        _filename = remotePath;
        super.put("File", remotePath);
        super.put("Encoding", "base64");

        // Copies only the filled part of the read buffer, so stale bytes from an earlier read are
        // never sent.
        byte[] bytes = new byte[byteReadCount];
        System.arraycopy(fileContentBytes, 0, bytes, 0, byteReadCount);

        String encodedString = Base64.getEncoder().encodeToString(bytes);
        super.put("Data", encodedString);
        // Size is the decoded byte count, derived from the encoded string.
        super.put("Size", calcBase64SizeInBytes(encodedString));
        super.put("Mod", modifiedTime);
    }

    public String getFilename() {
        return _filename;
    }

    /**
     * Length / 4 uses integer division, times 3, minus the padding. 5 bytes encode to 8 characters
     * ending in one "=", giving 2 * 3 - 1 = 5. A null string gives -1.
     */
    private int calcBase64SizeInBytes(String base64String) {
        double result = -1;
        if (null != base64String) {
            int padding = 0;
            if (base64String.endsWith("==")) {
                padding = 2;
            } else if (base64String.endsWith("=")) {
                padding = 1;
            }
            result = Math.floor(base64String.length() / 4) * 3 - padding;
        }
        return (int) result;
    }

}
