package ru.mibevex.ft.adapters.ui.module.task;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.MissionProgress;
import ru.mibevex.ft.domain.entity.MissionRequirement;
import ru.mibevex.ft.domain.service.NamaiElderQuests;
import ru.mibevex.ft.domain.service.NamaiQuestSources;

/**
 * Builds a mission's request line together with the NPC and target links as HTML.
 * The caller resolves ids to display names through {@link Names}.
 *
 * <p>{@link #MODE_AVAILABLE} describes a mission that can be taken, {@link #MODE_ACTIVE}
 * shows progress of a mission in progress. The embedded links are {@code event:} hrefs
 * understood by {@link MissionLink}.
 */
public final class MissionRequestText {

    /** Available view: what the mission asks for. */
    public static final int MODE_AVAILABLE = 2;
    /** Active view: progress against the mission in progress. */
    public static final int MODE_ACTIVE = 1;

    /**
     * Every occurrence of this marker in the mission's request text is replaced by the built
     * fragment.
     */
    private static final String PLACEHOLDER = "&num&";
    /** Uncoloured progress tail. */
    private static final String PLAIN_PROGRESS = " (0/1)";
    /** Color of links, counters and progress tails. */
    private static final String COLOR_COUNTER = "#FFCC00";

    /** Label before the NPC that gives the mission. */
    private static final String LABEL_ACCEPT = "Принять задание NPC:";
    /** Label before the NPC that takes the mission in. */
    private static final String LABEL_COMPLETE = "Сдать задание NPC:";

    /** Link used for both NPCs of a group mission. */
    private static final String LINK_GROUP = "event:4,GroupMissionView";

    /** Link prefixes for NPC, item, instance and enemy targets. */
    private static final String LINK_NPC = "event:1,";
    private static final String LINK_ITEM = "event:0,";
    private static final String LINK_INSTANCE = "event:2,";
    private static final String LINK_ENEMY = "event:3,";

    private static final String COLOR_ADVICE_OK = "#FFFF00";
    private static final String COLOR_ADVICE_HIGH = "#00FF00";
    private static final String COLOR_ADVICE_LOW = "#FF0000";

    /** Resolves a catalog id to its display name. */
    public interface Names {

        String npc(int npcId);

        String item(int itemId);

        String instance(int instanceId);

        String enemy(int enemyOrGroupId);
    }

    private final String html;
    private final String npc0Link;
    private final String npc1Link;
    private final String descLink;

    private MissionRequestText(final String html, final String npc0Link, final String npc1Link,
            final String descLink) {
        this.html = html;
        this.npc0Link = npc0Link;
        this.npc1Link = npc1Link;
        this.descLink = descLink;
    }

    public String html() {
        return html;
    }

    public String npc0Link() {
        return npc0Link;
    }

    public String npc1Link() {
        return npc1Link;
    }

    public String descLink() {
        return descLink;
    }

    /**
     * Builds the request line for {@code info} at {@code state}
     * (0 incomplete / 1 complete) with per-condition {@code progress}.
     *
     * @param mode      {@link #MODE_AVAILABLE} (available) or {@link #MODE_ACTIVE} (active)
     * @param shortForm drop the NPC lines
     * @param names     id-to-name resolver
     * @param advice    player's battle rating, compared with the recommended one
     */
    public static MissionRequestText of(final MissionInfo info, final int state,
                                        final List<MissionProgress> progress, final int mode, final boolean shortForm,
                                        final Names names, final int advice) {
        // group missions (type 3) link both NPCs to the group view
        final String npc0Link = info.type() != 3 ? LINK_NPC + info.npc0() : LINK_GROUP;
        final String npc1Link = info.type() != 3 ? LINK_NPC + info.npc1() : LINK_GROUP;

        final Fragment fragment = new Fragment();
        final String html;
        // For Namai goals the order is reversed: the goal comes first and the elder's line after
        // it.
        if (namaiGoal(info)) { // goal first, elder NPC on its own line
            final String goal = requestStr(info, state, progress, mode, names, advice, fragment);
            final String npcLine;
            // The short form drops the elder line only in the active view; the available view
            // always keeps it.
            if (shortForm && mode != MODE_AVAILABLE) {
                npcLine = "";
            } else {
                // The available view points at the giver (npc0), the active view at the NPC who
                // takes the mission in (npc1).
                final int npc = mode == MODE_AVAILABLE ? info.npc0() : info.npc1();
                npcLine = "<br>" + npcLine("Старейшина: ", mode == MODE_AVAILABLE ? npc0Link : npc1Link,
                        name(names.npc(npc)));
            }
            html = goal + npcLine;
        } else if (shortForm) {
            // Short form: available shows only the accept line, active and incomplete shows only
            // the request, and any other combination shows nothing.
            if (mode == MODE_AVAILABLE) {
                html = npcLine(LABEL_ACCEPT, npc0Link, name(names.npc(info.npc0())));
            } else if (mode == MODE_ACTIVE && state == 0) {
                html = requestStr(info, state, progress, mode, names, advice, fragment);
            } else {
                html = "";
            }
        } else {
            html = npcLine(LABEL_ACCEPT, npc0Link, name(names.npc(info.npc0()))) + "<br>"
                    + npcLine(LABEL_COMPLETE, npc1Link, name(names.npc(info.npc1()))) + "<br>"
                    + requestStr(info, state, progress, mode, names, advice, fragment);
        }
        // descLink holds the last link written while building, or "" when no link was produced.
        return new MissionRequestText(html, npc0Link, npc1Link, fragment.descLink);
    }

    /** An elder quest, or an item/enemy goal that has a Namai source. */
    private static boolean namaiGoal(final MissionInfo info) {
        if (NamaiElderQuests.contains(info.id())) {
            return true;
        }
        for (final MissionRequirement requirement : info.requirements()) {
            // A single matching requirement is enough. Item goals (subType 0) need a Namai enemy
            // for the item, and kill goals (subType 3) need a Namai enemy name.
            final boolean namai = info.subType() == 0
                    && NamaiQuestSources.enemyForItem(requirement.need()) != 0;
            final boolean namaiKill = info.subType() == 3
                    && !NamaiQuestSources.enemyName(requirement.need()).isEmpty();
            if (namai || namaiKill) {
                return true;
            }
        }
        return false;
    }

    /** Request text with the per-condition fragment in place of {@code &num&}, plus an optional advice tail. */
    private static String requestStr(final MissionInfo info, final int state,
                                     final List<MissionProgress> progress, final int mode, final Names names,
                                     final int advice, final Fragment fragment) {
        final List<Condition> conditions = conditions(info, progress, mode);
        // With no conditions the fragment falls back to a mission-wide " (0/1)" or " (1/1)" chosen
        // by state.
        if (conditions.isEmpty()) {
            fragment.text = progressStr(state);
        } else {
            for (final Condition condition : conditions) {
                if (mode == MODE_AVAILABLE) {
                    appendAvailable(info, condition, names, fragment);
                } else {
                    appendActive(info, state, condition, names, fragment);
                }
            }
        }
        // If the request has no placeholder the fragment is not shown, but descLink is still
        // returned.
        String text = info.request().replace(PLACEHOLDER, fragment.text);
        // An adviceBattle of 0 means no recommended rating, so no advice tail is added.
        if (info.adviceBattle() != 0) {
            // The player's rating (advice here) goes in as the second argument, power.
            text += advice(info.adviceBattle(), advice);
        }
        return text;
    }

    /** Per-kind request rows; instance ids come from the catalog requirements. */
    private static List<Condition> conditions(final MissionInfo info, final List<MissionProgress> progress,
                                              final int mode) {
        final List<Condition> out = new ArrayList<>();
        // The available view lists conditions only for subtypes 3 and 4 and for Namai goals,
        // always with current 0. Any other mission gets an empty list and so the state fallback.
        if (mode == MODE_AVAILABLE) {
            if (info.subType() == 3 || info.subType() == 4
                    || namaiGoal(info)) {
                for (final MissionRequirement requirement : info.requirements()) {
                    out.add(new Condition(requirement.need(), requirement.total(), 0, requirement.instanceId()));
                }
            }
            return out;
        }
        // The active view with no progress list falls back to the state counter.
        if (progress == null) {
            return out;
        }
        for (final MissionProgress step : progress) {
            // Progress carries no instance id, so it is looked up from the catalog requirement
            // with the same need.
            out.add(new Condition(step.need(), step.total(), step.current(), instanceId(info, step.need())));
        }
        return out;
    }

    /** Instance id of the requirement with the same {@code need}, or 0. */
    private static int instanceId(final MissionInfo info, final int need) {
        // The first requirement with that need wins; 0 when none matches.
        for (final MissionRequirement requirement : info.requirements()) {
            if (requirement.need() == need) {
                return requirement.instanceId();
            }
        }
        return 0;
    }

    /** Available view fragment by the mission's sub type. */
    private static void appendAvailable(final MissionInfo info, final Condition condition, final Names names,
                                        final Fragment fragment) {
        switch (info.subType()) {
            case 0:
                // Each condition overwrites descLink, so with several conditions it ends up
                // pointing at the last one.
                fragment.descLink = LINK_ITEM + condition.need;
                fragment.text += link(fragment.descLink,
                        name(names.item(condition.need)) + " ("
                                + condition.current + "/" + condition.total + ")");
                break;
            case 1:
                // Subtypes 1 and 5 assign rather than append, so several conditions still yield a
                // single " (0/1)".
                fragment.text = PLAIN_PROGRESS;
                break;
            case 2:
                fragment.text += name(names.instance(condition.need));
                break;
            case 3: { // Namai sources are clickable
                final String enemy = name(names.enemy(condition.need))
                        + "(" + condition.current + "/" + condition.total + ")";
                // Only Namai goals get a clickable enemy. The plain name keeps the trailing space
                // so the spacing matches the link form.
                if (namaiGoal(info)) {
                    fragment.descLink = LINK_ENEMY + condition.need + "," + condition.instanceId;
                    fragment.text += link(fragment.descLink, enemy);
                } else {
                    fragment.text += enemy + " ";
                }
                break;
            }
            case 4:
                fragment.text += counter(condition);
                break;
            case 5:
                fragment.text = PLAIN_PROGRESS;
                break;
            default:
                break;
        }
    }

    /** Active view fragment by the mission's sub type. */
    private static void appendActive(final MissionInfo info, final int state, final Condition condition, final Names names,
                                     final Fragment fragment) {
        switch (info.subType()) {
            case 0: // item progress shows only on elder quests
                fragment.descLink = LINK_ITEM + condition.need;
                fragment.text += link(fragment.descLink,
                        name(names.item(condition.need))
                                + (NamaiElderQuests.contains(info.id())
                                ? " (" + condition.current + "/" + condition.total + ")" : ""));
                break;
            case 1:
                // Subtype 1 ignores the condition and shows the mission-wide state instead.
                fragment.text = progressStr(state);
                break;
            case 2:
                fragment.descLink = LINK_INSTANCE + condition.need;
                fragment.text += link(fragment.descLink, name(names.instance(condition.need)));
                break;
            case 3:
                fragment.descLink = LINK_ENEMY + condition.need + "," + condition.instanceId;
                fragment.text += link(fragment.descLink,
                        name(names.enemy(condition.need))
                                + "(" + condition.current + "/" + condition.total + ")");
                break;
            case 4:
                fragment.text += counter(condition);
                break;
            default:
                fragment.text = progressStr(state);
                break;
        }
    }

    /** Colored {@code (current/total)} counter with trailing space. */
    private static String counter(final Condition condition) {
        // The color keeps its leading '#'; MissionMarkup strips it when parsing.
        return "<font color='" + COLOR_COUNTER + "'>("
                + condition.current + "/" + condition.total + ")</font> ";
    }

    /** Colored {@code <a href>text</a>} with trailing space. */
    private static String link(final String href, final String text) {
        // The anchor sits inside the font tag so the link text takes the counter color.
        return "<font color='" + COLOR_COUNTER + "'><a href='" + href + "'>" + text + "</a></font> ";
    }

    private static String npcLine(final String label, final String link, final String name) {
        return label
                + "<font color='" + COLOR_COUNTER + "'><u><a href='" + link + "'>" + name + "</a></u></font>";
    }

    private static String progressStr(final int state) {
        if (state == 1) {
            return " <font color='" + COLOR_COUNTER + "'>(1/1)</font>";
        }
        return " <font color='" + COLOR_COUNTER + "'>(0/1)</font>";
    }

    private static String advice(final int advice, final int power) {
        // The band is ±10% of the recommended value. With 1000 recommended, a power of 1101 is
        // green, 899 is red, and 900..1100 is yellow.
        final double tolerance = advice * 0.1;
        String color = COLOR_ADVICE_OK;
        if (power > advice + tolerance) {
            color = COLOR_ADVICE_HIGH;
        } else if (power < advice - tolerance) {
            color = COLOR_ADVICE_LOW;
        }
        return "<font color='" + color + "'>(Рекомендуемая боевая мощь:" + advice + ")</font>";
    }

    private static String name(final String value) {
        // Unknown ids resolve to an empty name rather than "null".
        return value == null ? "" : value;
    }

    private static final class Condition {
        private final int need;
        private final int total;
        private final int current;
        private final int instanceId;

        Condition(final int need, final int total, final int current, final int instanceId) {
            this.need = need;
            this.total = total;
            this.current = current;
            this.instanceId = instanceId;
        }
    }

    /** Accumulated request fragment and the last link target. */
    private static final class Fragment {
        private String text = "";
        private String descLink = "";
    }
}
