/*
 * Starts the bundled console application as a separate Java process pointed at one host. execute
 * extracts the jar from the resources into the temporary directory under a name ending in a random
 * number from 0 to 99, unless a file of that name is already there. It then runs the jar with the
 * host as its last argument. Any failure is logged, not thrown.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.ResourceUtils;
import com.lanlarex.janoslib.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;

public class OpenTelnetConsole
{
    private static final Logger LOGGER = Logger.getLogger(OpenTelnetConsole.class.getName());
    private static final File JAVA_CONSOLE_APPLICATION = new File(SupporterMain.TEMP_DIRECTORY + File.separator + "JniorConsoleApplication.jar");

    private final String _host;

    public OpenTelnetConsole(String host)
    {
        _host = host;
    }

    public void execute()
    {
        try
        {
            // os.name is only logged here; the command built below is the same on every platform.
            boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
            LOGGER.info(String.format("is windows: %s", Boolean.toString(isWindows)));

            // temporary copy of the console application with a randomized name
            File temp_java_console_application = new File(SupporterMain.TEMP_DIRECTORY + File.separator + "JniorConsoleApplication-" + (int)(Math.random() * 100) + ".jar");

            LOGGER.info(String.format("%s exists: %s", JAVA_CONSOLE_APPLICATION, String.valueOf(JAVA_CONSOLE_APPLICATION.exists())));
            // An existing file with the drawn name is reused as it is, without extracting again.
            if (!temp_java_console_application.exists())
            {                
                // extract the console application
                LOGGER.info(String.format("extracting %s", temp_java_console_application));                
                ResourceUtils.extractResource("/resources/JniorConsoleApplication.jar", temp_java_console_application);
                LOGGER.info(String.format("extracted %s", temp_java_console_application));
            }

            ArrayList<String> cmdArrayList = new ArrayList<>();

            // launch java directly so the host is passed as a single argument
            Collections.addAll(cmdArrayList, new String[]{ "java", "-jar", temp_java_console_application.getPath() });

            cmdArrayList.add(_host);

            // The array form makes each element one argument to exec, with no shell splitting.
            String[] cmdArray = cmdArrayList.toArray(new String[cmdArrayList.size()]);
            LOGGER.info(String.format("%s", StringUtils.join(cmdArray, ", ")));

            Runtime runtime = Runtime.getRuntime();
            
            // exec returns once the process has started, without waiting for it to end, and
            // nothing here reads its output.
            runtime.exec(cmdArray);

            LOGGER.info(String.format("executing %s for %s", temp_java_console_application, _host));
        }
        catch (Exception ex)
        {
            LOGGER.severe(ExceptionUtils.getStackTrace(ex));
        }        
    }
}
