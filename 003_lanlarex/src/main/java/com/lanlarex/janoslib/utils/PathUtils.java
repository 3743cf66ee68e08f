package com.lanlarex.janoslib.utils;

/**
 * Utility class for Path related methods
 */
public class PathUtils
{
    /**
     * Combine paths (force '/' pathing)
     * 
     * @param path
     * @param paths
     * @return
     */
    public static String combine(String path, String... paths)
    {
        // The base always ends with a slash, so with no extra parts the result is just the base
        // plus "/".
        if (!path.endsWith("/"))
        {
            path += "/";
        }

        for (int i = 0; i < paths.length; ++i)
        {
            String p = paths[i];
            // Only one leading slash is stripped from each part, so "a" with "/b" and "c" gives
            // "a/b/c".
            if (p.startsWith("/"))
            {
                p = p.substring(1);
            }

            path += p;

            // Don't add a trailing slash if this path is the last in the list
            if (i + 1 != paths.length)
            {
                path += "/";
            }
        }

        return path;
    }

    /**
     * Get the file extension out of the filepath
     * 
     * @param filepath
     * @return
     */
    public static String getFileExtension(final String filepath)
    {
        String fileExtension = "";
        final int firstSlashPos = filepath.indexOf("/");
        String fileParentDirectory = "";
        if (-1 != firstSlashPos)
        {
            // The parent is everything before the last slash, so "dir/sub/a.txt" has parent
            // "dir/sub" and file name "a.txt".
            fileParentDirectory = filepath.substring(0, filepath.lastIndexOf("/"));
        }

        final String filename = filepath.substring(fileParentDirectory.length() + 1);
        // The extension starts after the first period, so "a.tar.gz" gives "tar.gz" and a name
        // without a period gives "".
        final int firstPeriodPos = filename.indexOf(".");
        if (-1 != firstPeriodPos)
        {
            fileExtension = filename.substring(firstPeriodPos + 1);
        }
        return fileExtension;
    }
}
