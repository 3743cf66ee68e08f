package com.lanlarex.supporter.jrget;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.net.websocket.WebSocketClient;
import com.lanlarex.janoslib.net.websocket.WebSocketClientAuthenticationEvent;
import com.lanlarex.janoslib.net.websocket.WebSocketClientAuthenticationListener;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSession;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSessionEvent;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSessionMessageEvent;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSessionMessageListener;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSessionPromptListener;
import com.lanlarex.janoslib.net.websocket.messages.RegistryRead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class QueryJniorController implements Runnable {
    /**
     * Sends version, process-list, manifest and completion events to the registered listeners; a
     * listener added after start() may miss events already fired, since nothing replays them.
     */
    private final QueryJniorUpdateListeners _queryJniorUpdateListeners = new QueryJniorUpdateListeners();
    private final JniorInfo _jniorInfo;
    private WebSocketClient _websocketClient;
    /**
     * Names the console command whose output is expected next and is shared by the message and
     * prompt listeners; while it is NONE, output is ignored.
     */
    private CONSOLE_METHOD _consoleMethod = CONSOLE_METHOD.NONE;
    /**
     * Matches a process line such as '12: name' anywhere in the line, with group 1 as the number
     * and group 2 as the rest; lines without this shape are dropped.
     */
    private static final Pattern PS_PATTERN = Pattern.compile("(\\d+): (.+)");
    /**
     * A manifest line is optional digits, spaces, 32 lowercase letters or digits (the hash),
     * exactly two spaces, an optional bracketed word plus a space, then one or more /segments;
     * group 2 is the hash and group 4 the path, and groups 1 and 3 are not read.
     */
    private static final Pattern MANIFEST_PATTERN = Pattern.compile("(\\d*) +([a-z0-9]{32})  (?:(\\[\\w+\\]) )?((?:\\/[\\w_\\-\\.]+\\.?\\w+)+)");
    private String _osVersion;
    /**
     * Filled by ps output and never cleared here; listeners receive this same list instance on
     * each update, not a copy.
     */
    private ArrayList<String> _processList = new ArrayList<>();
    /**
     * Shared by all three manifest commands, so each manifest event carries the lines of every
     * manifest run so far.
     */
    private ArrayList<String> _manifestList = new ArrayList<>();
    private Logger _logger = Logger.getGlobal();

    public QueryJniorController(JniorInfo jniorInfo) {
        _jniorInfo = jniorInfo;
    }
    
    public void setLogger(Logger logger) {
        _logger = logger;
    }
    
    public void addQueryJniorUpdateListener(QueryJniorUpdateListener listener) {
        _queryJniorUpdateListeners.add(listener);
    }
    
    public String getOsVersion() {
        return _osVersion;
    }
    
    /**
     * Returns the live list that the console listener appends to, not a snapshot.
     */
    public ArrayList<String> getProcessList() {
        return _processList;
    }
    
    public ArrayList<String> getManifest() {
        return _manifestList;
    }
    
    /**
     * Runs run() on a new thread and returns at once, so results arrive only through the
     * listeners.
     */
    public void start() {
        new Thread(this).start();
    }
    
    @Override
    public void run() {
        _websocketClient = new WebSocketClient(_jniorInfo.IpAddress);
        _websocketClient.addAuthenticationListener(new WebSocketClientAuthenticationListener() {
            @Override
            public void onAuthenticationSuccess(WebSocketClientAuthenticationEvent event) {
                System.out.println("auth success");
            }

            @Override
            public void onAuthenticationFailed(WebSocketClientAuthenticationEvent event) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        });
        
        // Blocks this thread until the socket opens or fails; if it fails, run() returns without
        // firing any event.
        boolean connected = _websocketClient.openAndWait();
        if( connected ) {
            // The $version value is read from the request object after sending and cast to String
            // before it goes to listeners.
            RegistryRead versionRegistryRead = new RegistryRead("$version");
            _websocketClient.sendAsync(versionRegistryRead);
            _osVersion = (String) versionRegistryRead.getKeys().get("$version");
            _queryJniorUpdateListeners.fireVersionChangedEvent(_osVersion);
            
            ConsoleSession consoleSession = _websocketClient.getConsoleSession();
            // Without a console session, no commands are sent and no complete event fires.
            if( null != consoleSession ) {
                consoleSession.setLogger(_logger);
                consoleSession.addMessageListener(new ConsoleSessionMessageListener() {
                    @Override
                    public void onMessage(ConsoleSessionMessageEvent event) {
                        _logger.info("QueryJniorController _consoleMethod: " + _consoleMethod.name());
                        _logger.info("QueryJniorController onMessage = " + event.getMessage());
                        // Output is routed by the command sent last, so _consoleMethod must
                        // already name that command before its output arrives.
                        switch( _consoleMethod ) {
                            case PS:
                                // A message may hold several lines; each ps line with a number and
                                // a colon joins the list, and the whole list is fired again after
                                // every message.
                                String[] processLines = event.getMessage().split("\r\n");
                                for (String processLine : processLines) {
                                    Matcher matcher = PS_PATTERN.matcher(processLine);
                                    boolean matchFound = matcher.find(); 		
                                    if( matchFound ) {
                                        _processList.add(processLine);
                                    }
                                }
                                _queryJniorUpdateListeners.fireProcessListChangedEvent(_processList);
                                break;
                                
                            // In the package manifest, every line of the message is added whether
                            // it matches or not; matched lines are rewritten, and those whose hash
                            // is in the package listing also get its version and date.
                            case MANIFEST_FLASH_JRGET:
                                String[] manifestLines = event.getMessage().split("\r\n");
                                for (String manifestLine : manifestLines) {
                                    Matcher matcher = MANIFEST_PATTERN.matcher(manifestLine);
                                    boolean matchFound = matcher.find(); 		
                                    if( matchFound ) {
                                        String filespec = matcher.group(4);
                                        String md5 = matcher.group(2);
                                        ManifestCollection.add(new ManifestInfo(md5, filespec));

                                        // Example: a path of /flash/a.jar is padded with spaces to
                                        // 50 characters, then a space and the hash follow, so the
                                        // hashes line up in one column.
                                        manifestLine = String.format("%-50s %s", filespec, md5);                                        
                                        // Looks the hash up in PackageListing's map; a hit that
                                        // has a version appends '   version - date'.
                                        HashMap<String, JSONObject> packagesMd5Map = PackageListing.getInstance().getMd5Map();
                                        if(packagesMd5Map.containsKey(md5)) {
                                            final JSONObject versionJson = packagesMd5Map.get(md5);
                                            if( versionJson.has("version") ) {
                                                manifestLine = String.format("%s   %s - %s", manifestLine, versionJson.getString("version"), versionJson.getString("date"));
                                            } else {
                                                manifestLine = String.format("%s", manifestLine);
                                            }
                                        }
                                    }
                                    _manifestList.add(manifestLine);
                                }
                                _queryJniorUpdateListeners.fireManifestChangedEvent(_manifestList);
                                break;
                                
                            // Both flash manifests share this parsing; unlike the package case,
                            // lines that don't match the pattern are dropped.
                            case MANIFEST_FLASH:
                            case MANIFEST_FLASH_WWW:
                                manifestLines = event.getMessage().split("\r\n");
                                for (String manifestLine : manifestLines) {
                                    Matcher matcher = MANIFEST_PATTERN.matcher(manifestLine);
                                    boolean matchFound = matcher.find(); 		
                                    if( matchFound ) {
                                        String filespec = matcher.group(4);
                                        final String md5 = matcher.group(2);
                                        ManifestCollection.add(new ManifestInfo(md5, filespec));

                                        manifestLine = String.format("%-50s %s", filespec, md5);
                                        // Hashes known in the ReleasesJson map get their release
                                        // appended, with the version in front when the entry has
                                        // one, as in '   version (release)'.
                                        HashMap<String, JSONObject> releasesMd5Map = ReleasesJson.getInstance().getMd5Map();
                                        if( releasesMd5Map.containsKey(md5) ) {
                                            final JSONObject fileInfoJson = releasesMd5Map.get(md5);
                                            if( fileInfoJson.has("version") ) {
                                                manifestLine = String.format("%s   %s (%s)", manifestLine, fileInfoJson.getString("version"), fileInfoJson.getString("release"));
                                            } else {
                                                manifestLine = String.format("%s   %s", manifestLine, fileInfoJson.getString("release"));
                                            }
                                        }
                                        _manifestList.add(manifestLine);
                                    }
                                }
                                _queryJniorUpdateListeners.fireManifestChangedEvent(_manifestList);
                                break;
                                
                            default:
                        }
                        
                    }
                });
                // Each prompt means the previous command has finished; the field is switched
                // before the next send so that command's output is parsed correctly, and after the
                // www manifest prompt the completion event fires with nothing more sent.
                consoleSession.addPromptListener(new ConsoleSessionPromptListener() {
                    @Override
                    public void onPrompt(ConsoleSessionEvent event) {
                        _logger.info("QueryJniorController::onPrompt _consoleMethod: " + _consoleMethod.name());
                        switch( _consoleMethod ) {
                            case PS:
                                _consoleMethod = CONSOLE_METHOD.MANIFEST_FLASH_JRGET;
                                consoleSession.send("manifest flash/jrget-packages\n");
                                break;
                            case MANIFEST_FLASH_JRGET:
                                _consoleMethod = CONSOLE_METHOD.MANIFEST_FLASH;
                                consoleSession.send("manifest flash\n");
                                break;
                            case MANIFEST_FLASH:
                                _consoleMethod = CONSOLE_METHOD.MANIFEST_FLASH_WWW;
                                consoleSession.send("manifest -r flash/www\n");
                                break;
                            case MANIFEST_FLASH_WWW:
                                // The state stays MANIFEST_FLASH_WWW, so any further prompt fires
                                // the completion event again.
                                _queryJniorUpdateListeners.fireCompleteEvent();
                                break;
                                
                            default:
                        }
                    }
                });
                
                // Set before ps is sent so its first output is already handled as process lines;
                // this send starts the prompt-driven chain.
                _consoleMethod = CONSOLE_METHOD.PS;
                consoleSession.send("ps\n");
            }
        }
    }

    /**
     * States of the console chain, in the order the prompt listener steps through them.
     */
    private enum CONSOLE_METHOD {
        NONE,
        PS,
        MANIFEST_FLASH_JRGET,
        MANIFEST_FLASH,
        MANIFEST_FLASH_WWW
    }
}
