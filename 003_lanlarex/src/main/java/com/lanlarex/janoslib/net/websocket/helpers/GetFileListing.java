/*
 * Requests a listing of one remote directory over the websocket and blocks the caller until the
 * reply has been turned into Apache Commons Net FTPFile entries. getFiles sends a FileListing
 * message with a one-off listener. That listener fills a list, sets a flag and calls notifyAll on
 * the client object. Meanwhile the calling thread waits on the same client monitor until the flag
 * is set.
 */
package com.lanlarex.janoslib.net.websocket.helpers;

import com.lanlarex.janoslib.net.websocket.WebSocketClient;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageListener;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageReceivedEvent;
import com.lanlarex.janoslib.net.websocket.messages.FileListing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONObject;

public class GetFileListing {

  private final WebSocketClient _websocketClient;
  private final String _directory;

  public GetFileListing(WebSocketClient websocketClient, String directory) {
      _websocketClient = websocketClient;
      // Ensure that there is a trailing slash on our "directory"
      if (!directory.endsWith("/")) {
          // For example "logs" becomes "logs/" while "logs/" is kept, so only one slash is ever
          // added here.
          directory += "/";
      }
      _directory = directory;
  }

  /**
   * Get the files from the run-time directory specified.
   *
   * @return		The list of files found in the given directory.
   */
  public ArrayList<FTPFile> getFiles() {
      final ArrayList<FTPFile> files = new ArrayList<>();
      // A one-element array because the anonymous listener may capture only effectively final
      // locals yet must flip this flag; it is read and written only while holding the client's
      // monitor.
      final boolean[] received = {false};
      // Send File Listing message
      _websocketClient.send(new FileListing(_directory), new WebSocketClientMessageListener() {
          @Override
          public void onMessage(WebSocketClientMessageReceivedEvent event) {
              JSONObject json = event.getJsonMessage();
              System.out.println("json = " + json.toString(2));
              String messageType = json.getString("Message");
              if (!"File List Response".equals(messageType)) {
                  // Any other message type ends this callback before entries are built; the
                  // waiting thread is still released.
                  synchronized (_websocketClient) {
                      received[0] = true;
                      _websocketClient.notifyAll();
                  }
                  throw new RuntimeException("Not a file listing response");
              }
              // Each element of Content describes one entry; a name ending in a slash marks a
              // directory.
              for (Object fileObject : json.getJSONArray("Content")) {
                  JSONObject fileJson = (JSONObject) fileObject;
                  String name = fileJson.getString("Name");
                  // convert to date
                  SimpleDateFormat ModParse = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
                  Date lastModDate = null;
                  try {
                      // A Mod value that does not fit the day, English month abbreviation, year,
                      // hour and minute pattern is logged and leaves the date null.
                      lastModDate = ModParse.parse(fileJson.getString("Mod"));
                  } catch (ParseException ex) {
                      Logger.getLogger(GetFileListing.class.getName()).log(Level.SEVERE, null, ex);
                  }
                  // leave the timestamp unset when the date could not be parsed
                  Calendar lastModCalendar = null;
                  if (null != lastModDate) {
                      lastModCalendar = Calendar.getInstance();
                      lastModCalendar.setTimeInMillis(lastModDate.getTime());
                  }
                  org.apache.commons.net.ftp.FTPFile ftpFile = new org.apache.commons.net.ftp.FTPFile();
                  ftpFile.setName(name);
                  // The name doubles as the raw listing line, since the reply carries no FTP-style
                  // listing text.
                  ftpFile.setRawListing(name);
                  ftpFile.setSize(fileJson.getLong("Size"));
                  ftpFile.setTimestamp(lastModCalendar);
                  ftpFile.setType(name.endsWith("/") ? FTPFile.DIRECTORY_TYPE : FTPFile.FILE_TYPE);
                  files.add(ftpFile);
              }
              // notify waiting object
              synchronized (_websocketClient) {
                  received[0] = true;
                  _websocketClient.notifyAll();
              }
          }
      });

      // Wait for File List Resonse

      synchronized (_websocketClient) {
          try {
              System.out.println("websocket client wait");
              // The flag is tested under the same lock the listener takes before notifying, so a
              // reply that lands before wait begins is not missed, and the loop absorbs spurious
              // wakeups.
              while (!received[0]) {
                  _websocketClient.wait();
              }
              System.out.println("websocket client notified");
          } catch (InterruptedException ex) {
              // Restores the interrupt status; the method then returns the list as collected so
              // far, which may be empty.
              Thread.currentThread().interrupt();
              Logger.getGlobal().severe(ex.getMessage());
          }

      }

      return files;
  }
}
