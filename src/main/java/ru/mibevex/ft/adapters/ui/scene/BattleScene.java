/*
 * Plays a recorded battle log as an animated scene on a 1250 by 650 field. Showing a log resets
 * the field, picks a background map and collects every animation track, Spine skeleton and
 * background layer the log needs. act() then polls those loaders each frame and calls begin() once
 * they are ready or LOADING_LIMIT seconds have passed. begin() places fighter, car, pet and spirit
 * actors, then has BattleTimeline turn the log into time-stamped steps; the timeline asks the
 * scene back for animation lengths, so the actors must exist before it is built. Each frame act()
 * applies the steps that are due, and draw() paints background, effects, actors, popups and the
 * HUD.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarAction;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.BattleAction;
import ru.mibevex.ft.domain.entity.BattleEvent;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.BattleRound;
import ru.mibevex.ft.domain.entity.BattleStrike;
import ru.mibevex.ft.domain.entity.EffectAnimation;
import ru.mibevex.ft.domain.entity.EffectConfig;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.PetConfig;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.entity.SkillEffectConfig;
import ru.mibevex.ft.domain.entity.StarSpiritConfig;
import ru.mibevex.ft.domain.entity.StateConfig;
import ru.mibevex.ft.domain.service.BattleStep;
import ru.mibevex.ft.domain.service.BattleTimeline;
import ru.mibevex.ft.domain.service.ChallengeWaitingTeams;
import ru.mibevex.ft.domain.service.RufusMemory;

/**
 * Сцена боя.
 */
public final class BattleScene extends Group implements Disposable, UiFontScopes.FontActor {
    /**
     * Skill type whose announcement plays a banner through effects.playBanner and pauses the
     * timeline for the banner's length, instead of showing a name plate.
     */
    private static final int SKILL_ULTIMATE = 3;

    /**
     * Damage digits live 0.9 seconds and rise 70 px over that time. With several hits each later
     * piece waits another 0.3 seconds, so four hits appear at 0, 0.3, 0.6 and 0.9 seconds.
     */
    private static final float NUMBER_LIFE = 0.9f;
    private static final float NUMBER_RISE = 70f;
    private static final float NUMBER_STEP = 0.3f;
    /**
     * Ultimate banners are played at these field coordinates; BANNER_LIFE and BANNER_RISE instead
     * time the rage image that banner() floats above a fighter.
     */
    private static final float BANNER_X = 0f;
    private static final float BANNER_Y = 210f;
    private static final float BANNER_LIFE = 1.5f;
    private static final float BANNER_RISE = 100f;
    /**
     * Skill name plates rise 60 px over 0.8 seconds, starting PLATE_GAP above the head or above
     * the pet.
     */
    private static final float PLATE_LIFE = 0.8f;
    private static final float PLATE_RISE = 60f;
    private static final float PLATE_GAP = 55f;
    /**
     * Evade, block, crit and counter words stay for one second without rising; their alpha follows
     * elasticOut from WORD_ALPHA to 1 across that second.
     */
    private static final float WORD_LIFE = 1f;
    private static final float WORD_ALPHA = 0.4f;
    /**
     * Pentagram positions in top-down field pixels, like the spot tables; drawPentagram adds the
     * layout offsets to them.
     */
    private static final float PENTAGRAM_LEFT_X = 132.8f;
    private static final float PENTAGRAM_RIGHT_X = 1_115.4f;
    private static final float PENTAGRAM_LEFT_Y = 343.85f;
    private static final float PENTAGRAM_RIGHT_Y = 337.4f;
    /**
     * A crit shifts the whole field by a random amount from -5 to +5 px on each axis, re-rolled
     * every 1/30 second for 0.3 seconds.
     */
    private static final float CRIT_SHAKE = 10f;
    private static final float CRIT_SHAKE_SECONDS = 0.3f;
    private static final float CRIT_SHAKE_STEP = 1 / 30f;
    /**
     * A blocked hit shakes only the target, by 30 units on x for 0.2 seconds.
     */
    private static final float BLOCK_SHAKE = 30f;
    private static final float BLOCK_SHAKE_SECONDS = 0.2f;
    /**
     * Melee movers stop 80 px in front of the target's home and 1 px higher, so the depth sort
     * draws them just behind the target.
     */
    private static final float MOVE_GAP = 80f;
    private static final float MOVE_DEPTH = 1f;
    /**
     * State id of the full-rage aura, shown while a fighter's rage is at or above RAGE_FULL.
     */
    private static final int RAGE_STATE = 32;
    private static final int RAGE_FULL = 100;
    /**
     * Effect id played on an actor that dies; tracksOf preloads it.
     */
    private static final int DEATH_EFFECT = 10;
    /**
     * Seconds after which loading gives up and the battle starts with whatever has loaded.
     */
    private static final float LOADING_LIMIT = 20f;
    /**
     * Seconds of watching after which the skip button unlocks at any VIP level.
     */
    private static final float SKIP_DELAY = 60f;
    private static final int STAGE_SPOT = 4;
    /**
     * Ten x, y slots for the attacking side in top-down field pixels. A fighter's position picks
     * the slot, clamped to 0..9, and slot 9 also holds the team's car.
     */
    private static final int[][] ATTACK_SPOTS = {
        {478, 376}, {472, 456}, {425, 521},
        {379, 398}, {329, 471}, {363, 534},
        {206, 412}, {242, 450}, {184, 508},
        {112, 318}
    };
    /**
     * Matching slots for the defending side, whose actors are drawn mirrored.
     */
    private static final int[][] DEFEND_SPOTS = {
        {760, 371}, {776, 452}, {811, 521},
        {873, 396}, {923, 466}, {883, 528},
        {1_048, 403}, {997, 447}, {1_063, 502},
        {1_135, 318}
    };
    private static final int STAND_IN_AVATAR = 0;

    /**
     * Spirits are keyed by team times this value plus model id. Team 1 with model 3 gives 65539,
     * so models below 65536 never collide across teams.
     */
    private static final int SPIRIT_KEY_TEAM = 0x10000;

    /**
     * A step whose spirit() equals this value belongs to a regular fighter rather than a spirit.
     * Spirit fighters are also constructed with it and given SPIRIT_HP.
     */
    private static final int SPIRIT_ROLE = -1;
    private static final long SPIRIT_HP = 100;

    /**
     * Receives the coin flight started when the HUD reports a finished combo; comboEnded passes a
     * fixed amount of 38 and the HUD's coordinates.
     */
    public interface MoneyFlight {
        void fly(int amount, float fromX, float fromY);
    }

    /**
     * Optional story hooks: begin() asks before() and finish() asks after(). For a story before
     * the battle, play must call done, or the battle stays paused.
     */
    public interface Stories {
        /** Id истории перед боем; 0, если её нет. */
        int before();
        /**
         * Id of the story after the battle; a value above 0 plays it with onFinish as its done
         * callback.
         */
        int after();
        void play(int story, Runnable done);
    }

    /**
     * Sorts by ascending top-down y, so actors lower on screen are drawn later and appear in
     * front.
     */
    private static final Comparator<FieldActor> BY_DEPTH = new Comparator<FieldActor>() {
        @Override
        public int compare(FieldActor first, FieldActor second) {
            return Float.compare(first.y(), second.y());
        }
    };

    private final UiSkin ui;
    private final GameDataRepository gameData;
    /**
     * Font given to the constructor; applyFonts always resolves from it, so repeated font changes
     * do not build on each other.
     */
    private final BitmapFont originalFont;
    /**
     * One ground shadow shared by every fighter and pet.
     */
    private final GroundShadow shadow;
    private final AssetSource assets;
    private final BattleVirgo virgo;
    private final BattleAvatarSpine avatarSpines;
    /**
     * Loads Spine effect skeletons into skeletons, apart from the avatar atlas queue.
     */
    private final AtlasWaitList<SpineEffect> skeletonWait;
    /**
     * Paths of Spine-capable effects; spineEffects hands this set to effects, or an empty set to
     * turn them off.
     */
    private final Set<String> spineIndex;
    private final BattleHud hud;
    private final BattleNumbers glyphs;
    private final Drawable barBack;
    private final Drawable barFill;
    private final Drawable pentagram;
    /**
     * Size and offset of the pentagram sprite, used for both sides.
     */
    private final UiLayout.Sprite pentagramGeometry;
    private final Drawable rageBanner;
    /**
     * Hover tooltips for placed fighters and cars; add() and begin() fill it and clearFighters
     * empties it.
     */
    private final BattleTooltips tooltips;

    /**
     * Atlases by track path. The same map goes to atlasWait, effects and every actor, so a path
     * loaded once serves them all.
     */
    private final Map<String, AvatarAtlas> atlases = new HashMap<>();
    /**
     * Car actors by team, 0 attacking and 1 defending; actor() returns them for role id 9999.
     */
    private final BattleFighterActor[] cars = new BattleFighterActor[2];
    /**
     * Actors per side, searched by role id in actor(); only these feed the HUD health totals.
     */
    private final List<BattleFighterActor> attackers = new ArrayList<>();
    private final List<BattleFighterActor> defenders = new ArrayList<>();
    private final List<BattlePetActor> pets = new ArrayList<>();
    /**
     * Spirit actors by spiritKey; begin() builds them, but they are drawn only between
     * SPIRIT_ENTER and SPIRIT_LEAVE.
     */
    private final Map<Integer, BattleFighterActor> spirits = new HashMap<>();
    /**
     * Everything drawn on the field in depth order; act() re-sorts it every frame because actors
     * move.
     */
    private final List<FieldActor> field = new ArrayList<>();
    /**
     * Floating popups (digits, words, name plates and banners), each removed when its life runs
     * out.
     */
    private final List<Number> numbers = new ArrayList<>();
    private final Map<String, SpineEffect> skeletons = new HashMap<>();
    /**
     * Built over the same atlas and skeleton maps that the loaders fill.
     */
    private final BattleEffects effects = new BattleEffects(atlases, skeletons);
    /**
     * Indices of background layers whose files are not read yet; while it is non-empty, loading
     * stays true.
     */
    private final List<Integer> pendingLayers = new ArrayList<>();

    private BitmapFont font;
    private MapLayerStack layers;
    private int backgroundScroll;
    /**
     * Field height used to turn top-down y into batch y as mapHeight minus y; 650 unless the map
     * sets another height.
     */
    private int mapHeight = 650;
    /**
     * Steps in time order from BattleTimeline. next is the first step not yet applied, elapsed is
     * the battle clock, and the clock stops while hold is above zero.
     */
    private List<BattleStep> steps = new ArrayList<>();
    private int next;
    private float elapsed;
    private float hold;

    /**
     * During a team change the new log waits in pendingLog until begin() swaps it in, so the old
     * log stays current while loading.
     */
    private BattleLog log;
    private BattleLog pendingLog;
    private boolean changingTeams;
    /**
     * Team and running hit count of the current combo; -1 means no combo yet.
     */
    private int comboTeam = -1;
    private int comboCount;
    private final BattleWaitingActors waitingActors = new BattleWaitingActors();
    /**
     * One representative fighter per waiting team, shown by waitingActors.
     */
    private List<BattleFighter> pendingWaitingPlayers = Collections.emptyList();
    private List<BattleFighter> pendingWaitingEnemies = Collections.emptyList();
    private MoneyFlight moneyFlight;
    /**
     * Loads avatar atlases once AssetSource reports the file ready; an atlas with no frames counts
     * as empty.
     */
    private final AtlasWaitList<AvatarAtlas> atlasWait = new AtlasWaitList<>(atlases,
        new AtlasWaitList.Host<AvatarAtlas>() {
            @Override public boolean ready(String path) {
                return assets.ready(path);
            }
            @Override public AvatarAtlas load(String path) {
                return AvatarAtlas.load(path);
            }
            @Override public AvatarAtlas empty() {
                return AvatarAtlas.empty();
            }
            @Override public boolean isEmpty(AvatarAtlas atlas) {
                return atlas.frameCount() == 0;
            }
            @Override public void dispose(AvatarAtlas atlas) {
                atlas.dispose();
            }
            @Override public void error(String message) {
                Gdx.app.error("battle", message);
            }
        });
    /**
     * Track paths of the current log, kept so the fallback tracks can be derived again every
     * frame.
     */
    private List<String> avatarTracks = Collections.emptyList();
    /**
     * Fallback tracks already requested, so requestAvatarFallback restarts atlasWait only when new
     * ones appear.
     */
    private final Set<String> avatarFallback = new HashSet<>();
    /** Пути Spine-эффектов, загружаемых отдельно от очереди AvatarAtlas. */
    private final List<String> skeletonPaths = new ArrayList<>();
    /**
     * Batch transform saved before the shifted field is drawn and restored at the end of draw().
     */
    private final Matrix4 shakeTransform = new Matrix4();
    /**
     * Time left in the crit shake and time until the next random shift; outside a shake both
     * shifts stay zero.
     */
    private float fieldShakeLeft;
    private float fieldShakeTick;
    private float fieldShiftX;
    private float fieldShiftY;

    /**
     * skipShown is off in group battles. skipUnlocked opens the button after SKIP_DELAY seconds or
     * on replay, and vip is compared with the quick-fight level from game data.
     */
    private boolean skipShown;
    private boolean skipUnlocked;
    private int vip;
    private Runnable onFinish;
    private Runnable paidSkip;
    private Stories stories;
    /**
     * watched counts seconds toward SKIP_DELAY; waited counts loading seconds toward
     * LOADING_LIMIT.
     */
    private float watched;
    private float waited;
    /**
     * loading is true while any loader still waits. playing is true while the timeline runs, and
     * false during a story and after finish.
     */
    private boolean loading;
    private boolean playing;

    /**
     * Field initializers run before this body, so effects already exists when spineEffects(true)
     * is called; that call must still come after spineIndex is set. The HUD is a child actor, so
     * super.draw paints it above the field.
     */
    public BattleScene(UiSkin ui, GameDataRepository gameData, BitmapFont font, AssetSource assets) {
        this.ui = ui;
        this.gameData = gameData;
        this.font = font;
        this.originalFont = font;
        this.shadow = new GroundShadow(ui.image("common", "npcShadow"));
        this.assets = assets;
        this.virgo = new BattleVirgo(assets);
        this.avatarSpines = new BattleAvatarSpine(assets);
        this.skeletonWait = new AtlasWaitList<>(skeletons, new SpineEffect.Loader(assets));
        this.spineIndex = SpineEffect.index();
        spineEffects(true);
        this.hud = new BattleHud(ui, this::skip, this::comboEnded);
        this.glyphs = new BattleNumbers(ui);
        this.barBack = ui.image("battle", "npcHpBack");
        this.barFill = ui.image("battle", "npcHpFill");
        this.pentagram = ui.image("battle", "pentagram-0");
        this.pentagramGeometry = ui.layout("battle").sprite("pentagram");
        this.rageBanner = ui.image("battle", "singinfo");
        setSize(1250f, 650f);
        setTouchable(Touchable.enabled);
        addActor(hud);
        tooltips = new BattleTooltips(this, hud, ui, gameData);
    }

    public void spineEffects(boolean enable) {
        effects.spinePaths(enable ? spineIndex : Collections.emptySet());
    }

    /**
     * Plays a log on its instance's background with the skip button shown.
     */
    public void show(BattleLog log, Runnable onFinish) {
        show(log, onFinish, false);
    }

    /** В групповом бою кнопка пропуска скрыта. */
    public void show(BattleLog log, Runnable onFinish, boolean group) {
        // Snapshot.EMPTY shows no waiting teams; mapId -1 takes the background from the log's
        // instance.
        show(log, onFinish, group, -1, ChallengeWaitingTeams.Snapshot.EMPTY);
    }

    public void showOnMap(BattleLog log, Runnable onFinish, int mapId) {
        showOnMap(log, onFinish, mapId, ChallengeWaitingTeams.Snapshot.EMPTY);
    }

    /**
     * Uses the given map's background instead of the instance map, and shows the snapshot's
     * waiting teams.
     */
    public void showOnMap(
        BattleLog log,
        Runnable onFinish,
        int mapId,
        ChallengeWaitingTeams.Snapshot waitingTeams
    ) {
        show(log, onFinish, false, mapId, waitingTeams);
    }

    /**
     * Fully resets the scene before collecting tracks. updateSkipGate reads this.log, which
     * prepareTracks sets, so it must run after it. If anything is still loading, act() calls
     * begin() later.
     */
    private void show(
        BattleLog log,
        Runnable onFinish,
        boolean group,
        int mapId,
        ChallengeWaitingTeams.Snapshot waitingTeams
    ) {
        this.onFinish = onFinish;
        changingTeams = false;
        pendingLog = null;
        prepareWaiting(waitingTeams);
        playing = false;
        skipShown = !group;
        hud.skipVisible(skipShown);
        clearBattle();
        if (mapId >= 0) loadBackgroundMap(gameData.map(mapId));
        else loadBackground(log.instanceId());
        prepareTracks(log);
        watched = 0f;
        skipUnlocked = false;
        updateSkipGate();
        if (!loading) begin();
    }

    /** Продолжает бой со сменой команд, не меняя фон. */
    public void continueWith(BattleLog continuation, Runnable onFinish) {
        continueWith(continuation, onFinish, ChallengeWaitingTeams.Snapshot.EMPTY);
    }

    /**
     * Throws unless a log was shown and finished playing, nothing is loading, and a continuation
     * is given. The old fighters stay until begin() clears them, and the background is kept.
     */
    public void continueWith(
        BattleLog continuation,
        Runnable onFinish,
        ChallengeWaitingTeams.Snapshot waitingTeams
    ) {
        if (log == null || playing || loading || continuation == null) {
            throw new IllegalStateException("Команды можно сменить только после доигранной дуэли");
        }
        this.onFinish = onFinish;
        changingTeams = true;
        prepareWaiting(waitingTeams);
        // The skip button stays hidden during the team change; begin() shows it again according to
        // skipShown.
        hud.skipVisible(false);
        prepareTracks(continuation);
        if (!loading) begin();
    }

    /**
     * skeletonPaths is cleared first because tracksOf and its helpers refill it. The track list
     * also gets the waiting fighters' idle tracks, and atlasWait receives what avatarSpines.start
     * returns for them. loading covers every loader plus unread background layers.
     */
    private void prepareTracks(BattleLog log) {
        skeletonPaths.clear();
        avatarTracks = tracksOf(log);
        waitingTracks(avatarTracks, pendingWaitingPlayers);
        waitingTracks(avatarTracks, pendingWaitingEnemies);
        atlasWait.start(avatarSpines.start(avatarTracks));
        avatarFallback.clear();
        requestAvatarFallback();
        skeletonWait.start(skeletonPaths);
        virgo.start(usesVirgo(log));
        // Leaves the running log in place during a team change, so actor lookups and the skip gate
        // keep working until begin().
        if (changingTeams) pendingLog = log;
        else this.log = log;
        loading = atlasWait.waiting()
            || skeletonWait.waiting()
            || virgo.waiting()
            || avatarSpines.waiting()
            || !pendingLayers.isEmpty();
        waited = 0f;
    }

    /**
     * During a team change, the old actors are disposed and the pending log becomes current only
     * here, after loading.
     */
    private void begin() {
        loading = false;
        if (changingTeams) {
            clearFighters();
            log = pendingLog;
            pendingLog = null;
            changingTeams = false;
        }
        hud.skipVisible(skipShown);
        // Waiting-team actors use the same constructor as fighters; a fighter without an avatar
        // yields null and is left out.
        waitingActors.show(
            pendingWaitingPlayers,
            pendingWaitingEnemies,
            (fighter, x, y, left) -> {
                AvatarConfig avatar = avatarOf(fighter);
                return avatar == null ? null : new BattleFighterActor(
                    atlases,
                    avatar,
                    fighter,
                    x,
                    y,
                    left,
                    barBack,
                    barFill,
                    font,
                    shadow,
                    null,
                    avatarSpines
                );
            }
        );
        // add() skips dead fighters, so only living ones get actors.
        for (BattleFighter fighter : log.attackers()) add(fighter, attackers, ATTACK_SPOTS, false);
        for (BattleFighter fighter : log.defenders()) add(fighter, defenders, DEFEND_SPOTS, true);
        // A car stands at slot 9 of its side, drawn mirrored for team 1; a missing car fighter or
        // avatar leaves the slot empty.
        for (int team = 0; team < 2; team++) {
            BattleFighter fighter = log.carFighter(team);
            if (fighter == null) continue;
            AvatarConfig avatar = avatarOf(fighter);
            if (avatar == null) continue;
            int[][] spots = team == 0 ? ATTACK_SPOTS : DEFEND_SPOTS;
            cars[team] = new BattleFighterActor(
                atlases,
                avatar,
                fighter,
                spots[9][0],
                spots[9][1],
                team == 1,
                barBack,
                barFill,
                font,
                shadow,
                null,
                avatarSpines
            );
            // Sets the car's data and starting energy; CAR_CHARGE steps update the energy later.
            cars[team].car(log.car(team), log.initialCarEnergy(team));
            field.add(cars[team]);
            tooltips.add(cars[team]);
        }
        addSpirits(log);
        // Built only after all actors exist, because SceneAnimations and TableSkills look up
        // actors for attack lengths, hit points and cast modes; a missing actor gives zero
        // lengths.
        steps = new BattleTimeline(new SceneAnimations(), new TableSkills()).build(log);
        next = 0;
        elapsed = 0f;

        playing = true;
        hud.names(log.attackName(), log.defendName());
        hud.portraits(ownFace(log), foeFace(log));
        updateHud();
        // A story before the battle keeps playing false and the skip hidden until its done
        // callback runs.
        int story = stories == null ? 0 : stories.before();
        if (story > 0) {
            playing = false;
            hud.skipVisible(false);
            stories.play(story, () -> {
                hud.skipVisible(skipShown);
                playing = true;
            });
        }
    }

    private void prepareWaiting(ChallengeWaitingTeams.Snapshot snapshot) {
        pendingWaitingPlayers = representatives(snapshot.players, true, snapshot.bossEnemyId);
        pendingWaitingEnemies = representatives(snapshot.enemies, false, snapshot.bossEnemyId);
    }

    /**
     * Picks one fighter per team. The predicate marks the boss only when bossEnemyId is non-zero,
     * so id 0 never matches. Teams without a representative are dropped.
     */
    private static List<BattleFighter> representatives(
        List<ChallengeWaitingTeams.Team> teams,
        boolean role,
        int bossEnemyId
    ) {
        List<BattleFighter> result = new ArrayList<>();
        for (ChallengeWaitingTeams.Team team : teams) {
            BattleFighter boss = team.representative(
                role,
                id -> bossEnemyId != 0 && id == bossEnemyId
            );
            if (boss != null) result.add(boss);
        }
        return result;
    }

    /**
     * Waiting fighters only stand, so only their war-idle and idle tracks are loaded.
     */
    private void waitingTracks(List<String> target, List<BattleFighter> fighters) {
        for (BattleFighter fighter : fighters) {
            AvatarConfig avatar = avatarOf(fighter);
            if (avatar == null) continue;
            add(target, avatar.warIdle());
            add(target, avatar.idle());
        }
    }

    /**
     * Uses the first attacker with role id 0. If that fighter's role has no icon it returns null
     * without trying other attackers.
     */
    private Drawable ownFace(BattleLog log) {
        for (BattleFighter fighter : log.attackers()) {
            if (fighter.roleId() != 0) continue;
            RoleConfig role = gameData.role(fighter.mageId());
            return role == null || role.icon().isEmpty() ? null : ui.icon("role", role.icon());
        }
        return null;
    }

    /**
     * The instance's main-enemy icon wins; otherwise the first defender that is a role with role
     * id 0 supplies a role icon.
     */
    private Drawable foeFace(BattleLog log) {
        InstanceInfo instance = gameData.instance(log.instanceId());
        if (instance != null && instance.mainEnemy() != 0) {
            EnemyInfo enemy = gameData.enemy(instance.mainEnemy());
            if (enemy != null && enemy.icon() != 0) {
                return ui.icon("enemy", String.valueOf(enemy.icon()));
            }
        }
        for (BattleFighter fighter : log.defenders()) {
            if (fighter.roleId() != 0 || !fighter.role()) continue;
            RoleConfig role = gameData.role(fighter.mageId());
            return role == null || role.icon().isEmpty() ? null : ui.icon("role", role.icon());
        }
        return null;
    }

    /**
     * Collects every animation an actor or effect may need, each path once. Dead fighters are
     * skipped because add() makes no actor for them. The death effect goes to skeletonPaths when
     * effects treat its path as Spine, and to the track list otherwise.
     */
    private List<String> tracksOf(BattleLog log) {
        List<String> result = new ArrayList<>();
        List<BattleFighter> fighters = new ArrayList<>(log.attackers());
        fighters.addAll(log.defenders());
        for (int team = 0; team < 2; team++) {
            BattleFighter car = log.carFighter(team);
            if (car != null) fighters.add(car);
        }
        for (BattleFighter fighter : fighters) {
            if (!fighter.alive()) continue;
            AvatarConfig avatar = avatarOf(fighter);
            if (avatar == null) continue;
            add(result, avatar.warIdle());
            add(result, avatar.attack());
            add(result, avatar.hurt());
            add(result, avatar.buff());
            add(result, avatar.special());
            add(result, avatar.idle());
            addPetTrack(result, fighter);
        }
        addEffects(result, log);
        addStates(result, log);
        addSpiritTracks(result, log);
        EffectConfig death = gameData.effect(DEATH_EFFECT);
        if (death != null && !death.path().isEmpty() && effects.spine(death.path())) {
            if (!skeletonPaths.contains(death.path())) skeletonPaths.add(death.path());
        } else if (death != null && !death.path().isEmpty() && !result.contains(death.path())) {
            result.add(death.path());
        }
        return result;
    }

    /**
     * The rage aura is always included because rage() can add it even when no event names it.
     */
    private void addStates(List<String> result, BattleLog log) {
        addState(result, RAGE_STATE);
        for (BattleRound round : log.rounds()) {
            addStates(result, round.events());
            for (BattleAction action : round.actions()) {
                addStates(result, action.beforeEvents());
                addStates(result, action.afterEvents());
            }
        }
    }

    /**
     * Events of type 0 carry a state id in value.
     */
    private void addStates(List<String> result, List<BattleEvent> events) {
        for (BattleEvent event : events) {
            if (event.type() == 0) addState(result, event.value());
        }
    }

    private void addState(List<String> result, int stateId) {
        StateConfig state = gameData.state(stateId);
        add(result, state.badge());
        addPlayed(result, state.auras());
    }

    private void addPlayed(List<String> result, List<EffectAnimation> animations) {
        for (EffectAnimation animation : animations) addPlayed(result, animation.animation());
    }

    /**
     * Built actions that effects handle as Spine go to skeletonPaths. Other built actions go to
     * the atlas list, and actions that are not built are added nowhere.
     */
    private void addPlayed(List<String> result, AvatarAction action) {
        if (action == null || !action.present()) return;
        if (action.built() && effects.spine(action.path())) {
            if (!skeletonPaths.contains(action.path())) skeletonPaths.add(action.path());
            return;
        }
        add(result, action);
    }

    /**
     * Spirit strikes have style 1; strikes handled by BattleVirgo need no spirit tracks.
     */
    private void addSpiritTracks(List<String> result, BattleLog log) {
        for (BattleRound round : log.rounds()) {
            for (BattleAction action : round.actions()) {
                for (BattleStrike strike : action.strikes()) {
                    if (strike.style() != 1 || BattleVirgo.replaces(strike)) continue;
                    AvatarConfig avatar = spiritAvatar(strike.starModelId());
                    if (avatar == null) continue;
                    add(result, avatar.warIdle());
                    add(result, avatar.attack());
                    add(result, avatar.hurt());
                    add(result, avatar.buff());
                    add(result, avatar.special());
                    add(result, avatar.idle());
                }
            }
        }
    }

    private static boolean usesVirgo(BattleLog log) {
        for (BattleRound round : log.rounds()) {
            for (BattleAction action : round.actions()) {
                if (action.standIn()) continue;
                for (BattleStrike strike : action.strikes()) {
                    if (BattleVirgo.replaces(strike)) return true;
                }
            }
        }
        return false;
    }

    /**
     * A negative pet id means no pet; addPet builds the pet from its idle track alone.
     */
    private void addPetTrack(List<String> result, BattleFighter fighter) {
        if (fighter.petId() < 0) return;
        PetConfig pet = gameData.pet(fighter.petId());
        AvatarConfig avatar = pet == null ? null : gameData.avatar(pet.avatarId());
        if (avatar != null) add(result, avatar.idle());
    }

    private void addEffects(List<String> result, BattleLog log) {
        for (BattleRound round : log.rounds()) {
            for (BattleAction action : round.actions()) {
                for (BattleStrike strike : action.strikes()) {
                    int skillId = log.skillOf(action, strike);
                    SkillConfig skill = gameData.skill(skillId);
                    if (skill != null) addPlayed(result, skill.banner());
                    if (BattleVirgo.replaces(strike) && !action.standIn()) continue;
                    SkillEffectConfig effect = effectOf(skillId);
                    addPlayed(result, effect.attackBefore());
                    addPlayed(result, effect.attack());
                    addPlayed(result, effect.attackAfter());
                    addPlayed(result, effect.defendBefore());
                    addPlayed(result, effect.defend());
                    addPlayed(result, effect.defendAfter());
                }
            }
        }
    }

    /**
     * Adds only built actions, each path once; Spine-capable effect paths go through addPlayed
     * instead.
     */
    private static void add(List<String> result, List<EffectAnimation> animations) {
        for (EffectAnimation animation : animations) add(result, animation.animation());
    }

    private static void add(List<String> result, AvatarAction action) {
        if (action != null && action.present() && action.built() && !result.contains(action.path())) {
            result.add(action.path());
        }
    }

    /** Повтор боя сразу разрешает пропуск. */
    public void replay(BattleLog log) {
        // Reuses the current onFinish; show() resets skipUnlocked, so it is set again afterwards.
        show(log, onFinish);
        skipUnlocked = true;
        updateSkipGate();
    }

    /**
     * A null profile counts as VIP 0.
     */
    public void showStats(PlayerStats profile) {
        vip = profile == null ? 0 : profile.vip();
        updateSkipGate();
    }

    /**
     * Mode 8 battles always show the skip as open with no VIP requirement. Other battles open it
     * once unlocked, or when vip reaches the quick-fight level.
     */
    private void updateSkipGate() {
        if (log != null && log.mode() == 8) {
            hud.skipGate(true, 0);
            return;
        }
        int required = gameData.quickFightVip();
        hud.skipGate(skipUnlocked || vip >= required, required);
    }

    public void paidSkip(Runnable purchase) {
        paidSkip = purchase;
    }

    /**
     * In mode 8 with a purchase callback set, skipping runs that callback instead of ending the
     * battle here.
     */
    public void skip() {
        if (log != null && log.mode() == 8 && paidSkip != null) {
            paidSkip.run();
            return;
        }
        skipNow();
    }

    /**
     * Applies every remaining step at once so actors reach their final state, then drops transient
     * visuals. hold is cleared first. The loop also stops when a FINISH step clears playing, and
     * finish() does nothing on a second call.
     */
    public void skipNow() {
        hold = 0f;
        while (playing && next < steps.size()) {
            apply(steps.get(next));
            next++;
        }
        effects.clear();
        numbers.clear();
        virgo.clear();
        updateHud();
        finish();
    }

    public boolean playing() {
        return playing;
    }

    /**
     * False during a team change, so callers see loading only for a fresh battle.
     */
    public boolean loading() {
        return loading && !changingTeams;
    }

    public boolean changingTeams() {
        return changingTeams;
    }

    /**
     * Items finished across all four loaders, measured against totalTracks for a progress display.
     */
    public int loadedTracks() {
        return atlasWait.done()
            + skeletonWait.done()
            + virgo.done()
            + avatarSpines.done();
    }

    public int totalTracks() {
        return atlasWait.total()
            + skeletonWait.total()
            + virgo.total()
            + avatarSpines.total();
    }

    /**
     * Spine items: effect skeletons plus what the two Spine helpers report.
     */
    public int skeletonTracks() {
        return skeletonPaths.size() + virgo.total() + avatarSpines.total();
    }

    /**
     * Requests fallback atlas tracks from avatarSpines when it needs them; the containsAll check
     * keeps the same list from restarting atlasWait every frame.
     */
    private void requestAvatarFallback() {
        if (avatarSpines.fallbackNeeded()) {
            List<String> needed = avatarSpines.fallbackTracks(avatarTracks);
            if (avatarFallback.containsAll(needed)) return;
            avatarFallback.addAll(needed);
            atlasWait.start(needed);
        }
    }

    /**
     * Loaders advance every frame, even during play, so fallback tracks and late layers still
     * arrive. While loading nothing else updates. Otherwise actors, effects, popups and the HUD
     * update first and the timeline last.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        // Time counts toward the skip unlock even during loading and stories.
        if (!skipUnlocked) {
            watched += delta;
            if (watched >= SKIP_DELAY) {
                skipUnlocked = true;
                updateSkipGate();
            }
        }
        // Layers are read only once their files are ready.
        if (layers != null && !pendingLayers.isEmpty()) loadReadyLayers();
        atlasWait.step();
        skeletonWait.step();
        virgo.step();
        avatarSpines.step();
        requestAvatarFallback();
        if (loading) {
            waited += delta;
            boolean stuck = atlasWait.waiting()
                || skeletonWait.waiting()
                || virgo.waiting()
                || avatarSpines.waiting();
            /* Бой начинается, когда всё загружено или истёк LOADING_LIMIT. */
            if (!stuck && pendingLayers.isEmpty() || waited >= LOADING_LIMIT) {
                // The condition above is (every loader done and no layers pending) or at least 20
                // seconds waited. On timeout the loaders are told the limit is reached, fallback
                // tracks are requested, and atlasWait gets one more step before the battle starts
                // anyway.
                if (stuck || !pendingLayers.isEmpty()) {
                    Gdx.app.error(
                        "battle",
                        "не готово за 20 с: дорожек " + atlasWait.remaining()
                            + ", скелетов " + (skeletonWait.remaining()
                                + virgo.remaining() + avatarSpines.remaining())
                            + ", слоёв фона " + pendingLayers.size()
                            + " — играем как есть"
                    );
                    atlasWait.limitReached();
                    skeletonWait.limitReached();
                    virgo.limitReached();
                    avatarSpines.limitReached();
                    requestAvatarFallback();
                    atlasWait.step();
                }
                begin();
            }
            // Nothing below runs while loading, so actors and popups stay frozen.
            return;
        }
        for (BattleFighterActor fighter : attackers) {
            fighter.update(delta);
        }
        for (BattleFighterActor fighter : defenders) {
            fighter.update(delta);
        }
        for (BattlePetActor pet : pets) {
            pet.update(delta);
        }
        for (BattleFighterActor car : cars) {
            if (car != null) car.update(delta);
        }
        for (BattleFighterActor spirit : spirits.values()) {
            spirit.update(delta);
        }
        Collections.sort(field, BY_DEPTH);
        effects.update(delta);
        virgo.update(delta);
        // Runs backward so that removing an expired popup does not skip the next one; a delayed
        // popup does not age until its delay has passed.
        for (int i = numbers.size() - 1; i >= 0; i -= 1) {
            Number number = numbers.get(i);
            if (number.delay > 0f) {
                number.delay -= delta;
                continue;
            }
            number.life -= delta;
            if (number.life <= 0f) numbers.remove(i);
        }
        hud.update(delta);
        tooltips.sync(mapHeight);
        updateFieldShake(delta);

        // The battle clock stops while hold is positive. Each frame applies every step due by
        // elapsed, but stops right after a step that sets hold, such as an ultimate announcement.
        // With steps at 1.9 and 2.0 and elapsed 2.05, both apply in one frame unless the first
        // sets hold.
        if (!playing) return;
        if (hold > 0f) {
            hold -= delta;
            return;
        }
        elapsed += delta;
        while (hold <= 0f && next < steps.size() && steps.get(next).time() <= elapsed) {
            apply(steps.get(next));
            next += 1;
        }
        updateHud();
    }

    /**
     * The shift is re-rolled only when the tick runs out, and reset to zero when the shake ends.
     * At 60 fps the tick starts at 0, rolls, waits 1/30 second, and so gives a new shift every
     * second frame.
     */
    private void updateFieldShake(float delta) {
        if (fieldShakeLeft <= 0f) return;
        fieldShakeLeft -= delta;
        fieldShakeTick -= delta;
        if (fieldShakeLeft <= 0f) {
            fieldShiftX = 0f;
            fieldShiftY = 0f;
            return;
        }
        if (fieldShakeTick > 0f) return;
        fieldShakeTick = CRIT_SHAKE_STEP;
        fieldShiftX = MathUtils.random(CRIT_SHAKE) - CRIT_SHAKE * 0.5f;
        fieldShiftY = MathUtils.random(CRIT_SHAKE) - CRIT_SHAKE * 0.5f;
    }

    /**
     * Only attackers and defenders get the new font; the scene's font is used for actors created
     * afterwards.
     */
    @Override
    public void applyFonts(UiFontService fonts) {
        font = fonts.resolve(UiFontScope.INTERFACE, originalFont);
        for (BattleFighterActor fighter : defenders) fighter.applyFonts(fonts);
        for (BattleFighterActor fighter : attackers) fighter.applyFonts(fonts);
    }

    public void uiScale(float value) {
        hud.uiScale(value);
    }

    /**
     * Draw order sets the layering: background layers in two passes, pentagrams, waiting teams,
     * effects behind, depth-sorted field actors, effects in front, BattleVirgo target marks,
     * health info, popups, then children such as the HUD. While shaking, all of it, the HUD
     * included, is drawn with the shifted transform.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(Color.WHITE);
        boolean shake = fieldShiftX != 0f || fieldShiftY != 0f;
        if (shake) {
            shakeTransform.set(batch.getTransformMatrix());
            batch.setTransformMatrix(new Matrix4(shakeTransform)
                .translate(fieldShiftX, fieldShiftY, 0f));
        }
        // MapLayerStack draws only through a SpriteBatch, so any other batch gets no background.
        if (layers != null && batch instanceof SpriteBatch) {
            SpriteBatch stage = (SpriteBatch) batch;
            layers.draw(stage, false, backgroundScroll, 1250);
            layers.draw(stage, true, backgroundScroll, 1250);
        }
        drawPentagram(batch);
        waitingActors.draw(batch, mapHeight);
        effects.draw(batch, mapHeight, true);
        for (FieldActor fighter : field) fighter.draw(batch, mapHeight);
        effects.draw(batch, mapHeight, false);
        virgo.drawTargets(batch, mapHeight);
        for (BattleFighterActor fighter : defenders) fighter.drawInfo(batch, mapHeight);
        for (BattleFighterActor fighter : attackers) fighter.drawInfo(batch, mapHeight);
        drawNumbers(batch);
        batch.setColor(Color.WHITE);
        super.draw(batch, parentAlpha);
        if (shake) batch.setTransformMatrix(shakeTransform);
    }

    /** Рисует пентаграмму у каждой стороны; правая отражена по горизонтали. */
    private void drawPentagram(Batch batch) {
        // Layout and constants are top-down, so mapHeight minus y minus height gives the bottom
        // edge the batch needs. The right copy is drawn with negative width, which flips it, so
        // its x acts as the right edge and the offset is subtracted.
        if (pentagram == null) return;
        float leftWidth = pentagramGeometry.width();
        float leftHeight = pentagramGeometry.height();
        float leftX = pentagramGeometry.offsetX() + PENTAGRAM_LEFT_X;
        float leftY = pentagramGeometry.offsetY() + PENTAGRAM_LEFT_Y;
        pentagram.draw(
            batch,
            Math.round(leftX),
            Math.round(mapHeight - leftY - leftHeight),
            leftWidth,
            leftHeight
        );
        float rightX = PENTAGRAM_RIGHT_X - pentagramGeometry.offsetX();
        float rightY = pentagramGeometry.offsetY() + PENTAGRAM_RIGHT_Y;
        pentagram.draw(
            batch,
            Math.round(rightX),
            Math.round(mapHeight - rightY - leftHeight),
            -leftWidth,
            leftHeight
        );
    }

    /**
     * age runs from 0 to 1 over the popup's life. Alpha stays 1 until the last third of a second;
     * with 0.2 seconds left it is 0.6. Images are centred on x, and the batch colour is reset to
     * white after each.
     */
    private void drawNumbers(Batch batch) {
        for (Number item : numbers) {
            if (item.delay > 0f) continue;
            float age = 1f - item.life / item.total;
            float alpha = Math.min(1f, item.life * 3f);
            float y = item.y + item.rise * age;
            if (item.image != null) {
                batch.setColor(1f, 1f, 1f, alpha);
                item.image.draw(
                    batch,
                    item.x - item.image.getMinWidth() * 0.5f,
                    y,
                    item.image.getMinWidth(),
                    item.image.getMinHeight()
                );
                batch.setColor(1f, 1f, 1f, 1f);
            } else if (item.word != null) {
                glyphs.drawWord(
                    batch,
                    item.word,
                    item.x,
                    y,
                    MathUtils.clamp(
                        Interpolation.elasticOut.apply(WORD_ALPHA, 1f, age),
                        0f,
                        1f
                    )
                );
            } else {
                glyphs.drawNumber(batch, item.value, item.style, item.x, y, alpha);
            }
        }
    }

    /**
     * Each case looks up its own actor and does nothing when the actor is missing, so steps for
     * dead or absent fighters are harmless.
     */
    private void apply(BattleStep step) {
        switch (step.kind()) {
            case MOVE:
                move(step);
                break;
            case ATTACK:
                BattleFighterActor actor = subject(step);
                if (actor != null) actor.attack(step.attackMode());
                if (BattleVirgo.replaces(step)) {
                    beginVirgo(step, actor);
                    break;
                }
                if (actor != null || step.standIn()) beginEffects(step, actor);
                break;
            case ANNOUNCE:
                actor = subject(step);
                if (actor != null) {
                    announce(step.skillId(), actor.x(), mapHeight - actor.y() + actor.height());
                } else if (step.standIn()) {
                    int[] spot = standInSpot(step.teamId());
                    announce(step.skillId(), spot[0], mapHeight - spot[1]);
                }
                break;
            case SWING:
                actor = subject(step);
                if (!BattleVirgo.replaces(step) && (actor != null || step.standIn())) swingEffects(step, actor);
                break;
            case RETURN:
                actor = subject(step);
                if (actor != null) actor.home();
                break;
            case SPIRIT_ENTER:
                spiritEnter(step);
                break;
            case SPIRIT_LEAVE:
                spiritLeave(step);
                break;
            case HIT:
                hit(step);
                break;
            case SETTLE:
                settle(step);
                break;
            case GUARD:
                actor = actor(step.teamId(), step.roleId());
                if (actor != null) actor.hurt();
                break;
            case COUNTER:
                counter(step);
                break;
            case COUNTER_TAKEN:
                counterTaken(step);
                break;
            case PET_SKILL:
                petSkill(step);
                break;
            // After-strike effects play only for regular fighter steps, not for spirit steps.
            case REST:
                actor = subject(step);
                if (actor != null) actor.stand();
                if (actor != null || step.standIn()) {
                    if (step.spirit() == SPIRIT_ROLE) endEffects(step, actor);
                }
                break;
            case HEALTH:
                health(step);
                break;
            case STATE:
                state(step);
                break;
            case SING:
                rage(step);
                break;
            case CAR_CHARGE:
                // Team id indexes cars directly here, and the array holds only teams 0 and 1.
                BattleFighterActor car = cars[step.teamId()];
                if (car != null) car.carEnergy(step.value());
                break;
            case FINISH:
                finish();
                break;
        }
    }

    /**
     * Team 0 stops 80 px left of the target and team 1 80 px right; a target home x of 776 gives
     * 696 for an attacker. The move takes 0.3 seconds.
     */
    private void move(BattleStep step) {
        BattleFighterActor actor = subject(step);
        BattleFighterActor target = actor(step.targetTeamId(), step.targetRoleId());
        if (actor == null || target == null) return;
        float direction = step.teamId() == 0 ? -MOVE_GAP : MOVE_GAP;
        actor.moveTo(
            target.homeX() + direction,
            target.homeY() - MOVE_DEPTH,
            0.3f
        );
    }

    /**
     * The combo counts even for evades and missing targets. hit() leaves the target's hp unchanged
     * (settle() applies it) and only shows the step's hp minus the current hp, divided by
     * fractions. Step hp 700, current 1000 and 3 fractions give -300 / 3 = -100.
     */
    private void hit(BattleStep step) {
        BattleFighterActor target = actor(step.targetTeamId(), step.targetRoleId());
        hitEffects(step);
        combo(step.teamId(), step.hits());
        if (target == null) return;
        if (step.evade()) {
            target.dodge();
            word(target, "fight_evade");
            return;
        }
        long value = step.hp() - target.hp();
        value /= step.fractions();
        if (value != 0L) {
            popup(target, value, styleOf(step, value), step.hits());
        }
        // Block wins over crit. Only unblocked crits on targets that do not stand still shake the
        // field, and hurt plays only for a negative value.
        if (step.block()) {
            word(target, "fight_block");
            target.shake(BLOCK_SHAKE, 0f, BLOCK_SHAKE_SECONDS);
        } else if (step.crit()) {
            word(target, "fight_crit");
            if (!step.still()) {
                shakeField();
                hurt(target, value);
            }
        } else if (!step.still()) hurt(target, value);
    }

    private void hurt(BattleFighterActor target, long value) {
        if (value < 0L) target.hurt();
    }

    /**
     * Applies the final hp, then runs death handling if this step killed the actor.
     */
    private void settle(BattleStep step) {
        BattleFighterActor actor = actor(step.teamId(), step.roleId());
        if (actor == null) return;
        long before = actor.hp();
        actor.health(step.hp());
        death(actor, before);
    }

    /**
     * The countering fighter swings, the step's hp is applied to that same fighter with a popup,
     * and the counter word follows.
     */
    private void counter(BattleStep step) {
        BattleFighterActor source = actor(step.teamId(), step.roleId());
        if (source == null) return;
        source.attack(step.attackMode());
        damage(source, step);
        word(source, "fight_counter");
    }

    private void counterTaken(BattleStep step) {
        BattleFighterActor actor = actor(step.teamId(), step.roleId());
        if (actor == null) return;
        actor.hurt();
        damage(actor, step);
    }

    /**
     * Unlike hit(), this sets hp at once and pops the whole difference, split across the step's
     * hits.
     */
    private void damage(BattleFighterActor actor, BattleStep step) {
        long before = actor.hp();
        actor.health(step.hp());
        long value = step.hp() - before;
        if (value != 0L) popup(actor, value, styleOf(step, value), step.hits());
        death(actor, before);
    }

    /**
     * The plate appears above the owner's pet, only when the pet, the skill and a name icon all
     * exist.
     */
    private void petSkill(BattleStep step) {
        BattleFighterActor actor = actor(step.teamId(), step.roleId());
        if (actor == null) return;
        BattlePetActor pet = petOf(actor);
        SkillConfig skill = gameData.skill(step.skillId());
        if (pet != null && skill != null && !skill.nameIcon().isEmpty()) {
            plate(ui.icon("title", skill.nameIcon()), pet.x(), mapHeight - pet.y() + PLATE_GAP);
        }
    }

    private BattlePetActor petOf(BattleFighterActor owner) {
        for (BattlePetActor pet : pets) if (pet.owner() == owner) return pet;
        return null;
    }

    /**
     * Hits from the same team add up, and another team's hit restarts the count. A step with 0
     * hits still counts 1, so team 0 hitting with 3 and then 0 hits shows 3, then 4.
     */
    private void combo(int team, int hits) {
        if (team != comboTeam) {
            comboTeam = team;
            comboCount = 0;
        }
        comboCount += Math.max(1, hits);
        hud.combo(team, comboCount);
    }

    private void comboEnded(float fromX, float fromY) {
        if (moneyFlight != null) moneyFlight.fly(38, fromX, fromY);
    }

    public void onMoneyFlight(MoneyFlight flight) {
        moneyFlight = flight;
    }

    public void stories(Stories window) {
        stories = window;
    }

    /**
     * Skill id 0 announces nothing. Ultimates play the banner and store its length in hold, which
     * pauses the timeline. Other skills need a positive type and a name icon to show a plate.
     */
    private void announce(int skillId, float x, float headY) {
        if (skillId == 0) return;
        SkillConfig skill = gameData.skill(skillId);
        if (skill == null) return;
        if (skill.type() == SKILL_ULTIMATE) {
            hold = effects.playBanner(skill.banner(), BANNER_X, BANNER_Y);
            return;
        }
        if (skill.type() <= 0 || skill.nameIcon().isEmpty()) return;
        plate(ui.icon("title", skill.nameIcon()), x, headY + PLATE_GAP);
    }

    /**
     * Starts the swing effects; stage skills also play defendBefore at the targeted side's middle
     * slot.
     */
    private void beginEffects(BattleStep step, BattleFighterActor actor) {
        swingEffects(step, actor);
        SkillEffectConfig effect = effectOf(step.skillId());
        if (effect.onStage()) stageEffect(effect.defendBefore(), step);
    }

    /**
     * For each step that BattleVirgo.targetsOf returns from the current index, a mark goes on the
     * targeted actor. Its delay is how far that step lies after this one.
     */
    private void beginVirgo(BattleStep step, BattleFighterActor actor) {
        if (actor == null) return;
        for (BattleStep target : BattleVirgo.targetsOf(steps, next)) {
            BattleFighterActor marked = actor(target.targetTeamId(), target.targetRoleId());
            virgo.playTarget(
                marked,
                mirrored(target.targetTeamId(), false),
                target.time() - step.time(),
                actor.height()
            );
        }
    }

    private void swingEffects(BattleStep step, BattleFighterActor actor) {
        onStriker(effectOf(step.skillId()).attackBefore(), step, actor,
            mirrored(step.teamId(), false));
    }

    private void onStriker(List<EffectAnimation> animations, BattleStep step,
                           BattleFighterActor actor, boolean mirror) {
        if (step.standIn()) {
            int[] spot = standInSpot(step.teamId());
            effects.playAt(animations, spot[0], spot[1], mirror);
        } else if (actor != null) {
            effects.play(animations, actor, mirror);
        }
    }

    /**
     * The same middle slot as STAGE_SPOT.
     */
    private static int[] standInSpot(int team) {
        return team == 0 ? ATTACK_SPOTS[4] : DEFEND_SPOTS[4];
    }

    /**
     * Attack animations play at the striker, mirrored for the attack direction. Stage skills play
     * the defend set at one slot and skip per-target effects; otherwise an evade cancels the
     * defend effect on the target.
     */
    private void hitEffects(BattleStep step) {
        if (BattleVirgo.replaces(step)) return;
        SkillEffectConfig effect = effectOf(step.skillId());
        onStriker(effect.attack(), step, subject(step), mirrored(step.teamId(), true));
        if (effect.onStage()) {
            stageEffect(effect.defend(), step);
            return;
        }
        if (step.evade()) return;
        BattleFighterActor target = actor(step.targetTeamId(), step.targetRoleId());
        if (target != null) {
            effects.play(effect.defend(), target, mirrored(step.targetTeamId(), false));
        }
    }

    /**
     * Both after sets play at the striker, not at the target.
     */
    private void endEffects(BattleStep step, BattleFighterActor actor) {
        SkillEffectConfig effect = effectOf(step.skillId());
        onStriker(effect.attackAfter(), step, actor, mirrored(step.teamId(), false));
        onStriker(effect.defendAfter(), step, actor, mirrored(step.teamId(), false));
    }

    /**
     * mine is (team is 0) == self, which puts the effect on the targeted side. Team 0 striking
     * team 1 gives false and the defend slot, team 1 striking itself also gives false, and team 1
     * striking team 0 gives true and the attack slot.
     */
    private void stageEffect(List<EffectAnimation> animations, BattleStep step) {
        if (animations.isEmpty()) return;
        boolean self = step.targetTeamId() == step.teamId();
        boolean mine = step.teamId() == 0 == self;
        int[] spot = mine ? ATTACK_SPOTS[STAGE_SPOT] : DEFEND_SPOTS[STAGE_SPOT];
        effects.playAt(animations, spot[0], spot[1], mine);
    }

    /**
     * Team 0 is mirrored for ordinary effects and team 1 for attack effects; team 0 with attacks
     * true gives false.
     */
    private static boolean mirrored(int team, boolean attacks) {
        return attacks ? team != 0 : team == 0;
    }

    /**
     * A missing skill falls back to skill effect id 0.
     */
    private SkillEffectConfig effectOf(int skillId) {
        SkillConfig skill = gameData.skill(skillId);
        return gameData.skillEffect(skill == null ? 0 : skill.effect());
    }

    /**
     * A zero tick makes the next updateFieldShake roll a shift at once.
     */
    private void shakeField() {
        fieldShakeLeft = CRIT_SHAKE_SECONDS;
        fieldShakeTick = 0f;
    }

    /**
     * Any positive value is a heal, even on a crit; for damage, crit takes priority over block.
     */
    private static BattleNumbers.Style styleOf(BattleStep step, long value) {
        if (value > 0L) return BattleNumbers.Style.HEAL;
        if (step.crit()) return BattleNumbers.Style.CRIT;
        if (step.block()) return BattleNumbers.Style.BLOCK;
        return BattleNumbers.Style.DAMAGE;
    }

    private void health(BattleStep step) {
        BattleFighterActor actor = actor(step.teamId(), step.roleId());
        if (actor == null) return;
        long before = actor.hp();
        actor.health(step.hp());
        long value = step.hp() - before;
        if (value != 0L) {
            popup(actor, value, value > 0L ? BattleNumbers.Style.HEAL : BattleNumbers.Style.DAMAGE, 1);
        }
        death(actor, before);
    }

    /**
     * Auras loop under a team, role and state key, so the matching off step, or a death, stops
     * exactly that aura.
     */
    private void state(BattleStep step) {
        BattleFighterActor actor = actor(step.teamId(), step.roleId());
        if (actor == null) return;
        StateConfig state = gameData.state(step.value());
        String key = auraKey(step.teamId(), step.roleId(), step.value());
        if (step.off()) {
            actor.removeState(step.value());
            effects.stop(key);
        } else {
            actor.addState(state);
            effects.loop(state.auras(), actor, false, key);
        }
    }

    /** Полный гнев включает ауру состояния RAGE_STATE, падение гнева её снимает. */
    private void rage(BattleStep step) {
        // Acts only when the full-rage status changes. Rage going from 80 to 100 adds the aura and
        // banner, 100 to 100 does nothing, and 100 to 40 removes the aura. A dead actor never
        // counts as full.
        BattleFighterActor actor = actor(step.teamId(), step.roleId());
        if (actor == null) return;
        boolean before = actor.rage() >= RAGE_FULL;
        actor.rage(step.value());
        boolean after = step.value() >= RAGE_FULL && actor.alive();
        if (before == after) return;
        StateConfig accumulate = gameData.state(RAGE_STATE);
        String key = auraKey(step.teamId(), step.roleId(), RAGE_STATE);
        if (!after) {
            actor.removeState(RAGE_STATE);
            effects.stop(key);
            return;
        }
        actor.addState(accumulate);
        effects.loop(accumulate.auras(), actor, false, key);
        if (actor.alive()) banner(actor, rageBanner);
    }

    /**
     * Team 1, role 5 and state 32 give the key 1:5:32.
     */
    private static String auraKey(int team, int roleId, int stateId) {
        return team + ":" + roleId + ":" + stateId;
    }

    /**
     * Runs only when the actor was alive before this change and is dead now. The states are copied
     * before their auras are stopped because the list is cleared afterwards; the death effect
     * plays only if it is configured.
     */
    private void death(BattleFighterActor actor, long before) {
        if (before <= 0L || actor.alive()) return;
        for (StateConfig state : new ArrayList<>(actor.states())) {
            effects.stop(auraKey(teamOf(actor), actor.fighter().roleId(), state.id()));
        }
        actor.states().clear();
        EffectConfig death = gameData.effect(DEATH_EFFECT);
        if (death != null && !death.path().isEmpty()) {
            effects.playEffect(
                death.path(),
                death.frameTime(),
                death.frameCount(),
                actor,
                true
            );
        }
    }

    /**
     * Must give the same team that state() and rage() used, so death() rebuilds the same aura
     * keys.
     */
    private int teamOf(BattleFighterActor actor) {
        // Attackers and the team 0 car count as team 0; any other actor counts as team 1.
        return attackers.contains(actor) || actor == cars[0] ? 0 : 1;
    }

    /** Делит значение на несколько чисел со случайным разбросом, каждое со своей задержкой. */
    private void popup(BattleFighterActor actor, long value, BattleNumbers.Style style, int hits) {
        // For -1000 over 4 hits: baseHit is 250 and spread 62, so each piece is 312 minus a random
        // 0 to 30, from 282 to 312. Each piece is capped at what remains, and the loop stops once
        // nothing remains. Pieces keep the value's sign and appear NUMBER_STEP seconds apart.
        long remaining = Math.abs(value);
        long baseHit = remaining / Math.max(1, hits);
        long spread = baseHit / 4L;
        for (int i = 0; i < Math.max(1, hits) && remaining > 0L; i += 1) {
            long amount = baseHit + spread
                - (spread <= 0L ? 0L : (long) MathUtils.random(spread * 0.5f));
            amount = Math.min(amount, remaining);
            remaining -= amount;
            if (amount <= 0L) continue;
            Number number = newNumber(actor);
            number.value = value < 0L ? -amount : amount;
            number.style = style;
            number.delay = i * NUMBER_STEP;
            numbers.add(number);
        }
    }

    /**
     * Words sit at the middle of the actor's height and do not rise.
     */
    private void word(BattleFighterActor actor, String name) {
        Number number = newNumber(actor.x(), mapHeight - actor.y() + actor.height() * 0.5f);
        number.word = name;
        number.life = WORD_LIFE;
        number.total = WORD_LIFE;
        number.rise = 0f;
        numbers.add(number);
    }

    private void plate(Drawable image, float x, float baseY) {
        if (image == null) return;
        Number number = newNumber(x, baseY);
        number.image = image;
        number.life = PLATE_LIFE;
        number.total = PLATE_LIFE;
        number.rise = PLATE_RISE;
        numbers.add(number);
    }

    /**
     * Used for the rage image above the fighter's head.
     */
    private void banner(BattleFighterActor actor, Drawable image) {
        if (image == null) return;
        Number number = newNumber(actor);
        number.image = image;
        number.life = BANNER_LIFE;
        number.total = BANNER_LIFE;
        number.rise = BANNER_RISE;
        numbers.add(number);
    }

    /**
     * Places the popup at the top of the actor, in batch y.
     */
    private Number newNumber(BattleFighterActor actor) {
        return newNumber(actor.x(), mapHeight - actor.y() + actor.height());
    }

    /**
     * Defaults describe a digit popup; callers override life, rise and content.
     */
    private Number newNumber(float x, float y) {
        Number number = new Number();
        number.x = x;
        number.y = y;
        number.life = NUMBER_LIFE;
        number.total = NUMBER_LIFE;
        number.rise = NUMBER_RISE;
        return number;
    }

    /**
     * Cars and spirits are not counted in the team bars.
     */
    private void updateHud() {
        long left = 0L;
        long leftMax = 0L;
        for (BattleFighterActor fighter : attackers) {
            left += fighter.hp();
            leftMax += fighter.fighter().maxHp();
        }
        long right = 0L;
        long rightMax = 0L;
        for (BattleFighterActor fighter : defenders) {
            right += fighter.hp();
            rightMax += fighter.fighter().maxHp();
        }
        hud.health(left, leftMax, right, rightMax);
    }

    /**
     * Runs once per battle because it first clears playing. A story after the battle hides the
     * skip and runs onFinish, or nothing, when done.
     */
    private void finish() {
        if (!playing) return;
        playing = false;
        int story = stories == null ? 0 : stories.after();
        if (story > 0) {
            hud.skipVisible(false);
            stories.play(story, onFinish != null ? onFinish : () -> {});
        } else if (onFinish != null) {
            onFinish.run();
        }
    }

    /**
     * Role id 9999 names the car, and any team other than 0 counts as team 1. Returns null when
     * the fighter has no actor.
     */
    private BattleFighterActor actor(int team, int roleId) {
        if (roleId == 9999) return cars[team == 0 ? 0 : 1];
        List<BattleFighterActor> side = team == 0 ? attackers : defenders;
        for (BattleFighterActor fighter : side) {
            if (fighter.fighter().roleId() == roleId) return fighter;
        }
        return null;
    }

    private BattleFighterActor subject(BattleStep step) {
        if (step.standIn()) return null;
        if (step.spirit() == SPIRIT_ROLE) return actor(step.teamId(), step.roleId());
        return spirits.get(spiritKey(step.teamId(), step.spirit()));
    }

    private static int spiritKey(int team, int model) {
        return SPIRIT_KEY_TEAM * team + model;
    }

    /**
     * Creates one spirit actor per team and model used by any style 1 strike, at the middle slot;
     * it joins field only at SPIRIT_ENTER.
     */
    private void addSpirits(BattleLog log) {
        for (BattleRound round : log.rounds()) {
            for (BattleAction action : round.actions()) {
                for (BattleStrike strike : action.strikes()) {
                    if (strike.style() != 1) continue;
                    int key = spiritKey(action.teamId(), strike.starModelId());
                    if (spirits.containsKey(key)) continue;
                    BattleFighterActor spirit = spiritActor(action.teamId(), strike.starModelId());
                    if (spirit != null) spirits.put(key, spirit);
                }
            }
        }
    }

    /**
     * Spirit fighters get fixed hp and are drawn mirrored for team 1. Model 3 also gets the figure
     * virgo builds for the avatar's height.
     */
    private BattleFighterActor spiritActor(int team, int model) {
        AvatarConfig avatar = spiritAvatar(model);
        StarSpiritConfig spirit = gameData.starSpirit(model);
        if (avatar == null || spirit == null) return null;
        int[][] spots = team == 0 ? ATTACK_SPOTS : DEFEND_SPOTS;
        BattleFighter fighter = new BattleFighter(
            SPIRIT_ROLE, spirit.name(), 4, spirit.roleId(),
            0, -1, SPIRIT_HP, SPIRIT_HP, 0, true, team == 0
        );
        return new BattleFighterActor(
            atlases,
            avatar,
            fighter,
            spots[STAGE_SPOT][0],
            spots[STAGE_SPOT][1],
            team != 0,
            barBack,
            barFill,
            font,
            shadow,
            model == 3 ? virgo.figure(avatar.height()) : null,
            avatarSpines
        );
    }

    /**
     * Finds the avatar through the spirit's role; null when the model is unknown.
     */
    private AvatarConfig spiritAvatar(int model) {
        StarSpiritConfig spirit = gameData.starSpirit(model);
        return spirit == null ? null
            : gameData.avatar(gameData.avatarIdOfRole(spirit.roleId()));
    }

    /**
     * Resets the spirit to its slot and stand pose on every entry, but adds it to field only once.
     */
    private void spiritEnter(BattleStep step) {
        BattleFighterActor spirit = spirits.get(spiritKey(step.teamId(), step.spirit()));
        if (spirit == null) return;
        spirit.home();
        spirit.stand();
        if (!field.contains(spirit)) field.add(spirit);
    }

    /**
     * Leaving after a BattleVirgo step also clears the virgo marks.
     */
    private void spiritLeave(BattleStep step) {
        BattleFighterActor spirit = spirits.get(spiritKey(step.teamId(), step.spirit()));
        if (spirit != null) field.remove(spirit);
        if (BattleVirgo.replaces(step)) virgo.clear();
    }

    /**
     * Positions are clamped into the table, so 12 becomes 9 and -1 becomes 0. A fighter without an
     * avatar gets no actor.
     */
    private void add(BattleFighter fighter, List<BattleFighterActor> target,
                     int[][] spots, boolean mirrored) {
        if (!fighter.alive()) return;
        int spot = Math.max(0, Math.min(spots.length - 1, fighter.position()));
        AvatarConfig avatar = avatarOf(fighter);
        if (avatar == null) return;
        BattleFighterActor actor = new BattleFighterActor(
            atlases,
            avatar,
            fighter,
            spots[spot][0],
            spots[spot][1],
            mirrored,
            barBack,
            barFill,
            font,
            shadow,
            null,
            avatarSpines
        );
        target.add(actor);
        field.add(actor);
        tooltips.add(actor);
        addPet(actor, fighter, spots[spot][0], spots[spot][1], mirrored);
    }

    /**
     * The pet stands 100 px behind its owner, to the right of mirrored owners and to the left of
     * others, facing the other way from the mirror flag.
     */
    private void addPet(
        BattleFighterActor owner,
        BattleFighter fighter,
        float x,
        float y,
        boolean mirrored
    ) {
        if (fighter.petId() < 0) return;
        PetConfig pet = gameData.pet(fighter.petId());
        AvatarConfig avatar = pet == null ? null : gameData.avatar(pet.avatarId());
        if (avatar == null) return;
        float offset = mirrored ? 100f : -100f;
        BattlePetActor actor = BattlePetActor.of(atlases, owner, avatar.idle(),
            x + offset, y, !mirrored, shadow);
        if (actor != null) {
            pets.add(actor);
            field.add(actor);
        }
    }

    /**
     * Role fighters use their role's avatar; others are looked up as enemies by mageId.
     */
    private AvatarConfig avatarOf(BattleFighter fighter) {
        if (fighter.role()) {
            return gameData.avatar(gameData.avatarIdOfRole(fighter.mageId()));
        }
        EnemyInfo enemy = gameData.enemy(fighter.mageId());
        return enemy == null ? null : gameData.avatar(enemy.avatar());
    }

    /**
     * An unknown instance or map leads to the logged fallback in loadBackgroundMap.
     */
    private void loadBackground(int instanceId) {
        InstanceInfo instance = gameData.instance(instanceId);
        MapConfig definition = instance == null ? null : gameData.map(instance.map());
        loadBackgroundMap(definition);
    }

    /**
     * Pending layers and scroll are reset first. Without a map the height falls back to 650 and no
     * layers are queued.
     */
    private void loadBackgroundMap(MapConfig definition) {
        pendingLayers.clear();
        backgroundScroll = 0;
        if (definition == null) {
            Gdx.app.error("battle", "фон боя не найден в game-data.json");
            mapHeight = 650;
            return;
        }
        /* Карта арены уменьшается и центрируется по горизонтали. */
        if (definition.id() == 32140) {
            float scale = 0.77f;
            mapHeight = 650;
            backgroundScroll = (MapScale.pixel(definition.width(), scale) - 1250) / 2;
            layers = MapLayerStack.read(
                definition.layers(), definition.width(), definition.height(), scale);
        } else {
            mapHeight = definition.height();
            layers = MapLayerStack.read(definition.layers(), definition.width(), definition.height());
        }
        // Every layer starts pending, and loadReadyLayers reads each one as its file arrives.
        for (int index = 0; index < layers.size(); index += 1) pendingLayers.add(index);
    }

    /** Загружает слои фона, файлы которых уже готовы. */
    private void loadReadyLayers() {
        // The loop runs backward so removal keeps indices valid. A layer that fails to read is
        // still removed and logged, so loading can finish without it.
        for (int i = pendingLayers.size() - 1; i >= 0; i -= 1) {
            int layer = pendingLayers.get(i);
            if (!assets.fileReady(layers.filePath(layer))) continue;
            pendingLayers.remove(i);
            try {
                layers.load(layer);
            } catch (RuntimeException failed) {
                Gdx.app.error("battle", "слой фона не прочитан: " + failed.getMessage());
            }
        }
    }

    /**
     * Disposes actors and resets combo, hold and shake, but keeps the background and the loaded
     * atlases.
     */
    private void clearFighters() {
        waitingActors.clear();
        for (int i = 0; i < cars.length; i += 1) {
            if (cars[i] != null) cars[i].dispose();
            cars[i] = null;
        }
        for (BattleFighterActor fighter : attackers) fighter.dispose();
        for (BattleFighterActor fighter : defenders) fighter.dispose();
        attackers.clear();
        defenders.clear();
        tooltips.clear();
        pets.clear();
        for (BattleFighterActor spirit : spirits.values()) spirit.dispose();
        spirits.clear();
        field.clear();
        numbers.clear();
        effects.clear();
        virgo.clear();
        comboTeam = -1;
        comboCount = 0;
        hold = 0f;
        fieldShakeLeft = 0f;
        fieldShakeTick = 0f;
        fieldShiftX = 0f;
        fieldShiftY = 0f;
        hud.combo(-1, 0);
    }

    private void clearBattle() {
        clearFighters();
        if (layers != null) {
            layers.dispose();
            layers = null;
        }
    }

    /**
     * Loaded atlases and skeletons are disposed here, after the actors are cleared.
     */
    @Override
    public void dispose() {
        clearBattle();
        for (AvatarAtlas atlas : atlases.values()) atlas.dispose();
        atlases.clear();
        for (SpineEffect skeleton : skeletons.values()) skeleton.dispose();
        skeletons.clear();
        effects.dispose();
        virgo.dispose();
        avatarSpines.dispose();
        hud.dispose();
    }

    /**
     * Skill queries for BattleTimeline, read from game data; an unknown skill gives mode 0 and
     * neither moves nor stands still.
     */
    private final class TableSkills implements BattleTimeline.Skills {
        @Override public int attackMode(int skillId) {
            SkillConfig skill = gameData.skill(skillId);
            return skill == null ? 0 : skill.attackMode();
        }
        /**
         * The actor's fighter, or null when there is no actor, goes to RufusMemory.castMode
         * together with the skill's default mode.
         */
        @Override public int attackMode(int teamId, int roleId, int skillId) {
            BattleFighterActor actor = BattleScene.this.actor(teamId, roleId);
            return RufusMemory.castMode(actor == null ? null : actor.fighter(), skillId, attackMode(skillId));
        }
        @Override public boolean movesToTarget(int skillId) {
            SkillConfig skill = gameData.skill(skillId);
            return skill != null && skill.moveMode() == 1;
        }
        @Override public boolean targetStandsStill(int skillId) {
            SkillConfig skill = gameData.skill(skillId);
            return skill != null && skill.defendMode() == 1;
        }
        @Override public float castSeconds(int skillId) {
            return effectOf(skillId).sleepSeconds();
        }
    }

    /**
     * Animation lengths for BattleTimeline, measured from placed actors; a missing actor yields 0
     * seconds and no hit points.
     */
    private final class SceneAnimations implements BattleTimeline.Animations {
        @Override public float attackSeconds(int teamId, int roleId, int mode) {
            BattleFighterActor actor = actor(teamId, roleId);
            return actor == null ? 0f : actor.attackSeconds(mode);
        }
        @Override public float hurtSeconds(int teamId, int roleId) {
            BattleFighterActor actor = actor(teamId, roleId);
            return actor == null ? 0f : actor.hurtSeconds();
        }
        @Override public float[] hitPoints(int teamId, int roleId, int mode) {
            BattleFighterActor actor = actor(teamId, roleId);
            return actor == null ? new float[0] : actor.hitPoints(mode);
        }
        @Override public float spiritAttackSeconds(int teamId, int model, int mode) {
            BattleFighterActor spirit = spirits.get(spiritKey(teamId, model));
            return spirit == null ? 0f : spirit.attackSeconds(mode);
        }
        @Override public float[] spiritHitPoints(int teamId, int model, int mode) {
            BattleFighterActor spirit = spirits.get(spiritKey(teamId, model));
            return spirit == null ? new float[0] : spirit.hitPoints(mode);
        }
        @Override public float standInAttackSeconds(int teamId, int mode) {
            AvatarConfig avatar = gameData.avatar(STAND_IN_AVATAR);
            return avatar == null ? 0f : BattleFighterActor.track(avatar, mode).durationSeconds();
        }
        @Override public float[] standInHitPoints(int teamId, int mode) {
            AvatarConfig avatar = gameData.avatar(STAND_IN_AVATAR);
            return avatar == null ? new float[0] : BattleFighterActor.hitPoints(avatar, mode);
        }
    }

    /**
     * y is top-down; BY_DEPTH relies on it for draw order.
     */
    interface FieldActor {
        void draw(Batch batch, int battleHeight);
        float y();
    }

    /**
     * One popup of any kind: an image wins over a word, and a word over digits. life counts down
     * once delay reaches 0, and total keeps the starting life for computing age.
     */
    private static final class Number {
        long value;
        float life;
        float total;
        float delay;
        float rise;
        float x;
        float y;
        BattleNumbers.Style style;
        Drawable image;
        String word;
    }
}
