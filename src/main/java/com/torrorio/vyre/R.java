package com.torrorio.vyre;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f06003a;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f08005f;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class style {
    public static int Theme_Vyre = 0x7f0f010f;

    private style() {}
  }
}
