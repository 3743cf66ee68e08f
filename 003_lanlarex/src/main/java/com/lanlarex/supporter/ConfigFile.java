/*
 * Base class for a JSON-backed settings file: ApplicationConfig calls shouldReloadConfig before
 * each access and saveConfig after each change, working on _configJson in between. A reload
 * happens only when the file exists and its modification time differs from the last one seen, so a
 * repeated read costs a file check rather than a parse. The class holds no lock itself;
 * ApplicationConfig wraps each call in a lock on its file.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFile {

    private final Logger LOGGER = RollingLog.getLogger( getClass().getName() );

    protected JSONObject _configJson = new JSONObject();

    private final File _file;

    private long _lastModifiedTime = 0;
    
    protected ConfigFile(File file) {
        _file = file;
    }

    protected void shouldReloadConfig() {
        if ( _file.exists() && (_lastModifiedTime != _file.lastModified()) ) {
            // The time is recorded before loading, so a file that fails to parse is not retried
            // until its time changes again.
            _lastModifiedTime = _file.lastModified();
            loadConfig();
        }
    }

    protected void loadConfig() {
        long configLoadStart = System.currentTimeMillis();

        // On an IOException or malformed JSON the previous _configJson is kept.
        if ( _file.exists() ) {
            try {
                _configJson = new JSONObject(FileUtils.readAllText(_file.getPath()));
            } catch (IOException | JSONException ex) {
                LOGGER.log( Level.SEVERE, null, ex );
            }
        }

        long configLoadElapsed = System.currentTimeMillis() - configLoadStart;
        LOGGER.info(String.format("took %.2f to load the jniors config file", (double)configLoadElapsed/1000.0 ));
    }

    protected void saveConfig() {
        try {
            String fileContentString = _configJson.toString(2);
            byte[] fileContentBytes = fileContentString.getBytes();
            FileUtils.writeAllBytes(_file.getPath(), fileContentBytes);
            // Recording the time of this write stops the next shouldReloadConfig from re-reading
            // the file just saved.
            _lastModifiedTime = _file.lastModified();
        } catch (IOException ex) {
            LOGGER.log( Level.SEVERE, null, ex );
        }
    }
}
