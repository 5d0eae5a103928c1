/*
 * Builds the options tab: the two spinner panels sit side by side at the top, the exclusion table
 * fills the centre in a scroll pane, and a row for adding entries sits below it. The Add button
 * turns the typed text into a URL and passes it to HrefExclude with the two check box states. If
 * the text is not a valid URL, an error dialog appears and nothing is added. One DeleteButtonCell
 * both paints and edits the delete column. A click on its button removes the row it was opened on.
 */
package com.calmelor.links;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The "Opcje" tab: thread count, recursion depth and the list of addresses excluded from parsing.
 */
class OptionPanel extends JPanel {
    /**
     * Shared with DeleteButtonCell and the Add listener, which change the exclusion list only
     * through this object.
     */
    private HrefExclude hrefExclude;
    ThreadSpinnerPanel threadSpinnerPanel;
    RecurseSpinnerPanel recurseSpinnerPanel;
    JPanel spinnerPanel = new JPanel(new GridLayout(1, 2));
    JPanel excludePanel = new JPanel(new BorderLayout());
    JTable excludeTable;
    JScrollPane jScrollPane = new JScrollPane();
    JPanel addPanel = new JPanel();
    JLabel addressLabel = new JLabel("Adres");
    JTextField addressField = new JTextField(25);
    JCheckBox subPagesBox = new JCheckBox("Podstrony");
    JCheckBox strictBox = new JCheckBox("Dok\u0142adnie");
    JButton addButton = new JButton("Dodaj");

    public OptionPanel(HrefExclude e, Mediator med) {
        hrefExclude = e;
        // Both spinner panels register themselves with the mediator.
        threadSpinnerPanel = new ThreadSpinnerPanel(med);
        recurseSpinnerPanel = new RecurseSpinnerPanel(med);
        // The table's model is hrefExclude itself, so the table has no separate copy of the rows
        // to keep in step.
        excludeTable = new JTable(hrefExclude);
        try {
            // If building the layout throws, the trace is printed and the panel stays partly
            // built.
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        setLayout(new BorderLayout());
        DeleteButtonCell deleteCell = new DeleteButtonCell();
        // Any column whose class is JButton gets this cell. A separate button is used for
        // painting, so the painted cells never share a component with the live editor.
        excludeTable.setDefaultRenderer(JButton.class, deleteCell);
        excludeTable.setDefaultEditor(JButton.class, deleteCell);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Both flags are read at click time and stay set afterwards. A second entry
                    // therefore inherits them unless the boxes are cleared.
                    hrefExclude.add(new URL(addressField.getText()), subPagesBox.isSelected(), strictBox.isSelected());
                } catch (MalformedURLException mue) {
                    // Raised for text that has no known protocol, such as "zly adres". The list is
                    // left unchanged.
                    JOptionPane.showMessageDialog(OptionPanel.this, "Niepoprawny adres", "Link Checker", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        add(spinnerPanel, BorderLayout.NORTH);
        add(excludePanel, BorderLayout.CENTER);
        spinnerPanel.add(threadSpinnerPanel);
        spinnerPanel.add(recurseSpinnerPanel);
        excludePanel.add(jScrollPane, BorderLayout.CENTER);
        excludePanel.add(addPanel, BorderLayout.SOUTH);
        jScrollPane.getViewport().add(excludeTable, null);
        addPanel.add(addressLabel);
        addPanel.add(addressField);
        addPanel.add(subPagesBox);
        addPanel.add(strictBox);
        addPanel.add(addButton);
    }

    /**
     * Renderer and editor of the delete column: a click on the button stops editing and removes
     * the row.
     */
    private class DeleteButtonCell extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {
        private JButton renderButton = new JButton("Usu\u0144");
        private JButton editButton = new JButton("Usu\u0144");
        /**
         * Set when the table asks for the editor and read when the button is clicked, so a click
         * removes the row that editing started on.
         */
        private int row;

        public DeleteButtonCell() {
            editButton.addActionListener(this);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return renderButton;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            this.row = row;
            return editButton;
        }

        public Object getCellEditorValue() {
            // JTable hands this null to the model's setValueAt when editing stops.
            return null;
        }

        public void actionPerformed(ActionEvent e) {
            // Editing is stopped first so that the table drops its editor before the model loses
            // the row under it.
            fireEditingStopped();
            hrefExclude.removeRow(row);
        }
    }
}
