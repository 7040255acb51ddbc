/*
 * Contract for injecting VyreApplication's fields; SingletonC implements it.
 */
package com.torrorio.vyre;

public interface VyreApplication_GeneratedInjector {
  void injectVyreApplication(VyreApplication vyreApplication);
}
