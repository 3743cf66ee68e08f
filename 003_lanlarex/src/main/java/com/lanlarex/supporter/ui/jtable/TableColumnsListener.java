/*
 * Callback that ResizeColumnListener fires when a column's preferred width changes.
 */
package com.lanlarex.supporter.ui.jtable;

import java.util.EventObject;

public interface TableColumnsListener {
   void columnWidthChanged(EventObject event);
}
