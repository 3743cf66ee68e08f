/*
 * Starts the embedded supporter jar as a separate process using the java binary of the running
 * JVM. execute(File) prefers a JniorSupporter.jar already in the given folder and extracts the
 * bundled copy to the temp folder only when none is there, while execute() always re-extracts to
 * the temp folder. Both log each step, inherit this process's console streams, return as soon as
 * the child starts, and rethrow any failure to the caller. join builds the space-separated command
 * text that gets logged.
 */
package bralavel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LaunchSupporter {
  /**
   * Same name as the launcher's logger, so AppLogger returns the same instance and both write to
   * one log file.
   */
  private static final Logger LOGGER = AppLogger.getLogger("LaunchSupporter");
  /**
   * Start JniorSupporter.jar from the working directory, or from a copy
   * extracted to the temp folder when none is found there.
   */
  public static void execute(File workingDirectory) throws Exception {
    try {
      
      String osName = System.getProperty("os.name");

      LOGGER.info(String.format("os: %s", osName));

      // The "/" separator is accepted by java.io.File on Windows as well.
      File jniorSupporterApplication = new File(workingDirectory.getPath() + "/JniorSupporter.jar");
      boolean localFileFound = jniorSupporterApplication.exists();
      LOGGER.info(String.format("local file found: %s",Boolean.toString(localFileFound)));
      if (!localFileFound) {
          String tmpdir = System.getProperty("java.io.tmpdir");
         System.out.println("Temp file path: " + tmpdir);
         jniorSupporterApplication = new File(tmpdir + File.separator + "JniorSupporter.jar");
         LOGGER.info(String.format("%s exists: %s", jniorSupporterApplication, String.valueOf(jniorSupporterApplication.exists())));
        // Removes a copy left by an earlier run; the result of delete is not checked.
        if( jniorSupporterApplication.exists()) jniorSupporterApplication.delete();
         LOGGER.info(String.format("extracting %s", jniorSupporterApplication));
        // A missing resource or write error throws IOException, which is logged below and rethrown
        // to the caller.
        ResourceUtils.extractResource("/resources/JniorSupporter.jar", jniorSupporterApplication);
        
        LOGGER.info(String.format("extracted %s", jniorSupporterApplication));
      }

      final ArrayList<String> cmdArrayList;
      // The java executable is taken from the JVM running this launcher, not resolved from the PATH.
      final String []startCommand = new String[]{System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-jar", jniorSupporterApplication.getPath()};

      cmdArrayList = new ArrayList<>();
      Collections.addAll(cmdArrayList, startCommand);
      final String java_home = System.getProperty("java.home");
       LOGGER.info("Working Directory = " +
              System.getProperty("user.dir"));
       
      final String []cmdArray = cmdArrayList.toArray(new String[cmdArrayList.size()]);
         String commandString = join(cmdArray, " ");
         LOGGER.info(String.format("%s", commandString));
      // Each array element becomes one argument, so paths containing spaces need no quoting.
      ProcessBuilder processBuilder = new ProcessBuilder(cmdArray);
      // The child shares this process's standard input, output and error.
      processBuilder.inheritIO();

      LOGGER.info(String.format("executing %s", jniorSupporterApplication));
      // Returns as soon as the process is created; its exit status is never read.
      processBuilder.start();
    } catch (Exception ex) {
      Logger.getLogger(LaunchSupporter.class.getName()).log(Level.SEVERE, "error executing supporter", ex);
      // Rethrown after logging so BralaVel2.main can fall back to searching for another JVM.
      throw ex;
    }
  }

        /** Extract the supporter and then execute
     * 
     * @throws Exception 
     */
    public static void execute() throws Exception {
        try {
            // Only logged; the launch below is the same on every OS.
            boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
            LOGGER.info(String.format("is windows: %s", Boolean.toString(isWindows)));

            // location to extract and run from
            String tmpdir = System.getProperty("java.io.tmpdir");
            System.out.println("Temp file path: " + tmpdir);
            File supporterJar = new File(tmpdir + File.separator + "JniorSupporter.jar");
            LOGGER.info(String.format("%s exists: %s", supporterJar, String.valueOf(supporterJar.exists())));
            
            // ensure that it is deleted in case there is an old copy
            if(supporterJar.exists()) {
                // The temp copy is always replaced, so the jar that runs is the one bundled in
                // this launcher.
                supporterJar.delete();
            }
            
            // extract
            LOGGER.info(String.format("extracting %s", supporterJar));
            ResourceUtils.extractResource("/resources/"+"JniorSupporter.jar", supporterJar);                
            LOGGER.info(String.format("extracted %s", supporterJar));                
            
            // Launch the java supporter
            {                
                ArrayList<String> cmdArrayList = new ArrayList<String>();
                // each element is passed as a separate argument, so the path needs no quotes
                Collections.addAll(cmdArrayList, new String[] {
                    System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-jar",
                    supporterJar.getPath()
                });        
                
                System.getProperty("java.home");
                
                String[] cmdArray = cmdArrayList.toArray(new String[cmdArrayList.size()]);
                LOGGER.info(String.format("%s", join(cmdArray, " ")));
                String commandString = join(cmdArray, " ");
                // The single-string command given here is replaced by command(cmdArray) before
                // start, so the array form is what runs.
                ProcessBuilder processBuilder = new ProcessBuilder(commandString);
                processBuilder.inheritIO();
                LOGGER.info(String.format("executing %s", supporterJar));
                // The java of the running JVM is used. start() does not wait for the child to
                // finish.
                processBuilder.command(cmdArray).start();
            }
            
        }catch(Exception ex) {
            // Printed to the console and rethrown unchanged to the caller.
            ex.printStackTrace();            
            throw ex;
        }
    }

  /**
   * A delimiter is added only once the builder holds text: {"a","b"} gives "a b", {"","a"} gives
   * "a", and an empty array gives "".
   */
  public static String join(String[] dataArray, String delimiter) {
    StringBuilder sb = new StringBuilder();
    for (String s : dataArray) {
      if ( 0 < sb.length() ) {
        sb.append( delimiter );
      }
      sb.append( s );
    }
    return sb.toString();
  }
  
 
}
