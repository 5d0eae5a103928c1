/*
 * An event carrying six counts and its source. They are fixed in the constructor and only read
 * through the getters.
 */
package com.calmelor.links;

import java.util.EventObject;

/**
 * The totals of a crawl at the moment the event was built.
 */
public class StatsEvent extends EventObject {
    /**
     * In the full crawl test the label built from one of these shows all 8, checked 8, ok 5, error
     * 1, warning 2, parsing 0.
     */
    private int all, checked, ok, error, warning, parsing;

    public StatsEvent(Object source, int all, int checked, int ok, int error, int warning, int parsing) {
        super(source);
        this.all = all;
        this.checked = checked;
        this.ok = ok;
        this.error = error;
        this.warning = warning;
        this.parsing = parsing;
    }

    public int getAll() {
        return all;
    }

    public int getChecked() {
        return checked;
    }

    public int getOk() {
        return ok;
    }

    public int getError() {
        return error;
    }

    public int getWarning() {
        return warning;
    }

    public int getParsing() {
        return parsing;
    }
}
