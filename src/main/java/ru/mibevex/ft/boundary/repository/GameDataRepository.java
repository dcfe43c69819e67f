/*
 * Read-only access to the game's static reference tables: single records looked up by an int key,
 * whole lists of records, cost and limit bundles, and plain int, int[] or String settings. No
 * declared method changes state, so lookups can be made in any order and repeated. Twenty-six
 * lookups have default bodies that return 0, null, an empty list, an empty string or -2. An
 * implementation therefore has to supply only the abstract methods, and callers of any defaulted
 * lookup must cope with those neutral values.
 */
package ru.mibevex.ft.boundary.repository;

import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.domain.entity.AchievementConfig;
import ru.mibevex.ft.domain.entity.Act1Costs;
import ru.mibevex.ft.domain.entity.ActivityConfig;
import ru.mibevex.ft.domain.entity.AfkMapConfig;
import ru.mibevex.ft.domain.entity.ArenaReward;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.BornSkillConfig;
import ru.mibevex.ft.domain.entity.BossCosts;
import ru.mibevex.ft.domain.entity.BossFight;
import ru.mibevex.ft.domain.entity.BountyCosts;
import ru.mibevex.ft.domain.entity.ChapterConfig;
import ru.mibevex.ft.domain.entity.ChatCosts;
import ru.mibevex.ft.domain.entity.ContainerLimits;
import ru.mibevex.ft.domain.entity.CrystalShopPrice;
import ru.mibevex.ft.domain.entity.DialogNode;
import ru.mibevex.ft.domain.entity.DragonAnswer;
import ru.mibevex.ft.domain.entity.DragonCosts;
import ru.mibevex.ft.domain.entity.DragonQuestion;
import ru.mibevex.ft.domain.entity.EffectConfig;
import ru.mibevex.ft.domain.entity.ElementConfig;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.ExpenseTier;
import ru.mibevex.ft.domain.entity.FameStep;
import ru.mibevex.ft.domain.entity.FamousMage;
import ru.mibevex.ft.domain.entity.FarmCosts;
import ru.mibevex.ft.domain.entity.Farmer;
import ru.mibevex.ft.domain.entity.FightActTier;
import ru.mibevex.ft.domain.entity.FirstCashGift;
import ru.mibevex.ft.domain.entity.FlowerBouquet;
import ru.mibevex.ft.domain.entity.ForgeCosts;
import ru.mibevex.ft.domain.entity.ForgeRecipe;
import ru.mibevex.ft.domain.entity.FunctionConfig;
import ru.mibevex.ft.domain.entity.FuseRecipe;
import ru.mibevex.ft.domain.entity.GemConfig;
import ru.mibevex.ft.domain.entity.GrinderCosts;
import ru.mibevex.ft.domain.entity.GrinderRankStep;
import ru.mibevex.ft.domain.entity.GuideStep;
import ru.mibevex.ft.domain.entity.GuildBuff;
import ru.mibevex.ft.domain.entity.GuildCosts;
import ru.mibevex.ft.domain.entity.GuildLevel;
import ru.mibevex.ft.domain.entity.GuildParty;
import ru.mibevex.ft.domain.entity.GuildWelfarePack;
import ru.mibevex.ft.domain.entity.HeFuTier;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.LabaSymbol;
import ru.mibevex.ft.domain.entity.LevelActTier;
import ru.mibevex.ft.domain.entity.LevelGift;
import ru.mibevex.ft.domain.entity.MagicPositionNode;
import ru.mibevex.ft.domain.entity.MagicPositionStep;
import ru.mibevex.ft.domain.entity.MagicShopOffer;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.MineCosts;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.NpcShopOffer;
import ru.mibevex.ft.domain.entity.PetConfig;
import ru.mibevex.ft.domain.entity.PetTrainConfig;
import ru.mibevex.ft.domain.entity.PetWingStep;
import ru.mibevex.ft.domain.entity.PetWingUpgrade;
import ru.mibevex.ft.domain.entity.PropertyEffect;
import ru.mibevex.ft.domain.entity.ProtectStage;
import ru.mibevex.ft.domain.entity.RecastMode;
import ru.mibevex.ft.domain.entity.RecastName;
import ru.mibevex.ft.domain.entity.RechargeTier;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.RoleProfile;
import ru.mibevex.ft.domain.entity.RolePromotion;
import ru.mibevex.ft.domain.entity.ShopOffer;
import ru.mibevex.ft.domain.entity.SiegeCosts;
import ru.mibevex.ft.domain.entity.SiegeRewardTier;
import ru.mibevex.ft.domain.entity.SignDay;
import ru.mibevex.ft.domain.entity.SignStoneFight;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.entity.SkillEffectConfig;
import ru.mibevex.ft.domain.entity.StarKeyConfig;
import ru.mibevex.ft.domain.entity.StarKeyLevels;
import ru.mibevex.ft.domain.entity.StarKeyPrize;
import ru.mibevex.ft.domain.entity.StarSpiritConfig;
import ru.mibevex.ft.domain.entity.StateConfig;
import ru.mibevex.ft.domain.entity.StoneExchangeOffer;
import ru.mibevex.ft.domain.entity.StoryDialog;
import ru.mibevex.ft.domain.entity.StreetShopConfig;
import ru.mibevex.ft.domain.entity.TavernGame;
import ru.mibevex.ft.domain.entity.TavernLot;
import ru.mibevex.ft.domain.entity.TavernOffer;
import ru.mibevex.ft.domain.entity.TimeGiftConfig;
import ru.mibevex.ft.domain.entity.TowerRoom;
import ru.mibevex.ft.domain.entity.TreeCosts;
import ru.mibevex.ft.domain.entity.TurntableCost;
import ru.mibevex.ft.domain.entity.VipLevelConfig;
import ru.mibevex.ft.domain.entity.VitOffer;
import ru.mibevex.ft.domain.entity.VitRecovery;
import ru.mibevex.ft.domain.entity.WorldMapPoint;

/**
 * Справочные таблицы игры (статика): записи по id и списки записей.
 */
public interface GameDataRepository {

    /**
     * The default reports story id 0 for every instance, and so does instanceStoryAfter. A caller
     * that passes such an id to story(int) gets null from that method's default unless these
     * lookups are overridden.
     */
    default int instanceStoryBefore(int instanceId) {
        return 0;
    }

    default int instanceStoryAfter(int instanceId) {
        return 0;
    }

    /**
     * Of the instance lists, only this one has a default. eliteInstances, groupInstances,
     * protectInstances and instancesOfChapter must be implemented, so an implementation that skips
     * this one shows no normal instances while the other lists still fill.
     */
    default List<InstanceInfo> normalInstances() {
        return Collections.emptyList();
    }

    /**
     * This is keyed by recipe id, like forgeRecipe, but it returns an item record rather than a
     * recipe. The default null applies to every recipe id, so callers must check for null before
     * reading fields.
     */
    default ItemConfig forgeBlueprint(int recipeId) {
        return null;
    }

    /**
     * This is a single value for all instances, not a per-instance lookup. With the default, the
     * cost is 0 whichever instance is entered.
     */
    default int instanceVitCost() {
        return 0;
    }

    /**
     * Both role lookups here default to null while role(int) is abstract. As a result, a role id
     * can resolve to a config and still have no promotion or profile record.
     */
    default RolePromotion rolePromotion(int roleId) {
        return null;
    }

    default RoleProfile roleProfile(int roleId) {
        return null;
    }

    default int rankBackground(int rank) {
        return 0;
    }

    default String moduleLockText(int moduleId) {
        return "";
    }

    default GuideStep guideStep(int id) {
        return null;
    }

    /** Первый шаг обучения модуля; -2 — обучения нет. */
    default int moduleGuideStart(int moduleId) {
        // This default returns the sentinel for every module id. An implementation that does not
        // override it makes every module report that it has no tutorial.
        return -2;
    }

    default String moduleCardImage(int moduleId) {
        return "";
    }

    default String roleStory(int roleId) {
        return "";
    }

    default String roleStoryPortrait(int roleId) {
        return "";
    }

    default StoryDialog story(int storyId) {
        return null;
    }

    /**
     * The achievement, recast-name, street-shop and VIP lists default to an immutable empty list.
     * Callers iterating them see nothing, and adding to the returned list would throw.
     */
    default List<AchievementConfig> achievements() {
        return Collections.emptyList();
    }

    default List<RecastName> recastNames() {
        return Collections.emptyList();
    }

    default int potentialSilverCost() {
        return 0;
    }

    default List<StreetShopConfig> streetShops() {
        return Collections.emptyList();
    }

    default int fightPointNorm(int level) {
        return 0;
    }

    default List<VipLevelConfig> vipLevels() {
        return Collections.emptyList();
    }

    /**
     * This is a cell-indexed lookup paired with wheelCellCount. With both defaults the count is 0
     * and the reward for any cell is 0, so a caller bounded by the count reads no cells.
     */
    default int wheelReward(int cell) {
        return 0;
    }

    default int wheelCellCount() {
        return 0;
    }

    /**
     * This is indexed the same way as wheelReward, with randomNameCount as its bound. With both
     * defaults the count is 0, so a caller bounded by it never asks for a name.
     */
    default String randomName(int index) {
        return "";
    }

    default int randomNameCount() {
        return 0;
    }

    /**
     * The default gives null for every level, so a level with no gift and an implementation that
     * never overrides this look the same to callers.
     */
    default LevelGift levelGift(int level) {
        return null;
    }

    /**
     * The abstract part starts here: each of these lookups must be supplied by the implementing
     * class.
     */
    Act1Costs act1Costs();

    ActivityConfig activity(int id);

    AfkMapConfig afkMap(int id);

    /**
     * This looks up one reward by rank, while arenaRankRewards returns the whole table.
     * arenaWinChests reuses the ArenaReward type for a separate list.
     */
    ArenaReward arenaRankReward(int rank);

    List<ArenaReward> arenaRankRewards();

    List<ArenaReward> arenaWinChests();

    AvatarConfig avatar(int id);

    /**
     * This maps a role to an avatar id, which avatar(int) then resolves to its AvatarConfig
     * record.
     */
    int avatarIdOfRole(int roleId);

    BornSkillConfig bornSkill(int id);

    BossCosts bossCosts();

    BossFight bossFight(int mapId);

    BountyCosts bountyCosts();

    ChapterConfig chapter(int id);

    ChatCosts chatCosts();

    DialogNode dialog(int id);

    /**
     * Answers are fetched by question id, so a DragonQuestion from dragonQuestion(int) is matched
     * to its answers through that id.
     */
    List<DragonAnswer> dragonAnswers(int questionId);

    DragonCosts dragonCosts();

    DragonQuestion dragonQuestion(int id);

    EffectConfig effect(int id);

    ElementConfig element(int id);

    int elementUpgradePct();

    List<InstanceInfo> eliteInstances();

    EnemyInfo enemy(int enemyId);

    List<ExpenseTier> expenseTiers();

    List<FameStep> fameSteps();

    List<FamousMage> famousMages();

    FarmCosts farmCosts();

    Farmer farmer(int seedType);

    int farmerCount();

    List<FightActTier> fightActTiers();

    FirstCashGift firstCashGift(int rank);

    /**
     * Together with nextInstanceId(int), this lets a caller step from the first instance id to the
     * following ones. instance(int) turns each id into its record.
     */
    int firstInstanceId();

    List<FlowerBouquet> flowerBouquets();

    ForgeCosts forgeCosts();

    /**
     * This has the same record type as forgeRecipeByResult but a different key. This one takes the
     * recipe id; the other takes the result id.
     */
    ForgeRecipe forgeRecipe(int recipeId);

    ForgeRecipe forgeRecipeByResult(int resultId);

    FunctionConfig function(int id);

    FuseRecipe fuseRecipe(int id);

    GemConfig gem(int gemId);

    GrinderCosts grinderCosts();

    List<InstanceInfo> groupInstances();

    GuildBuff guildBuff(int id);

    GuildCosts guildCosts();

    List<String> guildIcons();

    GuildLevel guildLevel(int level);

    GuildParty guildParty();

    GuildWelfarePack guildWelfarePack(int level);

    List<HeFuTier> heFuTiers();

    String headOfRole(int roleId);

    InstanceInfo instance(int instanceId);

    List<InstanceInfo> instancesOfChapter(int chapterId);

    ItemConfig item(int id);

    CrystalShopPrice itemChange(int id);

    JobRates jobRates(int job);

    int keyBagSize();

    int keySlotCount();

    int keySlotGapLevel();

    LabaSymbol labaSymbol(int id);

    String labaTypeName(int type);

    List<LevelActTier> levelActTiers();

    ContainerLimits limits();

    List<MagicPositionNode> magicPositionNodes();

    MagicPositionStep magicPositionStep(int level);

    List<MagicShopOffer> magicShopOffers();

    MapConfig map(int id);

    int maxElementLevel();

    int maxRuneRingLevel();

    MineCosts mineCosts();

    MissionInfo mission(int id);

    MissionInfo missionOpeningModule(int moduleId);

    int nextInstanceId(int instanceId);

    MapNpc npc(int id);

    List<NpcShopOffer> npcShopOffers();

    List<MapNpc> npcsOnMap(int mapId);

    PetConfig pet(int petId);

    int petMaxExp(int level);

    PetTrainConfig petTrain(int mode);

    /**
     * This takes both a pet id and a level, so each pet has its own step table rather than one
     * shared table.
     */
    PetWingStep petWingStep(int petId, int level);

    /**
     * This is keyed by upgrade type and wing level, not by pet, unlike petWingStep.
     */
    PetWingUpgrade petWingUpgrade(int type, int wingLevel);

    List<PetConfig> pets();

    PropertyEffect property(int id);

    List<InstanceInfo> protectInstances();

    List<ProtectStage> protectStages();

    int quickFightVip();

    RecastMode recastMode(int mode);

    List<RechargeTier> rechargeTiers();

    RoleConfig role(int id);

    int runeRingCost(int level);

    List<ShopOffer> shopOffers();

    int shortIconOfModule(int moduleId);

    SiegeCosts siegeCosts();

    List<SiegeRewardTier> siegeRewards();

    List<SignDay> signDays();

    SignStoneFight signStoneFight(int fightId);

    List<SignStoneFight> signStoneFights();

    SkillConfig skill(int id);

    SkillEffectConfig skillEffect(int id);

    int[] skillPowerUp();

    /**
     * Prices are returned as one array per container rather than one slot at a time. skillPowerUp
     * and talentSlotLevels likewise return whole int arrays.
     */
    int[] slotPrices(int container);

    StarKeyConfig starKey(int id);

    int starKeyExpRow();

    int starKeyExpSilver();

    StarKeyLevels starKeyLevels(int type);

    StarKeyPrize starKeyPrize(int index);

    List<StarKeyConfig> starKeyShelf();

    StarSpiritConfig starSpirit(int id);

    int starSpiritLevelSoul(int level);

    int starSpiritOpenLevel();

    List<StarSpiritConfig> starSpirits();

    StateConfig state(int id);

    List<StoneExchangeOffer> stoneExchangeOffers();

    int[] talentSlotLevels();

    TavernGame tavernGame(int type);

    TavernLot tavernLot(int mage);

    List<TavernOffer> tavernOffers();

    int teamDailyLimit();

    TimeGiftConfig timeGift(int giftId);

    /**
     * This returns all rooms of one floor as a list, and towerFloorCount gives how many floors
     * exist.
     */
    List<TowerRoom> towerFloor(int floor);

    int towerFloorCount();

    TreeCosts treeCosts();

    int turnBagSize();

    TurntableCost turntableCost(int table);

    List<VitOffer> vitOffers();

    VitRecovery vitRecovery();

    List<GrinderRankStep> warRanks();

    WorldMapPoint worldMapPoint(int id);

    /**
     * This returns the whole list of map points, while worldMapPoint(int) fetches a single point
     * by id.
     */
    List<WorldMapPoint> worldMapPoints();
}
