/*
 * Builds a Swing panel that shows a plain-text summary of one snapshot file. The constructor only
 * stores the file, and nothing is parsed or shown until doAnalysis runs. doAnalysis adds a
 * scrolling text area, parses the file through SnapshotFile and SnapshotLogFile, and appends each
 * value it reads. If anything throws, the text already appended stays in place, and the failing
 * path and raw log content are added when they are available.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.janoslib.utils.ExceptionUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SnapshotAnalysisPanel extends JPanel {
	private final File _file;

	/**
	 * Create the panel.
	 * 
	 * @param file
	 *            snapshot file to analyze
	 */
	SnapshotAnalysisPanel(final File file) {
		this._file = file;
	}

	public void doAnalysis() {
		// create the text area
		// ====================
		JTextArea textArea = null;
		// These are declared outside the try so the catch block can tell how far the analysis got
		// before it failed.
		SnapshotFile snapshotFile = null;
		SnapshotLogFile snapshotLogFile = null;
		try {
			textArea = new JTextArea();
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setViewportView(textArea);

			setLayout(new BorderLayout());
			add(scrollPane, BorderLayout.CENTER);

			// perform the analysis
			// ====================
			snapshotFile = new SnapshotFile(this._file);
			snapshotLogFile = new SnapshotLogFile(snapshotFile);
			snapshotLogFile.analyze();
			System.out.println("snapshotLogFile.getSnapshotLogContent() = "
					+ snapshotLogFile.getSnapshotLogContent());

			// display the results
			// ===================
			String supportToolVersion = snapshotLogFile.getSupportToolVersion();
			// Every entry ends with CRLF, and a blank line separates each group of values.
			textArea.append("Support Tool Version = " + supportToolVersion
					+ "\r\n\r\n");

			textArea.append("SerialNumber = "
					+ snapshotLogFile.getSerialNumber() + "\r\n");
			textArea.append("Series = " + snapshotLogFile.getSeries() + "\r\n");
			textArea.append("Model = " + snapshotLogFile.getModel() + "\r\n\r\n");

			String osVersion = snapshotLogFile.getOsVersion();
			textArea.append("osVersion = " + osVersion + "\r\n\r\n");

			int recordUptime = snapshotLogFile.getRecordUptime();
			textArea.append("record uptime = " + recordUptime
					+ " days\r\n\r\n");

			int totalUptime = snapshotLogFile.getTotalUptime();
			textArea.append("total uptime = " + totalUptime
					+ " days\r\n\r\n");

			ArrayList<String> applications = snapshotLogFile.getApplications();
			textArea.append("applications:\r\n");
			// If the list is empty, only the "applications:" header and a blank line are written.
			for (String application : applications) {
				textArea.append("  " + application + "\r\n");
			}
			textArea.append("\r\n");

			ArrayList<String> listeningPorts = snapshotLogFile.getListeningPorts();
			textArea.append("Listening Ports:\r\n");
			for (String listeningPort : listeningPorts) {
				textArea.append("  " + listeningPort + "\r\n");
			}
			textArea.append("\r\n");

			// These two checks ask SnapshotFile, not the parsed log, and they write a line only
			// when the file is present.
			boolean dumpLogExists = snapshotFile.dumpLogExists();
			if (dumpLogExists) {
				textArea.append("dump.log exists!\r\n");
			}

			boolean errorsLogExists = snapshotFile.errorsLogExists();
			if (errorsLogExists) {
				textArea.append("errors.log exists!\r\n");
			}
		} catch (Exception ex) {
			// textArea is assigned before snapshotFile, so whenever snapshotFile is non-null the
			// text area exists and can be appended to.
			if (null != snapshotFile) {
				textArea.append("error with snapshotFile = "
						+ snapshotFile.getFile().getPath() + "\r\n");
				if (null != snapshotLogFile) {
					textArea.append(snapshotLogFile.getSnapshotLogContent() + "\r\n");
				}
			}

			ex.printStackTrace();
			// The entry is logged under AnalyzeSnapshots' logger name, not this class's.
			Logger.getLogger(AnalyzeSnapshots.class.getName()).severe(
					ExceptionUtils.getStackTrace(ex));
		}
	}
}
