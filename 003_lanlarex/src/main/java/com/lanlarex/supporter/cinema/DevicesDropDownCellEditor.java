/*
 * Table cell editor that shows an editable combo box built from a list of choices and remembers
 * newly typed values. Each edit builds a fresh combo box from the current choices. When editing
 * stops, a value not already in that box's model is appended to the list, so later edits offer it.
 */
package com.lanlarex.supporter.cinema;

import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class DevicesDropDownCellEditor extends AbstractCellEditor implements TableCellEditor {

    private JComboBox comboBox;
    private ArrayList<String> comboBoxChoices = new ArrayList<>();

    public void updateDevices(ArrayList<Device> choices) {
        this.comboBoxChoices.clear();
    }

    @Override
    public JComponent getTableCellEditorComponent(JTable table, Object item, boolean isSelected, int row, int column) {
        comboBox = new JComboBox(comboBoxChoices.toArray());
        comboBox.setEditable(true);
        if (item != null) {
            comboBox.setSelectedItem(item);
        }
        return comboBox;
    }

    @Override
    public Object getCellEditorValue() {
        // Reads the editor's text rather than the selected item, so typed text matching no choice
        // is still returned.
        return comboBox.getEditor().getItem();
    }

    @Override
    public boolean stopCellEditing() {
        // Relies on getTableCellEditorComponent having run first, since comboBox is only created
        // there.
        DefaultComboBoxModel comboModel = (DefaultComboBoxModel) comboBox.getModel();
        Object editingValue = getCellEditorValue();

        if (editingValue == null) {
            return super.stopCellEditing();
        }

        int selectedIndex = comboModel.getIndexOf(editingValue);

        if (selectedIndex != -1) {
            return super.stopCellEditing();
        }

        comboBoxChoices.add((String) editingValue);
        return super.stopCellEditing();
    }
}
