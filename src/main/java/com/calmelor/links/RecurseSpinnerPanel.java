/*
 * A panel with a label and a spinner for the recursion depth, which starts at 3. getRecurseCount
 * reads the spinner as an int. setEnabled switches the panel, the spinner and the label together.
 */
package com.calmelor.links;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Recursion depth for shouldParse, built like ThreadSpinnerPanel.
 */
class RecurseSpinnerPanel extends JPanel {
    JPanel jPanel4 = new JPanel(new BorderLayout());
    JLabel jLabel1 = new JLabel("G\u0142\u0119boko\u015b\u0107 rekursji");
    /**
     * Initial value 3, range 0 to 99, step 1. Because the model is built from ints, its values are
     * Integers.
     */
    JSpinner recurseSpinner = new JSpinner(new SpinnerNumberModel(3, 0, 99, 1));

    public RecurseSpinnerPanel(Mediator med) {
        super(new BorderLayout());
        // Raised etched border titled "Rekursja".
        this.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(165, 163, 151)), "Rekursja"));
        this.setMinimumSize(new Dimension(200, 28));
        this.setPreferredSize(new Dimension(200, 47));
        // WEST keeps the label and spinner at their preferred width on the left instead of
        // stretching them across the panel.
        this.add(jPanel4, BorderLayout.WEST);
        jPanel4.add(jLabel1, BorderLayout.CENTER);
        jPanel4.add(recurseSpinner, BorderLayout.EAST);
        jLabel1.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        recurseSpinner.setMinimumSize(new Dimension(35, 18));
        recurseSpinner.setPreferredSize(new Dimension(35, 18));
        // The panel is fully built before the mediator receives it.
        med.register(this);
    }

    public int getRecurseCount() {
        // The cast holds because this SpinnerNumberModel holds only Integer values.
        return ((Integer) recurseSpinner.getValue()).intValue();
    }

    /**
     * Disabling a JPanel does not disable its children, so the spinner and label are switched
     * explicitly.
     */
    public void setEnabled(boolean e) {
        super.setEnabled(e);
        recurseSpinner.setEnabled(e);
        jLabel1.setEnabled(e);
    }
}
