/*
 * An immutable enemy profile: looks (portrait, icon, head portrait, avatar), level, job, combat
 * stats and a combo array. Values are stored as given, with no null or range checks, so name may
 * be null.
 */
package ru.mibevex.ft.domain.entity;

/** Анкета врага: внешний вид, уровень, профессия, статы и комбо. */
public final class EnemyInfo {

    private final int id;
    private final String name;
    private final int portrait;
    private final int icon;
    private final int headPortrait;
    private final int avatar;
    private final int level;
    private final int job;
    /**
     * hp, atk, def and speed are int here, while ContinentEnemyInfo keeps its stats as long.
     */
    private final int hp;
    private final int atk;
    private final int def;
    private final int speed;
    private final int[] combo;

    public EnemyInfo(int id, String name, int portrait, int icon, int headPortrait,
                     int avatar, int level, int job, int hp, int atk, int def,
                     int speed, int[] combo) {
        this.id = id;
        this.name = name;
        this.portrait = portrait;
        this.icon = icon;
        this.headPortrait = headPortrait;
        this.avatar = avatar;
        this.level = level;
        this.job = job;
        this.hp = hp;
        this.atk = atk;
        this.def = def;
        this.speed = speed;
        // The combo array is stored by reference, not cloned, and combo() returns that same array.
        // Writes by the caller or by any reader change this profile, and the array may be null.
        this.combo = combo;
    }

    public int id() { return id; }
    public String name() { return name; }
    public int portrait() { return portrait; }
    public int icon() { return icon; }
    public int headPortrait() { return headPortrait; }
    public int avatar() { return avatar; }
    public int level() { return level; }
    public int job() { return job; }
    public int hp() { return hp; }
    public int atk() { return atk; }
    public int def() { return def; }
    public int speed() { return speed; }
    public int[] combo() { return combo; }
}
