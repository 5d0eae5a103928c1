/*
 * Holds the crawl as an ordered list of link entries that a Swing table shows, and serves as the
 * shared work queue for crawler threads. Links enter through addHref, which drops the fragment and
 * merges duplicates. Crawlers block in getHref until an entry is waiting and the crawl is running,
 * then report results through setHref and setHrefCompleted. Each method that touches the list or
 * the counters synchronizes on the model, and wait/notifyAll on that same monitor hands work to
 * crawlers. Counter changes go to StatsListeners and row changes go to table listeners, while the
 * Mediator drives start, pause, resume and stop.
 */
package com.calmelor.links;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class LinkTableModel extends AbstractTableModel {
    /**
     * Entries stay in insertion order, which is also the order getHref hands them out and the row
     * order before sorting.
     */
    private List hrefList = Collections.synchronizedList(new LinkedList());
    private HrefExclude hrefExclude;
    private URL startURL;
    private boolean paused = false;
    private boolean stoped = true;
    private Mediator mediator;
    /**
     * Running totals sent to stats listeners: rows added, entries finished, response codes per
     * bucket, and entries now in the parsing state; start() resets all of them to zero.
     */
    private int all, checked, ok, error, warning, parsing;
    public LinkTableModel(HrefExclude e, Mediator mediator) {
        super();
        this.hrefExclude = e;
        this.mediator = mediator;
        mediator.register(this);
    }

    public LinkTableModel(Mediator mediator) {
        super();
        this.mediator = mediator;
        mediator.register(this);
    }

    /**
     * While the model is stopped, addHref returns at once, so in that state only startURL changes
     * and start() adds the first row.
     */
    public synchronized void setStartURL(String href) throws MalformedURLException {
        this.hrefList.clear();
        if (!href.startsWith("http://")) href = "http://" + href;
        URL url = new URL(null, href);
        int pos = url.getPath().indexOf("/");
        if (pos == -1) href = href + "/";
        this.startURL = new URL(null, href);
        this.addHref(null, href, "Adres początkowy", 0);
    }

    public URL getStartURL() {
        return this.startURL;
    }

    public synchronized int getRowCount() {
        if (hrefList == null) return 0;
        return hrefList.size();
    }

    public int getColumnCount() {
        return LinkEntry.getFieldCount();
    }

    public String getColumnName(int colNr) {
        return LinkEntry.getFieldName(colNr);
    }

    public Class getColumnClass(int colNr) {
        return LinkEntry.getFieldClass(colNr);
    }

    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        return ((LinkEntry) hrefList.get(rowIndex)).getField(columnIndex);
    }

    public synchronized void addHref(URL context, String href, String comment, int recurseLevel) {
        LinkEntry le;
        if (this.stoped) return;
        le = new LinkEntry(context, href, comment, recurseLevel);
        String urlString = le.getHrefString();
        URL url = le.getHref();
        String ref;
        if ((url != null) && ((ref = url.getRef()) != null)) {
            // replace takes "#" + ref literally; the entry is rebuilt from the already absolute
            // string, with the context kept as its referrer.
            urlString = urlString.replace("#" + ref, "");
            le = new LinkEntry(context, urlString, comment, recurseLevel);
        }
        Iterator iter = hrefList.iterator();
        int c = 0;
        while (iter.hasNext()) {
            LinkEntry tmp_le = (LinkEntry) iter.next();
            if (tmp_le.getHrefString().equals(urlString)) {
                tmp_le.addRefferer(context);
                fireTableRowsUpdated(c, c);
                return;
            }
            c++;
        }
        // A new entry goes to the end, and notifyAll wakes crawlers blocked in getHref so they can
        // take it.
        this.hrefList.add(le);
        all++;
        fireStatsChanged();
        fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
        notifyAll();
    }

    /**
     * Blocks while paused or stopped. It then marks the first waiting entry in list order as being
     * checked, passes that entry's recursion level back through intPackage.i and returns its URL.
     * If no entry waits, it sleeps until addHref, setNotChecked, resume or start notifies, and
     * then scans again.
     */
    public synchronized URL getHref(IntPackage intPackage) {
        while (paused || stoped) {
            try {
                this.wait();
            } catch (InterruptedException ie) {
            }
        }
        boolean isToCheck = false;
        while (true) {
            int c = 0;
            Iterator iter = hrefList.iterator();
            while (iter.hasNext()) {
                LinkEntry le = (LinkEntry) iter.next();
                // status: 0 waiting, 1 being checked, 2 being parsed, 3 done
                if (le.getStatus() == LinkEntry.NOT_CHECKED) {
                    le.setStatus(LinkEntry.CHECKING);
                    fireTableRowsUpdated(c, c);
                    intPackage.i = le.getRecurseLevel();
                    return le.getHref();
                } else if ((le.getStatus() == LinkEntry.CHECKING) || (le.getStatus() == LinkEntry.PARSING)) isToCheck = true;
                c++;
            }
            // Nothing waiting and nothing in progress means the crawl is finished. The mediator
            // then calls stop() on this model later, on the event dispatch thread, once this
            // thread has released the monitor in wait().
            if (!isToCheck) mediator.action(this);
            // A crawler woken while paused, by addHref for example, waits again until resume.
            try {
                do {
                    this.wait();
                } while (paused);
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * Records an intermediate response: the entry moves to the parsing state and the parsing
     * counter rises.
     */
    public synchronized void setHref(URL href, int responseCode, String responseMessage, String responseAddMessage, String contentType) {
        setHref(href, responseCode, responseMessage, responseAddMessage, contentType, false);
    }

    /**
     * Finds the entry whose string equals href.toString(); if none matches, nothing changes and no
     * event fires. With completed true, the entry becomes checked and leaves the parsing count if
     * it was in it; otherwise it enters the parsing state. In both cases the response code is
     * counted in one stats bucket.
     */
    private synchronized void setHref(URL href, int responseCode, String responseMessage, String responseAddMessage, String contentType, boolean completed) {
        Iterator iter = hrefList.iterator();
        int c = 0;
        while (iter.hasNext()) {
            LinkEntry le = (LinkEntry) iter.next();
            if (le.getHrefString().equals(href.toString())) {
                if (completed) {
                    if (le.getStatus() == LinkEntry.PARSING) parsing--;
                    checked++;
                    le.setStatus(LinkEntry.CHECKED);
                } else {
                    parsing++;
                    le.setStatus(LinkEntry.PARSING);
                }
                // Buckets by magnitude: -1 and 0 count as error, 200–299 as ok, 100–199 and
                // 300–399 as a warning, and 400 and above, 404 for example, as error.
                int rc = Math.abs(responseCode);
                if (rc < 100) error++;
                else if (rc < 200) warning++;
                else if (rc < 300) ok++;
                else if (rc < 400) warning++;
                else error++;
                fireStatsChanged();
                le.setResponseCode(responseCode);
                le.setResponseMessage(responseMessage);
                le.setResponseAddMessage(responseAddMessage);
                le.setContentType(contentType);
                fireTableRowsUpdated(c, c);
                return;
            }
            c++;
        }
    }

    /**
     * Records the final response and marks the entry checked.
     */
    public synchronized void setHrefCompleted(URL href, int responseCode, String responseMessage, String responseAddMessage, String contentType) {
        setHref(href, responseCode, responseMessage, responseAddMessage, contentType, true);
    }

    /**
     * Marks the entry checked without recording a response, so no stats bucket changes.
     */
    public synchronized void setHrefCompleted(URL href) {
        Iterator iter = hrefList.iterator();
        int c = 0;
        while (iter.hasNext()) {
            LinkEntry le = (LinkEntry) iter.next();
            if (le.getHrefString().equals(href.toString())) {
                if (le.getStatus() == LinkEntry.PARSING) parsing--;
                checked++;
                le.setStatus(LinkEntry.CHECKED);
                fireStatsChanged();
                fireTableRowsUpdated(c, c);
                return;
            }
            c++;
        }
    }

    /**
     * Returns the entry to waiting unless its code is -1, and wakes waiting crawlers to take it.
     */
    public synchronized void setNotChecked(URL href) {
        Iterator iter = hrefList.iterator();
        int c = 0;
        while (iter.hasNext()) {
            LinkEntry le = (LinkEntry) iter.next();
            if (le.getHrefString().equals(href.toString())) {
                if (le.getResponseCode() != LinkEntry.MALLFORMED_URL) {
                    le.setStatus(LinkEntry.NOT_CHECKED);
                    le.setResponseCode(0);
                    le.setResponseMessage("");
                    le.setResponseAddMessage(null);
                }
                fireTableRowsUpdated(c, c);
                notifyAll();
                return;
            }
            c++;
        }
    }

    /**
     * Accepts a page for parsing only if its level is within the mediator's limit, its host equals
     * the start host, its file lies under the start directory and the exclude list does not match
     * it. For a start file "/docs/index.html" the directory is "/docs/", so "/docs/a/b.html"
     * passes and "/img/x.png" fails. A start file that ends in "/" is itself the prefix.
     */
    public boolean shouldParse(URL url, int level) {
        if (level > mediator.getRecurseLevel()) return false;
        if (!url.getHost().equals(startURL.getHost())) return false;
        if (startURL.getFile().endsWith("/")) {
            if (!url.getFile().startsWith(startURL.getFile())) return false;
        } else {
            String startFile = startURL.getFile();
            int slashPos = startFile.lastIndexOf("/");
            if (slashPos != -1) {
                String startDir = startFile.substring(0, slashPos + 1);
                String file = url.getFile();
                if (!file.startsWith(startDir)) return false;
            }
        }
        if (hrefExclude.isExcluded(url)) return false;
        return true;
    }

    /**
     * Entries being checked go back to waiting, so after resume getHref hands them out again;
     * while paused is set, crawlers in getHref keep waiting.
     */
    public synchronized void pause() {
        paused = true;
        Iterator iter = hrefList.iterator();
        while (iter.hasNext()) {
            LinkEntry le = (LinkEntry) iter.next();
            if (le.getStatus() == LinkEntry.CHECKING) le.setStatus(LinkEntry.NOT_CHECKED);
        }
        fireTableDataChanged();
    }

    public synchronized void resume() {
        paused = false;
        this.notifyAll();
    }

    /**
     * Once every entry is marked checked, nothing is left to hand out, and with stoped set,
     * crawlers calling getHref block in its first loop.
     */
    public synchronized void stop() {
        stoped = true;
        Iterator iter = hrefList.iterator();
        while (iter.hasNext()) {
            LinkEntry le = (LinkEntry) iter.next();
            le.setStatus(LinkEntry.CHECKED);
        }
        fireTableDataChanged();
    }

    /**
     * stoped must be false before addHref, which ignores calls while stopped. notifyAll then wakes
     * crawlers waiting in getHref now that neither flag is set.
     */
    public synchronized void start() {
        hrefList.clear();
        warning = 0;
        ok = 0;
        error = 0;
        checked = 0;
        all = 0;
        parsing = 0;
        fireStatsChanged();
        stoped = false;
        this.addHref(null, this.startURL.toString(), "Adres Początkowy", 0);
        fireTableDataChanged();
        paused = false;
        this.notifyAll();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isStoped() {
        return stoped;
    }

    public synchronized LinkEntry getRowEntry(int row) {
        return (LinkEntry) hrefList.get(row);
    }

    public void addStatsListener(StatsListener l) {
        listenerList.add(StatsListener.class, l);
    }

    public void removeStatsListener(StatsListener l) {
        listenerList.remove(StatsListener.class, l);
    }

    /**
     * Walks the listener array of class/listener pairs from the end. It builds one StatsEvent
     * lazily with a snapshot of the counters and hands that same event to every StatsListener.
     */
    private void fireStatsChanged() {
        Object[] listeners = listenerList.getListenerList();
        StatsEvent statsEvent = null;
        for (int i = listeners.length - 1; i >= 0; i--) {
            if (listeners[i] == StatsListener.class) {
                if (statsEvent == null) statsEvent = new StatsEvent(this, all, checked, ok, error, warning, parsing);
                ((StatsListener) listeners[i + 1]).statsChanged(statsEvent);
            }
        }
    }
}
