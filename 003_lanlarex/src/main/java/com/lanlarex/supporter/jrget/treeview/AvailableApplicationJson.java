/*
 * Wraps one application's JSON object and reads its latest_version entry. toString joins the title
 * and that entry's version, so title "Demo" with version "1.0" gives "Demo - 1.0".
 */
package com.lanlarex.supporter.jrget.treeview;

import org.json.JSONObject;

public class AvailableApplicationJson {

    private final JSONObject _json;

    public AvailableApplicationJson(JSONObject appJson) {
        _json = appJson;
    }

    public JSONObject getLatestRelease() {
        return _json.getJSONObject("latest_version");
    }

    /**
     * Throws if title, latest_version or its version key is missing, as the JSONObject getters do.
     */
    public String toString() {
        String appTitle = _json.getString("title");

        JSONObject latestVersionJson = _json.getJSONObject("latest_version");
        String latestVersionString = latestVersionJson.getString("version");

        return String.format("%s - %s", appTitle, latestVersionString);
    }
}
