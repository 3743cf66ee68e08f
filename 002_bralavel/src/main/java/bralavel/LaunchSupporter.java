package bralavel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;

public class LaunchSupporter {
    private static final java.util.logging.Logger LOGGER = Logger.getLogger(LaunchSupporter.class.getName());
        /** Extract the supporter and then execute
     * 
     * @throws Exception 
     */
    public static void execute() throws Exception {
        try {
            boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
            LOGGER.info(String.format("is windows: %s", Boolean.toString(isWindows)));

            // location to extract and run from
            String tmpdir = System.getProperty("java.io.tmpdir");
            System.out.println("Temp file path: " + tmpdir);
            // Uses a fixed file name in the temp directory, so every run writes to the same path.
            File supporterJar = new File(tmpdir + File.separator + "JniorSupporter.jar");
            LOGGER.info(String.format("%s exists: %s", supporterJar, String.valueOf(supporterJar.exists())));
            
            // ensure that it is deleted in case there is an old copy
            if(supporterJar.exists()) {
                // Removes a copy left by an earlier run before extracting the bundled jar.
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
                    "java",
                    "-jar",
                    supporterJar.getPath()
                });        
                
                System.getProperty("java.home");
                
                String[] cmdArray = cmdArrayList.toArray(new String[cmdArrayList.size()]);
                LOGGER.info(String.format("%s", join(cmdArray, " ")));
                String commandString = join(cmdArray, " ");
                // This command is replaced by cmdArray before start, so the joined string is only
                // used for logging.
                ProcessBuilder processBuilder = new ProcessBuilder(commandString);
                // The child's standard output and error go to this process's console.
                processBuilder.inheritIO();
                LOGGER.info(String.format("executing %s", supporterJar));
                // Plain "java" is looked up on PATH. start() does not wait for the child to
                // finish.
                processBuilder.command(cmdArray).start();
            }
            
        }catch(Exception ex) {
            ex.printStackTrace();            
            // Rethrown after printing so main can show the failure dialog.
            throw ex;
        }
    }
    
    /** Joins the array elements, separated by the delimiter
     * 
     * @param dataArray
     * @param delimiter
     * @return 
     */
    public static String join(String[] dataArray, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for(String s : dataArray) {
            // A delimiter goes only between elements that follow non-empty output, so
            // {"java","-jar","x"} gives "java -jar x" and an empty array gives "".
            if(0 < sb.length()) sb.append(delimiter);
            sb.append(s);
        }
        return sb.toString();
    }
    
}
