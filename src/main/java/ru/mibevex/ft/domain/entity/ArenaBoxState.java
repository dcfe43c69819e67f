package ru.mibevex.ft.domain.entity;

/** Состояние одного сундука поединков. */
public enum ArenaBoxState {

    /** Ещё недоступен. */
    LOCKED,

    /** Забрать можно. */
    READY,

    /** Уже забран. */
    TAKEN
}
