/*
 * Immutable recipe that combines several skill ids into finalSkill at a cost, read through plain
 * accessors.
 */
package ru.mibevex.ft.domain.entity;

public final class FuseRecipe {
  private final int id;
  private final String name;
  private final String description;
  private final int cost;
  private final int[] skills;
  private final int finalSkill;

  public FuseRecipe(
      int id, String name, String description, int cost, int[] skills, int finalSkill) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.cost = cost;
    // The array is stored as passed and skills() returns that same array, so writes through either
    // side show in both; null stays null.
    this.skills = skills;
    this.finalSkill = finalSkill;
  }

  public int id() {
    return id;
  }

  public String name() {
    return name;
  }

  public String description() {
    return description;
  }

  public int cost() {
    return cost;
  }

  public int[] skills() {
    return skills;
  }

  public int finalSkill() {
    return finalSkill;
  }
}
