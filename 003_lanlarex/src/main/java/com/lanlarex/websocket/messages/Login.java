package com.lanlarex.websocket.messages;

import com.lanlarex.janoslib.utils.HexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

/**
 * Answers the login challenge: Auth-Digest is username + ":" + HEX(MD5(username:nonce:password)).
 * The credentials are kept for the console's own login prompt.
 */
public class Login extends JniorMessage {

    private final String _username;
    private final String _password;

    public Login(String username, String password, String nonce) {
        _username = username;
        _password = password;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((username + ":" + nonce + ":" + password).getBytes());
            put("Auth-Digest", username + ":" + HexUtils.bytesToHex(digest));
        } catch (NoSuchAlgorithmException ex) {
            Logger.getGlobal().severe(ex.getMessage());
        }
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }
}
