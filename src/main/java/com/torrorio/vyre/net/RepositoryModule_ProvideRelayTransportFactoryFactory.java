/*
 * Supplies the RelayTransportFactory that RepositoryModule builds from a Context. This class
 * returns a RelayTransportFactory; it is not that object itself. get() resolves the Context
 * provider each time and delegates to the static provideRelayTransportFactory, which rejects a
 * null result.
 */
package com.torrorio.vyre.net;

import android.content.Context;

import com.torrorio.vyre.protocol.RelayTransportFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RepositoryModule_ProvideRelayTransportFactoryFactory implements Factory<RelayTransportFactory> {
  private final Provider<Context> contextProvider;

  private RepositoryModule_ProvideRelayTransportFactoryFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RelayTransportFactory get() {
    return provideRelayTransportFactory(contextProvider.get());
  }

  public static RepositoryModule_ProvideRelayTransportFactoryFactory create(
      Provider<Context> contextProvider) {
    return new RepositoryModule_ProvideRelayTransportFactoryFactory(contextProvider);
  }

  public static RelayTransportFactory provideRelayTransportFactory(Context context) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideRelayTransportFactory(context));
  }
}
