/*
 * Builds GettingStartedViewModel instances for Dagger. create wraps providers for VyreApiService,
 * VyreHubClient and HelpPreferences, and each get call pulls one value from each and passes all
 * three to newInstance, which calls the constructor. No instance is kept, so every get yields a
 * new view model.
 */
package com.torrorio.vyre.feature.help;

import com.torrorio.vyre.protocol.HelpPreferences;
import com.torrorio.vyre.protocol.VyreApiService;
import com.torrorio.vyre.protocol.VyreHubClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GettingStartedViewModel_Factory implements Factory<GettingStartedViewModel> {
  private final Provider<VyreApiService> vyreApiProvider;

  private final Provider<VyreHubClient> hubClientProvider;

  private final Provider<HelpPreferences> prefsProvider;

  private GettingStartedViewModel_Factory(Provider<VyreApiService> vyreApiProvider,
      Provider<VyreHubClient> hubClientProvider, Provider<HelpPreferences> prefsProvider) {
    this.vyreApiProvider = vyreApiProvider;
    this.hubClientProvider = hubClientProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public GettingStartedViewModel get() {
    // The three providers are read in constructor-argument order on every call, so each view model
    // receives whatever instances the bindings behind those providers supply at that moment.
    return newInstance(vyreApiProvider.get(), hubClientProvider.get(), prefsProvider.get());
  }

  public static GettingStartedViewModel_Factory create(Provider<VyreApiService> vyreApiProvider,
      Provider<VyreHubClient> hubClientProvider, Provider<HelpPreferences> prefsProvider) {
    return new GettingStartedViewModel_Factory(vyreApiProvider, hubClientProvider, prefsProvider);
  }

  public static GettingStartedViewModel newInstance(VyreApiService vyreApi,
      VyreHubClient hubClient, HelpPreferences prefs) {
    return new GettingStartedViewModel(vyreApi, hubClient, prefs);
  }
}
