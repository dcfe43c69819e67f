/*
 * Turns launch-line arguments into a GameConfig. fromArgs splits each "--key[=value]" argument and
 * hands the pair to apply, which writes into the one GameConfig and SessionHandoff this instance
 * owns. A repeated key overwrites the earlier value, except that a plain username never replaces
 * one set by the hex UTF-8 key. Asset URLs and Spine probe paths must pass character, host and
 * port checks, and a rejected one is stored as null.
 */
package ru.mibevex.ft.common.config;

/**
 * Launch line -> GameConfig. Unknown keys are ignored.
 *
 *   --server=HOST[:LOGIN_PORT] --ws=ws|wss --port-in-url[=1|true]
 *   --username=NAME --username-utf8=HEX --session=ID --vcode=HASH --shard=PORT --server-id=ID
 *   --spineprobe=relative/path/to/skeleton.json
 *   --ui=auto|mobile|desktop
 *   --assets=URL                               -- asset base URL
 *   --spinefx=0|false|off                      -- disables Spine effects
 */
public final class LaunchOptions {

  /** Domain whose HTTPS hosts may serve assets. */
  private static final String PROJECT_DOMAIN = "project.example";

  private final GameConfig config = new GameConfig();
  /**
   * Set once a username-utf8 value decodes, so that any later plain username key is skipped.
   */
  private boolean encodedUsername;

  public GameConfig config() {
    return config;
  }

  /**
   * Null args give the default config. Any argument not starting with "--" is skipped, and so is a
   * bare "--", because its key is empty.
   */
  public static GameConfig fromArgs(String[] args) {
    LaunchOptions o = new LaunchOptions();
    if (args == null) {
      return o.config();
    }
    for (String arg : args) {
      if (arg == null || !arg.startsWith("--")) {
        continue;
      }
      String body = arg.substring(2);
      // Splits on the first '=' only, so a value may itself contain '='. An argument with no '='
      // passes an empty value, which port-in-url reads as on.
      int eq = body.indexOf('=');
      if (eq < 0) {
        o.apply(body, "");
      } else {
        o.apply(body.substring(0, eq), body.substring(eq + 1));
      }
    }
    return o.config();
  }

  public void apply(String key, String value) {
    if (key == null || key.isEmpty() || value == null) {
      return;
    }
    switch (key) {
      case "server" -> server(value);
      case "ws" -> config.wsScheme = value;
      case "port-in-url", "portInUrl" ->
          config.wsIncludePort = value.isEmpty() || value.equals("1") || value.equals("true");
      case "username" -> {
        // A UTF-8 username outranks a duplicate plain key.
        if (!encodedUsername) config.handoff.username(value);
      }
      // Bad hex, or bytes that are not UTF-8, leave both the username and the flag untouched.
      case "username-utf8" -> {
        String decoded = utf8Hex(value);
        if (decoded != null) {
          config.handoff.username(decoded);
          encodedUsername = true;
        }
      }
      case "session" -> config.handoff.sessionId(value);
      case "vcode" -> config.handoff.vcode(value);
      // Unparsable text gives 0, and a value outside the int range is truncated by the cast.
      case "shard" -> config.handoff.shardPort((int) number(value, 0));
      case "server-id" -> config.handoff.serverId(number(value, 0));
      case "ui" -> config.uiMode = UiMode.of(value);
      case "assets" -> assets(value);
      case "spineprobe" -> config.spineProbe = spineProbe(value);
      // Only the exact lowercase 0, false or off disables effects; any other value, including an
      // empty one, enables them.
      case "spinefx" -> config.spineEffects = !(value.equals("0") || value.equals("false") || value.equals("off"));
      default -> { /* unknown keys are not errors */ }
    }
  }

  private static String utf8Hex(String value) {
    // Needs a non-empty, even length of at most 131070 hex digits, that is at most 65535 bytes.
    // Each pair of digits becomes one byte, high digit first.
    if (value.isEmpty() || (value.length() & 1) != 0 || value.length() > 131070) return null;
    byte[] bytes = new byte[value.length() / 2];
    for (int index = 0; index < bytes.length; index++) {
      int high = hexDigit(value.charAt(index * 2));
      int low = hexDigit(value.charAt(index * 2 + 1));
      if (high < 0 || low < 0) return null;
      bytes[index] = (byte) ((high << 4) | low);
    }
    // Decoding replaces malformed sequences with a replacement character, so re-encoding gives
    // different bytes exactly when the input was not valid UTF-8.
    String decoded = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    // Reject byte sequences that are not valid UTF-8.
    return java.util.Arrays.equals(bytes, decoded.getBytes(java.nio.charset.StandardCharsets.UTF_8))
        ? decoded : null;
  }

  private static int hexDigit(char ch) {
    if (ch >= '0' && ch <= '9') return ch - '0';
    if (ch >= 'a' && ch <= 'f') return ch - 'a' + 10;
    if (ch >= 'A' && ch <= 'F') return ch - 'A' + 10;
    return -1;
  }

  /**
   * An empty value clears any earlier setting. Otherwise exactly one of assetsBase and
   * assetsRejected ends up non-null, and the rejected one holds the raw input.
   */
  private void assets(String v) {
    if (v.isEmpty()) {
      config.assetsBase = null;
      config.assetsRejected = null;
      return;
    }
    String base = assetsBase(v);
    config.assetsBase = base;
    config.assetsRejected = base == null ? v : null;
  }

  /** Accepts https on the project domain or http on localhost. Returns a
   *  normalized directory base, or null when the URL is not allowed. */
  static String assetsBase(String value) {
    // Only http or https passes, in any letter case; an input without the scheme separator, or
    // with an empty scheme, fails.
    int schemeEnd = value.indexOf("://");
    if (schemeEnd <= 0) return null;
    String scheme = asciiLower(value.substring(0, schemeEnd));
    boolean secure = scheme.equals("https");
    if (!secure && !scheme.equals("http")) return null;

    String rest = value.substring(schemeEnd + 3);
    int slash = rest.indexOf('/');
    String authority = slash < 0 ? rest : rest.substring(0, slash);
    String path = slash < 0 ? "/" : rest.substring(slash);
    int colon = authority.indexOf(':');
    String host = asciiLower(colon < 0 ? authority : authority.substring(0, colon));
    String port = colon < 0 ? null : authority.substring(colon + 1);
    // The host may hold only lowercase letters, digits, dots and hyphens with no empty label, so
    // user info and brackets fail. A port, when given, must be 1 to 65535.
    if (!hostName(host) || (port != null && !portNumber(port))) return null;
    if (!pathChars(path)) return null;

    boolean trusted = secure
        ? host.equals(PROJECT_DOMAIN) || host.endsWith("." + PROJECT_DOMAIN)
        : host.equals("localhost") || host.equals("127.0.0.1");
    if (!trusted) return null;
    // An HTTPS input on a subdomain with path /a comes back with a lowercase scheme and host and
    // the path /a/. An input with no path ends in a single /.
    return scheme + "://" + host + (port == null ? "" : ":" + port)
        + (path.endsWith("/") ? path : path + "/");
  }

  /** A debug aid; only a simple relative resource name is accepted. */
  static String spineProbe(String value) {
    // Empty, absolute or ".."-containing values fail, and so do characters outside the path set.
    // The null then replaces any earlier probe.
    if (value.isEmpty() || value.startsWith("/") || value.contains("..") || !pathChars(value)) {
      return null;
    }
    return value;
  }

  private static boolean hostName(String host) {
    if (host.isEmpty() || host.startsWith(".") || host.endsWith(".") || host.contains("..")) {
      return false;
    }
    for (int i = 0; i < host.length(); i++) {
      char ch = host.charAt(i);
      if ((ch < 'a' || ch > 'z') && (ch < '0' || ch > '9') && ch != '.' && ch != '-') {
        return false;
      }
    }
    return true;
  }

  private static boolean portNumber(String port) {
    if (port.isEmpty() || port.length() > 5) return false;
    for (int i = 0; i < port.length(); i++) {
      char ch = port.charAt(i);
      if (ch < '0' || ch > '9') return false;
    }
    int parsed = Integer.parseInt(port);
    return parsed >= 1 && parsed <= 65535;
  }

  private static boolean pathChars(String path) {
    for (int i = 0; i < path.length(); i++) {
      char ch = path.charAt(i);
      if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9')
          && ch != '/' && ch != '.' && ch != '_' && ch != '~' && ch != '-') return false;
    }
    return true;
  }

  private static String asciiLower(String value) {
    StringBuilder out = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      out.append(ch >= 'A' && ch <= 'Z' ? (char) (ch + 32) : ch);
    }
    return out.toString();
  }

  /** Parses HOST[:LOGIN_PORT]; an unparsable port keeps the current one. */
  private void server(String value) {
    // Splitting on the last colon turns "h:7200" into host h and port 7200. With no colon, or only
    // a leading one, the whole value becomes the host and the port stays as it was.
    int colon = value.lastIndexOf(':');
    if (colon <= 0) {
      config.host = value;
      return;
    }
    config.host = value.substring(0, colon);
    config.loginPort = (int) number(value.substring(colon + 1), config.loginPort);
  }

  private static long number(String value, long fallback) {
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return fallback;
    }
  }
}
