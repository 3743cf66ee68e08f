/*
 * Orders files oldest first by their last-modified time.
 */
package com.lanlarex.supporter.snapshot.comparators;

import java.io.File;
import java.util.Comparator;

public class FileDateComparator implements Comparator<File> {

	final static int BEFORE = -1;
	final static int EQUAL = 0;
	final static int AFTER = 1;

	public int compare(File o1, File o2) {
		long d1 = o1.lastModified();
		long d2 = o2.lastModified();
		// Compares rather than subtracting, so large millisecond gaps cannot overflow an int;
		// missing files report zero and sort first.
		return d1 < d2 ? BEFORE : (d1 > d2 ? AFTER : EQUAL);
	}
}
