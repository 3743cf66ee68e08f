package com.lanlarex.supporter.snapshot;

import java.util.Comparator;

/**
 * Orders strings alphabetically ignoring case, so "alpha" sorts before "Beta".
 */
public class CaseIncensitiveStringComparator implements Comparator<String>
{
    @Override
    public int compare(String o1, String o2)
    {
        return o1.compareToIgnoreCase(o2);
    }
}
