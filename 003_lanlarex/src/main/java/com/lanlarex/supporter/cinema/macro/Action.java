/*
 * Holds one column of a macro file's action table: a display name that may be built from several
 * name rows, the device, action and data cells, and the zero-based column position it was created
 * for.
 */
package com.lanlarex.supporter.cinema.macro;

import java.io.Serializable;

public class Action implements Serializable
{
    private String _name = "";
    
    private final int _index;

    public Action(int index)
    {
        _index = index;
    }

    /**
     * Parts are joined with one space, so appendName("Lights") then appendName("Off") gives
     * "Lights Off". The first part gets no leading space because the name starts empty.
     */
    public void appendName(String newPart)
    {
        if(!"".equals(_name))
            _name = _name + " ";
        _name = _name + newPart;
    }
    
    public String getName()
    {
        return _name;
    }
    
    public int getIndex()
    {
        return _index;
    }

    public void setDevice(String device)
    {
        _device = device;
    }

    public String getDevice()
    {
        return _device;
    }

    public void setAction(String action)
    {
        _action = action;
    }
    
    public String getAction()
    {
        return _action;
    }

    public void setData(String data)
    {
        _data = data;
    }
    
    public String getData()
    {
        return _data;
    }

    @Override
    public String toString()
    {
        return "MacroAction: " + _name + ", Data: " + _data;
    }

    private String _device;
    private String _action;
    private String _data;
}
