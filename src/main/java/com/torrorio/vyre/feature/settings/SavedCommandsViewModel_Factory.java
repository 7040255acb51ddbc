/*
 * Supplies SavedCommandsViewModel objects to Dagger from two providers, one for VyreApiService and
 * one for VyreHubClient. create() stores both, and each get() draws one value from each and passes
 * them to newInstance, which calls the constructor.
 */
package com.torrorio.vyre.feature.settings;

import com.torrorio.vyre.protocol.VyreApiService;
import com.torrorio.vyre.protocol.VyreHubClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SavedCommandsViewModel_Factory implements Factory<SavedCommandsViewModel> {
  // The two providers are held separately so that each dependency is fetched afresh at every
  // get().
  private final Provider<VyreApiService> vyreApiProvider;

  private final Provider<VyreHubClient> hubClientProvider;

  private SavedCommandsViewModel_Factory(Provider<VyreApiService> vyreApiProvider,
      Provider<VyreHubClient> hubClientProvider) {
    this.vyreApiProvider = vyreApiProvider;
    this.hubClientProvider = hubClientProvider;
  }

  @Override
  public SavedCommandsViewModel get() {
    // Java evaluates these arguments left to right, so the API service is requested before the hub
    // client. If the first request throws, the second is never made.
    return newInstance(vyreApiProvider.get(), hubClientProvider.get());
  }

  public static SavedCommandsViewModel_Factory create(Provider<VyreApiService> vyreApiProvider,
      Provider<VyreHubClient> hubClientProvider) {
    return new SavedCommandsViewModel_Factory(vyreApiProvider, hubClientProvider);
  }

  // Builds the ViewModel from ready dependencies without providers, in the same API-then-hub order
  // that get() uses.
  public static SavedCommandsViewModel newInstance(VyreApiService vyreApi, VyreHubClient hubClient) {
    return new SavedCommandsViewModel(vyreApi, hubClient);
  }
}
