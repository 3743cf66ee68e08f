/*
 * Swing panel that queries one unit through a QueryJniorController and shows the results as text.
 * start() records the start time, wires a listener that collects the OS version, process list and
 * manifest, and rewrites the whole text pane on each update. On completion it stores the elapsed
 * time, sets _complete, turns its tab pale green and notifies the completed listeners. The tab
 * helpers require the panel to sit inside a JTabbedPane, and listeners must be added before
 * start() so that none miss the completion event.
 */
package com.lanlarex.supporter.jrget;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.ui.ColorConstants;
import com.lanlarex.supporter.ui.ProgressPercentComplete;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.logging.Logger;

import javax.swing.JTabbedPane;

import org.json.JSONObject;

public class JrgetQueryTab extends javax.swing.JPanel implements ProgressPercentComplete {

    private static final SimpleDateFormat FOLDER_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private static final SimpleDateFormat SNAPSHOT_DATE_FORMAT = new SimpleDateFormat("ddMMMyyyy_HHmmss");

    private final JniorInfo _jniorInfo;

    private final Logger _logger;

    /**
     * Stays false until the controller's complete callback runs, so a tab that was never started
     * still reports inProgress().
     */
    private boolean _complete;
    private boolean _abort;
    private long _startTime;
    private long _elapsed;
    private double _percentComplete;

    /**
     * Notified in registration order from the controller's complete callback.
     */
    private final ArrayList<CompletedListener> _completedListeners = new ArrayList<CompletedListener>();

    /**
     * Creates new form JrgetQueryTab
     */
    public JrgetQueryTab(JniorInfo jniorInfo) {
        initComponents();

        _jniorInfo = jniorInfo;
        // Each unit gets its own logger, named after its IP address.
        _logger = RollingLog.getLogger(String.format("jrget_%s", jniorInfo.IpAddress));

        // Uses the cached copy if there is one; otherwise the fetch callback assigns it, so
        // _releasesJson can stay null until then.
        _releasesJson = ReleasesJson.getInstance().getReleasesJson();
        if (null == _releasesJson) {
            _logger.info("downloading releases json");
            ReleasesJson.getInstance().fetch(new Runnable() {
                @Override
                public void run() {
                    _releasesJson = ReleasesJson.getInstance().getReleasesJson();
                    _logger.info("releases json has been downloaded");
                }
            });
        }
    }

    public void addCompleteListener(CompletedListener listener) {
        _completedListeners.add(listener);
    }

    public boolean inProgress() {
        return !_complete;
    }

    public boolean isComplete() {
        return _complete;
    }

    @Override
    public double getPercentComplete() {
        return _percentComplete;
    }

    public void start() {
        _startTime = System.currentTimeMillis();

        final QueryJniorController queryJniorController = new QueryJniorController(_jniorInfo);
        queryJniorController.setLogger(_logger);
        queryJniorController.addQueryJniorUpdateListener(new QueryJniorUpdateListener() {
            private String _osVersion = "";
            private String _processList = "";
            private String _manifest = "";

            @Override
            public void osVersionUpdate(String osVersion) {
                _osVersion = osVersion;
                update();
            }

            @Override
            public void processListUpdate(ArrayList<String> processList) {
                StringBuilder sb = new StringBuilder();
                // Reads the controller's current list rather than the argument and joins entries
                // with CRLF and no trailing separator, so ["a","b"] becomes "a\r\nb".
                for (String process : queryJniorController.getProcessList()) {
                    if (0 < sb.length()) sb.append("\r\n");
                    sb.append(process);
                }
                _processList = sb.toString();
                update();
            }

            @Override
            public void manifestUpdate(ArrayList<String> manifestList) {
                StringBuilder sb = new StringBuilder();
                for (String manifest : queryJniorController.getManifest()) {
                    if (0 < sb.length()) sb.append("\r\n");
                    sb.append(manifest);
                }
                _manifest = sb.toString();
                update();
            }

            @Override
            public void complete() {
                // Milliseconds since start() was called.
                _elapsed = System.currentTimeMillis() - _startTime;
                _complete = true;
                setTabBackground(ColorConstants.PALE_GREEN);
                for (CompletedListener listener : _completedListeners) {
                    // The event source is this tab, so listeners can tell which query finished.
                    listener.completed(new EventObject(JrgetQueryTab.this));
                }
            }

            private void update() {
                // Rebuilds the full text from the latest three values each time, so sections not
                // yet received appear empty.
                textPaneSnapshotLog.setText(String.format("JANOS: %s\r\n\r\nProcesses:\r\n%s\r\n\r\nManifest:\r\n%s", _osVersion, _processList, _manifest));
            }
        });
        queryJniorController.start();
    }

    public long getElapsed() {
        return _elapsed;
    }

    public void abort() {
    }

    public boolean wasAborted() {
        return _abort;
    }

    public void setTabTitle(String newTitle) {
        // Throws ClassCastException if the parent is not a JTabbedPane, and NullPointerException
        // if there is no parent. An index of -1 means the tab was not found, and then nothing
        // changes.
        JTabbedPane tabbedPane = (JTabbedPane)this.getParent();
        int index = tabbedPane.indexOfComponent(this);
        if (-1 != index) {
            tabbedPane.setTitleAt(index, newTitle);
        }
    }

    public void setTabBackground(Color color) {
        JTabbedPane tabbedPane = (JTabbedPane)this.getParent();
        int index = tabbedPane.indexOfComponent(this);
        if (-1 != index) {
            tabbedPane.setBackgroundAt(index, color);
        }
    }

    private JSONObject _releasesJson;

    /**
     * This method is called from within the constructor to initialize the form.
     */

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        textPaneSnapshotLog = new javax.swing.JTextPane();

        setLayout(new java.awt.BorderLayout());

        // A read-only, monospaced text pane inside a scroll pane fills the panel's center.
        textPaneSnapshotLog.setEditable(false);
        textPaneSnapshotLog.setFont(new java.awt.Font("Courier New", 0, 11));
        jScrollPane2.setViewportView(textPaneSnapshotLog);

        add(jScrollPane2, java.awt.BorderLayout.CENTER);
    }
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextPane textPaneSnapshotLog;
}
