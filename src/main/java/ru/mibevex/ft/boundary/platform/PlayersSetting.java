package ru.mibevex.ft.boundary.platform;

/** Вкл/выкл отображения игроков/NPC на карте. */
public interface PlayersSetting {

    /**
     * One flag covers both players and NPCs; there is no separate toggle.
     */
    boolean on();

    void on(boolean v);
}
