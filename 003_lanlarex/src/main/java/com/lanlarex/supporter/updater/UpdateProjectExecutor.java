/*
 * Runs a project's steps against one target device on a background thread. start() spawns the
 * thread that enters run(), which builds a Telnet client and opens and logs into an FTP session.
 * It then hands both connections, the logger and the target info to each step in turn and executes
 * it. Progress and the final outcome go to an optional listener, the log and the tray. The first
 * failing step, an exception or an abort ends the run, and whichever connections were created are
 * closed before the thread reference is cleared.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.net.TelnetClient;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.BackgroundAction;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.updater.steps.ProjectStep;

import java.awt.TrayIcon;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class UpdateProjectExecutor extends BackgroundAction
{

  private final String                  _updateProjectFilePath;
  private final JniorInfo                 _targetJniorInfo;
  private final ArrayList<ProjectStep> _steps;
  private Logger                       _logger = Logger.getGlobal();
  private UpdateProjectListener        _updateProjectListener;
  /**
   * Non-null only while a run thread exists; start() checks it to refuse a second concurrent run,
   * and run() clears it at the end so the executor can be started again.
   */
  private volatile Thread              _thread;
  private boolean                      _isRunning;
  /**
   * Set by abort(). run() checks it only between steps, so a step already executing is not stopped
   * by the flag alone, only by its own reaction to the interrupt.
   */
  private volatile boolean             _abort;
  private TelnetClient             _telnetClient;
  private FTPClient _ftpClient;

  public UpdateProjectExecutor(String updateProjectFilePath, JniorInfo jniorInfo,
      ArrayList<ProjectStep> steps)
  {
    // No janoslib JniorInfo: the run reports through its listener, never through update()
    super(null);
    _updateProjectFilePath = updateProjectFilePath;
    _targetJniorInfo = jniorInfo;
    _steps = steps;
  }

  @Override
  public String getTitle()
  {
    return "Update Project for " + _targetJniorInfo.IpAddress;
  }

  public UpdateProjectExecutor setLogger(Logger logger)
  {
    _logger = logger;
    return this;
  }

  public void setListener(UpdateProjectListener updateProjectListener)
  {
    _updateProjectListener = updateProjectListener;
  }

  public boolean isRunning()
  {
    return _isRunning;
  }

  public boolean wasAborted()
  {
    return _abort;
  }

  public void start()
  {
    if (null == _thread)
    {
      // Flags are reset on each start, so wasAborted reports only the latest run.
      _abort = false;
      _thread = new Thread(this);
      _thread.setName(this.getClass().getName());
      _thread.start();
    }
  }

  @Override
  public void run() // Thread method
  {
    _isRunning = true;
    _logger.info(String.format("Publishing %s to %s", _updateProjectFilePath, _targetJniorInfo.IpAddress));

    try
    {
      if (!initTelnetClient())
      {
        throw new Exception(String.format("unable to make telnet connection to %s", _targetJniorInfo.IpAddress));
      }

      if (!initFtpClient())
      {
        throw new Exception(String.format("unable to make ftp connection to %s", _targetJniorInfo.IpAddress));
      }

      boolean projectResult = true;
      // Steps run strictly in list order, and the listener gets 1-based numbering; for example,
      // the third of five steps is reported as 3 of 5.
      final ArrayList<ProjectStep> projectStepArrayList = _steps;

      final int projectStepCount = projectStepArrayList.size();

      for (int i = 0; i < projectStepCount; i++)
      {
        if (_abort)
        {
          throw new Exception("User Aborted");
        }

        final ProjectStep step = projectStepArrayList.get(i);
        _logger.info(String.format("Execute %s", step.toString()));

        // Each step is handed the shared connections just before it executes, so all steps work
        // through one Telnet client and one FTP session.
        step.setLogger(_logger);
        step.setJniorInfo(_targetJniorInfo);
        step.setTelnetClient(_telnetClient);
        step.setFtpClient(_ftpClient);
        
        final boolean result = step.execute();
        if (null != _updateProjectListener)
        {
          _updateProjectListener.updateProjectStepResult(step, result, i + 1, projectStepCount);
        }

        // The first failing step stops the loop, later steps are never executed, and the whole run
        // is reported as failed.
        if (!result)
        {
          _logger.severe(step + " FAILED!");
          projectResult = false;
          break;
        }
      }

      _isRunning = false;
      final String resultString = "Update project for " + _targetJniorInfo.IpAddress + " has "
          + (projectResult ? "completed SUCCESSFULLY"
              : "FAILED");
      _logger.info(resultString);
      SupporterMain.INSTANCE.playSound("pristine.wav");
      SupporterMain.INSTANCE.displayMessage(String.format("Update for %s Complete", _targetJniorInfo.IpAddress), resultString, TrayIcon.MessageType.INFO);

      if (null != _updateProjectListener)
      {
        _updateProjectListener.updateProjectResult(this, projectResult);
      }
    }
    catch (Exception ex)
    {
      // An exception, like an abort, ends the run as a failure.
      _isRunning = false;
      // An abort surfaces as the exception thrown inside the loop, so it is logged as info rather
      // than as a stack trace.
      if (!_abort)
      {
        _logger.severe(String.format("error in UpdateProject.run(): %s", ExceptionUtils.getStackTrace(ex)));
      }
      else
      {
        _logger.info("user aborted");
      }
      if (null != _updateProjectListener)
      {
        _updateProjectListener.updateProjectResult(this, false);
      }
    }
    finally
    {
      // This runs after success, failure and abort alike. The FTP client can be connected even
      // when login was rejected, so it is disconnected whenever it was created.
      if (null != _ftpClient)
      {
          try
          {
              _ftpClient.disconnect();
          }
          catch (IOException ex)
          {
              Logger.getLogger(UpdateProjectExecutor.class.getName()).log(Level.SEVERE, null, ex);
          }
      }
      if ( null != _telnetClient ) {
        _telnetClient.disconnect();
      }
    }

    // Clearing _thread last lets start() launch a new run.
    _isRunning = false;
    _thread = null;
  }

  /**
   * Before start() and after run() ends _thread is null, so then only the flag is set.
   */
  public void abort()
  {
    // The field is copied first because the run thread may set it to null at any moment; the null
    // check and the interrupt both use the same local value.
    final Thread thread = _thread;
    _abort = true;
    if (null != thread)
    {
      thread.interrupt();
    }
  }

  /**
   * Builds the client and stores the target's credentials; it returns true in every case.
   */
  private boolean initTelnetClient()
  {
    _telnetClient
            = new TelnetClient(_targetJniorInfo.IpAddress);
    _telnetClient.setCredentials(_targetJniorInfo.UserName, _targetJniorInfo.Password);
    return true;
  }

  private boolean initFtpClient()
  {
    try
    {
      _ftpClient = new FTPClient();
      _logger.info("  connecting to ftp client...");
      // Connects to the standard FTP port 21, then checks the server greeting; only a 2xx positive
      // completion reply goes on to login.
      _ftpClient.connect(_targetJniorInfo.IpAddress, 21);
      int reply = _ftpClient.getReplyCode();

      // A non-2xx greeting disconnects and throws, and the IOException catch below turns that into
      // a false result.
      if (!FTPReply.isPositiveCompletion(reply))
      {
        _ftpClient.disconnect();
        throw new IOException("Exception in connecting to FTP Server");
      }

      _logger.info("  logging into ftp client...");

      // A rejected login returns false with the socket still open; run() then throws, and its
      // finally block disconnects the client.
      if (!_ftpClient.login(_targetJniorInfo.UserName, _targetJniorInfo.Password))
      {
        return false;
      }

      _logger.info("  ftp client ready.");

      return true;
    }
    catch (UnknownHostException ex)
    {
      // This clause comes before the general IOException clause, since it catches a subclass of
      // it; both only log, and the method falls through to return false.
      _logger.severe(ExceptionUtils.getStackTrace(ex));
    }
    catch (IOException ex)
    {
      _logger.severe(ExceptionUtils.getStackTrace(ex));

    }

    return false;
  }

}
