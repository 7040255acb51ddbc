/*
 * Registers GettingStartedViewModel with Hilt's view-model maps. BindsModule binds the class into
 * the class-keyed view-model map, and KeyModule adds the same class key, mapped to true, to the
 * key set that marks it as Hilt-injected.
 */
package com.torrorio.vyre.feature.help;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GettingStartedViewModel_HiltModules {
  private GettingStartedViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GettingStartedViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(GettingStartedViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GettingStartedViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
