/*
 * Holds the login handoff values read from the launch line. The string setters turn null into an
 * empty string, so the getters never return null.
 */
package ru.mibevex.ft.common.config;

/** Session bootstrap data, passed on the launch line. */
public final class SessionHandoff {

  private String username = "";
  private String sessionId = "";
  private String vcode = "";
  private int shardPort;
  private long serverId;

  public String username() {
    return username;
  }

  public void username(String value) {
    username = value == null ? "" : value;
  }

  public String sessionId() {
    return sessionId;
  }

  public void sessionId(String value) {
    sessionId = value == null ? "" : value;
  }

  public String vcode() {
    return vcode;
  }

  public void vcode(String value) {
    vcode = value == null ? "" : value;
  }

  public int shardPort() {
    return shardPort;
  }

  public void shardPort(int value) {
    shardPort = value;
  }

  public long serverId() {
    return serverId;
  }

  public void serverId(long value) {
    serverId = value;
  }

  /**
   * Needs a username, a session id and a positive shard port. The vcode and server id are not
   * checked.
   */
  public boolean isPresent() {
    return !username.isEmpty() && !sessionId.isEmpty() && shardPort > 0;
  }
}
