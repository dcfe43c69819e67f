/*
 * Immutable config entry for one activity, holding its texts, sort key, unlock level and icon
 * number. alarm and hasInfo are kept as raw ints and exposed as booleans that are true for any
 * non-zero value.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Определение активности из конфига.
 *
 * <p>{@code startLv} - уровень открытия, {@code alarm} - включено ли напоминание.
 */
public final class ActivityConfig {

    private final int id;
    private final String name;
    private final String desc;
    private final String rule;
    /**
     * Sort key as given by the config; no ordering is applied in this class.
     */
    private final int sort;
    /**
     * Raw flag; alarm() turns any non-zero value into true.
     */
    private final int alarm;
    private final int startLv;
    /** Номер значка. */
    private final int icon;
    /** Не ноль, если у активности есть справка. */
    private final int hasInfo;

    /**
     * Stores every argument as given, with no null or range checks.
     */
    public ActivityConfig(int id, String name, String desc, String rule,
                          int sort, int alarm, int startLv, int icon, int hasInfo) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.rule = rule;
        this.sort = sort;
        this.alarm = alarm;
        this.startLv = startLv;
        this.icon = icon;
        this.hasInfo = hasInfo;
    }

    public int id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String desc() {
        return desc;
    }

    public String rule() {
        return rule;
    }

    public int sort() {
        return sort;
    }

    public boolean alarm() {
        return alarm != 0;
    }

    public int startLv() {
        return startLv;
    }

    public int icon() {
        return icon;
    }

    /** Есть ли у активности справка. */
    public boolean hasInfo() {
        return hasInfo != 0;
    }
}
