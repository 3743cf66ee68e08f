package com.lanlarex.supporter.beacon.dialogs;

/**
 * A list entry with a checked flag; the value is the item it stands for (a TableColumn here).
 */
class CheckListItem {
    private final Object _value;
    private boolean _selected;

    CheckListItem(Object value, boolean selected) {
        _value = value;
        _selected = selected;
    }

    public Object getValue() {
        return _value;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }
}
