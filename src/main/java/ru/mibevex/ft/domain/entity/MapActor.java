/*
 * Mutable scene state of one player or monster. Identity fields are fixed at construction, while
 * position, facing, movement, combat, pet, car and outfit change through setters named like their
 * getters. running() clears the combat flags. attackRepeating() and strike() count strikes and set
 * combat. wear() and petDisplay() update previousAvatarId, which callers can read to see the
 * outfit before the last change.
 */
package ru.mibevex.ft.domain.entity;

/** Динамический объект на сцене карты: игрок или монстр. */
public final class MapActor implements SceneActor {

    private final String actorId;
    private final String name;
    private final String guildName;
    private final int roleId;
    private int avatarId;
    /** Наряд до последней смены. */
    private int previousAvatarId;

    private int x;
    private int y;
    private final int level;
    private final boolean self;
    private final ActorKind kind;
    private final String countryName;
    private final long sid;

    private boolean facingLeft;
    private boolean running;
    /** `showId` питомца; -1 — нет. */
    private int petShowId = -1;
    private int petWingLevel;
    /** `modelId` авто; <0 — без авто. */
    private int carId = -1;
    private int carSpeed;
    private boolean combat;
    private boolean attackRepeating;
    private boolean striking;
    private int strikes;
    private String guildId = "";
    private int fameRank;
    private int cat;

    public MapActor(String actorId, String name, String guildName, int roleId,
            int avatarId, int x, int y, int level, boolean self, String countryName, long sid) {
        this.actorId = actorId;
        this.name = name;
        this.guildName = guildName;
        this.roleId = roleId;
        this.avatarId = avatarId;
        // A new actor has no earlier outfit, so the previous outfit starts equal to the current
        // one.
        this.previousAvatarId = avatarId;
        this.x = x;
        this.y = y;
        this.level = level;
        this.self = self;
        // The kind is derived once from the actor id and never changes afterwards.
        this.kind = ActorKind.of(actorId);
        // A null country is stored as an empty string, so countryName() never returns null.
        this.countryName = countryName != null ? countryName : "";
        this.sid = sid;
    }

    public int carSpeed() {
        // With no car (negative carId) this reports 0 but keeps the stored value: after
        // carSpeed(80), petDisplay(..., -1) gives 0, and petDisplay(..., 5) gives 80 again.
        return carId < 0 ? 0 : carSpeed;
    }

    /** Ограничивает скорость диапазоном 0..110. */
    public void carSpeed(int speed) {
        // Example: 150 is stored as 110 and -5 as 0.
        carSpeed = Math.max(0, Math.min(110, speed));
    }

    public MapActor(String actorId, String name, String guildName, int roleId,
            int avatarId, int x, int y, int level, boolean self) {
        // Shorter form for callers without country or sid: the country is empty and sid is 0.
        this(actorId, name, guildName, roleId, avatarId, x, y, level, self, "", 0);
    }

    /**
     * Coordinates are replaced as given, with no bounds or walkability check.
     */
    public void position(int nx, int ny) {
        x = nx;
        y = ny;
    }

    public boolean facingLeft() {
        return facingLeft;
    }

    public void facingLeft(boolean v) {
        facingLeft = v;
    }

    public boolean running() {
        return running;
    }

    /** Смена шага сбрасывает боевое состояние. */
    public void running(boolean v) {
        // The combat flags are cleared even when v equals the current value, so any call ends a
        // strike in progress.
        running = v;
        combat = false;
        attackRepeating = false;
        striking = false;
    }

    public int petShowId() {
        return petShowId;
    }

    public int petWingLevel() {
        return petWingLevel;
    }

    public int carId() {
        return carId;
    }

    /**
     * Pet show id and wing level are always overwritten; the previous outfit is recorded only when
     * the car id actually changes.
     */
    public void petDisplay(int showId, int wingLevel, int carId) {
        this.petShowId = showId;
        this.petWingLevel = wingLevel;
        if (this.carId != carId) {
            // Saves the current value of mapAvatarId() before carId changes, so the value from
            // before the mount change is kept.
            previousAvatarId = mapAvatarId();
        }
        this.carId = carId;
    }

    public boolean attackRepeating() {
        return attackRepeating;
    }

    public void attackRepeating(boolean value) {
        // Only a false-to-true switch counts a strike and enters combat; repeated true calls add
        // nothing, and switching off leaves combat set.
        if (value && !attackRepeating) {
            strikes++;
            combat = true;
        }
        attackRepeating = value;
        // Any call ends a single strike, whether auto-attack starts or stops.
        striking = false;
    }

    public boolean striking() {
        return striking;
    }

    public void strike() {
        strikes++;
        combat = true;
        // A strike during auto-attack counts but is not marked as a single strike: after
        // attackRepeating(true), strike() gives strikes 2 and striking false.
        striking = !attackRepeating;
    }

    public int strikes() {
        return strikes;
    }

    public boolean combat() {
        return combat;
    }

    /**
     * Starts false and is not touched by the combat or movement setters.
     */
    private boolean afk;

    public boolean afk() {
        return afk;
    }

    public void afk(boolean v) {
        afk = v;
    }

    public int fameRank() {
        return fameRank;
    }

    public void fameRank(int value) {
        fameRank = value;
    }

    public int cat() {
        return cat;
    }

    public void cat(int value) {
        cat = value;
    }

    public String actorId() {
        return actorId;
    }

    public String name() {
        return name;
    }

    public String guildName() {
        return guildName;
    }

    public String guildId() {
        return guildId;
    }

    public void guildId(String value) {
        // A null guild id is stored as an empty string.
        guildId = value == null ? "" : value;
    }

    public int roleId() {
        return roleId;
    }

    public int avatarId() {
        return avatarId;
    }

    public void wear(int id) {
        // Wearing the current outfit again is a no-op, so the previous outfit is kept. Example:
        // from 3, wear(5) gives previous 3 and current 5, and a second wear(5) still leaves
        // previous at 3.
        if (id == avatarId) {
            return;
        }
        previousAvatarId = avatarId;
        this.avatarId = id;
    }

    public int previousAvatarId() {
        return previousAvatarId;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int level() {
        return level;
    }

    public boolean self() {
        return self;
    }

    public ActorKind kind() {
        return kind;
    }

    public String countryName() {
        return countryName;
    }

    public long sid() {
        return sid;
    }

}
