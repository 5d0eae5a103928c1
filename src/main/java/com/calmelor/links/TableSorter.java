package com.calmelor.links;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorted view of a table model. A click on a column header sorts by that column, a second click on
 * the same column reverses the order. Model events are handed on on the event dispatch thread,
 * because the model fires them from crawler threads while holding its own lock.
 */
class TableSorter extends AbstractTableModel implements TableModelListener {
    private TableModel model;
    /**
     * Model row of each view row; null while unsorted.
     */
    private int[] indexes;
    private int sortColumn = -1;
    private boolean ascending = true;

    public TableSorter(TableModel tm, Mediator med) {
        model = tm;
        model.addTableModelListener(this);
        med.register(this);
    }

    public int getRowCount() {
        return (indexes == null) ? model.getRowCount() : indexes.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int col) {
        return model.getColumnName(col);
    }

    public Class getColumnClass(int col) {
        return model.getColumnClass(col);
    }

    public Object getValueAt(int row, int col) {
        return model.getValueAt(modelIndex(row), col);
    }

    public int modelIndex(int viewRow) {
        return (indexes == null) ? viewRow : indexes[viewRow];
    }

    public void setTableHeader(final JTableHeader header) {
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn == -1) return;
                int col = header.getColumnModel().getColumn(viewColumn).getModelIndex();
                ascending = (col == sortColumn) ? !ascending : true;
                sortColumn = col;
                sort();
                fireTableDataChanged();
            }
        });
    }

    /**
     * The column's values are copied first, so rows that crawlers change meanwhile cannot upset
     * the sort. Integer and String values compare naturally, null first.
     */
    private void sort() {
        final Object[] values = new Object[model.getRowCount()];
        Integer[] rows = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = model.getValueAt(i, sortColumn);
            rows[i] = new Integer(i);
        }
        Arrays.sort(rows, new Comparator() {
            public int compare(Object o1, Object o2) {
                Object v1 = values[((Integer) o1).intValue()];
                Object v2 = values[((Integer) o2).intValue()];
                int result;
                if (v1 == null) result = (v2 == null) ? 0 : -1;
                else if (v2 == null) result = 1;
                else result = ((Comparable) v1).compareTo(v2);
                return ascending ? result : -result;
            }
        });
        indexes = new int[rows.length];
        for (int i = 0; i < rows.length; i++) indexes[i] = rows[i].intValue();
    }

    public void tableChanged(final TableModelEvent e) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    tableChanged(e);
                }
            });
            return;
        }
        if (indexes == null) {
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        } else {
            sort();
            fireTableDataChanged();
        }
    }
}
