/*
 * Shows a cut, copy and paste menu when a mouse event is the platform's popup trigger, then runs
 * the chosen action on the one text field it was built for. The constructor does not attach the
 * menu to the field, so the caller must add it as the field's mouse listener before it can appear.
 */
package com.calmelor.links;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Cut, copy and paste menu for a text field, shown on the popup trigger.
 */
class TextFieldPopupMenu extends JPopupMenu implements MouseListener, ActionListener {
    private JTextField textField;
    private JMenuItem cutItem = new JMenuItem("Wytnij");
    private JMenuItem copyItem = new JMenuItem("Kopiuj");
    private JMenuItem pasteItem = new JMenuItem("Wklej");

    public TextFieldPopupMenu(JTextField tf) {
        super();
        textField = tf;
        add(cutItem);
        add(copyItem);
        add(pasteItem);
        cutItem.addActionListener(this);
        copyItem.addActionListener(this);
        pasteItem.addActionListener(this);
    }

    /**
     * All three items share this listener, so the event source is compared by identity to pick the
     * action.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cutItem) textField.cut();
        else if (e.getSource() == copyItem) textField.copy();
        else if (e.getSource() == pasteItem) textField.paste();
    }

    public void mouseClicked(MouseEvent e) {
        checkShow(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Some platforms report the popup trigger on press and others on release, so press, release
     * and click are all checked.
     */
    public void mousePressed(MouseEvent e) {
        checkShow(e);
    }

    public void mouseReleased(MouseEvent e) {
        checkShow(e);
    }

    /**
     * Coordinates are relative to the component that got the event, so the menu opens at the
     * pointer.
     */
    public void checkShow(MouseEvent e) {
        if (e.isPopupTrigger()) show(e.getComponent(), e.getX(), e.getY());
    }
}
