/*
 * Holds the string keys that name confirmations for ConfirmPolicy, which always asks for a null or
 * empty key and otherwise checks the ConfirmFlagStore mark saved under that exact string.
 * ConfirmWindow shows a "don't ask again" checkbox only when it is given a policy and one of these
 * named keys, and it picks the checkbox label by key. Each value equals its field name. Changing a
 * value makes the store look up a different key, so marks remembered under the old string would no
 * longer suppress the ask.
 */
package ru.mibevex.ft.adapters.ui.module.alert;

/** Identifiers of named ConfirmPolicy confirmations. */
public final class ConfirmKey {
    /**
     * Private so the class is never instantiated and only carries constants.
     */
    private ConfirmKey() { }

    public static final String TILI = "TILI";
    public static final String CLEAR_DRAGON_CD = "CLEAR_DRAGON_CD";
    public static final String FARM_REFRESH = "FARM_REFRESH";
    public static final String INN_REFRESH = "INN_REFRESH";
    public static final String INN_REFRESH_ITEM = "INN_REFRESH_ITEM";
    public static final String CRYSTALCOLLECT_COST = "CRYSTALCOLLECT_COST";
    public static final String EQUIP_STRENGTH = "EQUIP_STRENGTH";
    public static final String WASH_EQUIP = "WASH_EQUIP";
    public static final String DIRECT_WASH_EQUIP = "DIRECT_WASH_EQUIP";
    public static final String PVP_INSPIRE = "PVP_INSPIRE";
    public static final String PVP_INSPIRE_TEN = "PVP_INSPIRE_TEN";
    public static final String PVP_RECOVER_LIFE = "PVP_RECOVER_LIFE";
    public static final String TRAIN_PET = "TRAIN_PET";
    public static final String TALENT = "TALENT";
    /**
     * ConfirmWindow gives this key its own checkbox label instead of the default one.
     */
    public static final String TALENT_GOLD = "TALENT_GOLD";
    public static final String TREE_CLEAR = "TREE_CLEAR";
    public static final String TREE_ONE_MONEY = "TREE_ONE_MONEY";
    public static final String TREE_TEN_MONEY = "TREE_TEN_MONEY";
    public static final String TIMETRAIN = "TIMETRAIN";
    public static final String EXPLORE_ADDTIMES = "EXPLORE_ADDTIMES";
    public static final String EXPLORE_ADDBLOODS = "EXPLORE_ADDBLOODS";
    public static final String SPORTS_ADD_TIMES = "SPORTS_ADD_TIMES";
    public static final String TURNTABLE_COST = "TURNTABLE_COST";
    public static final String TURNTABLE_EAT = "TURNTABLE_EAT";
    public static final String TURNTABLE_AWARD = "TURNTABLE_AWARD";
    public static final String SHOP_EXCHANGE_REFRESH = "SHOP_EXCHANGE_REFRESH";
    public static final String STONE_EXCHANGE = "STONE_EXCHANGE";
    public static final String ITEM_SALE = "ITEM_SALE";
    public static final String ITEM_THROW = "ITEM_THROW";
    public static final String STARSPRITE_BUY = "STARSPRITE_BUY";
    public static final String STARSPRITE_CHANGE = "STARSPRITE_CHANGE";
    public static final String STARSPRITE_WAKEUP = "STARSPRITE_WAKEUP";
    public static final String SUPER_GOLDEN_WING = "SUPER_GOLDEN_WING";
    public static final String GOLDEN_WING = "GOLDEN_WING";
    public static final String PLAYER_PROPERTY = "PLAYER_PROPERTY";
    /**
     * ConfirmWindow labels this key's checkbox as lasting until the end of the session. Every
     * other key except TALENT_GOLD gets the default label.
     */
    public static final String DARK_WORLD_ENTRY = "DARK_WORLD_ENTRY";
    public static final String GROUP_TASK = "GROUP_TASK";
    public static final String GROUP_TASK_ITEM = "GROUP_TASK_ITEM";
    public static final String COMPLETE_MISSION = "COMPLETE_MISSION";
    public static final String BOSS_CLEAR_TIME = "BOSS_CLEAR_TIME";
    public static final String PLAYER_PROTOTYPE_UPDATE = "PLAYER_PROTOTYPE_UPDATE";
}
