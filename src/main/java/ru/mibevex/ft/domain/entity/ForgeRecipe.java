/*
 * Immutable recipe whose materials are a flat array of item and count pairs; size, itemAt and
 * countAt read that array by pair index.
 */
package ru.mibevex.ft.domain.entity;

public final class ForgeRecipe {
  private final int id;
  private final String name;
  private final String description;
  private final int finalItemId;
  private final int[] materials;

  public ForgeRecipe(
      int id, String name, String description, int finalItemId, int[] materials) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.finalItemId = finalItemId;
    // The array is stored as passed, not copied; null becomes an empty array, which gives size 0.
    this.materials = materials == null ? new int[0] : materials;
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

  public int finalItemId() {
    return finalItemId;
  }

  /** Пары «предмет, количество» плоским массивом. */
  public int[] materials() {
    // Returns a copy, so callers cannot alter the stored pairs.
    return materials.clone();
  }

  public int size() {
    // Pair count; an odd length drops the last lone value, e.g. length 5 gives 2.
    return materials.length / 2;
  }

  public int itemAt(int index) {
    // Pair 1 reads materials[2]; an index at or beyond size throws ArrayIndexOutOfBoundsException.
    return materials[index * 2];
  }

  public int countAt(int index) {
    return materials[index * 2 + 1];
  }
}
