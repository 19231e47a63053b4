/*
 * Supplies a store.ClientComponent from a config provider: each get() reads the current config and
 * passes it to provideClient, which builds the component with ComponentModule.create and wraps it
 * in Providers.singleton.
 */
package transport.dispatch;

import inject.Factory;
import inject.Providers;

import provider.ProviderSource;

public final class ClientComponentFactory implements Factory<store.ClientComponent> {
    private final ProviderSource<config.ConfigSource> configProvider;

    public ClientComponentFactory(ProviderSource<config.ConfigSource> configProvider) {
        this.configProvider = configProvider;
    }

    public static store.ClientComponent provideClient(config.ConfigSource flagsConfigPrefs) {
        return Providers.singleton(ComponentModule.create(flagsConfigPrefs));
    }

    public static ClientComponentFactory of(ProviderSource<config.ConfigSource> flagsConfigPrefsProvider) {
        return new ClientComponentFactory(flagsConfigPrefsProvider);
    }

    @Override
    public store.ClientComponent get() {
        return provideClient(this.configProvider.get());
    }
}
