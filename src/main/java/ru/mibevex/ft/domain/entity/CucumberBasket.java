/*
 * An immutable cucumber basket event on a map. It also acts as a SceneActor, so a scene can place
 * it like other actors, with fixed avatar, facing, running and name values. sameChange compares
 * all twelve fields to detect a repeated update.
 */
package ru.mibevex.ft.domain.entity;

/** Корзина огурцов на карте. {@code from*} — прошлая позиция, {@code added} — на сколько
 *  выросло число огурцов, {@code mob} — ключ моба. */
public final class CucumberBasket implements SceneActor {

    public final int mapId;
    public final long serverTime;
    public final int mode;
    public final String id;
    public final int x;
    public final int y;
    public final int count;
    public final LocationKey actor;
    public final int fromX;
    public final int fromY;
    public final int added;
    public final LocationKey mob;

    public CucumberBasket(int mapId, long serverTime, int mode, String id, int x, int y, int count,
                          LocationKey actor, int fromX, int fromY, int added, LocationKey mob) {
        this.mapId = mapId;
        this.serverTime = serverTime;
        this.mode = mode;
        this.id = id;
        this.x = x;
        this.y = y;
        this.count = count;
        this.actor = actor;
        this.fromX = fromX;
        this.fromY = fromY;
        this.added = added;
        this.mob = mob;
    }

    @Override public int x() { return x; }
    @Override public int y() { return y; }
    /** У корзины нет аватара. */
    @Override public int avatarId() { return 0; }
    /**
     * A basket never faces left and never runs, so scene code always gets constant values here.
     */
    @Override public boolean facingLeft() { return false; }
    @Override public boolean running() { return false; }
    /**
     * The name is a constant string and is the same for every basket.
     */
    @Override public String name() { return "Корзина огурцов"; }
    @Override public String guildName() { return ""; }

    /** Совпадают ли все поля изменения — позволяет пропускать дубли. */
    public boolean sameChange(CucumberBasket o) {
        // Compares field by field instead of using equals. id, actor and mob of this instance must
        // be non-null, or equals throws NullPointerException. A null o simply gives false.
        return o != null
                && mapId == o.mapId && serverTime == o.serverTime && mode == o.mode
                && id.equals(o.id) && count == o.count
                && x == o.x && y == o.y && actor.equals(o.actor)
                && fromX == o.fromX && fromY == o.fromY && added == o.added && mob.equals(o.mob);
    }
}
