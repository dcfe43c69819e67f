package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.RoleConfig;

/** RufusMemory — чистая логика пассивки Руфуса: режим каста, уровень копируемой магии и его текст. */
public final class RufusMemory {

  private RufusMemory() {}

  /** Id навыка пассивки. */
  public static final int SKILL = 3524;
  /** Роли Руфуса. */
  public static boolean role(int id) { return id == 944 || id == 945; }

  /** Боец — Руфус. */
  public static boolean isRufus(BattleFighter fighter) {
    // A fighter needs both the role flag and a mageId of 944 or 945.
    return fighter != null && fighter.role() && role(fighter.mageId());
  }

  /** Режим каста: Руфусу — 1 при заданном навыке, иначе 0; остальным — обычный режим как пришёл. */
  public static int castMode(BattleFighter caster, int specialSkill, int specialMode) {
    // For Rufus the incoming specialMode is ignored, and only whether specialSkill is set counts.
    return isRufus(caster) ? (specialSkill > 0 ? 1 : 0) : specialMode;
  }

  /** Уровень пассивки: для слота особых навыков Руфуса — 1, иначе обычный уровень. */
  public static int passiveLevel(RoleConfig owner, int slot, int level) {
    // The slot must index owner.specials(). A slot out of range keeps the given level.
    return owner != null && role(owner.id()) && slot >= 0 && slot < owner.specials().length ? 1 : level;
  }

  /** Текст уровня копируемой магии. */
  public static String levelText(int level) {
    return "Уровень копируемой магии: " + level;
  }
}
