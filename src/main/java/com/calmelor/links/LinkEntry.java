/*
 * Holds one link to be checked: its resolved URL or, when resolving fails, the raw text, plus a
 * check status, a response code and the pages that refer to it. Two integer scales share the
 * class: status moves through NOT_CHECKED, CHECKING, PARSING and CHECKED, while responseCode holds
 * either an HTTP code or one of the negative error constants. getField, getFieldName and
 * getFieldClass expose the same indexed columns for a table, and the static description methods
 * turn status and response values into display text.
 */
package com.calmelor.links;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.TreeSet;

public class LinkEntry {

    /**
     * Negative constants here and below are written to responseCode, so they stay apart from HTTP
     * status codes, which are positive.
     */
    static final int MALLFORMED_URL = -1;

    static final int CONNECTION_ERROR = -2;

    static final int HTTP_ERROR = -3;

    static final int NOT_HTTP = -4;

    static final int NULL_ERROR = -5;

    /**
     * Response value for links set aside because of their scheme; it equals CHECKING numerically
     * but belongs to the responseCode scale, not the status one.
     */
    static final int OTHER_PROTOCOL = 1;

    /**
     * Status values kept in status and rendered by getStatusDescription.
     */
    static final int NOT_CHECKED = 0;

    static final int CHECKING = 1;

    static final int PARSING = 2;

    static final int CHECKED = 3;

    /**
     * Counts every addRefferer call, including repeats, so it can exceed the size of reffererList;
     * the URL-and-comment constructor leaves it at 1 with an empty list.
     */
    int refferers = 1;

    private int status = NOT_CHECKED;

    private int responseCode = 0;

    /**
     * Null when resolving failed in the resolving constructor; invalidURL then keeps the raw text.
     */
    private URL href;

    String comment;

    private String responseMessage;

    private String responseAddMessage;

    private String invalidURL;

    private String contentType = null;

    /**
     * Stays 0 when the URL-and-comment constructor is used.
     */
    private int recurseLevel;

    private URLComparator urlComparator;

    /**
     * Ordered by URLComparator; a URL that compares equal to one already present is not added
     * again.
     */
    private TreeSet reffererList;

    public LinkEntry(URL href, String comment) {
        this.href = href;
        this.comment = comment;
        urlComparator = new URLComparator();
        reffererList = new TreeSet(urlComparator);
    }

    /**
     * Without a context, href has to be an absolute URL to resolve.
     */
    public LinkEntry(String href, String comment, int recurseLevel) {
        this(null, href, comment, recurseLevel);
    }

    public LinkEntry(URL context, String href, String comment, int recurseLevel) {

        this.recurseLevel = recurseLevel;
        urlComparator = new URLComparator();
        reffererList = new TreeSet(urlComparator);

        try {
            this.href = new URL(context, href);
        } catch (MalformedURLException mue) {
            // links with unsupported protocols are not treated as errors
            if (href.startsWith("mailto:") || href.startsWith("javascript:"))
                responseCode = OTHER_PROTOCOL;
            else
                responseCode = MALLFORMED_URL;
            // An unparseable link is finished at once: it is marked CHECKED, its raw text is kept
            // for display and it counts only the referrer passed in, if there is one.
            status = CHECKED;
            this.href = null;
            invalidURL = href;
            refferers = 0;
            this.comment = comment;
            if (context != null)
                addRefferer(context);
            return;
        }

        this.comment = comment;
        // Reset from the field default of 1 so that the following addRefferer leaves the count at
        // 1.
        this.refferers = 0;
        status = NOT_CHECKED;
        addRefferer(context);
    }

    public static int getFieldCount() {
        return 5;
    }

    public Object getField(int index) {
        switch (index) {
            case 0:
                // Column order 0 to 5 has to stay in step with getFieldName and getFieldClass.
                return new Integer(refferers);
            case 1:
                return new Integer(status);
            case 2:
                return new Integer(responseCode);
            case 3:
                // Column 3 falls back to the raw text when the link could not be parsed.
                if (href != null)
                    return href.toString();
                else
                    return invalidURL;
            case 4:
                return comment;
            case 5:
                return responseMessage;

            default:
                throw new IndexOutOfBoundsException("" + index);
        }
    }

    public static String getFieldName(int index) {
        switch (index) {
            case 0:
                return "Odnosniki";
            case 1:
                return "Status";
            case 2:
                return "Błąd";
            case 3:
                return "Adres";
            case 4:
                return "Opis";
            case 5:
                return "Odpowiedź";

            default:
                throw new IndexOutOfBoundsException("" + index);
        }
    }

    public static Class getFieldClass(int index) {
        switch (index) {
            case 0:
                return Integer.class;
            case 1:
                return Integer.class;
            case 2:
                return Integer.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;

            default:
                throw new IndexOutOfBoundsException("" + index);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int s) {
        status = s;
    }

    /**
     * Method getRefferers.
     * 
     * @return int
     */
    public int getRefferers() {
        return refferers;
    }

    public Collection getReffererList() {
        return reffererList;
    }

    /**
     * Method addRefferer.
     * 
     * @param refferer
     */
    public synchronized void addRefferer(URL refferer) {
        // Count and set are updated under the entry's lock, so concurrent callers cannot
        // interleave between the two steps.
        refferers++;
        reffererList.add(refferer);
    }

    /**
     * Method getResponseCode.
     * 
     * @return int
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Method setResponseCode.
     * 
     * @param i
     */
    public void setResponseCode(int i) {
        responseCode = i;
    }

    /**
     * Method getResponseMessage.
     * 
     * @return String
     */
    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Method setResponseMessage.
     * 
     * @param m
     */
    public void setResponseMessage(String m) {
        responseMessage = m;
    }

    /**
     * Returns the href.
     * 
     * @return URL
     */
    public URL getHref() {
        return href;
    }

    public String getHrefString() {
        if (href != null)
            return href.toString();
        else
            return invalidURL;
    }

    public void setResponseAddMessage(String s) {
        this.responseAddMessage = s;
    }

    public String getResponseAddMessage() {
        return responseAddMessage;
    }

    public void setComment(String s) {
        this.comment = s;
    }

    public String getComment() {
        return comment;
    }

    public void setContentType(String ct) {
        contentType = ct;
    }

    public String getContentType() {
        return contentType;
    }

    public int getRecurseLevel() {
        return recurseLevel;
    }

    /**
     * Equality uses the resolved URL only: entries for the same URL with different comments are
     * equal, and any two unparseable entries are equal whatever their raw text.
     * java.net.URL.equals compares hosts by resolving them, which can need a network lookup.
     */
    public boolean equals(Object obj) {
        if (obj instanceof LinkEntry) {
            LinkEntry le = (LinkEntry) obj;
            if (le.getHref() == null) {
                if (href == null)
                    return true;
                else
                    return false;
            } else if (le.getHref().equals(href)) {
                return true;
            } else
                return false;
        }
        return false;
    }

    public static String getStatusDescription(int st) {
        switch (st) {
            case NOT_CHECKED:
                return "Nie sprawdzony";
            case CHECKING:
                return "Uruchomiony";
            case PARSING:
                return "Analizowany";
            case CHECKED:
                return "Sprawdzony";

        }
        // Unknown status values give an empty string.
        return "";

    }

    public static String getErrorDesctiption(int st) {

        // The default branch sits in the middle but only handles values without their own case; it
        // prints the absolute value, so 503 and -503 both read as HTTP 503, and OTHER_PROTOCOL,
        // being 1, reads as HTTP 1.
        switch (st) {
            case NOT_CHECKED:
                return null;
            case MALLFORMED_URL:
                return "Adres nie jest poprawnym adresem URl";
            case CONNECTION_ERROR:
                return "Nie udało się nawiązac połączenia z serwerem";
            case HTTP_ERROR:
                return "Błąd połączenia HTTP";
            case NULL_ERROR:
                return "Odpowiedź serwera nie zawiera danych";
            case NOT_HTTP:
                return "Protokół nie jest HTTP - nieobsługiwany";

            default:
                return "Odpowiedź  HTTP: " + Math.abs(st);

            case 200:
                return "OK (200)";

            // Negative 200 has its own text, separate from plain 200.
            case -200:
                return "OK - odpowiedź od zewnętrznego serwera lub za głęboka rekursja (200)";

            case 301:
                return "Przniesione (301)";
            case 302:
                return "Tymczasowo przeniesiony (302)";
            case 403:
                return "Dostęp zabroniony (403)";
            case 404:
                return "Strona nie istnieje (404)";
            case 500:
                return "Wewnętrzny błąd serwera (500)";

        }

    }
}
