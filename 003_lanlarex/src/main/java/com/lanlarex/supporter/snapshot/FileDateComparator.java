/*
 * Orders files oldest first by last-modified time; a missing file reads as 0 and so sorts first.
 */
package com.lanlarex.supporter.snapshot;

import java.io.File;
import java.util.Comparator;

public class FileDateComparator implements Comparator<File>
{
    @Override
    public int compare(File o1, File o2)
    {
        long d1 = o1.lastModified();
        long d2 = o2.lastModified();
        return d1 < d2 ? -1 : d1 > d2 ? +1 : 0;
    }
}
