package com.lanlarex.supporter.beacon.dialogs;

import java.awt.Font;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Text window for console output. Its owner is an undecorated DummyFrame, which supplies the
 * "Debug Console" title.
 */
public class ConsoleDialog extends JDialog {
    private JTextArea _textArea = new JTextArea();

    public ConsoleDialog() {
        super(new DummyFrame("Debug Console"));
        initComponents();
    }

    private void initComponents() {
        // Style 0 is Font.PLAIN. A monospaced font keeps columns of output aligned.
        this._textArea.setFont(new Font("Monospaced", 0, 12));
        JScrollPane scroll = new JScrollPane(this._textArea);
        scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(scroll);
        setSize(800, 600);
    }

    public void open() {
        // Moving the caret to the end scrolls the view to the newest text when the dialog opens.
        this._textArea.setCaretPosition(this._textArea.getText().length());
        setVisible(true);
    }

    public void close() {
        setVisible(false);
    }

    /**
     * A stream that writes to the given console stream and appends the same text to this window.
     */
    public PrintStream tee(final PrintStream console) {
        return new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                _textArea.append(new String(b, off, len));
            }
        }, true);
    }
}
