/*
 * Shows a SolarMinefield as an n×n grid of cell buttons stored row by row, so index i is row i /
 * n, column i % n. Clicks never change the board directly: they call trials.flag or trials.reveal
 * with the index. act then reads the board back each frame to redraw the cells and the counter
 * line. A mode toggle makes a left click place flags, while a right click always flags. Once the
 * board is won or lost, the toggle hides and a submit button shows until the result has been sent.
 */
package ru.mibevex.ft.adapters.ui.module.solar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;
import ru.mibevex.ft.domain.entity.SolarMinefield;
import ru.mibevex.ft.domain.usecase.SolarTrialsUseCase;

/** The mind-trial minefield window. */
public final class SolarMindWindow extends TabWindow {

    private final SolarTrialArt art;
    private final SolarTrialsUseCase trials;
    private final SolarMinefield board;
    private final Label progress;
    private final Cell[] cells;
    private final TextButton mode, retry;
    private boolean flagMode;

    public SolarMindWindow(UiSkin ui, SolarTrialArt art, SolarTrialsUseCase trials,
                           SolarMinefield board, Runnable leave) {
        super(ui, "Испытание разума", 460, 478, leave);
        this.art = art;
        this.trials = trials;
        this.board = board;
        body.defaults().center();
        progress = new Label("", ui.skin());
        body.add(progress).size(440, 27).row();
        Table grid = new Table();
        grid.top();
        int n = board.size();
        // Cells are capped at 58 px; with n = 10 each is min(58, 39) = 39, and with n = 5 it is
        // min(58, 78) = 58.
        int side = Math.min(58, 390 / n);
        cells = new Cell[n * n];
        for (int i = 0; i < cells.length; i++) {
            final int index = i;
            Cell c = new Cell(ui);
            // A button of −1 makes the listener react to any mouse button, so right clicks reach
            // clicked and can flag.
            c.addListener(new ClickListener(-1) {
                @Override public void clicked(InputEvent event, float x, float y) {
                    if (flagMode || event.getButton() == com.badlogic.gdx.Input.Buttons.RIGHT) {
                        trials.flag(index);
                    } else {
                        trials.reveal(index);
                    }
                }
            });
            cells[i] = c;
            grid.add(c).size(side).pad(0.5f);
            // Starts a new table row after every n cells, matching the row-major index.
            if ((i + 1) % n == 0) grid.row();
        }
        body.add(grid).expandY().center().row();
        Table buttons = new Table();
        mode = new TextButton("Ставить флаги", ui.skin());
        mode.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                flagMode = !flagMode;
                mode.setText(flagMode ? "Открывать клетки" : "Ставить флаги");
            }
        });
        // Despite the field name, this button submits the finished board.
        retry = new TextButton("Отправить результат", ui.skin());
        retry.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                trials.submitMind();
            }
        });
        buttons.add(mode).width(150).padRight(12);
        buttons.add(retry).width(170);
        body.add(buttons).height(30).padTop(5);
    }

    @Override public void act(float delta) {
        super.act(delta);
        // The mine count shown depends only on board size: 5 gives 4, 10 gives 15, and any other
        // size gives 35.
        int mines = board.size() == 5 ? 4 : board.size() == 10 ? 15 : 35;
        progress.setText(trials.submitted()
                ? "Сервер проверяет результат…"
                : "Мины: " + mines + "     Флаги: " + board.flagged()
                        + "     Осталось открыть: " + board.safeRemaining());
        // Shown only once the game has ended and until trials reports the result as submitted.
        retry.setVisible((board.won() || board.lost()) && !trials.submitted());
        mode.setVisible(!board.won() && !board.lost());
        // Asked for every frame; these may be null until the art loads, and Cell then falls back
        // to text.
        Drawable closed = art.picture("tile-closed");
        Drawable open = art.picture("tile-open");
        Drawable flag = art.picture("tile-flag");
        Drawable mine = art.picture("tile-mine");
        for (int i = 0; i < cells.length; i++) {
            // -2 flagged, -1 closed, -3 mine, 0 and up an open cell with that number
            int state = board.cell(i);
            // Any state that is not −1, −2 or −3 counts as open and gets the open tile.
            Drawable d = state == -2 ? flag
                    : state == -1 ? closed
                    : state == -3 ? mine : open;
            cells[i].refresh(state, d);
        }
    }

    private static final class Cell extends Button {
        private static final Color[] NUMBERS = {
                Color.WHITE, Color.SKY, Color.LIME, Color.SALMON,
                Color.VIOLET, Color.CORAL, Color.CYAN, Color.PINK, Color.GOLDENROD };

        private final Image image = new Image();
        private final Label caption;
        /**
         * MIN_VALUE marks that nothing has been drawn yet, so the first refresh always applies.
         */
        private int previousState = Integer.MIN_VALUE;
        private Drawable previousDrawable;

        Cell(UiSkin ui) {
            super(ui.skin());
            caption = new Label("", ui.skin());
            image.setTouchable(Touchable.disabled);
            caption.setTouchable(Touchable.disabled);
            Table label = new Table();
            label.add(caption).center().expand();
            Stack stack = new Stack(image, label);
            add(stack).grow();
        }

        void refresh(int state, Drawable drawable) {
            // Both checks compare by reference, so a drawable changing from null to loaded art
            // counts as a change and redraws the cell.
            if (previousState == state && previousDrawable == drawable) return;
            previousState = state;
            previousDrawable = drawable;
            image.setDrawable(drawable);
            if (state >= 0) {
                caption.setText(state == 0 ? "" : Integer.toString(state));
                // The colour is picked by the open cell's number, from 0 to 8, in NUMBERS order.
                caption.setColor(NUMBERS[state]);
            } else {
                caption.setColor(Color.WHITE);
                // Text stand-ins for flag and mine while their art is missing
                caption.setText(drawable != null || state == -1 ? ""
                        : state == -2 ? "Ф" : "×");
            }
        }
    }
}
