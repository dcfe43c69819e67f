/*
 * Static table of chat channel codes with their display names, colours and limits. SYSTEM keeps
 * history but cannot be sent to, while ALL has no name and no history.
 */
package ru.mibevex.ft.domain.entity;

public final class ChatChannel {

  public static final int MAP=0,WORLD=1,PRIVATE=2,GUILD=3,TRUMPET=4,SYSTEM=9,ALL=110;
  public static final int MAX_CHARS=140,HISTORY_LIMIT=30; public static final long WORLD_COOLDOWN_MS=10000;

  private ChatChannel(){}

  public static String name(int channel){
    switch(channel){case MAP:return "Текущий";case WORLD:return "Мир";case PRIVATE:return "Личное сообщение";case GUILD:return "Гильдия";case TRUMPET:return "Рупор";case SYSTEM:return "Система";default:return "";}
  }
  public static int color(int channel){
    // Colours are 0xRRGGBB values; MAP, TRUMPET and unknown codes fall back to white.
    switch(channel){case WORLD:return 0x2E7DA6;case PRIVATE:return 0xCE3892;case GUILD:return 0x7F68D7;case SYSTEM:return 0xEEDB90;default:return 0xFFFFFF;}
  }
  public static boolean hasHistory(int channel){ return channel==MAP||channel==WORLD||channel==PRIVATE||channel==GUILD||channel==TRUMPET||channel==SYSTEM; }
  public static boolean sendable(int channel){ return channel==MAP||channel==WORLD||channel==PRIVATE||channel==GUILD||channel==TRUMPET; }
}
