/*
 * Coordinates the window's components: each one registers itself, and each user or model event
 * arrives as an action overload chosen by the argument's type. Fields stay null until their
 * component registers, so init and every action need the whole window to be built first. start()
 * works as a toggle over the model's state, and stop() resets the controls for a new crawl.
 */
package com.calmelor.links;

import java.net.MalformedURLException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Mediator {
    private StopButton stopButton;
    private StartButton startButton;
    private LinkTableModel linkTableModel;
    private AddressField addressField;
    private LinkTable linkTable;
    private EntryPanel entryPanel;
    private MainFrame mainFrame;
    private PropertiesButton propertiesButton;
    private ThreadSpinnerPanel threadSpinnerPanel;
    private TableSorter tableSorter;
    private RecurseSpinnerPanel recurseSpinnerPanel;

    public Mediator() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The Stop button also ends every crawler thread.
     */
    public void action(StopButton stopBtn) {
        stop(true);
    }

    /**
     * Re-enables the spinners and address field, switches the start button back and stops the
     * model. Crawler threads end only when stopCrawlers is true.
     */
    private void stop(boolean stopCrawlers) {
        threadSpinnerPanel.setEnabled(true);
        recurseSpinnerPanel.setEnabled(true);
        addressField.setEnabled(true);
        stopButton.setEnabled(false);
        startButton.setStartable();
        linkTableModel.stop();
        if (stopCrawlers) mainFrame.stopAllCrawlers();
    }

    public void action(StartButton startButton) {
        start();
    }

    /**
     * Applies the thread spinner's count first in every branch. A stopped model starts a new crawl
     * from the address field, and a paused one resumes. A running one pauses, and setStartable
     * lets the next click resume it.
     */
    private void start() {
        threadSpinnerPanel.setEnabled(false);
        mainFrame.setCrawlers(threadSpinnerPanel.getThreadCount());
        if (linkTableModel.isStoped()) {
            startButton.setPauseable();
            addressField.setEnabled(false);
            stopButton.setEnabled(true);
            try {
                linkTableModel.setStartURL(addressField.getText());
            } catch (MalformedURLException e) {
                // An invalid address shows an error dialog and resets the controls through
                // stop(true).
                JOptionPane.showMessageDialog(startButton, "Niepoprawny adres startowy", "Link Checker", JOptionPane.ERROR_MESSAGE);
                stop(true);
                return;
            }
            linkTableModel.start();
        } else if (linkTableModel.isPaused()) {
            startButton.setPauseable();
            linkTableModel.resume();
        } else {
            startButton.setStartable();
            addressField.setEnabled(false);
            stopButton.setEnabled(true);
            linkTableModel.pause();
        }
    }

    public void action(LinkTable lt) {
        int row = linkTable.getSelectedRow();
        if (row != -1) {
            // The selected row is a view index, so the sorter maps it to the model row before the
            // entry is shown.
            entryPanel.updateEntry(linkTableModel.getRowEntry(tableSorter.modelIndex(linkTable.getSelectedRow())));
        } else entryPanel.updateEntry(null);
    }

    /**
     * The model reports the end of a crawl from a crawler thread that holds the model's lock, so
     * stop(false) runs later on the event dispatch thread.
     */
    public void action(LinkTableModel lt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Crawler threads are kept. They block in getHref until the next start, which
                // resizes them to the spinner count.
                stop(false);
            }
        });
    }

    public void action(PropertiesButton pb) {
        if (!propertiesButton.isSelected()) entryPanel.setVisible(false);
        else entryPanel.setVisible(true);
    }

    /**
     * Confirming the address field acts like the Start button.
     */
    public void action(AddressField af) {
        start();
    }

    public void register(LinkTable linkTable) {
        this.linkTable = linkTable;
    }

    public void register(StopButton stopBtn) {
        stopButton = stopBtn;
    }

    public void register(StartButton startBtn) {
        startButton = startBtn;
    }

    public void register(LinkTableModel lt) {
        linkTableModel = lt;
    }

    public void register(AddressField addressField) {
        this.addressField = addressField;
    }

    public void register(EntryPanel entryPanel) {
        this.entryPanel = entryPanel;
    }

    public void register(PropertiesButton pb) {
        propertiesButton = pb;
    }

    public void register(MainFrame mf) {
        mainFrame = mf;
    }

    public void register(ThreadSpinnerPanel tsp) {
        threadSpinnerPanel = tsp;
    }

    public void register(TableSorter ts) {
        tableSorter = ts;
    }

    public void register(RecurseSpinnerPanel p) {
        recurseSpinnerPanel = p;
    }

    /**
     * Sets the state of a freshly built window; every component it touches must already be
     * registered.
     */
    public void init() {
        startButton.setStartable();
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        addressField.setEditable(true);
        addressField.setText("http://");
        entryPanel.updateEntry(null);
        propertiesButton.setSelected(true);
        entryPanel.setVisible(true);
        threadSpinnerPanel.setEnabled(true);
        recurseSpinnerPanel.setEnabled(true);
    }

    private void jbInit() throws Exception {
    }

    /**
     * The maximum recursion level that LinkTableModel.shouldParse accepts, read from the recursion
     * spinner.
     */
    public int getRecurseLevel() {
        return recurseSpinnerPanel.getRecurseCount();
    }
}
