/*
 * Creates a new DeviceListViewModel on each get call by pulling a VyreApiService from the wrapped
 * provider and passing it to newInstance. create only wraps the provider, and newInstance builds
 * the view model directly from a service the caller already holds.
 */
package com.torrorio.vyre.feature.devices;

import com.torrorio.vyre.protocol.VyreApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceListViewModel_Factory implements Factory<DeviceListViewModel> {
  private final Provider<VyreApiService> vyreApiProvider;

  private DeviceListViewModel_Factory(Provider<VyreApiService> vyreApiProvider) {
    this.vyreApiProvider = vyreApiProvider;
  }

  @Override
  public DeviceListViewModel get() {
    return newInstance(vyreApiProvider.get());
  }

  public static DeviceListViewModel_Factory create(Provider<VyreApiService> vyreApiProvider) {
    return new DeviceListViewModel_Factory(vyreApiProvider);
  }

  public static DeviceListViewModel newInstance(VyreApiService vyreApi) {
    return new DeviceListViewModel(vyreApi);
  }
}
