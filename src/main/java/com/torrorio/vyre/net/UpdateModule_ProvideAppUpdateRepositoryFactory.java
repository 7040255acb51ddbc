/*
 * Assembles the AppUpdateRepository from an UpdateFeedService, the ApkInstaller and a Context
 * through UpdateModule. create() records the three providers, and get() resolves feed, installer
 * and Context in that order. When the installer provider is the ApkInstaller factory, building the
 * repository also resolves that factory's own Context and OkHttpClient. The static
 * provideAppUpdateRepository rejects a null repository.
 */
package com.torrorio.vyre.net;

import android.content.Context;

import com.torrorio.vyre.protocol.ApkInstaller;
import com.torrorio.vyre.protocol.AppUpdateRepository;
import com.torrorio.vyre.protocol.UpdateFeedService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class UpdateModule_ProvideAppUpdateRepositoryFactory implements Factory<AppUpdateRepository> {
  private final Provider<UpdateFeedService> feedProvider;

  private final Provider<ApkInstaller> installerProvider;

  private final Provider<Context> contextProvider;

  private UpdateModule_ProvideAppUpdateRepositoryFactory(Provider<UpdateFeedService> feedProvider,
      Provider<ApkInstaller> installerProvider, Provider<Context> contextProvider) {
    this.feedProvider = feedProvider;
    this.installerProvider = installerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppUpdateRepository get() {
    return provideAppUpdateRepository(feedProvider.get(), installerProvider.get(), contextProvider.get());
  }

  public static UpdateModule_ProvideAppUpdateRepositoryFactory create(
      Provider<UpdateFeedService> feedProvider, Provider<ApkInstaller> installerProvider,
      Provider<Context> contextProvider) {
    return new UpdateModule_ProvideAppUpdateRepositoryFactory(feedProvider, installerProvider, contextProvider);
  }

  /**
   * Context comes last in this parameter list, while every other factory here that takes a Context
   * puts it first. A direct caller must follow this order: feed, installer, context.
   */
  public static AppUpdateRepository provideAppUpdateRepository(UpdateFeedService feed,
      ApkInstaller installer, Context context) {
    return Preconditions.checkNotNullFromProvides(UpdateModule.INSTANCE.provideAppUpdateRepository(feed, installer, context));
  }
}
