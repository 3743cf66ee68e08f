/*
 * Reports recently seen units to a remote HTTP endpoint. The singleton registers as a collection
 * listener, and a background thread wakes every 15 seconds and sends a report if a unit was added
 * since the last pass. The report starts from a JSON file saved by an earlier failed pass, or from
 * a new object, and its "peers" array is rebuilt from the units that announced within the last
 * minute. The request body is the Base64 text of the report followed by the MD5 digest of that
 * text. On HTTP 200 the saved file is deleted, and on any exception the report is written to that
 * file so the next pass reuses it.
 */
package com.lanlarex.janoslib.net.beacon;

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
import java.nio.charset.StandardCharsets;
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

public class JniorPhomeReporter implements JniorCollectionListener
{
    /**
     * Formats boot times as local date and time to the second plus an ISO offset; it is used only
     * from the report thread, through sendReport.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss XXX");
    /**
     * Holds a report whose pass failed; whether it exists decides how the next report is started.
     */
    private static final File JNIOR_COLLECTION_JSON_FILE = new File(Constants.LISTINGS_DIRECTORY + "JniorCollection.json");

    /**
     * The null check in startReportJniorsThread uses this field so that at most one report thread
     * is started.
     */
    private Thread _reportJniorsThread = null;
    private static final JniorPhomeReporter Instance = new JniorPhomeReporter();
    
    /**
     * Starts true, so the first pass, 15 seconds after init, sends a report even if no unit has
     * been added. It is volatile because listener callbacks set it on other threads while the
     * report thread reads and clears it.
     */
    private volatile boolean _jniorAdded = true;
    
    private JniorPhomeReporter()
    {
    }
    
    /**
     * Must be called before anything is reported: it subscribes the singleton to additions and
     * starts the report thread.
     */
    public static void init()
    {
        JniorCollection.addListener(Instance);
        Instance.startReportJniorsThread();
    }

    @Override
    public void jniorAdded(JniorInfo jniorInfo)
    {
        // Only additions set the flag; removals and updates below leave it alone, so those changes
        // are sent only when a later addition triggers a pass.
        _jniorAdded = true;
    }

    @Override
    public void jniorRemoved(JniorInfo jniorInfo)
    {
    }

    @Override
    public void jniorUpdated(JniorInfo jniorInfo)
    {
    }
    
    private void startReportJniorsThread()
    {
        if (null == _reportJniorsThread)
        {
            _reportJniorsThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        while (true)
                        {
                            try
                            {
                                // Sleeping before the check limits reports to one per 15 seconds
                                // and merges several additions in one window into a single report.
                                Thread.sleep(15000);
                                if (_jniorAdded)
                                {
                                    // The flag is cleared before sending, so an addition that
                                    // arrives during sendReport sets it again and is picked up on
                                    // the next pass. A failed send does not set it again, so the
                                    // saved report waits for the next addition.
                                    _jniorAdded = false;
                                    
                                    sendReport();
                                }
                            }
                            catch (InterruptedException ex)
                            {
                                // The loop goes on after an interruption; it is logged under the
                                // collection's logger name.
                                Logger.getLogger(JniorCollection.class.getName()).log(Level.SEVERE, null, ex);
                            }                             
                        }
                    }
                }, this.getClass().getName());
            _reportJniorsThread.start();
        }
    }

    /**
     * Builds the report, posts it with at most one redirect, and deletes or saves the backlog file
     * depending on the outcome. Every exception is caught here, so the report thread keeps
     * running.
     */
    private void sendReport()
    {
        JSONObject jsonReport = null;
        try
        {
            
            ArrayList<JniorInfo> jniors = JniorCollection.getJniors();

            //sort
            jniors.sort((JniorInfo o1, JniorInfo o2) -> 
            {
                // Compares numeric serial values, so serial 9 sorts before 10.
                return Integer.valueOf(o1.getSerialNumber()).compareTo(Integer.valueOf(o2.getSerialNumber()));
            });
                    
            if (JNIOR_COLLECTION_JSON_FILE.exists())
            {
                // A saved report keeps its other keys; only "peers" is replaced below.
                jsonReport = new JSONObject(FileUtils.readAllText(JNIOR_COLLECTION_JSON_FILE.getPath()));
            }
            else
            {
                jsonReport = new JSONObject();
                // Only a new report gets this key; a reused one keeps whatever the saved file
                // holds.
                jsonReport.put("app_info", "java supporter");

            }
            JSONArray peersJsonArray = new JSONArray();

            for (JniorInfo jniorInfo : jniors)
            {
                //only report units that announced within the last minute
                long sinceLastAnnounce = new Date().getTime() - jniorInfo.LastAnnounced.getTime();
                // Example: a unit last announced 45,000 ms ago is included; one announced 60,000
                // ms or more ago is left out.
                if (60000 > sinceLastAnnounce)
                {
                    JSONObject peerJson = new JSONObject();
                    peerJson.put("SerialNumber", jniorInfo.getSerialNumber());
                    peerJson.put("Hostname", jniorInfo.Hostname);
                    peerJson.put("OSVersion", jniorInfo.OsVersion);
                    peerJson.put("MacAddress", jniorInfo.PhysicalAddress);
                    peerJson.put("BootTime", SIMPLE_DATE_FORMAT.format(jniorInfo.BootTime));
                    peersJsonArray.put(peerJson);
                }
            }


            jsonReport.put("peers", peersJsonArray);

            String reportString = jsonReport.toString();
            // Encoded as UTF-8.
            byte[] dataBytes = reportString.getBytes(StandardCharsets.UTF_8);
            System.out.println("reportBytesString = " + HexUtils.bytesToHex(dataBytes));

            // the payload is the base64 encoded report followed by its md5 digest
            String encodedString = Base64.getEncoder().encodeToString(dataBytes);
            // The digest is taken over the Base64 text, not over the raw JSON bytes.
            dataBytes = encodedString.getBytes();
            
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(dataBytes);
            byte[] digest = md.digest();
            
            // The lowercase hex form is only printed; the request carries the 16 raw digest bytes.
            String md5String = HexUtils.bytesToHex(digest).toLowerCase();
            System.out.println("md5String = " + md5String);

            String urlString = String.format("http://phome.example/jst_report_json?jst_version=%s", AssemblyInfo.getVersion());
            URL url = new URL(urlString);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpConnection.setRequestProperty("Accept", "application/json");
            // Needed before getOutputStream so the POST can carry a body.
            httpConnection.setDoOutput(true);
            
            try(OutputStream os = httpConnection.getOutputStream())
            {
                os.write(dataBytes);
                // The body is the Base64 bytes followed directly by the 16 digest bytes, with no
                // separator. Example: a 100-byte JSON report becomes 136 Base64 bytes, so the body
                // is 152 bytes.
                os.write(digest);
                os.flush();
            }
            
            // This call completes the request and reads the status line.
            int status = httpConnection.getResponseCode();
            System.out.println("status = " + status + " " + httpConnection.getResponseMessage());
            
            // if moved permanently or temporarily
            if (status == HttpURLConnection.HTTP_MOVED_TEMP ||
                    status == HttpURLConnection.HTTP_MOVED_PERM) 
            {
                // get redirect url from "location" header field
                String location = httpConnection.getHeaderField("Location");
                // open the new connection again
                URL newUrl = new URL(location);
                // Only one redirect is followed; if the second request also redirects, its status
                // fails the 200 check below. A missing Location header makes new URL throw, which
                // sends control to the save path.
                httpConnection.disconnect();
                httpConnection = (HttpURLConnection) newUrl.openConnection();            
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
                httpConnection.setDoOutput(true);

                try(OutputStream os = httpConnection.getOutputStream())
                {
                    os.write(dataBytes);
                    os.write(digest);
                    os.flush();
                }

                status = httpConnection.getResponseCode();								
                System.out.println("status = " + status);
            }		        
            
            // A status other than 200 ends the pass without an exception, so the report is not
            // saved and any existing saved file stays as it was.
            if (HttpURLConnection.HTTP_OK == status) 
            {	
                System.out.println("yay");

                try(BufferedReader br = new BufferedReader(
                          new InputStreamReader(httpConnection.getInputStream(), "utf-8")))
                {
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) 
                    {
                        // Response lines are trimmed and joined with no separator; the result is
                        // only printed.
                        response.append(responseLine.trim());
                    }
                    
                    System.out.println(response.toString());
                }
                if (JNIOR_COLLECTION_JSON_FILE.exists())
                {
                    // After a successful send the saved report is removed, so the next pass starts
                    // from a new object.
                    JNIOR_COLLECTION_JSON_FILE.delete();
                }
                
            }

        }
        catch (Exception ex)
        {
            // Catches network, JSON, digest and file errors alike.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            
            // save report json to file to send later
            if (null != jsonReport)
            {
                try
                {
                    String jniorCollectionJsonFileContent = jsonReport.toString(2);
                    FileUtils.writeAllBytes(JNIOR_COLLECTION_JSON_FILE.getPath(), jniorCollectionJsonFileContent.getBytes());    
                } catch (IOException | JSONException ex2)
                {
                    ex2.printStackTrace();
                }
            }
        }
    }
}
