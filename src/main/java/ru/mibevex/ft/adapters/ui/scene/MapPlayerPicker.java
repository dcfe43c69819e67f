/*
 * Shows a popup over the stage when a map tap hits two or more players, listing one button per
 * player so the caller can pick one. `show` replaces any open popup. It captures the current map
 * id and builds a full-viewport group: a transparent dismiss layer under a panel with a vertically
 * scrolling list. It then takes keyboard focus, and `close` hands focus back to the previous
 * holder. A pick reaches the callback only if it passes a click-time re-check, and `act` closes
 * the popup once picking is disallowed, the map changes or the viewport is resized.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

import ru.mibevex.ft.adapters.input.MapInput;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.domain.entity.MapActor;

/**
 * Popup list for choosing one of several players under a map tap, anchored at the tap.
 */
public final class MapPlayerPicker extends Group implements MapInput.PlayerPicker {

    private final UiSkin ui;
    private final Stage stage;
    private final BooleanSupplier allowed;
    private final IntSupplier map;
    private final Predicate<MapActor> available;
    /**
     * Map id captured in show; row clicks and act compare it with the current map to detect a map
     * change.
     */
    private int openedMap;
    /**
     * Actor that held keyboard focus before show; close restores it only while it is still on the
     * same stage.
     */
    private Actor previousFocus;

    public MapPlayerPicker(
        UiSkin ui, Stage stage, BooleanSupplier allowed, IntSupplier map,
        Predicate<MapActor> available) {
        this.ui = ui;
        this.stage = stage;
        this.allowed = allowed;
        this.map = map;
        this.available = available;
        setName("map-player-picker");
        // Escape reaches this listener because show gives the group keyboard focus; returning true
        // consumes the key.
        addListener(new InputListener() {
            @Override public boolean keyDown(InputEvent event, int key) {
                if (key != Input.Keys.ESCAPE) return false;
                close();
                return true;
            }
        });
    }

    @Override public boolean enabled() {return allowed.getAsBoolean();}

    @Override public void show(
        int screenX, int screenY, List<MapActor> players, Consumer<MapActor> selected) {
        // Closing first restores the earlier focus, so previousFocus below is never this picker
        // itself.
        close();
        if (!enabled() || players.size() < 2) return;
        openedMap = map.getAsInt();
        clearChildren();
        // The group covers the whole world viewport, and act compares these sizes to detect a
        // resize.
        setSize(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        // Added before the panel so it sits beneath it; a click anywhere outside the panel closes
        // without a selection.
        Actor dismiss = new Actor();
        dismiss.setBounds(0, 0, getWidth(), getHeight());
        dismiss.setTouchable(Touchable.enabled);
        dismiss.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {close();}
        });
        addActor(dismiss);
        Table rows = new Table();
        for (MapActor player : players) {
            TextButton row = new TextButton(player.name(), ui.skin());
            row.setName("target-" + player.actorId());
            row.getLabel().setEllipsis(true);
            row.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    // Re-check at click time: picking may be disallowed or the map may have changed.
                    boolean valid = enabled() && openedMap == map.getAsInt() && available.test(player);
                    // Closing before the callback means the selection handler runs with the popup
                    // already removed and focus restored.
                    close();
                    if (valid) selected.accept(player);
                }
            });
            // A zero minimum width with an ellipsis label lets long names be cut off instead of
            // widening the list.
            rows.add(row).minWidth(0).prefWidth(240).growX().height(28).row();
        }
        // The skin's shared style is copied so clearing the background affects only this scroll
        // pane.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(
            ui.skin().get(ScrollPane.ScrollPaneStyle.class));
        scrollStyle.background = null;
        ScrollPane scroll = new ScrollPane(rows, scrollStyle);
        scroll.setScrollingDisabled(true, false);
        scroll.setFadeScrollBars(false);
        Table panel = new Table();
        // A zero minimum size keeps the background from widening the panel beyond its content.
        Drawable background = ui.skin().newDrawable("panel");
        background.setMinWidth(0);
        background.setMinHeight(0);
        panel.setBackground(background);
        panel.setTouchable(Touchable.enabled);
        panel.pad(8);
        panel.add(new Label("Выберите игрока", ui.skin())).padBottom(5).row();
        // Rows are 28 high, capped at the group height minus 100 but never below one row: 5
        // players in a 600-high view give min(140, 500) = 140, while 30 players give 500 and
        // scroll.
        panel.add(scroll).width(260).height(Math.min(players.size() * 28, Math.max(28, getHeight() - 100)));
        panel.pack();
        // The tap is converted to stage coordinates (Y up), and the panel hangs below the tap
        // point, clamped inside the group: tap x 700, width 800, panel 276 → min(700, 524) = 524.
        Vector2 point = stage.screenToStageCoordinates(new Vector2(screenX, screenY));
        panel.setPosition(
            Math.max(0, Math.min(point.x, getWidth() - panel.getWidth())),
            Math.max(0, Math.min(point.y - panel.getHeight(), getHeight() - panel.getHeight())));
        addActor(panel);
        previousFocus = stage.getKeyboardFocus();
        stage.addActor(this);
        stage.setKeyboardFocus(this);
    }

    public void close() {
        // Focus is handed back only if this picker still holds it; another actor that took focus
        // meanwhile keeps it.
        if (getStage() != null && stage.getKeyboardFocus() == this) {
            stage.setKeyboardFocus(previousFocus != null && previousFocus.getStage() == stage
                ? previousFocus : null);
        }
        remove();
        previousFocus = null;
    }

    @Override public void act(float delta) {
        // Close when picking is no longer allowed, the map changed or the viewport was resized.
        if (!enabled() || openedMap != map.getAsInt()
            || getWidth() != stage.getViewport().getWorldWidth()
            || getHeight() != stage.getViewport().getWorldHeight()) {
            close();
            return;
        }
        super.act(delta);
    }
}
