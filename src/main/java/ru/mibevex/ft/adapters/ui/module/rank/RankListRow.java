/*
 * Shows one entry of the rankings list. show fills it from a RankRow and the player's actor id: it
 * sizes it from RankPlan for the row's index, then picks a backing band, a medal or a printed
 * place, and the text style and colour, and lays out centred columns from UiLayout. hideRow clears
 * and hides it. A click forwards the shown RankRow to the inspect callback only while show has
 * filled the row.
 */
package ru.mibevex.ft.adapters.ui.module.rank;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.RankRow;
import ru.mibevex.ft.domain.service.RankPlan;

final class RankListRow extends Group {

    private static final String PACK = "rank";
    private static final String BACKING_FIRST = "di1";
    private static final String BACKING_SECOND = "di2";
    private static final String BACKING_EVEN = "bg0";
    private static final String BACKING_ODD = "bg1";
    /**
     * Gap between the row's top edge and the top of the place number.
     */
    private static final float NUMBER_TOP = 5f;
    /**
     * Text colour of the player's own row.
     */
    private static final Color OWN = new Color(1f, 0f, 0f, 1f);

    private final UiSkin ui;
    private final UiLayout layout;
    private final GameDataRepository gameData;

    private final Image background = new Image();
    private final Image medal = new Image();
    private final Label number;
    private final Label name;
    private final Label job;
    private final Label guild;
    private final Label value;

    /**
     * Row currently shown; null before the first show and after hideRow, so clicks on empty slots
     * do nothing.
     */
    private RankRow data;

    RankListRow(UiSkin ui, UiLayout layout, GameDataRepository gameData, Consumer<RankRow> onInspect) {
        this.ui = ui;
        this.layout = layout;
        this.gameData = gameData;
        // Until show runs, the row takes the height RankPlan gives index 0; show resizes it for
        // its real index.
        setSize(layout.width("rows"), RankPlan.rowHeight(0));
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (data != null) {
                    onInspect.accept(data);
                }
            }
        });

        // Children ignore touches so a hit anywhere in the row reaches the group's click listener;
        // background and medal are added before the labels, so they draw beneath the text.
        background.setTouchable(Touchable.disabled);
        addActor(background);
        medal.setTouchable(Touchable.disabled);
        addActor(medal);

        number = column();
        name = column();
        job = column();
        guild = column();
        value = column();
    }

    private Label column() {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        addActor(label);
        return label;
    }

    void show(RankRow row, String ownActorId) {
        data = row;
        setVisible(true);

        int index = row.index();
        // Index is zero-based: it drives height, backing, medal, font size and the printed place,
        // which is index plus one.
        float height = RankPlan.rowHeight(index);
        setSize(layout.width("rows"), height);

        String backing = backingOf(index);
        background.setDrawable(ui.image(PACK, backing));
        // Anchored to the row's top.
        UiLayout.Sprite bandFrame = ui.layout(PACK).sprite(backing);
        // The band keeps its sprite size and is not stretched; a row 40 high with a band 36 high
        // puts it at y 4.
        background.setBounds(0, height - bandFrame.height(), bandFrame.width(), bandFrame.height());

        boolean medalled = RankPlan.medalled(index);
        medal.setVisible(medalled);
        number.setVisible(!medalled);
        if (medalled) {
            UiLayout.Sprite flash = ui.layout(PACK).sprite("num");
            // Bounds come from the shared "num" sprite while the picture is the per-index frame;
            // with height 40, offsetY 2 and a sprite 20 high, y is 40 - (20 + 2) - 20 = -2.
            medal.setDrawable(ui.image(PACK, "num-" + index));
            // Vertically centred in the row, at the medal column.
            medal.setBounds(
                    Math.round(layout.x("rowMedal") + flash.offsetX()),
                    Math.round(height - (0.5f * height + flash.offsetY()) - flash.height()),
                    flash.width(), flash.height());
        } else {
            number.setText(String.valueOf(index + 1));
        }

        name.setText(row.name());
        job.setText(jobName(row.job()));
        guild.setText(row.guildName());
        value.setText(String.valueOf(row.value()));

        // Rows with a larger font than row 3 use the title style; the player's own row is red.
        boolean rows04 = RankPlan.fontSize(index) > RankPlan.fontSize(3);
        String style = rows04 ? "titleWhite" : "default";
        // equals is false for a null ownActorId, so then no row gets the own colour.
        boolean own = row.actorId().equals(ownActorId);
        Color colour = own ? OWN : Color.WHITE;
        dress(name, "rowName", style, colour, height);
        dress(job, "rowJob", style, colour, height);
        dress(guild, "rowGuild", style, colour, height);
        dress(value, "rowValue", style, colour, height);
        // The number always uses the default style, in white.
        number.setStyle(ui.skin().get("default", Label.LabelStyle.class));
        number.setColor(Color.WHITE);
        // The style is set before getPrefHeight is read, so the height comes from the default
        // font; a pref height of 20 in a row 40 high gives y 40 - 5 - 20 = 15.
        number.setBounds(layout.x("rowNum"),
                height - NUMBER_TOP - number.getPrefHeight(),
                layout.width("rowNum"), number.getPrefHeight());
    }

    void hideRow() {
        data = null;
        setVisible(false);
    }

    /**
     * Each box spans the full row height from y 0, so the centred alignment also centres the text
     * vertically.
     */
    private void dress(Label label, String element, String style, Color colour, float height) {
        label.setStyle(ui.skin().get(style, Label.LabelStyle.class));
        label.setColor(colour);
        label.setBounds(layout.x(element), 0, layout.width(element), height);
    }

    /**
     * A negative job id, a missing repository and an empty job name all give the same fallback
     * text.
     */
    private String jobName(int job) {
        if (job < 0) {
            return "Нет";
        }
        String name = gameData == null ? "" : gameData.jobRates(job).name();
        return name.isEmpty() ? "Нет" : name;
    }

    /**
     * Every kind other than FIRST, SECOND and EVEN, ODD included, gets the odd band.
     */
    private static String backingOf(int index) {
        switch (RankPlan.backing(index)) {
            case FIRST:
                return BACKING_FIRST;
            case SECOND:
                return BACKING_SECOND;
            case EVEN:
                return BACKING_EVEN;
            default:
                return BACKING_ODD;
        }
    }
}
