package com.calmelor.links;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Pole adresu. Używa obiektu Mediator
 * do komunikacji między komponentami.
 *
 */
class AddressField extends JTextField implements ActionListener
{
    /** Obiekt med³uj¹cy pomiêdzy komponentami */
    private Mediator mediator;

    /**
     * Tworzy nowe pole adresu
     * @param med obiekt medi³uj¹cy
     */
    public AddressField(Mediator med)
    {
        super();
        // Registered with the mediator first. Enter then reports this field back to the same
        // mediator, which decides what the address triggers.
        med.register(this);
        mediator = med;
        addMouseListener(new TextFieldPopupMenu(this));
        addActionListener(this);
    }

    /**
     * Wywo³ywane po naciœniêciu klawisza Enter.
     */
    public void actionPerformed(ActionEvent e)
    {
        mediator.action(this);
    }
}
