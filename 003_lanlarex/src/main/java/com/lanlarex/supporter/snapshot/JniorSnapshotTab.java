/*
 * A Swing panel that runs one device snapshot and shows its log as a tab in an enclosing tabbed
 * pane. The constructor fixes the local work folder and builds a logger that writes to a log file
 * and to the panel's text pane. start runs takeSnapshot on a background thread, which gives that
 * logger, the folder and this panel as listener to a Snapshot and blocks in its execute. Snapshot
 * calls back here for credentials, per-file progress and the final result; snapshotResult colors
 * the tab, passes the result on and detaches the log handlers.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.ZipUtils;
import com.lanlarex.supporter.JniorsConfig;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.dialogs.LoginDialog2;
import com.lanlarex.supporter.ui.ColorConstants;
import com.lanlarex.supporter.ui.ProgressPercentComplete;
import com.lanlarex.supporter.ui.TextPaneLog;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class JniorSnapshotTab extends JPanel implements ProgressPercentComplete, SnapshotListener
{

    /**
     * Gives the work folder a sortable suffix of eight date digits, an underscore and six time
     * digits.
     */
    private static final SimpleDateFormat FOLDER_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private static final SimpleDateFormat SNAPSHOT_DATE_FORMAT = new SimpleDateFormat("ddMMMyyyy_HHmmss");
    private final JniorInfo _jniorInfo;
    private final String _folder;
    /**
     * Stays the global logger only if the named logger below cannot be obtained.
     */
    private Logger _logger = Logger.getGlobal();
    /**
     * Stays null when the log file cannot be opened, so snapshotResult has nothing to close.
     */
    private FileHandler _fileHandler = null;
    private TextPaneLog _textPaneLog = null;
    private SnapshotListener _snapshotListener = null;
    private Thread _thread;
    private Snapshot _snapshot;
    /**
     * Set both when the thread ends and in snapshotResult, so inProgress reports true until then,
     * including before start.
     */
    private boolean _complete;
    private boolean _abort;
    private long _startTime;
    /**
     * Ranges from 0 to 100 and is raised only by successful downloads.
     */
    private double _percentComplete;

    public JniorSnapshotTab(JniorInfo jniorInfo)
    {
        initComponents();
        _jniorInfo = jniorInfo;
        // The serial number here is whatever the caller's JniorInfo holds; Snapshot later
        // overwrites it from the device registry. For serial 12345 the folder is the temp
        // directory followed by 12345_ and the timestamp.
        _folder = String.format("%s%s_%s", SupporterMain.TEMP_DIRECTORY, _jniorInfo.SerialNumber, FOLDER_DATE_FORMAT.format(new Date()));
        try
        {
            _logger = RollingLog.getLogger(String.format("Snapshot_%s", jniorInfo.IpAddress));
            String filename = String.format("%s%s.log", SupporterMain.SNAPSHOT_LOGS_DIRECTORY, _logger.getName());
            // The log file takes the logger's name, so it is named per IP address and reused by
            // later snapshots of the same device.
            FileHandler fileHandler = new FileHandler(filename);
            fileHandler.setFormatter(new SimpleFormatter());
            _logger.addHandler(fileHandler);
            _fileHandler = fileHandler;
        }
        catch (IOException ex)
        {
            Logger.getLogger(JniorSnapshotTab.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (SecurityException ex)
        {
            Logger.getLogger(JniorSnapshotTab.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Added whether or not the file handler worked, so the tab shows the log either way.
        TextPaneLog textPaneLog = new TextPaneLog(textPaneSnapshotLog);
        _logger.addHandler(textPaneLog);
        _textPaneLog = textPaneLog;
    }

    public void setSnapshotListener(SnapshotListener listener)
    {
        _snapshotListener = listener;
    }

    public boolean inProgress()
    {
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
        // Only the first call creates and starts a thread; later calls do nothing, so a tab runs
        // at most one snapshot.
        if (null == _thread)
        {
            _thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        _abort = false;
                        takeSnapshot();
                    }
                    catch (InterruptedException ex)
                    {
                        if (_abort)
                        {
                            _logger.severe("User Aborted");
                            setTabBackground(Color.decode("#ffffc0"));
                            snapshotResult(_snapshot, SnapshotResult.Failed);
                        }
                    }
                    _complete = true;
                }
            });
            // Naming the thread after the class and IP address makes it identifiable among
            // parallel snapshots.
            _thread.setName(this.getClass().getName() + ":" + _jniorInfo.IpAddress);
            _thread.start();
        }
    }

    public void abort()
    {
        // The flag is set before the interrupt so every handler that checks wasAborted already
        // sees the abort. Snapshot.abort only sets its own flag, which Snapshot reads between
        // steps.
        _abort = true;
        if (null != _snapshot)
        {
            _snapshot.abort();
        }
        _thread.interrupt();
    }

    public boolean wasAborted()
    {
        return _abort;
    }

    @Override
    public void loginFailed()
    {
        // Modal prompt; a result of 1 means accepted, and the new credentials are saved to the
        // config for later connections. Any other result aborts the snapshot, so the refused
        // credentials are not tried again.
        JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(JniorSnapshotTab.this);
        LoginDialog2 loginDialog = new LoginDialog2(topFrame, true);
        loginDialog.setTitle("Snapshot for " + _jniorInfo.IpAddress + " needs credentials");
        loginDialog.centerParent();
        loginDialog.setVisible(true);
        if (loginDialog.getResult() == 1)
        {
            // Snapshot's retry login reads this same JniorInfo, so the second telnet attempt and
            // the FTP login use the new credentials.
            _jniorInfo.UserName = loginDialog.getUsername();
            _jniorInfo.Password = loginDialog.getPassword();
            JniorsConfig.updateUsernamePassword(_jniorInfo);
        }
        else
        {
            _abort = true;
            _snapshot.abort();
        }
    }

    @Override
    public void downloadFileAttempt(int index, int total, String remoteFileName)
    {
        _logger.info(String.format("downloading %d of %d: %s... ", index, total, remoteFileName));
    }

    @Override
    public void downloadFileResult(int index, int total, String remoteFileName, boolean result)
    {
        _snapshot.getLastException();
        String exceptionString = _snapshot.getLastExceptionString();
        if (result)
        {
            // Progress is the share of files finished by index, not by bytes: file 3 of 12 gives
            // 25.00.
            _percentComplete = (((double) index / (double) total) * 100d);
            _logger.info(String.format("SUCCESS (%d / %d - %.2f%%)\n", index, total, _percentComplete));
            
            // Repainting the enclosing tabbed pane redraws the tab that shows this panel's
            // progress.
            JTabbedPane parentTabPane = (JTabbedPane)super.getParent();
            parentTabPane.repaint();
        }
        else
        {
            // For a plain false transfer result the string is null, because Snapshot clears it
            // before each attempt, so the line reads FAILED (null).
            _logger.info(String.format("FAILED (%s)\n", exceptionString));
        }
    }

    /**
     * Reached from Snapshot.execute's finally block and from takeSnapshot's catch. Errors and
     * Failed both turn the tab pale red and skip the log and config update; an abort turns it pale
     * yellow.
     */
    @Override
    public void snapshotResult(Snapshot snapshot, SnapshotResult result)
    {
        try
        {
            if (SnapshotResult.Success == result && !wasAborted())
            {
                try
                {
                    // The full text of the tab's log is stored in the zip as _snapshot.log, next
                    // to the downloaded files.
                    String text = textPaneSnapshotLog.getText();
                    // The snapshot removed its folder after zipping it
                    new File(_folder).mkdir();
                    String snapshotFilePath = _folder + "/_snapshot.log";
                    FileUtils.writeAllBytes(snapshotFilePath, text.getBytes());
                    // The zip path comes from the Snapshot passed in, which execute sets while
                    // zipping before it reports the result.
                    ZipUtils.addFile(snapshot.getZipFile().getPath(), snapshotFilePath, "");
                }
                catch (IOException ex)
                {
                    Logger.getLogger(JniorSnapshotTab.class.getName()).log(Level.SEVERE, null, ex);
                }
                setTabBackground(ColorConstants.PALE_GREEN);
                // Only a clean, unaborted success records a new snapshot time for this serial
                // number.
                JniorsConfig.updateSnapshotTime(_jniorInfo.SerialNumber, System.currentTimeMillis());
            }
            else if (!wasAborted())
            {
                setTabBackground(ColorConstants.PALE_RED);
            }
            else
            {
                setTabBackground(Color.decode("#ffffc0"));
            }
        }
        catch (Exception ex)
        {
            _logger.severe(ExceptionUtils.getStackTrace(ex));
        }
        _complete = true;
        // Removes the device from the in-progress set whatever the result.
        SnapshotInProgressCollection.removeSnapshot(_jniorInfo);
        // An outer listener takes over the result; without one, the main snapshot tab's title is
        // refreshed instead.
        if (null != _snapshotListener)
        {
            _snapshotListener.snapshotResult(snapshot, result);
        }
        else
        {
            SupporterMain.SNAPSHOT_TAB.updateTitle();
        }
        // Handlers are detached because the logger is shared by name and outlives this tab; the
        // file handler is also closed to release its file.
        _logger.removeHandler(_textPaneLog);
        if (null != _fileHandler)
        {
            _logger.removeHandler(_fileHandler);
            _fileHandler.close();
        }
    }

    public void setTabTitle(String newTitle)
    {
        // Assumes the panel sits directly in a JTabbedPane; an index of -1 means it is not a tab
        // there, and nothing changes.
        JTabbedPane tabbedPane = (JTabbedPane) this.getParent();
        int index = tabbedPane.indexOfComponent(this);
        if (-1 != index)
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

    /**
     * Runs on the thread from start; execute blocks until the whole snapshot has finished and has
     * already reported its result.
     */
    private void takeSnapshot() throws InterruptedException
    {
        try
        {
            _startTime = System.currentTimeMillis();
            // The trailing asterisk marks the tab as running.
            setTabTitle("Snapshot - " + _jniorInfo.IpAddress + " *");
            _snapshot = new Snapshot(_jniorInfo);
            _snapshot.setLogger(_logger);
            _snapshot.setFolder(_folder);
            // Registering this panel routes credential prompts, per-file progress and the final
            // result back to this tab.
            _snapshot.setSnapshotListener(this);
            _snapshot.execute();
        }
        catch (Exception | Error ex)
        {
            // An Error too: logging to the text pane after an abort's interrupt can throw one
            // ("Interrupted attempt to acquire write lock").
            if (!wasAborted())
            {
                _logger.severe(ExceptionUtils.getStackTrace(ex));
            }
            // Reports Failed itself, since a throw out of Snapshot's constructor or setters means
            // execute never reports.
            snapshotResult(_snapshot, SnapshotResult.Failed);
        }
    }
    
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    /**
     * Receives the log lines through the TextPaneLog handler, and its text is what snapshotResult
     * saves into the zip.
     */
    private javax.swing.JTextPane textPaneSnapshotLog;

    private void initComponents()
    {

        jScrollPane1 = new javax.swing.JScrollPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        textPaneSnapshotLog = new javax.swing.JTextPane();

        setLayout(new java.awt.BorderLayout());

        jScrollPane2.setViewportView(textPaneSnapshotLog);

        add(jScrollPane2, java.awt.BorderLayout.CENTER);
    }
    
}
