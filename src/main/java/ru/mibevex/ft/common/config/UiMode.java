/*
 * Launch UI profile. of trims and lowercases its input, and null or an unknown value falls back to
 * AUTO.
 */
package ru.mibevex.ft.common.config;

/** UI profile: auto, or forced mobile/desktop. */
public enum UiMode {
  AUTO, MOBILE, DESKTOP;

  public static UiMode of(String value) {
    if (value == null) {
      return AUTO;
    }
    switch (value.trim().toLowerCase()) {
      case "mobile": return MOBILE;
      case "desktop": return DESKTOP;
      default: return AUTO;
    }
  }
}
