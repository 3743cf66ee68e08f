/*
 * Pairs a MacroAction with a timing in whole seconds, delegating name and description to the
 * action and firing a "Timing" property change when the time is set. clone deep-copies the action,
 * and equals compares the action by content plus the seconds.
 */
package com.lanlarex.supporter.cinema.models;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Random;

public class MacroActionNode
{
private final PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

public void addPropertyChangeListener(PropertyChangeListener listener)
{
	_propertyChangeSupport.addPropertyChangeListener(listener);
}

public final MacroAction _macroAction;
private int _timing;

public MacroActionNode(MacroAction macroAction, int timing)
{
	_macroAction = macroAction;
	_timing = timing;
}

public int getTimingSeconds()
{
	return _timing;
}

public String getTiming()
{
	// Splits seconds into minutes and two-digit seconds, e.g. 125 gives "2:05".
	int minutes = _timing / 60;
	int seconds = _timing % 60;
	return String.format("%d:%02d", minutes, seconds);
}

public void setTiming(int seconds)
{
	int oldValue = getTimingSeconds();
	_timing = seconds;
	_propertyChangeSupport.firePropertyChange("Timing", oldValue, seconds);
}

@Override
public String toString()
{
	return _macroAction.getName();
}

public MacroAction getMacroAction()
{
	return _macroAction;
}

public String getName()
{
	return _macroAction.getName();
}

public String getDescription()
{
	return _macroAction.getDescription();
}

@Override
public boolean equals(Object obj)
{
	MacroActionNode macroActionNodeToCompare = (MacroActionNode)obj;
	if (!_macroAction.equals(macroActionNodeToCompare._macroAction))
	{
		return false;
	}
	if (_timing != macroActionNodeToCompare.getTimingSeconds())
	{
		return false;
	}
	return true;
}

private final int _instanceHash = new Random().nextInt() & 0xffffffff;

@Override
public int hashCode()
{
	return _instanceHash;
}

@Override
public MacroActionNode clone()
{
	// The copy gets a new MacroAction from its clone, so editing one node's action leaves the
	// other unchanged.
	return new MacroActionNode(_macroAction.clone(), _timing);
}
}
