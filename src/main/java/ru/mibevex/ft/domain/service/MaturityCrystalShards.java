/*
 * Item id 12016 and a required count of 30, with no behaviour.
 */
package ru.mibevex.ft.domain.service;

public final class MaturityCrystalShards {
    public static final int ITEM = 12016;
    public static final int REQUIRED = 30;

    private MaturityCrystalShards() {}
}
