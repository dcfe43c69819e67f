package ru.mibevex.ft.adapters.ui.guide.targets;

import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.mibevex.ft.adapters.ui.guide.GuideSources;
import ru.mibevex.ft.adapters.ui.guide.GuideTargets;
import ru.mibevex.ft.adapters.ui.hud.panel.QuickTaskPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ShortcutPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.TopIconPanel;
import ru.mibevex.ft.adapters.ui.module.npc.NpcDialogWindow;
import ru.mibevex.ft.boundary.domain.usecase.GuideUseCase;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.event.NpcReached;

/**
 * HUD beat: the shortcut and top icon buttons, the quick task tracker's first row and the NPC dialog's answers,
 * all resolved at lookup time. Also reports the NPC dialogs opened by reaching an NPC.
 */
public final class GuideTargetsHud {

    /** Tag the NPC dialog shows under. */
    static final String WINDOW_DIALOG = "npc-dialog";

    /** [0] The tracker's first row, for clicking an NPC name. */
    static final int CLICK_NPC_NAME = 0;
    /** [1] The tracker's first row, for clicking an enemy name. */
    static final int CLICK_ENEMY_NAME = 1;
    /** [60] The tracker's first row name. */
    static final int CLICK_TASK_NAME = 60;
    /** [2] The NPC dialog's first answer. */
    static final int CLICK_NPC_DIALOG = 2;
    /** [35] The NPC dialog's second answer. */
    static final int CLICK_NPC_DIALOG_2 = 35;

    private GuideTargetsHud() { }

    public static void register(GuideTargets targets, GuideSources sources) {
        // Shortcut panel buttons.
        targets.register(3,  GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "partner"));
        targets.register(8,  GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "bag"));
        targets.register(14, GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "layout"));
        targets.register(20, GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "skill"));
        targets.register(22, GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "upLevel"));
        targets.register(37, GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "strength"));
        targets.register(39, GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "element"));
        targets.register(41, GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "group"));
        targets.register(53, GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "strength"));
        targets.register(54, GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "cloud"));
        targets.register(136, GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "aoyi"));
        targets.register(154, GuideTargets.Layer.BOTTOM, () -> shortcut(sources, "pet"));
        // Top feature icons; an icon that is not there resolves null.
        targets.register(44, GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "magicStudy"));
        targets.register(46, GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "sports"));
        targets.register(49, GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "gem"));
        targets.register(51, GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "catch"));
        targets.register(56, GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "newBook"));
        targets.register(75,  GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "timeBow"));
        targets.register(78,  GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "moneyTree"));
        targets.register(96,  GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "tower"));
        targets.register(99,  GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "explore"));
        targets.register(101, GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "plant"));
        targets.register(106, GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "stone"));
        targets.register(107, GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "team"));
        targets.register(110, GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "car"));
        targets.register(120, GuideTargets.Layer.BOTTOM, () -> topIcon(sources, "elite"));

        // Ids 0 and 1 share one lookup: the first row's description, else its name.
        targets.register(CLICK_NPC_NAME,   () -> trackerCondition(sources));
        targets.register(CLICK_ENEMY_NAME, () -> trackerCondition(sources));
        // Id 60 always targets the name, even when a description exists.
        targets.register(CLICK_TASK_NAME,  () -> { QuickTaskPanel q = sources.quickTasks(); return q == null ? null : q.firstRowName(); });
        // Answers are by position in the dialog: index 0 is the first, index 1 the second.
        targets.register(CLICK_NPC_DIALOG,   () -> answer(sources, 0));
        targets.register(CLICK_NPC_DIALOG_2, () -> answer(sources, 1));

        // Reaching an NPC without a script opens its dialog.
        EventBus bus = sources.bus();
        GuideUseCase g = sources.guide();
        // Without both bus and guide, reaching an NPC reports nothing.
        if (bus != null && g != null) {
            bus.subscribe(NpcReached.class, e -> {
                MapNpc npc = e.npc();
                // Only an NPC that opensDialog accepts reports an opened dialog, by its id.
                if (opensDialog(npc)) g.npcDialogOpened(npc.id());
            });
        }
    }

    // === building blocks ===

    private static Actor shortcut(GuideSources sources, String tab) {
        ShortcutPanel panel = sources.shortcuts();
        return panel == null ? null : panel.button(tab);
    }

    private static Actor topIcon(GuideSources sources, String tab) {
        TopIconPanel icons = sources.topIcons();
        return icons == null ? null : icons.icon(tab);
    }

    /** The tracker's first row description, or its name when it has none. */
    private static Actor trackerCondition(GuideSources sources) {
        QuickTaskPanel q = sources.quickTasks();
        if (q == null) return null;
        Actor text = q.firstRowDescription();
        // A row without a description falls back to its name, which may itself be null.
        return text != null ? text : q.firstRowName();
    }

    /** The shown NPC dialog's answer at {@code index}. */
    private static Actor answer(GuideSources sources, int index) {
        Actor actor = sources.window(WINDOW_DIALOG);
        return actor instanceof NpcDialogWindow d ? d.answer(index) : null;
    }

    /** An NPC with a blank {@code script} opens a dialog. */
    private static boolean opensDialog(MapNpc npc) {
        // A null npc gives false; script() is expected to be non-null here.
        return npc != null && npc.script().isEmpty();
    }
}
