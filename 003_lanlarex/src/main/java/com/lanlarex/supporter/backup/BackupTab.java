/*
 * Swing panel that shows the backup engine's log and marks its tab with the unit being backed up.
 * The constructor builds the components, wraps the text pane in a TextPaneLog, and attaches a
 * logging Handler to both the engine's and JniorBackup's loggers. That handler writes each record
 * as a timestamped line. The panel also registers for engine events: the start event titles the
 * tab with the current unit's host, and the end event puts back the plain "Backup" title. Both the
 * log records and the events arrive on non-Swing threads, such as the engine's.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.ui.TextPaneLog;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class BackupTab extends JPanel implements BackupServiceListener
{
    /**
     * Shared by every log call. SimpleDateFormat is not thread-safe, so each use below locks on
     * it.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final TextPaneLog _textPaneLog;

    public BackupTab()
    {
        initComponents();

        // Must come after initComponents, which creates the text pane this wraps.
        _textPaneLog = new TextPaneLog(textPaneBackupServiceLog);

        // Add the Log handler and listener.
        Handler handler = new Handler()
        {
            @Override
            public void publish(LogRecord record)
            {
                String currentTime;
                synchronized (SIMPLE_DATE_FORMAT)
                {
                    currentTime = SIMPLE_DATE_FORMAT.format(new Date());
                }
                StringBuilder sb = new StringBuilder();
                // Uses the raw message, so any {0}-style parameters in a record are not filled in.
                // A record gives a line like "2000-01-01 12:00:00, message" followed by CRLF.
                sb.append(currentTime).append(", ").append(record.getMessage()).append("\r\n");
                _textPaneLog.log(sb.toString());
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close() throws SecurityException
            {
            }
        };

        BackupServiceEngine.addHandler(handler);
        // One handler serves both loggers, so engine and per-unit messages share the same pane in
        // order.
        JniorBackup.addHandler(handler);
        BackupServiceEngine.addListener(this);
    }

    @Override
    public void jniorBackupStarted(EventObject event)
    {
        // Non-null here because the engine sets the current backup before firing this event.
        JniorBackup currentJniorBackup = BackupServiceEngine.getInstance().getCurrentJniorBackup();
        SupporterMain.setTabTitle(this, "Backup - Processing " + currentJniorBackup.getHost());
    }

    @Override
    public void jniorBackupEnded(EventObject event)
    {
        SupporterMain.setTabTitle(this, "Backup");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {
        jButton1 = new JButton();
        jScrollPane1 = new JScrollPane();
        textPaneBackupServiceLog = new JTextPane();

        jButton1.setText("jButton1");

        setLayout(new BorderLayout());

        // The text pane gets a key listener that routes to an empty handler, so key presses do
        // nothing beyond the pane's own behaviour.
        textPaneBackupServiceLog.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                textPaneBackupServiceLogKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(textPaneBackupServiceLog);

        add(jScrollPane1, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void textPaneBackupServiceLogKeyPressed(KeyEvent evt) // GEN-FIRST:event_textPaneBackupServiceLogKeyPressed
    {
    }//GEN-LAST:event_textPaneBackupServiceLogKeyPressed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton1;
    private JScrollPane jScrollPane1;
    private JTextPane textPaneBackupServiceLog;
    // End of variables declaration//GEN-END:variables
}
