package com.calmelor.links;

import java.util.EventListener;

/**
 * Told by LinkTableModel whenever its totals change.
 */
public interface StatsListener extends EventListener {
    public void statsChanged(StatsEvent e);
}
