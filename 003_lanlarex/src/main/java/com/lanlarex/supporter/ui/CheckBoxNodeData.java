/*
 * Mutable holder that pairs any object with a checked flag. Its text is the object's toString, so
 * a null object makes getText and toString throw NullPointerException.
 */
package com.lanlarex.supporter.ui;

public class CheckBoxNodeData {
    private Object _object;
    private boolean _checked;

    public CheckBoxNodeData(Object object, boolean checked) {
        this._object = object;
        this._checked = checked;
    }

    public boolean isChecked() {
        return _checked;
    }

    public void setChecked(boolean checked) {
        this._checked = checked;
    }

    public String getText() {
        return _object.toString();
    }

    public Object getObject() {
        return _object;
    }

    public void setObject(Object object) {
        this._object = object;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + getText() + ", " + _checked + "]";
    }
}
