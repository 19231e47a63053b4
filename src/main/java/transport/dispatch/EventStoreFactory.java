/*
 * Builds an EventStore from four providers: context, event queue, client component and config.
 * get() resolves every provider on each call and passes the values to build, which creates the
 * store with StoreModule.create and wraps it in Providers.singleton; create does the same as the
 * constructor.
 */
package transport.dispatch;

import android.content.Context;

import inject.Factory;
import inject.Providers;

import store.EventStore;

import provider.ProviderSource;

public final class EventStoreFactory implements Factory<EventStore> {
    private final ProviderSource<Context> contextProvider;
    private final ProviderSource<queue.EventQueue> eventQueueProvider;
    private final ProviderSource<store.ClientComponent> infoClientProvider;
    private final ProviderSource<config.ConfigSource> flagsConfigPrefsProvider;

    public EventStoreFactory(ProviderSource<Context> contextProvider, ProviderSource<queue.EventQueue> eventQueueProvider, ProviderSource<store.ClientComponent> infoClientProvider, ProviderSource<config.ConfigSource> flagsConfigPrefsProvider) {
        this.contextProvider = contextProvider;
        this.eventQueueProvider = eventQueueProvider;
        this.infoClientProvider = infoClientProvider;
        this.flagsConfigPrefsProvider = flagsConfigPrefsProvider;
    }

    public static EventStoreFactory create(ProviderSource<Context> contextProvider, ProviderSource<queue.EventQueue> eventQueueProvider, ProviderSource<store.ClientComponent> infoClientProvider, ProviderSource<config.ConfigSource> flagsConfigPrefsProvider) {
        return new EventStoreFactory(contextProvider, eventQueueProvider, infoClientProvider, flagsConfigPrefsProvider);
    }

    /**
     * Can be called directly when the four dependencies are already at hand, without going through
     * the providers.
     */
    public static EventStore build(Context context, queue.EventQueue eventQueue, store.ClientComponent infoClient, config.ConfigSource flagsConfigPrefs) {
        return Providers.singleton(StoreModule.create(context, eventQueue, infoClient, flagsConfigPrefs));
    }

    @Override
    public EventStore get() {
        return build(contextProvider.get(), eventQueueProvider.get(), infoClientProvider.get(), flagsConfigPrefsProvider.get());
    }
}
