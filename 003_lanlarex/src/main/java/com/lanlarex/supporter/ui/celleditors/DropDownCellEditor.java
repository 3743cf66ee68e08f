/*
 * Edits a table cell with an editable combo box whose entries are display names, each mapped to a
 * value in an insertion-ordered map. When a cell starts editing, registered listeners get its row
 * and column first, then the box is made editable and preset to the cell's value. On commit, the
 * editor's text is turned back into its mapped value, or returned as typed when no entry has that
 * name. Opening the list also notifies the listeners.
 */
package com.lanlarex.supporter.ui.celleditors;

import java.util.LinkedHashMap;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

public class DropDownCellEditor extends AbstractCellEditor implements TableCellEditor, PopupMenuListener
{
    private final JComboBox _comboBox;
    /**
     * Insertion order matches the combo box item order, since both are filled together.
     */
    private final LinkedHashMap<String, Object> _pairs = new LinkedHashMap<String, Object>();
    private final DropDownCellEditorNotifier _cellEditorNotifier = new DropDownCellEditorNotifier();
    
    public DropDownCellEditor()
    {
        _comboBox = new JComboBox<>();
        _comboBox.addPopupMenuListener(this);
    }
    
    public void clearPairs()
    {
        _pairs.clear();
        _comboBox.removeAllItems();
    }
       
    /**
     * Adding a name twice replaces its value in the map but lists the name twice in the combo box.
     */
    public void addNameValuePair( String name, Object value)
    {
        _pairs.put(name, value);
        _comboBox.addItem(name);
    }
    
    /**
     * Unknown names, such as free text typed into the editable box, come back unchanged.
     */
    public Object getValue(String name)
    {
        if (_pairs.containsKey(name))
            return _pairs.get(name);
        return name;
    }
    
    public void addBeginCellEditorListener( DropDownCellEditorListener l)
    {
        _cellEditorNotifier.addEventListener(l);
    }

    @Override
    public JComponent getTableCellEditorComponent(JTable table, Object item, boolean isSelected, int row, int column)
    {
        System.out.println("getTableCellEditorComponent = " + table + " " + row + " " + column);

        // Listeners hear of the edit before the box is preset, so entries they change for this row
        // and column are in place when the item is selected.
        _cellEditorNotifier.notifyEditingStarted(new ChangeEvent(this), row, column);

        _comboBox.setEditable(true);
        if (null != item)
            _comboBox.setSelectedItem(item);
        
        return _comboBox;
    }
    
    public Object getCellEditorValue()
    {
        // Reads the editor's text rather than the selected item, so typed text is kept.
        Object value = _comboBox.getEditor().getItem();
        if (value instanceof String)
            return getValue((String)value);
        return value;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        _cellEditorNotifier.popupMenuWillBecomeVisible(new ChangeEvent(this));
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }
}
