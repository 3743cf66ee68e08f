/*
 * An immutable pair of an MD5 string and a filespec string, which ManifestCollection uses to build
 * its key.
 */
package com.lanlarex.supporter.jrget;

class ManifestInfo
{
	final private String _md5;
	final private String _filespec;

	public ManifestInfo(final String md5, final String filespec)
	{
		_md5 = md5;
		_filespec = filespec;
	}

	String getMD5()
	{
		return _md5;
	}

	String getFilepsec()
	{
		return _filespec;
	}
}
