/*
 * Tracks discovered units by serial number and posts a JSON report of all known units whenever one
 * is added or changes. The listeners registered in init() update the map and the two change flags
 * under the lock of the single instance. A background thread reads and clears those flags every 5
 * seconds and starts a send on its own thread. A report that fails to send is saved as a JSON file
 * in the listings directory. Saved files are retried once, when the loop thread starts. init()
 * must run first, since it registers both listeners and starts the loop.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.net.beacon.Beacon;
import com.lanlarex.janoslib.net.beacon.JniorCollection;
import com.lanlarex.janoslib.net.beacon.JniorCollectionListenerAdapter;
import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.FileUtils;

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
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JniorPhomeReporter {

	private static final Logger LOGGER = RollingLog.getLogger("PhomeReporter");
	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss XXX");
	private static final SimpleDateFormat FILE_SIMPLE_DATE_FORMAT = new SimpleDateFormat("ddMMMyyyy_HHmm");
	/**
	 * Sole instance; it also serves as the lock shared by both listeners and the loop thread.
	 */
	private static final JniorPhomeReporter Instance = new JniorPhomeReporter();
	/**
	 * Last-seen info per serial, holding the value returned by clone(), so that later beacons are
	 * compared against a stored snapshot.
	 */
	private static final HashMap<Integer, JniorInfo> JNIORS_BY_SERIAL = new HashMap<>();
	private Thread _reportJniorsThread = null;

	public static void init() {
		JniorCollection.addListener(new JniorCollectionListenerAdapter() {
			@Override
			public void jniorAdded(JniorInfo jniorInfo) {
				synchronized (Instance) {
					JNIORS_BY_SERIAL.put(jniorInfo.getSerialNumber(), jniorInfo.clone());
					LOGGER.info(jniorInfo.toString() + " Added");
					Instance._unitAdded = true;
				}
			}
		});
		Beacon.getInstance().addBeaconListener((JniorInfo beaconedJniorInfo) -> {

			synchronized (Instance) {
				// Beacons for serials not yet reported through jniorAdded are ignored, and an
				// unchanged beacon sets no flag.
				if (JNIORS_BY_SERIAL.containsKey(beaconedJniorInfo.getSerialNumber())) {
					JniorInfo previousJniorInfo = JNIORS_BY_SERIAL.get(beaconedJniorInfo.getSerialNumber());
					if (!previousJniorInfo.equals(beaconedJniorInfo)) {
						JNIORS_BY_SERIAL.put(beaconedJniorInfo.getSerialNumber(), beaconedJniorInfo.clone());
						LOGGER.info(beaconedJniorInfo.toString() + " Updated");
						Instance._unitModified = true;
					}
				}
			}

		});
		Instance.startReportJniorsThread();
	}
	
	private JniorPhomeReporter() {
		
	}
	
	/**
	 * Both flags start true, so the first pass of the loop sends a report even before any listener
	 * has fired.
	 */
	private boolean _unitAdded = true;
	private boolean _unitModified = true;
	private void startReportJniorsThread() {
		// Only the first call creates the loop thread; later calls leave the running thread in
		// place.
		if (null == _reportJniorsThread) {
			_reportJniorsThread = new Thread(() -> {
				sendSavedReports();
				while (true) {
					try {
						Thread.sleep(5000);

						// The flags are read and cleared under the same lock the listeners use. An
						// event that arrives during a send sets them again and triggers another
						// report on the next pass.
						synchronized (Instance) {
							if (_unitAdded || _unitModified) {
								this._unitModified = false;
								this._unitAdded = false;
								
								// The network call runs on its own thread, so it neither holds the
								// lock nor delays the 5 s cycle.
								new Thread(() -> {
									sendReport();
								}).start();
							}
						}

					} catch (InterruptedException ex) {
						LOGGER.log(Level.SEVERE, null, ex);
					}
				}
			}, getClass().getName());
			_reportJniorsThread.start();
		}
	}

	private void sendSavedReports() {
		// listFiles returns null when the directory is missing or unreadable, and then there is
		// nothing to resend.
		File[] savedListingFiles = new File(com.lanlarex.supporter.Constants.LISTINGS_DIRECTORY).listFiles();
		if (null == savedListingFiles) {
			return;
		}
		for (File file : savedListingFiles) {
			try {
				JSONObject jsonReport = new JSONObject(FileUtils.readAllText(file.getPath()));
				// A file is deleted only after a successful send. On failure it stays, and the
				// failure path in sendReport also writes the report again under a new name.
				if (sendReport(jsonReport)) {
					file.delete();
				}
			} catch (IOException | JSONException ex) {
				Logger.getLogger(JniorPhomeReporter.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	private void sendReport() {
		JSONObject jsonReport = new JSONObject();
		jsonReport.put("app_info", "java supporter");
		ArrayList<JniorInfo> jniors = JniorCollection.getJniors();
		// Sorting ascending by serial number keeps the order of peers the same from one report to
		// the next.
		jniors.sort((o1, o2) -> Integer.valueOf(o1.getSerialNumber()).compareTo(Integer.valueOf(o2.getSerialNumber())));
		JSONArray peersJsonArray = new JSONArray();
		for (com.lanlarex.janoslib.net.beacon.JniorInfo jniorInfo : jniors) {
			JSONObject peerJson = new JSONObject();
			peerJson.put("SerialNumber", jniorInfo.getSerialNumber());
			peerJson.put("Hostname", jniorInfo.Hostname);
			peerJson.put("OSVersion", jniorInfo.FullOsVersion);
			peerJson.put("MacAddress", jniorInfo.PhysicalAddress);
			// org.json's put with a null value removes the key, so a unit without a boot time or
			// receiving address simply omits that field.
			peerJson.put("BootTime", null == jniorInfo.BootTime ? null : SIMPLE_DATE_FORMAT.format(jniorInfo.BootTime));
			peerJson.put("ReceivingIpAddress", null == jniorInfo.getReceivingIpAddress() ? null : jniorInfo.getReceivingIpAddress().toString());
			peersJsonArray.put(peerJson);
		}
		jsonReport.put("peers", peersJsonArray);

		sendReport(jsonReport);
	}

	private boolean sendReport(JSONObject jsonReport) {
		LOGGER.info("Send report");
		try {

			String reportString = jsonReport.toString();
			LOGGER.info("Send " + jsonReport.getJSONArray("peers").length() + " peers: " + reportString);

			// The body is the Base64 text of the UTF-8 JSON followed by the 16 raw MD5 bytes of
			// that Base64 text. For example, 10 bytes of JSON become 16 Base64 characters, giving
			// a 32-byte body.
			byte[] dataBytes = reportString.getBytes("utf-8");
			System.out.println("reportBytesString = " + com.lanlarex.janoslib.utils.HexUtils.bytesToHex(dataBytes));
			String encodedString = Base64.getEncoder().encodeToString(dataBytes);
			dataBytes = encodedString.getBytes();

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(dataBytes);
			byte[] digest = md.digest();
			String md5String = com.lanlarex.janoslib.utils.HexUtils.bytesToHex(digest).toLowerCase();
			System.out.println("md5String = " + md5String);

			String urlString = "http://report-server.example/jst_report_json?jst_version=" + com.lanlarex.supporter.AssemblyInfo.getVersion();
			URL url = new URL(urlString);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("POST");

			httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
			httpConnection.setRequestProperty("Accept", "application/json");
			httpConnection.setDoOutput(true);
			try (OutputStream os = httpConnection.getOutputStream()) {
				os.write(dataBytes);
				os.write(digest);
				os.flush();
			}
			int status = httpConnection.getResponseCode();
			LOGGER.info("status = " + status + " " + httpConnection.getResponseMessage());
			// A 301 or 302 is followed once by hand, resending the same body and digest to the
			// Location URL.
			if (302 == status || 301 == status) {
				String newLocation = httpConnection.getHeaderField("Location");
				URL newUrl = new URL(newLocation);
				httpConnection.disconnect();
				httpConnection = (HttpURLConnection) newUrl.openConnection();
				httpConnection.setRequestMethod("POST");

				httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
				httpConnection.setDoOutput(true);
				try (OutputStream os = httpConnection.getOutputStream()) {
					os.write(dataBytes);
					os.write(digest);
					os.flush();
				}
				status = httpConnection.getResponseCode();
				LOGGER.info("status = " + status);
			}
			// Any final status other than 200 throws, so the catch block saves the report for a
			// later retry.
			if (200 != status) {
				throw new RuntimeException("jnior report failed: " + status);
			} else {
				
				try (BufferedReader br = new BufferedReader(
						new InputStreamReader(httpConnection.getInputStream(), "utf-8"))) {
					StringBuilder response = new StringBuilder();
					String responseLine = null;
					while ((responseLine = br.readLine()) != null) {
						response.append(responseLine.trim());
					}
					System.out.println(response.toString());
				}
			}

			return true;

		} catch (Throwable ex) {
			LOGGER.log(Level.SEVERE, null, ex);

			try {
				// The directory constant is joined with no separator added. The time stamp has
				// minute resolution, so two failures within the same minute write to the same file
				// name.
				String filename = String.format("%sjniors_%s.json", com.lanlarex.supporter.Constants.LISTINGS_DIRECTORY, FILE_SIMPLE_DATE_FORMAT.format(System.currentTimeMillis()));
				File jniorCollectionFile = new File(filename);
				String jniorCollectionJsonFileContent = jsonReport.toString(2);
				FileUtils.writeAllBytes(jniorCollectionFile.getPath(), jniorCollectionJsonFileContent.getBytes());
			} catch (IOException |
					JSONException ex2) {
				ex2.printStackTrace();
			}
			return false;
		}

	}
}
