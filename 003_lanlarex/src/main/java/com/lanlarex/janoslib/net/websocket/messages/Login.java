/*
 * Builds a login message whose Auth-Digest is the username, a colon, and the uppercase-hex MD5 of
 * username:nonce:password; the raw username and password are kept for the getters. It uses the
 * unnamed base constructor, so it has no Message or Meta keys and getHash returns null.
 */
package com.lanlarex.janoslib.net.websocket.messages;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

/*
Auth-Digest is username + ":" + MD5(username + ":" + nonce + ":" + password)
*/
public class Login extends JniorMessage {

    private final String _username;
    private final String _password;
    public Login(String username, String password, String nonce) {
        _username = username;
        _password = password;
        
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII names or
            // passwords depends on that default.
            md.update((username+":"+nonce+":"+password).getBytes());
            byte[] digest = md.digest();
            String digestString = bytesToHex(digest);
            digestString = (username+":"+digestString);
            put("Auth-Digest", digestString);
        } catch (NoSuchAlgorithmException ex) {
            // If MD5 is unavailable, the error is logged and the message is left without an
            // Auth-Digest key.
            Logger.getGlobal().severe(ex.getMessage());
        }
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two characters, high nibble first: 0x3A becomes "3A", and -1 becomes "FF"
     * once it is masked to 255.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }    
}
