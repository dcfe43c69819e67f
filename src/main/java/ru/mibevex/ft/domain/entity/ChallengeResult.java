/*
 * Mutable outcome of a challenge run: win and reward flags, the stage, the amounts earned, item
 * drops and duels. Each Duel pairs attacker and defender ids with their final hit points and a
 * battle log.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;

public final class ChallengeResult {

  public static final class Duel {
    public final int attackId, defendId; public final long attackEndHp, defendEndHp; public final BattleLog log;
    public Duel(int attackId,int defendId,long attackEndHp,long defendEndHp,BattleLog log) {
      this.attackId=attackId; this.defendId=defendId; this.attackEndHp=attackEndHp; this.defendEndHp=defendEndHp; this.log=log;
    }
  }

  public String runId=""; public boolean win, rewarded;
  public int stageId, gold, exp, silver, fame, energy, evaluation;
  public List<ChallengeState.Item> items=Collections.emptyList();
  public List<Duel> duels=Collections.emptyList();
}
