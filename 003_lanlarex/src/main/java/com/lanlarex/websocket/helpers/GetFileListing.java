/*
 * Requests a directory listing through a WebSocketClient and turns the JSON reply into Apache
 * Commons Net FTPFile objects, blocking the caller until the reply is handled. getFiles passes an
 * anonymous listener to send. The listener converts each Content entry and appends it to a local
 * list, then sets a one-element flag array and calls notifyAll on the client object. The caller
 * waits on that same monitor in a loop until the flag is true, then returns the list.
 */
package com.lanlarex.websocket.helpers;

import com.lanlarex.websocket.WebSocketClient;
import com.lanlarex.websocket.WebSocketClientMessageListener;
import com.lanlarex.websocket.WebSocketClientMessageReceivedEvent;
import com.lanlarex.websocket.messages.FileListing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetFileListing {
    private final WebSocketClient _websocketClient;
    private final String _directory;
    
    public GetFileListing(WebSocketClient websocketClient, String directory) {
        _websocketClient = websocketClient;
        // Appends a missing trailing slash, for example "/temp" becomes "/temp/", so the request
        // always ends with one.
        _directory = directory.endsWith("/") ? directory : directory + "/";
    }
    
    public ArrayList<FTPFile> getFiles(){
        final ArrayList<FTPFile> files = new ArrayList<FTPFile>();
        // A one-element array lets the anonymous listener set the flag. It is read and written
        // only while holding the client's monitor.
        final boolean[] received = {false};
        
        _websocketClient.send(new FileListing(_directory), new WebSocketClientMessageListener() {
            @Override 
            public void onMessage(WebSocketClientMessageReceivedEvent event){
                JSONObject json = event.getJsonMessage();
                System.out.println("json = " + json.toString(2));
                
                String message = json.getString("Message");
                if(!"File List Response".equals(message)){
                    // Any other message type throws, after releasing the waiting caller.
                    synchronized(_websocketClient){
                        received[0] = true;
                        _websocketClient.notifyAll();
                    }
                    throw new RuntimeException("Not a file listing response");
                }
                
                JSONArray jContents = json.getJSONArray("Content");
                // Each Content element is cast to JSONObject, which throws ClassCastException for
                // any other element type.
                for(Object fileObject : jContents){
                    JSONObject fileJson = (JSONObject)fileObject;
                    
                    String name = fileJson.getString("Name");
                    
                    
                    // "Mod" is read as day, English month abbreviation, year, hours and minutes, in
                    // the default time zone.
                    SimpleDateFormat ModParse = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
                    
                    
                    Date lastModDate = null;
                    try {
                        // A Mod value that does not match the pattern is logged at SEVERE and
                        // leaves the timestamp null instead of failing the listing.
                        lastModDate = ModParse.parse(fileJson.getString("Mod"));
                    } catch (ParseException ex) {
                        Logger.getLogger(GetFileListing.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    Calendar lastModCalendar = null;
                    if(null != lastModDate){
                        // some time from jan 1970
                        long timeStamp = lastModDate.getTime();
                
                        // A Calendar in the default zone and locale holding the same instant as
                        // the parsed Date.
                        lastModCalendar = Calendar.getInstance();
                        lastModCalendar.setTimeInMillis(lastModDate.getTime());
                    }
                    
                    FTPFile ftpFile = new FTPFile();
                    ftpFile.setName(name);
                    // The raw listing is just the name, because the JSON entry has no listing line
                    // of its own.
                    ftpFile.setRawListing(name);
                    ftpFile.setSize(fileJson.getLong("Size"));
                    ftpFile.setTimestamp(lastModCalendar);
                    // A trailing slash marks a directory: "logs/" becomes DIRECTORY_TYPE and
                    // "a.txt" becomes FILE_TYPE.
                    ftpFile.setType(name.endsWith("/") ? FTPFile.DIRECTORY_TYPE : FTPFile.FILE_TYPE);
                    
                    files.add(ftpFile);
                }
                
                // Setting the flag and notifying under the monitor the caller waits on makes the
                // appended files visible to the caller when it wakes.
                synchronized(_websocketClient){
                    received[0] = true;
                    _websocketClient.notifyAll();
                }
            }
         });
        
        synchronized(_websocketClient){
            try {
                System.out.println("websocket client wait");
                // The flag check covers a reply that finished before waiting began and wakeups
                // without the flag set. There is no timeout.
                while(!received[0]){
                    _websocketClient.wait();
                }
                System.out.println("websocket client notified");
            } catch(InterruptedException ex){
                // Restores the interrupt status and falls through to return whatever files were
                // collected, possibly none.
                Thread.currentThread().interrupt();
                Logger.getGlobal().severe(ex.getMessage());
            }
        }
        
        return files;
    }
  
}
