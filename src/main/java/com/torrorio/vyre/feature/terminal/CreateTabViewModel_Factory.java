/*
 * Builds CreateTabViewModel instances for Dagger. create wraps a VyreApiService provider once, and
 * each get call asks that provider for a service and passes it to newInstance, which calls the
 * constructor directly.
 */
package com.torrorio.vyre.feature.terminal;

import com.torrorio.vyre.protocol.VyreApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CreateTabViewModel_Factory implements Factory<CreateTabViewModel> {
  private final Provider<VyreApiService> vyreApiProvider;

  private CreateTabViewModel_Factory(Provider<VyreApiService> vyreApiProvider) {
    this.vyreApiProvider = vyreApiProvider;
  }

  @Override
  public CreateTabViewModel get() {
    // Each call constructs a new view model.
    return newInstance(vyreApiProvider.get());
  }

  public static CreateTabViewModel_Factory create(Provider<VyreApiService> vyreApiProvider) {
    return new CreateTabViewModel_Factory(vyreApiProvider);
  }

  public static CreateTabViewModel newInstance(VyreApiService vyreApi) {
    return new CreateTabViewModel(vyreApi);
  }
}
