/*
 * Supplies AppUpdateViewModel objects to Dagger: create() keeps an AppUpdateRepository provider,
 * and each get() draws a repository from it and hands it to newInstance, which runs the
 * constructor.
 */
package com.torrorio.vyre.feature.settings;

import com.torrorio.vyre.protocol.AppUpdateRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppUpdateViewModel_Factory implements Factory<AppUpdateViewModel> {
  private final Provider<AppUpdateRepository> repositoryProvider;

  private AppUpdateViewModel_Factory(Provider<AppUpdateRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppUpdateViewModel get() {
    // Every call builds a new ViewModel, but whether successive ViewModels share one repository
    // depends on how the provider is scoped.
    return newInstance(repositoryProvider.get());
  }

  public static AppUpdateViewModel_Factory create(Provider<AppUpdateRepository> repositoryProvider) {
    return new AppUpdateViewModel_Factory(repositoryProvider);
  }

  public static AppUpdateViewModel newInstance(AppUpdateRepository repository) {
    return new AppUpdateViewModel(repository);
  }
}
