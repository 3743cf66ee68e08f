package com.lanlarex.protocols.jmpprotocol.helpers;

import com.lanlarex.protocols.events.JmpProtocolMessageReceivedEvent;
import com.lanlarex.protocols.jmpprotocol.JmpProtocolClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Sends one "File List" request for a directory and blocks until the reply has been turned into
 * FileListing entries.
 */
public class GetFileListingHelper {

    private final JmpProtocolClient _jmpProtocolClient;
    private final String _directory;

    public GetFileListingHelper(JmpProtocolClient jmpProtocolClient, String directory) {
        _jmpProtocolClient = jmpProtocolClient;
        // A directory given as "logs" is sent as "logs/".
        if (!directory.endsWith("/")) {
            directory += "/";
        }
        _directory = directory;
    }

    /**
     * Get the files from the directory given to the constructor.
     *
     * @return The list of files found in the directory; empty if the wait ended before a reply.
     */
    public ArrayList<FileListing> getFiles() throws IOException {
        final ArrayList<FileListing> files = new ArrayList<>();
        final Object replyLock = new Object();
        // The lock is held across send and wait, so the reply cannot notify before this thread
        // waits.
        synchronized (replyLock) {
            _jmpProtocolClient.send(new com.lanlarex.janoslib.net.websocket.messages.FileListing(_directory),
                    (JmpProtocolMessageReceivedEvent event) -> {
                JSONObject json = event.getJsonMessage();
                if ("File List Response".equals(json.getString("Message"))) {
                    for (Object fileObject : json.getJSONArray("Content")) {
                        JSONObject fileJson = (JSONObject) fileObject;
                        String name = fileJson.getString("Name");
                        FileListing fileListing = new FileListing();
                        fileListing.setName(name);
                        fileListing.setSize(fileJson.getLong("Size"));
                        try {
                            fileListing.setTimestamp(new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).parse(fileJson.getString("Mod")).getTime());
                        } catch (ParseException ex) {
                            // A "Mod" value that does not parse leaves the timestamp at 0.
                            Logger.getLogger(GetFileListingHelper.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // Only names ending in "/" are directories.
                        fileListing.setIsFile(!name.endsWith("/"));
                        files.add(fileListing);
                    }
                }
                synchronized (replyLock) {
                    replyLock.notify();
                }
            });
            try {
                replyLock.wait(60_000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                Logger.getGlobal().severe(ex.getMessage());
            }
        }
        return files;
    }
}
