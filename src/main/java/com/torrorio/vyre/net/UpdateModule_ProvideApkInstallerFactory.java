/*
 * Builds the ApkInstaller from a Context and an OkHttpClient through UpdateModule. create() stores
 * both providers. get() resolves the Context first and then the client, and passes both to the
 * static provideApkInstaller, which throws on a null result. The installer it yields is one input
 * to the AppUpdateRepository factory.
 */
package com.torrorio.vyre.net;

import android.content.Context;

import com.torrorio.vyre.protocol.ApkInstaller;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class UpdateModule_ProvideApkInstallerFactory implements Factory<ApkInstaller> {
  private final Provider<Context> contextProvider;

  /**
   * Only the provider wired in here sets which client the installer downloads with.
   */
  private final Provider<OkHttpClient> clientProvider;

  private UpdateModule_ProvideApkInstallerFactory(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public ApkInstaller get() {
    return provideApkInstaller(contextProvider.get(), clientProvider.get());
  }

  public static UpdateModule_ProvideApkInstallerFactory create(
      Provider<Context> contextProvider, Provider<OkHttpClient> clientProvider) {
    return new UpdateModule_ProvideApkInstallerFactory(contextProvider, clientProvider);
  }

  public static ApkInstaller provideApkInstaller(Context context, OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(UpdateModule.INSTANCE.provideApkInstaller(context, client));
  }
}
