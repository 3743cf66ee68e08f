/*
 * Copies a jar bundled under /resources into the temp directory under a randomly numbered name,
 * then starts it as a separate java -jar process with the caller's arguments. The new process
 * shares this console and gets JAVA_HOME set to the running JVM's home. execute returns without
 * waiting for it, and any failure is logged and added to NotificationCollection.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.ResourceUtils;
import com.lanlarex.janoslib.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

public class ExecuteEmbeddedJar {

    private static final Logger LOGGER = Logger.getGlobal();

    public void execute(String jarApplicationName, String[] args) {
        try {
            LOGGER.info(String.format("is windows: %s", Boolean.toString(Constants.IS_WINDOWS)));

            // Math.random() * 100 cast to int gives 0 through 99, e.g. 0.4273 becomes
            // Embedded-42.jar, so a later run can land on an earlier copy.
            File tempJavaApplicationFile = new File(Constants.TEMP_DIRECTORY + File.separator + "Embedded-" + (int) (Math.random() * 100) + ".jar");
            // This file is only checked for existence in the log; the launch uses the temp copy.
            File javaApplicationFile = new File(Constants.TEMP_DIRECTORY + File.separator + jarApplicationName);
            
            LOGGER.info(String.format("%s exists: %s", javaApplicationFile, String.valueOf(javaApplicationFile.exists())));
            // Extraction is skipped only when the randomly named copy that is launched already
            // exists.
            if ( !tempJavaApplicationFile.exists() ) {
                LOGGER.info(String.format("extracting %s", tempJavaApplicationFile));
                ResourceUtils.extractResource("/resources/" + jarApplicationName,
                                              tempJavaApplicationFile);
                LOGGER.info(String.format("extracted %s",  tempJavaApplicationFile));
            }
            
            ArrayList<String> cmdArrayList = new ArrayList<>();
            
            String javaHome = System.getProperty("java.home");
            // The command is built only when at least one argument is passed; with none, cmdArray
            // stays empty.
            if ( 0 < args.length ) {
                // The jar path is one argument of its own, so it needs no quotes.
                Collections.addAll(cmdArrayList,  new String[]{"java", "-jar", tempJavaApplicationFile.getPath()} );
                for( String arg : args ) {
                    cmdArrayList.add(arg);
                }
            }
            
            String[] cmdArray = cmdArrayList.toArray(new String[cmdArrayList.size()]);
            LOGGER.info(String.format("%s", StringUtils.join(cmdArray, " ")));

            String commandString = StringUtils.join(cmdArray, " ");
            // This joined string is replaced by the separate arguments given to command() before
            // start, so only those reach the process.
            ProcessBuilder processBuilder = new ProcessBuilder(commandString);
            processBuilder.inheritIO();
            
            Map<String, String> environment = processBuilder.environment();
            // The java.home property is the home of the JVM running this code.
            environment.put("JAVA_HOME", javaHome);
            System.out.println("" + environment.get("JAVA_HOME"));

            // The returned Process is not kept, so nothing waits for the launched jar or reads its
            // exit code.
            processBuilder.command(cmdArray).start();
            
            LOGGER.info(String.format("executing %s", tempJavaApplicationFile));
        } catch (Exception ex) {
            // Extraction and launch errors both end here, tagged with the jar name.
            LOGGER.severe(ExceptionUtils.getStackTrace(ex));
            NotificationCollection.addError("Error opening " + jarApplicationName, ex);
        }
    }
}
