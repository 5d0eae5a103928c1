/*
 * Starts an HttpServer on a free loopback port that serves the bodies in pages, and answers 404
 * for any other path. A raw-socket server on a second port answers every request with a 302 whose
 * header name is lowercase. Each test builds its own MainFrame and drives it on the event dispatch
 * thread through edt. It polls with waitFor until the crawl reaches the awaited state, then reads
 * results from linkTableModel. close stops the crawlers and disposes the frame after each test.
 * Pages under /site/slow/ are delayed by 150 ms, so a crawl there lasts long enough to be stopped
 * or paused.
 */
package com.calmelor.links;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The jobs of the program, each through a whole MainFrame, against pages served on 127.0.0.1.
 */
public class LinkCheckerTest {
    /**
     * Started once for all tests in serve and stopped in shutdown.
     */
    static HttpServer server;
    /**
     * Ends in "/site/", so a page name can be appended directly.
     */
    static String base;
    /** Answers every request with a redirect whose header name is in lowercase. */
    static ServerSocket lowercaseRedirect;
    static String redirect;
    /**
     * Keys are request paths. A path with no key is answered with 404.
     */
    static Map<String, String> pages = new HashMap<>();
    /**
     * Set by each test. close disposes it only when it is non-null.
     */
    MainFrame frame;

    /**
     * Each href becomes an anchor whose text is the href itself. With no arguments this gives a
     * page with no links, for example links() is "<html><body></body></html>".
     */
    static String links(String... hrefs) {
        StringBuilder sb = new StringBuilder("<html><body>");
        for (String h : hrefs) sb.append("<a href=\"").append(h).append("\">").append(h).append("</a> ");
        return sb.append("</body></html>").toString();
    }

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port + "/site/";
        lowercaseRedirect = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        redirect = "http://127.0.0.1:" + lowercaseRedirect.getLocalPort() + "/r";
        Thread t = new Thread(() -> {
            // Each connection gets one reply and is closed by try-with-resources. Any IOException
            // ends the thread, including the one accept throws once shutdown closes the socket.
            while (true) try (Socket so = lowercaseRedirect.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(so.getInputStream()));
                // Reads and discards request lines up to the blank line that ends the headers, or
                // up to end of stream.
                for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine());
                // The crawl test expects "/site/page.html" from this lowercase "location" header
                // as the entry's added message.
                so.getOutputStream().write(("HTTP/1.1 302 Found\r\nlocation: /site/page.html\r\n"
                        + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
            } catch (IOException e) {
                return;
            }
        });
        // Daemon, so the endless accept loop cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
        // Anchors without href come first and last.
        pages.put("/site/index.html", "<a name=\"top\">Top</a>" + links("page.html", "common.html", "missing.html",
                "moved.html", "http://localhost:" + port + "/site/other.html") + "<a name=\"end\">End</a>");
        // common.html is linked from both index and page, so it ends with 2 referrers. deep.html
        // appears twice, once with a fragment. The total of 8 addresses shows it gets only one
        // row, with page.html as its single referrer.
        pages.put("/site/page.html", links("common.html", "deep.html#s(1)", "deep.html", redirect));
        pages.put("/site/common.html", links());
        pages.put("/site/deep.html", links());
        pages.put("/site/other.html", links());
        // Twenty empty pages, 0.html to 19.html, all linked from slow/index.html.
        String[] slow = new String[20];
        for (int i = 0; i < slow.length; i++) {
            slow[i] = i + ".html";
            pages.put("/site/slow/" + slow[i], links());
        }
        pages.put("/site/slow/index.html", links(slow));
        // A cached pool lets the delayed slow requests run at the same time instead of queuing
        // behind each other.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = pages.get(path);
            if (path.startsWith("/site/slow/")) {
                try {
                    // Each slow page is held back 150 ms. An interrupt just cuts the wait short.
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                }
            }
            if (path.equals("/site/moved.html")) {
                ex.getResponseHeaders().add("Location", "/site/page.html");
                // Length -1 means the response has no body.
                ex.sendResponseHeaders(301, -1);
            } else if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().add("Content-Type", "text/html");
                // The length is counted in UTF-8 bytes, not characters, as sendResponseHeaders
                // requires.
                byte[] b = body.getBytes("UTF-8");
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(b);
                }
            }
            // Every branch ends the exchange here, including those that sent no body.
            ex.close();
        });
        server.start();
    }

    @AfterClass
    public static void shutdown() throws Exception {
        // Stops without a grace period. Closing the raw socket next makes its accept throw and
        // ends that thread.
        server.stop(0);
        lowercaseRedirect.close();
    }

    @After
    public void close() throws Exception {
        // Runs on the event dispatch thread because the frame and its crawlers are driven from
        // Swing.
        if (frame != null) edt(() -> {
            frame.stopAllCrawlers();
            frame.dispose();
            return null;
        });
    }

    /**
     * Runs c on the event dispatch thread and waits for it. The result comes back through a
     * one-element array, since the lambda can only write into a captured array. A checked
     * exception is wrapped so it can leave the Runnable, and invokeAndWait then reports it as an
     * InvocationTargetException.
     */
    static <T> T edt(Callable<T> c) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /**
     * Evaluates c on the event dispatch thread every 50 ms and fails with "timed out" once 20
     * seconds have passed.
     */
    static void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!edt(c)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Types the address and presses Enter. */
    void enter(String address) throws Exception {
        edt(() -> {
            frame.addressText.setText(address);
            // Fires the field's action listeners just as pressing Enter would.
            frame.addressText.postActionEvent();
            return null;
        });
    }

    /** Enters the address, then waits until the crawl has ended by itself. */
    void crawl(String address) throws Exception {
        enter(address);
        waitForEnd();
    }

    void waitForEnd() throws Exception {
        // All four must hold, so the test waits until the buttons and address field have caught up
        // with the stopped model, not just the model itself.
        waitFor(() -> frame.linkTableModel.isStoped() && "Start".equals(frame.startButton.getText())
                && !frame.stopButton.isEnabled() && frame.addressText.isEnabled());
    }

    /**
     * Linear search by href text. Returns null when no row has that text.
     */
    LinkEntry entry(String href) {
        for (int i = 0; i < frame.linkTableModel.getRowCount(); i++) {
            LinkEntry le = frame.linkTableModel.getRowEntry(i);
            if (le.getHrefString().equals(href)) return le;
        }
        return null;
    }

    /**
     * Counts rows whose status is CHECKED.
     */
    int checked() {
        int n = 0;
        for (int i = 0; i < frame.linkTableModel.getRowCount(); i++)
            if (frame.linkTableModel.getRowEntry(i).getStatus() == LinkEntry.CHECKED) n++;
        return n;
    }

    @Test
    public void crawlFromTheAddressFieldToItsEnd() throws Exception {
        frame = new MainFrame();
        // Depth 1 is set before the crawl starts.
        SwingUtilities.invokeAndWait(() -> frame.optionPanel.recurseSpinnerPanel.recurseSpinner.setValue(new Integer(1)));
        crawl(base + "index.html");
        assertEquals(200, entry(base + "index.html").getResponseCode());
        assertEquals(404, entry(base + "missing.html").getResponseCode());
        assertEquals(301, entry(base + "moved.html").getResponseCode());
        assertEquals("/site/page.html", entry(base + "moved.html").getResponseAddMessage());
        assertEquals("/site/page.html", entry(redirect).getResponseAddMessage());
        assertEquals(-200, entry(base.replace("127.0.0.1", "localhost") + "other.html").getResponseCode());
        assertEquals(1, entry(base.replace("127.0.0.1", "localhost") + "other.html").getRefferers());
        assertEquals(-200, entry(base + "deep.html").getResponseCode());
        assertEquals("[" + base + "page.html]", entry(base + "deep.html").getReffererList().toString());
        assertEquals(2, entry(base + "common.html").getRefferers());
        // 5 OK, 1 error and 2 warnings add up to the 8 checked addresses, and no page is still
        // being analysed.
        assertEquals("Adresy: 8  Sprawdzone: 8  OK: 5  B\u0142\u0119dy: 1  Ostrze\u017cenia: 2  Analizowane: 0",
                edt(() -> frame.statsLabel.getText()));
    }

    @Test
    public void startAddressFromTheCommandLine() throws Exception {
        // The address given to the constructor is placed in the address field. The test starts the
        // crawl through the mediator instead of a click.
        frame = new MainFrame(base + "index.html");
        frame.mediator.action(frame.startButton);
        waitForEnd();
        assertEquals(base + "index.html", edt(() -> frame.addressText.getText()));
        assertEquals(200, entry(base + "index.html").getResponseCode());
        assertNotNull(entry(base + "page.html"));
    }

    @Test
    public void stopRestartPauseResumeAndStop() throws Exception {
        frame = new MainFrame();
        enter(base + "slow/index.html");
        Thread.sleep(50);
        // A stopped crawler that takes an address from the new crawl hands it back to the others.
        SwingUtilities.invokeAndWait(() -> frame.stopButton.doClick());
        enter(base + "slow/index.html");
        waitFor(() -> checked() > 1);
        // A click on the Start button during a crawl pauses it and changes its text to "Start".
        SwingUtilities.invokeAndWait(() -> frame.startButton.doClick());
        assertTrue(frame.linkTableModel.isPaused());
        assertEquals("Start", edt(() -> frame.startButton.getText()));
        Thread.sleep(500);
        // The checked count is read twice, 500 ms apart, while paused. It must not change.
        int paused = edt(() -> checked());
        Thread.sleep(500);
        assertEquals(paused, (int) edt(() -> checked()));
        // A second click resumes the crawl and restores the "Pauza" text.
        SwingUtilities.invokeAndWait(() -> frame.startButton.doClick());
        assertEquals("Pauza", edt(() -> frame.startButton.getText()));
        waitFor(() -> checked() > paused);
        SwingUtilities.invokeAndWait(() -> frame.stopButton.doClick());
        assertTrue(frame.linkTableModel.isStoped());
        assertEquals("Start", edt(() -> frame.startButton.getText()));
        assertFalse(edt(() -> frame.stopButton.isEnabled()));
        assertTrue(edt(() -> frame.addressText.isEnabled()));
    }

    @Test
    public void sortByHeaderThenSelectARow() throws Exception {
        frame = new MainFrame();
        crawl(base + "index.html");
        JTableHeader header = frame.linkTable.getTableHeader();
        // Clicks near the top-left corner of the response-code column's header.
        Rectangle r = header.getHeaderRect(2);
        Callable<Object> click = () -> {
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + 2, r.y + 2, 1, false));
            return null;
        };
        int last = frame.linkTable.getRowCount() - 1;
        // The first click sorts ascending, so -200 comes first and 404 last.
        edt(click);
        assertEquals(-200, edt(() -> frame.linkTable.getValueAt(0, 2)));
        assertEquals(404, edt(() -> frame.linkTable.getValueAt(last, 2)));
        // A second click on the same column reverses the order.
        edt(click);
        assertEquals(404, edt(() -> frame.linkTable.getValueAt(0, 2)));
        SwingUtilities.invokeAndWait(() -> frame.linkTable.setRowSelectionInterval(0, 0));
        // The entry panel's address field is read by reflection to check that selecting view row 0
        // shows that row's address.
        Field f = EntryPanel.class.getDeclaredField("addressField");
        f.setAccessible(true);
        assertEquals(base + "missing.html", edt(() -> ((JTextField) f.get(frame.entryPanel)).getText()));
        // The popup menu of a cell copies its text.
        Rectangle cell = frame.linkTable.getCellRect(0, 3, true);
        edt(() -> {
            // A right-button press marked as the popup trigger opens the cell's menu. The first
            // item on the menu's selected path is clicked, and the clipboard must then hold the
            // cell's text.
            frame.linkTable.dispatchEvent(new MouseEvent(frame.linkTable, MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            ((JMenuItem) menu.getComponent(0)).doClick();
            return null;
        });
        assertEquals(base + "missing.html", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void optionsTabExcludesAnAddress() throws Exception {
        frame = new MainFrame();
        OptionPanel op = frame.optionPanel;
        HrefExclude he = frame.hrefExclude;
        edt(() -> {
            op.addressField.setText(base + "page.html");
            // The strict box stays ticked, so both entries added next are strict.
            op.strictBox.setSelected(true);
            op.addButton.doClick();
            op.addressField.setText(base + "x.html");
            op.addButton.doClick();
            return null;
        });
        assertEquals(2, he.getRowCount());
        assertEquals(Boolean.TRUE, he.getValueAt(0, 2));
        // Ticking the sub-page flag through the table clears the strict flag of the same row.
        SwingUtilities.invokeAndWait(() -> op.excludeTable.setValueAt(Boolean.TRUE, 0, 1));
        assertEquals(Boolean.TRUE, he.getValueAt(0, 1));
        assertEquals(Boolean.FALSE, he.getValueAt(0, 2));

        // invokeLater is used because the modal error dialog would block an invokeAndWait until it
        // closed.
        SwingUtilities.invokeLater(() -> {
            op.addressField.setText("zly adres");
            op.addButton.doClick();
        });
        // Finds the error dialog by its title and closes it, which ends the modal wait.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Link Checker".equals(((JDialog) w).getTitle())) {
                    w.dispose();
                    return true;
                }
            return false;
        });
        assertEquals(2, he.getRowCount());

        edt(() -> {
            // Column 3 is the delete column. Its editor button removes row 1, the x.html entry.
            op.excludeTable.editCellAt(1, 3);
            ((JButton) op.excludeTable.getEditorComponent()).doClick();
            return null;
        });
        assertEquals(1, he.getRowCount());
        assertEquals(base + "page.html", he.getValueAt(0, 0).toString());

        // page.html is excluded strictly, so it is checked but its links are never followed and
        // deep.html never appears.
        crawl(base + "index.html");
        assertEquals(-200, entry(base + "page.html").getResponseCode());
        assertNull(entry(base + "deep.html"));
    }
}
