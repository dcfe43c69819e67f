/*
 * Builds the chapter-fights screen once in the constructor, then redraws it each time show or
 * refresh supplies a chapter and an Act1State. refresh takes the number of fights already done in
 * the chapter from the state's current progress. That count brightens the finished fights'
 * portraits and picks the next fight, whose stats, name and advice fill the panel. Up to three
 * fighters from the state are listed as clickable rows. Fight data is fetched by an id built from
 * the chapter and the fight index. show sets the chapter that refresh and the buttons read; until
 * then it is 0. Clicks are checked locally before they are forwarded to the Act1UseCase.
 */
package ru.mibevex.ft.adapters.ui.module.edolas;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudBar;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.Act1UseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Act1Fighter;
import ru.mibevex.ft.domain.entity.Act1Screen;
import ru.mibevex.ft.domain.entity.Act1State;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.SignStoneFight;
import ru.mibevex.ft.domain.service.Act1Plan;

/**
 * Chapter fights (Edolas act 1): the chapter's sign-stone fights shown as
 * their enemies' portraits at their map coordinates on the chapter backdrop,
 * {@code bgmc-<chapter>}; the next fight's five stat bars, name, advise and
 * the fighters; the fight/return buttons; Return leads to the chapter selection.
 */
public final class Act1FightWindow extends PackWindow {

    /** the {@code act11} pack. */
    private static final String PACK = "act11";
    /** the per-chapter backdrop frames, {@code bgmc-<chapter>}. */
    private static final String CHAPTER_BACKGROUND = "bgmc";
    private static final float CLOSE_X = 723.0f;
    private static final float CLOSE_Y = 38.0f;
    /** the portrait's top-left offset from its map coordinate. */
    private static final float MARKER_SHIFT = 25.0f;
    /** the alpha of portraits of fights not yet done. */
    private static final float DIM = 0.5f;
    /**
     * Fights per chapter, which is also the number of portrait slots and the id stride per chapter
     * in fightRow.
     */
    private static final int CELLS = 10;
    /**
     * Stat order is life, attack, defense, speed, hit, matching bar0..bar4 and txt0..txt4.
     */
    private static final int STATS = 5;
    private static final int ROWS = 3;
    /** shown when the chapter's fights can't be started. */
    private static final String CHAPTER_CLEARED =
            "Этот этап недоступен: все бои главы на сегодня пройдены";

    private final Act1UseCase act1;
    private final GameDataRepository gameData;
    private final Consumer<String> alert;

    /**
     * Stays 0 until show is first called; refresh reuses whatever chapter was set last.
     */
    private int chapter;

    private final Image background;
    private final Label nameLabel;
    private final Group markerLayer;
    private final Label adviseLabel;
    private final List<Image> markers = new ArrayList<>();
    private final HudBar[] bars = new HudBar[STATS];
    private final Label[] stats = new Label[STATS];
    private final Label[] rows = new Label[ROWS];

    /**
     * Starts empty so a click before show still has a state to read, and refresh keeps it
     * non-null.
     */
    private Act1State state = new Act1State();

    public Act1FightWindow(
            UiSkin ui, Act1UseCase act1, GameDataRepository gameData,
            Consumer<String> alert, Runnable onClose) {
        super(ui, PACK, onClose);
        this.act1 = act1;
        this.gameData = gameData;
        this.alert = alert;
        addClose(CLOSE_X, CLOSE_Y);
        // The initial frame 0 is only a placeholder until showChapterBackground swaps in the
        // chapter's frame.
        this.background = place(new Image(ui.image(PACK, CHAPTER_BACKGROUND + "-0")), CHAPTER_BACKGROUND);
        background.setTouchable(Touchable.disabled);
        place(new Image(ui.image(PACK, "nameBg")), "nameBg").setTouchable(Touchable.disabled);
        this.nameLabel = label("nameTxt", Align.left);
        // The marker layer is placed on the backdrop element, so portrait bounds are relative to
        // the backdrop.
        this.markerLayer = addMarkers();
        addStats();
        this.adviseLabel = label("infoTxt", Align.topLeft);
        // Advice text can be long, so it wraps instead of being cut with an ellipsis.
        adviseLabel.setEllipsis(false);
        adviseLabel.setWrap(true);
        addRows();
        // The buttons are added last, so scene2d draws them above the labels and they receive
        // touches first.
        addActor(new PackButton(ui, PACK, layout, "fightBtn", false, this::fight));
        addActor(new PackButton(ui, PACK, layout, "returnBtn", false, this::returnToChapters));
    }

    /** one portrait image per possible fight; filled on {@link #refresh(Act1State)}. */
    private Group addMarkers() {
        Group layer = new Group();
        layer.setTouchable(Touchable.disabled);
        place(layer, CHAPTER_BACKGROUND);
        for (int i = 0; i < CELLS; i++) {
            Image marker = new Image();
            marker.setTouchable(Touchable.disabled);
            marker.setVisible(false);
            layer.addActor(marker);
            markers.add(marker);
        }
        return layer;
    }

    private void addStats() {
        for (int i = 0; i < STATS; i++) {
            bars[i] = new HudBar(ui.region(PACK, "bar" + i));
            place(bars[i], "bar" + i);
        }
        for (int i = 0; i < STATS; i++) {
            stats[i] = label("txt" + i, Align.center);
        }
    }

    private void addRows() {
        for (int i = 0; i < ROWS; i++) {
            // A final copy is needed because the listener captures the loop index.
            final int index = i;
            // Unlike label(), the row is left touchable so its click listener fires.
            Label row = new GlowLabel("", ui.skin(), "default");
            row.setAlignment(Align.center);
            row.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Act1FightWindow.this.view(index);
                }
            });
            rows[i] = place(row, "fight" + i + "Txt");
        }
    }

    private Label label(String element, int align) {
        Label text = new GlowLabel("", ui.skin(), "default");
        text.setAlignment(align);
        text.setTouchable(Touchable.disabled);
        return place(text, element);
    }

    /** opens the fights of {@code chapter} with the given progress. */
    public void show(int chapter, Act1State state) {
        this.chapter = chapter;
        refresh(state);
    }

    /** redraws from the given state. */
    public void refresh(Act1State state) {
        // A null state is replaced, so the later reads of current() and fighters() have an object
        // to use.
        this.state = state == null ? new Act1State() : state;
        showChapterBackground();
        // For example, with 3 fights done, markers 0 to 2 are opaque and the panel shows fight
        // index 3.
        int done = Act1Plan.fightsDoneInChapter(this.state.current());
        showMarkers(done);
        showFight(fightRow(done));
        showFighters(this.state.fighters());
    }

    /** the chapter backdrop frame, clamped to {@code bgmc-0..bgmc-4}. */
    private void showChapterBackground() {
        // Clamps to the five existing frames; chapter 7 shows frame 4, and chapter -1 shows frame
        // 0.
        int frame = chapter;
        if (frame < 0) {
            frame = 0;
        } else if (frame >= 5) {
            frame = 4;
        }
        background.setDrawable(ui.image(PACK, CHAPTER_BACKGROUND + "-" + frame));
    }

    /**
     * Places each fight's enemy portrait at the fight's map coordinate
     * minus {@link #MARKER_SHIFT}; done fights are drawn fully opaque,
     * the rest at {@link #DIM} alpha.
     */
    private void showMarkers(int done) {
        for (int i = 0; i < CELLS; i++) {
            Image marker = markers.get(i);
            SignStoneFight fight = fightRow(i);
            // A missing fight, instance or enemy leaves the icon null, which hides that marker
            // below.
            InstanceInfo instance = fight == null ? null : gameData.instance(fight.instanceId());
            EnemyInfo enemy = instance == null ? null : gameData.enemy(instance.mainEnemy());
            Drawable icon = enemy == null ? null : ui.icon("enemy", String.valueOf(enemy.portrait()));
            marker.setDrawable(icon);
            if (icon == null) {
                marker.setVisible(false);
                continue;
            }
            float w = icon.getMinWidth();
            float h = icon.getMinHeight();
            // Example: an instance at (125, 80) with a 50x50 icon on a 400-high layer gives x 100,
            // top 55, and a y-up bottom of 400 - 55 - 50 = 295.
            float x = instance.x() - MARKER_SHIFT;
            float top = instance.y() - MARKER_SHIFT;
            // map coordinates grow downwards; the layer's y grows upwards
            marker.setBounds(x, markerLayer.getHeight() - top - h, w, h);
            marker.setVisible(true);
            // Fights before the done count are finished and shown fully opaque.
            marker.getColor().a = i < done ? 1.0f : DIM;
        }
    }

    private void showFight(SignStoneFight fight) {
        // With no fight the panel is blanked rather than left showing the previous fight.
        if (fight == null) {
            for (int i = 0; i < STATS; i++) {
                stats[i].setText("");
                bars[i].setFraction(0.0f);
            }
            nameLabel.setText("");
            adviseLabel.setText("");
            return;
        }
        SignStoneFight.Stat[] values = {fight.life(), fight.attack(), fight.defense(), fight.speed(),
                fight.hit()};
        for (int i = 0; i < STATS; i++) {
            // Each stat is shown as "value/max", with the bar filled to that stat's ratio.
            stats[i].setText(values[i].value() + "/" + values[i].max());
            bars[i].setFraction(values[i].ratio());
        }
        nameLabel.setText(fight.chapterName());
        adviseLabel.setText(Act1Advice.ru(fight.advise()));
    }

    private void showFighters(List<Act1Fighter> fighters) {
        for (int i = 0; i < ROWS; i++) {
            // Rows beyond the fighter list are cleared, so fewer than three fighters leave blank
            // rows.
            Act1Fighter fighter = i < fighters.size() ? fighters.get(i) : null;
            rows[i].setText(fighter == null ? "" : fighter.name() + " " + fighter.level());
        }
    }

    private SignStoneFight fightRow(int fight) {
        // Fight ids start at 1 and go ten per chapter; chapter 2, index 3 gives 2 * 10 + 3 + 1 =
        // 24.
        return gameData.signStoneFight(chapter * CELLS + fight + 1);
    }

    private void fight() {
        // Every refusal reason, not just one, shows the same cleared-chapter message, and the use
        // case is not called.
        if (Act1Plan.fightRefusal(state.current(), chapter) != Act1Plan.Refusal.NONE) {
            say(CHAPTER_CLEARED);
            return;
        }
        act1.fight(chapter);
    }

    /** back to the chapter selection. */
    private void returnToChapters() {
        // close reports CHAPTER_FIGHTS before the use case is asked to reopen the chapter
        // selection.
        close();
        act1.open();
    }

    /** reports the chapter fights screen closing before it disappears. */
    @Override
    public void close() {
        // The use case is told which screen is closing before the window itself goes away.
        act1.close(Act1Screen.CHAPTER_FIGHTS);
        super.close();
    }

    private void view(int index) {
        // Clicks on blank rows past the end of the fighter list are ignored.
        if (index >= state.fighters().size()) {
            return;
        }
        act1.view(index);
    }

    private void say(String text) {
        // The alert callback is optional; without it, messages are dropped.
        if (alert != null) {
            alert.accept(text);
        }
    }
}
