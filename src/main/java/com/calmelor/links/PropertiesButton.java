/*
 * Toggle button that registers with the mediator and hands each of its clicks to mediator.action.
 */
package com.calmelor.links;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

/**
 * Shows or hides the entry panel, following isSelected().
 */
class PropertiesButton extends JToggleButton implements ActionListener {
    private Mediator mediator;

    public PropertiesButton(Mediator med) {
        super("W\u0142a\u015bciwo\u015bci");
        med.register(this);
        mediator = med;
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        mediator.action(this);
    }
}
