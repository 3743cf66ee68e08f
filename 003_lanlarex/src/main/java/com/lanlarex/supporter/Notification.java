package com.lanlarex.supporter;

import java.util.Date;

/**
 * A timestamped message with a severity level. Levels run from SUCCESS (1) to ERROR (4), and the
 * default is INFO.
 */
public class Notification
{
	public static final int SUCCESS = 1;
	public static final int INFO = 2;
	public static final int WARNING = 3;
	public static final int ERROR = 4;
	/**
	 * Set when the object is created; NotificationCollection overwrites it when it builds one.
	 */
	protected long _timestamp = System.currentTimeMillis();
	protected String _description;
	protected int _level = INFO;
	private Object _userObject;

	public Notification()
	{
	}

	public long getTimestamp()
	{
		return _timestamp;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setLevel(int level)
	{
		_level = level;
	}

	public int getLevel()
	{
		return _level;
	}

	public void setUserObject(Object userObject)
	{
		_userObject = userObject;
	}

	public Object getUserObject()
	{
		return _userObject;
	}

	@Override
	public String toString()
	{
		return String.format("%s, %s", new Date(_timestamp), _description);
	}
}
