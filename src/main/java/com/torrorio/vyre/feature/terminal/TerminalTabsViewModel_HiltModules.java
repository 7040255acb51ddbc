/*
 * Registers TerminalTabsViewModel with Hilt using two Dagger modules keyed by that class. Because
 * the view model needs caller-supplied strings, BindsModule puts TerminalTabsViewModel.Factory,
 * typed as Object, into the assisted map instead of the view model. KeyModule adds the same key to
 * the key set.
 */
package com.torrorio.vyre.feature.terminal;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TerminalTabsViewModel_HiltModules {
  private TerminalTabsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TerminalTabsViewModel.class)
    @HiltViewModelAssistedMap
    public abstract Object bind(TerminalTabsViewModel.Factory factory);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TerminalTabsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence matters; the true value is a marker.
      return true;
    }
  }
}
