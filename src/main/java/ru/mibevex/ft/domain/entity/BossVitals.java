/*
 * Immutable snapshot of a boss fight: max and current hit points, a damage table with its top
 * damage and name, and three integers kept as given. The constructor copies the rows into an
 * unmodifiable list and turns a null maxName into an empty string.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BossVitals {

  public static final int SEGMENTS = 5;
  /**
   * Zero max HP, so known() and dead() are both false for this value.
   */
  public static final BossVitals NONE = new BossVitals(0,0,Collections.<BossDamageRow>emptyList(),0,"",0,0,0);

  private final long maxHp, nowHp, maxDamage;
  private final List<BossDamageRow> rows;
  private final String maxName;
  private final int hpStep,giftCd,giftId;

  public BossVitals(long maxHp,long nowHp,List<BossDamageRow> rows,long maxDamage,String maxName,
      int hpStep,int giftCd,int giftId) {
    this.maxHp=maxHp; this.nowHp=nowHp; this.rows=Collections.unmodifiableList(new ArrayList<BossDamageRow>(rows));
    this.maxDamage=maxDamage; this.maxName=maxName!=null?maxName:""; this.hpStep=hpStep; this.giftCd=giftCd; this.giftId=giftId;
  }

  public long maxHp(){ return maxHp; }
  public long nowHp(){ return nowHp; }
  public List<BossDamageRow> rows(){ return rows; }
  public long maxDamage(){ return maxDamage; }
  public String maxName(){ return maxName; }
  public int hpStep(){ return hpStep; }
  public int giftCd(){ return giftCd; }
  public int giftId(){ return giftId; }

  public boolean known(){ return maxHp>0; }
  /**
   * Requires a known max HP, so an unknown boss never counts as dead; a current HP of 0 or less
   * does.
   */
  public boolean dead(){ return maxHp>0&&nowHp<1; }
}
