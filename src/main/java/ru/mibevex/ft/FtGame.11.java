package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.mibevex.ft.adapters.assets.JsonFishingSpots;
import ru.mibevex.ft.adapters.audio.GameMusic;
import ru.mibevex.ft.adapters.input.MapInput;
import ru.mibevex.ft.adapters.ui.LoadingFrames;
import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.guide.GuideOverlay;
import ru.mibevex.ft.adapters.ui.hud.HudStage;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.effect.HudEffects;
import ru.mibevex.ft.adapters.ui.hud.effect.TitleRelicWeather;
import ru.mibevex.ft.adapters.ui.hud.panel.FunctionRowPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.MapButtonPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.TopIconPanel;
import ru.mibevex.ft.adapters.ui.module.actor.SelectActorWindow;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaScreen;
import ru.mibevex.ft.adapters.ui.module.battle.BattleDefeatWindow;
import ru.mibevex.ft.adapters.ui.module.battle.BattleResultWindow;
import ru.mibevex.ft.adapters.ui.module.battle.EnemyInfoWindow;
import ru.mibevex.ft.adapters.ui.module.challenge.ChallengeWindow;
import ru.mibevex.ft.adapters.ui.module.chapter.ChapterWindow;
import ru.mibevex.ft.adapters.ui.module.chat.ChatPanel;
import ru.mibevex.ft.adapters.ui.module.element.ElementWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FameWindow;
import ru.mibevex.ft.adapters.ui.module.fame.PotentialWindow;
import ru.mibevex.ft.adapters.ui.module.fame.SlayerPromotionWindow;
import ru.mibevex.ft.adapters.ui.module.firstcash.FirstCashMiraWindow;
import ru.mibevex.ft.adapters.ui.module.fishing.FishingWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgMainScreen;
import ru.mibevex.ft.adapters.ui.module.halloffame.HallOfFameWindow;
import ru.mibevex.ft.adapters.ui.module.inn.InnScreen;
import ru.mibevex.ft.adapters.ui.module.intro.IntroView;
import ru.mibevex.ft.adapters.ui.module.luckydice.LuckyDiceWindow;
import ru.mibevex.ft.adapters.ui.module.manacat.ManacatWindow;
import ru.mibevex.ft.adapters.ui.module.modulepop.ModulePopView;
import ru.mibevex.ft.adapters.ui.module.namaiforge.NamaiForgeWindow;
import ru.mibevex.ft.adapters.ui.module.npc.NpcDialogWindow;
import ru.mibevex.ft.adapters.ui.module.party.PartyWindow;
import ru.mibevex.ft.adapters.ui.module.party.TalentStudyWindow;
import ru.mibevex.ft.adapters.ui.module.pet.PetWindow;
import ru.mibevex.ft.adapters.ui.module.sakura.SakuraWindow;
import ru.mibevex.ft.adapters.ui.module.solar.SolarTrialArt;
import ru.mibevex.ft.adapters.ui.module.story.StoryDialogs;
import ru.mibevex.ft.adapters.ui.module.street.StreetScreen;
import ru.mibevex.ft.adapters.ui.module.teamdungeon.GroupRunOverlay;
import ru.mibevex.ft.adapters.ui.module.tower.TowerFloorsScreen;
import ru.mibevex.ft.adapters.ui.module.userinfo.UserInfoWindow;
import ru.mibevex.ft.adapters.ui.module.worldmap.WorldMapWindow;
import ru.mibevex.ft.adapters.ui.scene.BattleScene;
import ru.mibevex.ft.adapters.ui.scene.CanoeScene;
import ru.mibevex.ft.adapters.ui.scene.LoadingScreen;
import ru.mibevex.ft.adapters.ui.scene.MapScene;
import ru.mibevex.ft.adapters.ui.scene.SceneUpscale;
import ru.mibevex.ft.adapters.ui.window.PackGate;
import ru.mibevex.ft.adapters.ui.window.UiFrameStage;
import ru.mibevex.ft.adapters.ui.window.UiScaleGeometry;
import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.platform.HudScalePart;
import ru.mibevex.ft.boundary.platform.HudScaleSetting;
import ru.mibevex.ft.common.config.GameConfig;
import ru.mibevex.ft.common.config.UiMode;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.initClient.ClientBootstrap;

/**
 * Application root: owns every scene, stage and window, runs the per-frame logic, presentation and
 * draw passes, and releases everything in dispose.
 */
public class FtGame extends ApplicationAdapter {

    private final GameConfig config;
    private SpriteBatch batch;
    private UiAssets assets;

    private ClientBootstrap bootstrap;

    private final AssetSource assetSource;

    private FunctionRowPanel functionRowPanel;

    private Viewport mapViewport;
    private ShaderProgram progressionTabGray;

    private MapScene mapScene;

    private GmgMainScreen gmgScreen;

    private TowerFloorsScreen towerFloorsScreen;

    private StreetScreen streetScreen;

    private ArenaScreen arenaScreen;

    private InnScreen innScreen;

    private MapInput mapInput;
    private HudStage hudStage;
    private UiFrameStage windowStage;
    private Stage chapterStage;
    private ChapterWindow chapterWindow;
    private WindowManager chapterLayer;
    private WindowManager windows;
    /**
     * The -1 start values make the first comparison in refreshUiScale fail for any non-negative
     * scale, so the first call always applies.
     */
    private float appliedInterfaceScale = -1f;
    private float appliedWindowScale = -1f;
    private float appliedTabScale = -1f;

    /** Applies the interface scale setting to every layer of scalable UI; skips work when nothing changed unless forced. */
    private void refreshUiScale(boolean event) {
        float setting = hudScaleSetting.scale(HudScalePart.INTERFACE);
        boolean compactLogicalFrame = config.uiMode == UiMode.MOBILE;
        // On mobile the tab frame is measured in world units of the map viewport; otherwise it is
        // measured in screen pixels.
        float tabSpace = compactLogicalFrame ? mapViewport.getWorldWidth() : mapViewport.getScreenWidth();
        float tabViewportHeight = compactLogicalFrame ? mapViewport.getWorldHeight() : mapViewport.getScreenHeight();
        float tabScale = UiScaleGeometry.fit(
                setting, tabSpace, tabViewportHeight, tabs.requiredWidth(), tabs.requiredHeight());
        float windowScale = UiScaleGeometry.fit(
                setting, mapViewport.getWorldWidth(), mapViewport.getWorldHeight(), windows.requiredWidth(), windows.requiredHeight());
        // Exact float equality is enough here because the same inputs give the same fit result, so
        // an unchanged frame costs only the three fit calls. Passing event=true forces the rebind
        // even when nothing changed.
        if (!event && setting == appliedInterfaceScale && windowScale == appliedWindowScale && tabScale == appliedTabScale) return;
        appliedInterfaceScale = setting;
        appliedWindowScale = windowScale;
        appliedTabScale = tabScale;
        // Tooltips are hidden first so none stay at positions computed for the old scale.
        HudTooltip.manager().hideAll();
        // Stages are rebound before the resize calls below, because those read the world size of
        // the rebound viewports.
        windowStage.bindTo(mapViewport, windowScale);
        hudStage.bindTo(mapViewport);
        // Tabs use the logical frame on mobile and the screen frame otherwise.
        HudStage.bindToFrame(tabStage.getViewport(), mapViewport, compactLogicalFrame, tabScale);
        guideOverlay.resize(mapViewport, compactLogicalFrame, setting);
        windows.resize(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
        tabs.resize(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
        packGate.resize(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
        battleScene.uiScale(setting);
        chapterWindow.uiScale(setting);
        loadingScreen.uiScale(setting);
        // Layout runs last, once every manager has its new size.
        layoutWindows();
    }
    private WindowManager tabs;
    private Stage tabStage;
    private ChatPanel chatPanel;
    private UiSkin uiSkin;
    private SakuraWindow sakuraWindow;
    private FameWindow fameWindow;
    private FirstCashMiraWindow firstCashMiraWindow;
    private FirstCashMiraWindow firstCashVip4Window;
    private boolean fishingSpotsLoaded;
    private FishingWindow fishingWindow;
    private LuckyDiceWindow luckyDiceWindow;
    private NamaiForgeWindow namaiForgeWindow;
    private SlayerPromotionWindow promotionWindow;
    private PotentialWindow potentialWindow;
    private PetWindow petWindow;

    private MapButtonPanel mapButtonPanel;

    private TopIconPanel topIconPanel;

    private UserInfoWindow userInfoWindow;

    private SelectActorWindow selectActorWindow;

    private EnemyInfoWindow enemyInfoWindow;

    private HallOfFameWindow hallOfFameWindow;

    private BattleScene battleScene;

    private LoadingScreen loadingScreen;

    private CanoeScene canoeScene;

    private PartyWindow partyWindow;
    private GroupRunOverlay groupRunOverlay;
    private TalentStudyWindow talentStudyWindow;

    private SolarTrialArt solarTrialArt;

    private StoryDialogs storyDialogs;

    private ManacatWindow manacatWindow;
    private NpcDialogWindow dialogWindow;
    private GameMusic music;
    private PackGate packGate;
    private WorldMapWindow worldMapWindow;
    private ChallengeWindow challengeWindow;
    private BattleResultWindow battleResultWindow;
    private BattleDefeatWindow battleDefeatWindow;
    private boolean connectionEnded;
    private boolean sessionConnecting;
    private final TitleRelicWeather titleRelicWeather = new TitleRelicWeather();
    private HudEffects hudEffects;
    private SceneUpscale sceneUpscale;
    private GuideOverlay guideOverlay;
    private IntroView introView;
    private ElementWindow elementWindow;
    private UiFontService uiFonts;
    private LoadingFrames loadingFrames;
    private HudScaleSetting hudScaleSetting;
    private ModulePopView modulePopView;

    /**
     * The canoe scene advances even without a bootstrap or after the connection ends. Game logic
     * stops in both of those cases.
     */
    public void updateLogic(float delta) {
        if (canoeScene != null) canoeScene.update();
        if (bootstrap == null || connectionEnded) return;

        bootstrap.update(delta);
        titleRelicWeather.advance(delta);
    }

    @Override
    public void render() {
        // Delta is capped at 0.1 s, so a long stall such as a hidden tab advances logic and
        // animation by at most one tenth of a second.
        float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
        updateLogic(dt);
        // After the connection ends, only the loading screen is drawn with the lost-connection
        // message. Presentation updates and the normal draw pass are skipped.
        if (connectionEnded) {
            ScreenUtils.clear(0f, 0f, 0f, 1f);
            loadingScreen.showMessage("Связь потеряна. Обновите страницу.");
            loadingScreen.act(dt);
            loadingScreen.draw(batch, mapViewport);
            return;
        }

        updatePresentation(dt);
        drawFrame(dt);
    }

    /** Per-frame updates before drawing: notification pumps, story dialogs, pack gate, assets, UI scale, loading screen and hover. */
    private void updatePresentation(float dt) {
        updateSolarTrials();
        // The fishing spot file is read once, on the first frame it is ready. The flag stops it
        // from being parsed again every frame.
        if (!fishingSpotsLoaded && assetSource.fileReady("continent/fishing-spots.json")) {
            bootstrap.fishing().configure(JsonFishingSpots.load(Gdx.files.internal("continent/fishing-spots.json")));
            fishingSpotsLoaded = true;
        }
        // Each pump is told whether its popup may show now, so queued notifications wait instead
        // of opening over other UI.
        bootstrap.achievements().pump(achievementPopCanShow());
        bootstrap.modulePop().pump(modulePopCanShow());
        bootstrap.powerTips().pump(powerTipCanShow());
        storyDialogs.pump();
        packGate.act(dt);
        assets.update();
        // This runs every frame. It returns early unless the setting or the fitted scales changed.
        refreshUiScale(false);

        // Loading screen priority: the connecting message wins, then map loading progress, then
        // battle loading progress. The screen hides only when none applies.
        if (sessionConnecting) {
            loadingScreen.showMessage("Подключение к серверу…");
        } else if (mapScene.isLoading()) {
            loadingScreen.show();
            loadingScreen.progress(mapScene.loadedSteps(), mapScene.totalSteps());
        } else if (battleScene.loading()) {
            loadingScreen.show();
            loadingScreen.progress(battleScene.loadedTracks(), battleScene.totalTracks());
        } else {
            loadingScreen.hide();
        }
        loadingScreen.act(dt);
        guideOverlay.act(dt);
        // Hover is refreshed from the current pointer every frame, so it follows UI that moves or
        // rescales under a still mouse.
        mapInput.refreshHover(Gdx.input.getX(), Gdx.input.getY());
    }

    /** Draws the map scene, the UI stages and the loading screen on top, then advances map and music. */
    private void drawFrame(float dt) {
        // Draw order sets the layering. Each later step paints over the earlier ones: map, chapter
        // layer, HUD base, guide bottom, tabs, windows, HUD top, guide top, loading screen, canoe.
        ScreenUtils.clear(0f, 0f, 0f, 1f);

        if (mapScene.isActive()) {
            // The map is rendered into the upscale target at its own view size, then drawn to the
            // map viewport with darkness, relic tint and loading blur applied.
            sceneUpscale.begin(mapScene.viewWidth(), mapScene.viewHeight());
            mapScene.render(batch, dt);
            sceneUpscale.end(mapViewport);
            sceneUpscale.dark(mapScene.darkAmount());
            boolean darkRelic = bootstrap.darkWorld().dark();
            sceneUpscale.relicColor(titleRelicWeather.multiplier(darkRelic), titleRelicWeather.offset(darkRelic));
            sceneUpscale.draw(batch, mapViewport, loadingScreen.blur());
        }

        chapterStage.act(dt);
        applyFontTree(chapterStage);
        chapterStage.draw();

        // The HUD base is covered while any chapter-layer window is visible.
        hudStage.coverBase(chapterLayer.anyVisible());
        hudStage.act(dt);
        hudStage.applyFonts(uiFonts);
        guideOverlay.applyFonts(uiFonts);
        hudStage.draw();
        guideOverlay.drawBottom();
        tabStage.act(dt);
        applyFontTree(tabStage);
        tabStage.draw();
        windowStage.act(dt);
        applyFontTree(windowStage);
        windowStage.draw();
        hudStage.drawTop();
        guideOverlay.drawTop();

        loadingScreen.draw(batch, mapViewport);
        canoeScene.render(batch, dt);
        // The map and music advance after drawing, so each frame shows the map state from before
        // this frame's update.
        mapScene.update(dt);
        music.update(dt);
    }

    @Override
    public void pause() {
        // Going to the background cancels any silver feeding in progress and drops hover state.
        if (petWindow != null) petWindow.cancelSilverFeeding();
        if (mapInput != null) mapInput.clearHover();
    }

    /** A battle is a solar trial wave when a non-role defender has mage id 200046. */
    private static boolean solarWave(BattleLog log) {
        // An empty defender list gives false.
        for (BattleFighter enemy : log.defenders())
            if (!enemy.role() && enemy.mageId() == 200046) return true;
        return false;
    }

    /**
     * The returned runnable may be invoked off the render thread. Its work is posted to the render
     * thread.
     */
    private Runnable battleCompletion(BattleLog completed) {
        return () -> Gdx.app.postRunnable(() -> {
            // Identity check: if a different battle, or none, is current by the time this runs,
            // the completion is dropped.
            if (bootstrap.battles().battle() != completed) return;
            if (solarWave(completed)) {
                // A solar wave just closes the battle and skips the challenge, team and
                // played-battle follow-ups.
                bootstrap.battles().closeBattle();
                return;
            }
            // The team is asked only when the challenge does not continue. onBattlePlayed runs
            // only when neither continues.
            if (bootstrap.challenge().continueAfterScreen(completed)
                    || bootstrap.team().continueAfterScreen()) return;
            bootstrap.battles().onBattlePlayed();
        });
    }

    @Override
    public void dispose() {
        // Every field is null-checked, so dispose tolerates parts that were never created.
        if (solarTrialArt != null) solarTrialArt.dispose();
        if (canoeScene != null) canoeScene.dispose();
        if (challengeWindow != null) challengeWindow.dispose();
        if (mapInput != null) mapInput.dispose();
        if (music != null) music.dispose();
        if (uiFonts != null) uiFonts.dispose();
        if (mapScene != null) mapScene.dispose();
        if (sceneUpscale != null) sceneUpscale.dispose();
        if (loadingFrames != null) loadingFrames.dispose();
        if (hudEffects != null) hudEffects.dispose();
        if (guideOverlay != null) guideOverlay.dispose();
        // introView is cleared after disposal so the reference is not reused.
        if (introView != null) { introView.dispose(); introView = null; }
        if (topIconPanel != null) topIconPanel.dispose();
        if (functionRowPanel != null) functionRowPanel.dispose();
        if (mapButtonPanel != null) mapButtonPanel.dispose();
        if (chatPanel != null) chatPanel.dispose();
        if (sakuraWindow != null) sakuraWindow.dispose();
        if (fameWindow != null) fameWindow.dispose();
        if (progressionTabGray != null) progressionTabGray.dispose();
        if (firstCashMiraWindow != null) firstCashMiraWindow.dispose();
        if (firstCashVip4Window != null) firstCashVip4Window.dispose();
        if (promotionWindow != null) promotionWindow.dispose();
        if (potentialWindow != null) potentialWindow.dispose();
        if (petWindow != null) petWindow.dispose();
        if (towerFloorsScreen != null) towerFloorsScreen.dispose();
        if (streetScreen != null) streetScreen.dispose();
        if (gmgScreen != null) gmgScreen.dispose();
        if (arenaScreen != null) arenaScreen.dispose();
        if (innScreen != null) innScreen.dispose();
        if (chapterWindow != null) chapterWindow.dispose();
        if (groupRunOverlay != null) groupRunOverlay.dispose();
        if (hallOfFameWindow != null) hallOfFameWindow.dispose();
        if (enemyInfoWindow != null) enemyInfoWindow.dispose();
        if (battleScene != null) battleScene.dispose();
        if (battleResultWindow != null) battleResultWindow.dispose();
        if (battleDefeatWindow != null) battleDefeatWindow.dispose();
        if (worldMapWindow != null) worldMapWindow.dispose();
        if (elementWindow != null) elementWindow.dispose();
        if (selectActorWindow != null) selectActorWindow.dispose();
        if (hudStage != null) hudStage.dispose();
        if (tabStage != null) tabStage.dispose();
        if (modulePopView != null) {
            // The module popup view is released rather than disposed.
            modulePopView.release();
        }
        if (windowStage != null) windowStage.dispose();
        if (chapterStage != null) chapterStage.dispose();
        if (batch != null) batch.dispose();
        if (assets != null) assets.dispose();
        if (partyWindow != null) partyWindow.dispose();
        if (talentStudyWindow != null) talentStudyWindow.dispose();
        if (manacatWindow != null) manacatWindow.dispose();
        if (dialogWindow != null) dialogWindow.dispose();
        if (userInfoWindow != null) userInfoWindow.dispose();
        // These windows are disposed only when the skin exists, and always before the skin itself.
        if (uiSkin != null) {
            if (namaiForgeWindow != null) namaiForgeWindow.dispose();
            if (fishingWindow != null) fishingWindow.dispose();
            if (luckyDiceWindow != null) luckyDiceWindow.dispose();
            uiSkin.dispose();
        }
        // The bootstrap is disposed last, after all UI that was built on it.
        if (bootstrap != null) bootstrap.dispose();
    }
}
