/*
 * Tests, without any window, how HrefExclude matches addresses, how LinkEntry classifies hrefs it
 * cannot fetch, which URLs shouldParse accepts, and that getHref hands out nothing while paused.
 */
package com.calmelor.links;

import static org.junit.Assert.*;

import java.net.URL;

import org.junit.Test;

/**
 * The rules that the crawl rests on.
 */
public class RulesTest {
    @Test
    public void hrefExcludeMatchesSubPagesStrictAndQuery() throws Exception {
        HrefExclude he = new HrefExclude();
        // With sub-pages on, the address matches itself and paths under it even with a query, but
        // "docsx" does not match, since sharing the same starting text is not enough.
        he.add(new URL("http://h/docs"), true, false);
        // With strict on, only the exact address matches, and adding a query breaks the match.
        he.add(new URL("http://h/p.html"), false, true);
        // With neither flag set, the tests show that the address with a query is excluded but the
        // bare address is not.
        he.add(new URL("http://h/q"), false, false);
        assertTrue(he.isExcluded(new URL("http://h/docs")));
        assertTrue(he.isExcluded(new URL("http://h/docs/a?q=1")));
        assertFalse(he.isExcluded(new URL("http://h/docsx")));
        assertTrue(he.isExcluded(new URL("http://h/p.html")));
        assertFalse(he.isExcluded(new URL("http://h/p.html?x=1")));
        assertTrue(he.isExcluded(new URL("http://h/q?id=2")));
        assertFalse(he.isExcluded(new URL("http://h/q")));
    }

    @Test
    public void linkEntryForMalformedMailtoAndJavascriptLinks() throws Exception {
        URL page = new URL("http://h/index.html");
        // An href that cannot be made into a URL is marked checked at once with MALLFORMED_URL,
        // keeps its raw text, and takes its referrer count from the last argument.
        LinkEntry bad = new LinkEntry(page, "bad://[x", "", 1);
        assertEquals(LinkEntry.MALLFORMED_URL, bad.getResponseCode());
        assertEquals(LinkEntry.CHECKED, bad.getStatus());
        assertEquals("bad://[x", bad.getHrefString());
        assertEquals(1, bad.getRefferers());
        LinkEntry js = new LinkEntry(page, "javascript:void(0)", "", 1);
        assertEquals(LinkEntry.OTHER_PROTOCOL, js.getResponseCode());
        assertEquals(LinkEntry.CHECKED, js.getStatus());
        // Java reads mailto as a URL, so the link waits to be checked (and fails as not HTTP).
        LinkEntry mail = new LinkEntry(page, "mailto:a@h", "", 1);
        assertEquals(LinkEntry.NOT_CHECKED, mail.getStatus());
        assertEquals("mailto:a@h", mail.getHrefString());
    }

    @Test
    public void shouldParseChecksLevelHostStartDirectoryAndExclusions() throws Exception {
        Mediator m = new Mediator();
        // The panel registers with m and its default depth of 3 is the limit tested below: level 3
        // is parsed and level 4 is not.
        new RecurseSpinnerPanel(m);
        HrefExclude he = new HrefExclude();
        LinkTableModel model = new LinkTableModel(he, m);
        model.setStartURL("h/docs/index.html");
        assertEquals("http://h/docs/index.html", model.getStartURL().toString());
        assertTrue(model.shouldParse(new URL("http://h/docs/a.html"), 3));
        assertFalse(model.shouldParse(new URL("http://h/docs/a.html"), 4));
        // The host differs from the start host.
        assertFalse(model.shouldParse(new URL("http://g/docs/a.html"), 1));
        // The path is outside the start page's directory /docs/.
        assertFalse(model.shouldParse(new URL("http://h/img/b.png"), 1));
        // /docs2/ shares its starting text with /docs but is a different directory.
        assertFalse(model.shouldParse(new URL("http://h/docs2/a.html"), 1));
        he.add(new URL("http://h/docs/a.html"), false, true);
        // An exclusion stops parsing even when the host, directory and level all pass.
        assertFalse(model.shouldParse(new URL("http://h/docs/a.html"), 1));
        model.setStartURL("http://h/docs/");
        assertTrue(model.shouldParse(new URL("http://h/docs/x/y.html"), 1));
        assertFalse(model.shouldParse(new URL("http://h/doc.html"), 1));
        // A bare host is given the path "/".
        model.setStartURL("http://h");
        assertEquals("http://h/", model.getStartURL().toString());
    }

    @Test
    public void getHrefHandsOutNothingWhilePausedEvenWhenALinkIsAdded() throws Exception {
        LinkTableModel model = new LinkTableModel(new HrefExclude(), new Mediator());
        model.setStartURL("h/index.html");
        model.start();
        // The first call takes the start address, so the next call finds nothing to hand out.
        URL start = model.getHref(new IntPackage());
        URL[] taken = new URL[1];
        Thread crawler = new Thread(() -> taken[0] = model.getHref(new IntPackage()));
        crawler.start();
        while (crawler.getState() != Thread.State.WAITING) Thread.sleep(10);
        model.pause();
        model.addHref(start, "a.html", "", 1);
        // Adding a link while paused must not wake the waiting caller with it.
        crawler.join(300);
        assertNull(taken[0]);
        // After resume, the waiting call must return within 5 seconds with a URL equal to the
        // start address.
        model.resume();
        crawler.join(5000);
        assertEquals(start, taken[0]);
    }
}
