package com.torrorio.vyre.feature.help;

public final class R {
  private R() { }
}
