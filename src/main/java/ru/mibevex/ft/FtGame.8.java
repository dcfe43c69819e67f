package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Stage;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.panel.FunctionRowPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.MapButtonPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.QuickTaskPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.TopIconPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.UserInfoPanel;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.bag.BagWindow;
import ru.mibevex.ft.adapters.ui.module.beerfest.BeerFestWindow;
import ru.mibevex.ft.adapters.ui.module.boss.BossOverlay;
import ru.mibevex.ft.adapters.ui.module.classchange.ClassChangeWindow;
import ru.mibevex.ft.adapters.ui.module.darkworld.RelicMergeWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FameWindow;
import ru.mibevex.ft.adapters.ui.module.fame.PotentialWindow;
import ru.mibevex.ft.adapters.ui.module.fame.SlayerPromotionWindow;
import ru.mibevex.ft.adapters.ui.module.forge.ForgeTabWindow;
import ru.mibevex.ft.adapters.ui.module.gem.GemCombineWindow;
import ru.mibevex.ft.adapters.ui.module.gem.GemInlayWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderHud;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderResultPanel;
import ru.mibevex.ft.adapters.ui.module.identitycards.IdentityCardWindow;
import ru.mibevex.ft.adapters.ui.module.inherit.InheritWindow;
import ru.mibevex.ft.adapters.ui.module.institute.MagicStudyWindow;
import ru.mibevex.ft.adapters.ui.module.luckydice.LuckyDiceWindow;
import ru.mibevex.ft.adapters.ui.module.magic.ForgeWindow;
import ru.mibevex.ft.adapters.ui.module.magic.MagicWindow;
import ru.mibevex.ft.adapters.ui.module.magic.RuneWindow;
import ru.mibevex.ft.adapters.ui.module.namaiforge.NamaiForgeWindow;
import ru.mibevex.ft.adapters.ui.module.party.PartyWindow;
import ru.mibevex.ft.adapters.ui.module.pet.PetWindow;
import ru.mibevex.ft.adapters.ui.module.tavernpenalty.TavernPenaltyPanel;
import ru.mibevex.ft.adapters.ui.module.tavernpenalty.TavernPenaltyWindow;
import ru.mibevex.ft.adapters.ui.module.worldmap.WorldMapWindow;
import ru.mibevex.ft.adapters.ui.module.yao.YaoPlan;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.boundary.ui.HudActions;
import ru.mibevex.ft.domain.entity.Act1Screen;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.event.ServiceMessage;
import ru.mibevex.ft.domain.service.AfkEntry;
import ru.mibevex.ft.domain.service.GuildHallEntry;
import ru.mibevex.ft.domain.service.InheritPlan;
import ru.mibevex.ft.domain.service.InnPlan;
import ru.mibevex.ft.domain.service.NamaiEquipment;
import ru.mibevex.ft.initClient.ClientBootstrap;

public class FtGame extends ApplicationAdapter {

	private ClientBootstrap bootstrap;

	private WindowManager windows;
	private WindowManager tabs;
	private Stage tabStage;

	private UiSkin uiSkin;

	private BossOverlay bossOverlay;
	private GrinderHud grinderHud;
	private GrinderResultPanel grinderResult;
	private TopIconPanel topIconPanel;
	private UserInfoPanel userInfoPanel;
	private MapButtonPanel mapButtonPanel;
	private FunctionRowPanel functionRowPanel;
	private QuickTaskPanel quickTaskPanel;
	private TavernPenaltyPanel tavernPenaltyPanel;
	private TavernPenaltyWindow tavernPenaltyWindow;
	/**
	 * True once the penalty window has been auto-opened. It is reset only when the penalty and its
	 * request are both gone.
	 */
	private boolean tavernPenaltyShown;
	private boolean tavernPenaltyWorldReady;
	private WorldMapWindow worldMapWindow;
	private PartyWindow partyWindow;
	private PetWindow petWindow;
	private BagWindow bagWindow;
	private ForgeWindow forgeWindow;
	private RuneWindow runeWindow;
	private MagicWindow magicWindow;
	private MagicStudyWindow magicStudyWindow;
	private SlayerPromotionWindow promotionWindow;
	private PotentialWindow potentialWindow;
	private FameWindow fameWindow;
	private ClassChangeWindow classChangeWindow;
	private IdentityCardWindow identityCardWindow;
	private InheritWindow inheritWindow;
	private BeerFestWindow beerFestWindow;
	private RelicMergeWindow relicMergeWindow;
	private LuckyDiceWindow luckyDiceWindow;
	private NamaiForgeWindow namaiForgeWindow;
	private GemCombineWindow gemCombineWindow;
	private GemInlayWindow gemInlayWindow;
	private ShaderProgram progressionTabGray;
	private final GuildHallEntry guildHallEntry = new GuildHallEntry();
	private final AfkEntry afkEntry = new AfkEntry();
	/**
	 * Default tab keys, used by toggles before any tab has been opened.
	 */
	private String gemsLast = "gems";
	private String smithyLast = "smithy";

	private void notPorted(String module) {
		serviceMessage(module + " — этот модуль ещё не портирован.");
	}

	private void serviceMessage(String text) {
		bootstrap.bus().publish(new ServiceMessage(text));
	}

	private void closeUserInfo() {
		bootstrap.userInfo().close();
		tabs.hide("user-info");
	}

	private void closeVip() {
		bootstrap.vip().close();
		tabs.hide("vip");
	}

	/** Открывает модуль, куда ведёт совет Яо. */
	private void openYaoTarget(HudActions actions, YaoPlan.Target target) {
		switch (target) {
			case MAGIC -> actions.showModule("skill", "Магия");
			case STAR_KEYS -> actions.showModule("cloud", "Звёздные ключи");
			case STRENGTHEN -> actions.showModule("strength", "Усиление снаряжения");
			case PAYMENT -> actions.openPayment();
			case VITALITY -> actions.buyVit();
			case ACTIVITY -> actions.openActivity();
			case SAKURA -> actions.showModule("moneyTree", "Сакура");
			case MINE -> actions.showModule("gem", "Кристальная шахта");
			case MAGIC_SHOP -> actions.showModule("catch", "Лавка магокристаллов");
			case TOWER -> actions.showModule("tower", "Райская башня");
			case ARENA -> actions.showModule("sports", "Арена");
			case BOUNTY -> actions.showModule("aoyi", "Награда за голову");
			case GRINDER -> actions.joinGrinder();
		}
	}

	/** Открывает окно, соответствующее строке источника силы. */
	private void openFightSource(int index) {
		// Rows of the power-source list, from 0 to 8. Any other index is ignored.
		switch (index) {
			case 0 -> notPorted("Уровень персонажа");
			// The party row opens the training tab and needs module 8.
			case 1 -> {
				if (requireModule(8)) {
					openWindow("party", partyWindow);
					partyWindow.selectTab(true);
				}
			}
			case 2 -> showSmithy("smithy");
			case 3 -> showSmithy("smithy-enchant");
			case 4 -> showGems("gems");
			case 5 -> showStarKeys();
			case 6 -> openWindow("magic", magicWindow);
			case 7 -> openWindow("pet", petWindow);
			case 8 -> openWindow("institute", magicStudyWindow);
			default -> {
			}
		}
	}

	private void closeDarkWorldWindow() {
		bootstrap.darkWorldStatus().close();
		tabs.hide("darkworld");
	}

	private void closeSailWindow() {
		bootstrap.sail().close();
		tabs.hide("sail");
	}

	private void openWorldMapForDeparture() {
		closeOthers("world-map");
		// Map access is requested only when continent data is already present. The departure view
		// is shown either way.
		if (worldMapWindow.hasContinents()) {
			bootstrap.globalMap().requestAccess();
		}
		worldMapWindow.showDeparture();
		worldMapWindow.setPosition(0f, 0f);
		windows.show("world-map", worldMapWindow);
		layoutWindows();
	}

	private void enterDarkWorld() {
		// Entering costs stamina, so it goes through a confirmation. The status window closes only
		// after the player accepts.
		confirm("DARK_WORLD_ENTRY",
				"Войти в Тёмный мир за 5 выносливости?",
				() -> {
					bootstrap.darkWorld().enter();
					closeDarkWorldWindow();
				});
	}

	private void openRelicMerge() {
		closeDarkWorldWindow();
		openWindow("relicmerge", relicMergeWindow);
	}

	/**
	 * Does nothing, without a message, when the dice event is disabled or the Namai forge is busy.
	 */
	private void openLuckyDice() {
		if (!bootstrap.luckyDice().state().enabled()) {
			return;
		}
		if (namaiForgeWindow != null && namaiForgeWindow.busy()) {
			return;
		}
		closeOthers("luckydice");
		luckyDiceWindow.setPosition(0f, 0f);
		// Runs once the window is shown. The avatar id falls back to 0 when the player's own map
		// actor is unknown.
		windows.show("luckydice", luckyDiceWindow, () -> {
			var self = bootstrap.mapRepository().self();
			luckyDiceWindow.opened(self == null ? 0 : self.avatarId());
			bootstrap.luckyDice().refresh();
		});
	}

	private void openBeerFest() {
		bootstrap.beerFest().open();
		beerFestWindow.opened();
		openWindow("beerfest", beerFestWindow);
	}

	/**
	 * A non-null refusal from the partner list blocks opening and is shown as an alert. Inherit
	 * state is reset before the window opens, so no earlier selection carries over.
	 */
	private void openInherit(Item item) {
		String reason = InheritPlan.openRefusal(bootstrap.party().partners());
		if (reason != null) {
			alert(reason);
			return;
		}
		bootstrap.inherit().reset();
		inheritWindow.open(item);
		openWindow("inherit", inheritWindow);
	}

	private void openClassChange() {
		bootstrap.classChange().open();
		// Stays -1 when no partner is flagged as the player. The first flagged partner wins.
		int mageId = -1;
		for (Partner partner : bootstrap.party().partners()) {
			if (partner.self()) {
				mageId = partner.mageId();
				break;
			}
		}
		classChangeWindow.show(mageId);
		openWindow("classchange", classChangeWindow);
	}

	private void openIdentityCard(Item item) {
		// Stays -1 when no partner is flagged as the player. The name is empty when no actor is
		// selected.
		int mainMageId = -1;
		for (Partner partner : bootstrap.party().partners()) {
			if (partner.self()) {
				mainMageId = partner.mageId();
				break;
			}
		}
		ActorInfo self = bootstrap.actorRepository().selected();
		identityCardWindow.show(item, self == null ? "" : self.name(), mainMageId);
		openWindow("identity-cards", identityCardWindow);
	}

	/**
	 * Each act 1 screen is closed with its own checkpoint before its tab is hidden.
	 */
	private void closeAct1() {
		hideAct1("act1-exchange", Act1Screen.EXCHANGE);
		hideAct1("act1-fight", Act1Screen.CHAPTER_FIGHTS);
		hideAct1("act1", Act1Screen.CHAPTER_MAP);
	}

	private void closeTeam() {
		tabs.hide("team");
		bootstrap.team().close();
	}

	private void hideAct1(String key, Act1Screen checkpoint) {
		bootstrap.act1().close(checkpoint);
		tabs.hide(key);
	}

	private void closeSakura() {
		bootstrap.tree().close();
		tabs.hide("sakura");
	}

	private void raiseBag() {
		openWindow("bag", bagWindow);
	}

	/**
	 * Forge, runes and magic share one slot, so opening one hides the other two. Magic has no
	 * module gate.
	 */
	private void showForge() {
		if (!requireModule(25)) {
			return;
		}
		tabs.hide("magic");
		tabs.hide("magic-runes");
		openWindow("magic-forge", forgeWindow);
	}

	private void showRunes() {
		if (!requireModule(53)) {
			return;
		}
		tabs.hide("magic");
		tabs.hide("magic-forge");
		openWindow("magic-runes", runeWindow);
	}

	private void showMagic() {
		tabs.hide("magic-forge");
		tabs.hide("magic-runes");
		openWindow("magic", magicWindow);
	}

	/**
	 * Uses the same module 53 gate as the runes tab.
	 */
	private void showEdolas() {
		if (requireModule(53)) {
			bootstrap.act1().open();
		}
	}

	private void showPromotion() {
		if (requireModule(50)) {
			openWindow("promotion", promotionWindow);
		}
	}

	private void showPotential() {
		if (requireModule(51)) {
			openWindow("potential", potentialWindow);
		}
	}

	/** Обновляет замки вкладок магии, рун и тренировки по открытости модулей. */
	private void refreshProgressionTabs() {
		String forgeLock = moduleLockText(25);
		String runeLock = moduleLockText(53);
		magicWindow.refreshTabLocks(progressionTabGray, forgeLock, runeLock);
		forgeWindow.refreshTabLocks(progressionTabGray, runeLock);
		runeWindow.refreshTabLocks(progressionTabGray, forgeLock);
		partyWindow.refreshTrainingLock(progressionTabGray, moduleLockText(8));
		fameWindow.refreshTabs();
	}

	/** {@code null} ⇒ открыто. */
	private String moduleLockText(int moduleId) {
		if (bootstrap.functions().moduleOpen(moduleId)) {
			return null;
		}
		MissionInfo nextMission = bootstrap.gameData().missionOpeningModule(moduleId);
		if (nextMission != null && !nextMission.name().isEmpty()) {
			return InnPlan.lockedText(nextMission.name());
		}
		String reason = bootstrap.gameData().moduleLockText(moduleId);
		return reason.isEmpty() ? InnPlan.lockedText("") : reason;
	}

	/** Заблокированный модуль показывает причину вместо ничего-не-делания. */
	private boolean requireModule(int moduleId) {
		String lock = moduleLockText(moduleId);
		if (lock == null) {
			return true;
		}
		alert(lock);
		return false;
	}

	/**
	 * Auto-opens the tavern penalty window at most once per penalty. The window and panel are
	 * refreshed first, so they show current data even when nothing is opened.
	 */
	private void refreshTavernPenalty() {
		if (tavernPenaltyWindow == null || tavernPenaltyPanel == null) {
			return;
		}
		tavernPenaltyWindow.refresh();
		tavernPenaltyPanel.restore();
		// With no active penalty and no pending request, the window is hidden and the shown flag
		// is cleared, so the next penalty can open it again.
		if (!bootstrap.tavernPenalty().active() && bootstrap.tavernPenalty().request() == null) {
			tabs.hide("tavern-penalty");
			tavernPenaltyShown = false;
			return;
		}
		if (tabs.isVisible("tavern-penalty")) {
			tavernPenaltyWindow.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
		}
		// Auto-opening waits until the world is ready and the penalty service is connected, and is
		// skipped if the window was already shown for this penalty.
		if (!tavernPenaltyWorldReady || tavernPenaltyShown || !bootstrap.tavernPenalty().connected()) {
			return;
		}
		if (!bootstrap.tavernPenalty().active() && bootstrap.tavernPenalty().request() == null) {
			return;
		}
		// The window never pops up over a battle, a battle result, an open confirmation or a busy
		// Namai forge. A later refresh tries again because the shown flag is still false.
		if (windows.isVisible("battle") || windows.isVisible("battle-result")
				|| tabs.isVisible("confirm")
				|| (namaiForgeWindow != null && namaiForgeWindow.busy())) {
			return;
		}
		// The flag is set before opening so that a refresh during opening does not open the window
		// a second time.
		tavernPenaltyShown = true;
		openWindow("tavern-penalty", tavernPenaltyWindow);
	}

	/** {@code null}, если предмет не относится к снаряжению Намаи. */
	private NamaiForgeTarget namaiForgeTarget(Partner owner, Item item) {
		if (owner == null || item == null || !NamaiEquipment.isNamai(item.itemId())) {
			return null;
		}
		return new NamaiForgeTarget(bootstrap.mapRepository().currentMapId(), owner.roleId(),
				NamaiEquipment.expectedSlot(item.itemId()), item.itemId(), item.level());
	}

	private ForgeTabWindow.Tabs smithyTabs() {
		return new ForgeTabWindow.Tabs() {

			@Override
			public void showStrengthen() {
				showSmithy("smithy");
			}

			@Override
			public void showForge() {
				showSmithy("smithy-forge");
			}

			@Override
			public void showEnchant() {
				showSmithy("smithy-enchant");
			}
		};
	}

	/** Модули кузницы: 9 — усиление, 19 — ковка, 38 — зачарование. */
	private boolean showSmithy(String key) {
		int module = 9;
		if ("smithy-forge".equals(key)) {
			module = 19;
		} else if ("smithy-enchant".equals(key)) {
			module = 38;
		}
		if (!requireModule(module)) {
			return false;
		}
		// The last tab is remembered only after its lock check passes, so toggling reopens a tab
		// the player could open.
		smithyLast = key;
		// Only one smithy tab stays open. Every tab except the requested one is hidden or closed.
		if (!"smithy".equals(key)) {
			tabs.hide("smithy");
		}
		if (!"smithy-forge".equals(key)) {
			closeWindow("smithy-forge");
		}
		if (!"smithy-enchant".equals(key)) {
			tabs.hide("smithy-enchant");
		}
		openWindow(key, smithyWindow(key));
		smithyWindow(key).center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
		return true;
	}

	private void toggleSmithy() {
		if (tabs.isVisible("smithy") || tabs.isVisible("smithy-forge") || tabs.isVisible("smithy-enchant")) {
			closeWindow("smithy");
		} else {
			showSmithy(smithyLast);
		}
	}

	/**
	 * Module 52 gates both tabs. Any key other than "gems" opens the combine window.
	 */
	private boolean showGems(String key) {
		if (!requireModule(52)) {
			return false;
		}
		gemsLast = key;
		tabs.hide("gems".equals(key) ? "gems-combine" : "gems");
		PackWindow target = "gems".equals(key) ? gemInlayWindow : gemCombineWindow;
		// Only the inlay window is told it is being shown, and this happens before it opens.
		if (target == gemInlayWindow) {
			gemInlayWindow.onShown();
		}
		openWindow(key, target);
		target.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
		return true;
	}

	private void requestAfk() {
		afkEntry.request(new AfkEntry.Host() {

			@Override
			public int mapId() {
				return bootstrap.mapRepository().currentMapId();
			}

			@Override
			public String actorId() {
				return ownActorId();
			}

			// A confirmation in either window manager counts as open.
			@Override
			public boolean confirmationOpen() {
				return tabs.isVisible("confirm") || windows.isVisible("confirm");
			}

			// Global map 1 is the one checked for Alakitasia.
			@Override
			public boolean inAlakitasia(int mapId) {
				return GuildHallEntry.inAlakitasia(bootstrap.globalMapRepository().globalMap(1), mapId);
			}

			@Override
			public void confirm(String text, Runnable accept, Runnable reject) {
				ConfirmWindow window = ConfirmWindow.mandatory(uiSkin, text,
						accept, reject, () -> tabs.hide("confirm"));
				tabs.showModal("confirm", window);
				window.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
			}

			@Override
			public void send() {
				bootstrap.afk().toggle();
			}
		});
	}

	private void enterGuildHall() {
		enterGuildHall(null);
	}

	private void enterGuildHall(Runnable result) {
		guildHallEntry.request(new GuildHallEntry.Host() {

			@Override
			public GuildHallEntry.State current() {
				return new GuildHallEntry.State(bootstrap.mapRepository().currentMapId(), ownActorId(),
						bootstrap.guild().myGuild(),
						windows.isVisible("battle") || bootstrap.chapters().open());
			}

			@Override
			public boolean confirmationOpen() {
				return tabs.isVisible("confirm") || windows.isVisible("confirm");
			}

			@Override
			public boolean inAlakitasia(int mapId) {
				return GuildHallEntry.inAlakitasia(bootstrap.globalMapRepository().globalMap(1), mapId);
			}

			@Override
			public void confirm(String text, Runnable accept, Runnable reject) {
				ConfirmWindow window = ConfirmWindow.mandatory(uiSkin, text,
						accept, reject, () -> tabs.hide("confirm"));
				tabs.showModal("confirm", window);
				window.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
			}

			@Override
			public void send() {
				bootstrap.guild().enterHall();
			}

			@Override
			public void onDispatched() {
				if (result != null) {
					result.run();
				}
			}

			@Override
			public void refuse(String text) {
				if (bootstrap.guild().myGuild() == null) {
					showGuild("guild-list");
				} else {
					alert(text);
				}
			}
		});
	}

	/**
	 * On a boss map the top, map-button and quick-task panels are hidden. Leaving the map only
	 * hides the overlay.
	 */
	private void showBossScreen() {
		boolean bossMap = bootstrap.boss().onBossMap();
		if (bossMap) {
			topIconPanel.setVisible(false);
			mapButtonPanel.setVisible(false);
			quickTaskPanel.setVisible(false);
			bossOverlay.show(bootstrap.boss().mapState(), bootstrap.boss().vitals(),
					bootstrap.boss().self(), bootstrap.boss().auto());
		}
		bossOverlay.setVisible(bossMap);
	}

	private void showGrinderScreen() {
		boolean grinderMap = bootstrap.grinder().onGrinderMap();
		// The grinder result panel is hidden on every call, whether or not the player is on the
		// grinder map.
		grinderResult.setVisible(false);
		if (grinderMap) {
			topIconPanel.setVisible(false);
			functionRowPanel.setVisible(false);
			mapButtonPanel.setVisible(false);
			quickTaskPanel.setVisible(false);
			userInfoPanel.setVisible(false);
			var self = bootstrap.mapRepository().self();
			// Role 0 is used when the player's own map actor is unknown.
			grinderHud.role(self != null ? self.roleId() : 0);
			grinderHud.show();
		} else {
			// Off the grinder map the HUD state is reset and the grinder window is closed.
			grinderHud.reset();
			windows.hide("grinder");
		}
		grinderHud.setVisible(grinderMap);
	}


}
