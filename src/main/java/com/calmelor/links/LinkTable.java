/*
 * Shows the rows of a table model in a single-selection JTable and keeps a Mediator informed about
 * them. The table registers itself with the mediator when built, then calls mediator.action
 * whenever the selection changes or a model update touches the selected row or a row next to it.
 * The first three view columns get their own renderers: a centered number, a status icon and a
 * response icon picked from LinkEntry's constants; String columns get a renderer that sets a
 * tooltip and installs a right-click copy menu on the table. Header tooltips come from
 * columnToolTips, looked up by model column.
 */
package com.calmelor.links;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Displays link entries with icons for their status and server response.
 */
class LinkTable extends JTable {
    private TableModel tableModel;

    private Mediator mediator;

    /**
     * One tip per model column, in model order, since the header indexes this array by model
     * index.
     */
    protected String[] columnToolTips = {"Ilośc stron na których pojawił sie adres", "Status",
            "Odpowiedz serwera",
            "Adres dokumentu", "Opis adresu na stronie" };

    public LinkTable(TableModel tm, Mediator med) {

        mediator = med;
        // The mediator field is assigned before setModel, so tableChanged already sees it while
        // the new model is installed.
        med.register(this);
        tableModel = tm;
        setModel(tm);

        setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        TableColumn col;
        // Columns are looked up by their header name, so the first three column names need to be
        // distinct.
        col = getColumn(getColumnName(0));
        col.setCellRenderer(new ReffererNoCellRenderer());
        col.setPreferredWidth(27);
        col.setMaxWidth(20000);
        col.setMinWidth(20);

        col = getColumn(getColumnName(1));
        col.setCellRenderer(new EntryStatusCellRenderer());
        col.setPreferredWidth(20);
        col.setMaxWidth(2000);
        col.setMinWidth(20);
        col = getColumn(getColumnName(2));
        col.setCellRenderer(new EntryResponseCellRenderer());
        col.setPreferredWidth(20);
        col.setMaxWidth(2000);
        col.setMinWidth(20);

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Covers every column whose class is String.
        setDefaultRenderer(String.class, new ToolTipTextCellRenderer());

    }

    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        // Covers any call that arrives before the field is assigned, as events raised inside the
        // JTable constructor do.
        if (mediator != null)
            mediator.action(this);
    }

    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        if (mediator == null)
            return;
        int rowSelected = getSelectedRow();
        if (rowSelected == -1)
            return;
        // The range is widened by one row on each side: an update of rows 3 to 5 notifies the
        // mediator when row 2, 3, 4, 5 or 6 is selected.
        if (rowSelected >= e.getFirstRow() - 1 && rowSelected <= e.getLastRow() + 1) {
            mediator.action(this);
        }
    }

    protected JTableHeader createDefaultTableHeader() {
        return new JTableHeader(columnModel) {
            public String getToolTipText(MouseEvent e) {
                Point p = e.getPoint();
                int index = columnModel.getColumnIndexAtX(p.x);
                // Converts the view column under the pointer to its model index, so dragging
                // columns into a new order keeps each tip with its own column.
                int realIndex = columnModel.getColumn(index).getModelIndex();

                return columnToolTips[realIndex];
            }
        };
    }

    /**
     * Only centers the value; text and colors come from DefaultTableCellRenderer.
     */
    private class ReffererNoCellRenderer extends DefaultTableCellRenderer {
        public ReffererNoCellRenderer() {
            setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            setHorizontalTextPosition(SwingConstants.CENTER);
        }
    }

    private class ToolTipTextCellRenderer extends DefaultTableCellRenderer implements GetText {

        /**
         * One renderer instance serves every String cell, so this holds the value of the cell
         * rendered last, not necessarily the one under the pointer.
         */
        Object value = null;

        /**
         * Added to the table on the first render: the renderer itself never receives mouse events.
         */
        CopyPopupMenu popupMenu;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            // super sets text, colors and border from the table before the tooltip is replaced
            // below.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            this.value = value;
            // The menu is created once, on the first render, and registered on the table rather
            // than on the renderer.
            if (popupMenu == null) table.addMouseListener(popupMenu = new CopyPopupMenu());
            // Text cut off by a narrow column can still be read in full from the tooltip.
            setToolTipText(value != null ? value.toString() : null);
            return this;
        }

        public String getText() {
            if (value != null)
                return value.toString();
            else
                return "";
        }

        private class CopyPopupMenu extends JPopupMenu implements MouseListener, ActionListener {
            private JMenuItem copyItem = new JMenuItem();

            /**
             * Until a popup trigger arrives, Copy reads from the renderer, that is, the value
             * rendered last.
             */
            private GetText selectedField = ToolTipTextCellRenderer.this;

            public CopyPopupMenu() {
                copyItem.setText("Kopuj");
                add(copyItem);
                copyItem.addActionListener(this);
            }

            public CopyPopupMenu(GetText c) {
                selectedField = c;
            }

            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == copyItem && selectedField != null) {
                    // The StringSelection serves as both the clipboard contents and its owner.
                    StringSelection ss = new StringSelection(selectedField.getText());
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
                }
            }

            public void mouseClicked(MouseEvent e) {
                checkShow(e);
            }

            public void mouseEntered(MouseEvent e) {

            }

            public void mouseExited(MouseEvent e) {

            }

            /**
             * Depending on the platform the popup trigger comes with the press or with the
             * release, so press, release and click all go through checkShow.
             */
            public void mousePressed(MouseEvent e) {
                checkShow(e);
            }

            public void mouseReleased(MouseEvent e) {
                checkShow(e);

            }

            public void checkShow(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // The cast below holds because getTableCellRendererComponent adds this
                    // listener to a JTable only.
                    Component c = e.getComponent();
                    // The menu listens on the table, so Copy takes the text of the clicked cell.
                    JTable table = (JTable) c;
                    // The final local is captured by the anonymous GetText, so Copy gets the value
                    // read at click time even if the table changes afterwards.
                    final Object o = table.getValueAt(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()));
                    selectedField = new GetText() {
                        public String getText() {
                            return o != null ? o.toString() : "";
                        }
                    };
                    // Shown at the click point, in the table's coordinates.
                    show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * Lets the copy action read text either from the renderer or from a captured cell value.
     */
    private interface GetText {
        public String getText();
    }

    /**
     * Draws the status column as a centered icon on a JPanel; the icon is chosen in
     * getTableCellRendererComponent and painted in paint.
     */
    private class EntryStatusCellRenderer extends JPanel implements TableCellRenderer {
        private ImageIcon stopIcon;

        private ImageIcon startIcon;

        private ImageIcon pauseIcon;

        private ImageIcon errorIcon;

        private ImageIcon parsingIcon;

        private Color unselectedForeground;

        private Color unselectedBackground;

        private Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        private ImageIcon icon;

        /**
         * Images load from the classpath root through MainFrame's class; a missing image leaves
         * its icon null, and paint then draws only background and border.
         */
        public EntryStatusCellRenderer() {
            super();
            setOpaque(true);
            setBorder(noFocusBorder);

            URL imageURL;

            imageURL = MainFrame.class.getResource("/resources/img_stop.gif");
            if (imageURL != null) {
                stopIcon = new ImageIcon(imageURL);
            }
            imageURL = MainFrame.class.getResource("/resources/img_start.gif");
            if (imageURL != null) {
                startIcon = new ImageIcon(imageURL);
            }
            imageURL = MainFrame.class.getResource("/resources/img_pause.gif");
            if (imageURL != null) {
                pauseIcon = new ImageIcon(imageURL);
            }
            imageURL = MainFrame.class.getResource("/resources/img_error.gif");
            if (imageURL != null) {
                errorIcon = new ImageIcon(imageURL);
            }
            imageURL = MainFrame.class.getResource("/resources/img_parsing.gif");
            if (imageURL != null) {
                parsingIcon = new ImageIcon(imageURL);
            }
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // Selection and focus are handled as DefaultTableCellRenderer does: selection colors,
            // a focus border, and focus colors only for editable cells.
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground((unselectedForeground != null) ? unselectedForeground : table.getForeground());
                super.setBackground((unselectedBackground != null) ? unselectedBackground : table.getBackground());
            }

            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                setBorder(noFocusBorder);
            }

            Object o;
            // The value is read again from the table by row and column rather than taken from the
            // value parameter.
            if ((o = table.getValueAt(row, column)) instanceof Integer) {
                int i = ((Integer) o).intValue();
                // Maps 0 to pause, 1 to start, 2 to parsing and 3 to stop; any other value gets
                // the error icon.
                switch (i) {
                    case LinkEntry.NOT_CHECKED:
                        icon = pauseIcon;
                        break;
                    case LinkEntry.CHECKING:
                        icon = startIcon;
                        break;
                    case LinkEntry.PARSING:
                        icon = parsingIcon;
                        break;
                    case LinkEntry.CHECKED:
                        icon = stopIcon;
                        break;
                    default:
                        icon = errorIcon;
                }
                setToolTipText(LinkEntry.getStatusDescription(i));
            }
            return this;
        }

        public void paint(Graphics g) {
            super.paint(g);
            if (icon != null) {
                // Centers the icon: a 20-pixel-wide cell with a 16-pixel icon puts it at x = 2.
                icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2,
                        (getHeight() - icon.getIconHeight()) / 2);
            }

        }
    }

    /**
     * Draws the response column the same way as the status renderer, with icons chosen from code
     * ranges.
     */
    private class EntryResponseCellRenderer extends JPanel implements TableCellRenderer {
        private ImageIcon okIcon;

        private ImageIcon errorIcon;

        private ImageIcon warningIcon;

        private ImageIcon otherSiteIcon;

        private ImageIcon questionIcon;

        private Color unselectedForeground;

        private Color unselectedBackground;

        private Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        private ImageIcon icon;

        public EntryResponseCellRenderer() {
            super();
            setOpaque(true);
            setBorder(noFocusBorder);

            URL imageURL;

            imageURL = MainFrame.class.getResource("/resources/img_ok.gif");
            if (imageURL != null) {
                okIcon = new ImageIcon(imageURL);
            }
            imageURL = MainFrame.class.getResource("/resources/img_error.gif");
            if (imageURL != null) {
                errorIcon = new ImageIcon(imageURL);
            }
            imageURL = MainFrame.class.getResource("/resources/img_warning.gif");
            if (imageURL != null) {
                warningIcon = new ImageIcon(imageURL);
            }
            imageURL = MainFrame.class.getResource("/resources/img_other_site.gif");
            if (imageURL != null) {
                otherSiteIcon = new ImageIcon(imageURL);
            }
            imageURL = MainFrame.class.getResource("/resources/img_question.gif");
            if (imageURL != null) {
                questionIcon = new ImageIcon(imageURL);
            }
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground((unselectedForeground != null) ? unselectedForeground : table.getForeground());
                super.setBackground((unselectedBackground != null) ? unselectedBackground : table.getBackground());
            }

            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                setBorder(noFocusBorder);
            }

            Object o;
            if ((o = table.getValueAt(row, column)) instanceof Integer) {

                int i = ((Integer) o).intValue();

                // Order matters because 0 and -1 lie inside the error range below and must be
                // caught first. Examples: -2 to -5, the error constants, get the error icon; 1
                // (OTHER_PROTOCOL) a warning; 204 ok; 302 a warning; 404 an error; -250 the
                // other-site icon; 500 or -404 fall to the last branch and get a warning.
                if (i == 0)
                    icon = null;
                else if (i == LinkEntry.MALLFORMED_URL)
                    icon = questionIcon;
                else if (i <= 0 && i > -100)
                    icon = errorIcon;
                else if (i > 0 && i < 100)// 1=LinkEntry.OTHER_PROTOCOL
                    icon = warningIcon;
                else if (i >= 200 && i < 300)
                    icon = okIcon;
                else if (i >= 300
                        && i < 400)
                    icon = warningIcon;
                else if (i >= 400
                        && i < 500)
                    icon = errorIcon;
                else if (i > -300
                        && i <= -200)
                    icon = otherSiteIcon;
                else
                    icon = warningIcon;

                // The tooltip text comes from getErrorDesctiption, so 404 gets its own text while
                // 503 gets the generic HTTP line.
                setToolTipText(LinkEntry.getErrorDesctiption(i));
            }
            return this;
        }

        public void paint(Graphics g) {
            super.paint(g);

            // Nothing is drawn for code 0, since icon is null then.
            if (icon != null)
                icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2,
                        (getHeight() - icon.getIconHeight()) / 2);
        }
    }

}
