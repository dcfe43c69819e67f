/*
 * Immutable snapshot of a canoe run held in public fields: integer codes for kind, status and
 * phase, a token, server and start times, position and target, distance, best, rank and mask
 * values, and a leaderboard of Place entries. CONFIRM_GOLD and LEAVE share the value 3, so a code
 * alone cannot tell them apart.
 */
package ru.mibevex.ft.domain.entity;

import java.util.List;

public final class CanoeSnapshot {

  public static final int LOBBY=0,RUNNING=1,CRASHED=2,LEFT=4;
  public static final int OPEN=0,CLOSED=1,WRONG_PLACE=2,CUTOFF=3,NO_GOLD=4;
  public static final int OK=0,START=1,INPUT=2,CONFIRM_GOLD=3,LEAVE=3,STALE=6;
  public static final int UNAVAILABLE=5;

  public final int kind,status,phase,day,tick,lastInput,x,y,targetX,targetY;
  public final int distance,best,rank,free,mask;
  public final long serverNow,echo,startAt;
  public final String token;
  public final List<Place> leaders;

  public static final class Place { public final String nick; public final int meters;
    public Place(String nick,int meters){this.nick=nick;this.meters=meters;} }

  public CanoeSnapshot(int kind,int status,int phase,String token,int day,long serverNow,long echo,
      long startAt,int tick,int lastInput,int x,int y,int targetX,int targetY,
      int distance,int best,int rank,int free,int mask,List<Place> leaders) {
    this.kind=kind;this.status=status;this.phase=phase;this.token=token;this.day=day;
    this.serverNow=serverNow;this.echo=echo;this.startAt=startAt;this.tick=tick;
    this.lastInput=lastInput;this.x=x;this.y=y;this.distance=distance;
    this.targetX=targetX;this.targetY=targetY;this.best=best;this.rank=rank;
    // leaders is stored as passed, without a copy.
    this.free=free;this.mask=mask;this.leaders=leaders;
  }
}
