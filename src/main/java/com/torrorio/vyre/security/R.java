package com.torrorio.vyre.security;

public final class R {
    private R() {}
}
