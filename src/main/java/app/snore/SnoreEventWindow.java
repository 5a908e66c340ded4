/*
 * Counts recent snore events and reports a pattern when enough of them fall within a time span.
 * addEvent appends timed samples. evaluate drops events older than patternTime behind the newest
 * event and reports detection when at least patternCount remain. loadConfig reads both limits from
 * preferences.
 */
package app.snore;

import app.prefs.PreferenceStore;
import syvaro.NoiseSample;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnoreEventWindow {
    private long patternCount;
    private long patternTime;
    private final List<NoiseSample> events;
    boolean detected;

    {
        this.events = new ArrayList();
        this.detected = false;
    }

    public SnoreEventWindow() {
        this.loadConfig();
    }

    /**
     * Tests every event rather than stopping at the first recent one, so old events anywhere in
     * the list are removed.
     */
    private void pruneExpired(long now) {
        Iterator iterator = this.events.iterator();
        while(iterator.hasNext()) {
            if(now - ((NoiseSample)iterator.next()).getTimeMillis() > this.patternTime) {
                iterator.remove();
            }
        }
    }

    public void addEvent(long time, double level) {
        this.events.add(new NoiseSample(time, level));
    }

    public void clear() {
        this.events.clear();
    }

    public boolean evaluate() {
        this.detected = false;
        // With no events, nothing is pruned and detected stays false.
        if(this.events.size() > 0) {
            List list = this.events;
            // Drop events older than the pattern time, measured from the newest event
            this.pruneExpired(((NoiseSample)list.get(list.size() - 1)).timeMillis);
            // With the defaults (count 2, time 60000 ms), events at 0, 30000 and 70000 ms are
            // pruned against 70000: 0 is removed, two remain, so detection holds.
            if(this.events.size() >= this.patternCount) {
                this.detected = true;
            }
        }
        return this.detected;
    }

    public long getEventCount() {
        return (long)this.events.size();
    }

    public void setPatternCount(long count) {
        this.patternCount = count;
    }

    public void setPatternTime(long time) {
        this.patternTime = time;
    }

    public void loadConfig() {
        long count = PreferenceStore.getInstance().getLong("snoreDetectionPatternCount3", 2L);
        long time = PreferenceStore.getInstance().getLong("snoreDetectionPatternTime2", 60000L);
        this.setPatternCount(count);
        this.setPatternTime(time);
    }

    @Override
    public String toString() {
        String withCount = "" + this.patternCount;
        String withSize = withCount + ", " + this.events.size();
        // Pattern time is shown in whole seconds.
        String withTime = withSize + ", " + this.patternTime / 1000L;
        return withTime + ", " + this.detected;
    }
}
