/*
 * Hands out named java.util.logging loggers that write only to rotating files in the logs
 * directory, creating each one on first request and caching it for later calls. An empty name
 * falls back to a default name. The cache lock makes creation happen once per name even across
 * threads. If the file handler can't be set up, the error is printed and the global logger is
 * returned instead, with nothing cached, so the next call for that name tries again.
 */
package com.lanlarex.supporter;

import java.util.Date;
import java.util.Hashtable;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class AppLogger
{
    private static final Hashtable<String, Logger> LOGGER_CACHE = new Hashtable<>();
    private static final int LIMIT = 1024 * 256;
    private static final int LOG_COUNT = 4;

    public static Logger getLogger()
    {
        return getLogger("");
    }

    public static Logger getLogger(String name)
    {

        if ("".equals(name))
        {
            return getLogger("JniorSupporter");
        }

        try
        {
            synchronized (LOGGER_CACHE)
            {
                if (!LOGGER_CACHE.containsKey(name))
                {
                    Logger logger = Logger.getLogger(name);
                    // The doubled percent survives formatting as %g, the rotation generation, so a
                    // logger named Foo writes Foo.0.log through Foo.3.log under LOGS_DIRECTORY.
                    String filename = String.format("%s%s.%%g.log", Constants.LOGS_DIRECTORY, name);

                    // Each file grows to LIMIT bytes (256 KiB) before rotating to the next of
                    // LOG_COUNT files; append mode keeps entries from earlier runs.
                    FileHandler fileHandler = new FileHandler(filename, LIMIT, LOG_COUNT, true);
                    fileHandler.setFormatter(new SimpleFormatter()
                    {
                        private static final String FORMAT_STRING = "%1$tF %1$tT, %2$7s, %3$s %n";

                        @Override
                        public synchronized String format(LogRecord logRecord)
                        {
                            return String.format(FORMAT_STRING,
                                                 new Date(logRecord.getMillis()),
                                                 logRecord.getLevel().getLocalizedName(),
                                                 logRecord.getMessage());
                        }
                    });

                    logger.setUseParentHandlers(false);  // <- this line removes the console handler
                    logger.addHandler(fileHandler);
                    // Written once when the logger is first built, marking where this process's
                    // entries begin in the appended file.
                    logger.info("-------------------------");

                    LOGGER_CACHE.put(name, logger);
                }
                return LOGGER_CACHE.get(name);
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.getLogger(AppLogger.class.getName()).log(Level.SEVERE, null, ex);

            System.out.println("uh oh.  global returned");

            return Logger.getGlobal();
        }
    }


}
