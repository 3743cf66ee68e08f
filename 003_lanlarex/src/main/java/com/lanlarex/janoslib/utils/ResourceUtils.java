package com.lanlarex.janoslib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resource helper methods
 */
public class ResourceUtils
{
    /**
     * Extract a resource to the given destination
     * 
     * @param name
     * @param dstFile
     * @throws IOException
     */
    public static void extractResource(final String name, final File dstFile) throws IOException
    {
        // An existing destination is left untouched, so each path is extracted at most once.
        if (!dstFile.exists())
        {
            System.out.println(String.format("extract %s to %s", name, dstFile.getPath()));
            // A name without a leading slash is resolved relative to this class's package.
            final InputStream resource = ResourceUtils.class.getResourceAsStream(name);
            try (FileOutputStream outStream = new FileOutputStream(dstFile);)
            {
                final byte[] buffer = new byte[1024];
                int bytes;
                while ((bytes = resource.read(buffer)) != -1)
                {
                    outStream.write(buffer, 0, bytes);
                }
                outStream.close();
                resource.close();
            }
            catch (Exception ex)
            {
                // Any failure while copying is rethrown as an IOException that names the resource.
                throw new IOException("Unable to extract resource: " + name, ex);
            }
            finally
            {
                if (null != resource)
                {
                    resource.close();
                }
            }
        }
    }

}
