package com.lanlarex.websocket.messages;

import java.util.Base64;

public class FileWrite extends JniorMessage {
    private final String _filename;

    public FileWrite(String remotePath, byte[] fileContentBytes, int byteReadCount) {
        super("File Write");
        this._filename = remotePath;
        super.put("File", remotePath);
        super.put("Encoding", "base64");
        // Only the first byteReadCount bytes are encoded, since the caller reuses a larger buffer.
        byte[] bytes = new byte[byteReadCount];
        System.arraycopy(fileContentBytes, 0, bytes, 0, byteReadCount);
        String encodedString = Base64.getEncoder().encodeToString(bytes);
        super.put("Data", encodedString);
        super.put("Size", this.calcBase64SizeInBytes(encodedString));
        super.put("Mod", System.currentTimeMillis());
    }
    
    public String getFilename() {
        return this._filename;
    }

    /**
     * Decoded byte count, e.g. "QUJD" gives 3 and "QQ==" gives 1; null gives -1.
     */
    private int calcBase64SizeInBytes(String base64String) {
        double length = -1;
        if (null != base64String) {
            int padding = 0;
            if (base64String.endsWith("==")) {
                padding = 2;
            } else if (base64String.endsWith("=")) {
                padding = 1;
            }
            length = (Math.floor(base64String.length() / 4) * 3) - padding;
        }
        return (int)length;
    }

}
