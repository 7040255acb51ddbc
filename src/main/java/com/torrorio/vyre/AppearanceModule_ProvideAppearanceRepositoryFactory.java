/*
 * Supplies an AppearanceRepository to the Dagger graph: get() takes a Context from the held
 * provider and passes it to the static provideAppearanceRepository. That method delegates to the
 * AppearanceModule singleton, and checkNotNullFromProvides throws if the module returns null.
 */
package com.torrorio.vyre;

import android.content.Context;

import com.torrorio.vyre.protocol.AppearanceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppearanceModule_ProvideAppearanceRepositoryFactory implements Factory<AppearanceRepository> {
  private final Provider<Context> contextProvider;

  private AppearanceModule_ProvideAppearanceRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppearanceRepository get() {
    // Nothing is cached in this class, so each get() fetches a Context and calls the module again;
    // any reuse comes from whoever wraps this factory.
    return provideAppearanceRepository(contextProvider.get());
  }

  public static AppearanceModule_ProvideAppearanceRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new AppearanceModule_ProvideAppearanceRepositoryFactory(contextProvider);
  }

  public static AppearanceRepository provideAppearanceRepository(Context context) {
    return Preconditions.checkNotNullFromProvides(AppearanceModule.INSTANCE.provideAppearanceRepository(context));
  }
}
