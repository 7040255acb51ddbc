/*
 * Builds TerminalTabsViewModel instances that combine two strings given at call time with seven
 * injected services. create stores the seven providers once; get takes the session id and title
 * from its caller, asks each provider for a value, and forwards everything to newInstance, which
 * calls the constructor in one fixed order. TerminalTabsViewModel_Factory_Impl wraps this class to
 * expose the two-string create method that callers use.
 */
package com.torrorio.vyre.feature.terminal;

import com.torrorio.vyre.auth.AuthTokenStore;
import com.torrorio.vyre.protocol.ComposePreferences;
import com.torrorio.vyre.protocol.DeviceIdentityRepository;
import com.torrorio.vyre.protocol.RelayTransportFactory;
import com.torrorio.vyre.protocol.SessionRepository;
import com.torrorio.vyre.protocol.VyreApiService;
import com.torrorio.vyre.protocol.VyreHubClient;

import dagger.internal.Provider;

/**
 * Does not implement Factory because initialSessionId and initialTitle are known only at call time,
 * not from providers.
 */
public final class TerminalTabsViewModel_Factory {
  /**
   * All seven provider fields are final, set once by the constructor, and follow the constructor's
   * parameter order.
   */
  private final Provider<VyreApiService> vyreApiProvider;

  private final Provider<DeviceIdentityRepository> deviceIdentityRepositoryProvider;

  private final Provider<RelayTransportFactory> relayTransportFactoryProvider;

  private final Provider<AuthTokenStore> tokenStoreProvider;

  private final Provider<VyreHubClient> hubClientProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<ComposePreferences> composePreferencesProvider;

  /**
   * Private, so instances come only from create. The seven parameters are Providers of distinct
   * types, so a swap here fails to compile, unlike the two strings in newInstance.
   */
  private TerminalTabsViewModel_Factory(Provider<VyreApiService> vyreApiProvider,
      Provider<DeviceIdentityRepository> deviceIdentityRepositoryProvider,
      Provider<RelayTransportFactory> relayTransportFactoryProvider,
      Provider<AuthTokenStore> tokenStoreProvider, Provider<VyreHubClient> hubClientProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ComposePreferences> composePreferencesProvider) {
    this.vyreApiProvider = vyreApiProvider;
    this.deviceIdentityRepositoryProvider = deviceIdentityRepositoryProvider;
    this.relayTransportFactoryProvider = relayTransportFactoryProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.hubClientProvider = hubClientProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.composePreferencesProvider = composePreferencesProvider;
  }

  /**
   * initialSessionId and initialTitle pass through unchecked, null included; every service provider
   * is asked again on each call.
   */
  public TerminalTabsViewModel get(String initialSessionId, String initialTitle) {
    // Example: get("s1", "Shell") builds a view model with initialSessionId "s1" and initialTitle
    // "Shell", plus the current value of each of the seven providers, queried left to right in
    // argument order.
    return newInstance(initialSessionId, initialTitle, vyreApiProvider.get(), deviceIdentityRepositoryProvider.get(), relayTransportFactoryProvider.get(), tokenStoreProvider.get(), hubClientProvider.get(), sessionRepositoryProvider.get(), composePreferencesProvider.get());
  }

  /**
   * A null provider is stored as is and throws NullPointerException at the first get call.
   */
  public static TerminalTabsViewModel_Factory create(Provider<VyreApiService> vyreApiProvider,
      Provider<DeviceIdentityRepository> deviceIdentityRepositoryProvider,
      Provider<RelayTransportFactory> relayTransportFactoryProvider,
      Provider<AuthTokenStore> tokenStoreProvider, Provider<VyreHubClient> hubClientProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ComposePreferences> composePreferencesProvider) {
    return new TerminalTabsViewModel_Factory(vyreApiProvider, deviceIdentityRepositoryProvider, relayTransportFactoryProvider, tokenStoreProvider, hubClientProvider, sessionRepositoryProvider, composePreferencesProvider);
  }

  /**
   * The two String parameters share a type, so swapping initialSessionId and initialTitle still
   * compiles. Keep them in the constructor's order.
   */
  public static TerminalTabsViewModel newInstance(String initialSessionId, String initialTitle,
      VyreApiService vyreApi, DeviceIdentityRepository deviceIdentityRepository,
      RelayTransportFactory relayTransportFactory, AuthTokenStore tokenStore,
      VyreHubClient hubClient, SessionRepository sessionRepository,
      ComposePreferences composePreferences) {
    return new TerminalTabsViewModel(initialSessionId, initialTitle, vyreApi, deviceIdentityRepository, relayTransportFactory, tokenStore, hubClient, sessionRepository, composePreferences);
  }
}
