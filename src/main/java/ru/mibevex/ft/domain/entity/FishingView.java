/*
 * Immutable snapshot of a fishing screen: a Stage plus flags, counters, timing and message fields,
 * all public final and set once in the constructor. The shorter constructor delegates to the full
 * one, so callers without rod data get fixed rod values.
 */
package ru.mibevex.ft.domain.entity;

public final class FishingView {
  /**
   * Phase the view is in; nothing in this class checks that the other fields match the stage.
   */
  public enum Stage {
    CLOSED,
    LOADING,
    WAITING,
    BITE,
    STARTING,
    TIMING,
    RESOLVING,
    RESULT,
    ERROR
  }

  public final Stage stage;
  public final boolean visible;
  public final boolean canStart;
  public final int status;
  public final int vit;
  public final int bait;
  public final int rewardItemId;
  public final int rewardCount;
  public final int outcome;
  public final float arrow;
  public final float greenWidth;
  public final long remainingMillis;
  public final String message;

  public final int rodItemId;
  public final int rodDurability;
  public final int rodMaxDurability;
  public final boolean vitSaved;
  public final boolean rodBroke;

  public FishingView(
      Stage stage,
      boolean visible,
      boolean canStart,
      int status,
      int vit,
      int bait,
      int rewardItemId,
      int rewardCount,
      int outcome,
      float arrow,
      float greenWidth,
      long remainingMillis,
      String message) {
    // Rod fields get fixed values here: item id 12_012, durability and max durability 0, vitSaved
    // and rodBroke false. A view built this way therefore reports a rod with 0 of 0 durability.
    this(
        stage,
        visible,
        canStart,
        status,
        vit,
        bait,
        rewardItemId,
        rewardCount,
        outcome,
        arrow,
        greenWidth,
        remainingMillis,
        message,
        12_012,
        0,
        0,
        false,
        false);
  }

  /**
   * Stores every argument as given, with no range checks and no null check on stage or message.
   */
  public FishingView(
      Stage stage,
      boolean visible,
      boolean canStart,
      int status,
      int vit,
      int bait,
      int rewardItemId,
      int rewardCount,
      int outcome,
      float arrow,
      float greenWidth,
      long remainingMillis,
      String message,
      int rodItemId,
      int rodDurability,
      int rodMaxDurability,
      boolean vitSaved,
      boolean rodBroke) {
    this.rodItemId = rodItemId;
    this.rodDurability = rodDurability;
    this.rodMaxDurability = rodMaxDurability;
    this.vitSaved = vitSaved;
    this.rodBroke = rodBroke;
    this.stage = stage;
    this.visible = visible;
    this.canStart = canStart;
    this.status = status;
    this.vit = vit;
    this.bait = bait;
    this.rewardItemId = rewardItemId;
    this.rewardCount = rewardCount;
    this.outcome = outcome;
    this.arrow = arrow;
    this.greenWidth = greenWidth;
    this.remainingMillis = remainingMillis;
    this.message = message;
  }
}
