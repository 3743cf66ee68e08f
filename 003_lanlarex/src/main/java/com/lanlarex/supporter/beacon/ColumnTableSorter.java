/*
 * Row sorter that lets callers register a comparator for each model column. getComparator returns
 * the registered comparator, or falls back to TableRowSorter's default.
 */
package com.lanlarex.supporter.beacon;

import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ColumnTableSorter extends TableRowSorter {

  private final Hashtable<Integer,Comparator<?>> _comparators;

  public ColumnTableSorter(TableModel model) {
    super(model);

    _comparators = new Hashtable<Integer,Comparator<?>>();
  }

  public void addTableColumnComparator(int column, Comparator<?> comparator) {
    // A second registration for the same column replaces the first.
    _comparators.put(column, comparator);
  }

  @Override
  public Comparator<?> getComparator(int column) {
    if (_comparators.containsKey(column)) {
      return _comparators.get(column);
    }

    return super.getComparator(column);
  }

}
