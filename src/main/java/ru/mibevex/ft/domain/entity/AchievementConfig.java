package ru.mibevex.ft.domain.entity;

/**
 * Определение ачивки из конфига: id, уровень узла в дереве и текст.
 *
 * <p>{@code level} - глубина в дереве: {@link #ROOT} (0, корень), {@link #CHILD}
 * (1) и {@link #LEAF} (2). {@code parent} - id родителя.
 */
public final class AchievementConfig {

    /**
     * isRoot/isChild/isLeaf compare level against these exact values. Any other level makes all
     * three false.
     */
    public static final int ROOT = 0;
    public static final int CHILD = 1;
    public static final int LEAF = 2;

    private final int id;
    private final int level;
    /** id родителя. */
    private final int parent;
    private final String name;
    private final String desc;
    /** Номер иконки. */
    private final int icon;

    public AchievementConfig(final int id, final int level, final int parent,
                             final String name, final String desc, final int icon) {
        this.id = id;
        this.level = level;
        this.parent = parent;
        this.name = name;
        this.desc = desc;
        this.icon = icon;
    }

    public int id() {
        return id;
    }

    public int level() {
        return level;
    }

    public int parent() {
        return parent;
    }

    public String name() {
        return name;
    }

    public String desc() {
        return desc;
    }

    public int icon() {
        return icon;
    }

    /**
     * Only level decides this; parent is not checked.
     */
    public boolean isRoot() {
        return level == ROOT;
    }

    public boolean isChild() {
        return level == CHILD;
    }

    public boolean isLeaf() {
        return level == LEAF;
    }
}
