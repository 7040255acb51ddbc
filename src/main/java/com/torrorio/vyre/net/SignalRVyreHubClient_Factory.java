/*
 * Constructs SignalRVyreHubClient directly through its constructor rather than a module method,
 * passing the AuthTokenStore resolved from the provider given to create(). Each get() yields a new
 * client. newInstance has no null check because a constructor cannot return null.
 */
package com.torrorio.vyre.net;

import com.torrorio.vyre.auth.AuthTokenStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SignalRVyreHubClient_Factory implements Factory<SignalRVyreHubClient> {
  private final Provider<AuthTokenStore> tokenStoreProvider;

  private SignalRVyreHubClient_Factory(Provider<AuthTokenStore> tokenStoreProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public SignalRVyreHubClient get() {
    return newInstance(tokenStoreProvider.get());
  }

  public static SignalRVyreHubClient_Factory create(Provider<AuthTokenStore> tokenStoreProvider) {
    return new SignalRVyreHubClient_Factory(tokenStoreProvider);
  }

  public static SignalRVyreHubClient newInstance(AuthTokenStore tokenStore) {
    return new SignalRVyreHubClient(tokenStore);
  }
}
