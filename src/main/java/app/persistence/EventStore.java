/*
 * Defines the storage contract for transport events, keyed by TransportContext. Callers persist
 * single events, load them back in batches per context, delete them or record their failures, and
 * list the contexts that still have events. Each context also keeps a next-call timestamp that can
 * be stored and read back. The store is Closeable, so whoever holds it must close it.
 */
package app.persistence;

import java.io.Closeable;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

public interface EventStore extends Closeable {
    void deleteEvents(Iterable<PersistedEvent> events);

    int cleanUp();

    Iterable<PersistedEvent> loadBatch(TransportContext transportContext);

    PersistedEvent persist(TransportContext transportContext, EventInternal event);

    Iterable<TransportContext> loadActiveContexts();

    void setNextCallTime(TransportContext transportContext, long timestampMS);

    long getNextCallTime(TransportContext transportContext);

    void recordFailure(Iterable<PersistedEvent> eventToRecord);

    boolean hasPendingEvents(TransportContext transportContext);
}
