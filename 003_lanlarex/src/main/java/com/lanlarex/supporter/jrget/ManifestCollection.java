/*
 * Counts how often each pair of MD5 and filespec is reported, in one process-wide Hashtable. The
 * key is "md5-filespec", and each value is a JSONObject holding md5, filespec and a running count.
 */
package com.lanlarex.supporter.jrget;

import java.util.Hashtable;

import org.json.JSONObject;

class ManifestCollection
{
	private static final Hashtable<String, JSONObject> MANIFEST_HASH = new Hashtable<String, JSONObject>();

	static void add(final ManifestInfo manifestInfo)
	{
		// Two reports merge only when both strings match. Adding the same ManifestInfo twice
		// leaves one entry with count 2.
		final String manifestHashKey = String.format("%s-%s", manifestInfo.getMD5(), manifestInfo.getFilepsec());
		// The check and the put must act as one step, so the table's own monitor is held for both.
		synchronized (MANIFEST_HASH)
		{
			if (!MANIFEST_HASH.containsKey(manifestHashKey))
			{
				final JSONObject manifestJson = new JSONObject();
				manifestJson.put("md5", manifestInfo.getMD5());
				manifestJson.put("filespec", manifestInfo.getFilepsec());
				manifestJson.put("count", 1);

				MANIFEST_HASH.put(manifestHashKey, manifestJson);
			}
			else
			{
				final JSONObject manifestJson = MANIFEST_HASH.get(manifestHashKey);
				final int count = manifestJson.getInt("count") + 1;
				manifestJson.put("count", count);

				MANIFEST_HASH.put(manifestHashKey, manifestJson);
			}

		}
	}

	static Hashtable<String, JSONObject> getHashtable()
	{
		// This is the live table rather than a copy, so later add calls change what callers see.
		return MANIFEST_HASH;
	}
}
