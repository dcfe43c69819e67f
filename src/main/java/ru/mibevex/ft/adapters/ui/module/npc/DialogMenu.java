/*
 * Builds the list of answer rows and the NPC's spoken line for one dialogue screen. The opening
 * screen combines three sources in this order: one status row for each mission of the NPC whose
 * state is recognised, one row for each dialogue node that has player text, and any rows supplied
 * by an Extras. It then sorts them by sort key. A later screen in the conversation comes from a
 * single node through node(). Rows carry a next node id, a script and a mission id, which the
 * window uses to choose the following step.
 */
package ru.mibevex.ft.adapters.ui.module.npc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.module.task.JournalGroups;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.DialogNode;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.NpcMissions;

/**
 * The answers of one dialogue screen plus the line the NPC speaks.
 *
 * <p>A menu is built from the missions the NPC owns (taken, done, open) and from its
 * dialogue nodes. Rows are sorted by descending sort key.
 */
public final class DialogMenu {

    /**
     * Used as the NPC's line when none of its dialogue ids resolves to a node.
     */
    public static final String SILENCE = "......";

    private static final String COLOR_DOING = "660000";
    private static final String COLOR_OPEN = "666600";
    private static final String COLOR_DONE = "006600";
    /**
     * The menu sorts in descending order, so done missions (10) come first, then open missions of
     * type 0 (9), then other open missions (8). Taken missions and node rows (0) come last.
     */
    private static final int SORT_DOING = 0;
    private static final int SORT_OPEN_TRUNK = 9;
    private static final int SORT_OPEN = 8;
    private static final int SORT_DONE = 10;

    /**
     * Owned by this menu and exposed only as a read-only view through entries().
     */
    private final List<DialogEntry> entries;
    private final String npcText;

    private DialogMenu(List<DialogEntry> entries, String npcText) {
        this.entries = entries;
        this.npcText = npcText;
    }

    public List<DialogEntry> entries() { return Collections.unmodifiableList(entries); }
    public String npcText() { return npcText; }

    /** Builds the opening screen: mission rows, then the NPC's dialogue nodes. */
    public static DialogMenu of(MapNpc npc, NpcMissions missions, GameDataRepository gameData) {
        return of(npc, missions, gameData, Extras.NONE);
    }

    /**
     * @param extras extra answers for this NPC; {@link Extras#NONE} contributes nothing.
     */
    public static DialogMenu of(MapNpc npc, NpcMissions missions, GameDataRepository gameData,
                                 Extras extras) {
        List<DialogEntry> entries = new ArrayList<>();
        // Mission rows are added first. Because the sort is stable, they stay ahead of node rows
        // that share the same key.
        for (Map.Entry<Integer, Integer> state : missions.states().entrySet()) {
            DialogEntry entry = missionEntry(state.getKey(), state.getValue(), gameData);
            if (entry != null) entries.add(entry);
        }
        String npcText = SILENCE;
        // Each node that resolves overwrites npcText, so the last one found supplies the spoken
        // line. Ids with no node are skipped.
        for (int dialogId : npc.dialogIds()) {
            DialogNode node = gameData.dialog(dialogId);
            if (node == null) continue;
            npcText = node.npcText();
            // A node with empty player text still sets the NPC's line but adds no answer row.
            if (!node.meText().isEmpty()) {
                entries.add(new DialogEntry(node.id(), node.meText(), COLOR_DOING, true,
                        node.next(), node.script(), 0, SORT_DOING));
            }
        }
        // Extras are added before sorting, so their own sort keys decide where they appear.
        entries.addAll(extras.entries(npc));
        Collections.sort(entries, new Comparator<DialogEntry>() {
            @Override
            public int compare(DialogEntry a, DialogEntry b) {
                // Comparing b to a gives a descending order. Collections.sort is stable, so rows
                // with equal keys keep the order in which they were added.
                return Integer.compare(b.sort(), a.sort());
            }
        });
        return new DialogMenu(entries, npcText);
    }

    /** The menu for one node mid-conversation: at most one answer row. */
    public static DialogMenu node(DialogNode node, int missionId) {
        List<DialogEntry> entries = new ArrayList<>();
        if (!node.meText().isEmpty()) {
            // Rows in the middle of a conversation are unstyled. They carry the mission id forward
            // so that accept or finish in a later script acts on the same mission.
            entries.add(new DialogEntry(node.id(), node.meText(), "", false,
                    node.next(), node.script(), missionId, SORT_DOING));
        }
        return new DialogMenu(entries, node.npcText());
    }

    private static DialogEntry missionEntry(int missionId, int status, GameDataRepository gameData) {
        MissionInfo mission = gameData.mission(missionId);
        // A mission id with no data yields no row instead of failing.
        if (mission == null) return null;
        int next;
        String color;
        String suffix;
        int sort;
        // 1 = taken, 3 = done, 2 = open; anything else gets no row.
        if (status == 1) {
            next = mission.talk1();
            color = COLOR_DOING;
            suffix = "(взято)";
            sort = SORT_DOING;
        } else if (status == 3) {
            next = mission.talk2();
            color = COLOR_DONE;
            suffix = "(выполнено)";
            sort = SORT_DONE;
        } else if (status == 2) {
            next = mission.talk0();
            color = COLOR_OPEN;
            suffix = "(можно взять)";
            // A mission of type 0 ranks one place above other open missions (9 against 8).
            sort = mission.type() == 0 ? SORT_OPEN_TRUNK : SORT_OPEN;
        } else {
            return null;
        }
        // For example, a label of "A" gives "[A]" plus the name plus the suffix. The dialogId of 0
        // and the empty script mark a status row. If the chosen talk field is 0, selecting the row
        // runs an empty script, which closes the window.
        return new DialogEntry(0, typeName(mission.type()) + mission.name() + suffix, color,
                false, next, "", missionId, sort);
    }

    public static String typeName(int type) {
        String group = JournalGroups.label(type);
        // Brackets are added only around a non-empty label, so an unlabelled type adds nothing
        // before the name.
        return group.isEmpty() ? "" : '[' + group + ']';
    }

    /** Extra answers appended to the opening menu. */
    public interface Extras {
        /**
         * Shared instance that returns an empty list, so the opening menu gets no extra rows.
         */
        Extras NONE = new Extras() {
            @Override public List<DialogEntry> entries(MapNpc npc) {
                return Collections.emptyList();
            }
        };

        List<DialogEntry> entries(MapNpc npc);
    }
}
