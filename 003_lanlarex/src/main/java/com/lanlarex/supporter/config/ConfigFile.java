/*
 * Keeps a JSON object in step with a file on disk. Subclasses call shouldReloadConfig before
 * reading, so the file is parsed again whenever its modification time differs from the recorded
 * one. saveConfig writes pretty-printed JSON and records the new time, so the instance does not
 * re-read its own write. A failed read or parse is logged and leaves the previous object in place.
 */
package com.lanlarex.supporter.config;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFile {
    protected JSONObject _configJson;
    private final File _file;
    /**
     * Starts at 0, so the first shouldReloadConfig call after construction loads an existing file.
     */
    private long _lastModifiedTime;
    
    protected ConfigFile(File file) {
        _configJson = new JSONObject();
        _lastModifiedTime = 0;
        _file = file;
    }

    protected void shouldReloadConfig() {
        if (_file.exists() && _lastModifiedTime != _file.lastModified()) {
            _lastModifiedTime = _file.lastModified();
            loadConfig();
        }
    }

    protected void loadConfig() {
        if (_file.exists()) {
            try {
                // The field is replaced only after a successful parse.
                _configJson = new JSONObject(FileUtils.readAllText(_file.getPath()));
            } catch (IOException | JSONException ex) {
                Logger.getLogger(getClass().getName()).severe(ExceptionUtils.getStackTrace(ex));
            }
        }
    }

    protected void saveConfig() {
        try {
            String fileContentString = _configJson.toString(2);
            byte[] fileContentBytes = fileContentString.getBytes();
            FileUtils.writeAllBytes(_file.getPath(), fileContentBytes);
            // Storing the time after the write makes the next shouldReloadConfig call find equal
            // times and skip reloading.
            _lastModifiedTime = _file.lastModified();
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).severe(ExceptionUtils.getStackTrace(ex));
        }
    }
}
