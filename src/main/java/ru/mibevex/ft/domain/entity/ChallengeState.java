/*
 * Mutable challenge model: stages with rewards, teams with members, attempt and reward counters,
 * and bit masks of cleared and unlocked stages. Each lookup scans its list linearly and returns
 * null when nothing matches.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;

public final class ChallengeState {

  public static final class Stage {
    public int id, level, difficulty, exp, silver, energy; public String name="";
    public List<Item> items=Collections.emptyList();
  }

  public static final class Member {
    public String actorId="", name="";
    public int roleId, level;
  }

  public static final class Team {
    public String id="", leaderId="";
    public String name="";
    public int stageId;
    public boolean running;
    public List<Member> members=Collections.emptyList();
  }

  public static final class Item {
    public final int id,count; public Item(int id,int count){this.id=id;this.count=count;}
  }

  public int version, status, selectedStageId=1, attemptsUsed, attemptsMax=15, rewardsUsed, rewardsMax=10;
  public int clearedMask, unlockedMask; public long revision, ownTeamRevision; public boolean running;
  public String message="", ownTeamId="", leaderId="", lastRunId="", epoch="";
  public List<Stage> stages=Collections.emptyList(); public List<Team> teams=Collections.emptyList();

  public Stage stage(int id){ for(Stage s:stages) if(s.id==id) return s; return null; }
  public Team team(String id){ for(Team t:teams) if(t.id.equals(id)) return t; return null; }
  /**
   * Null when no team's id equals ownTeamId.
   */
  public Team ownTeam(){ return team(ownTeamId); }
  /**
   * Progress counts only for version 1, status 0, a non-empty epoch and a positive revision;
   * otherwise cleared and unlocked return false.
   */
  public boolean progressKnown(){ return version==1&&status==0&&!epoch.isEmpty()&&revision>0; }
  /**
   * Stage ids 1–8 map to bits 0–7, so stage 3 tests bit value 4; << binds tighter than &.
   */
  public boolean cleared(int stageId){ return progressKnown()&&stageId>=1&&stageId<=8&&(clearedMask&1<<(stageId-1))!=0; }
  public boolean unlocked(int stageId){ return progressKnown()&&stageId>=1&&stageId<=8&&(unlockedMask&1<<(stageId-1))!=0; }
}
