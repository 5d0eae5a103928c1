/*
 * Builds the main window and owns the crawler threads. Field initializers create one Mediator
 * first and pass it to the model, buttons, address field and panels. The constructor then links
 * the model to the stats label, and to the table through a sorter, lays out the window and calls
 * mediator.init() once everything is built. The mediator calls back stopAllCrawlers and
 * setCrawlers to change how many HrefCrawler threads pull work from the shared LinkTableModel.
 */
package com.calmelor.links;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MainFrame extends JFrame {
    /**
     * Created before the fields below that take it as a constructor argument, since field
     * initializers run in declaration order.
     */
    Mediator mediator = new Mediator();
    BorderLayout borderLayout1 = new BorderLayout();
    HrefExclude hrefExclude = new HrefExclude();
    LinkTableModel linkTableModel = new LinkTableModel(hrefExclude, mediator);
    LinkTable linkTable;
    JScrollPane jScrollPane = new JScrollPane();
    JPanel statusPanel = new JPanel();
    JLabel statusLabel = new JLabel();
    TitledBorder titledBorder1;
    Border border1;
    StatsLabel statsLabel = new StatsLabel();
    Border border2;
    Border border3;
    TitledBorder titledBorder2;
    JPanel MenuPanel = new JPanel();
    Box box1;
    GridLayout gridLayout1 = new GridLayout();
    JToolBar jToolBar1 = new JToolBar();
    JLabel addressLabel = new JLabel();
    AddressField addressText = new AddressField(mediator);
    JToolBar jToolBar2 = new JToolBar();
    ImageIcon startIcon;
    StartButton startButton = new StartButton(mediator);
    StopButton stopButton = new StopButton(mediator);
    JToggleButton propertiesButton = new PropertiesButton(mediator);
    BorderLayout borderLayout2 = new BorderLayout();
    Border border4;
    JTabbedPane jTabbedPane = new JTabbedPane();
    Border border5;
    Border border6;
    Border border7;
    JPanel resultPanel = new JPanel();
    BorderLayout borderLayout4 = new BorderLayout();
    EntryPanel entryPanel = new EntryPanel(mediator);

    /**
     * HrefCrawler objects whose threads were started here, oldest first.
     */
    private LinkedList crawlerList = new LinkedList();
    OptionPanel optionPanel = new OptionPanel(hrefExclude, mediator);

    /**
     * The address goes to the address field, which Start reads; an invalid address is ignored
     * here, leaving the start URL unset.
     */
    public MainFrame(String start_href) {
        this();
        addressText.setText(start_href);
        try {
            linkTableModel.setStartURL(start_href);
        } catch (MalformedURLException e) {
        }
    }

    public MainFrame() {
        linkTableModel.addStatsListener(statsLabel);
        TableSorter sorter;
        // The sorter wraps the model, so table row indexes are view indexes that the mediator maps
        // back through the sorter.
        sorter = new TableSorter(linkTableModel, mediator);
        linkTable = new LinkTable(sorter, mediator);
        sorter.setTableHeader(linkTable.getTableHeader());
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        try {
            // A layout failure is only printed; the window is still sized and shown.
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.setSize(700, 500);
        this.setTitle("Link Checker - Jan Nowak");
        this.setLocationRelativeTo(null);
        // Start and stop reach this frame through the mediator, so it registers before any user
        // action can arrive.
        mediator.register(this);
        this.setVisible(true);
        // Runs last, after every component has registered, and sets the initial button, field and
        // panel states.
        mediator.init();
    }

    /**
     * The status bar at the bottom holds the stats and status labels. The top carries the address
     * toolbar and the start, stop and properties buttons. The tabbed pane in the centre has a
     * results tab, with the table beside the entry panel, and an options tab.
     */
    void jbInit() throws Exception {
        titledBorder1 = new TitledBorder("");
        border1 = BorderFactory.createLineBorder(new Color(236, 233, 216), 1);
        border2 = BorderFactory.createCompoundBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(165, 163, 151)), BorderFactory.createEmptyBorder(0, 3, 0, 3));
        border3 = BorderFactory.createEmptyBorder(0, 3, 0, 3);
        titledBorder2 = new TitledBorder("");
        box1 = Box.createHorizontalBox();
        border4 = BorderFactory.createEmptyBorder(0, 0, 0, 5);
        border5 = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        border6 = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        border7 = BorderFactory.createEmptyBorder(3, 6, 3, 6);
        getContentPane().setLayout(borderLayout1);
        statusLabel.setBorder(border3);
        statusLabel.setHorizontalAlignment(SwingConstants.LEADING);
        statusLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        statusLabel.setVerticalAlignment(SwingConstants.CENTER);
        statusPanel.setLayout(gridLayout1);
        statusPanel.setBorder(border1);
        statusPanel.setDebugGraphicsOptions(0);
        addressLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        addressLabel.setText("Adres");
        MenuPanel.setBorder(border4);
        MenuPanel.setDebugGraphicsOptions(0);
        MenuPanel.setLayout(borderLayout2);
        jToolBar1.setDoubleBuffered(false);
        jToolBar1.setFloatable(false);
        jToolBar2.setMargin(new Insets(0, 0, 0, 0));
        jToolBar2.setFloatable(false);
        resultPanel.setLayout(borderLayout4);
        jTabbedPane.setToolTipText("");
        getContentPane().add(statusPanel, BorderLayout.SOUTH);
        getContentPane().add(MenuPanel, BorderLayout.NORTH);
        statusPanel.add(box1, null);
        box1.add(statsLabel, null);
        box1.add(statusLabel, null);
        jToolBar1.add(addressLabel, null);
        jToolBar1.add(addressText, null);
        MenuPanel.add(jToolBar1, BorderLayout.CENTER);
        MenuPanel.add(jToolBar2, BorderLayout.EAST);
        jToolBar2.add(startButton, null);
        jToolBar2.add(stopButton, null);
        jToolBar2.add(propertiesButton, null);
        getContentPane().add(jTabbedPane, BorderLayout.CENTER);
        jTabbedPane.add(resultPanel, "Wyniki indeksowania");
        resultPanel.add(jScrollPane, BorderLayout.CENTER);
        resultPanel.add(entryPanel, BorderLayout.EAST);
        jTabbedPane.add(optionPanel, "Opcje");
        jScrollPane.getViewport().add(linkTable, null);
    }

    /**
     * Calls end() on each crawler and removes it through the iterator, leaving the list empty.
     */
    public void stopAllCrawlers() {
        Iterator iter = crawlerList.iterator();
        while (iter.hasNext()) {
            HrefCrawler hc = (HrefCrawler) iter.next();
            hc.end();
            iter.remove();
        }
    }

    /**
     * Adjusts the crawler count to dest. With three running, dest 5 starts two new threads and
     * dest 1 ends the two oldest. A negative count is ignored and 0 ends them all. The threads are
     * daemons, so they alone do not keep the JVM running.
     */
    public void setCrawlers(int dest) {
        if (dest < 0) return;
        while (crawlerList.size() < dest) {
            HrefCrawler hrefCrawler = new HrefCrawler(linkTableModel);
            Thread thread = new Thread(hrefCrawler);
            thread.setDaemon(true);
            thread.start();
            crawlerList.add(hrefCrawler);
        }
        while (crawlerList.size() > dest) {
            HrefCrawler hc = (HrefCrawler) crawlerList.get(0);
            hc.end();
            crawlerList.remove(0);
        }
    }

    public static void main(String[] args) {
        try {
            // If this look and feel fails to load, a message is printed and the default look
            // stays.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            System.out.println("nie udal sie look and feel");
        }
        if (args.length > 0) {
            MainFrame mf = new MainFrame(args[0]);
            // With an address argument the crawl begins at once, as if Start were clicked.
            mf.mediator.action(mf.startButton);
        } else {
            new MainFrame();
        }
    }
}
