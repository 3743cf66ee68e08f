package com.lanlarex.supporter.beacon.dialogs;

import com.lanlarex.supporter.beacon.BeaconTableColumnModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
 * One checkbox per Beacon table column; a click shows or hides that column and saves the layout.
 */
public class SelectBeaconColumnsDialog extends JDialog {
    private final DefaultListModel<CheckListItem> _listModel = new DefaultListModel<>();
    private final JList<CheckListItem> _list = new JList<>(_listModel);
    private BeaconTableColumnModel _columnModel;

    public SelectBeaconColumnsDialog(Frame parent, boolean modal) {
        super(parent, "Select Columns", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        _list.setCellRenderer(new CheckboxListCellRenderer());
        _list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int index = _list.locationToIndex(e.getPoint());
                if (0 <= index) {
                    CheckListItem item = _listModel.get(index);
                    item.setSelected(!item.isSelected());
                    // the list is in view order; the column model takes model indexes
                    int modelIndex = ((TableColumn) item.getValue()).getModelIndex();
                    if (item.isSelected()) {
                        _columnModel.showColumn(modelIndex);
                    } else {
                        _columnModel.hideColumn(modelIndex);
                    }
                    _columnModel.save();
                    _list.repaint(_list.getCellBounds(index, index));
                }
            }
        });
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        add(new JScrollPane(_list), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public void setColumnModel(BeaconTableColumnModel columnModel) {
        _columnModel = columnModel;
        _listModel.clear();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn tableColumn = columnModel.getColumn(i);
            boolean visible = BeaconTableColumnModel.COLUMNS.get(tableColumn.getModelIndex()).Visible;
            _listModel.addElement(new CheckListItem(tableColumn, visible));
        }
        pack();
        setLocationRelativeTo(getParent());
    }
}
