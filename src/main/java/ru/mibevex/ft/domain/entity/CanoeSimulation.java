/*
 * Deterministic canoe run. Each step moves the canoe one tick toward a target, speeds it up and
 * tests for a crash, while row rebuilds any row's obstacles from the seed and row index alone.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.List;

public final class CanoeSimulation {

  public static final int WIDTH=1000,HEIGHT=570,TICK_MS=50,FIRST_ROW=1100,ROW_SPACING=720;
  public static final int MIN_X=60,MAX_X=300,MIN_Y=60,MAX_Y=510;

  public static final class Obstacle { public final int x,y,kind; Obstacle(int x,int y,int kind){this.x=x;this.y=y;this.kind=kind;} }

  public int tick,distance,x=170,y=285; public boolean crashed;

  public void reset(int tick,int distance,int x,int y,boolean crashed) {
    this.tick=tick; this.distance=distance; this.x=x; this.y=y; this.crashed=crashed;
  }

  // Deterministic obstacle layout for a row, derived from the seed.
  public static List<Obstacle> row(int seed,int row) {
    long state=(seed*48271L+(row+1)*104729L)%2147483647L;
    long roll=48271L*state%2147483647L;
    int worldX=FIRST_ROW+row*ROW_SPACING+(int)(roll%101);
    int safeLane=(int)((roll/101)%4), laneJitter=(int)((roll/1616)%101)-50;
    // Rows 0–1 hold one obstacle, rows 2–3 two and later rows three; lanes start one past safeLane
    // and wrap mod 4, so the safe lane stays clear.
    int count=Math.min(3,row/2+1); List<Obstacle> out=new ArrayList<Obstacle>(count);
    for(int i=1;i<=count;i++) {
      int lane=(safeLane+i)%4;
      int centredY=lane*140+75+laneJitter;
      out.add(new Obstacle(worldX,Math.max(MIN_Y,Math.min(MAX_Y,centredY)),(int)((roll/404+i)%3)));
    }
    return out;
  }

  public void step(int seed,int targetX,int targetY) {
    if(crashed)return;
    // Speed is 9 per tick at tick 0 and grows by one every 25 ticks, reaching its cap of 32 at
    // tick 575.
    int before=distance+x,beforeY=y; distance+=Math.min(23,tick/25)+9; tick++;
    x+=Math.max(-12,Math.min(12,targetX-x)); y+=Math.max(-30,Math.min(30,targetY-y));
    // Checks three rows, starting one row behind the world x before the move; for example, before
    // = 2000 gives rows 0–2.
    int after=distance+x,firstRow=Math.max(0,(before-FIRST_ROW)/ROW_SPACING-1);
    for(int r=firstRow;r<=firstRow+2;r++) for(Obstacle o:row(seed,r)) {
      if(o.x<before-58||o.x>after+58)continue;
      for(int s=1;s<=4;s++) {
        // Four sample points along the move keep a fast step from passing through an obstacle; the
        // hit box is ±58 by ±49.
        int dx=before+(after-before)*s/4-o.x, dy=beforeY+(y-beforeY)*s/4-o.y;
        if(dx>-58&&dx<58&&dy>-49&&dy<49){crashed=true;return;}
      }
    }
  }
}
