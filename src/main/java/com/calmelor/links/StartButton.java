package com.calmelor.links;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Start button. The mediator uses it as a three-way toggle: start, pause and resume.
 */
class StartButton extends JButton implements ActionListener {
    private Mediator mediator;

    public StartButton(Mediator med) {
        super();
        med.register(this);
        mediator = med;
        addActionListener(this);
    }

    public void setStartable() {
        setText("Start");
    }

    public void setPauseable() {
        setText("Pauza");
    }

    public void actionPerformed(ActionEvent e) {
        mediator.action(this);
    }
}
