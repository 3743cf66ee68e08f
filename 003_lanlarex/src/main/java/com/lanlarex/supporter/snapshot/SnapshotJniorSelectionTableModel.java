/*
 * Adds a Last Snapshot Time column after the inherited columns of the JNIOR selection table. The
 * column is filled from the time that JniorsConfig stores for each serial number.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.supporter.JniorsConfig;
import com.lanlarex.supporter.SelectedJniorItem;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionTableModel;

import java.util.Date;

public class SnapshotJniorSelectionTableModel extends JniorSelectionTableModel {
  public static final int LAST_SNAPSHOT_TIME_INDEX = 6;

  private final int _startingColumn;

  public SnapshotJniorSelectionTableModel() {
    // Read before addColumn runs, so it holds the index of the added column; every lower index is
    // answered by the parent.
    _startingColumn = super.getColumnCount();
    super.addColumn("Last Snapshot Time", 512);
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    if(_startingColumn > columnIndex) {
      return super.getValueAt(rowIndex, columnIndex);
    }

    SelectedJniorItem selectedJniorItem = _rowData.get(rowIndex);
    JniorInfo jniorInfo = selectedJniorItem.getJniorInfo();

    // The added column matches here only when its index equals LAST_SNAPSHOT_TIME_INDEX, which
    // holds when the parent has six columns; any other index falls to default.
    switch(columnIndex) {
      case LAST_SNAPSHOT_TIME_INDEX:
        long lastSnapshotTime = JniorsConfig.getLastSnapshotTime(jniorInfo.SerialNumber);
        // A stored time of 0 means no snapshot has been recorded, so the cell is left empty.
        if (0 == lastSnapshotTime) {
          return "";
        }
        Date date = new Date(lastSnapshotTime);
        return date.toString();
      default:
        return "";
    }
  }
}
