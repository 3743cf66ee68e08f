package com.lanlarex.supporter;

/**
 * Called synchronously from NotificationCollection while its listener list is locked.
 */
public interface NotificationListener
{
	public void notificationAdded(Notification notification);

	public void notificationRemoved(Notification notification);
}
