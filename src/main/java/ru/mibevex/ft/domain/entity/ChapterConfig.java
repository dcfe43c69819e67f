/*
 * Immutable chapter description: id, map id, display name and order value, read through accessors.
 */
package ru.mibevex.ft.domain.entity;

public final class ChapterConfig {

  private final int id,mapId,order; private final String name;

  public ChapterConfig(int id,int mapId,String name,int order) {
    this.id=id; this.mapId=mapId; this.name=name; this.order=order;
  }

  public int id(){ return id; } public int mapId(){ return mapId; } public String name(){ return name; } public int order(){ return order; }
}
