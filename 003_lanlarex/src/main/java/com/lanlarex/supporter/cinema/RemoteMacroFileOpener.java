/*
 * Asks the user for one unit, connects to it by FTP on port 21 with the unit's user name and
 * password, and opens its macro file in a new tab. All the work runs in the constructor: the root
 * listing is searched for macro CSV names, and only when exactly one matches is it downloaded into
 * a per-unit temp folder and read into a LocalMacroFile shown in a MacroTab. Once connected, the
 * finally block logs out and disconnects whatever happens. With no unit chosen the constructor
 * returns without connecting.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionDialog;
import com.lanlarex.supporter.cinema.macro.LocalMacroFile;
import com.lanlarex.supporter.cinema.macro.MacroTab;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JTabbedPane;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class RemoteMacroFileOpener
{
    /**
     * Created only when a unit is chosen, and used by both the constructor and downloadMacroFile.
     */
    private FTPClient _ftpClient;
    private JniorInfo _selectedJnior;
    /**
     * Set by downloadMacroFile to the local copy's path and read right after to load the file.
     */
    private File _localTempMacroFile = null;

    public RemoteMacroFileOpener(Component parent) throws IOException
    {
        // Null when the dialog is closed with no unit or with several units chosen.
        _selectedJnior = getSelectedJnior();
        if(null != _selectedJnior)
        {
            _ftpClient = new FTPClient();
            // the password sent with the login command is not printed
            _ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));

            String server = _selectedJnior.IpAddress;
            int port = 21;
            // connect is called before the try, so if it throws, the finally block does not run
            // and the IOException goes straight to the caller.
            _ftpClient.connect(server, port);
            try
            {
            int reply = _ftpClient.getReplyCode();

            // Positive completion means a 2xx reply: the usual 220 greeting passes, while 421
            // fails.
            if(!FTPReply.isPositiveCompletion(reply))
            {
                // Disconnecting here leaves isConnected false, so the finally block skips logout.
                _ftpClient.disconnect();
                throw new IOException("Exception in connecting to FTP Server");
            }

            // On a failed login the finally block still logs out and disconnects before the
            // RuntimeException leaves the constructor.
            if(!_ftpClient.login(_selectedJnior.UserName, _selectedJnior.Password))
            {
                throw new RuntimeException("unabe to login to ftp server");
            }

            ArrayList<String> macroFiles = new ArrayList<>();

            // Only the root folder is listed; subfolders are not searched.
            FTPFile[] fileEntries = _ftpClient.listFiles("/");
            for(FTPFile fileEntry : fileEntries)
            {
                // Case-sensitive name match; macro.csv and macro_lobby.csv would both match,
                // giving two entries, so nothing is opened.
                if((fileEntry.getName().startsWith("macro")) && (fileEntry.getName().endsWith(".csv")))
                {
                    macroFiles.add(fileEntry.getName());
                }
            }

            // only a single macro file on the device is opened
            if(1 == macroFiles.size())
            {
                String remoteMacroFilePath = macroFiles.get(0);
                // A false result from the transfer means no tab is added.
                if(downloadMacroFile(remoteMacroFilePath))
                {
                    LocalMacroFile macroFile = loadMacroFile(_localTempMacroFile);
                    MacroTab macroTab = new MacroTab(macroFile);
                    JTabbedPane tabbedPane = SupporterMain.getTabPane();
                    String title = String.format("Remote Macro - %s", macroFile.getTitle());
                    int tabCount = tabbedPane.getTabCount();
                    tabbedPane.insertTab(title, null, macroTab, title, tabCount);
                    tabbedPane.setSelectedIndex(tabCount);
                }
            }
            }
            finally
            {
                if(_ftpClient.isConnected())
                {
                    try
                    {
                        _ftpClient.logout();
                    }
                    catch(IOException e)
                    {
                        // the connection is closed below either way
                    }
                    _ftpClient.disconnect();
                }
            }
        }
    }

    private JniorInfo getSelectedJnior()
    {
        JniorSelectionDialog dlg = new JniorSelectionDialog(null, true);
        dlg.setVisible(true);
        JniorInfo[] selectedJniors = dlg.getSelectedJniors();
        // Exactly one chosen unit is returned; none or several give null.
        if((null != selectedJniors) && (1 == selectedJniors.length))
        {
            return selectedJniors[0];
        }

        return null;
    }

    private LocalMacroFile loadMacroFile(File file)
    {
        return new LocalMacroFile(file);
    }

    private boolean downloadMacroFile(String remoteMacroFilePath) throws FileNotFoundException, IOException
    {
        // mkdir makes only one level, so the temp folder is made before the per-unit folder inside
        // it.
        File tempDirectory = new File(SupporterMain.TEMP_DIRECTORY);
        if(!tempDirectory.exists())
        {
            tempDirectory.mkdir();
        }

        // Each unit gets a folder named by its serial number, so the same file name from two units
        // gets separate local copies.
        File jniorTempDirectory = new File(SupporterMain.TEMP_DIRECTORY + File.separator + _selectedJnior.SerialNumber);
        if(!jniorTempDirectory.exists())
        {
            jniorTempDirectory.mkdir();
        }

        // The remote name is reused locally, e.g. temp/serial/macro.csv; an earlier copy at that
        // path is overwritten by the output stream.
        _localTempMacroFile = new File(jniorTempDirectory.getPath() + File.separator + remoteMacroFilePath);

        // The stream is closed on return, so the file is flushed before loadMacroFile reads it.
        try(FileOutputStream out = new FileOutputStream(_localTempMacroFile.getPath()))
        {
            return _ftpClient.retrieveFile(remoteMacroFilePath, out);
        }
    }
}
