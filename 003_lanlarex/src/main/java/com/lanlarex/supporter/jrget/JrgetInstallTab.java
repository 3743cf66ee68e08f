/*
 * Swing panel showing the live log of a jrget install on one device. The constructor builds the
 * text pane, then attaches a handler to a per-device rolling logger that writes records into that
 * pane. start hands the same logger to a JrgetInstallController, so everything the worker thread
 * logs appears here. The panel expects to sit inside a JTabbedPane so it can retitle and recolor
 * its own tab.
 */
package com.lanlarex.supporter.jrget;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.ui.ProgressPercentComplete;
import com.lanlarex.supporter.ui.TextPaneLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import org.json.JSONObject;

public class JrgetInstallTab extends JPanel implements ProgressPercentComplete
{

	private final JniorInfo _jniorInfo;
	private final ArrayList<String> _packagePaths;
	private final Logger _logger;

	private boolean _complete;
	private boolean _abort;
	private long _startTime;
	private long _elapsed;
	private double _percentComplete;
	private final ArrayList<CompletedListener> _completedListeners = new ArrayList<CompletedListener>();
	private JSONObject _releasesJson;

	public JrgetInstallTab(JniorInfo jniorInfo, ArrayList<String> packagePaths)
	{
		// Must run first: the log handler below wraps textPaneSnapshotLog, which stays null until
		// this creates it.
		initComponents();

		this._jniorInfo = jniorInfo;
		this._packagePaths = packagePaths;

		// Logger name is jrget_ plus the device IpAddress, so each device gets its own rolling
		// log.
		this._logger = RollingLog.getLogger(String.format("jrget_%s", jniorInfo.IpAddress));
		TextPaneLog textPaneLog = new TextPaneLog(this.textPaneSnapshotLog);
		this._logger.addHandler(textPaneLog);
	}

	public void addCompleteListener(CompletedListener listener)
	{
		_completedListeners.add(listener);
	}

	public boolean inProgress()
	{
		// Starts out true because _complete defaults to false.
		return !_complete;
	}

	public boolean isComplete()
	{
		return _complete;
	}

	@Override
	public double getPercentComplete()
	{
		return _percentComplete;
	}

	public void start()
	{

		// Records when the install began; the controller runs on its own thread, so start returns
		// at once.
		_startTime = System.currentTimeMillis();

		JrgetInstallController jrgetInstallController = new JrgetInstallController(this._jniorInfo, this._packagePaths);
		jrgetInstallController.setLogger(this._logger);
		jrgetInstallController.start();	
	}

	public long getElapsed()
	{
		return _elapsed;
	}

	public void abort()
	{
		
	}

	public boolean wasAborted()
	{
		return _abort;
	}

	public void setTabTitle(String newTitle)
	{
		// The parent must be a JTabbedPane. Any other parent throws ClassCastException, and with
		// no parent the null cast fails with NullPointerException on the next line.
		JTabbedPane tabbedPane = (JTabbedPane) this.getParent();
					 
		 int index = tabbedPane.indexOfComponent(this);
		 // indexOfComponent returns -1 when this panel is not one of the pane's tabs; the title is
		 // then left alone.
		 if(-1 != index)
		 {
			 tabbedPane.setTitleAt(index, newTitle);
		 }
	}
	
	public void setTabBackground(Color color)
	{
		JTabbedPane tabbedPane = (JTabbedPane) this.getParent();
		int index = tabbedPane.indexOfComponent(this);
		if (-1 != index)
		{
			tabbedPane.setBackgroundAt(index, color);
		}
	}
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated
	// Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		jScrollPane1 = new javax.swing.JScrollPane();
		jScrollPane2 = new javax.swing.JScrollPane();
		textPaneSnapshotLog = new javax.swing.JTextPane();

		setLayout(new java.awt.BorderLayout());

		textPaneSnapshotLog.setEditable(false);
		// Style 0 is Font.PLAIN.
		textPaneSnapshotLog.setFont(new java.awt.Font("Courier New", 0, 11)); // NOI18N

		jScrollPane2.setViewportView(textPaneSnapshotLog);

		add(jScrollPane2, java.awt.BorderLayout.CENTER);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JTextPane textPaneSnapshotLog;
	// End of variables declaration//GEN-END:variables
}
