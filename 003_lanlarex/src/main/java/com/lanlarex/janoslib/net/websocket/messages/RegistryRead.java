/*
 * Builds a "Registry Read" request for a single key, sent as a one-element Keys array. Once a
 * reply is attached, it turns the reply's Keys object into a map from key names to string values.
 * The map is built on the first getKeys call after a reply is set and is reused after that.
 */
package com.lanlarex.janoslib.net.websocket.messages;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistryRead extends JniorMessage {
    private final String _registryKey;
    public RegistryRead(String registryKey) {
        super("Registry Read");
        
        _registryKey = registryKey;
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(registryKey);
        super.put("Keys", jsonArray);
    }

    public String getRegistryDirectory() {
        return _registryKey;
    }

    private Hashtable<String, String> _keysHash;
    /**
     * Returns null until setResponseJson has been called; a reply set later is not re-read,
     * because the cached map is returned as is.
     */
    public Hashtable getKeys() {
        if (null == _responseJson)
            return null;
        
        if (null == _keysHash) {
           _keysHash = new Hashtable<>();
            // getJSONObject throws JSONException if the reply has no Keys object.
            JSONObject registryKeys = _responseJson.getJSONObject("Keys");
            Iterator<String> keys = registryKeys.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                _keysHash.put(key, registryKeys.getString(key));
            }
        }
        return _keysHash;
    }
}
