package com.torrorio.vyre.feature.terminal;

public final class R {
  private R() {
  }
}
