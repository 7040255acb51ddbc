/*
 * Supplies HelpPreferences to the Dagger graph: get() takes a Context from the held provider and
 * forwards it to provideHelpPreferences, which calls the HelpModule singleton and throws on a null
 * result.
 */
package com.torrorio.vyre;

import android.content.Context;

import com.torrorio.vyre.protocol.HelpPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class HelpModule_ProvideHelpPreferencesFactory implements Factory<HelpPreferences> {
  private final Provider<Context> contextProvider;

  private HelpModule_ProvideHelpPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HelpPreferences get() {
    return provideHelpPreferences(contextProvider.get());
  }

  /**
   * Only stores the provider; no Context is requested until get() runs.
   */
  public static HelpModule_ProvideHelpPreferencesFactory create(Provider<Context> contextProvider) {
    return new HelpModule_ProvideHelpPreferencesFactory(contextProvider);
  }

  public static HelpPreferences provideHelpPreferences(Context context) {
    return Preconditions.checkNotNullFromProvides(HelpModule.INSTANCE.provideHelpPreferences(context));
  }
}
