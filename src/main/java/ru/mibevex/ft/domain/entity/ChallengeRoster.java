/*
 * Mutable friend and guild candidates for a challenge stage, each with an eligibility flag and
 * reason.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;

public final class ChallengeRoster {

  public static final class Candidate {
    public String actorId="", name="", reason=""; public int roleId, level; public boolean eligible;
  }

  public int status, stageId; public String message=""; public String teamId=""; public List<Candidate> friends=Collections.emptyList(), guild=Collections.emptyList();

  /**
   * Searches friends before guild and returns the first match, or null; a null id never matches.
   */
  public Candidate candidate(String id) {
    for(Candidate c:friends) if(c.actorId.equals(id)) return c;
    for(Candidate c:guild) if(c.actorId.equals(id)) return c;
    return null;
  }
}
