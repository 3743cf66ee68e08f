package com.lanlarex.janoslib.net.websocket.messages;

import java.util.Base64;

/*
Binary File Transfer

The binary file content is sent as a Base64 encoded string.

The command _FileWrite_ accepts an object that contains 'File', 'Encoding', 'Data', 'Size', 'Mod'.
{ 
    "Message": "File Write", 
    "Data": "ZmlsZSBjb250ZW50IHRlc3Q=", 
    "Encoding": "base64", 
    "Size": 17, 
    "File": "/local/remote.txt", 
    "Mod": 1574320951972
}
Symbol	Type	Description
File	string	Remote file path.
Encoding	string	Its value is 'base64'.
Data	string	Base64 encoded string of the file contents.
Size	integer	Size, in bytes, of the content decoded from the Data string.
Mod	integer	Time stamp value in milliseconds.
*/
public class FileWrite extends JniorMessage {

    private final String _filename;
    /**
     * Only the first byteReadCount bytes of fileContentBytes are sent; byteReadCount must not
     * exceed the array length.
     */
    public FileWrite(String remotePath, byte[] fileContentBytes, int byteReadCount) {
        super("File Write");
        _filename = remotePath;
        super.put("File", remotePath);
        super.put("Encoding", "base64");
        
//        Because fileInputStream.read() may not completely fill the buffer, we'll create a truly compacted byte array 
//        for base64 encoding.
        byte[] bytes = new byte[byteReadCount];
        System.arraycopy(fileContentBytes, 0, bytes, 0, byteReadCount);
        String encodedString = Base64.getEncoder().encodeToString(bytes);
        super.put("Data", encodedString);
            
       // message Size is calculated from the encoded string
        super.put("Size", calcBase64SizeInBytes(encodedString));
        // Mod is the time the message was built, not the local file's modification time.
        super.put("Mod", System.currentTimeMillis());
    }

    public String getFilename() {
        return _filename;
    }

    /**
     * Decoded size from the Base64 text: length / 4 * 3 minus the '=' padding. The sample above
     * has 24 chars ending in one '=', so 18 - 1 = 17. Returns -1 for null.
     */
    private int calcBase64SizeInBytes(String base64String) {
        double length = -1;
        if (null != base64String) {
            int padding = 0;
            if (base64String.endsWith("==")) {
                padding = 2;
            } else {
                if (base64String.endsWith("=")) {
                    padding = 1;
                }
            }
            // Integer division already truncates, so floor does not change the result.
            length = Math.floor(base64String.length() / 4) * 3 - padding;
        }
        return (int) length;
    }
}
