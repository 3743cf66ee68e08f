/*
 * Runs as a background action that connects to a device's FTP server on port 21 and logs in with
 * the stored credentials, or with credentials typed into a login dialog if those fail. It then
 * lists the root folder and downloads the one file the filename filter accepts into a
 * per-serial-number temp folder. Progress and results are reported through update() and the
 * notification collection, and complete() is reached once on each path. setTitle and
 * setFilenameFilter must be called before run, and getLocalFile is read after it.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.supporter.BackgroundAction;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.ui.dialogs.LoginDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

public class RemoteFileOpener extends BackgroundAction
{
	private String _title;
    private FTPClient _ftpClient;
    /**
     * Decides which remote root entries count as device files; run passes a fixed File("/") as the
     * directory argument and the remote entry name as the name, and run needs it set beforehand.
     */
    private FilenameFilter _filenameFilter;
    /**
     * Assigned by downloadDeviceFile before the transfer begins, so it can point at a file whose
     * download did not succeed; it stays null when no single match was found.
     */
    private File _localTempFile = null;
    private final String _remoteFolderPath = "/";
    /**
     * The one matched remote entry; the progress listener reads its size and name, so it has to be
     * assigned before retrieveFile starts copying.
     */
    private FTPFile _selectedRemoteFile = null;

    public RemoteFileOpener(JniorInfo jniorInfo)
    {
        super(jniorInfo);
    }

    @Override
    public String getTitle()
    {
        // Uses the text from setTitle; if that was never called the result reads "null for"
        // followed by the address.
        return String.format("%s for %s", _title, super.getJniorInfo().IpAddress);
    }

    public void setTitle(String title)
    {
        this._title = title;
    }

    public void setFilenameFilter(FilenameFilter filenameFilter)
    {
        _filenameFilter = filenameFilter;
    }

    public File getLocalFile()
    {
        return _localTempFile;
    }

    @Override
    public void run()
    {
        try
        {
            // Without device info nothing is attempted and only the complete() after the finally
            // block runs.
            if (null != super.getJniorInfo())
            {
                _ftpClient = new FTPClient();

                // log the FTP conversation without exposing the login credentials
                _ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));

                CopyStreamAdapter streamListener = new CopyStreamAdapter()
                {
                    @Override
                    public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize)
                    {
                    	// Multiplies before dividing so integer division does not truncate early:
                    	// 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
                    	int percent = (int) ((totalBytesTransferred * 100) / _selectedRemoteFile.getSize());
                        RemoteFileOpener.this.update(String.format("downloading %s", _selectedRemoteFile.getName()), percent);
                    }
                };

                _ftpClient.setCopyStreamListener(streamListener);

                super.update("Connecting to FTP Server");
                _ftpClient.connect(super.getJniorInfo().IpAddress, 21);

                int reply = _ftpClient.getReplyCode();

                // A reply outside the 2xx range after connecting means the session was refused;
                // the socket is closed here and the IOException is handled by the catch below.
                if (!FTPReply.isPositiveCompletion(reply))
                {
                    _ftpClient.disconnect();
                    throw new IOException("Exception in connecting to FTP Server");
                }

                super.update("Logging in to FTP Server");
                // A failed login with the stored credentials opens a login dialog over the main
                // frame rather than failing outright.
                if (!_ftpClient.login(super.getJniorInfo().Username, super.getJniorInfo().Password))
                {
                    LoginDialog loginDialog = new LoginDialog(SupporterMain.getMainFrame(), true);
                    loginDialog.setDescription(_title + " for " + getJniorInfo().IpAddress);
                    loginDialog.centerParent();
                    loginDialog.setVisible(true);

                    // Any dialog result other than 1 counts as a cancel; the pause keeps the
                    // message visible before complete() ends the action, and the finally block
                    // still disconnects.
                    if (loginDialog.getResult() != 1)
                    {
                        super.update("User cancelled providing new credentials");
                        Thread.sleep(2000);
                        complete();
                        return;
                    }

                    // The entered credentials are written back into the shared JniorInfo before
                    // the second attempt, so the object keeps them even if that attempt also
                    // fails.
                    getJniorInfo().Username = loginDialog.getUsername();
                    getJniorInfo().Password = loginDialog.getPassword();

                    // the user provided new info...let's try again
                    if (!_ftpClient.login(getJniorInfo().Username, getJniorInfo().Password))
                    {
                        super.update("Unable to login to ftp server for " + getJniorInfo().IpAddress);
                        Thread.sleep(3000);
                        complete();
                        return;
                    }
                }

                super.update("Checking for Device Files");

                ArrayList<FTPFile> deviceFiles = new ArrayList<FTPFile>();

                // Only the root folder is listed; there is no descent into subfolders.
                FTPFile[] fileEntries = _ftpClient.listFiles(_remoteFolderPath);

                for (FTPFile fileEntry : fileEntries)
                {
                    boolean isCinemaFile = _filenameFilter.accept(new File("/"), fileEntry.getName());

                    if (isCinemaFile)
                        deviceFiles.add(fileEntry);
                }

                // Zero matches and several matches both end in the same "no device files" message;
                // only exactly one match is downloaded.
                if (1 == deviceFiles.size()) // there should not be more than one!
                {
                    _selectedRemoteFile = deviceFiles.get(0);

                    String remoteDeviceFilePath = _selectedRemoteFile.getName();

                    // download the remote device file
                    if (downloadDeviceFile(remoteDeviceFilePath))
                    {
                        super.update("Successfully downloaded " + remoteDeviceFilePath);
                        NotificationCollection.addNotification(String.format("%s has been downloaded", remoteDeviceFilePath));
                    }
                }
                else
                {
                    super.update("There are not any remote Device Files");
                }
            }
        }
        catch (Exception ex)
        {
            // Failures from connecting, login, listing, the path check or the transfer all land
            // here and are both shown as status and recorded as an error notification.
            super.update("ERROR: " + ex.getMessage());
            NotificationCollection.addError("Error downloading remote device file from " + super.getJniorInfo().toString(), ex);
        }
        finally
        {
            // Runs whether run finishes normally, returns early or throws; disconnect errors are
            // ignored so they cannot replace that outcome.
            if (null != _ftpClient && _ftpClient.isConnected())
            {
                try
                {
                    _ftpClient.disconnect();
                }
                catch (IOException ignored)
                {
                }
            }
        }

        complete();
    }

    /**
     * Builds TEMP_DIRECTORY/<serial>/<remote name>, refuses a name that resolves outside that
     * folder, then streams the remote file into it and returns retrieveFile's success flag.
     */
    private boolean downloadDeviceFile(String remoteDeviceFilePath) throws FileNotFoundException, IOException
    {
        File tempDirectory = new File(Constants.TEMP_DIRECTORY);

        // mkdir creates only one level, so the temp root has to exist before its serial-number
        // subfolder is made.
        if (!tempDirectory.exists())
            tempDirectory.mkdir();

        File jniorTempDirectory = new File(Constants.TEMP_DIRECTORY + File.separator + super.getJniorInfo().getSerialNumber());

        if (!jniorTempDirectory.exists())
            jniorTempDirectory.mkdir();

        File localFile = new File(jniorTempDirectory.getPath() + File.separator + remoteDeviceFilePath);
        // The trailing separator makes the prefix test exact: with base /tmp/123/, the name ../x
        // resolves to /tmp/x and ../123b/x resolves to /tmp/123b/x, and both are refused.
        String basePath = jniorTempDirectory.getCanonicalPath() + File.separator;
        if (!localFile.getCanonicalPath().startsWith(basePath))
            throw new IOException("Invalid device file name: " + remoteDeviceFilePath);

        _localTempFile = localFile;
        // try-with-resources closes the local stream whether retrieveFile succeeds, returns false
        // or throws; an existing local file of that name is overwritten.
        try (FileOutputStream out = new FileOutputStream(_localTempFile.getPath()))
        {
            return _ftpClient.retrieveFile(remoteDeviceFilePath, out);
        }
    }
}
