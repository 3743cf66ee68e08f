package com.lanlarex.supporter;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.janoslib.utils.ResourceUtils;
import com.lanlarex.janoslib.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Extracts the bundled task manager jar to the temp directory and starts it as a separate java
 * process.
 */
public class OpenTaskManagerApplet
{
	private static final Logger LOGGER = Logger.getLogger(OpenTaskManagerApplet.class.getName());
	private final String _host;

	public OpenTaskManagerApplet(String host)
	{
		_host = host;
	}

	public void execute()
	{
		try
		{
			LOGGER.info(String.format("is windows: %s", Boolean.toString(Constants.IS_WINDOWS)));

			// The random suffix from 0 to 99 keeps separate launches from always writing the same
			// file name.
			File destFile = new File(PathUtils.combine(Constants.TEMP_DIRECTORY, "GarnoLia-" + (int) (Math.random() * 100) + ".jar"));
			LOGGER.info(String.format("extracting %s", destFile));
			ResourceUtils.extractResource("/resources/GarnoLia.jar", destFile);
			LOGGER.info(String.format("extracted %s", destFile));

			// Fixed name, so it is re-extracted over any previous copy on every launch.
			File jalvoVoDestFile = new File(PathUtils.combine(Constants.TEMP_DIRECTORY, "JalvoVo.jar"));
			LOGGER.info(String.format("extracting %s", jalvoVoDestFile));
			ResourceUtils.extractResource("/resources/JalvoVo.jar", jalvoVoDestFile);
			LOGGER.info(String.format("extracted %s", jalvoVoDestFile));

			ArrayList<String> cmdArrayList = new ArrayList<String>();
			String javaHome = System.getProperty("java.home");
			// An empty host adds no host argument. A null host is appended, and start() then
			// throws, which is reported as a notification.
			if (!"".equals(_host))
			{
				Collections.addAll(cmdArrayList, new String[] { "java", "-jar", destFile.getPath() });
				cmdArrayList.add(_host);
			}
			else
			{
				Collections.addAll(cmdArrayList, new String[] { "java", "-jar", destFile.getPath() });
			}

			String[] cmdArray = cmdArrayList.toArray(new String[cmdArrayList.size()]);
			LOGGER.info(String.format("%s", StringUtils.join(cmdArray, " ")));
			String commandString = StringUtils.join(cmdArray, " ");
			// command(cmdArray) below replaces this single-string command, so cmdArray is what
			// runs.
			ProcessBuilder processBuilder = new ProcessBuilder(commandString);
			processBuilder.inheritIO();
			Map<String, String> environment = processBuilder.environment();
			// Sets JAVA_HOME only in the child's environment; the executable is whatever "java"
			// resolves to.
			environment.put("JAVA_HOME", javaHome);
			System.out.println("" + environment.get("JAVA_HOME"));
			processBuilder.command(cmdArray).start();

			LOGGER.info(String.format("executing %s for %s", destFile, _host));
		}
		catch (Exception ex)
		{
			LOGGER.severe(ExceptionUtils.getStackTrace(ex));
			NotificationCollection.addError("Error opening console", ex);
		}
	}
}
