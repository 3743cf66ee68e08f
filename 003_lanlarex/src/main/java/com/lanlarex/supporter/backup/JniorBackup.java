/*
 * Backs up the files of one device, the host given by a JniorInfo, into a local folder named after
 * its serial number and hostname under BACKUP_DIRECTORY. run opens a WebSocketClient that logs in
 * when the server reports an authentication failure. After login the client opens a
 * ConsoleSession, and run waits up to five seconds for both logins. It then runs the manifest
 * command on the console, fetches the resulting /manifest.json with DownloadFile, and compares
 * each listed md5 with the local manifest.json. Only new or changed files are downloaded. Each one
 * is saved with the remote timestamp and recorded in the local manifest, which is rewritten after
 * every file. setFolder and setRecursive shape the manifest command, so they take effect only if
 * called before run.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.HexUtils;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.websocket.ConsoleSession;
import com.lanlarex.websocket.ConsoleSessionAuthenticationFailedEvent;
import com.lanlarex.websocket.ConsoleSessionAuthenticationListener;
import com.lanlarex.websocket.ConsoleSessionAuthenticationSuccessEvent;
import com.lanlarex.websocket.ConsoleSessionEvent;
import com.lanlarex.websocket.ConsoleSessionPromptListener;
import com.lanlarex.websocket.WebSocketClient;
import com.lanlarex.websocket.WebSocketClientAuthenticationFailedEvent;
import com.lanlarex.websocket.WebSocketClientAuthenticationListener;
import com.lanlarex.websocket.WebSocketClientAuthenticationSuccessEvent;
import com.lanlarex.websocket.WebSocketClientErrorEvent;
import com.lanlarex.websocket.WebSocketClientEvent;
import com.lanlarex.websocket.WebSocketClientEventListener;
import com.lanlarex.websocket.WebSocketClientMessageListener;
import com.lanlarex.websocket.WebSocketClientMessageReceivedEvent;
import com.lanlarex.websocket.messages.Login;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class JniorBackup implements Runnable {

    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");

    /**
     * Root of all backups; run and downloadFile check that every storage path resolves inside it.
     */
    public static final String BACKUP_DIRECTORY = SupporterMain.SUPPORTER_DIRECTORY + "Backups/";

    private static final Logger LOGGER = RollingLog.getLogger("BackupService");
    
    /**
     * Static, so these locks are shared by every JniorBackup in the process, not only by this
     * host's connection.
     */
    private static final Object AUTHENTICATED_WAIT_OBJECT = new Object();
    private static final Object CONSOLE_AUTHENTICATED_WAIT_OBJECT = new Object();
    
    private final JniorInfo _jniorInfo;
    private final String _host;
    
    private WebSocketClient _websocketClient;
    private ConsoleSession _consoleSession;
    
    /**
     * Written on the client's callback threads under the matching lock, and read by run once
     * waitForAuthentication returns; run's finally block resets both.
     */
    private boolean _authenticated;
    private boolean _consoleAuthenticated;

    /**
     * Taken from the remote manifest's "serno"; it stays 0 until run reaches that step.
     */
    private int _serialNumber;
    
    /**
     * Empty by default, in which case the manifest command is sent with no folder argument.
     */
    private String _folder = "";
    private boolean _recursive = false;
    private String _storagePath;
    private JSONObject _manifestJson, _localFilesJson;

    /**
     * This is cleared when run() finishes, including on its early returns.
     */
    private boolean _isBusy = true;
    
    /**
     * Stays Long.MAX_VALUE until setNextBackupTime is called; nothing in this class sets it on its
     * own.
     */
    private long _nextBackupTime = Long.MAX_VALUE;
    
    /**
     * Filled from the remote manifest in run, then cut down to the files that need downloading;
     * downloadFile logs its size as the count of files remaining.
     */
    private ArrayList<JSONObject> _pendingFiles;

    public static void addHandler(Handler handler) {
        LOGGER.addHandler(handler);
    }
    
    public JniorBackup(JniorInfo jniorInfo) {
        _jniorInfo = jniorInfo;
        _host = jniorInfo.IpAddress;
    }

    public String getHost() {
        return _host;
    }
    
    public long getNextBackupTime() {
        return _nextBackupTime;
    }

    public void setNextBackupTime(long nextBackupTime) {
        LOGGER.info(String.format("%s setting next backup time to %s", _host, new Date(nextBackupTime)));
        
        _nextBackupTime = nextBackupTime;
    }
    
    public int getSerialNumber() {
        return _serialNumber;
    }
    
    public void setFolder(String folder) {
        _folder = folder;
    }
    
    public void setRecursive() {
        _recursive = true;
    }
    
    /**
     * True from construction until run's finally block, so a new instance reports busy before it
     * has ever run.
     */
    public boolean isBusy() {
        return _isBusy;
    }
    
    private void init() {
        // A new client on port 80 is created on every run; all listeners are attached before open,
        // so no callback from the connection is missed.
        _websocketClient = new WebSocketClient(_host, 80);
        _websocketClient.setListener(new WebSocketClientEventListener() {

            @Override
            public void onOpen(WebSocketClientEvent event) {
                WebSocketClient client = event.getClient();
                LOGGER.info(String.format("%s connected", client.getIpAddress()));
            }

            @Override
            public void onClose(WebSocketClientEvent event) {
                WebSocketClient client = event.getClient();
                LOGGER.info(String.format("%s closed", client.getIpAddress()));
            }

            @Override
            public void onError(WebSocketClientErrorEvent event) {
                WebSocketClient client = event.getClient();
                LOGGER.info(String.format("%s error: %s", client.getIpAddress(), event.getError()));
                
                Exception ex = event.getError();
                Logger.getLogger(JniorBackup.class.getName()).log(Level.SEVERE, null, ex);
                
                // if we had a connection error, make sure any WAIT_OBJECTS
                // are released.
                if (ex instanceof ConnectException) {
                    // Waking the waiters after a connection error keeps waitForAuthentication from
                    // sleeping its full five seconds; the flags stay false, so run then reports
                    // the failure.
                    synchronized(AUTHENTICATED_WAIT_OBJECT) {
                        AUTHENTICATED_WAIT_OBJECT.notifyAll();
                    }
                    synchronized(CONSOLE_AUTHENTICATED_WAIT_OBJECT) {
                        CONSOLE_AUTHENTICATED_WAIT_OBJECT.notifyAll();
                    }
                }
            }

            @Override
            public void onMonitorUpdate(WebSocketClientMessageReceivedEvent event) {
                JSONObject monitorPacketJson = event.getJsonMessage();
                
                System.out.println("Websocket monitor packet: " + monitorPacketJson);                         
            }
        });
        
        _websocketClient.addAuthenticationListener(new WebSocketClientAuthenticationListener() {

            @Override
            public void onAuthenticationSuccess(WebSocketClientAuthenticationSuccessEvent event) {
                WebSocketClient client = event.getClient();
                LOGGER.info(String.format("%s authenticated", client.getIpAddress()));
                
                synchronized(AUTHENTICATED_WAIT_OBJECT) {
                    _authenticated = true;
                    AUTHENTICATED_WAIT_OBJECT.notifyAll();
                }
                    
                // start a console session
                _consoleSession = new ConsoleSession(_websocketClient);
                _consoleSession.addAuthenticationListener(new ConsoleSessionAuthenticationListener() {

                    @Override
                    public void onAuthenticationSuccess(ConsoleSessionAuthenticationSuccessEvent event) {
                        // we authenticate the websocket in order to open a console, so we already authenticated.
                        System.out.println("Console Session authenticated");
                        
                        synchronized(CONSOLE_AUTHENTICATED_WAIT_OBJECT) {
                            _consoleAuthenticated = true;
                            CONSOLE_AUTHENTICATED_WAIT_OBJECT.notifyAll();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed(ConsoleSessionAuthenticationFailedEvent event) {
                        System.out.println("Console Session authentication failed");
                    }
                });

                // add a prompt listener
                _consoleSession.addPromptListener(new ConsoleSessionPromptListener() {

                    @Override
                    public void onPrompt(ConsoleSessionEvent event) {
                        System.out.println("Console Session prompt received");

                    }
                });

                _consoleSession.open();
            }

            @Override
            public void onAuthenticationFailed(WebSocketClientAuthenticationFailedEvent event) {
                WebSocketClient client = event.getClient();
                client.login(new Login(_jniorInfo.UserName, _jniorInfo.Password, event.getNonce()));
            }
        });

        // Received messages are ignored here; each DownloadFile attaches its own listener for file
        // responses.
        _websocketClient.addMessageListener(new WebSocketClientMessageListener() {

            @Override
            public void onMessage(WebSocketClientMessageReceivedEvent event) {
            }
        });

        _websocketClient.open();
    }
    
    @Override
    public void run() {
        long start = System.currentTimeMillis();

        LOGGER.info(String.format("%s Backup Service Started ---", _host));

        try {
            init();

            // Returns after at most five seconds whatever the outcome, so the checks below
            // separate a failed connection from a failed login.
            waitForAuthentication();
            if (_websocketClient.isConnected()) {
                if (_authenticated && _consoleAuthenticated) {
                    JSONObject remoteManifestJson = updateAndGetManifestJson();
                    LOGGER.info("check remote files");

                    JSONObject filesJson = remoteManifestJson.getJSONObject("files");
                    createPendingFilesArrayList(filesJson);

                    // Sorting by path makes the downloads run in a fixed path order, since
                    // JSONObject keys come back in no defined order.
                    _pendingFiles.sort(new Comparator<JSONObject>() {
                        
                        @Override
                        public int compare(JSONObject o1, JSONObject o2) {
                            String filePath1 = o1.getString("path");
                            String filePath2 = o2.getString("path");

                            return filePath1.compareTo(filePath2);
                        }
                    });
                    
                    //check if we already have these files and if they have the same md5 value and remove them from the list
                    _serialNumber = (int) remoteManifestJson.getLong("serno");

                    // The hostname comes from the console session, so the resulting path is
                    // checked before anything is written under it.
                    _storagePath = BACKUP_DIRECTORY + _serialNumber + "_" + _consoleSession.getHostname() + "/";
                    LOGGER.info(String.format("set storage location to %s", _storagePath));

                    // Example: a hostname holding "../" would resolve outside BACKUP_DIRECTORY,
                    // and the run stops with nothing written.
                    if (!isInsideFolder(BACKUP_DIRECTORY, _storagePath)) {
                        LOGGER.severe(String.format("%s storage location %s is outside of %s", _host, _storagePath, BACKUP_DIRECTORY));
                        return;
                    }

                    File storagePathFile = new File(_storagePath);
                    // On a first run the folder does not exist yet, so setLastModified returns
                    // false and has no effect.
                    storagePathFile.setLastModified(System.currentTimeMillis());

                    LOGGER.info("check local files");

                    File manifestFile = new File(_storagePath + "/manifest.json");
                    // A local manifest that cannot be read or parsed is replaced by an empty one,
                    // so every remote file will be downloaded again.
                    if (manifestFile.exists()) {
                        String manifestFileContents = null;
                        
                        try {
                            manifestFileContents = FileUtils.readAllText(manifestFile.getPath());
                            _manifestJson = new JSONObject(manifestFileContents);
                        }
                        catch (Exception ex) {
                            if (null != manifestFileContents) {
                                System.out.println("manifestFileContents: " + manifestFileContents);
                            }

                            String stacktrace;
                            stacktrace = ExceptionUtils.getStackTrace(ex);
                            LOGGER.severe(stacktrace);

                            _manifestJson = new JSONObject();
                            _manifestJson.put("files", new JSONObject());
                        }
                    }
                    else {
                        _manifestJson = new JSONObject();
                        _manifestJson.put("files", new JSONObject());
                    }

                    // The model, serial number and date are overwritten on every run, whatever the
                    // old manifest held.
                    _manifestJson.put("model", remoteManifestJson.getString("model"));
                    _manifestJson.put("serno", _serialNumber);
                    _manifestJson.put("date", new Date());

                    // This is the same object stored under "files" in _manifestJson, so entries
                    // added to it change the manifest as well.
                    _localFilesJson = _manifestJson.getJSONObject("files");
                    
                    // determine which of the pending files have the same MD5
                    // as our local copy...if the MD5 is the same we don't
                    // need to fetch it again, so remove it from the pending
                    // files so we don't bother 
                    
                    for (int i = 0; i < _pendingFiles.size(); i++) {
                        JSONObject fileJson = _pendingFiles.get(i);
                        String filePath = fileJson.getString("path");

                        // check if we have this file
                        if (_localFilesJson.has(filePath)) {
                            JSONObject localFileJson = _localFilesJson.getJSONObject(filePath);
                            String localFileMD5 = localFileJson.getString("md5");
                            String fileMD5 = fileJson.getString("md5");

                            // Compared without case because downloadFile stores md5 values in
                            // upper case, while the remote manifest may use lower case.
                            if (localFileMD5.equalsIgnoreCase(fileMD5)) {
                                // the local file is the same as the remote file, no need to download it.
                                _pendingFiles.remove(i);
                                // Steps back after the removal so the element that moved into
                                // index i is checked on the next pass.
                                i--;
                            }
                        }
                    }

                    LOGGER.info(_pendingFiles.size() + " files to process");

                    // download each file and create a file in the local folder.
                    while (0 < _pendingFiles.size()) {
                        // Removed before downloading, so the remaining count logged by
                        // downloadFile leaves out the file in progress.
                        JSONObject fileJson = _pendingFiles.remove(0);

                        // download the file
                        downloadFile(fileJson);
                    }

                    _websocketClient.close();
                }
                else {
                    LOGGER.severe(String.format("%s unable to authenticate", _host));
                    return;
                }
            }
            else {
                LOGGER.severe(String.format("%s unable to connect", _host));
                return;
            }
        }
        catch (Exception ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            LOGGER.severe(stacktrace);
        }
        finally {
            // This runs on the early returns and on errors too, so the connection is always
            // dropped and the instance is freed for a later run.
            _websocketClient.disconnect();
            _isBusy = false;
            _authenticated = false;
            _consoleAuthenticated = false;
        }

        // Reached only when no early return happened; a run that returns early logs no elapsed
        // time.
        long elapsed = (System.currentTimeMillis() - start);
        double elapsedSeconds = (elapsed / 1000d);

        LOGGER.info(String.format("%s Backup Service took %.2f seconds", _host, elapsedSeconds));

        _isBusy = false;
        _authenticated = false;
        _consoleAuthenticated = false;
    }
    
    /**
     * Creates any missing ancestor folders from the outermost down, then writes the bytes; with
     * null content only the folders are made. Errors are logged and not thrown, so the caller
     * cannot tell whether the write succeeded.
     */
    private void saveFileAs(String filePath, byte[] fileContentBytes) {
        File file = new File(filePath);

        // Build all ancestor folders
        FileOutputStream outputStream = null;
        try {
            ArrayList<File> parentFiles = new ArrayList<>();

            File parentFile = file.getParentFile();
            // Walks up to the first folder that exists; inserting at index 0 orders the list
            // outermost first. Example: for Backups/1_h/a/f.txt with only Backups present, the
            // list becomes [1_h, a], and each mkdir finds its parent in place.
            while (!parentFile.exists()) {
                // need to create this folder
                parentFiles.add(0, parentFile);

                parentFile = parentFile.getParentFile();
            }

            while (0 < parentFiles.size()) {
                parentFile = parentFiles.remove(0);

                if (!parentFile.exists()) {
                    System.out.println("create " + parentFile.getPath());
                    parentFile.mkdir();
                }
            }

            // Checked in case of null content, so a null still results in the folders being
            // created without an empty file.
            if (null != fileContentBytes) {
                outputStream = new FileOutputStream(filePath);
                outputStream.write(fileContentBytes);
                outputStream.flush();
            }
        }
        catch (Exception ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            LOGGER.severe(stacktrace);
        }
        finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                }
                catch (IOException ex) {
                    String stacktrace = ExceptionUtils.getStackTrace(ex);
                    LOGGER.severe(stacktrace);
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator is appended so that
     * "Backups2/x" is not taken as inside "Backups"; the folder itself yields false because its
     * canonical form lacks the trailing separator.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String folderPath = new File(folder).getCanonicalPath();
        String canonicalPath = new File(path).getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        return canonicalPath.startsWith(folderPath);
    }

    /**
     * Reports nothing; run reads both flags afterwards. An interrupt ends the wait early and is
     * logged.
     */
    private void waitForAuthentication() {
        synchronized(CONSOLE_AUTHENTICATED_WAIT_OBJECT) {
            // The wait repeats until both flags are set or five seconds have passed, since a
            // notify may come from another host.
            long deadline = System.currentTimeMillis() + 5 * 1000; // five seconds
            while (!_authenticated || !_consoleAuthenticated) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    break;
                }
                System.out.println("waiting for console authentication");
                
                // wait
                try {
                    CONSOLE_AUTHENTICATED_WAIT_OBJECT.wait(remaining);
                }
                catch (InterruptedException ex) {
                    String stacktrace = ExceptionUtils.getStackTrace(ex);
                    LOGGER.severe(stacktrace);
                    break;
                }
            }
        }
    }
    
    /**
     * Asks the device to write /manifest.json with the console manifest command, then downloads
     * and parses it. Example: with the folder "/etc" and recursion on, the command is "manifest
     * -us /etc\n". If the download fails, new String(null) throws NullPointerException and run's
     * catch logs it.
     */
    private JSONObject updateAndGetManifestJson() {
        long start = System.currentTimeMillis();

        // generate a manifest of the client directories to see which files need to be downloaded
        LOGGER.info(_host + " requesting manifest");

        String options = "-u";
        if (_recursive) {
            options += "s";
        }

        String manifestCommand = String.format("manifest %s %s\n", options, _folder);

        // Waits up to 300000 ms for the console command, since a large or recursive manifest can
        // take a while to build.
        String response = _consoleSession.exec(manifestCommand, 300 * 1000); // 5 minute timeout
        System.out.println("manifest response: " + response);

        DownloadFile downloadFile = new DownloadFile(_websocketClient, "/manifest.json");
        
        byte[] fileContentBytes = downloadFile.getContents();

        // Called directly to detach the download's message listener from the shared client.
        downloadFile.finalize();

        // Decoded with the platform default charset.
        String fileContents = new String(fileContentBytes);
        System.out.println("fileContents: " + fileContents);

        long elapsed = (System.currentTimeMillis() - start);
        double elapsedSeconds = (elapsed / 1000d);

        LOGGER.info(String.format(_host + " generaterated manifest file in %.2f seconds", elapsedSeconds));

        return new JSONObject(fileContents);
    }
    
    /**
     * Keeps only the entries whose values are objects, and writes each key into its object as
     * "path", changing the remote manifest's objects in place.
     */
    private void createPendingFilesArrayList(JSONObject filesJson) {
        ArrayList<JSONObject> pendingFiles = new ArrayList<>();

        Iterator<String> keys = filesJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            // the key is the remote file path
            if (filesJson.get(key) instanceof JSONObject) {
                JSONObject fileJson = filesJson.getJSONObject(key);
                fileJson.put("path", key);

                pendingFiles.add(fileJson);
            }
        }

        _pendingFiles = pendingFiles;
    }
    
    /**
     * Downloads one file into the storage folder, stores its upper-case MD5 in fileJson, sets the
     * file time from the remote "date", and records the entry in the local manifest. Any failure
     * is logged, and the file is skipped with no retry.
     */
    private void downloadFile(JSONObject fileJson) {
        long start = System.currentTimeMillis();
        String filePath = fileJson.getString("path");
        System.out.println(new Date(start) + " - download " + filePath);

        LOGGER.info(String.format("%s download %s...", _host, filePath));

        try {
            String newFilePath = _storagePath + filePath;
            // The remote path comes from the device's manifest, so it must resolve inside this
            // host's storage folder before anything is written.
            if (!isInsideFolder(_storagePath, newFilePath)) {
                LOGGER.severe(String.format("%s %s is outside of %s", _host, filePath, _storagePath));
                return;
            }

            // download the file
            DownloadFile downloadFile = new DownloadFile(_websocketClient, filePath);
            
            byte[] fileContentBytes = downloadFile.getContents();

            downloadFile.finalize(); // clean up websocket message listener

            if (null != fileContentBytes && 0 <= fileContentBytes.length) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(fileContentBytes);

                byte[] digest = md.digest();

                // Stored in upper case so later runs can compare it with the remote md5 without
                // regard to case.
                String newMd5String = HexUtils.bytesToHex(digest).toUpperCase();
                fileJson.put("md5", newMd5String);

                saveFileAs(newFilePath, fileContentBytes);

                // The manifest gives "date" in seconds; setLastModified needs milliseconds, hence
                // the factor of 1000.
                long dateTimestamp = fileJson.getLong("date") * 1000;

                File file = new File(newFilePath);
                file.setLastModified(dateTimestamp);

                double fileSizeInKb = (file.length() / 1024d);
                
                long elapsed = (System.currentTimeMillis() - start);
                double elapsedSeconds = (elapsed / 1000d);
                
                LOGGER.info(String.format("%s downloaded %s(%.2f KB) in %.2f seconds.  %d files remaining...", _host, filePath, fileSizeInKb, elapsedSeconds, _pendingFiles.size()));
                // Files that took over 20000 ms are logged once more so they stand out.
                if (20000 < elapsed) {
                    // file took longer than 20 seconds to download, record that file name 
                    LOGGER.info(filePath + " TOOK A LONG TIME");
                }

                // update our local json
                _localFilesJson.put(filePath, fileJson);
                _manifestJson.put("files", _localFilesJson);

                // save the manifest file
                saveFileAs(_storagePath + "/manifest.json", _manifestJson.toString(2).getBytes());
            }
            else {
                LOGGER.info(String.format("%s download %s failed", _host, filePath));
            }
        }
        catch (Exception ex) {
            LOGGER.severe(_host + " error downloading " + filePath);
            
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            LOGGER.severe(stacktrace);
        }
    }
    
}
