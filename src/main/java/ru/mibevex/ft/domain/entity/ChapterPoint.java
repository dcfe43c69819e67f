/*
 * Immutable point on a chapter map: instance id, x and y position, portrait and name, plus
 * visible, unlocked and current flags fixed at construction, so any change in progress needs a new
 * instance.
 */
package ru.mibevex.ft.domain.entity;

public final class ChapterPoint {

  private final int instanceId,x,y,portrait; private final String name;
  private final boolean visible,unlocked,current;

  public ChapterPoint(int instanceId,int x,int y,int portrait,String name,
      boolean visible,boolean unlocked,boolean current) {
    this.instanceId=instanceId; this.x=x; this.y=y; this.portrait=portrait;
    this.name=name; this.visible=visible; this.unlocked=unlocked; this.current=current;
  }

  public int instanceId(){ return instanceId; } public int x(){ return x; } public int y(){ return y; }
  public int portrait(){ return portrait; } public String name(){ return name; }
  public boolean visible(){ return visible; } public boolean unlocked(){ return unlocked; } public boolean current(){ return current; }
}
