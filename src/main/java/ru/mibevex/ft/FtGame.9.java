package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import java.util.Collections;
import ru.mibevex.ft.adapters.audio.GameMusic;
import ru.mibevex.ft.adapters.platform.MemoryConfirmFlagStore;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.effect.HudEffects;
import ru.mibevex.ft.adapters.ui.hud.panel.FunctionRowPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.MapButtonPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ProgressPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.QuickTaskPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.TopIconPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.UserInfoPanel;
import ru.mibevex.ft.adapters.ui.module.actor.CreateActorWindow;
import ru.mibevex.ft.adapters.ui.module.actor.SelectActorWindow;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmPolicy;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.alert.PopAlertWindow;
import ru.mibevex.ft.adapters.ui.module.element.ElementWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EnchantWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EquipForgeWindow;
import ru.mibevex.ft.adapters.ui.module.forge.ForgeTabWindow;
import ru.mibevex.ft.adapters.ui.module.forge.StrengthenWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderWindowSelection;
import ru.mibevex.ft.adapters.ui.module.guild.GuildBuildWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildHallDecoration;
import ru.mibevex.ft.adapters.ui.module.guild.GuildHallOverlay;
import ru.mibevex.ft.adapters.ui.module.guild.GuildInfoWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildListWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildPartyPlate;
import ru.mibevex.ft.adapters.ui.module.login.RegisterWindow;
import ru.mibevex.ft.adapters.ui.module.settings.HudSettingsWindow;
import ru.mibevex.ft.adapters.ui.module.siege.SiegeHud;
import ru.mibevex.ft.adapters.ui.module.solar.SolarDifficultyWindow;
import ru.mibevex.ft.adapters.ui.module.solar.SolarMindWindow;
import ru.mibevex.ft.adapters.ui.module.solar.SolarTrialArt;
import ru.mibevex.ft.adapters.ui.module.starkey.TurntableWindow;
import ru.mibevex.ft.adapters.ui.scene.MapScene;
import ru.mibevex.ft.adapters.ui.scene.SceneUpscale;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.adapters.ui.window.UiFrameStage;
import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.boundary.platform.DisplayMode;
import ru.mibevex.ft.boundary.platform.DisplaySettings;
import ru.mibevex.ft.domain.entity.FirstCashGift;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.SolarMinefield;
import ru.mibevex.ft.domain.entity.SolarTrialSnapshot;
import ru.mibevex.ft.domain.service.GuildPlan;
import ru.mibevex.ft.initClient.ClientBootstrap;

public class FtGame extends ApplicationAdapter {

  private ClientBootstrap bootstrap;

  private Stage tabStage;
  private UiFrameStage windowStage;
  private UiSkin uiSkin;
  private WindowManager tabs;
  private WindowManager windows;

  private RegisterWindow registerWindow;
  private SelectActorWindow selectActorWindow;
  private CreateActorWindow createActorWindow;
  private GameMusic music;
  private MapScene mapScene;
  private SceneUpscale sceneUpscale;
  private HudEffects hudEffects;
  private SiegeHud siegeHud;
  private UserInfoPanel userInfoPanel;
  private TopIconPanel topIconPanel;
  private ProgressPanel progressPanel;
  private FunctionRowPanel functionRowPanel;
  private MapButtonPanel mapButtonPanel;
  private QuickTaskPanel quickTaskPanel;
  private PopAlertWindow alertWindow;
  private final ConfirmPolicy confirmPolicy = new ConfirmPolicy(new MemoryConfirmFlagStore());
  private EquipForgeWindow equipForgeWindow;
  private StrengthenWindow strengthenWindow;
  private EnchantWindow enchantWindow;
  /**
   * Tab key reopened by toggleGems; starts as "gems".
   */
  private String gemsLast = "gems";
  private final GrinderWindowSelection<PackWindow> grinderWindowSelection = new GrinderWindowSelection<>();
  private GuildInfoWindow guildInfoWindow;
  private GuildListWindow guildListWindow;
  private GuildBuildWindow guildBuildWindow;
  private GuildHallOverlay guildHallOverlay;
  private GuildPartyPlate guildPartyPlate;
  private GuildHallDecoration guildHallDecoration;

  private final DisplaySettings displaySettings;
  private HudSettingsWindow hudSettingsWindow;

  private SolarTrialArt solarTrialArt;
  private SolarDifficultyWindow solarDifficultyWindow;
  private SolarMindWindow solarMindWindow;

  private SolarMinefield shownSolarBoard;
  private SolarTrialSnapshot solarTrialResult;
  /**
   * Wall-clock millis from System.currentTimeMillis, compared in updateSolarTrials.
   */
  private long showSolarResultAt;
  private TurntableWindow turntableWindow;
  private ElementWindow elementWindow;

  /**
   * The HUD panels are hidden only when entering a siege map. Leaving one does not show them again
   * here.
   */
  private void showSiegeScreen() {
    boolean siege = bootstrap.siege().onSiegeMap();
    if (siege) {
      topIconPanel.setVisible(false);
      functionRowPanel.setVisible(false);
      mapButtonPanel.setVisible(false);
      quickTaskPanel.setVisible(false);
      siegeHud.show();
    } else siegeHud.reset();
    siegeHud.setVisible(siege);
    userInfoPanel.battlefield(siege);
    progressPanel.battlefield(siege);
    mapScene.gray(siegeGray());
  }

  /**
   * Gray only on a siege map while a death cooldown end time is set (greater than 0).
   */
  private boolean siegeGray() {
    return bootstrap.siege().onSiegeMap() && bootstrap.siege().deathCdEndsAt() > 0;
  }

  /**
   * Returns 0 when no player actor is on the map.
   */
  private int selfRoleId() {
    MapActor self = bootstrap.mapRepository().self();
    return self == null ? 0 : self.roleId();
  }

  /**
   * Other windows are closed first. refresh runs before each show and is also handed to the
   * manager.
   */
  private void showGrinderWindow(PackWindow window, Runnable refresh) {
    closeOthers("grinder");
    grinderWindowSelection.show(window,
        () -> windows.hide("grinder"),
        () -> {
          refresh.run();
          windows.show("grinder", window, refresh);
        });
  }

  /**
   * Turns both actors toward each other. If either is missing, nothing happens. With equal x,
   * attackerRight is false, so the attacker faces right and the defender faces left.
   */
  private void grinderStrike(String attackerId, String defenderId) {
    MapActor attacker = bootstrap.mapRepository().find(attackerId);
    MapActor defender = bootstrap.mapRepository().find(defenderId);
    if (attacker == null || defender == null) return;
    boolean attackerRight = attacker.x() > defender.x();
    attacker.facingLeft(attackerRight);
    defender.facingLeft(!attackerRight);
    attacker.strike();
    defender.strike();
  }

  /**
   * strikeShown is reported even when the actor is missing or the amount is not positive. Only
   * positive damage is drawn.
   */
  private void grinderDamage(String actorId, long amount) {
    bootstrap.grinder().strikeShown(actorId);
    MapActor actor = bootstrap.mapRepository().find(actorId);
    if (actor == null || amount <= 0) return;
    mapScene.showDamage(actor.x(), actor.y(), amount);
  }

  /**
   * When the dead actor is the player, it stays in the repository and only deathSeen is recorded.
   * Other actors are removed. The effect reads the position first, so it must run before
   * removeActor.
   */
  private void grinderDied(String actorId) {
    MapActor self = bootstrap.mapRepository().self();
    MapActor dead = self != null && self.actorId().equals(actorId)
        ? self : bootstrap.mapRepository().find(actorId);
    if (dead != null) mapScene.playEffect(78, dead.x(), dead.y());
    if (self != null && self.actorId().equals(actorId)) bootstrap.grinder().deathSeen();
    else bootstrap.mapRepository().removeActor(actorId);
  }

  private void playMapMusic(int instanceId) {
    InstanceInfo instance = bootstrap.gameData().instance(instanceId);
    if (instance != null) playBattleMapMusic(instance.map());
  }

  private void playBattleMapMusic(int mapId) {
    MapConfig map = bootstrap.gameData().map(mapId);
    if (map != null) music.play(map.music());
  }

  /**
   * Map 10000 counts as the hall. Outside it, the NPC substitute and the middle decoration are
   * cleared with null. Panels are hidden only inside, and the hall button shows only outside.
   */
  private void showGuildHall(int mapId) {
    boolean hall = mapId == 10000;
    guildPartyPlate.map(mapId);
    if (hall) {
      topIconPanel.setVisible(false);
      mapButtonPanel.setVisible(false);
    }
    guildHallOverlay.setVisible(hall);
    guildHallOverlay.resetHover();
    guildInfoWindow.showHallButton(!hall);
    mapScene.npcSubstitute(hall ? this::hallNpc : null);
    mapScene.midDecoration(hall ? guildHallDecoration : null);
  }

  private MapNpc hallNpc(MapNpc npc) {
    return GuildPlan.hallNpc(npc, bootstrap.guild().myGuild(),
        bootstrap.guild().strongest(), bootstrap.gameData());
  }

  /**
   * Without a guild, "guild" opens "guild-list" instead. "guild" lives in windows and the other
   * two keys in tabs, so each one is hidden through its own manager.
   */
  private void showGuild(String key) {
    if ("guild".equals(key) && bootstrap.guild().myGuild() == null) key = "guild-list";
    String[] ss = {"guild","guild-list","guild-build"};
    for (int i = 0; i < 3; i++) {
      String other = ss[i];
      if (!other.equals(key)) {
        if ("guild".equals(other)) windows.hide(other); else tabs.hide(other);
      }
    }
    PackWindow window = "guild-list".equals(key) ? guildListWindow
        : "guild-build".equals(key) ? guildBuildWindow : guildInfoWindow;
    // onShown runs before openWindow so the window is filled when it appears.
    if ("guild-list".equals(key)) guildListWindow.onShown();
    else if ("guild-build".equals(key)) guildBuildWindow.onShown();
    else guildInfoWindow.onShown();
    openWindow(key, window);
    // Only the tab windows are re-centered on tabStage.
    if (!"guild".equals(key)) {
      window.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
    }
  }

  /**
   * A player with a guild always enters the hall. This never toggles a window closed.
   */
  private void toggleGuild() {
    if (bootstrap.guild().myGuild() != null) enterGuildHall();
    else if (windows.isVisible("guild") || tabs.isVisible("guild-list")
        || tabs.isVisible("guild-build")) closeWindow("guild");
    else showGuild("guild-list");
  }

  /**
   * Either gems tab counts as open and is closed through "gems". Reopening uses gemsLast.
   */
  private void toggleGems() {
    if (tabs.isVisible("gems") || tabs.isVisible("gems-combine")) closeWindow("gems");
    else showGems(gemsLast);
  }

  private void toggleElement() {
    if (windows.isVisible("element")) windows.hide("element");
    else showElement();
  }

  private void showElement() {
    closeOthers("element");
    elementWindow.setPosition(0, 0);
    windows.show("element", elementWindow);
  }

  /**
   * The login and server windows are hidden before actor selection opens.
   */
  private void showSelectActor() {
    windows.hide("login");
    windows.hide("servers");
    selectActorWindow.setPosition(0, 0);
    windows.show("select-actor", selectActorWindow);
  }

  /**
   * The form is reset on every open, so earlier input is not kept.
   */
  private void showCreateActor() {
    createActorWindow.reset();
    createActorWindow.setPosition(0, 0);
    windows.show("create-actor", createActorWindow);
  }

  private void toggleStarKeys() {
    if (windows.isVisible("star-keys")) windows.hide("star-keys");
    else showStarKeys();
  }

  private void showStarKeys() {
    closeOthers("star-keys");
    turntableWindow.setPosition(0, 0);
    windows.show("star-keys", turntableWindow);
  }

  private void confirmOverScreen(String text, Runnable onYes) {
    confirmOverScreen(null, text, onYes);
  }

  /**
   * A null onYes turns this into a plain alert. When the policy does not ask for this key, onYes
   * runs at once, before this method returns. The two-argument form passes a null key.
   */
  private void confirmOverScreen(String key, String text, Runnable onYes) {
    if (onYes == null) {
      alert(text);
      return;
    }
    if (!confirmPolicy.asks(key)) {
      onYes.run();
      return;
    }
    ConfirmWindow window = new ConfirmWindow(uiSkin, confirmPolicy, key, text, onYes,
        () -> windows.hide("confirm"));
    windows.showModal("confirm", window);
    // Confirms are centered on windowStage, unlike guild tabs, which use tabStage.
    window.center(windowStage.getViewport().getWorldWidth(), windowStage.getViewport().getWorldHeight());
  }

  /**
   * Any key other than "smithy-forge" and "smithy-enchant" falls back to strengthenWindow.
   */
  private ForgeTabWindow smithyWindow(String key) {
    if ("smithy-forge".equals(key)) return equipForgeWindow;
    return "smithy-enchant".equals(key) ? enchantWindow : strengthenWindow;
  }

  /**
   * Handled keys return true so libGDX stops passing them on. Every other key returns false.
   */
  private InputAdapter hotkeys() {
    return new InputAdapter() {
      @Override
      public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.F10) {
          Gdx.app.log("scene", "\u0432\u044b\u0432\u043e\u0434 \u0441\u0446\u0435\u043d\u044b: " + sceneUpscale.nextMode());
          return true;
        }
        if (keycode == Input.Keys.F11) {
          // When display settings are supported, the mode is flipped there and the settings window
          // is refreshed to match. Otherwise the window is toggled directly, between 1250x650 and
          // fullscreen at the current display mode.
          if (displaySettings.supported()) {
            displaySettings.mode(displaySettings.mode() == DisplayMode.WINDOWED
                ? DisplayMode.FULLSCREEN : DisplayMode.WINDOWED);
            hudSettingsWindow.refresh();
          } else if (Gdx.graphics.isFullscreen()) Gdx.graphics.setWindowedMode(1250, 650);
          else Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
          return true;
        }
        return false;
      }
    };
  }

  private void showRegister() {
    windows.hide("login");
    windows.show("register", registerWindow);
    layoutWindows();
  }

  /**
   * The item effect shows only when its config exists. The chat line is picked by comparing itemId
   * with the items of gifts 100 and 101. A missing gift config falls through to the last text.
   */
  private void showFirstCashGift(int itemId) {
    ItemConfig config = bootstrap.gameData().item(itemId);
    if (config != null) hudEffects.showItems(Collections.singletonList(
        new Item(0, itemId, 1, 0, 0, new int[0], new int[0], 0, config)));
    FirstCashGift mira = bootstrap.gameData().firstCashGift(100);
    FirstCashGift vip4 = bootstrap.gameData().firstCashGift(101);
    bootstrap.chat().addSystemLine(mira != null && itemId == mira.itemId()
        ? "\u0412\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u0438 \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u0443\u043b\u0443\u0447\u0448\u0435\u043d\u0438\u044f \u0414\u0443\u0448\u0438 \u0421\u0430\u0442\u0430\u043d\u044b \u041c\u0438\u0440\u0430\u0434\u0436\u0435\u0439\u043d, \u043f\u0440\u0435\u0442\u0435\u043d\u0437\u0438\u044f \u0438\u0437 \u0432\u0430\u0448\u0435\u0433\u043e \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u0433\u043e \u044f\u0449\u0438\u043a\u0430."
        : vip4 != null && itemId == vip4.itemId()
        ? "\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u043f\u043e\u0434\u0430\u0440\u043e\u043a \u0438\u0437 \u0441\u0432\u043e\u0435\u0433\u043e \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u0433\u043e \u044f\u0449\u0438\u043a\u0430, \u0435\u0433\u043e \u043c\u043e\u0436\u043d\u043e \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u0434\u043b\u044f \u0443\u043b\u0443\u0447\u0448\u0435\u043d\u0438\u044f \u041c\u0438\u0440\u044b \u0434\u043e \u0440\u0430\u043d\u0433\u0430 S \u0432 \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441\u0435 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f."
        : "\u0412\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u0438 \u043f\u043e\u0434\u0430\u0440\u043e\u0447\u043d\u044b\u0439 \u043f\u0430\u043a\u0435\u0442 \u00ab\u041f\u0435\u0440\u0432\u043e\u0435 \u043f\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435\u00bb, \u043f\u0430\u043a\u0435\u0442 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d \u043d\u0430 \u0432\u0430\u0448 \u043f\u043e\u0447\u0442\u043e\u0432\u044b\u0439 \u044f\u0449\u0438\u043a!");
  }

  private void openSolarTarget(int bid) {
    // Bid 0 acts only on map 32104, and a positive bid only on map 32139. Any other pairing does
    // nothing.
    if (bid == 0 && mapScene.currentMapId() == 32104) {
      confirm("\u0412\u044b \u0445\u043e\u0442\u0438\u0442\u0435 \u043f\u043e\u043f\u0430\u0441\u0442\u044c \u0432 \u043a\u043e\u043c\u043d\u0430\u0442\u0443 \u0441 \u0438\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u044f\u043c\u0438?",
          bootstrap.solarTrials()::enter);
    } else if (bid > 0 && mapScene.currentMapId() == 32139) {
      // A fresh difficulty window is built per bid. closeSolarDifficulty drops the reference
      // again.
      solarDifficultyWindow = new SolarDifficultyWindow(uiSkin, solarTrialArt, bid,
          mode -> bootstrap.solarTrials().start(bid, mode), this::closeSolarDifficulty);
      windows.showModal("solar-difficulty", solarDifficultyWindow);
      layoutWindows();
    }
  }

  private void leaveSolarTrial() {
    int map = mapScene.currentMapId();
    SolarTrialSnapshot state = bootstrap.solarTrials().stateOnMap();
    // && binds tighter than ||: this leaves at once on map 32139, or when the stored state has
    // event 4. Everywhere else it asks first.
    if (map == 32139 || state != null && state.event == 4) {
      bootstrap.solarTrials().leave();
    } else confirmOverScreen("\u0421\u0434\u0430\u0442\u044c\u0441\u044f \u0438 \u0432\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u0432 \u0437\u0430\u043b \u0438\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u0439?",
        bootstrap.solarTrials()::leave);
  }

  /**
   * A notice with event 4 is a trial result and is stored for updateSolarTrials. Its status 2 is
   * dropped. Trial 3 with status 1 is held for 720 ms. Every other result shows on the next
   * update.
   */
  private void solarTrialNotice(SolarTrialSnapshot notice) {
    if (notice.event == 4) {
      if (notice.status == 2) return;
      solarTrialResult = notice;
      showSolarResultAt = System.currentTimeMillis()
          + (notice.trial == 3 && notice.status == 1 ? 720 : 0);
      return;
    }
    // Notices with any other event only produce an alert. Statuses other than 2, 3 and 4 share the
    // default text.
    switch (notice.status) {
      case 2:
        alert("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u044d\u043d\u0435\u0440\u0433\u0438\u0438 \u0434\u043b\u044f \u0438\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u044f.");
        break;
      case 3:
        alert("\u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u043b \u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u0441\u0430\u043f\u0451\u0440\u0430.");
        break;
      case 4:
        alert("\u0418\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u044f \u043f\u0438\u0440\u0430\u043c\u0438\u0434\u044b \u0441\u0435\u0439\u0447\u0430\u0441 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b.");
        break;
      default:
        alert("\u0421\u0435\u0439\u0447\u0430\u0441 \u044d\u0442\u043e \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e.");
        break;
    }
  }

  /**
   * Polls the trial state once per frame. The board is compared by reference, so a new field
   * object always rebuilds the window. The swap waits while the map is loading. When the board
   * becomes null, the old window is closed and nothing replaces it.
   */
  private void updateSolarTrials() {
    long now = System.currentTimeMillis();
    bootstrap.solarTrials().update(now);
    SolarMinefield board = bootstrap.solarTrials().field();
    if (board != shownSolarBoard && !mapScene.isLoading()) {
      windows.hide("solar-mind");
      shownSolarBoard = board;
      solarMindWindow = null;
      if (board != null) {
        solarMindWindow = new SolarMindWindow(uiSkin, solarTrialArt,
            bootstrap.solarTrials(), board, this::leaveSolarTrial);
        windows.showModal("solar-mind", solarMindWindow);
        layoutWindows();
      }
    }
    // A pending result waits for its time and for the "battle" window to close. It is cleared
    // before the alert, so it shows only once.
    if (solarTrialResult != null && now >= showSolarResultAt
        && !windows.isVisible("battle")) {
      int status = solarTrialResult.status;
      solarTrialResult = null;
      alert(status == 0
          ? "\u0418\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e. \u041f\u043e\u043b\u0443\u0447\u0435\u043d \u0431\u0430\u0444 \u043d\u0430 6 \u0447\u0430\u0441\u043e\u0432."
          : "\u0418\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u0435 \u043d\u0435 \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u043e.");
    }
  }

  private void closeSolarDifficulty() {
    windows.hide("solar-difficulty");
    solarDifficultyWindow = null;
  }

  /**
   * Clearing shownSolarBoard makes the next update reopen the mind window if a field still exists.
   * Any pending result alert is discarded.
   */
  private void closeSolarWindows() {
    closeSolarDifficulty();
    windows.hide("solar-mind");
    solarMindWindow = null;
    shownSolarBoard = null;
    solarTrialResult = null;
  }

  /**
   * One shared alert window is reused. A new message replaces the text of one already shown.
   */
  private void alert(String text) {
    alertWindow.message(text);
    windows.showModal("alert", alertWindow);
    layoutWindows();
  }

  private void confirm(String text, Runnable onYes) {
    confirm(null, text, onYes);
  }

}
