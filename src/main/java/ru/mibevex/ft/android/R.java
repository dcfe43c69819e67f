package ru.mibevex.ft.android;

/** Resource IDs. */
public final class R {
  private R() {}

  public static final class drawable {
    public static int icon = 0x7f040008;

    private drawable() {}
  }
}
