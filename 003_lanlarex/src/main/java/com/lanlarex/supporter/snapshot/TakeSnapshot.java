/*
 * Runs a background task that connects to a remote unit by its address, logs in, records the
 * output of a fixed series of commands in a per-unit log, downloads every file on the unit into a
 * local folder, and zips that folder. run calls execute, which drives the whole sequence over one
 * shared control connection. getDirectory walks the remote tree recursively and fills
 * _remoteFilesList, which downloadFiles then reads, so the walk must finish first. Success,
 * failure or abort is recorded on the inherited result object. Its flags are polled between steps
 * and read again at the end to choose the log level, notification, toast and whether to zip.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.janoslib.net.LoginFailedException;
import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.ZipUtils;
import com.lanlarex.protocols.events.ConnectionEvent;
import com.lanlarex.protocols.jmpprotocol.helpers.FileListing;
import com.lanlarex.supporter.AssemblyInfo;
import com.lanlarex.supporter.BackgroundAction;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.JniorControlConnection;
import com.lanlarex.supporter.JniorControlConnectionAuthenticationEvent;
import com.lanlarex.supporter.JniorControlConnectionAuthenticationListener;
import com.lanlarex.supporter.JniorControlConnectionListener;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.backup.FileHistory;
import com.lanlarex.supporter.ui.dialogs.LoginDialog;
import com.lanlarex.supporter.ui.toasts.MessageToast;
import com.lanlarex.supporter.ui.toasts.ToastNotifications;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class TakeSnapshot extends BackgroundAction
{

    /**
     * Used for the timestamp at the start of the progress and log messages.
     */
    private final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Gives the time part of the zip file name built in zipTempFolder.
     */
    private final SimpleDateFormat SNAPSHOT_DATE_FORMAT = new SimpleDateFormat("ddMMMyyyy_HHmmss");
    /**
     * Sent to every unit in this order with a 120 second timeout each. A failure here is only
     * logged and the connection dropped; the result is not marked failed, unlike the other two
     * command lists.
     */
    private static final String[] PRE_SNAPSHOT_COMMANDS =
    {
        "date",
        "stats",
        "ps",
        "jrflash",
        "ipconfig",
        "netstat"
    };

    /**
     * Additional commands executed in order on units that are not series 3,
     * before the files are collected.
     */
    private static final String[] SERIES4_PRE_SNAPSHOT_COMMANDS =
    {
        "netstat -av",
        "gc -m",
        "gc -b",
        "ps -v",
        "thd",
        "iolog",
        "extern",
        "netstat -c",
        "reg * > temp/registry.ini"
    };
    /**
     * Run after the download, and only on units that are not series 3. The loop stops as soon as
     * the result is no longer in progress, so these commands are skipped when an earlier step
     * failed or was aborted.
     */
    private static final String[] SERIES4_POST_SNAPSHOT_COMMANDS =
    {
        "rm jniorio.log",
        "rm auxio.log"
    };
    /**
     * Writes to the rolling log for this unit and, when the constructor could create it, to a
     * separate file handler. The connection is given this logger too.
     */
    private Logger _logger;
    /**
     * Stays null when the constructor could not create the file. run then skips removing and
     * closing it.
     */
    private FileHandler _fileHandler;
    private JniorInfo _jniorInfo;
    /**
     * Shared by execute, the listeners, getDirectory and downloadFiles. It is null until execute
     * fetches it, which is why the finally block checks for null before disconnecting.
     */
    private JniorControlConnection _jniorControlConnection;
    /**
     * Must be set through setFolder before run. downloadFiles deletes and recreates it, and
     * zipTempFolder zips its contents.
     */
    private String _rootFolder;
    /**
     * Filled by getDirectory with one entry per remote file, each renamed to its full remote path,
     * and read by downloadFiles. Directories are never added.
     */
    private final ArrayList<FileListing> _remoteFilesList = new ArrayList<FileListing>();
    private SnapshotListener _snapshotListener = null;
    /**
     * Cleared before each download attempt and set when an attempt throws, or when run catches an
     * InterruptedException. Listeners read it through getLastException.
     */
    private Exception _exception;
    private String _exceptionString;
    private File _zipFile;
    /**
     * Counts login failures over the life of this task. The first failure retries with the stored
     * credentials and later failures open the login dialog.
     */
    private int _authenticationFailedOccurances = 0;
    /**
     * Becomes true only after login succeeds. From then on, a connection error marks the snapshot
     * failed and stops reconnects.
     */
    private boolean _snapshotStarted;

    /**
     * Creates the logger named after the unit address, for example Snapshot_ plus the address, and
     * a file handler whose file in the snapshot logs directory carries the same name.
     */
    public TakeSnapshot(JniorInfo info)
    {
        super(info);

        _jniorInfo = info;
        try
        {
            _logger = RollingLog.getLogger(String.format("Snapshot_%s", info.IpAddress));

            String filename = String.format("%s%s.log", Constants.SNAPSHOT_LOGS_DIRECTORY, _logger.getName());
            FileHandler fileHandler = new FileHandler(filename);
            fileHandler.setFormatter(new SimpleFormatter());
            _logger.addHandler(fileHandler);
            _fileHandler = fileHandler;
        }
        catch (IOException ex)
        {
            Logger.getLogger(JniorSnapshotTab.class.getName()).severe(ex.getMessage());
        }
        catch (SecurityException ex)
        {
            Logger.getLogger(JniorSnapshotTab.class.getName()).severe(ex.getMessage());
        }
    }

    @Override
    public String getTitle()
    {
        return String.format("Snapshot for %s", _jniorInfo.IpAddress);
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

    /**
     * Performs the snapshot in fixed order: connect, wait for login, run the command lists, list
     * the remote files, download them, run the cleanup commands, and mark the result complete. Any
     * exception in those steps is caught below and fails the result unless the user aborted. The
     * finally block always reports the outcome, and zips the folder only on success.
     */
    private void execute() throws InterruptedException
    {
        // Starts the result before anything else, so the aborted and failed checks below have a
        // live result to test.
        super.getResult().start();
        try
        {
            update(String.format("%s, Starting Snapshot for %s...\n", SIMPLE_DATE_FORMAT.format(new Date()), _jniorInfo.IpAddress), 0);
            _logger.info(String.format("%s, Starting Snapshot for %s...\n", SIMPLE_DATE_FORMAT.format(new Date()), _jniorInfo.IpAddress));
            _logger.info(String.format("%s v%s", AssemblyInfo.getName(), AssemblyInfo.getVersion()));

            // The listeners are attached before connect so that errors and login events raised
            // while connecting are handled.
            _jniorControlConnection = JniorControlConnection.getFor(_jniorInfo, _logger);
            _jniorControlConnection.addConnectionListener(new JniorControlConnectionListener()
            {
                @Override
                public void onConnected(ConnectionEvent e)
                {
                    System.out.println("event = " + e);
                }

                @Override
                public void onClosed(ConnectionEvent e)
                {
                    System.out.println("event = " + e);
                }

                /**
                 * Abort and throw an exception
                 *
                 * @param e
                 */
                @Override
                public void onError(ConnectionEvent e)
                {
                    if (!_jniorControlConnection.isCommandConnectionConnected())
                    {
                        getResult().fail("JNIOR is not connected");
                        throw new RuntimeException("JNIOR is not connected");
                    }
                    try
                    {
                        _jniorControlConnection.abort();
                        _jniorControlConnection.disconnect();

                        if (_snapshotStarted)
                        {
                            _jniorControlConnection.allowReconnect(false);
                            getResult().fail("Connection Lost");
                        }
                    }
                    catch (IOException ex)
                    {
                        NotificationCollection.addError(ex);
                    }
                    if (!_jniorControlConnection.isLoggedIn())
                    {
                        getResult().fail("JNIOR is not logged in");
                        throw new RuntimeException("JNIOR is not logged in");
                    }
                }
            });
            _jniorControlConnection.addAuthenticationListener(new JniorControlConnectionAuthenticationListener()
            {
                @Override
                public void onAuthenticationSuccess(JniorControlConnectionAuthenticationEvent e)
                {
                    _logger.info("Authenticated!");
                }

                /**
                 * After the first failure the user is asked for credentials,
                 * then the login is attempted again.
                 *
                 * @param e
                 */
                @Override
                public void onAuthenticationFailed(JniorControlConnectionAuthenticationEvent e)
                {
                    try
                    {
                        _authenticationFailedOccurances++;
                        _logger.info(String.format("%d auth failures", _authenticationFailedOccurances));

                        if (1 < _authenticationFailedOccurances)
                        {
                            LoginDialog login = new LoginDialog(SupporterMain.getMainFrame(), true);
                            login.setDescription("Snapshot for " + _jniorInfo.IpAddress);
                            login.centerParent();
                            login.setVisible(true);
                            if (1 == login.getResult())
                            {
                                _jniorInfo.Username = login.getUsername();
                                _jniorInfo.Password = login.getPassword();
                            }
                            else
                            {
                                _logger.info("user declined supplying credentials");
                                getResult().abort("user declined supplying credentials");
                                try
                                {
                                    _jniorControlConnection.abort();
                                    _jniorControlConnection.disconnect();
                                }
                                catch (IOException ex)
                                {
                                    ex.printStackTrace();
                                }
                                return;
                            }
                        }
                        // Reached on the first failure with the unchanged credentials, and on
                        // later failures with those just entered. A failed login here is only
                        // added to the notifications.
                        _jniorControlConnection.login(_jniorInfo.Username, _jniorInfo.Password);
                    }
                    catch (LoginFailedException ex)
                    {
                        NotificationCollection.addError("Error providing custom credentials for " + _jniorControlConnection.toString(), ex);
                    }
                }
            });

            // A failed connect ends the task with an InterruptedException. Its message says
            // whether the user aborted or the unit could not be reached.
            if (!_jniorControlConnection.connect())
            {
                if (getResult().wasAborted())
                {
                    throw new InterruptedException("User Aborted");
                }
                throw new InterruptedException("Could not connect to " + _jniorInfo.IpAddress);
            }
            _logger.info("waiting for " + _jniorControlConnection.getUnitSerialNumber() + " to log in...");
            // Polls every 100 ms until the connection reports it is logged in. The loop leaves
            // early only when the result is aborted, for example by a declined login dialog, or
            // failed, for example by the error listener. Otherwise it keeps waiting.
            while (!_jniorControlConnection.isLoggedIn())
            {
                if (getResult().wasAborted())
                {
                    throw new InterruptedException("User Aborted");
                }
                if (getResult().hasFailed())
                {
                    throw new InterruptedException("Could not log in to " + _jniorInfo.IpAddress);
                }
                Thread.sleep(100);
            }
            _logger.info(_jniorControlConnection.getUnitSerialNumber() + " has logged in...");
            // Set before the first command, so a connection error from here on counts as a lost
            // snapshot and not as a failed login.
            _snapshotStarted = true;
            for (String preSnapshotAction : PRE_SNAPSHOT_COMMANDS)
            {
                if (getResult().wasAborted())
                {
                    throw new InterruptedException("User Aborted");
                }
                try
                {
                    update(preSnapshotAction + "...", 0);
                    _logger.info(preSnapshotAction + "...");
                    String response = _jniorControlConnection.exec(preSnapshotAction, 120000);

                    // Empty or null responses are not logged.
                    if ((null != response) && !"".equals(response))
                    {
                        _logger.info(response + "\n");
                    }
                }
                catch (Exception ex)
                {
                    // An exception during an abort is expected, so it is neither logged nor used
                    // to disconnect. The loop goes on to the next command either way.
                    if (!getResult().wasAborted())
                    {
                        _logger.severe(ExceptionUtils.getStackTrace(ex));
                        _jniorControlConnection.disconnect();
                    }
                }
            }

            // Units of series 3 skip both the extra commands and the cleanup commands.
            if (3 != _jniorInfo.getSeries())
            {
                for (String preSnapshotAction : SERIES4_PRE_SNAPSHOT_COMMANDS)
                {
                    if (getResult().wasAborted())
                    {
                        throw new InterruptedException("User Aborted");
                    }
                    try
                    {
                        _logger.info(preSnapshotAction + "...");
                        // These commands use the connection's default timeout, not the 120 second
                        // one used above.
                        String response = _jniorControlConnection.exec(preSnapshotAction);

                        if ((null != response) && !"".equals(response))
                        {
                            _logger.info(response + "\n");
                        }
                    }
                    catch (Exception ex)
                    {
                        if (!getResult().wasAborted())
                        {
                            // Unlike the common commands, a failure here marks the whole snapshot
                            // failed, yet the loop still tries the remaining commands.
                            getResult().fail("", ex);
                            _logger.severe(ExceptionUtils.getStackTrace(ex));
                            _jniorControlConnection.disconnect();
                        }
                    }
                }
            }

            _logger.info("collect the files that should be downloaded\r\n");
            update("collect the files that should be downloaded", 0);
            // Collects the file list recursively from the root before any download starts, because
            // downloadFiles needs every size up front to scale its progress.
            getDirectory("/");

            if (getResult().wasAborted())
            {
                throw new InterruptedException("User Aborted");
            }

            _logger.info("download the collected files\r\n");
            downloadFiles();

            // Cleanup commands run after the files are saved locally, so removing the logs on the
            // unit does not affect what was downloaded.
            if (3 != _jniorInfo.getSeries())
            {
                for (String postSnapshotAction : SERIES4_POST_SNAPSHOT_COMMANDS)
                {
                    if (!getResult().isInProgress())
                    {
                        break;
                    }
                    try
                    {
                        _logger.info(String.format("execute %s\n", postSnapshotAction));
                        String response = _jniorControlConnection.exec(postSnapshotAction);
                        if ((null != response) && !"".equals(response))
                        {
                            _logger.info(response + "\n");
                        }
                    }
                    catch (Exception ex)
                    {
                        if (!getResult().wasAborted())
                        {
                            getResult().fail("", ex);
                            _logger.severe(ExceptionUtils.getStackTrace(ex));
                            _jniorControlConnection.disconnect();
                        }
                    }
                }
            }

            // Reached only when every step above finished without throwing.
            getResult().complete();
        }
        catch (Exception ex)
        {
            if (!getResult().wasAborted())
            {
                _logger.severe(ExceptionUtils.getStackTrace(ex));
                getResult().fail("", ex);
            }
            // The finally block still runs after this return.
            return;
        }
        /**
         * This code is executed finally even when an exception occurs.
         */
        finally
        {
            // Disconnects on every path, including success, failure and abort.
            if (null != _jniorControlConnection)
            {
                try
                {
                    _jniorControlConnection.disconnect();
                }
                catch (IOException ex)
                {
                    Logger.getLogger(TakeSnapshot.class.getName()).severe(ex.getMessage());
                }
            }

            // Whole hours are dropped by the modulo. For example, 3725 elapsed seconds give 3725 %
            // 3600 = 125, so 125 / 60 = 2 minutes, and 3725 % 60 = 5 seconds, shown as 2:05.
            long elapsedMillis = System.currentTimeMillis() - getStartedTime();
            long elapsedSeconds = elapsedMillis / 1000L;
            long minutes = (elapsedSeconds % (60L * 60L)) / 60L;
            long seconds = (elapsedSeconds % 60L);

            // Failure takes priority over abort: a result that is both failed and aborted is
            // reported as FAILED with the error level.
            String resultString = "completed SUCCESSFULLY";
            setLevel(SUCCESS);
            if (getResult().hasFailed())
            {
                resultString = "FAILED";
                setLevel(ERROR);
            }
            else if (getResult().wasAborted())
            {
                resultString = "was ABORTED";
                setLevel(WARNING);
            }

            update(resultString, 100);

            // The serial number comes from the info object, while the earlier log lines used the
            // serial reported by the connection.
            resultString = String.format("snapshot for %d %s in %d:%02d\n",
                    _jniorInfo.getSerialNumber(),
                    resultString,
                    minutes,
                    seconds);

            _logger.info(resultString);

            if (getResult().hasFailed())
            {
                // Only failures go to the notification collection. Aborts are reported by the
                // toast and the log alone.
                NotificationCollection.addError(resultString);
            }
            else if (getResult().wasAborted())
            {
            }

            /**
             * Display a toast saying it was successful or not.
             */
            MessageToast toast = new MessageToast(resultString);
            // The toast hides after 3000 ms.
            toast.setAutoHideDuration(3000);
            if (getResult().hasFailed())
            {
                toast.setMessageType(MessageToast.ERROR_MESSAGE);
            }
            else if (getResult().wasAborted())
            {
                toast.setMessageType(MessageToast.WARNING_MESSAGE);
            }
            else if (getResult().wasSuccessful())
            {
                toast.setMessageType(MessageToast.SUCCESS_MESSAGE);
            }

            ToastNotifications.getInstance().display(toast);

            update(resultString, 100);

            // The zip is made only for a successful snapshot. A zip error is logged and does not
            // change the result, so the listener below may see a success with no zip file.
            if (getResult().wasSuccessful())
            {
                try
                {
                    zipTempFolder();
                }
                catch (IOException ex)
                {
                    ex = new IOException("Unable to create zip file", ex);
                    _logger.severe(ExceptionUtils.getStackTrace(ex));
                }
            }

            // The listener is called after zipping, so getZipFile already returns the archive when
            // one was made.
            if (null != _snapshotListener)
            {
                _snapshotListener.snapshotResult(this);
            }


            getResult().complete();
        } // end FINALLY

    }

    /**
     * Runs the snapshot and always removes and closes the log file handler afterwards, so later
     * tasks for the same address do not also write to this file. The handler is set to null, so a
     * second run will not close it again.
     */
    @Override
    public void run()
    {
        try
        {
            execute();
        }
        catch (InterruptedException ex)
        {
            // Records the exception for getLastException and tells the listener about the outcome.
            _exception = ex;
            _logger.severe(ExceptionUtils.getStackTrace(ex));

            if (null != _snapshotListener)
            {
                _snapshotListener.snapshotResult(this);
            }
        }
        finally
        {
            if (null != _fileHandler)
            {
                _logger.removeHandler(_fileHandler);
                _fileHandler.close();
                _fileHandler = null;
            }
        }
    }

    /**
     * Lists one remote directory and recurses into each subdirectory depth first, appending every
     * plain file to _remoteFilesList under its full path. An abort found on entry throws
     * InterruptedException, which unwinds the whole recursion. An IOException only ends the walk
     * of this directory: it fails the result and returns to the caller, which keeps going.
     */
    private void getDirectory(String directory) throws InterruptedException
    {
        if (getResult().wasAborted())
        {
            throw new InterruptedException("User Aborted");
        }
        try
        {
            FileListing[] ftpFiles = _jniorControlConnection.listFiles(directory);
            _logger.info(String.format("%d files in %s", ftpFiles.length, directory));
            for (FileListing ftpFile : ftpFiles)
            {
                System.out.println(String.format("  %s", ftpFile.getName()));
                // The current and parent entries would make the walk loop forever or climb above
                // the root.
                if (".".equals(ftpFile.getName()) || "..".equals(ftpFile.getName()))
                {
                    continue;
                }
                FileInfo fileInfo = new FileInfo(ftpFile.getName());
                String filePath = directory + "/" + ftpFile.getName();
                // Joining the root with a name doubles the slash. For example "/" + "/" + "temp"
                // gives "//temp", which becomes "/temp".
                filePath = filePath.replaceAll("//", "/");
                // The listing is renamed in place to its full path. downloadFiles uses that name
                // both as the remote path and to build the local path.
                ftpFile.setName(filePath);

                if (ftpFile.isDirectory())
                {
                    getDirectory(filePath);
                }
                else
                {
                    SimpleDateFormat df = new SimpleDateFormat("mm-dd-yy H:mm:ss");

                    ftpFile.setTimestamp(ftpFile.getTimestamp());

                    _remoteFilesList.add(ftpFile);
                }
            }
        }
        catch (IOException ex)
        {
            String stackTrace = ExceptionUtils.getStackTrace(ex);
            _logger.severe(stackTrace);
            if (!getResult().wasAborted())
            {
                getResult().fail("", ex);
            }
        }
    }

    /**
     * Recreates the snapshot folder and downloads every collected file into the matching path
     * under it, reporting progress by bytes rather than by file count. Each file gets a second
     * attempt only when the retrieve call returns false. An exception fails the result and moves
     * on to the next file, and the loop stops once the result is no longer in progress.
     */
    private void downloadFiles() throws InterruptedException
    {
        File tempDirectory = new File(_rootFolder);
        if (tempDirectory.exists())
        {
            // Anything left from an earlier snapshot in this folder is removed, so the zip holds
            // only files from this run.
            Snapshot.deleteDirectory(tempDirectory);
        }
        // Creates only the last folder level, so the parent of the snapshot folder must already
        // exist.
        tempDirectory.mkdir();

        _logger.info("retrieve remote files...");

        int remoteFileCount = _remoteFilesList.size();
        int totalBytesTodownload = 0;
        /**
         * Pre-process all the files to download (will allow the percentage of
         * the total amount of data pending download so that the progress can
         * proportional to bytes and not files)
         */
        for (int i = 0;
                !getResult().wasAborted() && i < remoteFileCount;
                i++)
        {
            FileListing ftpFile = _remoteFilesList.get(i);
            // Sums the listed sizes. For example, files of 500 and 1500 bytes give a total of
            // 2000, and after the first one progress shows 500 / 2000 * 100 = 25 percent.
            totalBytesTodownload += ftpFile.getSize();
        }
        _logger.info(String.format("pending %d bytes to download...", totalBytesTodownload));
        int bytesDownloaded = 0;
        for (int i = 0;
                getResult().isInProgress() && i < remoteFileCount;
                i++)
        {
            FileListing ftpFile = _remoteFilesList.get(i);
            if (!ftpFile.isDirectory())
            {
                String remoteFile = ftpFile.getName();
                // When the total is 0, 0.0 / 0.0 is NaN, and casting NaN to int gives 0, so
                // progress shows 0 instead of failing.
                update("Downloading " + remoteFile, (int) (((double) bytesDownloaded / (double) totalBytesTodownload) * 100d));

                /**
                 * Attempt the download 2 times.
                 */
                boolean retry = true;
                // Trace: on the first pass retry is true, so a false result sets it to false and
                // the loop tries again. A second false result reaches the branch that fails with
                // "Unable to retrieve". Success breaks out at once, and an exception breaks out
                // with no second attempt.
                while (true)
                {
                    try
                    {
                        if (getResult().wasAborted())
                        {
                            throw new InterruptedException("User Aborted");
                        }
                        /**
                         * Reset the last error before this attempt
                         */
                        _exception = null;
                        _exceptionString = null;
                        if (null != _snapshotListener)
                        {
                            _snapshotListener.downloadFileAttempt(i + 1, remoteFileCount, remoteFile);
                        }
                        // Names built by getDirectory already begin with a slash. This keeps the
                        // local path a child of the snapshot folder in any case.
                        if (!remoteFile.startsWith("/"))
                        {
                            remoteFile = "/" + remoteFile;
                        }
                        String localFileString = tempDirectory.getPath() + remoteFile;
                        File localFile = new File(localFileString);
                        // A remote name with ".." parts could resolve above the snapshot folder.
                        // Such a file is refused with an IOException, which the catch below turns
                        // into a failed result.
                        if (!isInsideFolder(tempDirectory, localFile))
                        {
                            throw new IOException("Remote file path leads outside of the snapshot folder: " + remoteFile);
                        }
                        // Missing ancestors are gathered from the nearest upward, each inserted at
                        // the front, so they are then created from the outermost down. For
                        // example, "/a/b/c.txt" with neither "a" nor "b" present creates "a"
                        // before "a/b".
                        ArrayList<File> parentFiles = new ArrayList<File>();
                        File parentFile = localFile.getParentFile();
                        while ((null != parentFile) && !parentFile.exists())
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
                        boolean result = false;


                        // The local file is created or truncated before the retrieve call, so a
                        // failed attempt leaves an empty or partial file behind.
                        FileOutputStream out = new FileOutputStream(localFile.getPath());
                        try
                        {
                            result = _jniorControlConnection.retrieveFile(remoteFile, out);
                            if (null != _snapshotListener)
                            {
                                _snapshotListener.downloadFileResult(i + 1, remoteFileCount, remoteFile, result);
                            }
                        }
                        finally
                        {
                            if (null != out)
                            {
                                out.close();
                            }
                            System.out.println(new Date(ftpFile.getTimestamp()));
                            // Runs even after a failed retrieve. It gives the local copy the
                            // modification time of the remote file, as stored in the listing.
                            localFile.setLastModified(ftpFile.getTimestamp());
                        }

                        if (result)
                        {
                            // Only a successful download is recorded in the file history under the
                            // unit's serial number.
                            FileHistory.fileDownloaded(_jniorInfo.getSerialNumber(), localFile, remoteFile);
                            break;
                        } // end if DOWNLOAD SUCCESS
                    } // end TRY around file download
                    catch (Exception ex)
                    {
                        // An exception after an abort is not treated as an error, but the listener
                        // is still told that the attempt failed.
                        if (!getResult().wasAborted())
                        {
                            _exception = ex;
                            String stacktrace = ExceptionUtils.getStackTrace(ex);
                            _exceptionString = stacktrace;
                            _logger.severe(stacktrace);
                            super.getResult().fail("", ex);
                        }
                        if (null != _snapshotListener)
                        {
                            _snapshotListener.downloadFileResult(i + 1, remoteFileCount, remoteFile, false);
                        }
                        break;
                    } // end retry CATCH

                    if (!retry)
                    {
                        if (!getResult().wasAborted())
                        {
                            getResult().fail("Unable to retrieve " + remoteFile);
                        }
                        break;
                    }
                    retry = false;
                } // end retry loop
                /**
                 * Updates the GUI and indicates that the file was downloaded
                 */
                bytesDownloaded += ftpFile.getSize();
                update("Downloaded " + remoteFile, (int) (((double) bytesDownloaded / (double) totalBytesTodownload) * 100d));
            } // end if NOT DIRECTORY
        } // end collect all files to download for loop
        // done downloading files
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved first. The separator
     * is added to the base so that a sibling such as "snap2" does not count as inside "snap".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Zips the contents of the snapshot folder.
     */
    private void zipTempFolder() throws IOException
    {
        try
        {
            File folder = new File(_rootFolder);
            String hostname = _jniorInfo.Hostname;
            // A host name that contains a carriage return is cut at the first one, so the file
            // name carries only the text before it.
            if (hostname.contains("\r"))
            {
                hostname = hostname.substring(0, _jniorInfo.Hostname.indexOf("\r"));
            }

            String zipFilename = String.format("%s" + File.separator + "%d_%s_%s.zip",
                    folder.getParent(),
                    _jniorInfo.getSerialNumber(),
                    hostname,
                    SNAPSHOT_DATE_FORMAT.format(new Date()));
            _logger.info(String.format("create %s\n", zipFilename));

            String[] fileNames = folder.list();
            // File.list returns null when the folder is missing or cannot be read.
            if (null == fileNames)
            {
                throw new IOException("Unable to list " + _rootFolder);
            }
            for (int i = 0; i < fileNames.length; i++)
            {
                // Each name is turned into a path under the snapshot folder, so the zip helper
                // gets locations it can open.
                fileNames[i] = String.format("%s" + File.separator + "%s", _rootFolder, fileNames[i]);
            }

            ZipUtils.zip(fileNames, zipFilename);

            File tempZipFile = new File(zipFilename);
            _zipFile = new File(Constants.SNAPSHOTS_FOLDER + tempZipFile.getName());
            if (!tempZipFile.renameTo(_zipFile))
            {
                _logger.severe(String.format("unable to move %s to %s", tempZipFile.getPath(), _zipFile.getPath()));
                _zipFile = tempZipFile;
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Returns null until zipTempFolder has run, and stays null after a failed or aborted snapshot.
     */
    File getZipFile()
    {
        return _zipFile;
    }
}
