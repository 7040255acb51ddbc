/*
 * Supplies ComposePreferences to the Dagger graph: get() reads a Context from the held provider
 * and hands it to provideComposePreferences, which calls the ComposeModule singleton and throws
 * rather than return null.
 */
package com.torrorio.vyre;

import android.content.Context;

import com.torrorio.vyre.protocol.ComposePreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ComposeModule_ProvideComposePreferencesFactory implements Factory<ComposePreferences> {
  private final Provider<Context> contextProvider;

  private ComposeModule_ProvideComposePreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ComposePreferences get() {
    return provideComposePreferences(contextProvider.get());
  }

  public static ComposeModule_ProvideComposePreferencesFactory create(
      Provider<Context> contextProvider) {
    return new ComposeModule_ProvideComposePreferencesFactory(contextProvider);
  }

  /**
   * Callers that already hold a Context can use this directly without a factory instance, and it
   * applies the same null check as get().
   */
  public static ComposePreferences provideComposePreferences(Context context) {
    return Preconditions.checkNotNullFromProvides(ComposeModule.INSTANCE.provideComposePreferences(context));
  }
}
