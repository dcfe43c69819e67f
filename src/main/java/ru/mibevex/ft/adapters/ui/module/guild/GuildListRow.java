/*
 * Draws one row of the guild list: five centred, ellipsized labels for rank, name, master, level
 * and members over capacity, a details button, and a join button whose bounds are shared with an
 * "application sent" label. show fills the row from an entry, or hides the row for null, and
 * setState decides which of the join button and the label is visible.
 */
package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.domain.entity.GuildListEntry;
import ru.mibevex.ft.domain.service.GuildPlan;

/// Строка списка гильдий.
///
/// Кнопка «вступить» и надпись «заявка подана» занимают одну ячейку, и видна
/// не более чем одна из них.
final class GuildListRow extends Group {
    /**
     * Package-visible layout values; STEP is also this row's own height.
     */
    static final float TOP = 150;
    static final float X = 70;
    static final int ROWS = 10;
    /**
     * FREE shows the join button and APPLIED shows the mark; IN_GUILD, or any other value, hides
     * both.
     */
    static final int STATE_FREE = 0;
    static final int STATE_APPLIED = 1;
    static final int STATE_IN_GUILD = 2;
    static final float STEP = 28;
    private static final float WIDTH = 645;
    private static final float FIELD_TOP = 2;
    private static final float FIELD_HEIGHT = 20.6f;
    /**
     * Parallel to FIELD_WIDTH; the index order (rank, name, master, level, members) matches the
     * fields filled in show.
     */
    private static final float[] FIELD_X = {2, 69, 208.95f, 322.95f, 395.95f};
    private static final float[] FIELD_WIDTH = {35, 98, 90, 45, 52};
    private static final float LOOK_X = 463.8f;
    private static final float LOOK_Y = -5;
    private static final float LOOK_WIDTH = 63;
    private static final float LOOK_HEIGHT = 26;
    private static final float JOIN_X = 554;
    private static final float JOIN_Y = -1;
    private static final float JOIN_WIDTH = 91;
    private static final float JOIN_HEIGHT = 28;

    private final Label[] fields = new Label[FIELD_X.length];
    private final PackButton join;
    private final Label appliedMark;
    private GuildListEntry entry;

    GuildListRow(UiSkin ui, Runnable look, Runnable accept) {
        setSize(WIDTH, STEP);
        // The row itself ignores touches, while its buttons still receive them.
        setTouchable(Touchable.childrenOnly);
        for (int i = 0; i < fields.length; i++) {
            Label label = new GlowLabel("", ui.skin(), "default");
            label.setAlignment(Align.center);
            label.setEllipsis(true);
            label.setTouchable(Touchable.disabled);
            // Positions are rounded to whole pixels: y = round(2 + 3.4) = 5, and x 208.95 becomes
            // 209.
            label.setBounds(Math.round(FIELD_X[i]), Math.round(FIELD_TOP + 3.4f),
                    FIELD_WIDTH[i], FIELD_HEIGHT);
            addActor(label);
            fields[i] = label;
        }
        PackButton details = new PackButton(ui, "group", "lookBtn", 3, false, look);
        // The details button lands at y round(-5 + 12) = 7, and the join cell at round(-1 + 2) =
        // 1.
        details.setBounds(Math.round(LOOK_X), Math.round(LOOK_Y + 12), LOOK_WIDTH, LOOK_HEIGHT);
        addActor(details);
        join = new PackButton(ui, "group", "cellJoinBtn", 3, false, accept);
        join.setBounds(Math.round(JOIN_X), Math.round(JOIN_Y + 2), JOIN_WIDTH, JOIN_HEIGHT);
        addActor(join);
        appliedMark = new GlowLabel("Заявка подана", ui.skin(), "default");
        appliedMark.setAlignment(Align.center);
        appliedMark.setTouchable(Touchable.disabled);
        appliedMark.setBounds(Math.round(JOIN_X), Math.round(JOIN_Y + 2), JOIN_WIDTH, JOIN_HEIGHT);
        appliedMark.setVisible(false);
        addActor(appliedMark);
    }

    GuildListEntry entry() {
        return entry;
    }

    /**
     * For null, the row is hidden and entry() returns null afterwards; the fields and state keep
     * their earlier values.
     */
    void show(GuildListEntry value, int state) {
        entry = value;
        setVisible(value != null);
        if (value == null) return;
        fields[0].setText(String.valueOf(value.rank()));
        fields[1].setText(value.name());
        fields[2].setText(value.master());
        fields[3].setText(String.valueOf(value.level()));
        fields[4].setText(value.memberNum() + "/" + GuildPlan.capacity(value.level()));
        setState(state);
    }

    void setState(int state) {
        join.setVisible(state == STATE_FREE);
        appliedMark.setVisible(state == STATE_APPLIED);
    }
}
