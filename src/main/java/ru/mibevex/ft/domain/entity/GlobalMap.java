/*
 * Immutable world map with art, size, a zone index string and step, and its GlobalZone list. Null
 * strings become empty, and the zones are copied into an unmodifiable list, so zones() never
 * returns null and callers cannot change it. zone(id) finds an entry by a linear scan of that
 * list.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GlobalMap {
  private final int id;
  private final String name;
  private final String art;
  private final int width;
  private final int height;
  private final String zoneIndex;

  private final int zoneStep;
  private final List<GlobalZone> zones;

  public GlobalMap(
      int id,
      String name,
      String art,
      int width,
      int height,
      String zoneIndex,
      int zoneStep,
      List<GlobalZone> zones) {
    this.id = id;
    this.name = name == null ? "" : name;
    this.art = art == null ? "" : art;
    this.width = width;
    this.height = height;
    this.zoneIndex = zoneIndex == null ? "" : zoneIndex;
    this.zoneStep = zoneStep;
    // The explicit type argument keeps the empty-list branch typed as List<GlobalZone> inside the
    // conditional.
    this.zones =
        zones == null
            ? Collections.<GlobalZone>emptyList()
            : Collections.unmodifiableList(new ArrayList<>(zones));
  }

  public int id() {
    return id;
  }

  public String name() {
    return name;
  }

  public String art() {
    return art;
  }

  public int width() {
    return width;
  }

  public int height() {
    return height;
  }

  public String zoneIndex() {
    return zoneIndex;
  }

  public int zoneStep() {
    return zoneStep;
  }

  public List<GlobalZone> zones() {
    return zones;
  }

  /** Зона по id, {@code null} если такой нет. */
  public GlobalZone zone(int zoneId) {
    // Returns the first zone with the id, so a duplicate id hides later entries; lookup time grows
    // with the zone count.
    for (int i = 0; i < zones.size(); i++) {
      if (zones.get(i).id() == zoneId) return zones.get(i);
    }
    return null;
  }
}
