/*
 * Mutable progress marker: instances up to maxInstanceId are visible, instances up to
 * nextInstanceId are unlocked, and only nextInstanceId itself is current.
 */
package ru.mibevex.ft.domain.entity;

public final class ChapterProgress {

  /**
   * Both fields stay 0 until update runs, so until then only ids of 0 or less pass.
   */
  private int maxInstanceId,nextInstanceId;

  public void update(int maxInstanceId,int nextInstanceId) {
    this.maxInstanceId=maxInstanceId; this.nextInstanceId=nextInstanceId;
  }

  public boolean visible(int instanceId){ return instanceId<=maxInstanceId; }
  public boolean unlocked(int instanceId){ return instanceId<=nextInstanceId; }
  public boolean current(int instanceId){ return instanceId==nextInstanceId; }
}
