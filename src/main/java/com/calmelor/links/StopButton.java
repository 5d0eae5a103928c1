package com.calmelor.links;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Stop button; the mediator stops the crawl and ends the crawlers.
 */
class StopButton extends JButton implements ActionListener {
    private Mediator mediator;

    public StopButton(Mediator med) {
        super("Stop");
        med.register(this);
        mediator = med;
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        mediator.action(this);
    }
}
