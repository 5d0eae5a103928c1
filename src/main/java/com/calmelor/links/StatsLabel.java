package com.calmelor.links;

import javax.swing.JLabel;

/**
 * Status bar label that shows the totals of the crawl.
 */
class StatsLabel extends JLabel implements StatsListener {
    public void statsChanged(StatsEvent e) {
        setText("Adresy: " + e.getAll() + "  Sprawdzone: " + e.getChecked() + "  OK: " + e.getOk()
                + "  B\u0142\u0119dy: " + e.getError() + "  Ostrze\u017cenia: " + e.getWarning()
                + "  Analizowane: " + e.getParsing());
    }
}
