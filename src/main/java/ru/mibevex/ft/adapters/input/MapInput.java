package ru.mibevex.ft.adapters.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.scene.MapScene;
import ru.mibevex.ft.boundary.domain.usecase.FishingUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WorldCombatUseCase;
import ru.mibevex.ft.domain.entity.Direction;
import ru.mibevex.ft.domain.entity.FishingSpot;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MapGate;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.SanctuaryChestState;
import ru.mibevex.ft.domain.service.SolarTrialRooms;
import ru.mibevex.ft.domain.service.WesternSpruceMine;
import ru.mibevex.ft.domain.usecase.MaturityCrystalUseCase;
import ru.mibevex.ft.domain.usecase.SanctuaryChestUseCase;

/**
 * Pointer, wheel and keyboard input for the map scene.
 * <p>
 * A left press inside the map viewport, not covered by interface drawn over it, walks, targets or
 * interacts with what lies there; a second finger turns the press into a pinch-zoom, and the wheel
 * zooms too. Arrow keys walk while the scene is active, no window is open and nothing is typing.
 * <p>
 * Arrow and touch releases can be observed ahead of the rest of the input chain through
 * {@link #releases()}; once that observer exists, {@link #keyUp} leaves arrow releases to it.
 */
public final class MapInput extends InputAdapter {

    /**
     * Whether any window is open over the map; while one is, the wheel and arrow presses leave the
     * map alone.
     */
    public interface Windows {
        boolean anyOpen();
    }

    /** Whether a text field owns the keyboard, so arrow keys type instead of walking. */
    public interface Typing {
        void stopTyping();

        boolean typing();
    }

    /** The one action popup on the map. */
    public interface Popup {
        void hide();
    }

    /** Whether a screen position is covered by interface drawn over the map. */
    public interface PointerCover {
        boolean covered(int x, int y);
    }

    /** Offers a choice among several players standing on the same spot. */
    public interface PlayerPicker {
        boolean enabled();

        void show(int screenX, int screenY, List<MapActor> players, Consumer<MapActor> onPick);
    }

    /**
     * Null until set, and then the pick among piled players is skipped.
     */
    private PlayerPicker playerPicker;

    public void playerPicker(PlayerPicker picker) {
        this.playerPicker = picker;
    }

    private final Viewport viewport;
    private final MapScene scene;
    private final MoveUseCase moves;
    private final Windows windows;
    private final Typing typing;
    private final WorldCombatUseCase combat;
    private final Popup popup;

    /**
     * Used by the four-argument constructor: typing is never reported and hiding the popup does
     * nothing.
     */
    private static final Typing NOT_TYPING = new Typing() {
        public boolean typing() {
            return false;
        }

        public void stopTyping() { }
    };
    private static final Popup NO_POPUP = new Popup() {
        public void hide() { }
    };
    /**
     * Until a cover is given, nothing covers the map; passing null restores this.
     */
    private PointerCover pointerCover = (x, y) -> false;

    public void pointerCover(PointerCover cover) {
        this.pointerCover = cover == null ? (x, y) -> false : cover;
    }
    /**
     * Only pointers 0 and 1 are tracked for the pinch. A higher pointer is never recorded, but it
     * still counts either tracked finger as the other one.
     */
    private static final int FINGERS = 2;
    private final boolean[] fingerDown = new boolean[FINGERS];
    private final float[] fingerX = new float[FINGERS];
    private final float[] fingerY = new float[FINGERS];
    /**
     * Null until set; every use checks for null, so fishing is simply off.
     */
    private FishingUseCase fishing;
    private Consumer<LocationCombatant> mineClick = spot -> { };
    private IntConsumer solarTrialObject = index -> { };

    /**
     * One scratch vector for every screen-to-map conversion, so pointer events allocate nothing.
     */
    private final Vector2 point = new Vector2();
    private final FishingCursor fishingCursor = new FishingCursor();

    private LocationCombatUseCase locationCombat;
    private static final WorldCombatUseCase NO_COMBAT = new WorldCombatUseCase() {
        @Override
        public void onActorClick(MapActor target) {
        }
    };
    private SanctuaryChestUseCase sanctuaryChests;
    private MaturityCrystalUseCase maturityCrystals;
    /**
     * Whether the crosshair system cursor is currently set, so the cursor is changed only on a
     * transition.
     */
    private boolean maturityCursor;

    public void maturityCrystals(MaturityCrystalUseCase useCase) {
        this.maturityCrystals = useCase;
    }

    public void solarTrialObject(IntConsumer onArrive) {
        this.solarTrialObject = onArrive;
    }

    public void sanctuaryChests(SanctuaryChestUseCase useCase) {
        this.sanctuaryChests = useCase;
    }

    public void mineMachine(Consumer<LocationCombatant> open) {
        this.mineClick = open;
    }

    public void locationCombat(LocationCombatUseCase combat) {
        this.locationCombat = combat;
    }

    public MapInput(Viewport viewport, MapScene scene, MoveUseCase moves, Windows windows) {
        this(viewport, scene, moves, windows, NOT_TYPING, NO_COMBAT, NO_POPUP);
    }

    public MapInput(Viewport viewport, MapScene scene, MoveUseCase moves, Windows windows,
                    Typing typing, WorldCombatUseCase combat, Popup popup) {
        this.viewport = viewport;
        this.scene = scene;
        this.moves = moves;
        this.windows = windows;
        this.typing = typing;
        // A null combat or popup becomes a no-op, so the press path calls them without checks.
        this.combat = combat == null ? NO_COMBAT : combat;
        this.popup = popup == null ? NO_POPUP : popup;
    }

    public void fishing(FishingUseCase fishing) {
        this.fishing = fishing;
    }

    /**
     * A press tries, in order: crystal target, chest, combatant, piled players, actor, solar
     * target, NPC, gate, water, then a plain walk. The first match consumes it.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // A right click cancels crystal targeting.
        if (maturityCrystals != null && maturityCrystals.targeting() && button == Input.Buttons.RIGHT) {
            maturityCrystals.cancel();
            return true;
        }
        // Only a left press on an active scene, inside the viewport and not covered, reaches the
        // map; returning false passes it on. The right-click cancel above must come first, since
        // this rejects every non-left button.
        if (!SceneInputRules.pointerReachesMap(
                button == Input.Buttons.LEFT, scene.isActive(), !pointerAvailable(screenX, screenY))) {
            return false;
        }
        // Read before this pointer is recorded, so a press never counts itself as the other
        // finger.
        boolean otherFinger = otherFingerDown(pointer);
        if (pointer < FINGERS) {
            fingerDown[pointer] = true;
            fingerX[pointer] = screenX;
            fingerY[pointer] = screenY;
        }
        // While the map is zoomable and another finger is down, the press belongs to the pinch and
        // never walks.
        if (SceneInputRules.pressIsPinch(scene.zoomable(), otherFinger)) {
            // A pinch starts only when fingers 0 and 1 are both down. A higher pointer joining a
            // single finger is consumed without zooming.
            if (fingerDown[0] && fingerDown[1]) {
                scene.zoom().pinchStart(fingerDistance()); // second finger lands: a pinch begins
            }
            return true;
        }
        // A press on the map blurs any field still holding the keyboard.
        typing.stopTyping();
        // Screen to world through the viewport, then world to map coordinates through the scene.
        point.set(screenX, screenY);
        viewport.unproject(point);
        int mapX = scene.toMapX(point.x);
        int mapY = scene.toMapY(point.y);

        // While a crystal is being targeted, every press picks a location, possibly none, and
        // nothing else happens.
        if (maturityCrystals != null && maturityCrystals.targeting()) {
            popup.hide();
            maturityCrystals.choose(scene.locationAt(mapX, mapY));
            return true;
        }

        // A press anywhere cancels a pending cast; landing on water this same press may arm another.
        if (fishing != null) {
            fishing.cancelApproach();
        }
        // A sanctuary chest wins over the walk-to.
        if (sanctuaryChests != null) {
            // Any pending walk to a chest is dropped first; a chest under the press then starts a
            // new one.
            sanctuaryChests.cancelApproach();
            SanctuaryChestState.Chest chest = scene.sanctuaryChestAt(mapX, mapY);
            if (chest != null) {
                popup.hide();
                sanctuaryChests.click(chest);
                return true;
            }
        }
        // In location combat, a combatant of kind 1 (or anyone on a PvP map) is attacked; a mine
        // machine that cannot be attacked opens instead.
        if (locationCombat != null && locationCombat.active()) {
            LocationCombatant enemy = scene.locationAt(mapX, mapY);
            if (enemy != null && (enemy.state().kind == 1 || locationCombat.pvpMap())) {
                popup.hide();
                if (WesternSpruceMine.machine(enemy.state()) && !locationCombat.canAttackMine(enemy)) {
                    mineClick.accept(enemy);
                } else {
                    locationCombat.onEnemyClick(enemy.key());
                }
                return true;
            }
        }
        // The picker opens only for two or more players on one spot; a single player falls through
        // to actorAt.
        if (playerPicker != null && playerPicker.enabled()) {
            List<MapActor> piled = scene.playersAt(mapX, mapY);
            if (piled.size() > 1) {
                popup.hide();
                playerPicker.show(screenX, screenY, piled, chosen -> {
                    // The window outlives the call that opened it; the player it names may have left.
                    if (scene.isActive() && scene.playerAvailable(chosen)) {
                        combat.onActorClick(chosen);
                    }
                });
                return true;
            }
        }
        MapActor actor = scene.actorAt(mapX, mapY);
        if (actor != null) {
            combat.onActorClick(actor);
            return true;
        }
        // From here on every press hides the popup; the actor branch above does not.
        popup.hide();
        int target = scene.solarTargetAt(mapX, mapY);
        if (target >= 0) {
            // Target 0 walks to one fixed map point, and any other to its door's x at a fixed y.
            // Arrival reports the target index.
            moves.onMapObjectClick(target == 0 ? 1368 : SolarTrialRooms.doorX(target),
                    target == 0 ? 930 : 940, () -> solarTrialObject.accept(target));
            return true;
        }
        MapNpc npc = scene.npcAt(mapX, mapY);
        if (npc != null) {
            moves.onNpcClick(npc);
            return true;
        }
        MapGate gate = scene.gateAt(mapX, mapY);
        if (gate != null) {
            moves.onGateClick(gate);
            return true;
        }
        // Water is tried only after NPCs and gates. A false result falls through to a plain walk.
        if (fishing != null && fishing.onMapClick(mapX, mapY)) {
            return true;
        }
        moves.onMapClick(mapX, mapY);
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // A drag from an untracked or lifted pointer is left to other processors.
        if (pointer >= FINGERS || !fingerDown[pointer]) {
            return false;
        }
        fingerX[pointer] = screenX;
        fingerY[pointer] = screenY;
        if (!scene.zoom().pinching()) {
            return false; // a one-finger drag moves nothing
        }
        scene.zoom().pinchMove(fingerDistance());
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Not consumed, so later processors also see the release.
        release(pointer);
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        release(pointer);
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // The wheel zooms only on an active, zoomable scene with no window open.
        if (!SceneInputRules.wheelReachesMap(scene.isActive(), windows.anyOpen(), scene.zoomable())) {
            return false;
        }
        scene.zoom().wheel(amountY);
        return true;
    }

    /**
     * An observer that catches arrow and touch releases WITHOUT consuming them, so the rest of the
     * chain still sees them. Asking for it hands arrow releases over from {@link #keyUp} to it.
     */
    public InputProcessor releases() {
        // The flag never resets. Each call returns a fresh observer that shares this instance's
        // finger state.
        keyReleasesObserved = true;
        return new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                releaseArrow(keycode);
                return false;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                MapInput.this.release(pointer);
                return false;
            }

            @Override
            public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
                MapInput.this.release(pointer);
                return false;
            }
        };
    }

    /** Whether {@link #releases()} was ever asked for; until then {@link #keyUp} must release itself. */
    private boolean keyReleasesObserved;

    /**
     * Lifting either tracked finger ends the pinch, even while the other stays down; pressing
     * again starts a new one.
     */
    private void release(int pointer) {
        if (pointer >= FINGERS) {
            return;
        }
        fingerDown[pointer] = false;
        scene.zoom().pinchEnd();
    }

    /**
     * For a higher pointer either tracked finger counts; for 0 or 1 it is the opposite index.
     */
    private boolean otherFingerDown(int pointer) {
        if (pointer >= FINGERS) {
            return fingerDown[0] || fingerDown[1];
        }
        return fingerDown[1 - pointer];
    }

    /**
     * Distance between fingers 0 and 1 as last recorded; at (0,0) and (30,40) it is 50.
     */
    private float fingerDistance() {
        float dx = fingerX[1] - fingerX[0];
        float dy = fingerY[1] - fingerY[0];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        refreshHover(screenX, screenY);
        return false;
    }

    /**
     * The hover judgment for a pointer position, callable without a motion so the hover can follow
     * changes that happen under a stationary pointer.
     */
    public void refreshHover(int screenX, int screenY) {
        boolean active = scene.isActive();
        boolean reachable = pointerAvailable(screenX, screenY);
        if (!SceneInputRules.hoverReachesMap(active, !reachable)) {
            clearHover();
            return;
        }
        // The camera is brought up to date before unprojecting, so the hover matches what is
        // drawn.
        scene.updateCamera();
        point.set(screenX, screenY);
        viewport.unproject(point);
        int mapX = scene.toMapX(point.x);
        int mapY = scene.toMapY(point.y);
        scene.hover(scene.actorAt(mapX, mapY));
        scene.hoverLocation(scene.locationAt(mapX, mapY));
        scene.hoverSign(scene.signHoverAt(mapX, mapY));
        scene.hoverSolarTarget(scene.solarTargetAt(mapX, mapY));
        // Water arms the fishing cursor only where nothing else stands on it.
        FishingSpot water = fishing != null
                && scene.locationAt(mapX, mapY) == null
                && scene.actorAt(mapX, mapY) == null
                && scene.npcAt(mapX, mapY) == null
                && scene.gateAt(mapX, mapY) == null
                ? fishing.spotAt(mapX, mapY) : null;
        scene.hoverWater(water);
        // Crystal targeting hides the fishing cursor even over water.
        boolean targetingCrystal = maturityCrystals != null && maturityCrystals.targeting();
        fishingCursor.show(water != null && !targetingCrystal);
        if (targetingCrystal != maturityCursor) {
            maturityCursor = targetingCrystal;
            Gdx.graphics.setSystemCursor(targetingCrystal
                    ? Cursor.SystemCursor.Crosshair : Cursor.SystemCursor.Arrow);
        }
    }

    /** Whether the position lies inside the map viewport and is not covered by interface. */
    private boolean pointerAvailable(int x, int y) {
        // The viewport's screen Y counts from the bottom and pointer y from the top. With a window
        // 800 high and a viewport at screenY 100, 600 high, top is 100 and rows 100 to 699 lie
        // inside.
        int top = Gdx.graphics.getHeight() - viewport.getScreenY() - viewport.getScreenHeight();
        return x >= viewport.getScreenX() && x < viewport.getScreenX() + viewport.getScreenWidth()
                && y >= top && y < top + viewport.getScreenHeight() && !pointerCover.covered(x, y);
    }

    public boolean fishingCursorActive() {
        return fishingCursor.active();
    }

    /** Clears every hover highlight and restores the default cursors. */
    public void clearHover() {
        scene.hover(null);
        scene.hoverSign(null);
        scene.hoverLocation(null);
        scene.hoverWater(null);
        // -1 clears the solar target, since touchDown treats any negative index as none.
        scene.hoverSolarTarget(-1);
        fishingCursor.show(false);
        if (maturityCursor) {
            Gdx.graphics.setSystemCursor(Cursor.SystemCursor.Arrow);
            maturityCursor = false;
        }
    }

    /**
     * Hover is cleared first, so the system cursor is back to the arrow before the fishing cursor
     * is disposed.
     */
    public void dispose() {
        clearHover();
        fishingCursor.dispose();
    }

    // Escape cancels crystal targeting; the arrow keys walk.
    @Override
    public boolean keyDown(int keyCode) {
        // Escape is consumed only while targeting; otherwise it maps to no direction and is passed
        // on.
        if (keyCode == Input.Keys.ESCAPE && maturityCrystals != null && maturityCrystals.targeting()) {
            maturityCrystals.cancel();
            clearHover();
            return true;
        }
        Direction direction = directionOf(keyCode);
        if (direction == null
                || !SceneInputRules.arrowPressReachesMap(
                scene.isActive(), windows.anyOpen(), typing.typing())) {
            return false;
        }
        // Walking with the keys abandons a cast still waiting on its approach.
        if (fishing != null) {
            fishing.cancelApproach();
        }
        moves.onDirectionPressed(direction);
        return true;
    }

    /**
     * Releases an arrow here only while no {@link #releases()} observer exists; once it does, every
     * release is handled there instead, so reporting it again here would stop an arrow twice.
     */
    @Override
    public boolean keyUp(int keyCode) {
        if (keyReleasesObserved) {
            return false;
        }
        return releaseArrow(keyCode);
    }

    /**
     * Releases are not gated by scene, windows or typing, so a key held while a window opens still
     * stops the walk.
     */
    private boolean releaseArrow(int keyCode) {
        Direction direction = directionOf(keyCode);
        if (direction == null) {
            return false;
        }
        moves.onDirectionReleased(direction);
        return true;
    }

    /**
     * Null for every key but the four arrows.
     */
    private static Direction directionOf(int keyCode) {
        if (keyCode == Input.Keys.LEFT) return Direction.LEFT;
        if (keyCode == Input.Keys.RIGHT) return Direction.RIGHT;
        if (keyCode == Input.Keys.UP) return Direction.UP;
        if (keyCode == Input.Keys.DOWN) return Direction.DOWN;
        return null;
    }
}
