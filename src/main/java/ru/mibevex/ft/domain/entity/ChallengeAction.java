/*
 * Immutable challenge request made of a request id, a mode, a stage id and team and target ids.
 * The constants give action codes from 0x01 to 0x0C.
 */
package ru.mibevex.ft.domain.entity;

public final class ChallengeAction {

  public static final int CREATE = 0x01, JOIN = 0x02, LEAVE = 0x03, KICK = 0x04;
  public static final int START = 0x05, REPLAY = 0x06;
  public static final int INVITE = 0x07, ACCEPT = 0x08, DECLINE = 0x09;
  public static final int CANCEL_INVITE = 0x0A, DISBAND = 0x0B, CHANGE_STAGE = 0x0C;

  public final String requestId, teamId, targetId;
  public final int mode, stageId;

  public ChallengeAction(String requestId, int mode, int stageId, String teamId, String targetId) {
    this.requestId=requestId; this.mode=mode; this.stageId=stageId; this.teamId=teamId; this.targetId=targetId;
  }
}
