/*
 * Builds one scene2d row of the activities list, sized to the layout's "cell" sprite, from an
 * ActivityBoard.Row. The constructor stacks actors in drawing order: the backing art, the icon,
 * the text block, then the right-hand control, and last the optional info button. The text block
 * comes from the layout's labels, except for the GRINDER row, which uses fixed
 * GrinderDailyCardLayout rectangles filled from GrinderUseCase. The right-hand control is a
 * "Закрыто" label with the refusal tooltip when the grinder's daily join is refused, and otherwise
 * comes from right(). Button callbacks receive the config id captured when the row is built.
 */
package ru.mibevex.ft.adapters.ui.module.activity;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderDailyText;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.domain.usecase.GrinderUseCase;
import ru.mibevex.ft.domain.entity.ActivityConfig;
import ru.mibevex.ft.domain.entity.GrinderDailyState;
import ru.mibevex.ft.domain.service.ActivityBoard;

/** One activity row: the art cell, its text, the join/info buttons and tooltips. */
final class ActivityRow extends Group {

    private static final String CELL = "cell";
    private static final float ICON_SIZE = 60f;
    private static final int BIG_FONT = 16;
    /** Vertical shift applied to the layout labels. */
    private static final int BASELINE_LIFT = 5;

    private final ActivityConfig config;

    ActivityRow(UiSkin ui, UiLayout layout, ActivityBoard.Row row, IntConsumer onJoin, IntConsumer onInfo, GrinderUseCase grinder) {
        config = row.config();
        UiLayout.Sprite sprite = layout.sprite(CELL);
        setSize(sprite.width(), sprite.height());
        // With childrenOnly the group itself never takes hits, and the backing is disabled too, so
        // only buttons, badges and tooltip labels react to input.
        setTouchable(Touchable.childrenOnly);

        Image backing = new Image(ui.image(ActivityWindow.PACK, CELL));
        backing.setBounds(0, 0, getWidth(), getHeight());
        backing.setTouchable(Touchable.disabled);
        addActor(backing);

        icon(ui, sprite);
        if (config.id() == ActivityText.GRINDER) {
            grinderText(ui, grinder);
        } else {
            label(ui, sprite, "titleTxt", config.name(), false);
            label(ui, sprite, "descTxt", config.desc(), false);
            label(ui, sprite, "ruleTxt", config.rule(), true);
        }
        // A null grinder makes both flags false. A LOCKED row is never marked blocked, so the
        // level requirement still shows instead of the refusal.
        boolean dailyBlocked = config.id() == ActivityText.GRINDER
                && grinder != null && !grinder.dailyJoinAllowed() && row.mode() != ActivityBoard.Mode.LOCKED;
        // dailyOpen needs a present, fresh daily state with joining allowed; right() uses it to
        // show the join button even when the board mode is not JOIN.
        boolean dailyOpen = config.id() == ActivityText.GRINDER
                && grinder != null && grinder.dailyState() != null && grinder.dailyStateFresh()
                && grinder.dailyJoinAllowed();
        if (dailyBlocked) {
            Label reason = new Label("Закрыто", ui.skin(), "default");
            reason.setName("grinder-daily-blocked");
            reason.setAlignment(Align.center);
            reason.setColor(1f, 0.45f, 0.35f, 1f);
            // These bounds are fixed in row coordinates rather than read from the layout.
            reason.setBounds(410, 28, 80, 23);
            reason.addListener(HudTooltip.text(ui, grinder.dailyJoinRefusal()));
            addActor(reason);
        } else {
            right(ui, layout, sprite, row, onJoin, dailyOpen);
        }
        info(ui, layout, sprite, onInfo);
    }

    private void grinderText(UiSkin ui, GrinderUseCase grinder) {
        // A missing grinder is passed on as a null state and not fresh, and GrinderDailyText
        // builds the wording from that.
        GrinderDailyState state = grinder == null ? null : grinder.dailyState();
        boolean fresh = grinder != null && grinder.dailyStateFresh();
        String help = GrinderDailyText.help(state, fresh);
        dailyLabel(ui, "grinder-title", config.name(), GrinderDailyCardLayout.TITLE_Y, help);
        dailyLabel(ui, "grinder-first-window", GrinderDailyText.window(state, 0), GrinderDailyCardLayout.FIRST_Y, help);
        dailyLabel(ui, "grinder-second-window", GrinderDailyText.window(state, 1), GrinderDailyCardLayout.SECOND_Y, help);
        dailyLabel(ui, "grinder-daily-selection", GrinderDailyText.status(state, fresh), GrinderDailyCardLayout.STATUS_Y, help);
    }

    /**
     * The label keeps its default touchability so its tooltip can fire; ellipsis cuts text longer
     * than TEXT_WIDTH to one line.
     */
    private void dailyLabel(UiSkin ui, String name, String text, float y, String help) {
        Label label = new GlowLabel(text, ui.skin(), "default");
        label.setName(name);
        label.setBounds(GrinderDailyCardLayout.TEXT_X, y, GrinderDailyCardLayout.TEXT_WIDTH,
                        GrinderDailyCardLayout.LINE_HEIGHT);
        label.setAlignment(Align.left);
        label.setEllipsis(true);
        label.addListener(HudTooltip.text(ui, help));
        addActor(label);
    }

    /** The slot is given by its top edge; the 60x60 icon is placed down from it. */
    private void icon(UiSkin ui, UiLayout.Sprite sprite) {
        UiLayout.Slot slot = sprite.slot("icon");
        Image image = new Image(ui.image(ActivityWindow.PACK, "icon-" + config.icon()));
        // scene2d's y axis points up while the slot is measured down from the top. For example, a
        // cell 100 high with topY 20 gives y = 100 - 20 - 60 = 20.
        image.setBounds(Math.round(slot.x()), Math.round(getHeight() - slot.topY() - ICON_SIZE),
                        ICON_SIZE, ICON_SIZE);
        image.setTouchable(Touchable.disabled);
        addActor(image);
    }

    private Label label(UiSkin ui, UiLayout.Sprite sprite, String name, String text, boolean wrap) {
        return label(ui, sprite, name, text, wrap, true);
    }

    private Label label(UiSkin ui, UiLayout.Sprite sprite, String name, String text, boolean wrap, boolean glow) {
        UiLayout.Label spec = sprite.label(name);
        // Fonts of size 16 or more use the "titleWhite" style.
        String style = spec.font() >= BIG_FONT ? "titleWhite" : "default";
        Label label = glow ? new GlowLabel(text, ui.skin(), style) : new Label(text, ui.skin(), style);
        label.setAlignment(spec.align() | Align.top);
        label.setColor(spec.color());
        label.setWrap(wrap);
        label.setEllipsis(!wrap);
        // Labels start untouchable, so a caller that wants a tooltip, such as the level label, has
        // to enable touch again.
        label.setTouchable(Touchable.disabled);
        // For example, a spec y of 40.4 rounds to 40 and is lifted to 45.
        label.setBounds(Math.round(spec.x()), Math.round(spec.y()) + BASELINE_LIFT, spec.width(), spec.height());
        addActor(label);
        return label;
    }

    private void right(UiSkin ui, UiLayout layout, UiLayout.Sprite sprite, ActivityBoard.Row row,
                       IntConsumer onJoin, boolean dailyOpen) {
        int id = config.id();
        // An open daily window shows the join button for any unlocked mode, including CLOSED,
        // which would otherwise show the badge.
        if (row.mode() == ActivityBoard.Mode.JOIN || (dailyOpen && row.mode() != ActivityBoard.Mode.LOCKED)) {
            UiLayout.Button spec = sprite.button("doBtn");
            PackButton join = new PackButton(ui, ActivityWindow.PACK, "doBtn", spec.frames(),
                                             false, () -> onJoin.accept(id));
            join.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
            addActor(join);
        } else if (row.mode() == ActivityBoard.Mode.CLOSED) {
            UiLayout.Part spec = sprite.part("statemc");
            Image badge = new Image(ui.image(ActivityWindow.PACK, "statemc"));
            badge.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
            badge.addListener(HudTooltip.text(ui,
                    ActivityText.closed(config.id() == ActivityText.GRINDER
                            ? "17:00-17:30 и 21:00-21:30 МСК" : config.desc())));
            addActor(badge);
        } else {
            // Any mode other than JOIN or CLOSED, LOCKED included, ends here with an unglowing
            // level label.
            Label locked = label(ui, sprite, "lvTxt", ActivityText.level(config.startLv()), false, false);
            locked.setTouchable(Touchable.enabled);
            locked.addListener(HudTooltip.text(ui, ActivityText.levelFull(config.startLv())));
        }
    }

    private void info(UiSkin ui, UiLayout layout, UiLayout.Sprite sprite, IntConsumer onInfo) {
        // Rows without info get no button.
        if (!config.hasInfo()) return;
        int id = config.id();
        UiLayout.Button spec = sprite.button("infoBtn");
        PackButton button = new PackButton(ui, ActivityWindow.PACK, "infoBtn", spec.frames(),
                                           false, () -> onInfo.accept(id));
        button.setBounds(Math.round(spec.x()), Math.round(spec.y()), spec.width(), spec.height());
        addActor(button);
    }
}
