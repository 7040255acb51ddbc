/*
 * Supplies SettingsViewModel objects to Dagger from three providers: session, PIN and appearance
 * repositories. create() stores them, and each get() pulls one value from every provider and
 * passes the three to newInstance, which invokes the constructor. The parameter order, session
 * then PIN then appearance, is the same in create(), the private constructor and newInstance.
 */
package com.torrorio.vyre.feature.settings;

import com.torrorio.vyre.protocol.AppearanceRepository;
import com.torrorio.vyre.protocol.PinRepository;
import com.torrorio.vyre.protocol.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  // Each provider is read on every get() call and never cached in this class.
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<PinRepository> pinRepositoryProvider;

  private final Provider<AppearanceRepository> appearanceProvider;

  private SettingsViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PinRepository> pinRepositoryProvider,
      Provider<AppearanceRepository> appearanceProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.pinRepositoryProvider = pinRepositoryProvider;
    this.appearanceProvider = appearanceProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Arguments are evaluated left to right. If the session provider throws, the PIN and
    // appearance providers are never asked and no ViewModel is built.
    return newInstance(sessionRepositoryProvider.get(), pinRepositoryProvider.get(), appearanceProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PinRepository> pinRepositoryProvider,
      Provider<AppearanceRepository> appearanceProvider) {
    return new SettingsViewModel_Factory(sessionRepositoryProvider, pinRepositoryProvider, appearanceProvider);
  }

  // Lets callers outside Dagger construct the ViewModel directly from three repositories they
  // already hold.
  public static SettingsViewModel newInstance(SessionRepository sessionRepository,
      PinRepository pinRepository, AppearanceRepository appearance) {
    return new SettingsViewModel(sessionRepository, pinRepository, appearance);
  }
}
