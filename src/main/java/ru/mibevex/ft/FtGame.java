package ru.mibevex.ft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.hud.panel.AfkPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.BroadcastBar;
import ru.mibevex.ft.adapters.ui.hud.panel.DarkPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.FunctionRowPanel;
import ru.mibevex.ft.adapters.ui.module.achievements.AchievementPopView;
import ru.mibevex.ft.adapters.ui.module.achievements.AchievementWindow;
import ru.mibevex.ft.adapters.ui.module.activity.ActivityWindow;
import ru.mibevex.ft.adapters.ui.module.actor.CreateActorWindow;
import ru.mibevex.ft.adapters.ui.module.alert.PopAlertWindow;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaRankScreen;
import ru.mibevex.ft.adapters.ui.module.arena.ArenaScreen;
import ru.mibevex.ft.adapters.ui.module.auction.AuctionScreen;
import ru.mibevex.ft.adapters.ui.module.bag.BagWindow;
import ru.mibevex.ft.adapters.ui.module.battle.BattleDefeatWindow;
import ru.mibevex.ft.adapters.ui.module.battle.BattleResultWindow;
import ru.mibevex.ft.adapters.ui.module.battle.EnemyInfoWindow;
import ru.mibevex.ft.adapters.ui.module.beerfest.BeerFestWindow;
import ru.mibevex.ft.adapters.ui.module.boss.BossOverlay;
import ru.mibevex.ft.adapters.ui.module.bounty.BountyWindow;
import ru.mibevex.ft.adapters.ui.module.caravan.CaravanWindow;
import ru.mibevex.ft.adapters.ui.module.cdkey.CdKeyWindow;
import ru.mibevex.ft.adapters.ui.module.challenge.ChallengeWindow;
import ru.mibevex.ft.adapters.ui.module.chapter.ChapterWindow;
import ru.mibevex.ft.adapters.ui.module.chat.ChatPanel;
import ru.mibevex.ft.adapters.ui.module.classchange.ClassChangeWindow;
import ru.mibevex.ft.adapters.ui.module.continent.ContinentEnemyInfoPanel;
import ru.mibevex.ft.adapters.ui.module.crystalshop.CrystalShopWindow;
import ru.mibevex.ft.adapters.ui.module.darkworld.DarkWorldWindow;
import ru.mibevex.ft.adapters.ui.module.dragon.DragonWindow;
import ru.mibevex.ft.adapters.ui.module.edolas.Act1FightWindow;
import ru.mibevex.ft.adapters.ui.module.edolas.Act1Window;
import ru.mibevex.ft.adapters.ui.module.element.ElementWindow;
import ru.mibevex.ft.adapters.ui.module.elite.EliteWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FameWindow;
import ru.mibevex.ft.adapters.ui.module.fame.FightSlotsPopup;
import ru.mibevex.ft.adapters.ui.module.farm.FarmWindow;
import ru.mibevex.ft.adapters.ui.module.firstcash.FirstCashMiraWindow;
import ru.mibevex.ft.adapters.ui.module.firstcash.FirstCashWindow;
import ru.mibevex.ft.adapters.ui.module.fishing.FishingWindow;
import ru.mibevex.ft.adapters.ui.module.flower.FlowerRecordWindow;
import ru.mibevex.ft.adapters.ui.module.flower.FlowerWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EnchantWindow;
import ru.mibevex.ft.adapters.ui.module.forge.EquipForgeWindow;
import ru.mibevex.ft.adapters.ui.module.friend.FriendWindow;
import ru.mibevex.ft.adapters.ui.module.garden.GardenShopWindow;
import ru.mibevex.ft.adapters.ui.module.garden.GardenWindow;
import ru.mibevex.ft.adapters.ui.module.gem.GemCombineWindow;
import ru.mibevex.ft.adapters.ui.module.gem.GemInlayWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgMainScreen;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgOpponentWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgRankWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgRewardWindow;
import ru.mibevex.ft.adapters.ui.module.gmg.GmgShopWindow;
import ru.mibevex.ft.adapters.ui.module.hoard.CashGiftWindow;
import ru.mibevex.ft.adapters.ui.module.magic.ForgeWindow;
import ru.mibevex.ft.adapters.ui.module.npc.NpcDialogWindow;
import ru.mibevex.ft.adapters.ui.module.openserver.FightRankWindow;
import ru.mibevex.ft.adapters.ui.module.party.AttributeWindow;
import ru.mibevex.ft.adapters.ui.module.player.FightCompareWindow;
import ru.mibevex.ft.adapters.ui.scene.BattleScene;
import ru.mibevex.ft.adapters.ui.scene.CanoeScene;
import ru.mibevex.ft.adapters.ui.window.WindowManager;
import ru.mibevex.ft.boundary.platform.BlueFlamePendingStore;
import ru.mibevex.ft.boundary.platform.CaravanPendingStore;
import ru.mibevex.ft.boundary.platform.ChallengePendingStore;
import ru.mibevex.ft.boundary.platform.HudFoldsSetting;
import ru.mibevex.ft.initClient.ClientBootstrap;

/**
 * libGDX entry point. As an ApplicationAdapter, its lifecycle callbacks run on the rendering
 * thread. Every object field below starts as null and every boolean as false until it is assigned,
 * so each has to be set before it is used.
 */
public class FtGame extends ApplicationAdapter {

    /**
     * Map 549 is not among DARK_EXCLUDED_MAPS.
     */
    private static final int CHALLENGE_BATTLE_MAP = 549;
    private static final float ENEMY_INFO_ON_ELITE_X = 35f;
    private static final float FIGHT_SLOTS_DELAY = 1.5f;
    /** Иконки кнопок. */
    private static final String ICON_ACT1 = "act1";
    /**
     * Icon names do not follow window keys: arena is "sports" against WINDOW_ARENA "arena", and
     * farm is "plant" against WINDOW_FARM "farm". An icon constant cannot stand in for a window
     * key, even where the texts happen to match, as with "bag".
     */
    private static final String ICON_ARENA = "sports";
    private static final String ICON_AUCTION = "auction";
    private static final String ICON_BAG = "bag";
    private static final String ICON_BEER_FEST = "beerfest";
    private static final String ICON_BOARD = "aoyi";
    private static final String ICON_BOSS = "testBoss";
    private static final String ICON_CRYSTAL_SHOP = "crystalShop";
    private static final String ICON_DARK_WORLD = "darkmagic";
    private static final String ICON_DRAGON = "dragon";
    private static final String ICON_ELEMENT = "element";
    private static final String ICON_ELITE = "elite";
    private static final String ICON_FAME = "upLevel";
    private static final String ICON_FARM = "plant";
    private static final String ICON_FIRST_CASH = "firstConsume";
    private static final String ICON_FRIENDS = "friend";
    private static final String ICON_GARDEN = "chongzhijiangli";
    private static final String ICON_GEMS = "equipStone";
    private static final String ICON_GMG = "worldSports";
    private static final String ICON_GOOD_PARTNER = "goodPartner";
    private static final String ICON_GUILD = "group";
    private static final String ICON_HEFU = "hefu";
    private static final String ICON_HOARD = "cashgift";
    private static final String ICON_LAYOUT = "layout";
    private static final String ICON_MAGIC = "skill";
    private static final String ICON_MAGIC_SHOP = "catch";
    private static final String ICON_MAGIC_STUDY = "magicStudy";
    /**
     * The mine icon is named "gem", while the gem windows use ICON_GEMS with "equipStone". Keep
     * the two apart when editing.
     */
    private static final String ICON_MINE = "gem";
    /** Иконка «Денежное дерево». */
    private static final String ICON_MONEY_TREE = "moneyTree";
    private static final String ICON_NEW_BOOK = "newBook";
    private static final String ICON_ONLINE_GIFT = "onlineGift";
    private static final String ICON_OPEN_SERVER = "opengift";
    private static final String ICON_PARTY = "partner";
    private static final String ICON_PET = "pet";
    private static final String ICON_RANK = "rank";
    private static final String ICON_SIGN = "sign";
    private static final String ICON_SMITHY = "strength";
    private static final String ICON_STAR_KEYS = "cloud";
    private static final String ICON_TEAM = "team";
    private static final String ICON_TOWER = "tower";
    private static final String ICON_WHEEL = "zhongqiu";

    /** Номера модулей. */
    private static final int MODULE_AUTO_PLAY = 18;
    /**
     * Module numbers are listed by name, not by value (from 8 to 53, unordered). Each is a
     * separate id, so no range or arithmetic between them is implied.
     */
    private static final int MODULE_EDOLAS = 53;
    private static final int MODULE_ENCHANT = 38;
    private static final int MODULE_EQUIP_FORGE = 19;
    private static final int MODULE_GEMS = 52;
    private static final int MODULE_MAGIC_FUSION = 25;
    /**
     * This is a module number. ICON_SMITHY with the text "strength" is an icon name, a different
     * set of values.
     */
    private static final int MODULE_STRENGTHEN = 9;
    private static final int MODULE_TRAINING = 8;
    /** Страница пополнения. */
    private static final String PAYMENT_URL =
            "https://game.example/cabinet/#donate";
    /** Карта, на которой подсказка про «могущество» не показывается. */
    private static final int POWER_TIP_EXCLUDED_MAP = 60000;
    /** Имя скрипта осадного боя. */
    private static final String SIEGE_FIGHT_SCRIPT = "fight";
    /**
     * Relative order of the sort values: store 0, bag 997, NPC shop 999, party 1000. No constant
     * here uses 998.
     */
    private static final int SORT_BAG = 997;
    private static final int SORT_NPC_SHOP = 999;
    private static final int SORT_PARTY = 1000;
    private static final int SORT_STORE = 0;

    private static final String TEAM_ALL_CLEARED =
            "Все групповые подземелья на сегодня пройдены";
    /** Ключи окон. */
    private static final String WINDOW_ACHIEVEMENTS = "achievements";
    private static final String WINDOW_ACT1 = "act1";
    private static final String WINDOW_ACT1_EXCHANGE = "act1-exchange";
    private static final String WINDOW_ACT1_FIGHT = "act1-fight";
    private static final String WINDOW_ACTIVITY = "activity";
    /**
     * Alert, amount, battle, battle-result, chapter, confirm, create-actor, enemy-info, login,
     * register, servers and select-actor are all absent from EXCLUSIVE. Adding one of them there
     * would bring it under that list's rule.
     */
    private static final String WINDOW_ALERT = "alert";
    private static final String WINDOW_AMOUNT = "amount";
    private static final String WINDOW_ARENA = "arena";
    private static final String WINDOW_ARENA_RANK = "arena-rank";
    private static final String WINDOW_AUCTION = "auction";
    private static final String WINDOW_BAG = "bag";
    private static final String WINDOW_BATTLE = "battle";
    private static final String WINDOW_BATTLE_RESULT = "battle-result";
    private static final String WINDOW_BEER_FEST = "beerfest";
    private static final String WINDOW_BOARD = "board";
    /**
     * The key text differs from the constant name ("namai-caravan", like "namai-forge" further
     * down). A window is looked up by the text, so trace it by the string value rather than by the
     * constant name.
     */
    private static final String WINDOW_CARAVAN = "namai-caravan";
    private static final String WINDOW_CASH_GIFT = "cashgift";
    private static final String WINDOW_CDKEY = "cdkey";
    private static final String WINDOW_CHALLENGE = "challenge";
    /**
     * WINDOW_CHALLENGE is listed in EXCLUSIVE; this duel key is not.
     */
    private static final String WINDOW_CHALLENGE_DUEL = "challenge-duel";
    private static final String WINDOW_CHAPTER = "chapter";
    private static final String WINDOW_CLASS_CHANGE = "classchange";
    private static final String WINDOW_COMPARE = "fight-compare";
    private static final String WINDOW_CONFIRM = "confirm";
    private static final String WINDOW_CREATE_ACTOR = "create-actor";
    private static final String WINDOW_CRYSTAL_SHOP = "crystal-shop";
    private static final String WINDOW_DARK_WORLD = "darkworld";
    private static final String WINDOW_DIALOG = "npc-dialog";
    private static final String WINDOW_DRAGON = "dragon";
    private static final String WINDOW_ELEMENT = "element";
    private static final String WINDOW_ELITE = "elite-dungeons";
    private static final String WINDOW_ENEMY_INFO = "enemy-info";
    private static final String WINDOW_FAME = "fame";
    private static final String WINDOW_FARM = "farm";
    private static final String WINDOW_FIGHT_RANK = "fightrank";
    private static final String WINDOW_FIRST_CASH = "first-cash";
    private static final String WINDOW_FISHING = "fishing";
    private static final String WINDOW_FLOWER = "flower";
    private static final String WINDOW_FLOWER_RECORD = "flower-record";
    private static final String WINDOW_FORGE = "magic-forge";
    private static final String WINDOW_FRIENDS = "friends";
    private static final String WINDOW_GARDEN = "garden";
    private static final String WINDOW_GARDEN_SHOP = "gardenshop";
    private static final String WINDOW_GEMS = "gems";
    private static final String WINDOW_GEMS_COMBINE = "gems-combine";
    private static final String WINDOW_GMG = "gmg";
    private static final String WINDOW_GMG_OPPONENT = "gmg-opponent";
    private static final String WINDOW_GMG_RANK = "gmg-rank";
    private static final String WINDOW_GMG_REWARD = "gmg-reward";
    private static final String WINDOW_GMG_SHOP = "gmg-shop";
    private static final String WINDOW_GMG_TEAMS = "gmg-teams";
    private static final String WINDOW_GRINDER = "grinder";
    private static final String WINDOW_GROUP_RUN = "group-run";
    private static final String WINDOW_GUIDE_BOOK = "guide-book";
    private static final String WINDOW_GUILD = "guild";
    private static final String WINDOW_GUILD_BUFFS = "guild-buffs";
    private static final String WINDOW_GUILD_BUILD = "guild-build";
    private static final String WINDOW_GUILD_CONTRIBUTE = "guild-contribute";
    private static final String WINDOW_GUILD_LIST = "guild-list";
    private static final String WINDOW_GUILD_PARTY = "guild-party";
    private static final String WINDOW_GUILD_SHOP = "guild-shop";
    private static final String WINDOW_GUILD_UPGRADE = "guild-upgrade";
    private static final String WINDOW_GUILD_WELFARE = "guild-welfare";
    private static final String WINDOW_HALLOWEEN = "halloween";
    private static final String WINDOW_HALL_OF_FAME = "hall-of-fame";
    private static final String WINDOW_HEFU = "hefu";
    private static final String WINDOW_HOARD = "hoard";
    private static final String WINDOW_HUD_SETTINGS = "hud-settings";
    private static final String WINDOW_IDENTITY_CARDS = "identity-cards";
    /**
     * The key text is "party-info", although the constant name has no party part.
     */
    private static final String WINDOW_INFO = "party-info";
    private static final String WINDOW_INHERIT = "inherit";
    private static final String WINDOW_INN = "inn";
    private static final String WINDOW_INSTITUTE = "institute";
    private static final String WINDOW_INTRO = "intro";
    private static final String WINDOW_JOURNAL = "journal";
    private static final String WINDOW_LABA = "laba";
    private static final String WINDOW_LAYOUT = "layout";
    private static final String WINDOW_LEVEL_RACE = "levelrace";
    private static final String WINDOW_LOGIN = "login";
    private static final String WINDOW_LUCKY_DICE = "luckydice";
    private static final String WINDOW_MAGIC = "magic";
    private static final String WINDOW_MAGIC_SHOP = "magicshop";
    private static final String WINDOW_MAIL = "mail";
    private static final String WINDOW_MANACAT = "manacat";
    private static final String WINDOW_MINE = "mine";
    private static final String WINDOW_MINE_MACHINE = "mine-machine";
    private static final String WINDOW_MODULE_POP = "module-pop";
    private static final String WINDOW_NAMAI_FORGE = "namai-forge";
    private static final String WINDOW_NOTICE = "notice";
    private static final String WINDOW_NPC_SHOP = "npcshop";
    private static final String WINDOW_ONLINE_GIFT = "online-gift";
    private static final String WINDOW_OPEN_SERVER = "openserver";
    private static final String WINDOW_PARTY = "party";
    private static final String WINDOW_PET = "pet";
    private static final String WINDOW_POTENTIAL = "potential";
    private static final String WINDOW_PROMOTION = "promotion";
    private static final String WINDOW_PROTECT = "protect";
    private static final String WINDOW_RANK = "rank";
    private static final String WINDOW_RECHARGE_GIFT = "rechargegift";
    private static final String WINDOW_REGISTER = "register";
    private static final String WINDOW_RELIC_MERGE = "relicmerge";
    private static final String WINDOW_ROAD_SIGN = "roadSign";
    private static final String WINDOW_RUNES = "magic-runes";
    private static final String WINDOW_SAIL = "sail";
    private static final String WINDOW_SAKURA = "sakura";
    private static final String WINDOW_SELECT_ACTOR = "select-actor";
    private static final String WINDOW_SERVERS = "servers";
    private static final String WINDOW_SHOP = "shop";
    private static final String WINDOW_SIEGE_AWARD = "siege-award";
    private static final String WINDOW_SIGN = "sign";
    private static final String WINDOW_SMITHY = "smithy";
    /**
     * Neither this key nor WINDOW_SMITHY_FORGE is listed in EXCLUSIVE, while WINDOW_SMITHY is.
     * Opening these sub-windows is therefore not covered by that list.
     */
    private static final String WINDOW_SMITHY_ENCHANT = "smithy-enchant";

    /** Под-окна кузницы. */
    private static final String WINDOW_SMITHY_FORGE = "smithy-forge";
    private static final String WINDOW_SOLAR_DIFFICULTY = "solar-difficulty";
    private static final String WINDOW_SOLAR_MIND = "solar-mind";
    private static final String WINDOW_SPORT_AWARD = "sport-award";
    private static final String WINDOW_STAR_KEYS = "star-keys";
    private static final String WINDOW_STORE = "store";
    private static final String WINDOW_STORY = "story";
    private static final String WINDOW_STREET = "street";
    private static final String WINDOW_SWEEP = "sweep";
    private static final String WINDOW_TALENT_STUDY = "talent-study";
    private static final String WINDOW_TAVERN_PENALTY = "tavern-penalty";
    private static final String WINDOW_TEAM = "team";
    private static final String WINDOW_TOWER = "tower";
    private static final String WINDOW_TOWER_ROOM = "tower-room";
    private static final String WINDOW_TRAITS = "main-character-traits";
    private static final String WINDOW_USER_INFO = "user-info";
    private static final String WINDOW_VIP = "vip";
    private static final String WINDOW_WHEEL = "wheel";
    private static final String WINDOW_WORLD_MAP = "world-map";
    private static final String WINDOW_YAO = "yao";
    /** Окна, которые исключают друг друга — открытие одного закрывает остальные. */
    private static final String[] EXCLUSIVE = {
        WINDOW_PARTY, WINDOW_BAG, WINDOW_FRIENDS, WINDOW_IDENTITY_CARDS, WINDOW_FLOWER, WINDOW_FLOWER_RECORD,
        WINDOW_MAGIC, WINDOW_FAME, WINDOW_PROMOTION, WINDOW_POTENTIAL, WINDOW_PET, WINDOW_LAYOUT,
        WINDOW_JOURNAL, WINDOW_DIALOG, WINDOW_SMITHY, WINDOW_GEMS, WINDOW_SHOP, WINDOW_BOARD,
        WINDOW_ELEMENT, WINDOW_GUILD, WINDOW_LABA, WINDOW_GUILD_WELFARE, WINDOW_GUILD_PARTY,
        WINDOW_GUILD_BUFFS, WINDOW_GUILD_CONTRIBUTE, WINDOW_GUILD_UPGRADE, WINDOW_STAR_KEYS,
        WINDOW_COMPARE, WINDOW_WORLD_MAP, WINDOW_TOWER, WINDOW_ARENA, WINDOW_ARENA_RANK,
        WINDOW_INN, WINDOW_MAIL, WINDOW_MINE, WINDOW_MAGIC_SHOP, WINDOW_SAKURA,
        WINDOW_ELITE, WINDOW_RANK, WINDOW_HALL_OF_FAME, WINDOW_CRYSTAL_SHOP, WINDOW_GUIDE_BOOK,
        WINDOW_NOTICE, WINDOW_HUD_SETTINGS, WINDOW_ONLINE_GIFT, WINDOW_SPORT_AWARD, WINDOW_SIGN,
        WINDOW_FIRST_CASH, WINDOW_ACT1, WINDOW_INSTITUTE, WINDOW_TEAM, WINDOW_FARM, WINDOW_DRAGON,
        WINDOW_WHEEL, WINDOW_HEFU, WINDOW_HOARD, WINDOW_CASH_GIFT,
        WINDOW_OPEN_SERVER, WINDOW_GARDEN, WINDOW_GARDEN_SHOP,
        WINDOW_LEVEL_RACE, WINDOW_FIGHT_RANK, WINDOW_RECHARGE_GIFT,
        WINDOW_DARK_WORLD, WINDOW_SAIL, WINDOW_MANACAT, WINDOW_CARAVAN, WINDOW_MINE_MACHINE,
        WINDOW_NAMAI_FORGE, WINDOW_TAVERN_PENALTY, WINDOW_RELIC_MERGE, WINDOW_FISHING,
        WINDOW_CLASS_CHANGE, WINDOW_INHERIT, WINDOW_ACTIVITY, WINDOW_CDKEY,
        WINDOW_SIEGE_AWARD, WINDOW_USER_INFO, WINDOW_ACHIEVEMENTS, WINDOW_VIP, WINDOW_YAO,
        WINDOW_STREET, WINDOW_AUCTION, WINDOW_BEER_FEST, WINDOW_HALLOWEEN, WINDOW_CHALLENGE,
        WINDOW_LUCKY_DICE, WINDOW_PROTECT, WINDOW_GRINDER,
        WINDOW_GMG, WINDOW_GMG_TEAMS, WINDOW_GMG_OPPONENT, WINDOW_GMG_RANK,
        WINDOW_GMG_SHOP, WINDOW_GMG_REWARD
    };

    /**
     * Eight map numbers, including 60000, which is also the value of POWER_TIP_EXCLUDED_MAP. The
     * two are separate literals, so changing one leaves the other as it is. This is a plain
     * HashSet of Integer: an int passed to contains is boxed and compared by value, and any number
     * not listed returns false.
     */
    private static final Set<Integer> DARK_EXCLUDED_MAPS =
            new HashSet<>(Arrays.asList(10000, 20000, 20001, 20002,
                                        50000, 50001, 50002,
                                        60000));
    private AchievementPopView achievementPopView;
    private AchievementWindow achievementWindow;
    /** Спрашивали ли уже про Первый акт. */
    private boolean act1Asked;
    private Act1FightWindow act1FightWindow;
    private Act1Window act1Window;
    private ActivityWindow activityWindow;
    private AfkPanel afkPanel;
    private PopAlertWindow alertWindow;
    private ArenaRankScreen arenaRankScreen;
    private ArenaScreen arenaScreen;
    private UiAssets assets;
    private AttributeWindow attributeWindow;
    private AuctionScreen auctionScreen;
    private BagWindow bagWindow;
    /**
     * A SpriteBatch owns native GPU buffers. It must be created on the rendering thread and
     * disposed once it is no longer needed; libGDX does not release it by itself.
     */
    private SpriteBatch batch;
    private BattleDefeatWindow battleDefeatWindow;
    private BattleResultWindow battleResultWindow;
    private BattleScene battleScene;
    private BeerFestWindow beerFestWindow;
    private BlueFlamePendingStore blueFlamePendingStore;
    private ClientBootstrap bootstrap;
    private BossOverlay bossOverlay;
    private BountyWindow bountyWindow;
    private BroadcastBar broadcastBar;
    private CanoeScene canoeScene;
    private CaravanPendingStore caravanPendingStore;
    private CaravanWindow caravanWindow;
    private CashGiftWindow cashGiftWindow;
    private CdKeyWindow cdKeyWindow;
    private Label challengeDuelCaption;

    private ChallengePendingStore challengePendingStore;
    private ChallengeWindow challengeWindow;
    private WindowManager chapterLayer;
    /**
     * Chapter windows get their own Stage, with their own WindowManager in chapterLayer. A libGDX
     * Stage is Disposable and shows its actors only when its own act and draw are called.
     */
    private Stage chapterStage;
    private ChapterWindow chapterWindow;
    private ChatPanel chatPanel;
    private ClassChangeWindow classChangeWindow;
    /** Соединение с сервером завершено. */
    private boolean connectionEnded;
    /** Обработчик ошибки соединения. */
    private Consumer<String> connectionFailureHandler;
    private ContinentEnemyInfoPanel continentEnemyInfoPanel;
    private CreateActorWindow createActorWindow;
    private CrystalShopWindow crystalShopWindow;
    /**
     * The other Gmg windows are declared further down, from gmgOpponentWindow on.
     */
    private GmgMainScreen gmgScreen;
    private boolean gmgAsked;
    private DarkPanel darkPanel;
    private DarkWorldWindow darkWorldWindow;
    private NpcDialogWindow dialogWindow;
    private DragonWindow dragonWindow;
    private ElementWindow elementWindow;
    private EliteWindow eliteWindow;
    private EnchantWindow enchantWindow;
    private EnemyInfoWindow enemyInfoWindow;
    private EquipForgeWindow equipForgeWindow;
    private FameWindow fameWindow;
    private FarmWindow farmWindow;
    private FightCompareWindow fightCompareWindow;
    private FightRankWindow fightRankWindow;
    private FightSlotsPopup fightSlotsPopup;
    private FirstCashMiraWindow firstCashMiraWindow;
    /**
     * This has the same class as firstCashMiraWindow but is a separate field holding its own
     * instance. Setup applied to one does not carry over to the other.
     */
    private FirstCashMiraWindow firstCashVip4Window;
    private FirstCashWindow firstCashWindow;
    /**
     * Starts false by Java default, so the spots count as not loaded until this is set.
     */
    private boolean fishingSpotsLoaded;
    private FishingWindow fishingWindow;
    private FlowerRecordWindow flowerRecordWindow;
    private FlowerWindow flowerWindow;
    /** Настройка свёрнутых рядов HUD. */
    private HudFoldsSetting foldsSetting;
    private ForgeWindow forgeWindow;
    private FriendWindow friendWindow;
    private FunctionRowPanel functionRowPanel;
    private GardenShopWindow gardenShopWindow;
    private GardenWindow gardenWindow;
    private GemCombineWindow gemCombineWindow;
    private GemInlayWindow gemInlayWindow;

    private GmgOpponentWindow gmgOpponentWindow;
    private GmgRankWindow gmgRankWindow;
    private GmgRewardWindow gmgRewardWindow;
    private GmgShopWindow gmgShopWindow;
}
