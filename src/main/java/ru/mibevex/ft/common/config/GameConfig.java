package ru.mibevex.ft.common.config;

/**
 * Everything the client needs to reach the server. Paths come from ServerEndpoints.
 */
public final class GameConfig {

  /**
   * The viewport starts at this base size.
   */
  public static final int BASE_WIDTH = 1250;
  public static final int BASE_HEIGHT = 650;

  public String spineProbe; // --spineprobe=<path>
  public String wsScheme = "wss"; // wss by default; ws for local dev without TLS
  public boolean wsIncludePort = false; // whether ':port' goes into the URL

  public String host = "play.project.example";
  public int loginPort = 7100;

  /** The session handoff from the launch line. */
  public final SessionHandoff handoff = new SessionHandoff();

  public int viewportWidth = BASE_WIDTH;
  public int viewportHeight = BASE_HEIGHT;

  public UiMode uiMode = UiMode.AUTO;
  public String assetsBase; // whitelisted HTTPS/local asset origin
  public String assetsRejected; // non-null when an asset launch input was refused
  public boolean spineEffects = true; // Spine effects toggle, default on

  public String loginUrl() {
    return url(host, loginPort, ServerEndpoints.AUTH_PATH);
  }

  /**
   * The path depends on the port even when the port is left out of the URL.
   */
  public String gameUrl(int gamePort) {
    return url(host, gamePort, ServerEndpoints.gamePath(gamePort));
  }

  private String url(String h, int port, String path) {
    String authority = wsIncludePort && port > 0 ? h + ":" + port : h;
    return wsScheme + "://" + authority + path;
  }
}
