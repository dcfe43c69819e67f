package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import ru.mibevex.ft.adapters.platform.MemoryConfirmFlagStore;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.achievements.AchievementPopView;
import ru.mibevex.ft.adapters.ui.module.achievements.AchievementWindow;
import ru.mibevex.ft.adapters.ui.module.activity.ActivityWindow;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmPolicy;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.alert.PopAlertWindow;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaRankScreen;
import ru.mibevex.ft.adapters.ui.module.bag.AmountWindow;
import ru.mibevex.ft.adapters.ui.module.battle.BattleDefeatWindow;
import ru.mibevex.ft.adapters.ui.module.battle.BattleResultWindow;
import ru.mibevex.ft.adapters.ui.module.beerfest.BeerFestWindow;
import ru.mibevex.ft.adapters.ui.module.bounty.BountyWindow;
import ru.mibevex.ft.adapters.ui.module.caravan.CaravanWindow;
import ru.mibevex.ft.adapters.ui.module.cdkey.CdKeyWindow;
import ru.mibevex.ft.adapters.ui.module.classchange.ClassChangeWindow;
import ru.mibevex.ft.adapters.ui.module.crystalshop.CrystalShopWindow;
import ru.mibevex.ft.adapters.ui.module.darkworld.DarkWorldWindow;
import ru.mibevex.ft.adapters.ui.module.darkworld.RelicMergeWindow;
import ru.mibevex.ft.adapters.ui.module.dragon.DragonWindow;
import ru.mibevex.ft.adapters.ui.module.edolas.Act1FightWindow;
import ru.mibevex.ft.adapters.ui.module.edolas.Act1Window;
import ru.mibevex.ft.adapters.ui.module.elite.EliteWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FameWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FightSlotsPopup;
import ru.mibevex.ft.adapters.ui.module.fame.PotentialWindow;
import ru.mibevex.ft.adapters.ui.module.fame.SlayerPromotionWindow;
import ru.mibevex.ft.adapters.ui.module.farm.FarmWindow;
import ru.mibevex.ft.adapters.ui.module.firstcash.FirstCashMiraWindow;
import ru.mibevex.ft.adapters.ui.module.firstcash.FirstCashWindow;
import ru.mibevex.ft.adapters.ui.module.fishing.FishingWindow;
import ru.mibevex.ft.adapters.ui.module.flower.FlowerRecordWindow;
import ru.mibevex.ft.adapters.ui.module.flower.FlowerWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EnchantWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EquipForgeWindow;
import ru.mibevex.ft.adapters.ui.module.friend.FriendWindow;
import ru.mibevex.ft.adapters.ui.module.functionrow.SportAwardWindow;
import ru.mibevex.ft.adapters.ui.module.garden.GardenShopWindow;
import ru.mibevex.ft.adapters.ui.module.garden.GardenWindow;
import ru.mibevex.ft.adapters.ui.module.gem.GemCombineWindow;
import ru.mibevex.ft.adapters.ui.module.gem.GemInlayWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgOpponentWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgRankWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgRewardWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgShopWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgTeamsWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderComboWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderFightsWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderListWindow;
import ru.mibevex.ft.adapters.ui.module.guidebook.GuideBookWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildBuffWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildBuildWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildContributeWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildListWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildPartyWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildUpgradeWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildWelfareWindow;
import ru.mibevex.ft.adapters.ui.module.guild.LabaWindow;
import ru.mibevex.ft.adapters.ui.module.halloffame.HallOfFameWindow;
import ru.mibevex.ft.adapters.ui.module.halloween.HalloweenWindow;
import ru.mibevex.ft.adapters.ui.module.hefu.HeFuWindow;
import ru.mibevex.ft.adapters.ui.module.hoard.CashGiftWindow;
import ru.mibevex.ft.adapters.ui.module.hoard.HoardWindow;
import ru.mibevex.ft.adapters.ui.module.identitycards.IdentityCardWindow;
import ru.mibevex.ft.adapters.ui.module.inherit.InheritWindow;
import ru.mibevex.ft.adapters.ui.module.institute.MagicStudyWindow;
import ru.mibevex.ft.adapters.ui.module.layout.LayoutWindow;
import ru.mibevex.ft.adapters.ui.module.login.LoginWindow;
import ru.mibevex.ft.adapters.ui.module.login.RegisterWindow;
import ru.mibevex.ft.adapters.ui.module.login.ServerListWindow;
import ru.mibevex.ft.adapters.ui.module.magic.ForgeWindow;
import ru.mibevex.ft.adapters.ui.module.magic.MagicWindow;
import ru.mibevex.ft.adapters.ui.module.magic.RuneWindow;
import ru.mibevex.ft.adapters.ui.module.magicshop.MagicShopWindow;
import ru.mibevex.ft.adapters.ui.module.mail.MailWindow;
import ru.mibevex.ft.adapters.ui.module.manacat.ManacatWindow;
import ru.mibevex.ft.adapters.ui.module.mine.MineMachineWindow;
import ru.mibevex.ft.adapters.ui.module.mine.MineWindow;
import ru.mibevex.ft.adapters.ui.module.namaiforge.NamaiForgeWindow;
import ru.mibevex.ft.adapters.ui.module.notice.NoticeWindow;
import ru.mibevex.ft.adapters.ui.module.npc.NpcDialogWindow;
import ru.mibevex.ft.adapters.ui.module.onlinegift.OnlineGiftWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.FightRankWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.LevelRaceWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.OpenServerHubWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.RechargeGiftWindow;
import ru.mibevex.ft.adapters.ui.module.party.AttributeWindow;
import ru.mibevex.ft.adapters.ui.module.pet.PetWindow;
import ru.mibevex.ft.adapters.ui.module.player.FightCompareWindow;
import ru.mibevex.ft.adapters.ui.module.player.OtherPlayerWindow;
import ru.mibevex.ft.adapters.ui.module.rank.RankScreen;
import ru.mibevex.ft.adapters.ui.module.sail.SailWindow;
import ru.mibevex.ft.adapters.ui.module.sakura.SakuraWindow;
import ru.mibevex.ft.adapters.ui.module.settings.HudSettingsWindow;
import ru.mibevex.ft.adapters.ui.module.shop.ShopWindow;
import ru.mibevex.ft.adapters.ui.module.siege.SiegeAwardWindow;
import ru.mibevex.ft.adapters.ui.module.sign.SignWindow;
import ru.mibevex.ft.adapters.ui.module.solar.SolarDifficultyWindow;
import ru.mibevex.ft.adapters.ui.module.solar.SolarMindWindow;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.adapters.ui.module.task.JournalWindow;
import ru.mibevex.ft.adapters.ui.module.teamdungeon.TeamWindow;
import ru.mibevex.ft.adapters.ui.module.traits.MainCharacterTraitsWindow;
import ru.mibevex.ft.adapters.ui.scene.RoadSignWindow;
import ru.mibevex.ft.adapters.ui.window.WindowManager;

/**
 * libGDX application root. It holds one field per window and keeps them laid out over two stages:
 * windowStage sizes the overlay and battle windows, tabStage sizes the tab windows and the modal
 * questions.
 */
public class FtGame extends ApplicationAdapter {
    private AchievementPopView achievementPopView;
    private AchievementWindow achievementWindow;
    private Act1FightWindow act1FightWindow;
    private Act1Window act1Window;
    private ActivityWindow activityWindow;
    private PopAlertWindow alertWindow;
    private ArenaRankScreen arenaRankScreen;
    private AttributeWindow attributeWindow;
    private BattleDefeatWindow battleDefeatWindow;
    private BattleResultWindow battleResultWindow;
    private BeerFestWindow beerFestWindow;
    private BountyWindow bountyWindow;
    private CaravanWindow caravanWindow;
    private CashGiftWindow cashGiftWindow;
    private CdKeyWindow cdKeyWindow;
    private Label challengeDuelCaption;
    private ClassChangeWindow classChangeWindow;
    private CrystalShopWindow crystalShopWindow;
    private DarkWorldWindow darkWorldWindow;
    private NpcDialogWindow dialogWindow;
    private DragonWindow dragonWindow;
    private EliteWindow eliteWindow;
    private EnchantWindow enchantWindow;
    private EquipForgeWindow equipForgeWindow;
    private FameWindow fameWindow;
    private FarmWindow farmWindow;
    private FightCompareWindow fightCompareWindow;
    private FightRankWindow fightRankWindow;
    private FightSlotsPopup fightSlotsPopup;
    private FirstCashMiraWindow firstCashMiraWindow;
    private FirstCashMiraWindow firstCashVip4Window;
    private FirstCashWindow firstCashWindow;
    private FishingWindow fishingWindow;
    private FlowerRecordWindow flowerRecordWindow;
    private FlowerWindow flowerWindow;
    private ForgeWindow forgeWindow;
    private FriendWindow friendWindow;
    private GardenShopWindow gardenShopWindow;
    private GardenWindow gardenWindow;
    private GemCombineWindow gemCombineWindow;
    private GemInlayWindow gemInlayWindow;
    private GmgOpponentWindow gmgOpponentWindow;
    private GmgRankWindow gmgRankWindow;
    private GmgRewardWindow gmgRewardWindow;
    private GmgShopWindow gmgShopWindow;
    private GmgTeamsWindow gmgTeamsWindow;
    private GrinderComboWindow grinderComboWindow;
    private GrinderFightsWindow grinderFightsWindow;
    private GrinderListWindow grinderListWindow;
    private GuideBookWindow guideBookWindow;
    private GuildBuffWindow guildBuffWindow;
    private GuildBuildWindow guildBuildWindow;
    private GuildContributeWindow guildContributeWindow;
    private GuildListWindow guildListWindow;
    private GuildPartyWindow guildPartyWindow;
    private GuildUpgradeWindow guildUpgradeWindow;
    private GuildWelfareWindow guildWelfareWindow;
    private HallOfFameWindow hallOfFameWindow;
    private HalloweenWindow halloweenWindow;
    private HeFuWindow hefuWindow;
    private HoardWindow hoardWindow;
    private HudSettingsWindow hudSettingsWindow;
    private IdentityCardWindow identityCardWindow;
    private InheritWindow inheritWindow;
    private JournalWindow journalWindow;
    private LabaWindow labaWindow;
    private LayoutWindow layoutWindow;
    private LevelRaceWindow levelRaceWindow;
    private LoginWindow loginWindow;
    private MagicShopWindow magicShopWindow;
    private MagicStudyWindow magicStudyWindow;
    private MagicWindow magicWindow;
    private MailWindow mailWindow;
    private MainCharacterTraitsWindow mainCharacterTraitsWindow;
    private ManacatWindow manacatWindow;
    private MineMachineWindow mineMachineWindow;
    private MineWindow mineWindow;
    private NamaiForgeWindow namaiForgeWindow;
    private NoticeWindow noticeWindow;
    private OnlineGiftWindow onlineGiftWindow;
    private OpenServerHubWindow openServerWindow;
    private OtherPlayerWindow otherPlayerWindow;
    private PetWindow petWindow;
    private PotentialWindow potentialWindow;
    private SlayerPromotionWindow promotionWindow;
    private RankScreen rankScreen;
    private RechargeGiftWindow rechargeGiftWindow;
    private RegisterWindow registerWindow;
    private RelicMergeWindow relicMergeWindow;
    private RoadSignWindow roadSignWindow;
    private RuneWindow runeWindow;
    private SailWindow sailWindow;
    private SakuraWindow sakuraWindow;
    private ServerListWindow serverListWindow;
    private ShopWindow shopWindow;
    private SiegeAwardWindow siegeAwardWindow;
    private SignWindow signWindow;
    private SolarDifficultyWindow solarDifficultyWindow;
    private SolarMindWindow solarMindWindow;
    private SportAwardWindow sportAwardWindow;
    private Stage tabStage;
    private WindowManager tabs;
    private TeamWindow teamWindow;
    private UiSkin uiSkin;

    /**
     * One policy instance for the game's lifetime. It decides, per slot key, whether confirm()
     * shows a question or runs the action straight away.
     */
    private final ConfirmPolicy confirmPolicy = new ConfirmPolicy(new MemoryConfirmFlagStore());

    /** Модальный вопрос с обработчиками «да» и «нет» поверх вкладок. */
    private void confirmOrDecline(String text, Runnable onYes, Runnable onNo) {
      // The close callback hides the "confirm" slot. confirm() uses the same slot, so a question
      // from either method is re-centred by centerQuestion("confirm") in layoutWindows.
      ConfirmWindow w = new ConfirmWindow(uiSkin, text, onYes, onNo, () -> tabs.hide("confirm"));
      tabs.showModal("confirm", w);
      // Centred on the tabStage world size, the same space layoutWindows uses for this slot.
      w.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
    }

    /**
     * The slot argument is a policy key, not a window slot. Every question opens in the single
     * "confirm" window slot.
     */
    private void confirm(String slot, String text, Runnable onYes) {
      // With no action to confirm, the text is shown as a plain alert and nothing is asked.
      if (onYes == null) {
        alert(text);
        return;
      }
      // When the policy does not ask for this key, onYes runs right away, inside this call, and no
      // window opens.
      if (!confirmPolicy.asks(slot)) {
        onYes.run();
        return;
      }
      // Unlike confirmOrDecline, the window gets the policy and key and has no "no" handler.
      ConfirmWindow w = new ConfirmWindow(uiSkin, confirmPolicy, slot, text, onYes, () -> tabs.hide("confirm"));
      tabs.showModal("confirm", w);
      w.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
    }

    /**
     * max is the upper bound handed to the amount window. The window lives in the "amount" slot
     * and is re-centred by centerQuestion("amount").
     */
    private void amount(String title, long max, AmountWindow.Result onOk) {
      AmountWindow w = new AmountWindow(uiSkin, title, max, onOk, () -> tabs.hide("amount"));
      tabs.showModal("amount", w);
      w.center(tabStage.getViewport().getWorldWidth(), tabStage.getViewport().getWorldHeight());
    }

    /**
     * Centres every window for the current world sizes. Only the solar windows and
     * otherPlayerWindow are null-checked; every other field is dereferenced directly, so this must
     * run only after they all exist. The friend window ends up against the right edge with an 8 px
     * gap and is vertically centred, rounded to a whole unit. For example, tw 1280, width 300
     * gives x 972; th 720, height 400 gives y 160.
     */
    private void layoutWindows() {
      float ww = windowStage.getViewport().getWorldWidth();
      float wh = windowStage.getViewport().getWorldHeight();
      // These two may not exist yet, so they are skipped rather than dereferenced.
      if (solarDifficultyWindow != null) solarDifficultyWindow.center(ww, wh);
      if (solarMindWindow != null) solarMindWindow.center(ww, wh);
      loginWindow.center(ww, wh);
      registerWindow.center(ww, wh);
      serverListWindow.center(ww, wh);
      alertWindow.center(ww, wh);
      roadSignWindow.center(ww, wh);
      achievementPopView.center(ww, wh);
      fightSlotsPopup.center(ww, wh);
      placePowerTip();
      placeChapterBack();
      eliteWindow.center(ww, wh);
      placeEnemyInfo(ww, wh);
      sweepWindow.center(ww, wh);
      battleResultWindow.center(ww, wh);
      battleDefeatWindow.center(ww, wh);
      // A 750×28 strip, centred horizontally and ending 6 units below the top edge, since y grows
      // upward. For example, ww 1280 gives x 265, and wh 720 gives y 686.
      challengeDuelCaption.setBounds((ww - 750f) / 2f, wh - 34f, 750f, 28f);
      gmgTeamsWindow.center(ww, wh);
      gmgOpponentWindow.center(ww, wh);
      gmgRankWindow.center(ww, wh);
      gmgShopWindow.center(ww, wh);
      gmgRewardWindow.center(ww, wh);
      arenaRankScreen.center(ww, wh);
      grinderListWindow.center(ww, wh);
      grinderFightsWindow.center(ww, wh);
      grinderComboWindow.center(ww, wh);
      // fightCompareWindow is centred in window-stage space while "fight-compare" is visible in
      // windows, and in tab-stage space otherwise (see the matching check below). Exactly one of
      // the two calls runs.
      if (windows.isVisible("fight-compare")) fightCompareWindow.center(ww, wh);
      // The instanceof check does nothing when the slot is empty or holds an actor that is not a
      // TabWindow.
      Actor cq = windows.window("confirm");
      if (cq instanceof TabWindow t) t.center(ww, wh);
      // Placed only while attached to a stage. x is clamped to 0..350 and kept inside the right
      // edge: ww 1280 with width 600 gives 350, ww 800 gives 200, and a window wider than ww gives
      // 0. y puts the top 10 units below the top edge and never goes below 0: wh 720 with height
      // 500 gives 210.
      if (otherPlayerWindow != null && otherPlayerWindow.getStage() != null)
        otherPlayerWindow.setPosition(
            Math.max(0f, Math.min(350f, ww - otherPlayerWindow.getWidth())),
            Math.max(0f, wh - 10f - otherPlayerWindow.getHeight()));
      // From here on, windows are centred in tabStage world units, which need not match
      // windowStage's.
      float tw = tabStage.getViewport().getWorldWidth();
      float th = tabStage.getViewport().getWorldHeight();
      magicWindow.center(tw, th);
      forgeWindow.center(tw, th);
      runeWindow.center(tw, th);
      attributeWindow.center(tw, th);
      mainCharacterTraitsWindow.center(tw, th);
      journalWindow.center(tw, th);
      fameWindow.center(tw, th);
      achievementWindow.center(tw, th);
      promotionWindow.center(tw, th);
      potentialWindow.center(tw, th);
      shopWindow.center(tw, th);
      petWindow.center(tw, th);
      layoutWindow.center(tw, th);
      talentStudyWindow.center(tw, th);
      strengthenWindow.center(tw, th);
      equipForgeWindow.center(tw, th);
      enchantWindow.center(tw, th);
      gemInlayWindow.center(tw, th);
      gemCombineWindow.center(tw, th);
      mailWindow.center(tw, th);
      mineWindow.center(tw, th);
      magicShopWindow.center(tw, th);
      magicStudyWindow.center(tw, th);
      teamWindow.center(tw, th);
      sakuraWindow.center(tw, th);
      farmWindow.center(tw, th);
      dragonWindow.center(tw, th);
      rankScreen.center(tw, th);
      hallOfFameWindow.center(tw, th);
      crystalShopWindow.center(tw, th);
      guideBookWindow.center(tw, th);
      noticeWindow.center(tw, th);
      hudSettingsWindow.center(tw, th);
      onlineGiftWindow.center(tw, th);
      sportAwardWindow.center(tw, th);
      signWindow.center(tw, th);
      firstCashWindow.center(tw, th);
      firstCashMiraWindow.center(tw, th);
      firstCashVip4Window.center(tw, th);
      hefuWindow.center(tw, th);
      darkWorldWindow.center(tw, th);
      sailWindow.center(tw, th);
      caravanWindow.center(tw, th);
      mineMachineWindow.center(tw, th);
      manacatWindow.center(tw, th);
      namaiForgeWindow.center(tw, th);
      tavernPenaltyWindow.center(tw, th);
      relicMergeWindow.center(tw, th);
      fishingWindow.center(tw, th);
      classChangeWindow.center(tw, th);
      identityCardWindow.center(tw, th);
      halloweenWindow.center(tw, th);
      inheritWindow.center(tw, th);
      beerFestWindow.center(tw, th);
      activityWindow.center(tw, th);
      cdKeyWindow.center(tw, th);
      siegeAwardWindow.center(tw, th);
      yaoWindow.center(tw, th);
      wheelWindow.center(tw, th);
      vipWindow.center(tw, th);
      userInfoWindow.center(tw, th);
      hoardWindow.center(tw, th);
      cashGiftWindow.center(tw, th);
      flowerWindow.center(tw, th);
      flowerRecordWindow.center(tw, th);
      gardenWindow.center(tw, th);
      gardenShopWindow.center(tw, th);
      openServerWindow.center(tw, th);
      levelRaceWindow.center(tw, th);
      rechargeGiftWindow.center(tw, th);
      fightRankWindow.center(tw, th);
      act1Window.center(tw, th);
      act1FightWindow.center(tw, th);
      stoneExchangeWindow.center(tw, th);
      bountyWindow.center(tw, th);
      // The counterpart of the check above. When the window is not visible, it is centred with the
      // tab windows instead.
      if (!windows.isVisible("fight-compare")) fightCompareWindow.center(tw, th);
      guildListWindow.center(tw, th);
      guildBuildWindow.center(tw, th);
      labaWindow.center(tw, th);
      guildWelfareWindow.center(tw, th);
      guildPartyWindow.center(tw, th);
      guildBuffWindow.center(tw, th);
      guildContributeWindow.center(tw, th);
      guildUpgradeWindow.center(tw, th);
      dialogWindow.center(tw, th);
      // Re-centres whichever question is open in the tab slots, covering both confirm variants and
      // the amount prompt.
      centerQuestion("confirm", tw, th);
      centerQuestion("amount", tw, th);
      // The tab row is laid out after all tab windows are centred and before the friend window is
      // placed.
      tabs.layoutRow();
      // правый край, центр по вертикали.
      friendWindow.setPosition(tw - friendWindow.getWidth() - 8f, Math.round((th - friendWindow.getHeight()) * 0.5f));
    }

    /**
     * Does nothing when the slot is empty or holds something other than a TabWindow, so it can be
     * called whether or not a question is open.
     */
    private void centerQuestion(String slot, float w, float h) {
      Actor a = tabs.window(slot);
      if (a instanceof TabWindow tw) tw.center(w, h);
    }

    /**
     * Called by libGDX with the new size in pixels.
     */
    @Override
    public void resize(int width, int height) {
      // The true argument recentres the camera on the viewport.
      mapViewport.update(width, height, true);
      chapterStage.getViewport().update(width, height, true);
      // config holds the new size before refreshUiScale runs.
      config.viewportWidth = width;
      config.viewportHeight = height;
      refreshUiScale(true);
    }
}
