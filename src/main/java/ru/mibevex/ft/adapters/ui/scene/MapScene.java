/*
 * Draws one game map at a time and answers pointer hit-tests against what it drew. Bus events such
 * as actor selection or a map load request call loadMap, which resets per-map state, disposes the
 * previous map's visuals, reads the layer stack and fills a LoadQueue; when that queue finishes,
 * the map is reported as loaded to MapUseCase. update advances the clocks and the queue each tick,
 * and render draws background layers, then actors sorted by map y, then foreground layers and
 * overlays in one batch pass, through a gray shader while that fade is active. The visible list
 * rebuilt during drawing is also what actorAt, npcAt, gateAt and the other point queries scan, so
 * they reflect the last refresh. The pose fields are scratch state: posed and loop write them, and
 * the draw or cover code reads them right after.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.adapters.ui.avatar.AvatarClock;
import ru.mibevex.ft.adapters.ui.module.fame.FameColors;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.boundary.domain.usecase.FigureMarks;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MapUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.platform.MapZoomSetting;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.AvatarAction;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.ChatLine;
import ru.mibevex.ft.domain.entity.CucumberBasket;
import ru.mibevex.ft.domain.entity.EffectConfig;
import ru.mibevex.ft.domain.entity.FigureMark;
import ru.mibevex.ft.domain.entity.FishingSpot;
import ru.mibevex.ft.domain.entity.GateRules;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.MapGate;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.MoveMarker;
import ru.mibevex.ft.domain.entity.RoadSign;
import ru.mibevex.ft.domain.entity.SanctuaryChestState;
import ru.mibevex.ft.domain.entity.SceneActor;
import ru.mibevex.ft.domain.event.ActorAppearanceChanged;
import ru.mibevex.ft.domain.event.ActorSelected;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.CucumberBasketChanged;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.LocationLoot;
import ru.mibevex.ft.domain.event.LocationStrike;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.service.BlueFlame;
import ru.mibevex.ft.domain.service.NamaiElder;
import ru.mibevex.ft.domain.service.NamaiForge;
import ru.mibevex.ft.domain.service.NamaiNavigator;
import ru.mibevex.ft.domain.service.ObsidianCrystal;
import ru.mibevex.ft.domain.service.PetAppearance;
import ru.mibevex.ft.domain.service.RiverRuinsDungeon;
import ru.mibevex.ft.domain.service.SolarTrialRooms;
import ru.mibevex.ft.domain.service.WesternSpruceMine;
import ru.mibevex.ft.domain.usecase.MaturityCrystalUseCase;
import ru.mibevex.ft.domain.usecase.SanctuaryChestUseCase;
import ru.mibevex.ft.domain.usecase.SolarTrialsUseCase;

/**
 * Owns every per-map texture, atlas, Spine visual and shader it creates, and releases them in
 * loadMap (per map) and dispose (all). Coordinates come in three spaces: map units (y grows
 * downward), scene pixels (map units times sceneScale, y grows upward) and window pixels, which
 * toMapX/toMapY convert back.
 */
public final class MapScene implements Disposable {
    private static final Color SIGN_COLOR = new Color(1f, 0.87f, 0.55f, 1f);
    private static final Color NPC_NAME_COLOR = new Color(0x00ffbaff);
    private static final float GATE_FRONT_ALPHA = 0.5f;
    private static final float HIGHLIGHT_ALPHA = 0.8f;
    /** Portal effect drawn over gates. */
    private static final int GATE_EFFECT = 0;

    /** Seconds the gray fade takes. */
    private static final float GRAY_FADE_SECONDS = 0.5f;

    /** Click pulse effect. */
    private static final int CLICK_MARKER_EFFECT = 12;

    /**
     * Loaded through SheetTextures in enqueue, and only on maps that have road signs and are not
     * dungeon rooms.
     */
    private static final String SIGN_POST = "map/west/signpost.png";
    /** Decoded width of {@link #SIGN_POST} (design pixels). */
    private static final int SIGN_POST_WIDTH = 183;
    /** Decoded height of {@link #SIGN_POST} (design pixels). */
    private static final int SIGN_POST_HEIGHT = 350;
    /**
     * Scales the post height into the negative vertical offset given to ActorPlacement. Both
     * drawSignPost and coversSignPost use it, so the drawn post and its hit box move together.
     */
    private static final float SIGN_POST_GROUND = 0.94f;
    /**
     * Height above the sign's foot, in map units, from which ActorPlacement.nameTop places a
     * non-door sign's caption stack.
     */
    private static final int SIGN_HEIGHT = 350;
    /** Mission-state icon effects, indexed by the NPC's mission flag; 0 means none. */
    private static final int[] MISSION_EFFECT = {0, 3, 2, 4, 0};
    /** How often the visible actors are re-sorted by map y. */
    private static final float SORT_INTERVAL_SECONDS = 0.2f;
    /**
     * Scene pixels beyond either edge of the view within which an actor's x still counts as on
     * screen.
     */
    private static final int CULLING_MARGIN = 50;

    /** Spine actors carry their limbs outside the body box; widen only their cull window. */
    static final int SPINE_CULLING_MARGIN = 600;

    /**
     * Config frame times are in milliseconds; for example 10 frames × 80 ms / 1000 gives a 0.8 s
     * effect.
     */
    private static final float MILLIS = 1000f;
    /**
     * Design viewport size. viewWidth/viewHeight scale it by the zoom factor, and toMapX/toMapY
     * divide by it to get the zoom ratio.
     */
    private static final int SCENE_WIDTH = 1250;
    private static final int SCENE_HEIGHT = 650;

    private final MapUseCase useCase;
    private final MoveUseCase moves;
    private final MapRepository maps;
    private final MissionUseCase missions;
    private final GameDataRepository gameData;
    private final AssetSource source;
    private final MapAvatarSpine avatarSpines;
    private final WaterHighlight waterHighlight;
    private final CucumberBasketVisual cucumberBaskets;
    private BitmapFont captionFont;
    private final FigureDecor decor;
    private final GroundShadow shadow;
    private final LocationCombatDecor locationDecor;
    private final ObsidianCrystalVisual obsidianCrystals;
    private final MiningCrystalVisual miningCrystals;
    private final BoulderVisual boulderVisual;
    private final SanctuaryChestVisual sanctuaryChests;
    private final MissionCompleteEffect complete;

    /**
     * Config of the loaded map. It stays null until a known map id is loaded, and most drawing and
     * query methods return early while it is null.
     */
    private MapConfig current;
    private final MapZoom zoom;
    private SolarTrialDecor solarTrials;
    private ForgeMapObject forgeObject;
    private SpineNpc navigator;
    private SpineNpc elder;
    private SpineNpc blueFlame;
    private SpineMob spineMobs;
    private MapBubbles bubbles;
    private MidDecoration decoration;
    private NpcSubstitute substitute;
    private LocationCombatUseCase locationCombat;
    /**
     * Set once a map with a config has started loading. render and updateCamera do nothing before
     * that.
     */
    private boolean active;
    private ShaderProgram grayShader;
    /**
     * Makes the shader load a one-time attempt, so a load that returns null is not retried every
     * frame.
     */
    private boolean grayTried;
    private boolean grayTarget;
    /**
     * Gray fade between 0 (full colour) and 1 (fully gray), moved toward grayTarget by grayPass.
     */
    private float grayLevel;

    /** Map layers, reloaded per map. */
    private MapLayerStack layers = null;
    /**
     * Atlases keyed by path. The cache outlives map changes and is emptied only in dispose.
     */
    private final MapAtlasCache atlases = new MapAtlasCache();

    /**
     * Per-pixel alpha lookup for player hit tests. It is cleared on every map change and on
     * dispose.
     */
    private final TextureHitMask playerPixels = new TextureHitMask();
    private final SpinePixelHit spinePlayerPixels = new SpinePixelHit();

    /**
     * Sorted by ascending map y, so later entries are drawn over earlier ones. This is why every
     * hit query scans it from the end, to find the topmost figure first.
     */
    private final List<SceneActor> visible = new ArrayList<>();

    private final Matrix4 projection = new Matrix4();

    /**
     * Left and bottom edges of the view in scene pixels, recomputed by updateCamera before each
     * render.
     */
    private int scroll;
    private int scrollY;

    private LocationCombatant hoveredLocation;

    private MapGate hoveredSign;
    private MapActor hovered;
    private FishingSpot hoveredWater;

    /**
     * Seconds of rendering since construction. It is the shared clock for looping frames, and in
     * milliseconds it is the timestamp passed to atlas loads.
     */
    private float elapsed;
    /**
     * Time since the visible list was last rebuilt. Setting it to SORT_INTERVAL_SECONDS forces a
     * rebuild on the next draw.
     */
    private float sinceSort;

    private Texture signPost;
    private TextureRegion signPostRegion;
    /**
     * Set by addGates before enqueue calls collectAtlases, so the gate effect's atlas is requested
     * only on maps that draw portals.
     */
    private boolean portalGates;

    /**
     * Pose scratch: poseAtlas/poseIndex describe an atlas frame, and poseSpine replaces them when
     * the chosen track is a Spine one.
     */
    private AvatarAtlas poseAtlas;
    private int poseIndex;
    private MapAvatarSpine.Pose poseSpine;
    private AvatarAction poseAction = AvatarAction.NONE;

    /**
     * Mutable colours. otherNameColor is overwritten for each caption that needs a computed
     * colour, and tint stays white and is used to restore the batch colour.
     */
    private final Color selfNameColor = new Color(Color.WHITE);
    private final Color otherNameColor = new Color(Color.WHITE);
    private final Color tint = new Color(Color.WHITE);
    private final List<OnceEffect> onceEffects = new ArrayList<>();
    private final List<MapNpc> npcs = new ArrayList<>();
    /**
     * NPC ids hidden by hideNpcs. Together with npcVisible, this set decides which NPCs
     * refreshVisible includes.
     */
    private final Set<Integer> hiddenNpcs = new HashSet<>();
    private Predicate<MapNpc> npcVisible = npc -> true;
    private final List<MapGate> gates = new ArrayList<>();
    /**
     * Holds entries only for signs that still have destinations after availableSign. A missing
     * entry means the sign draws no caption and, for a door, cannot be hit.
     */
    private final Map<RoadSign, String> signCaptions = new HashMap<>();
    /**
     * Filter applied to each sign before its caption is built. It is replaced by roadSignAccess.
     */
    private UnaryOperator<RoadSign> availableSign = UnaryOperator.identity();
    private final RiverRuinsPortal riverRuinsPortal = new RiverRuinsPortal();
    private final LoadQueue queue = new LoadQueue();
    private final ActorSwingClock swings = new ActorSwingClock();
    private final ActorAnimationClock spineActions = new ActorAnimationClock();
    /**
     * The beam visual resolves combat seats back to map actors through nativeActor.
     */
    private final MineShamanBeamVisual shamanBeams = new MineShamanBeamVisual(this::nativeActor);
    private final List<LootLabel> locationLoot = new ArrayList<>();
    private final RisingNumbers hits = new RisingNumbers();
    /**
     * When false, other players and their pets are left out of drawing and queries, but monsters
     * are still shown.
     */
    private boolean showOthers = true;
    private FigureMarks marks = FigureMarks.NONE;
    private final DarkWorldFade darkFade = new DarkWorldFade();

    /**
     * Same as the full constructor with no zoom setting.
     */
    public MapScene(GameDataRepository gameData, MapUseCase useCase, MoveUseCase moves,
                    MapRepository maps, MissionUseCase missions, UiAssets assets, EventBus bus, AssetSource source) {
        this(gameData, useCase, moves, maps, missions, assets, bus, source, null);
    }

    /**
     * Builds the map-independent visuals and subscribes the event handlers. Nothing is drawn until
     * an ActorSelected or MapLoadRequested event calls loadMap.
     */
    public MapScene(GameDataRepository gameData, MapUseCase useCase, MoveUseCase moves,
                    MapRepository maps, MissionUseCase missions, UiAssets assets, EventBus bus,
                    AssetSource source, MapZoomSetting zoomSetting) {
        this.zoom = new MapZoom(zoomSetting);
        this.gameData = gameData;
        this.useCase = useCase;
        this.moves = moves;
        this.maps = maps;
        this.missions = missions;
        this.source = source;
        this.avatarSpines = new MapAvatarSpine(source);
        this.waterHighlight = new WaterHighlight(source);
        this.cucumberBaskets = new CucumberBasketVisual(source);
        this.captionFont = assets.font();
        this.decor = new FigureDecor(assets);
        this.shadow = new GroundShadow(assets.drawable("common", "npcShadow"));
        this.locationDecor = new LocationCombatDecor(assets);
        this.obsidianCrystals = new ObsidianCrystalVisual(source);
        this.miningCrystals = new MiningCrystalVisual(source);
        this.boulderVisual = new BoulderVisual(source);
        this.sanctuaryChests = new SanctuaryChestVisual(source);
        this.complete = new MissionCompleteEffect(gameData, maps, bus);

        bus.subscribe(CucumberBasketChanged.class, event -> {
            // Basket changes for other maps are ignored. Forcing a re-sort makes the basket's new
            // state show up in the visible list on the next draw.
            if (current != null && current.id() == event.basket.mapId) {
                cucumberBaskets.changed(event.basket);
                sinceSort = SORT_INTERVAL_SECONDS;
            }
        });

        // Baskets are dropped on connection failure and on a new connect, so stale ones are not
        // shown after reconnecting.
        bus.subscribe(ConnectionFailed.class, event -> cucumberBaskets.clear());
        bus.subscribe(GameServerConnecting.class, event -> cucumberBaskets.clear());

        bus.subscribe(LocationStrike.class, event -> {
            // Only kind-0 seats, which nativeActor can map to a map actor, get the strike
            // animation and facing here.
            if (event.animateAttacker && event.attacker != null
                    && event.attacker.state().kind == 0) {
                MapActor attacker = nativeActor(event.attacker);
                if (attacker != null) {
                    attacker.strike();
                    attacker.facingLeft(event.attacker.facingLeft());
                }
            }
            if (event.target != null) {
                // The number appears where the target is drawn: on its map actor when it has one,
                // otherwise at the seat's own position.
                MapActor view = nativeActor(event.target);
                showDamage(view == null ? event.target.x() : view.x(),
                        view == null ? event.target.y() : view.y(), event.damage);
            }
        });
        bus.subscribe(LocationLoot.class, event -> {
            // Loot for another map, or loot arriving with no combat use case, is dropped.
            if (current == null || current.id() != event.mapId || locationCombat == null) return;
            LocationCombatant recipient = locationCombat.find(event.recipient);
            if (recipient == null) return;
            LootLabel label = new LootLabel();
            MapActor view = nativeActor(recipient);
            label.x = view == null ? recipient.x() : view.x();
            label.y = view == null ? recipient.y() : view.y();
            // Builds one line per reward: silver, then experience, then each item as name (or its
            // id when the item is unknown) and count. For example, silver 5 with one item gives
            // two lines.
            StringBuilder text = new StringBuilder();
            if (event.silver > 0) text.append("Серебро +").append(event.silver);
            if (event.exp > 0) text.append(text.length() > 0 ? "\n" : "").append("Опыт +").append(event.exp);
            for (int[] item : event.items) {
                text.append(text.length() > 0 ? "\n" : "");
                ItemConfig config = gameData.item(item[0]);
                text.append(config == null ? "Предмет " + item[0] : config.name()).append(" ×").append(item[1]);
            }
            label.text = text.toString();
            // An event with no positive silver or experience and no items gives empty text, and no
            // label is added.
            if (!label.text.isEmpty()) locationLoot.add(label);
        });
        bus.subscribe(ActorSelected.class, event -> {
            // selfAvatarId has to be set before loadMap, because collectAtlases reads it to queue
            // the player's tracks.
            selfAvatarId = gameData.avatarIdOfRole(event.actor().roleId());
            loadMap(event.actor().mapId());
        });
        bus.subscribe(MapLoadRequested.class, event -> loadMap(event.mapId()));
        bus.subscribe(ActorAppearanceChanged.class, event -> orderLook(event.actor()));
    }

    /** Arms the maturity-crystal overlay. */
    public void maturityCrystals(MaturityCrystalUseCase use) {
        locationDecor.maturityCrystals(use);
    }

    /** Arms the sanctuary chest marks and timers. */
    public void sanctuaryChests(SanctuaryChestUseCase use) {
        sanctuaryChests.useCase(use);
    }

    /** The sanctuary chest under the point, or null off the sanctuary map. */
    public SanctuaryChestState.Chest sanctuaryChestAt(int mapX, int mapY) {
        // Returns a chest only when map 32154 is loaded. The hit test uses the current scene
        // scale.
        return current == null || current.id() != 32154 ? null
                : sanctuaryChests.at(mapX, mapY, sceneScale());
    }

    /** Requests the tracks an actor's new look needs. */
    private void orderLook(SceneActor actor) {
        AvatarConfig look = gameData.avatar(actor.mapAvatarId());
        if (look == null) return;
        orderTrack(look.idle());
        orderTrack(look.run());
        orderTrack(look.afk());
        if (MapAvatarPose.kind(actor, current != null && current.fly()) == MapAvatarPose.Kind.FLIGHT) {
            int pet = PetAppearance.petOfActor(actor.petShowId());
            orderTrack(look.flight(pet, false));
            orderTrack(look.flight(pet, true));
        }
    }

    private void orderTrack(AvatarAction action) {
        // Skips absent or unbuilt actions and paths already cached. Spine-capable paths are
        // requested through the Spine loader and the rest through the asset source.
        if (action.present() && action.built() && !atlases.containsKey(action.path())) {
            if (avatarSpines.supports(action.path())) {
                avatarSpines.ready(action.path());
            } else {
                source.ready(action.path());
            }
        }
    }

    public void bubbles(MapBubbles value) {
        bubbles = value;
    }

    public void applyFonts(UiFontService fonts) {
        setCaptionFont(fonts.sceneFont());
        if (bubbles != null) bubbles.applyFonts(fonts);
    }

    public void numbers(UiSkin ui) {
        // drawHits draws nothing until this has been called.
        numbers = new BattleNumbers(ui);
    }

    /** A floating damage number over an actor, in map coordinates. */
    public void showDamage(int x, int y, long value) {
        // Ignored while no map is loaded, and for zero or negative damage.
        if (current == null || value <= 0) return;
        hits.add(value, x, y);
    }

    /** Plays an effect once at a map point. */
    public void playEffect(int cfgEffectId, int x, int y) {
        EffectConfig config = gameData.effect(cfgEffectId);
        if (current == null || config == null || config.path().isEmpty() || config.frameCount() <= 0) return;
        OnceEffect effect = new OnceEffect();
        effect.effectId = cfgEffectId;
        effect.x = x;
        effect.y = y;
        // Lifetime in seconds; for example 12 frames at 50 ms last 0.6 s. render drops the effect
        // once its elapsed time reaches this.
        effect.duration = config.frameCount() * config.frameTime() / MILLIS;
        onceEffects.add(effect);
    }

    /** Shows a speech bubble over the actor, anchored to its sprite the way a name caption is. */
    public void showBubble(String ownerId, ChatLine line) {
        if (bubbles == null || current == null) return;
        MapActor actor = maps.find(ownerId);
        if (actor == null) return;
        // posed also fills the pose scratch fields. The bubble is anchored even when no look is
        // posed; in that case the anchor omits the look's height.
        AvatarConfig config = posed(actor);
        bubbles.show(ownerId, line, scenePixel(actor.x()), bubbleAnchorY(actor, config));
    }

    private float bubbleAnchorY(SceneActor actor, AvatarConfig config) {
        // Foot y in scene pixels, plus the look's height, plus one caption line, so the bubble
        // sits just above where a name would be.
        return sceneFootY(actor.y()) + (config == null ? 0 : config.height()) + captionFont.getLineHeight();
    }

    public boolean isActive() {
        return active;
    }

    /** True while the active map's assets are still loading. */
    public boolean isLoading() {
        return queue.running();
    }

    /** Asset stages done for the active map. */
    public int loadedSteps() {
        return queue.done();
    }

    /** Asset stages planned for the active map. */
    public int totalSteps() {
        return queue.total();
    }

    public void update(float delta) {
        // The load queue advances here rather than in render, so map loading progresses with every
        // update tick.
        spineActions.advance(delta);
        queue.step(delta);
        if (navigator != null) navigator.update(delta);
        if (elder != null) elder.update(delta);
        if (forgeObject != null) forgeObject.update(delta);
        if (blueFlame != null) blueFlame.update(delta);
        if (spineMobs != null && locationCombat != null) spineMobs.update(delta, locationCombat.entities());
        // The basket visual is told whether a basket currently exists in the combat.
        cucumberBaskets.update(delta, locationCombat != null && locationCombat.cucumberBasket() != null);
        zoom.advance(delta);
    }

    public void dark(boolean value) {
        darkFade.dark(value);
    }

    public float darkAmount() {
        return darkFade.level();
    }

    public void figureMarks(FigureMarks value) {
        marks = value == null ? FigureMarks.NONE : value;
    }

    public void gray(boolean value) {
        grayTarget = value;
    }

    public void showOtherActors(boolean visible) {
        showOthers = visible;
    }

    public int scroll() {
        return scroll;
    }

    public MapZoom zoom() {
        return zoom;
    }

    public boolean zoomable() {
        // Zoom applies only on location maps whose scaled width and height both reach MapZoom's
        // maximums; on any other map the factor stays 1.
        return active && current != null && current.location() && scenePixel(current.width()) >= MapZoom.MAX_WIDTH
                && sceneHeight() >= MapZoom.MAX_HEIGHT;
    }

    public int viewWidth() {
        // View width in scene pixels at the current zoom, taken from the design width.
        return MapZoom.span(SCENE_WIDTH, zoomFactor());
    }

    public int viewHeight() {
        return MapZoom.span(SCENE_HEIGHT, zoomFactor());
    }

    private float zoomFactor() {
        return zoomable() ? zoom.value() : 1f;
    }

    public int mapHeight() {
        return current == null ? 0 : current.height();
    }

    private float sceneScale() {
        // Map-to-scene scale for the current map. scenePixel, sceneHeight and sceneFootY all go
        // through it.
        return MapScale.factor(current);
    }

    private int scenePixel(int mapValue) {
        return MapScale.pixel(mapValue, sceneScale());
    }

    private int sceneHeight() {
        return scenePixel(mapHeight());
    }

    private int sceneFootY(int mapY) {
        // Flips a downward map y into an upward scene y. For example, with a scene height of 1000
        // and scale 1, map y 200 becomes 800.
        return sceneHeight() - scenePixel(mapY);
    }

    /** Converts a viewport x to a map x. */
    public int toMapX(float windowX) {
        // Takes the zoom as the ratio of view width to design width, and undoes the scroll and
        // scale.
        return MapPointer.toMapX(windowX, scroll, viewWidth() / (float) SCENE_WIDTH, sceneScale());
    }

    public void hoverWater(FishingSpot spot) {
        hoveredWater = spot;
    }

    public FishingSpot hoveredWater() {
        return hoveredWater;
    }

    public void updateCamera() {
        if (!active || current == null) return;
        // Follows the player, or the map's born point when there is no player, and lets MapCamera
        // clamp the scroll to the map's scaled size.
        scroll = MapCamera.scrollFor(scenePixel(cameraTarget()), scenePixel(current.width()), viewWidth());
        scrollY = MapCamera.scrollYFor(scenePixel(cameraTargetY()), sceneHeight(), viewHeight());
    }

    /** Converts a viewport y to a map y. */
    public int toMapY(float windowY) {
        return MapPointer.toMapY(windowY, mapHeight(), scrollY, viewHeight() / (float) SCENE_HEIGHT,
                sceneScale());
    }

    private void loadMap(int mapId) {
        // Ends any pinch so a zoom gesture does not carry over into the next map.
        zoom.pinchEnd();
        MapConfig config = gameData.map(mapId);
        // NPCs, gates, the visible list, pets and hovers are reset before the early returns, so
        // they are rebuilt even when the map is unknown or already loaded.
        fillNpcs(mapId);
        Gdx.app.log("map", "загрузка карты " + mapId + ": " + (config == null
                ? "нет в таблицах" : config.layers()) + ", NPC " + npcs.size());
        gates.clear();
        signCaptions.clear();
        addGates(config);
        visible.clear();
        pets.clear();
        hovered = null;
        hoveredSign = null;
        hoveredWater = null;
        hoverSolarTarget(-1);
        if (config == null) {
            // Nothing to draw, but the map is still reported as loaded.
            Gdx.app.error("map", "карта " + mapId
                    + " не найдена в game-data.json — рисовать нечего; таблицы клиента старше сервера");
            useCase.onMapLoaded(mapId);
            return;
        }
        // Reloading the map already shown keeps its layers and atlases and only reports it loaded
        // again.
        if (current != null && current.id() == mapId && layers != null) {
            useCase.onMapLoaded(mapId);
            return;
        }
        // Frees the previous map's per-map resources before current changes. The atlas cache is
        // kept.
        if (layers != null) layers.dispose();
        waterHighlight.dispose();
        riverRuinsPortal.dispose();
        miningCrystals.dispose();
        cucumberBaskets.dispose();
        avatarSpines.dispose();
        playerPixels.clear();
        if (signPost != null) {
            signPost.dispose();
            signPost = null;
            signPostRegion = null;
        }
        // current must be set before MapLayerStack.read, because sceneScale() reads it.
        current = config;
        swings.clear();
        spineActions.clear();
        hoveredLocation = null;
        locationLoot.clear();
        if (spineMobs != null) spineMobs.dispose();
        // Combat Spine mobs exist only on location maps.
        spineMobs = config.location() ? new SpineMob(source) : null;
        if (navigator != null) navigator.dispose();
        if (elder != null) elder.dispose();
        if (forgeObject != null) forgeObject.dispose();
        if (blueFlame != null) blueFlame.dispose();
        // Each special Spine figure is created only when its domain service places it on this map.
        navigator = NamaiNavigator.onMap(mapId) == null ? null : new SpineNpc(source);
        elder = NamaiElder.onMap(mapId) == null ? null : new SpineNpc(source, "priest", 195.5f);
        forgeObject = NamaiForge.onMap(mapId) == null ? null : new ForgeMapObject(source);
        blueFlame = BlueFlame.onMap(mapId) == null ? null : new SpineNpc(source, "blue-flame", "spine/map/blue-flame/", 140f, 455f, 280f);
        if (bubbles != null) bubbles.clear();
        hits.clear();
        layers = MapLayerStack.read(config.layers(), config.width(), config.height(), sceneScale());
        if (layers.isEmpty()) {
            Gdx.app.error("map", "карта " + mapId + " (" + config.layers()
                    + ") не запакована — слоёв нет; собери ./gradlew :tools:mapPack");
        }
        // The map becomes active even with no layers, so actors still draw over an empty
        // background.
        active = true;
        enqueue(mapId);
    }

    public void npcSubstitute(NpcSubstitute substitute) {
        // Refills NPCs at once for the current map. The visible list picks them up at its next
        // refresh.
        this.substitute = substitute;
        if (current != null) fillNpcs(current.id());
    }

    public void midDecoration(MidDecoration decoration) {
        this.decoration = decoration;
    }

    private void fillNpcs(int mapId) {
        npcs.clear();
        for (MapNpc npc : gameData.npcsOnMap(mapId)) {
            // Each NPC passes through the substitute when one is set.
            npcs.add(substitute == null ? npc : substitute.apply(npc));
        }
    }

    private void enqueue(int mapId) {
        // Stages are queued in order: layers, water highlight, sign post, special Spine figures,
        // awaited avatar atlases, then plain atlas loads. When the last stage is done, onDone
        // reports the map loaded.
        queue.clear();
        if (solarTrials != null) solarTrials.prepare(mapId);
        if (current.location()) queue.finishAfter(0.5f);
        for (int i = 0; i < layers.size(); i++) {
            final int index = i;
            String file = layers.filePath(index);
            // Each layer's load is paired with a check that its file is ready.
            queue.addAwaiting(() -> source.fileReady(file), () -> layers.load(index));
        }
        if (mapId == 32110) queue.addAwaiting(waterHighlight::ready, waterHighlight::load);
        if (!current.signs().isEmpty() && !isDungeonRoom(current.id())) {
            queue.addAwaiting(
                    () -> source.fileReady(SIGN_POST),
                    () -> {
                        signPost = SheetTextures.open(SIGN_POST);
                        // Linear filtering smooths the post when the scene scale resizes it.
                        if (sceneScale() != 1f) {
                            signPost.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                        }
                        signPostRegion = new TextureRegion(signPost);
                    });
        }
        List<String> awaited = new ArrayList<>();
        if (forgeObject != null) queue.addAwaiting(forgeObject::ready, forgeObject::load);
        if (blueFlame != null) queue.addAwaiting(blueFlame::ready, blueFlame::load);
        if (navigator != null) queue.addAwaiting(navigator::ready, navigator::load);
        if (elder != null) queue.addAwaiting(elder::ready, elder::load);
        List<String> plain = new ArrayList<>();
        collectAtlases(mapId, awaited, plain);
        // Spine-capable tracks load through the Spine loader. All other awaited paths go into the
        // atlas cache once the source reports them ready.
        for (String path : awaited) {
            if (avatarSpines.supports(path)) {
                queue.addAwaiting(() -> avatarSpines.ready(path),
                        () -> avatarSpines.loadReady(path, atlasTimeMillis()));
            } else {
                queue.addAwaiting(() -> source.ready(path),
                        () -> atlases.loadReady(path, atlasTimeMillis(), source));
            }
        }
        for (String path : plain) {
            // Plain paths (NPC icons and effects) are queued without a readiness check.
            queue.add(() -> loadAtlas(path));
        }
        queue.onDone(() -> useCase.onMapLoaded(mapId));
        // A map with nothing to load is ready at once.
        if (!queue.running()) useCase.onMapLoaded(mapId);
    }

    private int selfAvatarId;
    private BattleNumbers numbers;

    private void collectAtlases(int mapId, List<String> awaited, List<String> plain) {
        // Avatar tracks go to the awaited list; icons and effect sheets go to the plain list.
        // addPath keeps each path in at most one list and skips paths already cached.
        collectSelf(mapId, gameData.avatar(selfAvatarId), awaited, plain);
        // The look the player currently wears may differ from the role's default avatar.
        MapActor self = maps.self();
        if (self != null && self.mapAvatarId() != selfAvatarId) {
            collectSelf(mapId, gameData.avatar(self.mapAvatarId()), awaited, plain);
        }
        for (MapNpc npc : npcs) {
            AvatarConfig look = gameData.avatar(npc.avatarId());
            if (look != null) addAction(awaited, plain, look.idle());
            addPath(plain, awaited, npc.iconPath());
        }
        EffectConfig marker = gameData.effect(CLICK_MARKER_EFFECT);
        if (marker != null) addPath(plain, awaited, marker.path());
        // The portal effect is needed only when the map has portal gates.
        if (portalGates) {
            EffectConfig gate = gameData.effect(GATE_EFFECT);
            if (gate != null) addPath(plain, awaited, gate.path());
        }
        // Zero entries in MISSION_EFFECT mean no icon, so they are not loaded.
        for (int effectId : MISSION_EFFECT) {
            if (effectId == 0) continue;
            EffectConfig config = gameData.effect(effectId);
            if (config != null) addPath(plain, awaited, config.path());
        }
        // Effect 5 is the burst that drawCompleteBurst draws.
        EffectConfig burst = gameData.effect(5);
        if (burst != null) addPath(plain, awaited, burst.path());
    }

    private void collectSelf(int mapId, AvatarConfig look, List<String> awaited,
                             List<String> plain) {
        if (look == null) return;
        addAction(awaited, plain, look.idle());
        addAction(awaited, plain, look.run());
        addAction(awaited, plain, look.afk());
        MapActor self = maps.self();
        if (self != null && MapAvatarPose.kind(self, current.fly())
                == MapAvatarPose.Kind.FLIGHT) {
            int pet = PetAppearance.petOfActor(self.petShowId());
            addAction(awaited, plain, look.flight(pet, false));
            addAction(awaited, plain, look.flight(pet, true));
        }
        // Attack frames on boss maps.
        if (gameData.bossFight(mapId) != null || mapId == 50000) {
            addAction(awaited, plain, look.attack());
            addAction(awaited, plain, look.warIdle());
            if (mapId == 50000) {
                addAction(awaited, plain, look.attackRepeat());
            }
        }
    }

    private void addAction(List<String> awaited, List<String> plain, AvatarAction action) {
        // Unbuilt actions are skipped, and built ones go to the first (awaited) list.
        if (action.built()) addPath(awaited, plain, action.path());
    }

    private void addPath(List<String> paths, List<String> other, String path) {
        // The path goes into the first list only if it is non-empty, absent from both lists and
        // not already cached.
        if (!path.isEmpty() && !paths.contains(path)
                && !other.contains(path) && !atlases.containsKey(path)) {
            paths.add(path);
        }
    }

    public void render(SpriteBatch batch, float delta) {
        // Draw order is background layers, map-specific decor, move marker, actors, foreground
        // layers, then numbers, labels, effects, the burst and speech bubbles, all inside one
        // begin/end pair.
        if (!active || current == null) return;
        if (current.id() == 32110) waterHighlight.load();
        locationDecor.prepareAutoAttack(source, locationCombat != null
                && locationCombat.autoAttackTarget() != null);
        if (locationCombat != null && locationCombat.active()) obsidianCrystals.prepare(delta, locationCombat.entities());
        miningCrystals.prepare(current.id());
        if (WesternSpruceMine.contains(current.id())) shamanBeams.prepare(locationCombat);
        sanctuaryChests.prepare(delta, current.id());
        boulderVisual.prepare(delta, current.id() == 32154);
        elapsed += delta;
        darkFade.advance(delta);
        sinceSort += delta;
        updatePets(delta);
        complete.update(delta);
        hits.update(delta);
        // Iterating backward lets expired effects be removed in place.
        for (int i = onceEffects.size() - 1; i >= 0; i--) {
            OnceEffect effect = onceEffects.get(i);
            effect.elapsed += delta;
            if (effect.elapsed >= effect.duration) onceEffects.remove(i);
        }
        int width = viewWidth();
        int height = viewHeight();
        // The camera is updated before the projection is built, so this frame uses the fresh
        // scroll.
        updateCamera();
        projection.setToOrtho2D(scroll, scrollY, width, height);
        batch.setProjectionMatrix(projection);
        ShaderProgram gray = grayPass(delta);
        ShaderProgram before = null;
        if (gray != null) {
            // The batch's previous shader is kept and restored after end.
            before = batch.getShader();
            batch.setShader(gray);
        }
        batch.begin();
        // A uniform can be set only after begin has bound the shader.
        if (gray != null) gray.setUniformf("u_keep", 1f - grayLevel);
        batch.setColor(tint);
        // The false/true argument picks background versus foreground layers. Both fade with the
        // same keep factor as the gray shader.
        if (layers != null) layers.draw(batch, false, scroll, width, elapsed, 1f - grayLevel);
        if (current.id() == 32101) {
            // On map 32101 the portal glows while the hovered sign is that map's dungeon entrance.
            riverRuinsPortal.draw(batch, sceneScale(), sceneHeight(), elapsed,
                    hoveredSign != null && dungeonEntrance(signAt(hoveredSign)),
                    1f - grayLevel);
        }
        if (solarTrials != null) solarTrials.draw(batch, captionFont, current.id(), sceneScale(), sceneHeight(), elapsed);
        if (current.id() == 32110 && hoveredWater != null
                && hoveredWater.mapId == current.id()) {
            waterHighlight.draw(batch, sceneScale(), mapHeight());
        }
        if (decoration != null) decoration.draw(batch);
        drawMarker(batch);
        miningCrystals.drawDeposits(batch, sceneHeight(), sceneScale());
        if (locationCombat != null && locationCombat.active()) obsidianCrystals.drawBeams(batch, locationCombat.entities(), spineMobs, sceneHeight(), sceneScale(), elapsed);
        drawActors(batch, scroll, width);
        if (WesternSpruceMine.contains(current.id())) shamanBeams.draw(batch, locationCombat, spineMobs,
                sceneHeight(), sceneScale());
        // Foreground layers go over the actors.
        if (layers != null) layers.draw(batch, true, scroll, width, elapsed, 1f - grayLevel);
        drawRewardNumbers(batch);
        drawHits(batch);
        drawLocationFeedback(batch, delta);
        if (current.id() == 32154) {
            sanctuaryChests.drawTimer(batch, captionFont, sceneHeight(), sceneScale());
        }
        cucumberBaskets.drawFlights(batch, captionFont, sceneHeight(), sceneScale());
        drawOnceEffects(batch);
        boulderVisual.flight(batch, captionFont, locationCombat, spineMobs, sceneHeight(), sceneScale(),
                scroll + width / 2f, scrollY + height * 0.73f, width);
        drawCompleteBurst(batch);
        if (bubbles != null) {
            bubbles.update(delta);
            bubbles.draw(batch);
        }
        batch.end();
        if (gray != null) batch.setShader(before);
    }

    /** Advances the gray fade and returns its shader, or null while the world is not gray. */
    private ShaderProgram grayPass(float delta) {
        // Moves the level by delta over the fade time. For example, at delta 0.1 the step is 0.2,
        // so a full fade takes five frames. The shader is needed only while the level is above 0,
        // and is loaded the first time that happens.
        float step = delta / GRAY_FADE_SECONDS;
        grayLevel = grayTarget
                ? Math.min(1f, grayLevel + step) : Math.max(0f, grayLevel - step);
        if (grayLevel <= 0f) return null;
        if (!grayTried) {
            grayTried = true;
            grayShader = GrayImage.loadShader();
        }
        return grayShader;
    }

    private int cameraTarget() {
        // Falls back to the map's born point while there is no player actor.
        MapActor self = maps.self();
        return self == null ? current.bornX() : self.x();
    }

    private int cameraTargetY() {
        MapActor self = maps.self();
        return self == null ? current.bornY() : self.y();
    }

    private void drawActors(SpriteBatch batch, int scroll, int visibleWidth) {
        // The list is rebuilt every SORT_INTERVAL_SECONDS, or at once when it is empty, such as
        // right after a map load.
        if (sinceSort >= SORT_INTERVAL_SECONDS) {
            sinceSort = 0;
            refreshVisible();
        } else if (visible.isEmpty()) {
            refreshVisible();
        }
        for (SceneActor actor : visible) {
            if (current.id() == 32154) {
                // Called with each actor's y in sorted order, then once more after the loop with
                // Integer.MAX_VALUE, so chest drawing can interleave with actors by depth.
                sanctuaryChests.drawThrough(batch, captionFont, shadow, sceneHeight(), sceneScale(), actor.y());
            }
            // Skip actors outside the view.
            int x = scenePixel(actor.x());
            boolean spineMob = actor instanceof LocationCombatant
                    && SpineMob.supports(actor.avatarId());
            boolean spineNpc = spineNpcOf(actor) != null;
            // Culling uses x only. For example, with scroll 1000 and view width 1250, an actor at
            // x 2400 is skipped with the 50 px margin (limit 2300) but drawn with the Spine margin
            // (limit 2850).
            int margin = spineMob || spineNpc ? SPINE_CULLING_MARGIN : CULLING_MARGIN;
            if (x < scroll - margin || x > scroll + visibleWidth + margin) continue;
            FigureMark mark = markOf(actor);
            if (mark.hidden()) continue;
            drawActor(batch, actor, mark);
        }
        if (current.id() == 32154) {
            sanctuaryChests.drawThrough(batch, captionFont, shadow, sceneHeight(), sceneScale(), Integer.MAX_VALUE);
        }
    }

    private FigureMark markOf(SceneActor actor) {
        // A pet takes its owner's mark, so hiding an owner hides the pet too.
        if (actor instanceof MapPet) return marks.of(((MapPet) actor).owner());
        return actor instanceof MapActor ? marks.of((MapActor) actor) : FigureMark.NONE;
    }

    private void updatePets(float delta) {
        // The set of owners that have pets is rebuilt every frame. Pets whose owner was not
        // retained are removed, and a removal forces a re-sort.
        petOwners.clear();
        for (MapActor other : maps.actorsOnMap()) {
            if (showOthers) updatePet(other, delta, petOwners);
        }
        MapActor self = maps.self();
        if (self != null) updatePet(self, delta, petOwners);
        if (pets.keySet().retainAll(petOwners))
            sinceSort = SORT_INTERVAL_SECONDS;
    }

    private void updatePet(MapActor owner, float delta, Set<String> retained) {
        int avatarId = MapPet.appearance(owner, gameData);
        // No pet is kept when the owner has no pet appearance (negative id), is hidden by a mark,
        // or has a dead combat seat.
        if (avatarId < 0 || marks.of(owner).hidden()) return;
        if (locationCombat != null) {
            LocationCombatant seat = locationCombat.player(owner.actorId());
            if (seat != null && seat.state().hp <= 0) return;
        }

        retained.add(owner.actorId());
        MapPet pet = pets.get(owner.actorId());
        // A pet is recreated, and its look requested, when the owner instance or the pet's avatar
        // changes.
        if (pet == null || pet.owner() != owner || pet.avatarId() != avatarId) {
            pet = new MapPet(owner, avatarId);
            pets.put(owner.actorId(), pet);
            sinceSort = SORT_INTERVAL_SECONDS;
            orderLook(pet);
        }
        pet.advance(delta);
    }

    private void refreshVisible() {
        // Gathers the map actors, the player, pets, the live basket and combat seats, visible NPCs
        // and gates, then sorts them by map y.
        visible.clear();
        for (MapActor actor : maps.actorsOnMap()) {
            // Monsters stay visible even when other actors are hidden.
            if (!showOthers && !actor.kind().monster()) continue;
            if (marks.of(actor).hidden()) continue;
            visible.add(actor);
        }
        MapActor self = maps.self();
        if (self != null) {
            if (!marks.of(self).hidden()) visible.add(self);
        }
        visible.addAll(pets.values());
        if (locationCombat != null && locationCombat.active()) {
            if (locationCombat.cucumberBasket() != null)
                visible.add(locationCombat.cucumberBasket());
            for (LocationCombatant entity : locationCombat.entities()) {
                // Dead seats are skipped. Seats that map to a map actor are skipped too, because
                // that actor is already in the list.
                if (entity.state().hp <= 0 || nativeActor(entity) != null) continue;
                visible.add(entity);
            }
        }
        for (MapNpc npc : npcs) {
            if (!hiddenNpcs.contains(npc.id()) && npcVisible.test(npc)) visible.add(npc);
        }
        visible.addAll(gates);
        // Collections.sort is stable, so figures with equal y keep the order in which they were
        // added.
        Collections.sort(visible, new Comparator<SceneActor>() {
            @Override
            public int compare(SceneActor a, SceneActor b) {
                return Integer.compare(a.y(), b.y());
            }
        });
        // Animation clocks keep only the actors still shown or fighting.
        List<SceneActor> extinct = new ArrayList<>(visible);
        if (locationCombat != null) extinct.addAll(locationCombat.entities());
        swings.retain(extinct);
        spineActions.retain(extinct);
    }

    public void hideNpcs(Collection<Integer> npcIds) {
        hiddenNpcs.clear();
        if (npcIds != null) hiddenNpcs.addAll(npcIds);
    }

    public void npcVisibility(Predicate<MapNpc> visible) {
        npcVisible = visible == null ? npc -> true : visible;
    }

    public MapNpc npcAt(int mapX, int mapY) {
        // Scans from the top of the drawing order, so the front-most NPC under the point wins.
        for (int i = visible.size() - 1; i >= 0; i--) {
            SceneActor actor = visible.get(i);
            if (actor instanceof MapNpc && covers(actor, mapX, mapY)) return (MapNpc) actor;
        }
        return null;
    }

    public MapActor actorAt(int mapX, int mapY) {
        for (int i = visible.size() - 1; i >= 0; i--) {
            SceneActor actor = visible.get(i);
            // The player's own figure and figures hidden by marks are never returned.
            if (actor instanceof MapActor && !((MapActor) actor).self()
                    && !marks.of((MapActor) actor).hidden() && covers(actor, mapX, mapY)) {
                return (MapActor) actor;
            }
        }
        return null;
    }

    public List<MapActor> playersAt(int mapX, int mapY) {
        // Returns every available player under the point, ordered front-most first.
        List<MapActor> found = new ArrayList<>();
        for (int i = visible.size() - 1; i >= 0; i--) {
            SceneActor actor = visible.get(i);
            if (actor instanceof MapActor && playerAvailable((MapActor) actor)
                    && covers(actor, mapX, mapY)) found.add((MapActor) actor);
        }
        return found;
    }

    public boolean playerAvailable(MapActor actor) {
        // The identity check against maps.find rejects stale actor references from a previous
        // snapshot.
        return showOthers && actor != null && !actor.self()
                && !actor.kind().monster() && maps.find(actor.actorId()) == actor
                && !marks.of(actor).hidden();
    }

    public int currentMapId() {
        return maps.currentMapId();
    }

    public void solarTrials(SolarTrialsUseCase use) {
        solarTrials = new SolarTrialDecor(source, use);
    }

    public int solarTargetAt(int mapX, int mapY) {
        // Returns -1 while solar trials are not armed or no map is loaded.
        return solarTrials == null || current == null ? -1 : SolarTrialRooms.target(current.id(), mapX, mapY);
    }

    public void hoverSolarTarget(int target) {
        if (solarTrials != null) solarTrials.hover(target);
    }

    public void locationCombat(LocationCombatUseCase use) {
        locationCombat = use;
    }

    private MapActor nativeActor(LocationCombatant seat) {
        // Returns a map actor only for a kind-0 seat that is still the use case's player seat for
        // that id; every other case gives null.
        return seat.state().kind == 0 && locationCombat != null
                && locationCombat.player(seat.key().id) == seat ? maps.find(seat.key().id) : null;
    }

    public LocationCombatant locationAt(int mapX, int mapY) {
        // Maps each visible figure to its combat seat, then skips dead or stale seats, kind-2
        // seats that are not caravans, and the player's own seat. The first remaining seat under
        // the point is returned.
        if (locationCombat == null || !locationCombat.active()) return null;
        for (int i = visible.size() - 1; i >= 0; i--) {
            SceneActor actor = visible.get(i);
            LocationCombatant seat = actor instanceof LocationCombatant
                    ? (LocationCombatant) actor
                    : actor instanceof MapActor ? locationCombat.player(((MapActor) actor).actorId())
                    : null;
            if (seat == null || seat.state().hp <= 0 || locationCombat.find(seat.key()) != seat) continue;
            if (seat.state().kind == 2 && !WesternSpruceMine.caravan(seat.state())) continue;
            if (maps.self() != null && nativeActor(seat) == maps.self()) continue;
            if (covers(actor, mapX, mapY)) return seat;
        }
        return null;
    }

    public void hoverLocation(LocationCombatant seat) {
        hoveredLocation = seat;
    }

    private boolean poseFlying;

    /** Chooses the pose for the look; true when something drawable was found. */
    private boolean pose(SceneActor actor, AvatarConfig look) {
        // Priority order: a server playback from the animation clock, then the combat pose, then
        // the action for the pose kind, then the kind's fallback, then idle. The first that can be
        // shown fills the scratch fields and returns true.
        poseFlying = false;
        poseSpine = null;
        MapAvatarPose.Kind kind = MapAvatarPose.kind(actor, current != null && current.fly());
        SceneActor combatActor = actor;
        SceneActor timelineSource = actor;
        // A player fighting at a location animates from its combat seat.
        if (locationCombat != null && actor instanceof MapActor) {
            LocationCombatant seat = locationCombat.player(((MapActor) actor).actorId());
            if (seat != null) timelineSource = seat;
            if (seat != null && seat.combat() && !actor.afk() && !actor.running()
                    && kind != MapAvatarPose.Kind.FLIGHT && kind != MapAvatarPose.Kind.CAR) {
                combatActor = seat;
                kind = MapAvatarPose.Kind.COMBAT;
            }
        }
        // Flight tracks are requested lazily once loading is finished, in case the flight pose
        // began after the map loaded.
        if (kind == MapAvatarPose.Kind.FLIGHT && !queue.running()) {
            int petCut = PetAppearance.petOfActor(actor.petShowId());
            orderTrack(look.flight(petCut, false));
            orderTrack(look.flight(petCut, true));
        }
        AvatarAction action = MapAvatarPose.action(actor, look, kind);
        ActorAnimationClock.Playback server = spineActions.select(
                actor, timelineSource, look, kind, avatarSpines::supports);
        // When the server-driven playback cannot be shown, the looping fallback and idle tracks
        // are used instead of the local pose.
        if (server != null) {
            if (loop(actor, server.action(), server.elapsed())) {
                poseFlying = server.flying();
                return true;
            }
            return loop(actor, MapAvatarPose.fallback(actor, look, kind), elapsed)
                    || loop(actor, look.idle(), elapsed);
        }
        if (kind == MapAvatarPose.Kind.COMBAT) {
            if (combatPose(combatActor, look)) {
                return true;
            }
        } else {
            if (loop(actor, action,
                    kind == MapAvatarPose.Kind.REPEAT ? swingElapsed(actor) : elapsed)) {
                poseFlying = kind == MapAvatarPose.Kind.FLIGHT;
                return true;
            }
        }
        if (loop(actor, MapAvatarPose.fallback(actor, look, kind), elapsed)) return true;
        return loop(actor, look.idle(), elapsed);
    }

    /** @return the look whose pose is showing, null when none of them is built yet */
    private AvatarConfig posed(SceneActor actor) {
        // The scratch fields are reset first, so a failed pose never leaves the previous actor's
        // frame behind. If the current look has nothing ready, a map actor falls back to its
        // previous avatar while the new one loads.
        poseFlying = false;
        poseSpine = null;
        poseAction = AvatarAction.NONE;
        AvatarConfig current = gameData.avatar(actor.mapAvatarId());
        if (current != null && pose(actor, current)) return current;
        AvatarConfig fallback = null;
        if (!(actor instanceof MapActor)) return fallback;
        int previous = ((MapActor) actor).previousAvatarId();
        if (previous == actor.mapAvatarId()) return fallback;
        AvatarConfig lastLook = gameData.avatar(previous);
        if (lastLook != null && pose(actor, lastLook)) return lastLook;
        return fallback;
    }

    /** Selects a looping frame of the action; true when it could be shown. */
    private boolean loop(SceneActor actor, AvatarAction action, float since) {
        // For a Spine track, the Spine pose is built; otherwise an atlas frame is chosen by
        // AvatarClock from the time and frame time. False when neither is available yet.
        if (!MapAvatarPose.usable(action)) return false;
        if (avatarSpines.supports(action.path())) {
            poseSpine = avatarSpines.pose(actor, action, since, sceneHeight(), sceneScale(),
                    !queue.running(), atlasTimeMillis());
            if (poseSpine != null) poseAction = action;
            return poseSpine != null;
        }
        AvatarAtlas atlas = atlasOf(action);
        if (atlas == null || atlas.frameCount() == 0) return false;
        poseAtlas = atlas;
        poseIndex = AvatarClock.frameAt(since, action.frameTime(), atlas.frameCount());
        poseSpine = null;
        poseAction = action;
        return true;
    }

    private boolean combatPose(SceneActor actor, AvatarConfig look) {
        // An atlas attack plays once, not looped. The frame is 1000 × since / frameTime; for
        // example, 0.25 s at 50 ms is frame 5. Once the frame passes the atlas length, warIdle is
        // shown instead.
        float since = swingElapsed(actor);
        AvatarAction attack = look.attack();
        if (actor.striking() && MapAvatarPose.usable(attack) && attack.frameTime() > 0) {
            if (avatarSpines.supports(attack.path())) {
                // A Spine attack shows until its duration ends, then falls back to warIdle.
                if (since < attack.durationSeconds() && loop(actor, attack, since)) return true;
                return loop(actor, look.warIdle(), elapsed);
            }
            AvatarAtlas atlas = atlasOf(attack);
            if (atlas != null && atlas.frameCount() > 0) {
                int frame = (int) (MILLIS * since / attack.frameTime());
                if (frame < atlas.frameCount()) {
                    poseAtlas = atlas;
                    poseIndex = frame;
                    poseAction = attack;
                    return true;
                }
            }
        }
        return loop(actor, look.warIdle(), elapsed);
    }

    private float swingElapsed(SceneActor actor) {
        return swings.elapsed(actor, elapsed);
    }

    private SpineNpc spineNpcOf(SceneActor actor) {
        // Only the navigator, elder and blue-flame NPCs have Spine figures; any other actor gives
        // null.
        if (!(actor instanceof MapNpc)) return null;
        MapNpc npc = (MapNpc) actor;
        if (NamaiNavigator.isNavigator(npc)) return navigator;
        if (NamaiElder.isElder(npc)) return elder;
        if (BlueFlame.isFlame(npc)) return blueFlame;
        return null;
    }

    /** True when the map point falls on the actor as it is drawn. */
    private boolean covers(SceneActor actor, int mapX, int mapY) {
        // Specialised figures (the 200033 machine, mining and obsidian crystals, the forge, Spine
        // mobs and Spine NPCs) use their own visuals' hit shapes. Everything else is tested
        // against its posed frame.
        if (actor instanceof LocationCombatant && actor.avatarId() == 200033) {
            LocationCombatant machine = (LocationCombatant) actor;
            return spineMobs != null && spineMobs.hasPose(machine)
                    ? spineMobs.covers(machine, mapX, mapY, sceneScale())
                    : miningCrystals.coversMachine(machine, mapX, mapY);
        }
        if (actor instanceof LocationCombatant
                && WesternSpruceMine.crystal(actor.avatarId()))
            return miningCrystals.covers((LocationCombatant) actor, mapX, mapY);
        if (actor instanceof LocationCombatant
                && ObsidianCrystal.isCrystal(((LocationCombatant) actor).state()))
            return obsidianCrystals.covers((LocationCombatant) actor, mapX, mapY, sceneScale());
        if (actor instanceof MapNpc && NamaiForge.isForge((MapNpc) actor))
            return forgeObject != null && forgeObject.covers((MapNpc) actor, mapX, mapY, sceneScale());
        if (actor instanceof LocationCombatant && SpineMob.supports(actor.avatarId()))
            return spineMobs != null && spineMobs.covers((LocationCombatant) actor, mapX, mapY, sceneScale());
        SpineNpc spineNpc = spineNpcOf(actor);
        if (spineNpc != null) return spineNpc.covers((MapNpc) actor, mapX, mapY, sceneScale());
        // With no pose ready, a map actor is tested against the placeholder box drawn while it
        // loads; any other figure cannot be hit.
        if (posed(actor) == null) {
            if (!(actor instanceof MapActor)) return false;
            AvatarConfig look = gameData.avatar(actor.mapAvatarId());
            return PendingMapActor.covers(scenePixel(actor.x()), scenePixel(actor.y()),
                    look == null ? 0 : look.height(), scenePixel(mapX), scenePixel(mapY));
        }
        if (poseSpine != null) {
            if (!poseSpine.covers(scenePixel(mapX), scenePixel(mapY))) return false;
            // Non-players stop at the Spine bounds. Players also need a skeleton pixel hit,
            // sampled at the pixel centre in upward scene y.
            return !isPlayer(actor) || spinePlayerPixels.covers(poseSpine.skeleton,
                    scenePixel(mapX) + 0.5f, sceneHeight() - scenePixel(mapY) - 0.5f, playerPixels);
        }
        // poseAtlas and poseIndex were just set by the posed call above.
        AvatarAtlas atlas = poseAtlas;
        int index = poseIndex;
        TextureRegion frame = atlas.frame(index);
        if (frame == null) return false;
        boolean touched = ActorPlacement.covers(scenePixel(actor.x()), scenePixel(actor.y()),
                actor.facingLeft(), atlas.offsetX(index), atlas.offsetY(index),
                frame.getRegionWidth(), frame.getRegionHeight(), scenePixel(mapX), scenePixel(mapY));
        if (!touched || !isPlayer(actor)) return touched;
        // Players are hit-tested per pixel; flipped sprites mirror the lookup.
        int screenLeft = actor.facingLeft()
                ? ActorPlacement.screenXFlipped(scenePixel(actor.x()), atlas.offsetX(index))
                        - frame.getRegionWidth()
                : ActorPlacement.screenX(scenePixel(actor.x()), atlas.offsetX(index));
        int localX = scenePixel(mapX) - screenLeft;
        int localY = scenePixel(mapY) - scenePixel(actor.y()) - atlas.offsetY(index);
        if (localX < 0 || localY < 0
                || localX >= frame.getRegionWidth() || localY >= frame.getRegionHeight()) return false;
        // Mirrors the lookup for flipped sprites. For example, in a 100 px frame, local x 10 reads
        // texture column 89.
        if (actor.facingLeft()) localX = frame.getRegionWidth() - 1 - localX;
        return playerPixels.covers(frame.getTexture(),
                frame.getRegionX() + localX,
                frame.getRegionY() + localY);
    }

    // Only players get the per-pixel hit test; everything else keeps its plain box.
    private static boolean isPlayer(SceneActor actor) {
        return actor instanceof MapActor && !((MapActor) actor).kind().monster();
    }

    private void drawActor(SpriteBatch batch, SceneActor actor, FigureMark mark) {
        // Drawing is dispatched by figure type. Each special branch returns, and ordinary avatars
        // reach the posed-frame code at the end.
        if (actor instanceof CucumberBasket) {
            cucumberBaskets.draw(batch, captionFont, shadow,
                    locationCombat == null ? null : locationCombat.cucumberBasket(),
                    sceneHeight(), sceneScale());
            return;
        }
        if (actor instanceof MapNpc && NamaiForge.isForge((MapNpc) actor)) {
            if (forgeObject != null) forgeObject.draw(batch, (MapNpc) actor, sceneHeight(), sceneScale(), highlighted(actor));
            captionFont.setColor(NPC_NAME_COLOR);
            SceneText.centered(batch, captionFont, actor.name(),
                    scenePixel(actor.x()), sceneFootY(actor.y())
                            + 330 * 0.5f + captionFont.getLineHeight() + 4f);
            captionFont.setColor(Color.WHITE);
            return;
        }
        if (locationCombat != null && actor instanceof MapActor) {
            LocationCombatant sourceSeat = locationCombat.player(((MapActor) actor).actorId());
            // A map actor whose combat seat is dead is not drawn at all.
            if (sourceSeat != null && sourceSeat.state().hp <= 0) return;
        }
        if (actor instanceof LocationCombatant) {
            LocationCombatant seat = (LocationCombatant) actor;
            // Seats that are stale (replaced in the use case) or dead are not drawn.
            if (locationCombat == null || locationCombat.find(seat.key()) != seat
                    || seat.state().hp <= 0) return;
            if (actor.avatarId() == 200033) {
                // The machine draws as a Spine mob once its pose exists, and as a static mining
                // machine until then.
                if (spineMobs != null && spineMobs.hasPose(seat))
                    spineMobs.draw(batch, seat, sceneHeight(),
                            seat == hoveredLocation, sceneScale());
                else
                    miningCrystals.drawMachine(batch, seat, sceneHeight(), sceneScale());
                float nameTop = sceneFootY(actor.y()) + scenePixel(250) + captionFont.getLineHeight();
                captionFont.setColor(NPC_NAME_COLOR);
                SceneText.centered(batch, captionFont, actor.name(),
                        scenePixel(actor.x()), nameTop);
                captionFont.setColor(Color.WHITE);
                locationDecor.draw(batch, captionFont, seat, scenePixel(actor.x()), nameTop);
                return;
            }
            if (WesternSpruceMine.crystal(seat.avatarId())) {
                miningCrystals.drawCrystal(batch, seat, sceneHeight(), sceneScale(),
                        seat == hoveredLocation);
                float nameTop = sceneFootY(actor.y()) + scenePixel(miningCrystals.rise(seat))
                        + captionFont.getLineHeight();
                captionFont.setColor(NPC_NAME_COLOR);
                SceneText.centered(batch, captionFont, actor.name(),
                        scenePixel(actor.x()), nameTop);
                captionFont.setColor(Color.WHITE);
                locationDecor.draw(batch, captionFont, seat, scenePixel(actor.x()), nameTop);
                return;
            }
            if (ObsidianCrystal.isCrystal(seat.state())) {
                obsidianCrystals.draw(batch, shadow, seat, sceneHeight(), sceneScale(), elapsed, seat == hoveredLocation);
                float nameTop = sceneFootY(actor.y())
                        + obsidianCrystals.top() + captionFont.getLineHeight() + 4f;
                captionFont.setColor(NPC_NAME_COLOR);
                SceneText.centered(batch, captionFont, actor.name(), scenePixel(actor.x()), nameTop);
                captionFont.setColor(Color.WHITE);
                locationDecor.draw(batch, captionFont, seat, scenePixel(actor.x()), nameTop); return;
            }
            if (SpineMob.supports(actor.avatarId())) {
                // Avatar 200004 gets the caravan shadow; other Spine mobs get a map shadow raised
                // and scaled per variant.
                if (actor.avatarId() == 200004)
                    shadow.drawCaravan(batch, scenePixel(actor.x()), sceneFootY(actor.y()));
                else
                    shadow.drawMap(batch, scenePixel(actor.x()),
                            sceneFootY(actor.y()) + SpineMob.shadowRise(actor.avatarId()),
                            SpineMob.variantScale(actor.avatarId()));
                if (spineMobs != null)
                    spineMobs.draw(batch, seat, sceneHeight(),
                            seat == hoveredLocation, sceneScale(), 1f - grayLevel);
                float nameTop = sceneFootY(actor.y()) + (spineMobs == null
                        ? SpineMob.height(actor.avatarId()) : spineMobs.displayHeight(seat))
                        + captionFont.getLineHeight() + 4f;
                captionFont.setColor(NPC_NAME_COLOR);
                SceneText.centered(batch, captionFont,
                        actor.name() + (seat.state().kind == 2
                                ? "" : "  Ур. " + seat.state().level),
                        scenePixel(actor.x()), nameTop);
                captionFont.setColor(Color.WHITE);
                locationDecor.draw(batch, captionFont, seat, scenePixel(actor.x()), nameTop); return;
            }
        }
        SpineNpc spineNpc = spineNpcOf(actor);
        if (spineNpc != null) {
            // The blue flame is drawn with no shadow and no name.
            if (BlueFlame.isFlame((MapNpc) actor)) {
                spineNpc.draw(batch, (MapNpc) actor, sceneHeight(),
                        highlighted(actor), sceneScale());
                return;
            }
            shadow.drawSpineNpc(batch, scenePixel(actor.x()), sceneFootY(actor.y()));
            spineNpc.draw(batch, (MapNpc) actor, sceneHeight(), highlighted(actor),
                    sceneScale());
            captionFont.setColor(NPC_NAME_COLOR);
            SceneText.centered(batch, captionFont, actor.name(),
                    scenePixel(actor.x()), sceneFootY(actor.y())
                            + spineNpc.displayHeight() + captionFont.getLineHeight() + 4f);
            captionFont.setColor(Color.WHITE);
            return;
        }
        if (actor instanceof MapGate) {
            drawGate(batch, (MapGate) actor);
            return;
        }
        AvatarConfig look = posed(actor);
        if (look == null) {
            // While no look is posed, map actors and mine guards show only a shadow and a name, so
            // they stay findable during loading.
            if (actor instanceof MapActor
                    || actor instanceof LocationCombatant && WesternSpruceMine.guard(
                            ((LocationCombatant) actor).state())) {
                // Nothing loaded yet: shadow and name only.
                shadow.drawMap(batch, scenePixel(actor.x()), sceneFootY(actor.y()));
                drawName(batch, actor, gameData.avatar(actor.mapAvatarId()), mark);
            }
            return;
        }
        if (poseSpine != null) {
            shadow.drawMap(batch, scenePixel(actor.x()), sceneFootY(actor.y()));
            avatarSpines.draw(batch, poseSpine, highlighted(actor), 1f - grayLevel);
            drawName(batch, actor, look, mark);
            // The speech bubble follows the actor each frame it is drawn.
            if (bubbles != null && actor instanceof MapActor)
                bubbles.move(((MapActor) actor).actorId(), scenePixel(actor.x()), bubbleAnchorY(actor, look));
            return;
        }
        AvatarAtlas atlas = poseAtlas;
        int index = poseIndex;
        TextureRegion frame = atlas.frame(index);
        if (frame == null) return;
        float y = ActorPlacement.screenY(sceneHeight(), scenePixel(actor.y()),
                atlas.offsetY(index), frame.getRegionHeight());
        float x;
        if (actor.facingLeft()) {
            x = ActorPlacement.screenXFlipped(scenePixel(actor.x()), atlas.offsetX(index));
        } else {
            x = ActorPlacement.screenX(scenePixel(actor.x()), atlas.offsetX(index));
        }
        // Nameless NPCs get no ground shadow.
        if (!(actor instanceof MapNpc) || !actor.name().isEmpty()) {
            shadow.drawMap(batch, scenePixel(actor.x()), sceneFootY(actor.y()));
        }
        drawFrame(batch, frame, x, y, actor.facingLeft());
        if (highlighted(actor)) highlight(batch, frame, x, y, actor.facingLeft());
        // The NPC's icon is drawn after the figure so it appears over it.
        if (actor instanceof MapNpc) drawNpcIcon(batch, (MapNpc) actor, look);
        drawName(batch, actor, look, mark);
        if (bubbles != null && actor instanceof MapActor)
            bubbles.move(((MapActor) actor).actorId(), scenePixel(actor.x()), bubbleAnchorY(actor, look));
    }

    private static void drawFrame(SpriteBatch batch, TextureRegion frame, float left, float bottom, boolean flipped) {
        // A negative x scale mirrors the frame around its left edge, so a flipped frame covers the
        // span to the left of left. covers relies on this.
        if (flipped) {
            batch.draw(frame, left, bottom, 0, 0, frame.getRegionWidth(), frame.getRegionHeight(), -1f, 1f, 0f);
        } else {
            batch.draw(frame, left, bottom);
        }
    }

    private final Map<String, MapPet> pets = new HashMap<>();
    private final Set<String> petOwners = new HashSet<>();

    private boolean highlighted(SceneActor actor) {
        // Only the hovered map actor is ever highlighted.
        return hovered != null && actor == hovered;
    }

    /** Re-draws the frame additively over itself; the blend is put back afterwards. */
    private void highlight(SpriteBatch batch, TextureRegion frame, float left, float bottom, boolean flipped) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        batch.setColor(tint.r, tint.g, tint.b, HIGHLIGHT_ALPHA);
        drawFrame(batch, frame, left, bottom, flipped);
        batch.setColor(tint);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void hover(MapActor pointed) {
        hovered = pointed;
    }

    /** The NPC's icon, or its mission-state icon when it has one, drawn above the figure. */
    private void drawNpcIcon(SpriteBatch batch, MapNpc npc, AvatarConfig look) {
        String path = npc.iconPath();
        int frameTime = npc.iconFrameTime();
        EffectConfig mission = missionEffect(npc);
        if (mission != null) {
            path = mission.path();
            frameTime = mission.frameTime();
        }
        if (path.isEmpty()) return;
        AvatarAtlas atlas = atlasOf(path);
        if (atlas == null || atlas.frameCount() == 0) return;
        int index = AvatarClock.frameAt(elapsed, frameTime, atlas.frameCount());
        TextureRegion frame = atlas.frame(index);
        if (frame == null) return;
        float left = ActorPlacement.screenX(scenePixel(npc.x()), atlas.offsetX(index));
        float bottom = ActorPlacement.screenY(sceneHeight(), scenePixel(npc.y()) - look.height(),
                atlas.offsetY(index), frame.getRegionHeight());
        batch.draw(frame, left, bottom);
    }

    private EffectConfig missionEffect(MapNpc npc) {
        // The NPC's mission flag indexes MISSION_EFFECT. Flags outside the table, zero entries and
        // effects without a path give no icon.
        int missionFlag = missions.missionsOfNpc(npc.id()).flag();
        if (missionFlag < 0 || missionFlag >= MISSION_EFFECT.length) return null;
        int effectId = MISSION_EFFECT[missionFlag];
        if (effectId == 0) return null;
        EffectConfig effect = gameData.effect(effectId);
        return effect == null || effect.path().isEmpty() ? null : effect;
    }

    private void addGates(MapConfig config) {
        // Every road sign adds a gate, and in dungeon rooms a front copy as well. Each of the four
        // config slots that GateRules says to draw adds a back and front pair. Any front gate
        // turns portalGates on.
        if (config == null) return;
        portalGates = false;
        for (RoadSign sign : config.signs()) {
            gates.add(new MapGate(sign.side().slot(), sign.x(), sign.y(), false, true));
            if (isDungeonRoom(config.id())) {
                gates.add(new MapGate(sign.side().slot(), sign.x(), sign.y(), true, true));
                portalGates = true;
            }
            updateSignCaption(sign);
        }
        for (int slot = 0; slot < 4; slot++) {
            int gateX = config.gateX(slot);
            int gateY = config.gateY(slot);
            if (GateRules.drawn(gateX, gateY)) {
                gates.add(new MapGate(slot, gateX, gateY, false));
                gates.add(new MapGate(slot, gateX, gateY, true));
                portalGates = true;
            }
        }
    }

    private void drawGate(SpriteBatch batch, MapGate gate) {
        // Signs are drawn as nothing (dungeon entrances, which the portal visual covers), a
        // caption only (doors and mine entrances) or a post (outside dungeon rooms). Other gates
        // draw the animated portal.
        RoadSign sign = signAt(gate);
        if (sign != null) {
            if (dungeonEntrance(sign)) return;
            if (sign.isDoor() || WesternSpruceMine.entrance(current.id(), sign)) {
                drawSignCaption(batch, gate);
                return;
            }
            if (!isDungeonRoom(current.id())) {
                drawSignPost(batch, gate, sign);
                return;
            }
        }
        TextureRegion frame = gateFrame();
        if (frame == null) return;
        // Cannot be null here: gateFrame has just found this atlas under the same path.
        AvatarAtlas atlas = atlasOf(gameData.effect(GATE_EFFECT).path());
        int index = AvatarClock.frameAt(elapsed, gameData.effect(GATE_EFFECT).frameTime(), atlas.frameCount());
        // The front half of a portal pair is drawn translucent and carries the caption.
        if (gate.front()) batch.setColor(tint.r, tint.g, tint.b, GATE_FRONT_ALPHA);
        batch.draw(frame, ActorPlacement.screenX(scenePixel(gate.x()), atlas.offsetX(index)),
                ActorPlacement.screenY(sceneHeight(), scenePixel(gate.anchorY()), atlas.offsetY(index),
                        frame.getRegionHeight()));
        if (gate.front()) {
            batch.setColor(tint);
            drawSignCaption(batch, gate);
        }
    }

    private void drawSignPost(SpriteBatch batch, MapGate gate, RoadSign sign) {
        if (signPostRegion == null) return;
        int width = scenePixel(SIGN_POST_WIDTH);
        int height = scenePixel(SIGN_POST_HEIGHT);
        // The post is centred on the sign's x, and its height is scaled by SIGN_POST_GROUND to
        // place its ground point.
        int x = ActorPlacement.screenX(scenePixel(sign.x()), -width / 2);
        int y = ActorPlacement.screenY(sceneHeight(), scenePixel(sign.y()),
                -Math.round(height * SIGN_POST_GROUND), height);
        batch.draw(signPostRegion, x, y, width, height);
        // When hovered, the post is drawn a second time additively, then normal blending and the
        // tint are restored.
        if (gate == hoveredSign) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            batch.setColor(tint.r, tint.g, tint.b, HIGHLIGHT_ALPHA);
            batch.draw(signPostRegion, x, y, width, height);
            batch.setColor(tint);
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        drawSignCaption(batch, gate);
    }

    private void drawSignCaption(SpriteBatch batch, MapGate gate) {
        // Door captions sit just above the door top and turn gold on hover. Dungeon rooms delegate
        // to DungeonPassage. Other signs stack their lines above SIGN_HEIGHT; for example, "A\nB"
        // counts two lines.
        RoadSign sign = signAt(gate);
        String text = sign == null ? null : signCaptions.get(sign);
        if (text == null) return;
        if (sign.isDoor()) {
            captionFont.setColor(gate == hoveredSign ? Color.GOLD : SIGN_COLOR);
            SceneText.centered(batch, captionFont, text, scenePixel(sign.x()),
                    sceneFootY(sign.doorTop()) + captionFont.getLineHeight() + 5f);
            captionFont.setColor(Color.WHITE);
            return;
        }
        if (isDungeonRoom(current.id())) {
            DungeonPassage.drawCaption(batch, captionFont, sign, text, sceneScale(), sceneHeight());
            return;
        }
        int lines = 1;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
            lines++;
        }
        float top = ActorPlacement.nameTop(sceneHeight(), scenePixel(sign.y()), scenePixel(SIGN_HEIGHT),
                lines * captionFont.getLineHeight());
        float x = scenePixel(sign.x());
        captionFont.setColor(SIGN_COLOR);
        SceneText.centered(batch, captionFont, text, x, top);
        captionFont.setColor(Color.WHITE);
    }

    public void roadSignAccess(UnaryOperator<RoadSign> filter) {
        // Rebuilds every caption of the current map under the new filter.
        availableSign = filter;
        signCaptions.clear();
        if (current != null) {
            for (RoadSign sign : current.signs()) {
                updateSignCaption(sign);
            }
        }
    }

    private void updateSignCaption(RoadSign sign) {
        RoadSign available = availableSign.apply(sign);
        // A sign with no destinations left after the filter gets no caption entry.
        if (!available.destinations().isEmpty()) signCaptions.put(sign, signCaption(available, gameData));
    }

    private static String signCaption(RoadSign sign, GameDataRepository gameData) {
        // Builds one line per destination, named through RoadSignText.
        StringBuilder caption = new StringBuilder();
        for (int destination : sign.destinations()) {
            if (caption.length() > 0) caption.append('\n');
            String place = RoadSignText.nameOf(gameData.map(destination), destination);
            // A door shows the bare name; other signs get a directional caption.
            caption.append(sign.isDoor() ? place : RoadSignText.caption(sign.side(), place));
        }
        return caption.toString();
    }

    private RoadSign signAt(MapGate gate) {
        // Matches by slot, x and anchor y. Gates from config slots have no sign and give null.
        for (RoadSign sign : current.signs()) {
            if (sign.side().slot() == gate.index() && sign.x() == gate.x()
                    && sign.y() == gate.anchorY()) {
                return sign;
            }
        }
        return null;
    }

    private TextureRegion gateFrame() {
        // The frame of the gate effect at the scene clock, or null while its atlas is missing or
        // empty.
        EffectConfig gate = gameData.effect(GATE_EFFECT);
        if (gate == null || gate.path().isEmpty()) return null;
        AvatarAtlas atlas = atlasOf(gate.path());
        return atlas == null || atlas.frameCount() == 0 ? null : atlas.frame(
                AvatarClock.frameAt(elapsed, gate.frameTime(), atlas.frameCount()));
    }

    /** The topmost gate under the point. */
    public MapGate gateAt(int mapX, int mapY) {
        // A dungeon passage caption under the point takes precedence. After that, the front-most
        // gate whose post or portal shape covers the point wins.
        MapGate caption = passageCaptionAt(mapX, mapY);
        if (caption != null) return caption;
        for (int i = visible.size() - 1; i >= 0; i--) {
            SceneActor actor = visible.get(i);
            if (!(actor instanceof MapGate)) continue;
            MapGate gate = (MapGate) actor;
            boolean touched = signAt(gate) != null
                    ? coversSignPost(gate, mapX, mapY)
                    : coversPortal(gate, mapX, mapY);
            if (touched) return gate;
        }
        return null;
    }

    /** The topmost road sign under the point, for hover. */
    public MapGate signHoverAt(int mapX, int mapY) {
        // Like gateAt, but only gates backed by a road sign count.
        MapGate caption = passageCaptionAt(mapX, mapY);
        if (caption != null) return caption;
        for (int i = visible.size() - 1; i >= 0; i--) {
            SceneActor actor = visible.get(i);
            if (!(actor instanceof MapGate)) continue;
            MapGate gate = (MapGate) actor;
            if (signAt(gate) != null && coversSignPost(gate, mapX, mapY)) return gate;
        }
        return null;
    }

    /** In a dungeon room, the gate whose passage caption lies under the point. */
    private MapGate passageCaptionAt(int mapX, int mapY) {
        // Applies only in dungeon rooms, where captions are clickable.
        if (current == null || !isDungeonRoom(current.id())) return null;
        for (int i = visible.size() - 1; i >= 0; i--) {
            if (!(visible.get(i) instanceof MapGate)) continue;
            MapGate gate = (MapGate) visible.get(i);
            RoadSign sign = signAt(gate);
            if (DungeonPassage.coversCaption(captionFont, sign, signCaptions.get(sign),
                    sceneScale(), sceneHeight(), mapX, mapY)) return gate;
        }
        return null;
    }

    public void hoverSign(MapGate gate) {
        hoveredSign = gate;
    }

    private boolean coversSignPost(MapGate gate, int px, int py) {
        // Doors count only while they have a caption. The dungeon entrance uses the portal's area,
        // and the mine entrance a fixed rectangle in map coordinates. Dungeon rooms use the portal
        // frame; all other signs use the post box that drawSignPost draws.
        RoadSign sign = signAt(gate);
        if (sign != null && sign.isDoor())
            return signCaptions.containsKey(sign) && sign.coversDoor(px, py);
        if (dungeonEntrance(sign))
            return RiverRuinsPortal.contains(px, py);
        if (WesternSpruceMine.entrance(current.id(), sign))
            return px >= 1045 && px <= 1285
                    && py >= 585 && py <= 915;
        if (isDungeonRoom(current.id())) return coversPortal(gate, px, py);
        int post_width = scenePixel(SIGN_POST_WIDTH);
        int post_height = scenePixel(SIGN_POST_HEIGHT);
        return ActorPlacement.covers(scenePixel(gate.x()), scenePixel(gate.anchorY()), false, -post_width / 2,
                -Math.round(post_height * SIGN_POST_GROUND),
                post_width, post_height,
                scenePixel(px), scenePixel(py));
    }

    private static boolean isDungeonRoom(int mapId) {
        return RiverRuinsDungeon.contains(mapId) || WesternSpruceMine.contains(mapId);
    }

    private boolean dungeonEntrance(RoadSign sign) {
        return current != null && RiverRuinsDungeon.entrance(current.id(), sign);
    }

    private boolean coversPortal(MapGate gate, int px, int py) {
        // Tested against the portal frame currently shown on the scene clock.
        TextureRegion frame = gateFrame();
        if (frame == null) return false;
        AvatarAtlas atlas = atlasOf(gameData.effect(GATE_EFFECT).path());
        int index = AvatarClock.frameAt(elapsed, gameData.effect(GATE_EFFECT).frameTime(), atlas.frameCount());
        return ActorPlacement.covers(scenePixel(gate.x()), scenePixel(gate.anchorY()), false,
                atlas.offsetX(index), atlas.offsetY(index),
                frame.getRegionWidth(), frame.getRegionHeight(), scenePixel(px), scenePixel(py));
    }

    /** The click marker at the move target. */
    private void drawMarker(SpriteBatch batch) {
        // Shown only while the move marker is visible and its effect atlas is ready.
        MoveMarker marker = moves.marker();
        if (!marker.visible()) return;
        EffectConfig flag = gameData.effect(CLICK_MARKER_EFFECT);
        if (flag == null || flag.path().isEmpty()) return;
        AvatarAtlas atlas = atlasOf(flag.path());
        if (atlas == null || atlas.frameCount() == 0) return;
        int index = AvatarClock.frameAt(elapsed, flag.frameTime(), atlas.frameCount());
        TextureRegion frame = atlas.frame(index);
        if (frame == null) return;
        batch.draw(frame, ActorPlacement.screenX(scenePixel(marker.x()), atlas.offsetX(index)),
                ActorPlacement.screenY(sceneHeight(), scenePixel(marker.y()), atlas.offsetY(index), frame.getRegionHeight()));
    }

    private void drawRewardNumbers(SpriteBatch batch) {
        for (MissionCompleteEffect.Number number : complete.numbers()) {
            // Each number fades through its own alpha and rises above its anchor. The font colour
            // is reset only when something was drawn.
            captionFont.setColor(1f, 1f, 1f, number.alpha());
            SceneText.centered(batch, captionFont, number.text(), scenePixel(number.x()),
                    sceneFootY(number.anchorY()) + number.headOffset() + number.rise());
        }
        if (!complete.numbers().isEmpty()) captionFont.setColor(Color.WHITE);
    }

    private void drawHits(SpriteBatch batch) {
        List<RisingNumbers.Number> drawn = hits.live();
        // Nothing is drawn until numbers() has supplied the skin.
        if (numbers == null || drawn.isEmpty()) return;
        float digitHeight = numbers.height(BattleNumbers.Style.DAMAGE);
        for (RisingNumbers.Number hit : drawn) {
            long digits = -hit.value();
            float digitWidth = numbers.width(digits, BattleNumbers.Style.DAMAGE);
            float baseline = sceneFootY(hit.y()) + hit.rise();
            // Each number is centred on the target's x and hangs below its risen baseline by one
            // digit height.
            numbers.drawNumber(batch, digits, BattleNumbers.Style.DAMAGE,
                    scenePixel(hit.x()) - digitWidth * 0.5f, baseline - digitHeight,
                    hit.alpha());
        }
        batch.setColor(tint);
    }

    private void drawOnceEffects(SpriteBatch batch) {
        // Expired effects were already removed in render, so each remaining one is drawn at its
        // own elapsed time.
        for (int i = 0; i < onceEffects.size(); i++) {
            OnceEffect effect = onceEffects.get(i);
            EffectConfig config = gameData.effect(effect.effectId);
            if (config == null || config.path().isEmpty()) continue;
            AvatarAtlas atlas = atlasOf(config.path());
            if (atlas == null || atlas.frameCount() == 0) continue;
            int index = AvatarClock.frameAt(effect.elapsed, config.frameTime(), atlas.frameCount());
            TextureRegion frame = atlas.frame(index);
            if (frame == null) continue;
            batch.draw(frame, ActorPlacement.screenX(scenePixel(effect.x), atlas.offsetX(index)),
                    ActorPlacement.screenY(sceneHeight(), scenePixel(effect.y),
                            atlas.offsetY(index), frame.getRegionHeight()));
        }
    }

    /** The mission-complete burst in the middle of the view. */
    private void drawCompleteBurst(SpriteBatch batch) {
        if (!complete.burstVisible()) return;
        EffectConfig effect = gameData.effect(5);
        if (effect == null || effect.path().isEmpty()) return;
        AvatarAtlas atlas = atlasOf(effect.path());
        if (atlas == null || atlas.frameCount() == 0) return;
        int index = AvatarClock.frameAt(complete.burstElapsed(), effect.frameTime(), atlas.frameCount());
        TextureRegion frame = atlas.frame(index);
        if (frame == null) return;
        int x = scroll + viewWidth() / 2;
        // Converts the view centre into a downward y, because screenY flips it back. For example,
        // with scene height 1000, scrollY 100 and view height 650: 1000 − 100 − 325 = 575, which
        // screenY turns back into 425, the view's centre.
        int y = sceneHeight() - scrollY - viewHeight() / 2;
        batch.draw(frame, ActorPlacement.screenX(x, atlas.offsetX(index)),
                ActorPlacement.screenY(sceneHeight(), y, atlas.offsetY(index), frame.getRegionHeight()));
    }

    private void drawName(SpriteBatch batch, SceneActor actor, AvatarConfig look, FigureMark mark) {
        // Nameless figures draw no caption. The stack, from the top, is the caste title, the lord
        // line, then the guild line over the name, all above the figure's head.
        if (actor.name().isEmpty()) return;
        boolean grinder = mark.kind() == FigureMark.Kind.GRINDER;
        String name = grinder ? FigureDecor.prefix(mark.camp()) + actor.name() : actor.name();
        LocationCombatant combatLabel = actor instanceof LocationCombatant ? (LocationCombatant) actor
                : locationCombat != null && actor instanceof MapActor ? locationCombat.player(((MapActor) actor).actorId()) : null;
        // A combat seat that carries a label supplies the guild name instead of the actor.
        String guild = combatLabel != null && combatLabel.hasLabel() ? combatLabel.guildName() : actor.guildName();
        // No guild, no guild line.
        String text = guild.isEmpty() ? name : guild + "\n" + name;
        int lines = guild.isEmpty() ? 1 : 2;
        String caste = grinder ? "" : MageTitle.text(actor);
        if (!caste.isEmpty()) lines++;
        if (mark.lord()) lines++;
        // Actors without a car use a fixed height of 195; actors with a car use their look's
        // height, or 0 while none is posed. The flying flag from the pose affects placement.
        float head = ActorPlacement.nameTop(sceneHeight(), scenePixel(actor.y()),
                PendingMapActor.height(actor.carId() == 0 ? 195
                        : look == null ? 0 : look.height()),
                lines * captionFont.getLineHeight(), poseFlying);
        float centerX = scenePixel(actor.x());
        float textTop = head;
        if (!caste.isEmpty()) {
            MapActor map = (MapActor) actor;
            // Packs 24-bit RGB into RGBA8888 with full alpha; for example, 0xffd700 becomes
            // 0xffd700ff.
            captionFont.setColor(otherNameColor.set(MageTitle.rgb(map.cat()) << 8 | 0xff));
            SceneText.centered(batch, captionFont, caste, centerX, textTop);
            textTop -= captionFont.getLineHeight();
        }
        if (mark.lord()) {
            captionFont.setColor(FigureDecor.LORD_COLOR);
            SceneText.centered(batch, captionFont, "Лорд Фиора", centerX, textTop);
            textTop -= captionFont.getLineHeight();
        }
        boolean npc = actor instanceof MapNpc;
        if (npc) {
            captionFont.setColor(NPC_NAME_COLOR);
        } else if (grinder) {
            captionFont.setColor(FigureDecor.nameColor(mark.camp()));
        } else if (actor instanceof MapActor) {
            MapActor map = (MapActor) actor;
            captionFont.setColor(map.self() ? selfNameColor : otherNameColor.set(FameColors.of(map.fameRank()) << 8 | 0xff));
        }
        SceneText.centered(batch, captionFont, text, centerX, textTop);
        captionFont.setColor(Color.WHITE);
        decor.draw(batch, captionFont, mark, scenePixel(actor.x()), head);
        // Figures tied to a combat seat also get Spine roots and the combat decor. The attack
        // countdown is in seconds, and the auto-attack flag is set only on the player's own
        // figure.
        if (combatLabel != null) {
            if (spineMobs != null)
                spineMobs.drawRoots(batch, combatLabel, actor.x(), actor.y(), sceneHeight(), sceneScale());
            boolean autoAttack = actor instanceof MapActor && ((MapActor) actor).self()
                    && locationCombat != null && locationCombat.autoAttackTarget() != null;
            float attackRemaining = locationCombat == null
                    ? combatLabel.remaining()
                    : locationCombat.attackRemainingMillis(combatLabel.key()) / MILLIS;
            locationDecor.draw(batch, captionFont, combatLabel, scenePixel(actor.x()), head,
                    autoAttack, attackRemaining);
        }
    }

    public void setCaptionFont(BitmapFont font) {
        this.captionFont = font;
    }

    public void showFameRank(int rank) {
        // Uses the same RGB-to-RGBA packing as the other name colours.
        int colour = FameColors.of(rank);
        selfNameColor.set(colour << 8 | 0xff);
    }

    /** The cached atlas, loaded on demand once the map has finished loading. */
    private AvatarAtlas atlasOf(String path) {
        // While the map is loading, only cached atlases are returned; after that, a missing atlas
        // is loaded on first use.
        AvatarAtlas cached = atlases.get(path);
        if (cached != null) return cached;
        return queue.running() ? null : loadAtlas(path);
    }

    private AvatarAtlas atlasOf(AvatarAction action) {
        if (!MapAvatarPose.usable(action)) return null;
        AvatarAtlas cached = atlases.get(action.path());
        if (cached != null) return cached;
        // Action tracks additionally wait until the source reports the file ready.
        return queue.running() || !source.ready(action.path()) ? null : loadAtlas(action.path());
    }

    private AvatarAtlas loadAtlas(String path) {
        return atlases.load(path, atlasTimeMillis());
    }

    private long atlasTimeMillis() {
        // The scene clock in whole milliseconds.
        return (long) (elapsed * MILLIS);
    }

    @Override
    public void dispose() {
        playerPixels.clear();
        sanctuaryChests.dispose();
        obsidianCrystals.dispose();
        shamanBeams.dispose();
        boulderVisual.dispose();
        riverRuinsPortal.dispose();
        if (solarTrials != null) solarTrials.dispose();
        miningCrystals.dispose();
        zoom.pinchEnd();
        waterHighlight.dispose();
        cucumberBaskets.dispose();
        avatarSpines.dispose();
        swings.clear();
        spineActions.clear();
        if (spineMobs != null) spineMobs.dispose();
        if (navigator != null) navigator.dispose();
        if (elder != null) elder.dispose();
        if (forgeObject != null) forgeObject.dispose();
        if (blueFlame != null) blueFlame.dispose();
        if (layers != null) {
            layers.dispose();
            layers = null;
        }
        if (signPost != null) {
            signPost.dispose();
            signPost = null;
        }
        if (grayShader != null) {
            grayShader.dispose();
            grayShader = null;
        }
        for (AvatarAtlas atlas : atlases.values()) atlas.dispose();
        atlases.clear();
    }

    private void drawLocationFeedback(SpriteBatch batch, float delta) {
        // Each label lives 4 s and rises 15 px per second from 190 px above the foot. Its alpha
        // stays 1 until the last second, then fades; for example, at age 3.5 it is 0.5.
        for (int i = locationLoot.size() - 1; i >= 0; i--) {
            LootLabel label = locationLoot.get(i);
            label.age += delta;
            if (label.age >= 4f) { locationLoot.remove(i); continue; }
            float y = sceneFootY(label.y) + 190f + label.age * 15f;
            captionFont.setColor(1f, 0.84f, 0f, Math.min(1f, 4f - label.age));
            SceneText.centered(batch, captionFont, label.text, scenePixel(label.x), y);
        }
        captionFont.setColor(Color.WHITE);
    }

    /**
     * A one-shot effect placed in map coordinates, aged by render until it reaches its duration.
     */
    private static final class OnceEffect {
        float duration;
        int effectId;
        float elapsed;
        int x;
        int y;
    }

    /**
     * Lets the caller swap each NPC of a map for another before it is shown.
     */
    public interface NpcSubstitute {
        MapNpc apply(MapNpc npc);
    }

    /**
     * Drawn after the map layers and decor, below the move marker and the actors.
     */
    public interface MidDecoration {
        void draw(SpriteBatch batch);
    }

    /**
     * A loot text at a recipient's map position, aged and faded by drawLocationFeedback.
     */
    private static final class LootLabel {
        float age;
        String text;
        int x;
        int y;
    }
}
