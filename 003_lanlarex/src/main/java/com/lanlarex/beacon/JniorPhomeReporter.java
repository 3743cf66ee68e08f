/*
 * Reports recently announced units to a remote HTTP service. init registers the singleton as a
 * collection listener and starts one background thread, which wakes every 15 seconds and sends a
 * report if a JniorInfo was added since the last send. sendReport builds a JSON object of peers
 * and posts it. If the post fails, the report is written to a file that the next report starts
 * from, and a successful post deletes that file.
 */
package com.lanlarex.beacon;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.HexUtils;
import com.lanlarex.supporter.AssemblyInfo;
import com.lanlarex.supporter.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JniorPhomeReporter implements JniorCollectionListener {

    /**
     * The formatter is shared but used only from the report thread; XXX prints the zone as an
     * offset such as +02:00.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss XXX");
    private static final File JNIOR_COLLECTION_JSON_FILE;

    private static final JniorPhomeReporter Instance;

    static {
        JNIOR_COLLECTION_JSON_FILE = new File(Constants.LISTINGS_DIRECTORY + "JniorCollection.json");

        Instance = new JniorPhomeReporter();
    }

    private Thread _reportJniorsThread;
    /**
     * The flag is written by collection callbacks and read by the report thread, hence volatile;
     * it starts true so the first wake-up sends a report even if nothing has been added.
     */
    private volatile boolean _jniorAdded;

    private JniorPhomeReporter() {
        _reportJniorsThread = null;
        _jniorAdded = true;
    }

    /**
     * The null check in startReportJniorsThread keeps repeated calls from starting a second
     * thread.
     */
    public static void init() {
        JniorCollection.addListener(Instance);
        Instance.startReportJniorsThread();
    }

    @Override
    public void jniorAdded(JniorInfo jniorInfo) {
        _jniorAdded = true;
    }

    @Override
    public void jniorRemoved(JniorInfo jniorInfo) {
    }

    @Override
    public void jniorUpdated(JniorInfo jniorInfo) {
    }

    private void startReportJniorsThread() {
        if (null == _reportJniorsThread) {
            _reportJniorsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // The thread sleeps before it checks, so the first report goes out
                            // about 15 seconds after init.
                            Thread.sleep(15000);
                            
                            if (_jniorAdded) {
                                //false regardless of success, he-he
                                _jniorAdded = false;
                                
                                // Because the flag is cleared before sending, an addition during
                                // the send triggers another report on the next wake-up, while a
                                // failed or non-OK send is not retried until another JniorInfo is
                                // added.
                                sendReport();
                            }
                        } catch (InterruptedException ex) {
                            // An interrupt is only logged and the loop continues, so an interrupt
                            // cannot stop the thread.
                            Logger.getLogger(JniorCollection.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }, getClass().getName());

            _reportJniorsThread.start();
        }
    }

    private void sendReport() {
        JSONObject jsonReport = null;
        
        try {
            ArrayList<JniorInfo> jniors = JniorCollection.getJniors();
            // Entries are sorted ascending by serial number, so peers appear in that order in the
            // report.
            jniors.sort((JniorInfo o1, JniorInfo o2) -> Integer.valueOf(o1.getSerialNumber()).compareTo(Integer.valueOf(o2.getSerialNumber())));
            
            //read previous report file
            if (JNIOR_COLLECTION_JSON_FILE.exists()) {
                // A file left by an earlier failed send is read back; its keys other than peers
                // survive, and peers is replaced below.
                jsonReport = new JSONObject(FileUtils.readAllText(JNIOR_COLLECTION_JSON_FILE.getPath()));
            } else {
                jsonReport = new JSONObject();
                jsonReport.put("app_info", "java supporter");
            }
            
            JSONArray peersJsonArray = new JSONArray();
            
            for (JniorInfo jniorInfo : jniors) {
                long sinceLastAnnounce = new Date().getTime() - jniorInfo.LastAnnounced.getTime();
                // Only entries announced within the last 60 seconds are reported: one heard 45000
                // ms ago passes, and one heard 75000 ms ago is dropped.
                if (60000L > sinceLastAnnounce) {
                    JSONObject peerJson = new JSONObject();
                    peerJson.put("SerialNumber", jniorInfo.getSerialNumber());
                    peerJson.put("Hostname", jniorInfo.Hostname);
                    peerJson.put("OSVersion", jniorInfo.OsVersion);
                    peerJson.put("MacAddress", jniorInfo.PhysicalAddress);
                    // org.json removes a key that is put with a null value, so an unparsed boot
                    // time leaves BootTime out of the peer.
                    peerJson.put("BootTime", null == jniorInfo.BootTime ? null : SIMPLE_DATE_FORMAT.format(jniorInfo.BootTime));

                    peersJsonArray.put(peerJson);
                }
            }
            jsonReport.put("peers", peersJsonArray);
            
            String reportString = jsonReport.toString();
            byte[] dataBytes = reportString.getBytes("utf-8");
            System.out.println("reportBytesString = " + HexUtils.bytesToHex(dataBytes));
            // The body is the Base64 text of the UTF-8 JSON, and the MD5 below covers those Base64
            // bytes: a 300-byte JSON becomes 400 Base64 bytes, followed by the 16-byte digest, for
            // a 416-byte body.
            String encodedString = Base64.getEncoder().encodeToString(dataBytes);
            dataBytes = encodedString.getBytes();
            
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(dataBytes);
            
            byte[] digest = md.digest();
            System.out.println("md5String = " + HexUtils.bytesToHex(digest).toLowerCase());
            
            String urlString = "http://203.0.113.10/jst_report_json?jst_version=" + AssemblyInfo.getVersion();
            URL url = new URL(urlString);
            
            HttpURLConnection httpConnection;
            int status;
            httpConnection = (HttpURLConnection) url.openConnection();
            
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setDoOutput(true);
            
            try (OutputStream os = httpConnection.getOutputStream()) {
                os.write(dataBytes);
                os.write(digest);
                os.flush();
            }
            
            status = httpConnection.getResponseCode();
            System.out.println("status = " + status + " " + httpConnection.getResponseMessage());
            
            // On a 301 or 302 redirect the report is posted once more to the Location URL, this
            // time as plain UTF-8 JSON, and the status of that response replaces the first one.
            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM) {
                String location = httpConnection.getHeaderField("Location");
                URL newUrl = new URL(location);
                httpConnection.disconnect();
                httpConnection = (HttpURLConnection) newUrl.openConnection();
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", "application/json");
                httpConnection.setDoOutput(true);
                
                try (OutputStream os = httpConnection.getOutputStream()) {
                    byte[] input = reportString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
                
                status = httpConnection.getResponseCode();
                System.out.println("status = " + status);
            }
            
            // Only 200 counts as delivered: the response is printed and the saved file is deleted,
            // so the next report starts fresh; any other status leaves a saved file in place.
            if (HttpURLConnection.HTTP_OK == status) {
                System.out.println("yay");
                
                try (BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                    System.out.println(response.toString());
                }
                
                if (JNIOR_COLLECTION_JSON_FILE.exists()) {
                    JNIOR_COLLECTION_JSON_FILE.delete();
                }
            }
        } catch (Exception ex) {
            // Any exception from file reading, JSON building or the HTTP exchange lands here, and
            // the report is saved with an indent of 2 so the next sendReport reads it back; if the
            // failure came before jsonReport was built, nothing is written.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            //keep the report so it is picked up by the next attempt
            if (null != jsonReport) {
                try {
                    String jniorCollectionJsonFileContent = jsonReport.toString(2);
                    FileUtils.writeAllBytes(JNIOR_COLLECTION_JSON_FILE.getPath(), jniorCollectionJsonFileContent.getBytes());
                } catch (IOException | JSONException writeException) {
                    writeException.printStackTrace();
                }
            }
        }
    }
}
