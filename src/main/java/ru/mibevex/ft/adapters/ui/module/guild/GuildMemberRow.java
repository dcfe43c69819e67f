/*
 * One row of a member table: seven text columns plus a button set fixed at construction by the
 * buttons code. show stores the member, fills the columns and sets each existing button's
 * visibility from the viewer's job against the member's job. Each button calls Actions with the
 * member last passed to show, so a reused row always acts on what it currently displays.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.TimeZoneOffset;
import ru.mibevex.ft.domain.entity.GuildMember;
import ru.mibevex.ft.domain.service.GuildPlan;

/** One reusable member row; the button set is chosen at construction. */
final class GuildMemberRow extends Group {

    /**
     * Button set codes: appoint builds promote, demote and transfer; kick builds only kick; none
     * builds no button.
     */
    static final int BUTTONS_APPOINT = 2;
    static final int BUTTONS_KICK = 1;
    static final int BUTTONS_NONE = 0;
    /**
     * Parallel to FIELD_WIDTH and HEADERS, one entry per column; column 6 spans 546 to 672.
     */
    private static final float[] FIELD_X = {0, 99, 242, 276, 328, 433, 546};
    private static final float[] FIELD_WIDTH = {96, 140, 31, 49, 102, 110, 126};
    static final String[] HEADERS = {"Участник", "Должность", "Ур.", "В сети", "Вклад", "Всего", "Последний\nонлайн"};

    private final Label[] fields = new Label[FIELD_X.length];
    private final Button kick;
    private final Button promote;
    private final Button demote;
    private final Button captain;
    private GuildMember member;

    static float headerX(int column) {
        return FIELD_X[column];
    }

    static float headerWidth(int column) {
        return FIELD_WIDTH[column];
    }

    GuildMemberRow(UiSkin ui, int buttons, Actions actions) {
        setSize(806, 33);
        // Only child widgets receive touches; the labels themselves are made untouchable when they
        // are created.
        setTouchable(Touchable.childrenOnly);
        for (int i = 0; i < fields.length; i++) {
            Label label = GuildModern.label(ui, this, "guild-member-" + i, "", FIELD_X[i], 0, FIELD_WIDTH[i], 33,
                    0.75f, GuildModern.INK, Align.center);
            // Only the name and job columns are cut with an ellipsis when too long.
            if (i < 2) label.setEllipsis(true);
            fields[i] = label;
        }
        // In appoint mode the last column is hidden because the promote and demote buttons sit at
        // x 546, over it.
        fields[6].setVisible(buttons != BUTTONS_APPOINT);
        // Buttons outside the chosen set stay null, which is why show null-checks each one.
        kick = buttons == BUTTONS_KICK ? GuildModern.button(ui, this, "guild-kick", "Кик", "red", 743, 4, 59, 25,
                () -> actions.kick(member)) : null;
        promote = buttons == BUTTONS_APPOINT ? GuildModern.button(ui, this, "guild-promote", "Назначить", "red", 546, 4, 111, 25,
                () -> actions.promote(member)) : null;
        // Demote shares promote's bounds; show makes at most one of them visible because a
        // member's job cannot be both 2 and 1.
        demote = buttons == BUTTONS_APPOINT ? GuildModern.button(ui, this, "guild-demote", "Снять", "red", 546, 4, 111, 25,
                () -> actions.demote(member)) : null;
        captain = buttons == BUTTONS_APPOINT ? GuildModern.button(ui, this, "guild-transfer", "Передать пост", "red", 665, 4, 137, 25,
                () -> actions.transfer(member)) : null;
    }

    GuildMember member() {
        return member;
    }

    void show(GuildMember member, int myJob) {
        this.member = member;
        setVisible(member != null);
        // Hidden rows keep their old labels, but they are not drawn.
        if (member == null) return;
        fields[0].setText(member.name());
        fields[1].setText(GuildPlan.jobName(member.job()));
        fields[2].setText(String.valueOf(member.level()));
        fields[3].setText(member.online() ? "да" : "");
        fields[4].setText(GuildPresentation.number(member.dailyContribute()));
        fields[5].setText(GuildPresentation.number(member.totalContribute()));
        fields[6].setText(GuildPresentation.lastOnline(member.online(), member.lastOnlineAtSeconds(),
                TimeZoneOffset.minutes()));

        // Jobs: 0 master, 1 officer, 2 plain member.
        boolean officer = myJob != 2;
        boolean master = myJob == 0;
        boolean itsMaster = member.job() == 0;
        // An officer may kick a plain member, a master may also kick an officer, and no one may
        // kick a master; an officer viewing an officer sees no kick button.
        if (kick != null) kick.setVisible(officer && !itsMaster && (master || member.job() == 2));
        if (promote != null) promote.setVisible(master && member.job() == 2);
        if (demote != null) demote.setVisible(master && member.job() == 1);
        // Transfer shows only to the master and never on the master's own row.
        if (captain != null) captain.setVisible(master && !itsMaster);
    }

    interface Actions {
        void kick(GuildMember member);
        void promote(GuildMember member);
        void demote(GuildMember member);
        void transfer(GuildMember member);
    }
}
