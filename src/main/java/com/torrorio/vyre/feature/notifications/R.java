package com.torrorio.vyre.feature.notifications;

public final class R {
  private R() { }
}
