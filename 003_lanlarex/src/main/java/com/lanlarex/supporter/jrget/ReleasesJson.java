/*
 * Keeps one shared instance that downloads the releases listing into a local file and lazily
 * parses that file into a JSON object. fetch() keeps trying on each call until one download
 * succeeds and then skips any further downloads. It reports failures as a user notification
 * instead of throwing. getReleasesJson() parses the file only if it exists on disk, and it locks
 * the same object as fetch(). getMd5Map() hands out the static hash-to-entry map that the
 * controller looks up.
 */
package com.lanlarex.supporter.jrget;

import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Fetches the official releases listing and stores it as 'official_releases.json'.
 * 
 */
public class ReleasesJson {
    private static final ReleasesJson INSTANCE = new ReleasesJson();
    
    public static ReleasesJson getInstance() {
        return INSTANCE;
    }  
    private static final String RELEASES_URL =  "https://vendor.example/downloads";    
    private static final String RELEASES_FILENAME = String.format("%s%s", Constants.JRGET_PACKAGES_FOLDER, "official_releases.json");    
    /**
     * Cached parse result, static and shared; it stays null until the file has been parsed
     * successfully.
     */
    private static JSONObject ReleasesJson = null;
    private static HashMap<String, JSONObject> Md5Map = new HashMap<>();
    /**
     * Set only after a successful download, so a failed attempt is retried on the next fetch().
     */
    private boolean _downloadComplete = false;
    
    public void fetch() {
        // Locks the same object as getReleasesJson(), so a read can't run while this method is
        // downloading the file.
        synchronized(INSTANCE) {     
            if( false == _downloadComplete ) {
                try {
                    final HttpFile httpFile = new HttpFile(RELEASES_URL);
                    boolean httpDownloadSuccessfull = httpFile.download(RELEASES_FILENAME);
                    // Error handling
                   if( !httpDownloadSuccessfull ) {
                       // A false result is turned into an exception so it takes the same
                       // notification path as network errors.
                       throw new RuntimeException();
                   }
                   _downloadComplete = true;

                } catch(Exception ex) {
                    final String message = String.format("Unable to get the package listing.  Please make sure you have a valid connection to the Internet.");
                    NotificationCollection.addError(message);
                }

            }
        }        
    }
    
    /**
     * Runs fetch() and then the callback on a new thread; the callback runs even when the download
     * failed, and a null callback means nothing runs, not even the fetch.
     */
    public void fetch(final Runnable runnable) {
        if( null != runnable ) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch();
                    runnable.run();
                }
            }).start();
        }
    }    
    
    public JSONObject getReleasesJson() {
        synchronized(INSTANCE) {
            // Parsed once and then cached; a missing file or bad JSON leaves the field null, so
            // the next call tries again.
            if( null == ReleasesJson ) {
                String releasesJsonString = null;
                try {
                    final File packagesFile = new File(RELEASES_FILENAME);
                    if( packagesFile.exists() ) {
                        try(BufferedReader br = new BufferedReader(new FileReader(packagesFile))) {
                            StringBuilder sb = new StringBuilder();
                            String line = br.readLine();

                            while (line != null) {
                                sb.append(line);
                                sb.append(System.lineSeparator());
                                line = br.readLine();
                            }
                            releasesJsonString = sb.toString();
                            // Lines are joined again with the platform separator and trimmed
                            // before parsing.
                            releasesJsonString = releasesJsonString.trim();
                            ReleasesJson = new JSONObject(releasesJsonString);
                        }
                    }
                } catch(Exception ex) {
                    System.out.println("releasesJsonString = " + releasesJsonString);
                    Logger.getGlobal().severe(ex.getMessage());
                }
            }
            return ReleasesJson;
        }
    }

    /**
     * Returns the live static map, not a copy.
     */
    public HashMap<String, JSONObject> getMd5Map() {
        return Md5Map;
    }    
}
