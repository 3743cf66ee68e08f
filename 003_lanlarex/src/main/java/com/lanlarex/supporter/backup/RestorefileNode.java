/*
 * Models one restore-tree node. A node built from a JSON record is a file with remote path, size,
 * modified time and optional local path. A node built from a bare path is a container whose length
 * tracks its child count.
 */
package com.lanlarex.supporter.backup;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

class RestorefileNode
{
	private final String _remotePath;
	private boolean _isFile;
	private int _length;
	private Date _modifiedDate;
	private String _local_path;
	
	private ArrayList<RestorefileNode> _children = new ArrayList<>();

	public RestorefileNode(String remotePath)
	{
		_remotePath = remotePath;
	}
	
	public RestorefileNode(JSONObject fileJson)
	{
		_remotePath = fileJson.getString("path");
		_length = fileJson.getInt("length");
		_modifiedDate = new Date(fileJson.getLong("date") * 1000L); // convert seconds to milliseconds
		_local_path = fileJson.has("local_path") ? fileJson.getString("local_path") : "";
		_isFile = true;
	}

	/**
	 * Files get a readable size: under 1000 bytes as "N bytes", under 1 MiB in KB, otherwise MB.
	 * For example, 1500 gives "1.46 KB". Containers return their child count unformatted.
	 */
	public String getLength()
	{
		if (_isFile)
		{
			if (1000 > _length)
			{
				return String.format("%d bytes", _length);
			}
			else if (1024 * 1024 > _length)
			{
				return String.format("%.2f KB", (double) _length / 1024D);
			}
			else
			{
				return String.format("%.2f MB", (double) _length / 1024D / 1024D);
			}
		}

		return String.valueOf(_length);

	}

	public Date getModifiedDate()
	{
		return _modifiedDate;
	}

	public String getLocalPath()
	{
		return _local_path;
	}

	@Override
	public String toString()
	{
		return _remotePath;
	}
	
	protected Object[] getChildren()
    {
        return _children.toArray();
    }

    public void add(RestorefileNode fileNode)
    {
        _children.add(fileNode);
		_length = _children.size();
    }
}
