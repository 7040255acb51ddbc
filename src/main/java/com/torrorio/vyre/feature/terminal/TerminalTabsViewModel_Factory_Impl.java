/*
 * Adapts TerminalTabsViewModel_Factory to the TerminalTabsViewModel.Factory interface. create
 * forwards the session id and title to the delegate's get, which supplies the services and builds
 * a new view model.
 */
package com.torrorio.vyre.feature.terminal;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class TerminalTabsViewModel_Factory_Impl implements TerminalTabsViewModel.Factory {
  private final TerminalTabsViewModel_Factory delegateFactory;

  TerminalTabsViewModel_Factory_Impl(TerminalTabsViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TerminalTabsViewModel create(String initialSessionId, String initialTitle) {
    return delegateFactory.get(initialSessionId, initialTitle);
  }

  public static Provider<TerminalTabsViewModel.Factory> create(TerminalTabsViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new TerminalTabsViewModel_Factory_Impl(delegateFactory));
  }

  /**
   * Same as create except for the returned Provider interface type. Each wraps one new adapter in
   * an InstanceFactory, so that provider always returns the same adapter.
   */
  public static dagger.internal.Provider<TerminalTabsViewModel.Factory> createFactoryProvider(
      TerminalTabsViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new TerminalTabsViewModel_Factory_Impl(delegateFactory));
  }
}
