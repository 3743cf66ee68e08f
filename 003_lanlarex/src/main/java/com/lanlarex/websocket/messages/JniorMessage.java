package com.lanlarex.websocket.messages;

import java.util.Random;

import org.json.JSONObject;

/**
 * A message to the unit, sent as its JSON text. Messages with a name carry a random number in
 * Meta.Hash, which the unit echoes in its response.
 */
public class JniorMessage extends JSONObject {

    private static final Random HASH = new Random();

    /**
     * Only an empty Message field; the client sends it first to get the login challenge.
     */
    public static final JniorMessage Empty = new JniorMessage();
    static {
        Empty.put("Message", "");
    }

    private long _hash;
    protected JSONObject _responseJson;

    protected JniorMessage() {
    }

    /**
     * The hash is an int, since the response's Meta.Hash is read back with getInt.
     */
    protected JniorMessage(String message) {
        put("Message", message);
        _hash = HASH.nextInt();

        JSONObject meta = new JSONObject();
        meta.put("Hash", _hash);
        put("Meta", meta);
    }

    public long getHash() {
        return _hash;
    }
}
