/*
 * Collects a diagnostic snapshot of one device. execute logs in over telnet, reads the serial
 * number and hostname, and logs the output of fixed command lists. It then walks the whole FTP
 * tree from the root and downloads the listed files into a local folder with their remote
 * timestamps, and runs removal commands on the device. A shared abort flag is checked between
 * steps. On success or errors the folder is zipped and moved into the snapshots folder, and the
 * SnapshotListener receives credential prompts, per-file progress and the final result.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.net.LoginFailedException;
import com.lanlarex.janoslib.net.TelnetClient;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.ZipUtils;
import com.lanlarex.supporter.SupporterMain;

import java.awt.TrayIcon;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class Snapshot
{

    /**
     * Timestamps the start lines in the log.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Dates the zip file name, with a four-digit year and the time of day.
     */
    private static final SimpleDateFormat SNAPSHOT_DATE_FORMAT = new SimpleDateFormat("ddMMMyyyy_HHmmss");
    private static final String[] PRE_SNAPSHOT_COMMANDS = {"date", "stats", "jrflash", "ps", "ipconfig", "netstat"};
    /**
     * Run only on devices whose series is not 3, after the common commands; the last one is a
     * shell redirect that writes the registry to a file on the device.
     */
    private static final String[] SERIES4_PRE_SNAPSHOT_COMMANDS = {"ps -v", "thd", "iolog", "extern", "netstat -c", "reg * > temp/registry.ini"};
    /**
     * Deletes two log files on the device, so these run only after the download has completed
     * without an exception.
     */
    private static final String[] SERIES4_POST_SNAPSHOT_COMMANDS = {"rm jniorio.log", "rm auxio.log"};
    private Logger _logger;
    private final JniorInfo _jniorInfo;
    private TelnetClient _telnetClient;
    private FTPClient _ftpClient;
    private String _rootFolder;
    /**
     * Filled by getDirectory with each file's name replaced by its full remote path, then read in
     * order by downloadFiles.
     */
    private final ArrayList<FTPFile> _remoteFilesList = new ArrayList<>();
    private SnapshotListener _snapshotListener = null;
    /**
     * Holds the last download failure for the listener; cleared at the start of each attempt.
     */
    private Exception _exception;
    private String _exceptionString;
    /**
     * Set from another thread through abort and read at the checks in execute, getDirectory and
     * downloadFiles.
     */
    private boolean _abort;
    /**
     * Null until zipTempFolder succeeds; getZipFile hands it to the listener.
     */
    private File _zipFile;

    public Snapshot(JniorInfo jniorInfo) {
        _jniorInfo = jniorInfo;
    }

    public Logger getLogger()
    {
        return _logger;
    }

    public void setLogger(Logger logger)
    {
        _logger = logger;
    }

    public void setFolder(String folder)
    {
        _rootFolder = folder;
    }

    public void setSnapshotListener(SnapshotListener listener)
    {
        _snapshotListener = listener;
    }

    public Exception getLastException()
    {
        return _exception;
    }

    public String getLastExceptionString()
    {
        return _exceptionString;
    }

    public void execute() throws InterruptedException
    {
        long startTime = System.currentTimeMillis();
        // Starts as Success, drops to Errors when a command fails and to Failed when an exception
        // escapes; the finally block turns it into Aborted after an abort.
        SnapshotResult result = SnapshotResult.Success;

        try
        {
            _logger.info(String.format("%s, Starting Snapshot for %s...\n", SIMPLE_DATE_FORMAT.format(new Date()), _jniorInfo.IpAddress));
            _telnetClient = new TelnetClient(_jniorInfo.IpAddress);
            _telnetClient.setCredentials(_jniorInfo.UserName, _jniorInfo.Password);
            // Log in before the first command, so a refused login asks the listener for
            // credentials once and is tried once more with them; a second refusal fails the snapshot.
            _telnetClient.connect(_jniorInfo.IpAddress);
            if (!login() && (_abort || !_telnetClient.login(_jniorInfo.UserName, _jniorInfo.Password)))
            {
                throw new LoginFailedException("failed to log in to " + _jniorInfo.IpAddress);
            }
            // The reply is read as text after the first " = ", so "$SerialNumber = 12345" yields
            // 12345. A non-numeric remainder throws NumberFormatException, which the outer catch
            // turns into Failed.
            String serialNumber = _telnetClient.exec("registry $SerialNumber");
            serialNumber = serialNumber.substring(serialNumber.indexOf(" = ") + 3);
            _jniorInfo.SerialNumber = Integer.valueOf(serialNumber);
            String hostname = _telnetClient.exec("registry IpConfig/HostName");
            hostname = hostname.substring(hostname.indexOf(" = ") + 3);
            _jniorInfo.Hostname = hostname;
            for (String preSnapshotAction : PRE_SNAPSHOT_COMMANDS)
            {
                // Throwing here lands in the outer catch as Failed, and the finally block then
                // reports it as Aborted.
                if (_abort) throw new InterruptedException("User Aborted");
                try
                {
                    _logger.info(preSnapshotAction + "...");
                    String response = _telnetClient.exec(preSnapshotAction);
                    if (null != response && !"".equals(response))
                    {
                        _logger.info(response + "\n");
                    }
                }
                catch (Exception ex)
                {
                    // A failing command marks the run Errors and disconnects telnet; the loop
                    // still runs the remaining commands, whose failures are logged the same way.
                    if (!_abort)
                    {
                        result = SnapshotResult.Errors;
                        _logger.severe(ExceptionUtils.getStackTrace(ex));
                        _telnetClient.disconnect();
                    }
                }
            }
            // Any series other than 3 gets the extra commands.
            if (3 != _jniorInfo.getSeries())
            {
                for (String preSnapshotAction : SERIES4_PRE_SNAPSHOT_COMMANDS)
                {
                    if (_abort) throw new InterruptedException("User Aborted");
                    try
                    {
                        _logger.info(preSnapshotAction + "...");
                        String response = _telnetClient.exec(preSnapshotAction);
                        if (null != response && !"".equals(response))
                        {
                            _logger.info(response + "\n");
                        }
                    }
                    catch (Exception ex)
                    {
                        if (!_abort)
                        {
                            result = SnapshotResult.Errors;
                            _logger.severe(ExceptionUtils.getStackTrace(ex));
                            _telnetClient.disconnect();
                        }
                    }
                }
            }
            _ftpClient = new FTPClient();
            // echo the ftp protocol to the console without the login credentials
            _ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
            _logger.info(String.format("%s, connecting to ftp client...\n", SIMPLE_DATE_FORMAT.format(new Date())));
            _ftpClient.connect(_jniorInfo.IpAddress, 21);
            int reply = _ftpClient.getReplyCode();
            // A non-positive connect reply ends the run as Failed.
            if (!FTPReply.isPositiveCompletion(reply))
            {
                _ftpClient.disconnect();
                throw new IOException("Exception in connecting to FTP Server");
            }
            _logger.info(String.format("%s, logging into ftp client...\n", SIMPLE_DATE_FORMAT.format(new Date())));
            // A refused FTP login skips listing and downloading without changing the result, and
            // the removal commands still run.
            if (_ftpClient.login(_jniorInfo.UserName, _jniorInfo.Password))
            {
                _logger.info("collect the files that should be downloaded\r\n");
                // The whole tree is listed before any download, so downloadFiles knows the total
                // for the progress count.
                getDirectory("/");
                if (_abort) throw new InterruptedException("User Aborted");
                _logger.info("download the collected files\r\n");
                downloadFiles();
            }
            if (3 != _jniorInfo.getSeries())
            {
                for (String postSnapshotAction : SERIES4_POST_SNAPSHOT_COMMANDS)
                {
                    // These have no abort check, and a failure marks Errors the same way the
                    // earlier commands do.
                    try
                    {
                        _logger.info(String.format("execute %s\n", postSnapshotAction));
                        String response = _telnetClient.exec(postSnapshotAction);
                        if (null != response && !"".equals(response))
                        {
                            _logger.info(response + "\n");
                        }
                    }
                    catch (Exception ex)
                    {
                        if (!_abort)
                        {
                            result = SnapshotResult.Errors;
                            _logger.severe(ExceptionUtils.getStackTrace(ex));
                            _telnetClient.disconnect();
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            if (!_abort)
            {
                _logger.severe(ExceptionUtils.getStackTrace(ex));
            }
            result = SnapshotResult.Failed;
            // The return still runs the finally block, which reads the Failed result set just
            // above.
            return;
        }
        finally
        {
            if (null != _telnetClient)
            {
                _telnetClient.disconnect();
            }
            if (null != _ftpClient)
            {
                try
                {
                    _ftpClient.disconnect();
                }
                catch (IOException ex)
                {
                    Logger.getLogger(Snapshot.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (_abort)
            {
                result = SnapshotResult.Aborted;
            }
            long snapshotEndTime = System.currentTimeMillis();
            long elapsedMillis = snapshotEndTime - startTime;
            // Elapsed time is shown in minutes: 90000 ms becomes 1.50.
            double elapsedMinutes = elapsedMillis / 60000.0;
            String resultString = "completed SUCCESSFULLY";
            // Success keeps the default text, as no case matches it.
            switch (result)
            {
                case Errors:
                    resultString = "had ERRORS but COMPLETED";
                    break;
                case Failed:
                    resultString = "FAILED";
                    break;
                case Aborted:
                    resultString = "was ABORTED";
            }
            resultString = String.format("snapshot %s in %.2f minutes\n", resultString, elapsedMinutes);
            _logger.info(resultString);
            // No window with -backup: INSTANCE is null there
            if (null != SupporterMain.INSTANCE)
            {
                SupporterMain.INSTANCE.playSound("pristine.wav");
                SupporterMain.INSTANCE.displayMessage(
                        String.format("Snapshot for %s Complete", _jniorInfo.IpAddress),
                        resultString,
                        TrayIcon.MessageType.INFO);
            }
            // Failed and aborted runs leave the downloaded folder unzipped; a zip failure is
            // logged but does not change the reported result.
            if (SnapshotResult.Success == result || SnapshotResult.Errors == result)
            {
                try
                {
                    zipTempFolder();
                }
                catch (IOException ex)
                {
                    IOException zipException = new IOException("Unable to create zip file", ex);
                    _logger.severe(ExceptionUtils.getStackTrace(zipException));
                }
            }
            // The listener is told last, after zipping, so it can read getZipFile.
            if (null != _snapshotListener)
            {
                _snapshotListener.snapshotResult(this, result);
            }
        }
    }

    /**
     * Deletes depth first, children before their directory, and returns false at the first child
     * that cannot be removed. A plain file is deleted directly.
     */
    public static boolean deleteDirectory(File dir)
    {
        if (dir.isDirectory())
        {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDirectory(children[i]);
                if (!success)
                {
                    return false;
                }
            }
        }
        System.out.println("removing file or directory : " + dir.getName());
        return dir.delete();
    }

    /**
     * Asks the listener for credentials only when LoginFailedException is thrown and the user has
     * not aborted; a plain false return just reports failure.
     */
    private boolean login()
    {
        try
        {
            _logger.info("log into telnet connection");
            // A plain false return skips the prompt; execute then tries once more with unchanged
            // credentials.
            if (!_telnetClient.login(_jniorInfo.UserName, _jniorInfo.Password))
            {
                return false;
            }
            _logger.info("successfully logged into telnet connection");
            return true;
        }
        catch (LoginFailedException ex)
        {
            _logger.info("login failed for telnet connection");
            if (null != _snapshotListener && !_abort)
            {
                _snapshotListener.loginFailed();
            }
            return false;
        }
    }

    /**
     * Recursively adds each regular file under the directory to _remoteFilesList, checking the
     * abort flag at each directory entered.
     */
    private void getDirectory(String directory) throws InterruptedException, IOException
    {
        if (_abort) throw new InterruptedException("User Aborted");
        try
        {
            FTPFile[] ftpFiles = _ftpClient.listFiles(directory);
            _logger.info(String.format("%d files in %s", ftpFiles.length, directory));
            for (FTPFile ftpFile : ftpFiles)
            {
                System.out.println(String.format("  %s", ftpFile.getName()));
                // Skipping the "." and ".." entries keeps the walk from revisiting the current or
                // parent directory.
                if (!".".equals(ftpFile.getName()) && !"..".equals(ftpFile.getName()))
                {
                    new FileInfo(ftpFile.getName());
                    String filePath = directory + "/" + ftpFile.getName();
                    // Joining the root gives a double slash that is collapsed: "/" with "log"
                    // gives "//log" and then "/log". The full path is stored as the file's name
                    // for downloadFiles.
                    filePath = filePath.replaceAll("//", "/");
                    ftpFile.setName(filePath);
                    if (ftpFile.isDirectory())
                    {
                        getDirectory(filePath);
                    }
                    else
                    {
                        // get the date/time of the file
                        try
                        {
                            // The date is parsed from the start of the raw listing line with a
                            // month-day-year pattern; parse ignores trailing text. A parse error
                            // is logged and the file is still listed with its existing timestamp.
                            String dateString = ftpFile.getRawListing().substring(0, 18);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy H:mm:ss");
                            Date date = dateFormat.parse(dateString);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            ftpFile.setTimestamp(calendar);
                        }
                        catch (ParseException ex)
                        {
                            Logger.getLogger(Snapshot.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        _remoteFilesList.add(ftpFile);
                    }
                }
            }
        }
        catch (IOException ex)
        {
            // Passed on to execute, which logs it and fails the snapshot, so the post commands
            // do not remove logs that were never listed.
            throw ex;
        }
    }

    private void downloadFiles() throws InterruptedException, IOException
    {
        // Clears any earlier contents of the work folder, then creates it; mkdir makes one level,
        // so its parent must already exist.
        File tempDirectory = new File(_rootFolder);
        if (tempDirectory.exists())
        {
            deleteDirectory(tempDirectory);
        }
        tempDirectory.mkdir();

        _logger.info("retrieve remote files...");
        int remoteFileCount = _remoteFilesList.size();
        // The abort flag also ends the outer loop, so an abort during one file skips the rest.
        for (int i = 0; !_abort && i < remoteFileCount; i++)
        {
            FTPFile ftpFile = _remoteFilesList.get(i);
            String remoteFile = ftpFile.getName();
            // a failed transfer is retried once
            boolean retry = true;
            while (true)
            {
                try
                {
                    if (_abort) throw new InterruptedException("User Aborted");
                    _exception = null;
                    _exceptionString = null;
                    if (null != _snapshotListener)
                    {
                        _snapshotListener.downloadFileAttempt(i + 1, remoteFileCount, remoteFile);
                    }
                    if (!remoteFile.startsWith("/"))
                    {
                        remoteFile = "/" + remoteFile;
                    }
                    // The remote path is appended beneath the work folder, so "/flash/a.txt" lands
                    // at the folder's flash/a.txt.
                    String localFileString = tempDirectory.getPath() + remoteFile;

                    File localFile = new File(localFileString);
                    // A remote name containing ".." could resolve elsewhere; that path throws into
                    // the catch below, which logs it and moves to the next file.
                    if (!isInsideFolder(tempDirectory, localFile))
                    {
                        throw new IOException("Remote file path leads outside the snapshot folder: " + remoteFile);
                    }
                    ArrayList<File> parentFiles = new ArrayList<>();
                    File parentFile = localFile.getParentFile();
                    while (null != parentFile && !parentFile.exists())
                    {
                        parentFiles.add(0, parentFile);
                        parentFile = parentFile.getParentFile();
                    }
                    while (0 < parentFiles.size())
                    {
                        parentFile = parentFiles.remove(0);
                        if (!parentFile.exists())
                        {
                            parentFile.mkdir();
                        }
                    }

                    FileOutputStream out = new FileOutputStream(localFile.getPath());
                    try
                    {
                        // Binary mode keeps the bytes unchanged, where ASCII mode would convert
                        // line endings.
                        _ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
                        boolean result = _ftpClient.retrieveFile(remoteFile, out);
                        if (null != _snapshotListener)
                        {
                            _snapshotListener.downloadFileResult(i + 1, remoteFileCount, remoteFile, result);
                        }
                        // A successful transfer ends the attempts for this file; a false one falls
                        // through to the retry check below.
                        if (result)
                        {
                            break;
                        }
                    }
                    finally
                    {
                        if (null != out)
                        {
                            out.close();
                        }
                        // Runs even after a failed transfer, so the local copy takes the remote
                        // file's timestamp either way.
                        localFile.setLastModified(ftpFile.getTimestamp().getTimeInMillis());
                    }
                }
                catch (Exception ex)
                {
                    // Any exception, including an abort or the path check, ends this file's
                    // attempts without a retry and reports the file as failed.
                    if (!_abort)
                    {
                        _exception = ex;
                        String stacktrace = ExceptionUtils.getStackTrace(ex);
                        _exceptionString = stacktrace;
                        _logger.severe(stacktrace);
                    }
                    if (null != _snapshotListener)
                    {
                        _snapshotListener.downloadFileResult(i + 1, remoteFileCount, remoteFile, false);
                    }
                    break;
                }
                // First pass sets retry to false and loops; a second false result fails the
                // snapshot, so the post commands do not remove logs that were never saved.
                if (!retry) throw new IOException("Unable to retrieve " + remoteFile);
                retry = false;
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The added separator stops a sibling
     * folder with a longer name, such as snap2 beside snap, from counting as inside.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator))
        {
            folderPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Zips the work folder into its parent directory, deletes the folder, then moves the zip into
     * the snapshots folder.
     */
    private void zipTempFolder() throws IOException
    {
        File folder = new File(_rootFolder);

        // The name joins the serial number, "_", the hostname, "@" and the date, so serial 12345
        // with hostname "lab" begins "12345_lab@".
        String zipFilename = String.format("%s/%d_%s@%s.zip", folder.getParent(), _jniorInfo.SerialNumber, _jniorInfo.Hostname, SNAPSHOT_DATE_FORMAT.format(new Date()));

        _logger.info(String.format("create %s\n", zipFilename));

        String[] fileNames = folder.list();
        if (null == fileNames)
        {
            throw new IOException("Unable to list " + _rootFolder);
        }
        // Only the folder's top-level entries are listed, each prefixed with the folder path so
        // ZipUtils can find them.
        for (int i = 0; i < fileNames.length; i++)
        {
            fileNames[i] = String.format("%s/%s", _rootFolder, fileNames[i]);
        }
        ZipUtils.zip(fileNames, zipFilename);
        deleteDirectory(new File(_rootFolder));
        File tempZipFile = new File(zipFilename);
        _zipFile = new File(SupporterMain.SNAPSHOTS_FOLDER + tempZipFile.getName());
        // If the move fails, the zip stays beside the deleted work folder and _zipFile points
        // there instead.
        if (!tempZipFile.renameTo(_zipFile))
        {
            _logger.severe(String.format("unable to move %s to %s\n", zipFilename, _zipFile.getPath()));
            _zipFile = tempZipFile;
        }
    }

    /**
     * Only sets the flag, which execute, getDirectory and downloadFiles read between steps.
     */
    void abort()
    {
        _abort = true;
    }

    File getZipFile()
    {
        return _zipFile;
    }
}
