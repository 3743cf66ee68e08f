/*
 * Fetches one file from a Jnior over FTP on a fresh background thread, saves it under a
 * timestamped name in the application's temp directory, and appends its text to the dialog's
 * syntax-highlighted pane under a header naming the file. Each displayRemoteFile call adds its own
 * section, so several files can stack in one dialog. setScrollToEnd and setCompletedListener set
 * fields that the worker thread reads, so call them before displayRemoteFile.
 */
package com.lanlarex.supporter.ui;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.BeaconTab;
import com.lanlarex.supporter.beacon.RemoteFileListener;
import com.lanlarex.supporter.ui.syntaxhighlight.JniorSyntaxEditorKit;

import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * This is a dialog that downloads files off a Jnior over FTP and shows them.
 *
 */
public class RemoteFileTextDialog extends TextDialog {

    /**
     * Second-resolution stamp in temp file names, so fetches of the same file made in different
     * seconds land in separate copies.
     */
    private static final SimpleDateFormat FOLDER_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * The remote file listener that is fired when a remote file is loaded
     */
    private RemoteFileListener _remoteFileListener = null;
    
    /**
     * A boolean value that will scroll to the end or not
     */
    private boolean _scrollToEnd;
    
    public RemoteFileTextDialog(Frame parent, boolean modal) {
        super(parent, modal);
        
        // Set the text style        
        super.getTextPane().setEditorKit(new JniorSyntaxEditorKit());
    }
    
    /**
     * One-way switch: once set, every later fetch moves the caret to the end after appending.
     */
    public void setScrollToEnd() {
        _scrollToEnd = true;
    }
    
    public void setCompletedListener(RemoteFileListener remoteFileListener) {
        _remoteFileListener = remoteFileListener;
    }
        
    public void displayRemoteFile(final JniorInfo jniorInfo, final String remoteFileName) {        
                
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                FTPClient ftpClient = null;
                
                try {
                    ftpClient = new FTPClient();
                    // Echoes each FTP command and reply to standard output; the true flag hides
                    // the arguments of login commands.
                    ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
                    ftpClient.connect(jniorInfo.IpAddress, 21);
                    // connect only opens the socket, so the server's greeting code must be checked
                    // separately, and a non-2xx greeting ends the attempt.
                    int reply = ftpClient.getReplyCode();
                    if (!FTPReply.isPositiveCompletion(reply)) {
                        ftpClient.disconnect();
                        throw new IOException(("Exception in connecting to FTP Server"));
                    }
                    // A refused login skips the transfer and the listener, with nothing logged;
                    // the finally block still disconnects.
                    if (ftpClient.login(jniorInfo.UserName, jniorInfo.Password)) {
                        
                        // For example serial 12345 and file jnior.log give <temp
                        // dir>/12345_<yyyyMMdd_HHmmss>_jnior.log.
                        String tempFile = String.format("%s/%s_%s_%s", SupporterMain.getTempDirectory(),
                                jniorInfo.SerialNumber, FOLDER_DATE_FORMAT.format(new Date()), remoteFileName);                                                                    
                        FileOutputStream out = new FileOutputStream(tempFile);
                        
                        boolean result = ftpClient.retrieveFile(remoteFileName, out);
                        // A failed retrieval appends nothing but still reaches the listener below.
                        if (result) {
                            String fileContents = FileUtils.readAllText(tempFile);
                            RemoteFileTextDialog.this.appendText(String.format("\n-- %s --\n%s", remoteFileName, fileContents));
                            if (_scrollToEnd) {
                                // Set the caret to the end of the text
                                RemoteFileTextDialog.this.setCaretPosition(-1);
                            }                            
                        }
                        
                        // Called only after a successful login, whether or not the file arrived.
                        _remoteFileListener.fileReceived(jniorInfo, remoteFileName);
                        
                    }
                } catch (IOException ex) {
                    // Connection and transfer errors end up here, logged under BeaconTab's logger
                    // name, and the listener is not called.
                    Logger.getLogger(BeaconTab.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    if (null != ftpClient) {
                        try {
                            ftpClient.disconnect();
                        } catch (IOException ex) {
                            Logger.getLogger(BeaconTab.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        }).start();
        
    }
}
