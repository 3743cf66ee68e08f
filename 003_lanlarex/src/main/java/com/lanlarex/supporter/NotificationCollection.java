/*
 * Keeps application notifications in one shared observable collection and reports each addition
 * and removal to listeners that are registered statically. Static helpers build a Notification
 * with a timestamp, a description and a level, and add it to the shared instance under that
 * instance's lock. Error helpers also attach the stack trace as the user object. Readers get a
 * cloned snapshot of the collection.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.collections.ObservableCollection;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.ui.CollectionModifiedAdapter;

import java.util.ArrayList;

public class NotificationCollection extends ObservableCollection<Notification> {

	/**
	 * This list is static and therefore shared by every instance. Listeners are called
	 * synchronously, in the order they registered, while the list lock is held, so a slow listener
	 * delays whichever thread made the change.
	 */
	private static final ArrayList<NotificationListener> NotificationListeners =
			new ArrayList<NotificationListener>();
	private static final NotificationCollection Instance = new NotificationCollection();

	public static NotificationCollection getInstance() {
		return Instance;
	}

	public NotificationCollection() {
		// Each instance forwards its own item events to the static listener list.
		super.addCollectionListener(new CollectionModifiedAdapter() {
			@Override
			public void itemAdded(final CollectionModifiedEvent e, final Object item) {
				fireItemAdded((Notification) item);
			}

			@Override
			public void itemRemoved(final CollectionModifiedEvent e, final Object item) {
				fireItemRemoved((Notification) item);
			}
		});
	}

	public static void addListener(final NotificationListener notificationListener) {
		synchronized (NotificationListeners) {
			// Registering the same listener twice has no effect, so it is notified only once per
			// event.
			if (!NotificationListeners.contains(notificationListener)) {
				NotificationListeners.add(notificationListener);
			}
		}
	}

	private static void fireItemAdded(final Notification notification) {
		synchronized (NotificationListeners) {
			for (final NotificationListener notificationListener : NotificationListeners) {
				notificationListener.notificationAdded(notification);
			}
		}
	}

	private static void fireItemRemoved(final Notification notification) {
		synchronized (NotificationListeners) {
			for (final NotificationListener notificationListener : NotificationListeners) {
				notificationListener.notificationRemoved(notification);
			}
		}
	}

	public static Notification addNotification(final String description) {
		return addNotification(description, Notification.INFO);
	}

	public static Notification addNotification(final String description, final int level) {
		final Notification notification = new Notification();
		// The timestamp is in milliseconds since the epoch.
		notification._timestamp = System.currentTimeMillis();
		notification._description = description;
		notification._level = level;
		return addNotification(notification);
	}

	public static Notification addNotification(final Notification notification) {
		// This is the same lock getNotifications takes, so a snapshot never overlaps an add made
		// through these static helpers.
		synchronized (Instance) {
			Instance.add(notification);
		}
		return notification;
	}

	public static Notification addSuccess(final String message) {
		return addNotification(message, Notification.SUCCESS);
	}

	public static Notification addWarning(final String message) {
		return addNotification(message, Notification.WARNING);
	}

	public static Notification addError(final String message) {
		return addNotification(message, Notification.ERROR);
	}

	public static Notification addError(final Throwable ex) {
		// For example, an IOException("x") produces "java.io.IOException: x" followed by a blank
		// line and the hint.
		final String message = String.format(
				"%s\n\nDouble click the error in the notifications panel for more information",
				ex.toString());
		final String stackTrace = ExceptionUtils.getStackTrace(ex);

		final Notification notification = addNotification(message, Notification.ERROR);
		// The stack trace is attached after the add, so anything that reacts during the add sees
		// the notification before its user object is set.
		notification.setUserObject(stackTrace);

		return notification;
	}

	public static Notification addError(final String description, final Throwable ex) {
		final String message = String.format(
				"%s\n%s\n\nDouble click the error in the notifications panel for more information",
				description, ex.toString());
		final String stackTrace = ExceptionUtils.getStackTrace(ex);

		final Notification notification = addNotification(message, Notification.ERROR);
		notification.setUserObject(stackTrace);

		return notification;
	}

	public static ArrayList<Notification> getNotifications() {
		// Create a clone of the collection to avoid concurrent modification exceptions
		synchronized (Instance) {
			// Returns the clone instead of Instance, so the caller can iterate it while other
			// threads keep adding notifications.
			return (ArrayList<Notification>) Instance.clone();
		}
	}
}
