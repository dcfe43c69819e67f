/*
 * Builds the Yao window from YaoPlan: a column of tab buttons on the left and a tall reel holding
 * one page per tab, stacked top to bottom, seen through a clipping box the size of one page.
 * Choosing a tab slides the reel so that tab's page fills the box; pressing a row passes its
 * Target to onSelect. select and reset keep the selected index and the checked tab buttons in
 * step, and every reel position comes from reelY.
 */
package ru.mibevex.ft.adapters.ui.module.yao;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;

/** Окно «Яо»: вкладки слева, их страницы скользят под маской;
 *  выбор строки передаётся в `onSelect`. */
public final class YaoWindow extends PackWindow {
    public static final String PACK = "yao";

    private static final float CLOSE_X = 530, CLOSE_Y = 2;
    /** Отступ подписи вкладки внутрь кнопки с каждой стороны. */
    private static final float TAB_CAPTION_INSET = 4;
    /** Высота ленты — сумма высот всех страниц. */
    private static final float REEL_HEIGHT = YaoPlan.PAGE_HEIGHT * YaoPlan.TABS.length;

    private final PackButton[] tabs = new PackButton[YaoPlan.TABS.length];
    private final Group reel = new Group();
    /**
     * Index of the tab whose page is showing; starts at 0, matching the reel position set in the
     * constructor.
     */
    private int selected;

    public YaoWindow(UiSkin ui, Consumer<YaoPlan.Target> onSelect, Runnable onClose) {
        super(ui, PACK, onClose);
        addClose(CLOSE_X, CLOSE_Y);

        ClipBox window = new ClipBox();
        put(window, YaoPlan.PAGE_X, YaoPlan.PAGE_Y, YaoPlan.PAGE_WIDTH, YaoPlan.PAGE_HEIGHT);
        reel.setSize(YaoPlan.PAGE_WIDTH, REEL_HEIGHT);
        // Only the rows on the reel take touches, not the reel itself.
        reel.setTouchable(Touchable.childrenOnly);
        window.addActor(reel);

        for (int index = 0; index < YaoPlan.TABS.length; index++) {
            addTab(ui, index);
            reel.addActor(page(ui, index, onSelect));
        }
        /* Стартовая страница ставится сразу, без анимации. */
        reel.setPosition(0, reelY(0));
        // selected is already 0, so only the button needs marking.
        tabs[0].setChecked(true);
    }

    private void addTab(UiSkin ui, int index) {
        YaoPlan.Tab tab = YaoPlan.TABS[index];
        // The lambda captures this tab's index, so a press calls select with it; the frame count
        // comes from the layout's tab sprite.
        PackButton button = new PackButton(ui, PACK, "tab", tabs(), true, () -> select(index));
        put(button, YaoPlan.TAB_X, tab.y(), YaoPlan.TAB_WIDTH, YaoPlan.TAB_HEIGHT);
        tabs[index] = button;

        /* Подпись — отдельный лейбл поверх кнопки, не перехватывает нажатия. */
        Label caption = new GlowLabel(tab.caption(), ui.skin(), "default");
        caption.setAlignment(Align.center, Align.center);
        caption.setWrap(true);
        caption.setTouchable(Touchable.disabled);
        // The caption box is narrowed by the inset on both sides: 9.35 + 4 = 13.35 from the left
        // and 142 - 8 = 134 wide, at the tab's own height.
        put(caption, YaoPlan.TAB_X + TAB_CAPTION_INSET, tab.y(),
            YaoPlan.TAB_WIDTH - 2 * TAB_CAPTION_INSET, YaoPlan.TAB_HEIGHT);
    }

    /** Страница ленты: строки-кнопки с иконкой и подписью. */
    private Group page(UiSkin ui, int index, Consumer<YaoPlan.Target> onSelect) {
        Group page = new Group();
        page.setSize(YaoPlan.PAGE_WIDTH, YaoPlan.PAGE_HEIGHT);
        // Pages fill the reel from its top downward: index 0 gets y 3420, index 9 gets y 0.
        page.setPosition(0, REEL_HEIGHT - (index + 1) * YaoPlan.PAGE_HEIGHT);
        /* Пустые места страницы не принимают нажатия, только её строки. */
        page.setTouchable(Touchable.childrenOnly);

        for (YaoPlan.Row row : YaoPlan.TABS[index].rows()) {
            // Each row button only reports its row's Target; the window neither switches tab nor
            // closes on its own.
            PackButton button = new PackButton(ui, PACK, "row", rows(), false, () -> onSelect.accept(row.target()));
            inside(page, button, row.x(), row.y(), YaoPlan.ROW_WIDTH, YaoPlan.ROW_HEIGHT);

            Image icon = new Image(ui.image(PACK, row.icon()));
            icon.setTouchable(Touchable.disabled);
            // Icon offsets are added to the row origin, and the icon keeps its natural size.
            inside(page, icon, row.x() + row.iconX(), row.y() + row.iconY(),
                icon.getPrefWidth(), icon.getPrefHeight());

            Label caption = new GlowLabel(row.caption(), ui.skin(), "title");
            caption.setAlignment(Align.center, Align.center);
            caption.setWrap(true);
            caption.setTouchable(Touchable.disabled);
            inside(page, caption, YaoPlan.CAPTION_X + row.x(), row.y(),
                YaoPlan.CAPTION_WIDTH, YaoPlan.ROW_HEIGHT);
        }
        return page;
    }

    /** Координаты от верха страницы → координаты сцены: x как есть, y от низа. */
    private void inside(Group page, Actor actor, float x, float y, float width, float height) {
        // The flip subtracts the actor's height so its top lands at the given y: a row at y 53.95,
        // height 64, on a 380 page gets bottom 262.05, rounded to 262; width and height are not
        // rounded.
        actor.setBounds(Math.round(x), Math.round(page.getHeight() - y - height), width, height);
        page.addActor(actor);
    }

    public void select(int index) {
        // Pressing the current tab again only re-marks its button as checked and leaves the reel
        // still.
        if (index == selected) {
            tabs[index].setChecked(true);
            return;
        }
        tabs[selected].setChecked(false);
        selected = index;
        tabs[index].setChecked(true);
        // Dropping any unfinished slide first keeps an earlier moveTo from still pulling the reel
        // toward the old page.
        reel.clearActions();
        reel.addAction(Actions.moveTo(0, reelY(index), YaoPlan.SLIDE_TIME));
    }

    private static float reelY(int index) {
        // Lowers the reel so page index lands at y 0 inside the clip box: reelY(0) = 380 - 3800 =
        // -3420, cancelling page 0's offset of 3420.
        return (index + 1) * YaoPlan.PAGE_HEIGHT - REEL_HEIGHT;
    }

    private int tabs() {
        // layout is inherited from PackWindow; this count is handed to every tab button.
        return layout.sprite("tab").frames();
    }

    private int rows() {
        return layout.sprite("row").frames();
    }

    /** Возврат к первой вкладке без скольжения. */
    public void reset() {
        // Unlike select, this moves the reel at once even when tab 0 is already selected.
        tabs[selected].setChecked(false);
        selected = 0;
        tabs[0].setChecked(true);
        reel.clearActions();
        reel.setPosition(0, reelY(0));
    }

    /** Маска: лента рисуется и принимает нажатия только в пределах окна. */
    private static final class ClipBox extends Group {
        ClipBox() {
            setTouchable(Touchable.childrenOnly);
        }

        @Override
        public Actor hit(float x, float y, boolean touchable) {
            // Points outside the box are rejected before children are searched, so rows on pages
            // scrolled out of view cannot be pressed.
            if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) return null;
            return super.hit(x, y, touchable);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Flushing here keeps drawing already batched from being cut by the scissor; the
            // second flush draws the reel's sprites while the clip is still on.
            batch.flush();
            // clipBegin returns false when the clip area is empty, and clipEnd must then not be
            // called, so nothing is drawn.
            if (!clipBegin(getX(), getY(), getWidth(), getHeight())) return;
            super.draw(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
    }
}
