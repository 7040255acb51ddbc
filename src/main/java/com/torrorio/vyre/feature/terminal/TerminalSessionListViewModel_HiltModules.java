/*
 * Registers TerminalSessionListViewModel with Hilt's view-model maps using two Dagger modules
 * keyed by that class. BindsModule maps the key to the injected view model, and KeyModule records
 * the same key in the key set.
 */
package com.torrorio.vyre.feature.terminal;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TerminalSessionListViewModel_HiltModules {
  private TerminalSessionListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TerminalSessionListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TerminalSessionListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TerminalSessionListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence matters; the true value is a marker.
      return true;
    }
  }
}
