/*
 * Immutable placement of an NPC on a map, covering position, look, icon, head image, script and
 * dialog ids. It also holds a per-instance horizontal offset for the approach point. wearing()
 * copies the NPC with a new avatar, title and name but the same offset, so the approach point does
 * not move. The title is returned through guildName(), so the scene shows it where a guild name
 * would be.
 */
package ru.mibevex.ft.domain.entity;

/**
 * NPC на карте: то, что показываем на сцене и по чему открываем диалог.
 */
public final class MapNpc implements SceneActor {

    /**
     * A spread of 100 gives offsets from -50 to 49.
     */
    private static final int APPROACH_SPREAD = 100;
    public static final int APPROACH_Y_OFFSET = 60;

    private final int id;
    private final int mapId;       // локация размещения
    private final int x;           // позиция на сцене
    private final int y;
    private final boolean facingLeft;
    private final int avatarId;
    private final String name;
    private final String iconPath;
    private final int iconFrameTime;
    private final String headPath;
    private final String script;
    private final int[] dialogIds;
    /** Смещение точки подхода к NPC по X; по умолчанию случайное от -50 до 49. */
    private final int approachOffsetX;
    /** Титул, показываемый на месте гильдии. */
    private final String title;

    public MapNpc(int id, int mapId, int x, int y, boolean facingLeft, int avatarId,
                  String name, String iconPath, int iconFrameTime, String headPath,
                  String script, int[] dialogIds) {
        // Math.random() * 100 lies in [0, 100) and truncates to 0..99; subtracting 50 gives
        // -50..49. For example, 0.734 gives 73 and then 23.
        this(id, mapId, x, y, facingLeft, avatarId, name, iconPath,
                iconFrameTime, headPath, script, dialogIds,
                (int) (Math.random() * APPROACH_SPREAD)
                        - APPROACH_SPREAD / 2);
    }

    public MapNpc(int id, int mapId, int x, int y, boolean facingLeft, int avatarId,
                  String name, String iconPath, int iconFrameTime, String headPath,
                  String script, int[] dialogIds, int approachOffsetX) {
        this(id, mapId, x, y, facingLeft, avatarId, name, iconPath, iconFrameTime,
                headPath, script, dialogIds, approachOffsetX, "");
    }

    private MapNpc(int id, int mapId, int x, int y, boolean facingLeft, int avatarId,
                   String name, String iconPath, int iconFrameTime, String headPath,
                   String script, int[] dialogIds, int approachOffsetX, String title) {
        this.id = id;
        this.mapId = mapId;
        this.x = x;
        this.y = y;
        this.facingLeft = facingLeft;
        this.avatarId = avatarId;
        this.name = name;
        this.iconPath = iconPath;
        this.iconFrameTime = iconFrameTime;
        this.headPath = headPath;
        this.script = script;
        // The dialog id array is stored and returned without a copy, so changes made by a caller
        // show through dialogIds().
        this.dialogIds = dialogIds;
        this.approachOffsetX = approachOffsetX;
        this.title = title;
    }

    public MapNpc wearing(int avatarId, String title, String name) {
        // The approach offset carries over unchanged; a null title is stored as is.
        return new MapNpc(id, mapId, x, y, facingLeft, avatarId, name, iconPath, iconFrameTime,
                headPath, script, dialogIds, approachOffsetX, title);
    }

    public int id() { return id; }
    public int mapId() { return mapId; }
    public int x() { return x; }
    public int y() { return y; }
    public boolean facingLeft() { return facingLeft; }
    public boolean running() { return false; }
    public int avatarId() { return avatarId; }
    public String name() { return name; }
    @Override
    public String guildName() {
        return title;
    }
    public String iconPath() { return iconPath; }
    public int iconFrameTime() { return iconFrameTime; }
    public String headPath() { return headPath; }
    public String script() { return script; }
    public int[] dialogIds() { return dialogIds; }
    public int approachOffsetX() { return approachOffsetX; }
}
