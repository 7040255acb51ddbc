/*
 * Builds TerminalSessionListViewModel instances for Dagger from three service providers stored by
 * create. Each get call asks every provider for a value, in the order api service, hub client,
 * help preferences, and hands them to newInstance, which calls the constructor without checks.
 */
package com.torrorio.vyre.feature.terminal;

import com.torrorio.vyre.protocol.HelpPreferences;
import com.torrorio.vyre.protocol.VyreApiService;
import com.torrorio.vyre.protocol.VyreHubClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TerminalSessionListViewModel_Factory implements Factory<TerminalSessionListViewModel> {
  private final Provider<VyreApiService> vyreApiProvider;

  private final Provider<VyreHubClient> hubClientProvider;

  private final Provider<HelpPreferences> helpPreferencesProvider;

  private TerminalSessionListViewModel_Factory(Provider<VyreApiService> vyreApiProvider,
      Provider<VyreHubClient> hubClientProvider,
      Provider<HelpPreferences> helpPreferencesProvider) {
    this.vyreApiProvider = vyreApiProvider;
    this.hubClientProvider = hubClientProvider;
    this.helpPreferencesProvider = helpPreferencesProvider;
  }

  @Override
  public TerminalSessionListViewModel get() {
    // Providers are queried on every call, so whether two view models share a service depends on
    // how each provider was bound.
    return newInstance(vyreApiProvider.get(), hubClientProvider.get(), helpPreferencesProvider.get());
  }

  public static TerminalSessionListViewModel_Factory create(
      Provider<VyreApiService> vyreApiProvider, Provider<VyreHubClient> hubClientProvider,
      Provider<HelpPreferences> helpPreferencesProvider) {
    return new TerminalSessionListViewModel_Factory(vyreApiProvider, hubClientProvider, helpPreferencesProvider);
  }

  /**
   * Static path that bypasses the providers; the three arguments reach the constructor unchanged
   * and in this order.
   */
  public static TerminalSessionListViewModel newInstance(VyreApiService vyreApi,
      VyreHubClient hubClient, HelpPreferences helpPreferences) {
    return new TerminalSessionListViewModel(vyreApi, hubClient, helpPreferences);
  }
}
