/*
 * Builds NotificationListViewModel instances for Dagger. create wraps providers for VyreApiService
 * and VyreHubClient, and each get call pulls one value from each and passes both to newInstance,
 * which calls the constructor. No instance is cached, so every get returns a new view model.
 */
package com.torrorio.vyre.feature.notifications;

import com.torrorio.vyre.protocol.VyreApiService;
import com.torrorio.vyre.protocol.VyreHubClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationListViewModel_Factory implements Factory<NotificationListViewModel> {
  private final Provider<VyreApiService> vyreApiProvider;

  private final Provider<VyreHubClient> hubClientProvider;

  private NotificationListViewModel_Factory(Provider<VyreApiService> vyreApiProvider,
      Provider<VyreHubClient> hubClientProvider) {
    this.vyreApiProvider = vyreApiProvider;
    this.hubClientProvider = hubClientProvider;
  }

  @Override
  public NotificationListViewModel get() {
    // Both providers are read in constructor-argument order on each call, so sharing of the API
    // service or hub client depends on their bindings.
    return newInstance(vyreApiProvider.get(), hubClientProvider.get());
  }

  public static NotificationListViewModel_Factory create(Provider<VyreApiService> vyreApiProvider,
      Provider<VyreHubClient> hubClientProvider) {
    return new NotificationListViewModel_Factory(vyreApiProvider, hubClientProvider);
  }

  public static NotificationListViewModel newInstance(VyreApiService vyreApi,
      VyreHubClient hubClient) {
    return new NotificationListViewModel(vyreApi, hubClient);
  }
}
