/*
 * Holds an immutable value that pairs a stored event id with its TransportContext and
 * EventInternal, as a subclass of the library's PersistedEvent type. The constructor rejects a
 * null context or event. equals and hashCode are both built from the same three fields.
 */
package app.persistence;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

final class PersistedEvent extends com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent {
    private final long eventId;
    private final TransportContext transportContext;
    private final EventInternal event;

    PersistedEvent(long eventId, TransportContext transportContext, EventInternal event) {
        this.eventId = eventId;
        // The context is checked before the event, so if both are null the message names
        // transportContext.
        if (transportContext != null) {
            this.transportContext = transportContext;
            if (event != null) {
                this.event = event;
            } else {
                throw new NullPointerException("Null event");
            }
        } else {
            throw new NullPointerException("Null transportContext");
        }
    }

    public EventInternal getEvent() {
        return this.event;
    }

    public long getId() {
        return this.eventId;
    }

    public TransportContext getTransportContext() {
        return this.transportContext;
    }

    public boolean equals(Object o) {
        boolean equals = true;
        if (o == this) {
            return true;
        }
        // Any instance of the library base type can match, not just this subclass. The comparison
        // reads the other object only through its getters.
        if (o instanceof com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) {
            com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent that = (com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) o;
            if (this.eventId != that.getId() || !this.transportContext.equals(that.getTransportContext()) || !this.event.equals(that.getEvent())) {
                equals = false;
            }
            return equals;
        }
        return false;
    }

    public int hashCode() {
        long j = this.eventId;
        // The 64-bit id is folded to an int by XOR-ing its high and low halves, then mixed with
        // the two hash codes using multiplier 1000003. For example, id 1 folds to 1, and 1000003 ^
        // 1 gives 1000002 before the next multiply.
        return ((((1000003 ^ ((int) (j ^ (j >>> 32)))) * 1000003) ^ this.transportContext.hashCode()) * 1000003) ^ this.event.hashCode();
    }

    public String toString() {
        return "PersistedEvent{id=" + this.eventId + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
    }
}
