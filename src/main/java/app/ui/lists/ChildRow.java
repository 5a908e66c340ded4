/*
 * Pairs an EventSummary with a detailed flag that picks the large or small child layout; the flag
 * starts false.
 */
package app.ui.lists;

import syvaro.EventSummary;

public class ChildRow {
    EventSummary record;
    boolean detailed = false;


    public EventSummary getRecord() {
        return record;
    }

    public boolean getDetailed() {
        return detailed;
    }

    public void setRecord( EventSummary ts) {
        record = ts;
    }

    public void setDetailed( boolean f) {
        detailed = f;
    }
}
