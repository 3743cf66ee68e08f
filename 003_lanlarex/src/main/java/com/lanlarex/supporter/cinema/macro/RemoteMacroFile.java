/*
 * Fetches the macro file from a remote unit over FTP and opens it in a new editor tab, all within
 * the constructor. The constructor connects to port 21 at the unit's IP address, logs in with its
 * stored credentials, and lists the root directory for names beginning with macro and ending with
 * .csv. Only when exactly one such file exists is it downloaded by downloadMacroFile into a temp
 * folder named after the unit's serial number, wrapped in a LocalMacroFile and shown in a MacroTab
 * appended to the main tab pane. Errors are logged rather than thrown, and the session is logged
 * out and disconnected at the end whenever it is still connected.
 */
package com.lanlarex.supporter.cinema.macro;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.supporter.SupporterMain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTabbedPane;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class RemoteMacroFile extends MacroFile {
    /* Class Fields */
    private Logger _logger = Logger.getGlobal();
    private final JniorInfo _jniorInfo;
    /**
     * FTP session shared by the constructor and downloadMacroFile; it stays connected only while
     * the constructor runs.
     */
    private FTPClient _ftpClient;
    /**
     * Destination of the download, set by downloadMacroFile and then opened by the constructor.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private File _localTempMacroFile;
    @SuppressWarnings("FieldCanBeLocal")
    private LocalMacroFile _macroFile;

    /* Constructor */
    public RemoteMacroFile(JniorInfo jniorInfo) {
        /* Assign the jnior */
        _jniorInfo = jniorInfo;

        try {
            /* Instance the ftp client */
            _ftpClient = new FTPClient();

            /* Connect to the jnior */
            _ftpClient.connect(_jniorInfo.IpAddress, 21);
            // FTPReply.isPositiveCompletion accepts only 2xx codes; any other reply closes the
            // connection, and the thrown IOException goes to the catch below.
            int reply = _ftpClient.getReplyCode();

            /* Validate the connection */
            if (!FTPReply.isPositiveCompletion(reply)) {
                _ftpClient.disconnect();
                throw new IOException("Exception in connecting to FTP Server");
            }

            _logger.info("  logging into ftp client...");

            /* Login to the jnior */
            if (_ftpClient.login(_jniorInfo.UserName, _jniorInfo.Password)) {
                // If login fails nothing else is done, and the finally block still closes the
                // session.
                _logger.info("  ftp client ready.");

                /* Find the macro file */
                ArrayList<String> macroFiles = new ArrayList<String>();
                // Matching uses an exact, case-sensitive prefix and suffix on names in the root
                // directory only; for example macro.csv matches, while Macro.csv does not.
                FTPFile[] fileEntries = _ftpClient.listFiles("/");
                for (FTPFile ftpFile : fileEntries) {
                    if (ftpFile.getName().startsWith("macro") && ftpFile.getName().endsWith(".csv")) {
                        macroFiles.add(ftpFile.getName());
                    }
                }

                /* Should just find the one */
                if (1 == macroFiles.size()) {
                    /* Download the file and open it in a new tab */
                    String remoteMacroFilePath = macroFiles.get(0);
                    // Reached only when exactly one name matched; with none or more than one, no
                    // tab is opened and nothing is reported.
                    if (downloadMacroFile(remoteMacroFilePath)) {
                        LocalMacroFile macroFile = new LocalMacroFile(_localTempMacroFile);
                        MacroTab macroTab = new MacroTab(macroFile);
                        JTabbedPane tabbedPane = SupporterMain.getTabPane();
                        String title = String.format("Remote Macro - %s", macroFile.getTitle());
                        // The new tab goes at the end and is selected: with three tabs open, it is
                        // inserted and selected at index 3.
                        int tabCount = tabbedPane.getTabCount();
                        tabbedPane.insertTab(title, null, macroTab, title, tabCount);
                        tabbedPane.setSelectedIndex(tabCount);
                    }
                }
            }
        }
        catch (Exception ex) {
            // Connection, login, listing and tab-creation failures all end here and are logged by
            // message only.
            _logger.severe(ex.getMessage());
        }
        finally {
            /* Log out and close the ftp session */
            if (_ftpClient != null && _ftpClient.isConnected()) {
                // Logout and disconnect are tried separately, so a failing logout still lets the
                // disconnect run.
                try {
                    _ftpClient.logout();
                }
                catch (IOException ex) {
                    _logger.severe(ex.getMessage());
                }
                try {
                    _ftpClient.disconnect();
                }
                catch (IOException ex) {
                    _logger.severe(ex.getMessage());
                }
            }
        }
    }

    /* Download the macro file */
    private boolean downloadMacroFile(String remoteMacroFilePath) {
        // Held outside the try so the finally block can close it whichever path is taken.
        FileOutputStream fileOutputStream = null;

        try {
            /* Create a temp directory, if it doesn't already exist */
            SupporterMain.getTempDirectory();
            // Each unit gets its own subfolder named by serial number, so files from different
            // units do not overwrite each other.
            File jniorTempDirectory = new File(SupporterMain.TEMP_DIRECTORY + File.separator + _jniorInfo.SerialNumber);
            if (!jniorTempDirectory.exists()) {
                // mkdir creates only this last folder, so the temp directory above it has to exist
                // already.
                jniorTempDirectory.mkdir();
            }

            /* Create the local temp macro file */
            _localTempMacroFile = new File(jniorTempDirectory.getPath() + File.separator + remoteMacroFilePath);

            /* Open the output stream and download the file */
            fileOutputStream = new FileOutputStream(_localTempMacroFile);
            // retrieveFile returns true only when the transfer completes; the finally block closes
            // the stream before the caller receives this result, so the file is complete on disk
            // when the constructor opens it.
            return _ftpClient.retrieveFile(remoteMacroFilePath, fileOutputStream);
        }
        catch (FileNotFoundException ex) {
            Logger.getLogger(RemoteMacroFile.class.getName()).log(Level.SEVERE, null, ex);
            // A file that cannot be created or opened for writing yields false, so no tab is
            // opened.
            return false;
        }
        catch (IOException ex) {
            Logger.getLogger(RemoteMacroFile.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        finally {
            try {
                /* Close the output stream */
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            catch (IOException ex) {
                // A failure on close is logged without changing the returned result.
                Logger.getLogger(RemoteMacroFile.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Saving does nothing for this type.
     */
    @Override
    public void save() throws IOException {
    }
}
