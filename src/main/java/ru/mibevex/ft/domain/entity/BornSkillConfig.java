/*
 * Holds one innate skill's display data as final fields set once; nothing is validated, so null
 * strings pass through unchanged.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Описание одного врождённого скилла: id, имя, пояснение и иконка.
 */
public final class BornSkillConfig {

    private final int id;
    private final String name;
    private final String explain;
    private final String icon;

    public BornSkillConfig(int id, String name, String explain, String icon) {
        this.id = id;
        this.name = name;
        this.explain = explain;
        this.icon = icon;
    }

    public int id() { return id; }
    public String name() { return name; }
    public String explain() { return explain; }
    public String icon() { return icon; }
}
