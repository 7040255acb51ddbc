package com.torrorio.vyre.feature.devices;

public final class R {
  private R() { }
}
