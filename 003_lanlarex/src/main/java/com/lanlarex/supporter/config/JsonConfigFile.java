/*
 * A base class that mirrors one JSON file in memory: subclasses call shouldReloadConfig before
 * use, edit _configJson, then call changed(). Reloading happens only when the file exists and its
 * modification time differs from the last one seen. Saving records the new time, so the program's
 * own write does not trigger a reload.
 */
package com.lanlarex.supporter.config;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConfigFile {

    /**
     * Empty until a readable file is loaded; if the file is missing or fails to parse, the
     * previous object stays in use.
     */
    protected JSONObject _configJson = new JSONObject();

    private final File _file;
    private long _lastModifiedTime = 0;
    private final ArrayList<ChangeListener> _listenerList = new ArrayList<>();

    protected JsonConfigFile(File file) {
        _file = file;
    }

    public void addChangeListener(ChangeListener listener) {
        _listenerList.add(listener);
    }

    /**
     * Listeners run before the write, each receiving a new ChangeEvent whose source is this
     * object.
     */
    protected void changed() {

        for (ChangeListener listener : _listenerList) {
            listener.stateChanged(new ChangeEvent(this));
        }

        this.saveConfig();
    }

    protected void shouldReloadConfig() {
        if(!_file.exists()) {
            return;
        }

        if(_lastModifiedTime != _file.lastModified()) {
            // The time is recorded before loading, so a file that fails to parse is not tried
            // again until it is modified again.
            _lastModifiedTime = _file.lastModified();
            this.loadConfig();
        }
    }

    private void loadConfig() {

        if(!_file.exists()) {
            return;
        }

        try {
            String content = FileUtils.readAllText(_file.getPath());
            _configJson = new JSONObject(content);

        }
        catch (IOException | JSONException ex) {

            Logger.getLogger(getClass().getName()).severe(ExceptionUtils.getStackTrace(ex));
        }
    }

    private void saveConfig() {
        try {
            String fileContentString = _configJson.toString(2);
            byte[] fileContentBytes = fileContentString.getBytes();
            FileUtils.writeAllBytes(_file.getPath(), fileContentBytes);

            _lastModifiedTime = _file.lastModified();
        }
        catch (IOException ex) {
            Logger.getLogger(getClass().getName()).severe(ExceptionUtils.getStackTrace(ex));
        }
    }
}
