/*
 * Immutable zone of a GlobalMap: a position, bounding edges, art with its size, a node radius, a
 * requiredWestCountry value and a ZoneLocation list. The shorter constructor passes 0 for
 * requiredWestCountry. The full constructor replaces null strings with empty ones and copies the
 * locations into an unmodifiable list. open() derives whether the zone is open from the art string
 * and the location list.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GlobalZone {
  private final int id;
  private final String key;
  private final String name;
  private final String desc;
  private final int x;
  private final int y;
  private final int left;
  private final int top;
  private final int right;
  private final int bottom;
  private final String art;
  private final int artWidth;
  private final int artHeight;
  /**
   * Stored as given; no lower bound is checked.
   */
  private final int nodeRadius;
  private final int requiredWestCountry;

  private final List<ZoneLocation> locations;

  public GlobalZone(
      int id,
      String key,
      String name,
      String desc,
      int x,
      int y,
      int left,
      int top,
      int right,
      int bottom,
      String art,
      int artWidth,
      int artHeight,
      int nodeRadius,
      List<ZoneLocation> locations) {
    // Delegates with requiredWestCountry 0, so zones built this way report 0 for it.
    this(
        id,
        key,
        name,
        desc,
        x,
        y,
        left,
        top,
        right,
        bottom,
        art,
        artWidth,
        artHeight,
        nodeRadius,
        locations,
        0);
  }

  public GlobalZone(
      int id,
      String key,
      String name,
      String desc,
      int x,
      int y,
      int left,
      int top,
      int right,
      int bottom,
      String art,
      int artWidth,
      int artHeight,
      int nodeRadius,
      List<ZoneLocation> locations,
      int requiredWestCountry) {
    this.id = id;
    this.key = key == null ? "" : key;
    this.name = name == null ? "" : name;
    this.desc = desc == null ? "" : desc;
    this.x = x;
    this.y = y;
    // The four edges are stored as given; nothing orders them, so left may exceed right.
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.art = art == null ? "" : art;
    this.artWidth = artWidth;
    this.artHeight = artHeight;
    this.nodeRadius = nodeRadius;
    this.requiredWestCountry = requiredWestCountry;
    // A null list becomes empty, which makes open() false for this zone.
    this.locations =
        locations == null
            ? Collections.<ZoneLocation>emptyList()
            : Collections.unmodifiableList(new ArrayList<>(locations));
  }

  public int id() {
    return id;
  }

  public String key() {
    return key;
  }

  public String name() {
    return name;
  }

  public String desc() {
    return desc;
  }

  public int x() {
    return x;
  }

  public int y() {
    return y;
  }

  public int left() {
    return left;
  }

  public int top() {
    return top;
  }

  public int right() {
    return right;
  }

  public int bottom() {
    return bottom;
  }

  public String art() {
    return art;
  }

  public int artWidth() {
    return artWidth;
  }

  public int artHeight() {
    return artHeight;
  }

  public int nodeRadius() {
    return nodeRadius;
  }

  public List<ZoneLocation> locations() {
    return locations;
  }

  public int requiredWestCountry() {
    return requiredWestCountry;
  }

  /** Открыта ли зона — есть фон и хотя бы одна точка. */
  public boolean open() {
    // Both conditions must hold. A zone with art but no locations is closed, and so is one with
    // locations but empty art, which includes a null art argument.
    return !art.isEmpty() && !locations.isEmpty();
  }
}
