package com.lanlarex.websocket.messages;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one registry key; the response values are exposed through getKeys.
 */
public class RegistryRead extends JniorMessage {

    private final String _registryKey;
    private Hashtable<String, String> _keysHash;

    public RegistryRead(String registryKey) {
        super("Registry Read");
        this._registryKey = registryKey;
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(registryKey);
        super.put("Keys", jsonArray);
    }
    
    public String getRegistryDirectory() {
        return this._registryKey;
    }
    
    /**
     * Null until a response is present; the table is built once from the response's Keys object
     * and then reused.
     */
    public Hashtable getKeys() {
        if (null == this._responseJson) {
            return null;
        } else if (null == _keysHash) {
            _keysHash = new Hashtable<>();
            JSONObject registryKeys = this._responseJson.getJSONObject("Keys");
            Iterator<String> keys = registryKeys.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                this._keysHash.put(key, registryKeys.getString(key));
            }
        }
        return this._keysHash;
    }
}
