/*
 * Base for messages sent over the websocket. Each message wraps a JSONObject that is filled
 * through put and rendered by toString. Messages created with a name also get a "Message" key and
 * a "Meta" object holding a random 8-digit hex hash. A reply can be attached afterwards with
 * setResponseJson, and getResult then reports whether its Result field said Succeed.
 */
package com.lanlarex.janoslib.net.websocket.messages;

import java.util.Random;

import org.json.JSONObject;

public class JniorMessage {
    private static final Random HASH = new Random();
    /**
     * Shared placeholder built through the no-argument constructor, so it has an empty Message but
     * no Meta, and getHash returns null.
     */
    public static JniorMessage Empty = new JniorMessage();
    static {
        Empty.put("Message", "");
    }
    
    private final JSONObject _json = new JSONObject();
    private String _hash;
    protected JSONObject _responseJson;
    
    protected JniorMessage() {
    }
    
    protected JniorMessage(String message) {
        put("Message", message);
        // %08x pads to eight lowercase hex digits, so 255 gives 000000ff; negative ints print as
        // their 32-bit two's-complement form.
        _hash = String.format("%08x", HASH.nextInt());
        
        JSONObject meta = new JSONObject();
        meta.put("Hash", _hash);
        put("Meta", meta);
    }
    
    /**
     * Defaults to true when no reply is attached or the reply has no Result, so only a Result
     * other than Succeed (compared ignoring case) yields false.
     */
    public boolean getResult() {
        boolean result = true;
        if (null != _responseJson && _responseJson.has("Result"))
            result = "Succeed".equalsIgnoreCase(_responseJson.getString("Result"));
        return result;
    }
    
    public JSONObject getResponseJson(){
        return _responseJson;
    }
    
    public void setResponseJson(JSONObject responseJson) {
        _responseJson = responseJson;
    }
    
    public final String getHash() {
        return _hash;
    }
    
    /**
     * Putting an existing key replaces its value; subclasses rely on this to override defaults.
     */
    public void put(String key, Object value) {
        _json.put(key, value);
    }
    
    @Override
    public String toString() {
        return _json.toString();
    }
}
