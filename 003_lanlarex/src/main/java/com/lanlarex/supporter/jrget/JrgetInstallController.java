/*
 * Uploads local package files to a device over a WebSocket on a background thread, then asks the
 * device console to run jrget -install. run connects and creates the remote staging folder. It
 * uploads each file into that folder in order, and only then sends the install command through the
 * console session. Progress and errors go to the logger, which setLogger should replace before
 * start so the worker thread uses it.
 */
package com.lanlarex.supporter.jrget;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.net.websocket.WebSocketClient;
import com.lanlarex.janoslib.net.websocket.WebSocketClientAuthenticationEvent;
import com.lanlarex.janoslib.net.websocket.WebSocketClientAuthenticationListener;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSession;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSessionEvent;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSessionMessageEvent;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSessionMessageListener;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSessionPromptListener;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressErrorEvent;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressListener;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressUpdatedEvent;
import com.lanlarex.janoslib.net.websocket.helpers.UploadFile;
import com.lanlarex.janoslib.net.websocket.messages.FileMkdir;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

class JrgetInstallController implements Runnable
{
	/**
	 * Remote staging folder; every upload lands directly inside it under the local file's name.
	 */
	private static final String REMOTE_PACKAGE_FOLDER = "/temp/jrget-packages";
	private final JniorInfo _jniorInfo;
	private final ArrayList<String> _packagePaths;
	private WebSocketClient _websocketClient;
	private final QueryJniorUpdateListeners _queryJniorUpdateListeners = new QueryJniorUpdateListeners();

	private Logger _logger = Logger.getGlobal();
	public JrgetInstallController(JniorInfo jniorInfo, ArrayList<String> packagePaths)
	{
		this._jniorInfo = jniorInfo;
		this._packagePaths = packagePaths;
	}

	public void setLogger(Logger logger)
	{
		this._logger = logger;
	}

	public void addQueryJniorUpdateListener(QueryJniorUpdateListener listener)
	{
		this._queryJniorUpdateListeners.add(listener);
	}

	/**
	 * Returns at once; all connection and upload work happens on the new thread running run.
	 */
	public void start()
	{
		(new Thread(this)).start();
		
	}
	
	@Override
	public void run()
	{
		_websocketClient = new WebSocketClient(_jniorInfo.IpAddress);
		_websocketClient.addAuthenticationListener(new WebSocketClientAuthenticationListener()
		{
			@Override
			public void onAuthenticationSuccess(WebSocketClientAuthenticationEvent event)
			{
				System.out.println("auth success");
			}

			@Override
			public void onAuthenticationFailed(WebSocketClientAuthenticationEvent event)
			{
				throw new UnsupportedOperationException("Not supported yet.");
			}
		});

		// Blocks until the connection attempt ends; if it fails, run returns without uploading or
		// installing anything.
		boolean connected = _websocketClient.openAndWait();
		if(connected)
		{
			FileMkdir mkdirMessage = new FileMkdir(REMOTE_PACKAGE_FOLDER);
			_websocketClient.sendAsync(mkdirMessage);
			// If the folder cannot be made, nothing is uploaded and the install command is not
			// sent.
			if(!mkdirMessage.getResult())
			{
				System.out.println("failed");
				return;
			}
			
			this._logger.info(mkdirMessage.getResponseJson().toString(2));
			for(String packagePath : _packagePaths)
			{
				File localPackageFile = new File(packagePath);
				// Only the file name is kept, so pkgs/foo.zip becomes
				// /temp/jrget-packages/foo.zip. Two packages with the same name map to one remote
				// path.
				String remotePath = String.format("%s/%s", REMOTE_PACKAGE_FOLDER, localPackageFile.getName());
				this._logger.info(String.format("upload %s to %s", packagePath, remotePath));
				try
				{
					UploadFile uploadFile = new UploadFile(_websocketClient, localPackageFile, remotePath);
					uploadFile.addFileProgressListener(new FileProgressListener()
					{
						@Override
						public void fileProgressUpdated(FileProgressUpdatedEvent fileProgressUpdatedEvent)
						{
							_logger.info(String.format("  %s : %.0f%%", fileProgressUpdatedEvent.getRemotePath(), fileProgressUpdatedEvent.getPercent()));
						}

						@Override
						public void fileProgressError(FileProgressErrorEvent fileProgressErrorEvent)
						{
							_logger.severe(String.format("error uploading to %s: %s", remotePath, fileProgressErrorEvent.getError()));
						}
					});

					uploadFile.putContents();
					this._logger.info(String.format("  %s has been uploaded to %s", packagePath, remotePath));
					
					// This pause is inside the try, so an interrupt here is logged like an upload
					// error instead of stopping the loop.
					Thread.sleep(1000);
				}
				
				catch(Exception ex)
				{
					// A failure on one package is logged and the loop moves on, so later packages
					// still upload and the install still runs.
					_logger.severe(String.format("error uploading to %s: %s", remotePath, ex.getMessage()));
				}
			}
			
				// now that the files have been uploaded, do jrget -install
				ConsoleSession consoleSession = _websocketClient.getConsoleSession();
					// The install command is sent only when a console session is available;
					// otherwise run ends with files uploaded but not installed.
					if (null != consoleSession)
					{
						consoleSession.setLogger(this._logger);
						consoleSession.addMessageListener(new ConsoleSessionMessageListener()
						{

							@Override
							public void onMessage(ConsoleSessionMessageEvent e)
							{
								_logger.info(String.format("jrget response: %s", e.getMessage()));
							}

						});
						consoleSession.addPromptListener(new ConsoleSessionPromptListener()
						{

							@Override
							public void onPrompt(ConsoleSessionEvent newPrompt)
							{
							}
						});

						// Sent only after the upload loop ends; console replies are logged by the
						// message listener registered above.
						consoleSession.send("jrget -install \n");

					}
		
		}
		
	}
	
}
