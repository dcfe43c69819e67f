/*
 * Holds a notice string and a fixed test for which item ids count as exchange materials, the
 * wyvern heart included; any other id, such as 0, gives false.
 */
package ru.mibevex.ft.domain.service;

public final class NamaiShopItems {
    public static final String SALE_NOTICE =
            "Монеты Альвареса и материалы Намай обмениваются у лавочника на вкладке «Обмен добычи».";

    private NamaiShopItems() {
    }

    public static boolean exchangeMaterial(int itemId) {
        return itemId == 12002
                || itemId == 12003
                || itemId == 12008
                || itemId == NamaiWyvern.HEART
                || itemId == 12010
                || itemId == 12011
                || itemId == 12013;
    }
}
