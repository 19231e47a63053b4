/*
 * Creates EventScheduler instances from five providers of its dependencies. The constructor and
 * create only store the providers. get() resolves all five on each call, in constructor parameter
 * order, and passes them to newInstance, which callers that already hold the dependencies can use
 * directly. Nothing is cached here, so every get() returns a new scheduler.
 */
package transport.dispatch;

import inject.Factory;

import store.EventStore;

import java.util.concurrent.Executor;

import provider.ProviderSource;

import scheduling.Scheduler;

public final class EventSchedulerFactory implements Factory<EventScheduler> {
    private final ProviderSource<Executor> executorProvider;
    private final ProviderSource<backends.BackendRegistry> backendRegistryProvider;
    private final ProviderSource<EventStore> eventStoreProvider;
    private final ProviderSource<queue.EventQueue> eventQueueProvider;
    private final ProviderSource<Scheduler> schedulerProvider;

    public EventSchedulerFactory(ProviderSource<Executor> executorProvider, ProviderSource<backends.BackendRegistry> backendRegistryProvider, ProviderSource<EventStore> eventStoreProvider, ProviderSource<queue.EventQueue> eventQueueProvider, ProviderSource<Scheduler> schedulerProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.eventQueueProvider = eventQueueProvider;
        this.schedulerProvider = schedulerProvider;
    }

    public static EventSchedulerFactory create(ProviderSource<Executor> executorProvider, ProviderSource<backends.BackendRegistry> backendRegistryProvider, ProviderSource<EventStore> eventStoreProvider, ProviderSource<queue.EventQueue> eventQueueProvider, ProviderSource<Scheduler> schedulerProvider) {
        return new EventSchedulerFactory(executorProvider, backendRegistryProvider, eventStoreProvider, eventQueueProvider, schedulerProvider);
    }

    public static EventScheduler newInstance(Executor executor, backends.BackendRegistry backendRegistry, EventStore eventStore, queue.EventQueue eventQueue, Scheduler scheduler) {
        return new EventScheduler(executor, backendRegistry, eventStore, eventQueue, scheduler);
    }

    @Override
    public EventScheduler get() {
        // Each provider's get() runs once per call, so providers that return fresh objects give
        // each scheduler its own executor, registry, store, queue and scheduler.
        return newInstance(executorProvider.get(), backendRegistryProvider.get(), eventStoreProvider.get(), eventQueueProvider.get(), schedulerProvider.get());
    }
}
