/*
 * Fixed set of six screen constants, from MAIN through REWARD.
 */
package ru.mibevex.ft.domain.entity;

public enum GmgScreen {
    MAIN,

    TEAMS,

    OPPONENT,

    RANK,

    SHOP,

    REWARD
}
