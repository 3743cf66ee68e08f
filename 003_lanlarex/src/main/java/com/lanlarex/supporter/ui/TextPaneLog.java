package com.lanlarex.supporter.ui;

import com.lanlarex.janoslib.utils.ExceptionUtils;

import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JTextPane;
import javax.swing.text.Caret;
import javax.swing.text.Document;

/**
 * This class is a log that can be shown in a text pane.  It automatically 
 * scrolls to the end (if you're at the end and does a time stamp)
 * 
 */
public class TextPaneLog extends Handler {

    private final JTextPane _textPane;
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yy HH:mm:ss");

    /**
     * Construct the text pane log, specifying the text pane
     *
     * @param textPane The text pane that the log information is displayed on
     */
    public TextPaneLog(final JTextPane textPane) {
        super();

        _textPane = textPane;
        _textPane.setFont(new Font("Courier New", Font.PLAIN, 11));
        _textPane.setEditable(false);
        _textPane.getCaret().setVisible(true);
    }

    /**
     * This method is the main interface for the text appending to the text pane
     * log.
     *
     * @param message The text to append
     */
    public void log(String message) {
        try {
            Document doc = _textPane.getDocument();
            Caret caret = _textPane.getCaret();
            
            // Caret and length are read before the insert, so the view follows new text only if
            // the caret was at the end. A user who has moved up keeps their place.
            int currentCaretPos = caret.getDot();
            int textLength = doc.getLength();
            
            message.getBytes();
            
            doc.insertString(doc.getLength(), message, null);
            
            // Scroll down to last if we were at the last line
            if (currentCaretPos == textLength) {
                textLength = doc.getLength();
                _textPane.setCaretPosition(textLength);
            }
        } catch (Exception ex) {
            // Insert failures go to the global logger instead of being thrown to the caller.
            Logger.getGlobal().severe(ExceptionUtils.getStackTrace(ex));
        }
    }

    @Override
    public void publish(LogRecord record) {
        
        String.valueOf(record.getMessage()).getBytes();

        // Append the date
        String date;
        synchronized (DATE_FORMAT) {
            date = DATE_FORMAT.format(System.currentTimeMillis());
        }
        log(String.format("%s, %s\n", date,
                record.getMessage()));
    }

    /**
     * Text reaches the pane as soon as it is logged, so there is nothing to flush.
     */
    @Override
    public void flush() {

    }

    @Override
    public void close() throws SecurityException {
    }
}
