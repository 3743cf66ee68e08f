/*
 * Shows one device as a row holding a remove button, up and down arrow buttons and a DevicePane
 * for that device. Button presses are re-sent as ActionEvents from this panel with the commands
 * "RemoveDevice", "MoveDeviceUp" or "MoveDeviceDown" to listeners added through addActionListener.
 * Removal asks for confirmation first. Code in the same package enables or disables the arrows
 * through setMoveUpEnabled and setMoveDownEnabled.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.supporter.NotificationCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class DevicePanel extends javax.swing.JPanel {

	private final Device _device;
	private final JButton moveDeviceUpButton = new javax.swing.JButton();
	private final JButton moveDeviceDownButton = new javax.swing.JButton();
	private final DevicePane _devicePane;

	/**
	 * The pane must be created before initComponents, which adds it as the last component in the
	 * row.
	 */
	public DevicePanel(Device device) {
		_device = device;
		_devicePane = new DevicePane(_device);
		initComponents();
	}

	public Device getDevice() {
		return _device;
	}

	/**
	 * Uses the listenerList inherited from JComponent, which fireActionPerformed reads.
	 */
	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	/**
	 * The listener list is a flat array of class and listener pairs, so the loop steps back by
	 * two. With two listeners the array has length 4, and i visits 2 and then 0. One event, with
	 * this panel as its source and the incoming command, time and modifiers, is built on first use
	 * and shared by all listeners.
	 */
	protected void fireActionPerformed(ActionEvent event) {

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		ActionEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				if (e == null) {
					String actionCommand = event.getActionCommand();

					e = new ActionEvent(this,
							ActionEvent.ACTION_PERFORMED,
							actionCommand,
							event.getWhen(),
							event.getModifiers());
				}
				((ActionListener) listeners[i + 1]).actionPerformed(e);
			}
		}
	}

	private void initComponents() {
		// Any exception raised while building the row is passed to NotificationCollection, and the
		// panel keeps only the components added before the failure.
		try {
			super.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
			// Empty border of 9 top, 12 left, 3 bottom and 12 right pixels.
			super.setBorder(javax.swing.BorderFactory.createEmptyBorder(9, 12, 3, 12));

			final javax.swing.JButton removeDeviceButton = new javax.swing.JButton();
			removeDeviceButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/delete.png")));
			removeDeviceButton.setFocusable(false);
			removeDeviceButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);

			removeDeviceButton.addActionListener(evt -> {
				int confirmResult = javax.swing.JOptionPane.showConfirmDialog(null,
						String.format("Are you sure you want to remove the '%s' device?", _device.getName()),
						"Please Confirm", javax.swing.JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes fires the event; No or closing the dialog leaves the device
				// in place.
				if (confirmResult == javax.swing.JOptionPane.YES_OPTION) {
					// The id 0 is not passed on, because fireActionPerformed rebuilds the event as
					// ACTION_PERFORMED and keeps only the command, time and modifiers.
					fireActionPerformed(new ActionEvent(this, 0, "RemoveDevice"));
				}
			});

			super.add(removeDeviceButton);

			moveDeviceUpButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/arrow_up.png")));
			moveDeviceUpButton.setFocusable(false);
			moveDeviceUpButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
			moveDeviceUpButton.addActionListener(evt -> {
				fireActionPerformed(new ActionEvent(this, 0, "MoveDeviceUp"));
			});

			super.add(moveDeviceUpButton);

			moveDeviceDownButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/arrow_down.png")));
			moveDeviceDownButton.setFocusable(false);
			moveDeviceDownButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
			moveDeviceDownButton.addActionListener(evt -> {
				fireActionPerformed(new ActionEvent(this, 0, "MoveDeviceDown"));
			});
			super.add(moveDeviceDownButton);

			super.add(_devicePane);
		} catch (Exception ex) {
			NotificationCollection.addError(ex);
		}
	}

	/**
	 * Also prints the device name and the new state to standard output each time it is called.
	 */
	void setMoveUpEnabled(boolean b) {
		System.out.println(_device.getName() + " moveup enabled: " + b);
		moveDeviceUpButton.setEnabled(b);
	}

	void setMoveDownEnabled(boolean b) {
		System.out.println(_device.getName() + " movedown enabled: " + b);
		moveDeviceDownButton.setEnabled(b);
	}

}
