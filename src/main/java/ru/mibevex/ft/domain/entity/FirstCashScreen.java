/*
 * Three screen values in the fixed order FIRST, SECOND, THIRD.
 */
package ru.mibevex.ft.domain.entity;

public enum FirstCashScreen {
    FIRST,
    SECOND,
    THIRD
}
