package ru.mibevex.ft.standin;

/**
 * A character and the state the stand-in keeps for it. Areas add the fields they change here, so
 * that what a client is told stays the same across its requests.
 */
final class Actor {

    /** What a new character owns. */
    static final long START_GOLD = 100;
    static final long START_SILVER = 10_000;
    static final int START_VIT = 100;

    final String id;
    /** The nick; an identity card renames (World.rename). */
    String nick;
    /** The role the player chose (0..7), a row of game-data.json's roles. */
    int roleId;
    final int sex;
    int job;
    int level = 1;
    long exp;
    int mapId;
    int x;
    int y;
    long gold = START_GOLD;
    long silver = START_SILVER;
    int vit = START_VIT;
    /** Element energy and crystals, in PlayerInfo beside gold and silver. */
    int energy;
    int crystal;
    /** The mailbox (MailArea); null until the first entry fills it. */
    java.util.List<MailArea.Letter> mails;
    /** The guild the character is in (GuildArea), or null. */
    GuildArea.Guild guild;
    /** Pets (PetArea); null until the first entry gives the starting ones. */
    PetArea.Pets pets;
    /** The relic bag (ItemArea); null until the first entry. */
    Bag relics;
    /** The chosen main character trait (TraitsArea), 0 for none. */
    int trait;
    /** World sports (GmgArea) and the street (StreetArea); null until first used. */
    GmgArea.Sports sports;
    StreetArea.Street street;
    /** Lucky dice, the manacat garage, talents by role, claimed level and power race tiers; null until used. */
    LuckyDiceArea.Dice dice;
    ManacatArea.Garage garage;
    java.util.Map<Integer, TalentArea.Talents> talents;
    java.util.Set<Integer> levelRace;
    java.util.Set<Integer> fightRace;
    /** Partners set to guard a mine machine (MineArea); null until the first. */
    java.util.Set<Integer> guards;
    /** The hero's magic stones by slot, element levels and magic study nodes (MagicArea); null until used. */
    MagicArea.Stone[] skills;
    int[] elements;
    java.util.Map<Integer, Integer> magicPositions;
    /**
     * Mages hired (PartyArea); the hero's formation place (a cell: 1, 3, 5, 6, 8; -1 the bench),
     * potential and its silver trainings.
     */
    java.util.List<PartyArea.Mate> mates;
    int formation = 1;
    int recast;
    int recastSilver;
    /** The tavern (InnArea): auction score, the game's step and wins, tickets by type from 51. */
    int innScore;
    int innStep;
    int innWins;
    final int[] innTickets = new int[6];
    /** When the tavern penalty ends (ms; TavernPenaltyArea), 0 for none. */
    long tavernPenaltyUntil;
    /** Star keys set into roles' slots, the spirits fighting (TurntableArea); null until used. */
    java.util.Map<Integer, java.util.List<StarKeyArea.Key>> roleKeys;
    java.util.Set<Integer> fightingSpirits;
    /** The last tutorial step and the guide book pages claimed (GuideArea). */
    int guideStep;
    java.util.Set<Integer> guideBook;
    /** The team instances' passes today (TeamFightArea), the money tree (TreeArea). */
    java.util.Map<Integer, Integer> teamPasses;
    TreeArea.Tree tree;
    /** Away from keyboard (AfkArea); the level 5 and 10 awards taken (LevelAwardArea). */
    boolean afk;
    boolean lv5Gift;
    boolean lv10Gift;
    /** The wheel of fortune (WheelArea); null until first asked for. */
    WheelArea.Wheel wheel;
    /** Contribution points of materials handed in to the guild's ship and sail tickets held (SailArea). */
    long sailContribution;
    int sailTickets;
    /** The Namai settlement settled in (NamaiArea), the solar trial run (SolarTrialArea). */
    int settlement;
    SolarTrialArea.Run solar;
    /** The bag and the store (BagArea); null until the first entry gives the starting items. */
    Bag bag;
    Bag store;
    /** The hero's worn equipment by slot (EquipArea); null until first used. */
    Bag worn;
    /** Magic stones by skill id (BagArea, ShopArea). */
    Bag magic;
    /** Vitality bought today (ShopArea). */
    int vitBuyTimes;
    /** The last instance won (BattleArea, ChapterArea), -1 for none; the level the modules were last sent for. */
    int clearedInstance = -1;
    int modulesLevel;
    /**
     * The tower climb (BattleArea): the floor (0 outside), the fights won on it (the room fought,
     * from 0; -1 cleared), the best floor.
     */
    int towerFloor;
    int towerFight = -1;
    int towerMaxFloor;
    /** The arena day and records (ArenaArea); null until the first arena state. */
    ArenaArea.Record arena;
    /** The missions the guild's offer board drew at its last refresh (GuildArea); null for all. */
    java.util.Set<Integer> board;
    /** Missions taken, with their steps' fights won, and handed in (MissionArea). */
    final java.util.Map<Integer, int[]> missions = new java.util.LinkedHashMap<>();
    final java.util.Set<Integer> finishedMissions = new java.util.HashSet<>();
    /** The sign stone trial (Act1Area); null until first asked for. */
    Act1Area.Trial act1;
    /** The battle trial's progress (ChallengeArea); null until first asked for. */
    ChallengeArea.Progress challenge;
    /** The online gift and the daily sign (GiftArea); null until first entry. */
    GiftArea.Gifts gifts;
    /** The farm (FarmArea); null until first entry. */
    FarmArea.Farm farm;
    /** Fishing (FishingArea); null until first asked for. */
    FishingArea.Fishing fishing;
    /** The beer festival, the dragon's questions and flowers (their areas); null until first used. */
    BeerFestArea.Fest beerFest;
    DragonArea.Dragon dragon;
    FlowerArea.Flowers flowers;
    /** Friends by id (0 friend, 1 blocked), the character challenged to a duel (FriendArea, DuelArea). */
    final java.util.Map<String, Integer> friends = new java.util.LinkedHashMap<>();
    String duelTarget;
    /** Fame and the fames step held (index) (FameArea). */
    int fame;
    int fameStep;
    /** Today's counted uses by LimitInfo index, and their day (LimitArea); null until first counted. */
    java.util.Map<Integer, Integer> dailyUses;
    java.time.LocalDate usesDay;
    /** The race (CanoeArea), the caravans (WestArea); null until first used. */
    CanoeArea.Race canoe;
    WestArea.Caravans caravans;
    /** The Halloween event's candy, apples and purchases (HalloweenArea); null until first asked for. */
    HalloweenArea.Sweets halloween;
    /** In the dark world, its mode and round multiplier (DarkWorldArea). */
    boolean dark;
    int darkMode;
    int roundMult = 1;
    /**
     * The hero's training: the last result not yet kept or dropped (int, dex, mnd; null for none)
     * and what was kept (PartnerArea).
     */
    int[] training;
    final int[] trained = new int[3];
    /** Star keys and spirits (StarKeyArea), the team instance's roster (TeamArea); null until first used. */
    StarKeyArea.Keys starKeys;
    TeamArea.Team team;
    /** Monsters felled on the locations by enemy id (LocationArea), for the achievements. */
    final java.util.Map<Integer, Integer> kills = new java.util.HashMap<>();
    /** The sanctuary chests claimed, as generation:chest (LocationArea). */
    final java.util.Set<String> chests = new java.util.HashSet<>();
    /** Auction credits, earned by selling lots (AuctionArea). */
    int auctionCredit;
    /**
     * Gold spent (the hoard, server merge and garden count it): each drop of the gold from what
     * PlayerInfo last showed (PlayerArea); the hoard tiers claimed, the merge tiers mailed, garden
     * gifts claimed and points spent in its shop (EventArea, GardenArea).
     */
    long goldShown = START_GOLD;
    long goldSpent;
    final java.util.Set<Integer> hoardClaimed = new java.util.HashSet<>();
    final java.util.Set<Integer> mergeMailed = new java.util.HashSet<>();
    final java.util.Set<Integer> gardenClaimed = new java.util.HashSet<>();
    int gardenPointsSpent;

    Actor(String id, String nick, int roleId, int sex, int job) {
        this.id = id;
        this.nick = nick;
        this.roleId = roleId;
        this.sex = sex;
        this.job = job;
    }

    /** Experience the next level needs. */
    long levelUpExp() {
        return levelUpExp(level);
    }

    /** Experience a hero or mage of this level needs for the next: 100 at level 1, 20 more a level. */
    static long levelUpExp(int level) {
        return 20L * level + 80;
    }
}
