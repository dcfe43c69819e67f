/*
 * Maps a game server port to its WebSocket path. Six listed ports get a numbered /game path, and
 * any other port, including 0, gets plain /game.
 */
package ru.mibevex.ft.common.config;

/**
 * Server WebSocket paths.
 */
public final class ServerEndpoints {

  public static final String AUTH_PATH = "/auth";

  private ServerEndpoints() {
  }

  public static String gamePath(int serverPort) {
    return switch (serverPort) {
      case 7103 -> "/game/2";
      case 7105 -> "/game/3";
      case 7107 -> "/game/4";
      case 7109 -> "/game/5";
      case 7111 -> "/game/6";
      case 7113 -> "/game/7";
      default -> "/game";
    };
  }
}
