/*
 * Hands out one java.util.logging Logger per name, each writing to its own rotating set of files,
 * and caches it so its file handler is added only once. Lookup and creation run inside one lock on
 * the cache, so two threads asking for a new name can't attach two handlers.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.utils.ExceptionUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class RollingLog
{
    /**
     * Each file holds up to 1,048,576 bytes; with five generations at most about 5 MB stays on
     * disk per name.
     */
    private static final int LIMIT = 1048576;
    private static final int LOG_COUNT = 5;
    private static final Hashtable<String, Logger> LOG_CACHE = new Hashtable<>();

    public static Logger getLogger(String name)
    {
        synchronized (LOG_CACHE)
        {
            if (!LOG_CACHE.containsKey(name))
            {
                try
                {
                    Logger logger = Logger.getLogger(name);

                    // The doubled percent yields a literal %g, the FileHandler generation number:
                    // the name app gives app.0.log through app.4.log, with LOGS_DIRECTORY joined
                    // directly in front without an added separator.
                    String filename = String.format("%s%s.%%g.log", SupporterMain.LOGS_DIRECTORY, name);

                    // Append mode keeps the entries of earlier runs in the current file.
                    FileHandler fileHandler = new FileHandler(
                            filename,
                            LIMIT,
                            LOG_COUNT,
                            true);

                    fileHandler.setFormatter(new SimpleFormatter());

                    logger.addHandler(fileHandler);
                    LOG_CACHE.put(name, logger);
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();

                    String stackTrace = ExceptionUtils.getStackTrace(ex);
                    Logger.getGlobal().severe(String.format("%s: %s", ex.getMessage(), stackTrace));

                    // On failure the global logger is cached instead, so later calls for this name
                    // return it and don't retry creating the file.
                    LOG_CACHE.put(name, Logger.getGlobal());
                }
                catch (SecurityException ex)
                {
                    ex.printStackTrace();

                    String stackTrace = ExceptionUtils.getStackTrace(ex);
                    Logger.getGlobal().severe(String.format("%s: %s", ex.getMessage(), stackTrace));

                    LOG_CACHE.put(name, Logger.getGlobal());
                }
            }

            return LOG_CACHE.get(name);
        }
    }
}
