/*
 * Accepts events for sending and hands them off in two asynchronous steps. send queues
 * scheduleEvent on the executor, which looks up the encoder for the envelope's backend name,
 * encodes the metadata and submits storeEvent to the scheduler. storeEvent adds the event to the
 * queue first and then sets its store status to 1. The callback receives null on success, or the
 * exception on failure.
 */
package transport.dispatch;

import callbacks.ResultCallback;

import events.EventEnvelope;
import events.TransportLogTag;

import backends.EventEncoder;

import store.EventStore;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import scheduling.Scheduler;

public class EventScheduler implements Transport {
    private static final Logger LOGGER = Logger.getLogger(TransportLogTag.class.getName());

    private final Executor executor;

    private final backends.BackendRegistry backendRegistry;

    private final EventStore eventStore;

    private final queue.EventQueue eventQueue;

    private final Scheduler scheduler;

    public EventScheduler(Executor executor, backends.BackendRegistry backendRegistry, EventStore eventStore, queue.EventQueue eventQueue, Scheduler scheduler) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.eventQueue = eventQueue;
        this.scheduler = scheduler;
    }

    private Object storeEvent(EventEnvelope envelope, events.EventMetadata metadata) {
        this.eventQueue.enqueue(envelope, metadata);
        this.eventStore.updateStatus(envelope, 1);
        return null;
    }

    private void scheduleEvent(EventEnvelope envelope, ResultCallback callback, events.EventMetadata metadata) {
        try {
            EventEncoder encoderFor = this.backendRegistry.encoderFor(envelope.getBackendName());
            if (encoderFor != null) {
                events.EventMetadata encode = encoderFor.encode(metadata);
                // Success is reported as soon as the store step is scheduled, before storeEvent
                // runs, so a later queue or store failure never reaches this callback.
                this.scheduler.schedule(() -> storeEvent(envelope, encode));
                callback.onResult(null);
                return;
            }
            // An unregistered backend is reported as an IllegalArgumentException carrying this
            // message, and nothing is scheduled.
            String str = String.format("Transport backend '%s' is not registered", envelope.getBackendName());
            LOGGER.warning(str);
            callback.onResult(new IllegalArgumentException(str));
        } catch (Exception e) {
            LOGGER.warning("Error scheduling event " + e.getMessage());
            callback.onResult(e);
        }
    }

    @Override
    public void send(EventEnvelope envelope, events.EventMetadata metadata, ResultCallback callback) {
        // Returns at once; every outcome arrives through the callback, from the task the executor
        // runs.
        this.executor.execute(() -> scheduleEvent(envelope, callback, metadata));
    }
}
