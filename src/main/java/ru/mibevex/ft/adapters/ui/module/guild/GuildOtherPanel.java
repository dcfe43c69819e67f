/*
 * Read-only card for another guild chosen from a list, drawn as a PackWindow from the guild pack.
 * Its seven labels are built from named label specs in the panel layout. show fills them from a
 * GuildListEntry, and the member count appears against GuildPlan.capacity for the guild's level.
 * The only action is closing.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.domain.entity.GuildListEntry;
import ru.mibevex.ft.domain.service.GuildPlan;

/**
 * Карточка чужой гильдии из списка — только для просмотра.
 */
final class GuildOtherPanel extends PackWindow {

    private static final String PANEL = "groupOtherPanel";
    static final float X = 256;
    static final float Y = 55;
    private static final float CLOSE_X = 195;
    private static final float CLOSE_Y = 0;

    private final Label name;
    private final Label level;
    private final Label rank;
    private final Label master;
    private final Label members;
    private final Label exp;
    private final Label announcement;

    GuildOtherPanel(final UiSkin ui, final Runnable onClose) {
        super(ui, GuildPack.PACK, PANEL, onClose);
        // The layout comes from PackWindow; every label name below must exist among this sprite's
        // label specs.
        final UiLayout.Sprite panel = layout.sprite(PANEL);
        this.name = add(ui, panel, "groupNameTxt");
        this.level = add(ui, panel, "groupLvTxt");
        this.rank = add(ui, panel, "groupRankTxt");
        this.master = add(ui, panel, "groupMasterNameTxt");
        this.members = add(ui, panel, "groupNumTxt");
        this.exp = add(ui, panel, "groupExpTxt");
        this.announcement = add(ui, panel, "groupNoticeTxt");
        // Объявление переносится по строкам, а не обрезается.
        this.announcement.setEllipsis(false);
        this.announcement.setWrap(true);
        this.announcement.setAlignment(Align.topLeft);
        addClose(CLOSE_X, CLOSE_Y);
    }

    /**
     * Overwrites every label, so one card can be reused for different guilds.
     */
    void show(final GuildListEntry guild) {
        name.setText(guild.name());
        level.setText(String.valueOf(guild.level()));
        rank.setText(String.valueOf(guild.rank()));
        master.setText(guild.master());
        // Example: 12 members at a level whose capacity is 30 shows 12/30.
        members.setText(guild.memberNum() + "/" + GuildPlan.capacity(guild.level()));
        exp.setText(String.valueOf(guild.exp()));
        announcement.setText(guild.announcement());
    }

    /**
     * Builds the label through GuildPack.label, attaches it to this window and returns it for the
     * field.
     */
    private Label add(final UiSkin ui, final UiLayout.Sprite panel, final String field) {
        final Label label = GuildPack.label(ui, panel, field);
        addActor(label);
        return label;
    }
}
