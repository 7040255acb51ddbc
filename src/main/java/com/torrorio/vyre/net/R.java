package com.torrorio.vyre.net;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static int vyre_update_paths = 2131820545;
    }
}
