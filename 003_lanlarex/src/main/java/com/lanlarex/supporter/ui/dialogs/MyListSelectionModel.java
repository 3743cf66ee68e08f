/*
 * Swing list selection model that tells listeners of the extended interface about a change before
 * it happens and lets callers cancel changes. Extended listeners live in a separate notifier. One
 * forwarder registered with the base model relays value changes to them unless the change is
 * cancelled. While cancelled, setSelectionInterval does nothing and forwarded events are dropped.
 * The flag resets after a non-adjusting fire with explicit bounds.
 */
package com.lanlarex.supporter.ui.dialogs;

import com.lanlarex.supporter.events.MyListSelectionNotifier;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MyListSelectionModel extends DefaultListSelectionModel
{
	private final MyListSelectionNotifier _myListSelectionNotifier;
	/**
	 * Set by callers to veto changes and cleared after the next finished change.
	 */
	private boolean _cancelled;
	private ListSelectionListener _notifierForwarder;

	public MyListSelectionModel()
	{
		_myListSelectionNotifier = new MyListSelectionNotifier();
		_cancelled = false;
	}

	public void setCancelled(boolean cancelled)
	{
		_cancelled = cancelled;
	}

	@Override
	public void addListSelectionListener(ListSelectionListener listener)
	{
		if (listener instanceof MyListSelectionListener)
		{
			// value changes reach these listeners through the notifier, unless the change was cancelled
			if (_notifierForwarder == null)
			{
				// This is built once, so the base model holds a single forwarder however many
				// extended listeners are added.
				_notifierForwarder = e ->
				{
					if (!_cancelled)
					{
						_myListSelectionNotifier.fireValueChangeEvent(e);
					}
				};
				super.addListSelectionListener(_notifierForwarder);
			}
			_myListSelectionNotifier.add((MyListSelectionListener) listener);
		}
		else
		{
			super.addListSelectionListener(listener);
		}
	}

	@Override
	public void setSelectionInterval(int index0, int index1)
	{
		// While cancelled, the request is dropped, so the selection stays as it was.
		if (!_cancelled)
		{
			super.setSelectionInterval(index0, index1);
		}
	}

	protected void fireValueChanged(boolean isAdjusting)
	{
		{
			// The before-change event spans the current minimum and maximum selection, read before
			// the base model fires; both are -1 when nothing is selected.
			int firstIndex = super.getMinSelectionIndex();
			int lastIndex = super.getMaxSelectionIndex();
			ListSelectionEvent event = new ListSelectionEvent(this, firstIndex, lastIndex, isAdjusting);
			// Extended listeners are told before the base model notifies any listener.
			_myListSelectionNotifier.fireBeforeValueChangeEvent(event);
		}
		super.fireValueChanged(isAdjusting);
	}

	protected void fireValueChanged(int firstIndex, int lastIndex)
	{
		{
			super.getMinSelectionIndex();
			super.getMaxSelectionIndex();
			super.fireValueChanged(firstIndex, lastIndex);
		}
	}

	protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting)
	{
		{
			super.getMinSelectionIndex();
			super.getMaxSelectionIndex();
			super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
		}
		// a finished selection change clears the cancellation
		if (!isAdjusting)
		{
			_cancelled = false;
		}
	}
}
