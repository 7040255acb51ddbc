/*
 * Fills MainActivity's appearance field: injectMembers takes one AppearanceRepository from the
 * held provider and passes it to the static injectAppearance, which assigns it to the field
 * directly.
 */
package com.torrorio.vyre;

import com.torrorio.vyre.protocol.AppearanceRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppearanceRepository> appearanceProvider;

  private MainActivity_MembersInjector(Provider<AppearanceRepository> appearanceProvider) {
    this.appearanceProvider = appearanceProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectAppearance(instance, appearanceProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<AppearanceRepository> appearanceProvider) {
    return new MainActivity_MembersInjector(appearanceProvider);
  }

  public static void injectAppearance(MainActivity instance, AppearanceRepository appearance) {
    // The direct write needs appearance to be non-private and visible from this package; whatever
    // the provider returned is stored as is, with no null check at this step.
    instance.appearance = appearance;
  }
}
