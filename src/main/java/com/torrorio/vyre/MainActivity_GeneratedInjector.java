/*
 * Contract for injecting MainActivity's fields; ActivityC implements it.
 */
package com.torrorio.vyre;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
