package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

/**
 * Один соперник из списка — мутабельный бин с полями. {@link #self()} истинно, когда {@link #roleId}
 * меньше {@code 8}.
 */
public final class PartnerBean {

    /** Индексы в {@link #attributes}. */
    public static final int ATTR_INT = 0;
    /**
     * Named indices cover only 0–7 of the 24 attribute slots.
     */
    public static final int ATTR_DEX = 1;
    public static final int ATTR_MND = 2;
    public static final int ATTR_HP  = 3;
    public static final int ATTR_ATK = 4;
    public static final int ATTR_DEF = 5;
    public static final int ATTR_SING = 6;
    public static final int ATTR_SPEED = 7;

    /** Размер {@link #attributes}. */
    public static final int ATTRIBUTE_COUNT = 24;
    /** Размер массивов стихий. */
    public static final int ELEMENT_COUNT = 9;
    /** Размер {@link #baseStats}. */
    public static final int BASE_STAT_COUNT = 7;

    /** Имя соперника. */
    public String roleName = "";
    public boolean upContinue;
    public int position;
    public int roleId;
    public int mageId;
    public int countSilver;
    public int addInt;
    public int addDex;
    public int addMnd;
    /** {@link #ATTRIBUTE_COUNT} параметров; индексы — константы {@code ATTR_*}. */
    public int[] attributes = new int[ATTRIBUTE_COUNT];
    public int baonu;
    /** Уровень соперника. */
    public int level;
    public int quality;
    /** Надетые предметы. */
    public final List<BagItemBean> equips = new ArrayList<>();
    /** Накопленный опыт. */
    public long exp;
    /** Опыт до следующего уровня. */
    public long levelUpExp;
    public int postLevel;
    /** Уровни по {@link #ELEMENT_COUNT} стихиям. */
    public int[] elementLevel = new int[ELEMENT_COUNT];
    /** Опыт по {@link #ELEMENT_COUNT} стихиям. */
    public int[] elementExp = new int[ELEMENT_COUNT];
    /** Навыки соперника. */
    public final List<BagItemBean> skills = new ArrayList<>();
    /**
     * Empty by default; other arrays start at their fixed sizes. All array fields are public and
     * can be replaced with any length.
     */
    public int[] specials = new int[0];
    public int dexRecast;
    public int intRecast;
    public int mndRecast;
    public int recastNum;
    public int fuseNum;
    public int talents;
    public int job;
    public int specialTwo;
    public long fight;
    /** Базовые статы, {@link #BASE_STAT_COUNT} штук. */
    public int[] baseStats = new int[BASE_STAT_COUNT];

    public PartnerBean() {
    }

    /** Является ли соперник мной самим: true, когда {@link #roleId} меньше 8. */
    public boolean self() {
        return roleId < 8;
    }
}
