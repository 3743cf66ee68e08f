/*
 * Hands out one java.util.logging Logger per name, each writing only to its own rotating,
 * appending file named after it in the working directory, with a one-line date, time, level and
 * message format. Loggers are built lazily under a lock on the shared cache, so concurrent first
 * calls for one name attach a single file handler. An empty name, or any failure while setting up
 * the handler, falls back to the global logger.
 */
package bralavel;

import java.util.Date;
import java.util.Hashtable;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * provide access to a single instance of a java.util.logging.Logger object for
 * a given name.
 *
 */
public class AppLogger {

    /**
     * Shared by all callers; the synchronized block below also guards the check-then-put, not just
     * single calls.
     */
    private static final Hashtable<String, Logger> LOGGER_CACHE = new Hashtable<>();
    /**
     * 256 * 1024 = 262,144 bytes per file before rotating, across LOG_COUNT files.
     */
    private static final int LIMIT = 256 * 1024;
    private static final int LOG_COUNT = 4;

    /**
     * Return a logger object for the given name
     */
    public static Logger getLogger(String name) {
        if ("".equals(name)) {
            return Logger.getGlobal();
        }
        try {
            synchronized (LOGGER_CACHE) {
                if (!LOGGER_CACHE.containsKey(name)) {
                    Logger newLogger = Logger.getLogger(name);
                    // Append mode keeps earlier runs' entries; an unwritable directory makes this
                    // throw, which lands in the catch below.
                    FileHandler fileHandler = new FileHandler(name + ".log", LIMIT, LOG_COUNT, true);  // append
                    fileHandler.setFormatter(new SimpleFormatter() {
                        // Argument 1 gives the ISO date and 24-hour time, the level is
                        // right-aligned in 7 characters, then the raw message, so parameter
                        // placeholders and attached exceptions are not rendered.
                        private static final String FORMAT_STRING = "%1$tF %1$tT, %2$7s, %3$s %n";

                        @Override
                        public synchronized String format(LogRecord logRecord) {
                            return String.format(FORMAT_STRING,
                                    new Date(logRecord.getMillis()),
                                    logRecord.getLevel().getLocalizedName(),
                                    logRecord.getMessage()
                            );
                        }
                    });
                    // Records go only to the file, not to the root console handler.
                    newLogger.setUseParentHandlers(false);
                    newLogger.addHandler(fileHandler);
                    // Written once per new logger, marking the start of each session in the file.
                    newLogger.info("-------------------------");
                    LOGGER_CACHE.put(name, newLogger);

                }
                return LOGGER_CACHE.get(name);
            }
        } catch (Exception ex) {
            // Setup failures are reported on the console and the caller still gets a usable
            // logger.
            ex.printStackTrace();
            Logger.getLogger(AppLogger.class.getName()).log(Level.SEVERE, null, ex);
            System.out.println("uh oh.  global returned");
        }
        return Logger.getGlobal();
    }
}
