/*
 * Shows one JNIOR's update run in a tab: its text pane displays the run's log, and its tab colour
 * and percent complete follow the run. publish registers the JNIOR in UpdateInProgressCollection
 * and starts an UpdateProjectExecutor, which reports back through this class as its
 * UpdateProjectListener. updateProjectResult colours the tab, passes the result to any listener
 * set with setListener and releases the JNIOR. The panel must sit directly in a JTabbedPane,
 * because progress and result handling cast its parent to one.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.ui.ColorConstants;
import com.lanlarex.supporter.ui.ProgressPercentComplete;
import com.lanlarex.supporter.ui.TextPaneLog;
import com.lanlarex.supporter.updater.steps.ProjectStep;

import java.awt.Color;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JniorUpdateTab extends JPanel implements ProgressPercentComplete,UpdateProjectListener {

  // <editor-fold defaultstate="collapsed" desc="Instance Variables">
  private final static SimpleDateFormat FOLDER_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");

  private final String _updateProjectFilePath;
  private final JniorInfo _jniorInfo;
  private final ArrayList<ProjectStep> _steps;
  private final String _folder;

  private Logger _logger;
  private UpdateProjectExecutor _updateProjectRunner;
  private UpdateProjectListener _updateProjectListener;
  private double _percentComplete = 0d;

  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JTextPane jTextPane1;
  // </editor-fold>

  public JniorUpdateTab(String updateProjectFilePath, JniorInfo jniorInfo, ArrayList<ProjectStep> steps) throws IOException {
    _logger = Logger.getGlobal();
    // Must run before the TextPaneLog below is created, since that needs jTextPane1 to exist.
    initComponents();

    _updateProjectFilePath = updateProjectFilePath;
    _jniorInfo = jniorInfo;
    _steps = steps;
    // The folder name joins the serial number and the creation time, formatted as yyyyMMdd_HHmmss,
    // under the temp directory.
    _folder = String.format("%s/%s_%s",SupporterMain.TEMP_DIRECTORY,_jniorInfo.SerialNumber,FOLDER_DATE_FORMAT.format(new Date()));

    try {
        // Each JNIOR IP address gets its own logger, also written to a .log file named after the
        // logger in the update logs directory; if the file handler cannot be made, the shared
        // UpdateTab.LOGGER is used instead.
        _logger = RollingLog.getLogger(String.format("Update_%s",jniorInfo.IpAddress));
        String filename = String.format("%s%s.log", SupporterMain.UPDATES_LOGS_DIRECTORY,_logger.getName());
        FileHandler fileHandler = new FileHandler(filename);
        fileHandler.setFormatter(new SimpleFormatter());
        _logger.addHandler(fileHandler);
    } catch (IOException ex) {
        _logger = UpdateTab.LOGGER;
        _logger.severe(ExceptionUtils.getStackTrace(ex));
    } catch (SecurityException ex) {
        _logger = UpdateTab.LOGGER;
        _logger.severe(ExceptionUtils.getStackTrace(ex));
    }

    TextPaneLog textPaneLog = new TextPaneLog(jTextPane1);
    // Added to whichever logger was chosen, so the tab shows the run's messages in either case.
    _logger.addHandler(textPaneLog);
  }

  public void setListener(UpdateProjectListener updateProjectListener) {
    _updateProjectListener = updateProjectListener;
  }

  public void setSelectedSteps(ArrayList<ProjectStep> selectedSteps) {

  }

  public void publish() {

    try {
      // Refuses a second update for a JNIOR whose serial number is already registered, even if it
      // was started from another tab.
      if(!UpdateInProgressCollection.isJniorInProgress(_jniorInfo)) {
        _logger.info(String.format("Publish %s",_updateProjectFilePath));

        _updateProjectRunner = new UpdateProjectExecutor(_updateProjectFilePath,_jniorInfo,_steps);
        _updateProjectRunner.setLogger(_logger);
        _updateProjectRunner.setListener(this);
        // Registered before the start, so a result reported at once clears it in
        // updateProjectResult.
        UpdateInProgressCollection.startUpdate(_jniorInfo, this);
        _updateProjectRunner.start();
      } else {
        _logger.severe(String.format("%s is already in progress",_jniorInfo.SerialNumber));
      }
    } catch (SecurityException ex) {
      _logger.log(Level.SEVERE, null, ex);
    }
  }

  @Override
  public double getPercentComplete() {
    return _percentComplete;
  }
  
    /**
     * Checks if this update is running.
     */
    public boolean isRunning() {
        // False until publish has created the executor.
        return (null != _updateProjectRunner && _updateProjectRunner.isRunning());
    }

  public void abort() {
    _logger.info("Aborting " + _updateProjectFilePath);
    // Valid only after publish, as the executor is null until then.
    _updateProjectRunner.abort();
  }

  @Override
  public void loginFailed() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void updateProjectStepResult(ProjectStep projectStep, boolean result, int index, int total) {
    if(result) {
      // Only successful steps move the value; e.g. index 3 of a total of 4 gives 75.0.
      _percentComplete = 100d * ((double) index / (double) total);
      JTabbedPane parentTabPane = (JTabbedPane) super.getParent();
      // Repaints the whole tabbed pane so anything drawn from getPercentComplete picks up the new
      // value.
      parentTabPane.repaint();
    }
  }

  @Override
  public void updateProjectResult(UpdateProjectExecutor updateProjectExecutor, boolean result) {
    if(result) {
      setTabBackground(ColorConstants.PALE_GREEN);
    } else {
      // A failed run is marked red unless it ended through an abort, which gets a separate light
      // colour.
      if(!updateProjectExecutor.wasAborted()) {
        setTabBackground(ColorConstants.PALE_RED);
      } else {
        setTabBackground(Color.decode("#ffffc0"));
      }
    }

    if(null != _updateProjectListener) {
        _updateProjectListener.updateProjectResult(updateProjectExecutor, result);
    }

    // Released last, after any listener has run, so the JNIOR can be published again.
    UpdateInProgressCollection.removeUpdate(_jniorInfo);
  }

  public void setTabBackground(Color color) {
    JTabbedPane tabbedPane = (JTabbedPane) getParent();
    int index = tabbedPane.indexOfComponent(this);
    // indexOfComponent gives -1 when the panel is not one of the pane's tabs; then nothing is
    // changed.
    if(-1 != index) {
      tabbedPane.setBackgroundAt(index, color);
    }
  }

  // <editor-fold defaultstate="collapsed" desc="Generated Code">
  private void initComponents() {

    jScrollPane1 = new javax.swing.JScrollPane();
    jTextPane1 = new javax.swing.JTextPane();

    setLayout(new java.awt.BorderLayout());

    jScrollPane1.setViewportView(jTextPane1);

    add(jScrollPane1, java.awt.BorderLayout.CENTER);
  }// </editor-fold>
}
