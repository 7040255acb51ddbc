package com.torrorio.vyre.feature.auth;

public final class R {
  private R() { }
}
