package app.persistence;

import java.io.Closeable;

import app.transport.TransportContext;
import app.transport.TransportEvent;

public interface EventStore extends Closeable {
    void deleteEvents(Iterable<StoredEvent> events);

    int cleanUp();

    Iterable<StoredEvent> loadBatch(TransportContext transportContext);

    StoredEvent persist(TransportContext transportContext, TransportEvent event);

    Iterable<TransportContext> loadActiveContexts();

    void setNextCallTime(TransportContext transportContext, long timestampMS);

    long getNextCallTime(TransportContext transportContext);

    void recordFailure(Iterable<StoredEvent> eventToRecord);

    boolean hasPendingEvents(TransportContext transportContext);
}
