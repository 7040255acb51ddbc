/*
 * Supplies PinGateViewModel objects to Dagger: create() stores a PinRepository provider, and each
 * get() asks it for a repository and builds the ViewModel through newInstance.
 */
package com.torrorio.vyre.feature.settings;

import com.torrorio.vyre.protocol.PinRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PinGateViewModel_Factory implements Factory<PinGateViewModel> {
  private final Provider<PinRepository> pinRepositoryProvider;

  private PinGateViewModel_Factory(Provider<PinRepository> pinRepositoryProvider) {
    this.pinRepositoryProvider = pinRepositoryProvider;
  }

  @Override
  public PinGateViewModel get() {
    // A fresh ViewModel results from every call, while any sharing of the repository between them
    // depends on the provider's scoping.
    return newInstance(pinRepositoryProvider.get());
  }

  public static PinGateViewModel_Factory create(
      Provider<PinRepository> pinRepositoryProvider) {
    return new PinGateViewModel_Factory(pinRepositoryProvider);
  }

  // Callers outside Dagger can build the ViewModel here from a repository they already hold.
  public static PinGateViewModel newInstance(PinRepository pinRepository) {
    return new PinGateViewModel(pinRepository);
  }
}
