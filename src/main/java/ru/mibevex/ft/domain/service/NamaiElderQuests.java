/*
 * Describes the donation missions a Namai elder gives on four settlement maps, three per map, each
 * asking for a fixed count of one material item and paying coins, honor and guild reputation. A
 * mission id encodes both choices as 970000 + map index * 10 + item index, which missions builds
 * and contains and settlement decode. dialogs takes the item index back from the id to pick the
 * texts for the three dialog ids the mission carries. ITEMS, COUNTS, NAMES, DESCRIPTIONS, REQUESTS
 * and THANKS are read by the same index, so they must keep the same length and order.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.domain.entity.DialogNode;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.MissionRequirement;

public final class NamaiElderQuests {

    public static final int REPUTATION = 5, HONOR = 30, COIN = 12003, COINS = 10;
    private static final int[] MAPS = {32102, 32106, 32108, 32129}, ITEMS =
            {12002, 12008, 12009}, COUNTS = {20, 10, 1};

    private static final String[] NAMES =
            {"Шкурки для поселения", "Панцири для поселения", "Сердце виверны"},
            DESCRIPTIONS = {
                    "Старейшина собирает шкурки для починки дорожных сумок и ремней.",
                    "Куски панциря Драконьей черепахи пойдут на укрепление снаряжения.",
                    "Мастерам кузницы Гавани нужно сердце виверны для снаряжения Намай."
            },
            REQUESTS = {
                    "Принеси 20 шкурок маленького животного — починим дорожные сумки.",
                    "Нужны 10 кусков панциря Драконьей черепахи — укрепим снаряжение.",
                    "В кузнице ждут одно сердце виверны Намай. Выручишь мастеров?"},
            THANKS = {
                    "Спасибо за 20 шкурок! Теперь починим людям сумки и ремни.",
                    "Все 10 кусков на месте. Благодарю, мастера найдут им дело.",
                    "Вот и сердце виверны Намай! Благодарю, мастера будут рады."};

    private NamaiElderQuests() {
    }

    public static boolean contains(int id) {
        int q = id - 970_000;
        // Example: 970021 gives q = 21, map index 2 and item index 1, so it is true; 970013 fails
        // because item index 3 has no entry, and ids below 970000 give a negative q.
        return q >= 0 && q / 10 < MAPS.length && q % 10 < ITEMS.length;
    }

    public static int settlement(int id) {
        return contains(id) ? MAPS[(id - 970_000) / 10] : 0;
    }

    public static String rewardHtml() {
        return HONOR + " чести, " + REPUTATION + " репутации гильдии";
    }

    public static List<MissionInfo> missions(int settlement) {
        int base = -1;
        for (int i = 0; i < MAPS.length; i++) {
            if (MAPS[i] == settlement) base = i;
        }
        // An unknown map yields an immutable empty list rather than null.
        if (base < 0) return Collections.emptyList();
        List<MissionInfo> result = new ArrayList<>();
        for (int i = 0; i < ITEMS.length; i++) {
            // Each mission gets negative command ids derived from its id, e.g. id 970010 gives
            // -9700100, -9700101 and -9700102.
            int id = 970_000 + base * 10 + i, command = -id * 10;
            int npc = NamaiElder.onMap(settlement).id();
            result.add(new MissionInfo(id, 2, 0, NAMES[i], DESCRIPTIONS[i], "Пожертвовать &num&",
                    npc, npc, command, command - 1, command - 2, 1, 0, 0, 0, 0, 0, 0,
                    COIN + ":3:" + COINS + "#", 0,
                    Collections.singletonList(new MissionRequirement(ITEMS[i], COUNTS[i], 0))));
        }
        return result;
    }

    public static List<DialogNode> dialogs(MissionInfo mission) {
        // Expects an id built by missions, whose last decimal digit picks the texts, e.g. 970021
        // gives index 1.
        int index = (mission.id() - 970_000) % 10;
        String reward = "\n" + COINS + " монет Альварес, " + HONOR + " чести.\n+" + REPUTATION
                + " репутации гильдии с поселением.";
        List<DialogNode> result = new ArrayList<>();
        result.add(new DialogNode(mission.talk0(), REQUESTS[index] + reward, "Принять задание", 0,
                "accept"));
        result.add(new DialogNode(mission.talk1(), REQUESTS[index] + reward,
                "Пожертвовать материалы", 0, "finish"));
        result.add(new DialogNode(mission.talk2(), THANKS[index] + reward,
                "Пожертвовать материалы", 0, "finish"));
        return result;
    }
}
