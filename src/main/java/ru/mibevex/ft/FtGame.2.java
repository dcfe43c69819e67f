package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import java.util.function.Consumer;
import ru.mibevex.ft.adapters.audio.GameMusic;
import ru.mibevex.ft.adapters.input.MapInput;
import ru.mibevex.ft.adapters.input.TextFocus;
import ru.mibevex.ft.adapters.platform.MemoryConfirmFlagStore;
import ru.mibevex.ft.adapters.ui.LoadingFrames;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.guide.GuideOverlay;
import ru.mibevex.ft.adapters.ui.guide.GuideTargets;
import ru.mibevex.ft.adapters.ui.hud.HudStage;
import ru.mibevex.ft.adapters.ui.hud.effect.HudEffects;
import ru.mibevex.ft.adapters.ui.hud.effect.TitleRelicWeather;
import ru.mibevex.ft.adapters.ui.hud.panel.MapButtonPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ProgressPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.QuickTaskPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ShortcutPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.TopIconPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.TopIconWatch;
import ru.mibevex.ft.adapters.ui.hud.panel.UserInfoPanel;
import ru.mibevex.ft.adapters.ui.module.actor.SelectActorWindow;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmPolicy;
import ru.mibevex.ft.adapters.ui.module.alert.ConfirmWindow;
import ru.mibevex.ft.adapters.ui.module.bag.StoreWindow;
import ru.mibevex.ft.adapters.ui.module.battle.SweepWindow;
import ru.mibevex.ft.adapters.ui.module.darkworld.RelicMergeWindow;
import ru.mibevex.ft.adapters.ui.module.edolas.StoneExchangeWindow;
import ru.mibevex.ft.adapters.ui.module.fame.PotentialWindow;
import ru.mibevex.ft.adapters.ui.module.fame.SlayerPromotionWindow;
import ru.mibevex.ft.adapters.ui.module.forge.StrengthenWindow;
import ru.mibevex.ft.adapters.ui.module.functionrow.SportAwardWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgTeamsWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderComboWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderFightsWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderHud;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderListWindow;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderResultPanel;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderWindowSelection;
import ru.mibevex.ft.adapters.ui.module.guidebook.GuideBookWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildBuffWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildBuildWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildContributeWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildHallDecoration;
import ru.mibevex.ft.adapters.ui.module.guild.GuildHallOverlay;
import ru.mibevex.ft.adapters.ui.module.guild.GuildInfoWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildListWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildPartyPlate;
import ru.mibevex.ft.adapters.ui.module.guild.GuildPartyWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildUpgradeWindow;
import ru.mibevex.ft.adapters.ui.module.guild.GuildWelfareWindow;
import ru.mibevex.ft.adapters.ui.module.guild.LabaWindow;
import ru.mibevex.ft.adapters.ui.module.halloffame.HallOfFameWindow;
import ru.mibevex.ft.adapters.ui.module.halloween.HalloweenWindow;
import ru.mibevex.ft.adapters.ui.module.hefu.HeFuWindow;
import ru.mibevex.ft.adapters.ui.module.hoard.HoardWindow;
import ru.mibevex.ft.adapters.ui.module.identitycards.IdentityCardWindow;
import ru.mibevex.ft.adapters.ui.module.inherit.InheritWindow;
import ru.mibevex.ft.adapters.ui.module.inn.InnScreen;
import ru.mibevex.ft.adapters.ui.module.institute.MagicStudyWindow;
import ru.mibevex.ft.adapters.ui.module.intro.IntroView;
import ru.mibevex.ft.adapters.ui.module.layout.LayoutWindow;
import ru.mibevex.ft.adapters.ui.module.levelaward.LevelAwardPanel;
import ru.mibevex.ft.adapters.ui.module.login.LoginWindow;
import ru.mibevex.ft.adapters.ui.module.login.RegisterWindow;
import ru.mibevex.ft.adapters.ui.module.login.ServerListWindow;
import ru.mibevex.ft.adapters.ui.module.luckydice.LuckyDiceWindow;
import ru.mibevex.ft.adapters.ui.module.magic.MagicWindow;
import ru.mibevex.ft.adapters.ui.module.magic.RuneWindow;
import ru.mibevex.ft.adapters.ui.module.magicshop.MagicShopWindow;
import ru.mibevex.ft.adapters.ui.module.mail.MailWindow;
import ru.mibevex.ft.adapters.ui.module.manacat.ManacatWindow;
import ru.mibevex.ft.adapters.ui.module.mine.MineMachineWindow;
import ru.mibevex.ft.adapters.ui.module.mine.MineWindow;
import ru.mibevex.ft.adapters.ui.module.modulepop.ModulePopView;
import ru.mibevex.ft.adapters.ui.module.namaiforge.NamaiForgeWindow;
import ru.mibevex.ft.adapters.ui.module.notice.NoticeWindow;
import ru.mibevex.ft.adapters.ui.module.npcshop.GuildShopWindow;
import ru.mibevex.ft.adapters.ui.module.npcshop.NpcShopWindow;
import ru.mibevex.ft.adapters.ui.module.onlinegift.OnlineGiftWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.LevelRaceWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.OpenServerHubWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.RechargeGiftWindow;
import ru.mibevex.ft.adapters.ui.module.party.PartyWindow;
import ru.mibevex.ft.adapters.ui.module.party.TalentStudyWindow;
import ru.mibevex.ft.adapters.ui.module.pet.PetWindow;
import ru.mibevex.ft.adapters.ui.module.player.OtherPlayerWindow;
import ru.mibevex.ft.adapters.ui.module.powertip.PowerTipPanel;
import ru.mibevex.ft.adapters.ui.module.protect.ProtectScreen;
import ru.mibevex.ft.adapters.ui.module.rank.RankScreen;
import ru.mibevex.ft.adapters.ui.module.sail.SailWindow;
import ru.mibevex.ft.adapters.ui.module.sakura.SakuraWindow;
import ru.mibevex.ft.adapters.ui.module.settings.HudSettingsWindow;
import ru.mibevex.ft.adapters.ui.module.shop.ShopWindow;
import ru.mibevex.ft.adapters.ui.module.siege.SiegeAwardWindow;
import ru.mibevex.ft.adapters.ui.module.siege.SiegeHud;
import ru.mibevex.ft.adapters.ui.module.sign.SignWindow;
import ru.mibevex.ft.adapters.ui.module.solar.SolarDifficultyWindow;
import ru.mibevex.ft.adapters.ui.module.solar.SolarMindWindow;
import ru.mibevex.ft.adapters.ui.module.solar.SolarTrialArt;
import ru.mibevex.ft.adapters.ui.module.starkey.TurntableWindow;
import ru.mibevex.ft.adapters.ui.module.story.StoryDialogs;
import ru.mibevex.ft.adapters.ui.module.street.StreetScreen;
import ru.mibevex.ft.adapters.ui.module.task.JournalWindow;
import ru.mibevex.ft.adapters.ui.module.tavernpenalty.TavernPenaltyPanel;
import ru.mibevex.ft.adapters.ui.module.tavernpenalty.TavernPenaltyWindow;
import ru.mibevex.ft.adapters.ui.module.teamdungeon.GroupRunOverlay;
import ru.mibevex.ft.adapters.ui.module.teamdungeon.TeamWindow;
import ru.mibevex.ft.adapters.ui.module.tower.TowerFloorsScreen;
import ru.mibevex.ft.adapters.ui.module.tower.TowerRoomScreen;
import ru.mibevex.ft.adapters.ui.module.traits.MainCharacterTraitsWindow;
import ru.mibevex.ft.adapters.ui.module.userinfo.UserInfoWindow;
import ru.mibevex.ft.adapters.ui.module.vip.VipWindow;
import ru.mibevex.ft.adapters.ui.module.wheel.WheelWindow;
import ru.mibevex.ft.adapters.ui.module.worldmap.WorldMapWindow;
import ru.mibevex.ft.adapters.ui.module.yao.YaoWindow;
import ru.mibevex.ft.adapters.ui.scene.LoadingScreen;
import ru.mibevex.ft.adapters.ui.scene.MapScene;
import ru.mibevex.ft.adapters.ui.scene.RoadSignWindow;
import ru.mibevex.ft.adapters.ui.scene.SceneUpscale;
import ru.mibevex.ft.adapters.ui.window.PackGate;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.adapters.ui.window.UiFrameStage;
import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.boundary.domain.usecase.NoticeUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.platform.ChatFontSource;
import ru.mibevex.ft.boundary.platform.ConnectionFactory;
import ru.mibevex.ft.boundary.platform.DisplaySettings;
import ru.mibevex.ft.boundary.platform.HalloweenPendingStore;
import ru.mibevex.ft.boundary.platform.HudScaleSetting;
import ru.mibevex.ft.boundary.platform.ManacatPendingStore;
import ru.mibevex.ft.boundary.platform.NamaiForgePendingStore;
import ru.mibevex.ft.boundary.platform.PlayersSetting;
import ru.mibevex.ft.boundary.platform.TalentStudyPendingStore;
import ru.mibevex.ft.boundary.platform.TavernPenaltyPendingStore;
import ru.mibevex.ft.common.config.GameConfig;
import ru.mibevex.ft.domain.entity.SolarMinefield;
import ru.mibevex.ft.domain.entity.SolarTrialSnapshot;
import ru.mibevex.ft.domain.service.AfkEntry;
import ru.mibevex.ft.domain.service.GuildHallEntry;

/**
 * This is the libGDX application root. It holds the screens, stages, panels and windows of the
 * client, plus the state shared between them. Only the five services given to the constructor and
 * the fields with initializers are set when the object is made.
 */
public class FtGame extends ApplicationAdapter {
    private final GameConfig config;
    private final ConnectionFactory connections;
    private final AssetSource assetSource;
    private final DisplaySettings displaySettings;
    private final ChatFontSource chatFontSource;
    private UiSkin uiSkin;
    private UiFontService uiFonts;
    private LoadingFrames loadingFrames;
    private final TitleRelicWeather titleRelicWeather = new TitleRelicWeather();
    private GameMusic music;
    private boolean returnToLuckyDice;
    private MapScene mapScene;
    private WindowManager tabs;
    private Stage tabStage;
    private boolean sessionConnecting;
    private LoadingScreen loadingScreen;
    private InnScreen innScreen;
    private StreetScreen streetScreen;
    /**
     * This is built when the object is constructed, before create() runs, so confirm rules are
     * usable from the first frame. The flag store is passed in here and is never replaced, because
     * the field is final.
     */
    private final ConfirmPolicy confirmPolicy = new ConfirmPolicy(new MemoryConfirmFlagStore());
    private HudStage hudStage;
    private UiFrameStage windowStage;
    private WindowManager windows;
    private MapButtonPanel mapButtonPanel;
    private ProgressPanel progressPanel;
    private ShortcutPanel shortcutPanel;
    private QuickTaskPanel quickTaskPanel;
    private LevelAwardPanel levelAwardPanel;
    private TopIconPanel topIconPanel;
    private PowerTipPanel powerTipPanel;
    private TavernPenaltyPanel tavernPenaltyPanel;
    private TavernPenaltyPendingStore tavernPenaltyPendingStore;
    /**
     * Both tavern penalty flags start false, so nothing about the penalty counts as shown or ready
     * until they are set.
     */
    private boolean tavernPenaltyShown;
    private boolean tavernPenaltyWorldReady;
    private TopIconWatch topIconWatch;
    private GuideOverlay guideOverlay;
    private SiegeHud siegeHud;
    private GuildHallOverlay guildHallOverlay;
    private GroupRunOverlay groupRunOverlay;
    private GuildHallDecoration guildHallDecoration;
    private final GuildHallEntry guildHallEntry = new GuildHallEntry();
    private final AfkEntry afkEntry = new AfkEntry();
    private GuideTargets guideTargets;
    private GuildPartyPlate guildPartyPlate;
    private ServerListWindow serverListWindow;
    private LoginWindow loginWindow;
    private RegisterWindow registerWindow;
    private SelectActorWindow selectActorWindow;
    private UserInfoWindow userInfoWindow;
    private UserInfoPanel userInfoPanel;
    private GmgTeamsWindow gmgTeamsWindow;
    private GrinderComboWindow grinderComboWindow;
    private GrinderFightsWindow grinderFightsWindow;
    private GrinderHud grinderHud;
    private GrinderListWindow grinderListWindow;
    private GrinderResultPanel grinderResult;
    private GuideBookWindow guideBookWindow;
    private GuildBuffWindow guildBuffWindow;
    private GuildBuildWindow guildBuildWindow;
    private GuildContributeWindow guildContributeWindow;
    private GuildInfoWindow guildInfoWindow;
    private GuildListWindow guildListWindow;
    private GuildPartyWindow guildPartyWindow;
    private GuildShopWindow guildShopWindow;
    private GuildUpgradeWindow guildUpgradeWindow;
    private GuildWelfareWindow guildWelfareWindow;
    private HallOfFameWindow hallOfFameWindow;
    private HalloweenPendingStore halloweenPendingStore;
    private HalloweenWindow halloweenWindow;
    private HeFuWindow hefuWindow;
    private HoardWindow hoardWindow;
    private HudEffects hudEffects;
    private HudScaleSetting hudScaleSetting;
    private HudSettingsWindow hudSettingsWindow;
    private IdentityCardWindow identityCardWindow;
    private InheritWindow inheritWindow;
    private IntroView introView;
    private JournalWindow journalWindow;
    private LabaWindow labaWindow;
    private LayoutWindow layoutWindow;
    private LevelRaceWindow levelRaceWindow;
    private LuckyDiceWindow luckyDiceWindow;
    private MagicShopWindow magicShopWindow;
    private MagicStudyWindow magicStudyWindow;
    private MagicWindow magicWindow;
    private MailWindow mailWindow;
    private MainCharacterTraitsWindow mainCharacterTraitsWindow;
    private ManacatPendingStore manacatPendingStore;
    private ManacatWindow manacatWindow;
    private MapInput mapInput;
    private Viewport mapViewport;
    private MineMachineWindow mineMachineWindow;
    private MineWindow mineWindow;
    private ModulePopView modulePopView;
    private NamaiForgePendingStore namaiForgePendingStore;
    private NamaiForgeWindow namaiForgeWindow;
    private NoticeUseCase notice;
    private NoticeWindow noticeWindow;
    private NpcShopWindow npcShopWindow;
    private OnlineGiftWindow onlineGiftWindow;
    private OpenServerHubWindow openServerWindow;
    private OtherPlayerWindow otherPlayerWindow;
    private PackGate packGate;
    private PartyWindow partyWindow;
    private PetWindow petWindow;
    private PlayersSetting playersSetting;
    private PotentialWindow potentialWindow;
    private ShaderProgram progressionTabGray;
    private SlayerPromotionWindow promotionWindow;
    private ProtectScreen protectScreen;
    private RankScreen rankScreen;
    private RechargeGiftWindow rechargeGiftWindow;
    private RelicMergeWindow relicMergeWindow;
    private RoadSignWindow roadSignWindow;
    private RuneWindow runeWindow;
    private SailWindow sailWindow;
    private SakuraWindow sakuraWindow;
    private SceneUpscale sceneUpscale;
    private ShopWindow shopWindow;
    /**
     * This starts at 0, and no solar board or result is held until the fields below are assigned.
     */
    private long showSolarResultAt;
    private SolarMinefield shownSolarBoard;
    private SiegeAwardWindow siegeAwardWindow;
    private SignWindow signWindow;
    private SolarDifficultyWindow solarDifficultyWindow;
    private SolarMindWindow solarMindWindow;
    private SolarTrialArt solarTrialArt;
    private SolarTrialSnapshot solarTrialResult;
    private SportAwardWindow sportAwardWindow;
    private StoneExchangeWindow stoneExchangeWindow;
    private StoreWindow storeWindow;
    private StoryDialogs storyDialogs;
    private StrengthenWindow strengthenWindow;
    private SweepWindow sweepWindow;
    private TalentStudyPendingStore talentStudyPendingStore;
    private TalentStudyWindow talentStudyWindow;
    private TavernPenaltyWindow tavernPenaltyWindow;
    private TeamWindow teamWindow;
    private TextFocus textFocus;
    private TowerFloorsScreen towerFloorsScreen;
    private TowerRoomScreen towerRoomScreen;
    private TurntableWindow turntableWindow;
    private VipWindow vipWindow;
    private WheelWindow wheelWindow;
    private WorldMapWindow worldMapWindow;
    private YaoWindow yaoWindow;
    /**
     * The three applied scales start at -1, which no positive scale can equal. They mean that no
     * scale has been applied yet to the interface, the window stage or the tab stage.
     */
    private float appliedInterfaceScale = -1.0F;
    private float appliedWindowScale = -1.0F;
    private float appliedTabScale = -1.0F;
    // Routes window confirmation requests to the game's confirm dialogs.
    private final ConfirmWindow.Ask confirmAsk = new ConfirmWindow.Ask() {
        @Override
        public void ask(String text, Runnable onYes) {
            // The FtGame qualifier sends the call to the game's own confirm method. It would still
            // do so if Ask declared a method with the same name and signature.
            FtGame.this.confirm(text, onYes);
        }

        @Override
        public void ask(String key, String text, Runnable onYes) {
            FtGame.this.confirm(key, text, onYes);
        }
    };
    // Same as confirmAsk, but shows the dialog above full screens.
    private final ConfirmWindow.Ask confirmOverScreenAsk = new ConfirmWindow.Ask() {
        @Override
        public void ask(String text, Runnable onYes) {
            // The call goes to confirmOverScreen, not confirm, so these two Ask objects differ
            // only in where the dialog appears.
            FtGame.this.confirmOverScreen(text, onYes);
        }

        @Override
        public void ask(String key, String text, Runnable onYes) {
            // The keyed form passes the key through unchanged, next to the text, as in confirmAsk.
            FtGame.this.confirmOverScreen(key, text, onYes);
        }
    };
    /**
     * A value of -1 means no talent index or role has been chosen. Any real selection must be 0 or
     * greater to be told apart from it.
     */
    private int selectedTalentIndex = -1;
    private int selectedTalentRole = -1;
    private String gemsLast = "gems";
    private String smithyLast = "smithy";
    private String namaiForgeEndpoint = "";
    private int cdKeyActivityId = 1;
    /**
     * This is created once with the object and is never reassigned. Any selection it holds
     * persists across every use of the grinder windows for the life of the game.
     */
    private final GrinderWindowSelection<PackWindow> grinderWindowSelection = new GrinderWindowSelection<>();

    /**
     * This constructor only stores the given services. Every non-final field stays null, false,
     * zero or at its initializer until other code assigns it. libGDX calls create() after the
     * application object exists, so graphics resources cannot be built here.
     */
    public FtGame(GameConfig config, ConnectionFactory connections, AssetSource assetSource,
                  DisplaySettings displaySettings, ChatFontSource chatFontSource) {
        this.config = config;
        this.connections = connections;
        this.assetSource = assetSource;
        this.displaySettings = displaySettings;
        this.chatFontSource = chatFontSource;
    }

    /**
     * This form is for platforms that supply neither service. It fills them with the UNSUPPORTED
     * and NONE constants instead of null, so the two final fields are never null after this
     * constructor.
     */
    public FtGame(GameConfig config, ConnectionFactory connections, AssetSource assetSource) {
        this(config, connections, assetSource, DisplaySettings.UNSUPPORTED, ChatFontSource.NONE);
    }

    /**
     * This returns the field as it is. It is null until something assigns it, because the
     * constructors leave it unset.
     */
    public TextFocus textFocus() {
        return textFocus;
    }

    /**
     * Only one failure handler is kept, so a later call replaces the earlier one. A null argument
     * is stored as given, which removes the handler.
     */
    public void onConnectionFailure(Consumer<String> handler) { this.connectionFailureHandler = handler; }

    /**
     * This field is declared after the method that assigns it, which Java allows for fields. It
     * stays null until onConnectionFailure is called.
     */
    private Consumer<String> connectionFailureHandler;

}
