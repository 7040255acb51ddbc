package com.torrorio.vyre.feature.settings;

public final class R {
    private R() {
    }
}
