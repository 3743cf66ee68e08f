/*
 * Holds notifications newest-first for a Swing list, firing model events after each change so
 * views update matching rows.
 */
package com.lanlarex.supporter.ui;

import com.lanlarex.supporter.Notification;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

class NotificationListModel extends AbstractListModel {

    private final ArrayList<Notification> _notificationsList = new ArrayList<>();

    /**
     * Inserting at 0 shifts existing rows down, so one row is reported added at 0.
     */
    public void addNotification(Notification notification) {
        _notificationsList.add(0, notification);
        fireIntervalAdded(this, 0, 0);
    }

    public void remove(int index) {
        _notificationsList.remove(index);
        fireIntervalRemoved(this, index, index);
    }

    /**
     * Size is read before clearing to report range 0..size-1; an empty list fires nothing.
     */
    public void clear() {
        int size = _notificationsList.size();
        _notificationsList.clear();
        if (size > 0) {
            fireIntervalRemoved(this, 0, size - 1);
        }
    }

    @Override
    public int getSize() {
        return (_notificationsList.size());
    }

    @Override
    public Notification getElementAt(int index) {
        return _notificationsList.get(index);
    }
}
