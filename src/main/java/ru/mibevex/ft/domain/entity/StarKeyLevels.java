package ru.mibevex.ft.domain.entity;

/** Кривая опыта одного типа ключа. */
public final class StarKeyLevels {

    private final int type;
    private final int maxLevel;
    private final int[] exp;

    public StarKeyLevels(int type, int maxLevel, int[] exp) {
        this.type = type;
        this.maxLevel = maxLevel;
        this.exp = exp;
    }

    public int type() { return type; }

    public int maxLevel() { return maxLevel; }

    /** Опыт уровня {@code level}, или 0 вне диапазона. */
    public int exp(int level) {
        // Levels are 1-based, so level 1 reads exp[0]. Only the array length bounds the lookup;
        // maxLevel is not consulted.
        if (level < 1 || level > exp.length) {
            return 0;
        }
        return exp[level - 1];
    }
}
