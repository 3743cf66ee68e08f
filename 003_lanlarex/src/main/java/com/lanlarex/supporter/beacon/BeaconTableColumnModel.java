/*
 * Keeps the beacon table's columns in step with the static COLUMNS list and the saved column
 * settings. As each column is added, its ColumnInfo is overlaid with any saved visibility, width
 * and position, and the column is shown or hidden and moved to match. Columns are hidden by
 * clamping their widths to zero rather than removing them, so they keep their place. save writes
 * the current view order, visibility and recorded widths back to the config. COLUMNS is static, so
 * its state is shared by every instance.
 */
package com.lanlarex.supporter.beacon;

import com.lanlarex.supporter.config.BeaconTableConfig;
import com.lanlarex.supporter.ui.jtable.ColumnInfo;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.json.JSONObject;

public class BeaconTableColumnModel extends DefaultTableColumnModel {

    /**
     * Lowest width a shown column may be dragged to.
     */
    private static final int MIN_WIDTH = 15;

    /**
     * List position must equal the table model's column index, because every lookup here indexes
     * COLUMNS by model index.
     */
    public static final ArrayList<ColumnInfo> COLUMNS = new ArrayList<>(Arrays.asList(
            new ColumnInfo("Serial Number", 96),
            new ColumnInfo("Hostname", 228),
            new ColumnInfo("IP Address", 96),
            new ColumnInfo("OS Version", 96),
            new ColumnInfo("Model", 80),
            new ColumnInfo("Subnet Mask", 128),
            new ColumnInfo("MAC Address", 160),
            new ColumnInfo("Boot Time", 224),
            new ColumnInfo("Last Announced", 224),
            new ColumnInfo("Message", 80),
            new ColumnInfo("Status", 1024)
    ));

    /**
     * Saved settings are keyed by column name and loaded once, in the constructor.
     */
    private JSONObject _columnsJson = null;

    public BeaconTableColumnModel() {
        _columnsJson = BeaconTableConfig.getBeaconColumnInfo();
    }

    @Override
    public void addColumn(TableColumn tableColumn) {
        // The column is added first so that getColumnByModelIndex can find it when it is shown or
        // hidden below.
        super.addColumn(tableColumn);

        // Get column index
        int columnIndex = tableColumn.getModelIndex();

        // Use column index to get ColumnInfo
        ColumnInfo columnInfo = COLUMNS.get(columnIndex);
        // The default position is the model index, unless a saved Index replaces it.
        columnInfo.Index = columnIndex;

        // Overwrite ColumnInfo from saved settings
        if (_columnsJson.has(columnInfo.Name)) {
            // A saved entry must hold Visible and Width, or org.json throws a JSONException; Index
            // is optional.
            JSONObject columnJson = _columnsJson.getJSONObject(columnInfo.Name);

            columnInfo.Visible = columnJson.getBoolean("Visible");
            columnInfo.Width = columnJson.getInt("Width");

            if (columnJson.has("Index")) {
                columnInfo.Index = columnJson.getInt("Index");
            }
        }

        if (columnInfo.Visible) {
            showColumn(columnIndex);
        }
        else {
            hideColumn(columnIndex);
        }

        // Move column to saved index
        if (columnInfo.Index < super.getColumnCount()) {
            // Columns arrive in model order and are appended, so the new one sits at view index
            // columnIndex. It is moved only when its saved slot already exists: model column 2
            // saved at Index 0 moves to the front, but one saved at Index 5 stays put while only
            // three columns exist.
            super.moveColumn(columnIndex, columnInfo.Index);
        }

    }

    public int getMinimumWidth() {
        // Sums the widths at the first four view positions; hidden columns add 0. At their listed
        // widths, the default first four give 96 + 228 + 96 + 96 = 516.
        int minimumWidth = 0;

        // Sum the widths of the first four columns
        for (int i = 0; (i < super.getColumnCount()) && (i <= 3); i++) {
            TableColumn column = super.getColumn(i);
            minimumWidth += column.getWidth();
        }

        return minimumWidth;
    }

    /**
     * A search by model index is needed because moves make view order differ from model order.
     */
    private TableColumn getColumnByModelIndex(int modelIndex) {
        for (int i = 0; i < super.getColumnCount(); i++) {
            TableColumn column = super.getColumn(i);
            if (column.getModelIndex() == modelIndex) {
                return column;
            }
        }
        return null;
    }

    public void hideColumn(int columnIndex) {
        ColumnInfo columnInfo = COLUMNS.get(columnIndex);
        columnInfo.Visible = false;

        TableColumn tableColumn = getColumnByModelIndex(columnIndex);
        // Zeroing the minimum, maximum and preferred widths makes the column take no space, while
        // ColumnInfo.Width is left as it was so showColumn can restore it.
        tableColumn.setMinWidth(0);
        tableColumn.setMaxWidth(0);
        tableColumn.setPreferredWidth(0);
    }

    public void showColumn(int columnIndex) {
        ColumnInfo columnInfo = COLUMNS.get(columnIndex);
        columnInfo.Visible = true;

        TableColumn tableColumn = getColumnByModelIndex(columnIndex);
        tableColumn.setMinWidth(MIN_WIDTH);
        tableColumn.setMaxWidth(Integer.MAX_VALUE);
        tableColumn.setPreferredWidth(columnInfo.Width);
    }

    /**
     * Only records the width in ColumnInfo; the table column itself is not resized, and the value
     * is persisted on the next save.
     */
    public void setWidth(int columnIndex, int width) {
        ColumnInfo columnInfo = COLUMNS.get(columnIndex);
        columnInfo.Width = width;
    }

    public void save() {
        // The saved config is replaced as a whole, with one entry per column and Index set to its
        // current view position.
        JSONObject columnsJson = new JSONObject();

        for (int i = 0; i < super.getColumnCount(); i++) {
            TableColumn tableColumn = super.getColumn(i);
            ColumnInfo columnInfo = COLUMNS.get(tableColumn.getModelIndex());

            JSONObject columnJson = new JSONObject();
            columnJson.put("Name", columnInfo.Name);
            columnJson.put("Visible", columnInfo.Visible);
            columnJson.put("Width", columnInfo.Width);
            columnJson.put("Index", i);

            // Entries are keyed by header text, and addColumn looks them up by ColumnInfo.Name, so
            // the two must match for the saved settings to be found.
            columnsJson.put(tableColumn.getHeaderValue().toString(), columnJson);
        }

        BeaconTableConfig.setBeaconColumnInfo(columnsJson);
    }

}
