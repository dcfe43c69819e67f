/*
 * Draws the dice-game board as a scene2d group and keeps it in step with server state. setRoute
 * lays out the tiles for one route. show turns a LuckyDiceState into per-cell marker masks and a
 * move of the player figure. act finishes lazy loading and clears a chest that was kept visible
 * during a run. Tile centres come from the static X and Y tables on the original route and from
 * the route's own arrays otherwise. Both marker cleanup and the clickable cell zone wait on
 * moving(), which is true while the player Figure still holds actions.
 */
package ru.mibevex.ft.adapters.ui.module.luckydice;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.adapters.ui.avatar.AvatarClock;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarAction;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.LuckyDiceState;

/**
 * Игровое поле: плитки маршрута, маркеры сундуков, боёв и бонусов, фигура игрока
 * с анимацией шагов и зона нажатия на текущей клетке. Фон и атласы анимаций
 * грузятся лениво, когда файлы готовы.
 */
final class LuckyDiceBoard extends Group implements Disposable {
    /**
     * Board size in stage units; y() subtracts table values from BOARD_HEIGHT, so a table Y of
     * 620.3 lands 29.7 above the bottom edge.
     */
    private static final float BOARD_WIDTH = 1_250;
    private static final float BOARD_HEIGHT = 650;
    /**
     * Unscaled tile footprint; multiplied by tileScale() it sizes the cell hit zone and the
     * ellipse CellAction uses to recognise neighbouring tiles.
     */
    private static final float TILE_WIDTH = 79;
    private static final float TILE_HEIGHT = 37;

    /**
     * A step lasts distance / RUN_SPEED seconds, clamped to the two step bounds, and a run waits
     * at most RUN_LOAD_TIMEOUT for the run atlas before moving.
     */
    private static final float RUN_SPEED = 260;
    private static final float MIN_STEP_SECONDS = 0.23f;
    private static final float MAX_STEP_SECONDS = 0.42f;
    private static final float RUN_LOAD_TIMEOUT = 0.4f;
    /** Масштаб изображений на новых маршрутах. */
    private static final float NEW_TILE_SCALE = 0.43f;
    /** Противник на клетках начиная с 46-й. */
    private static final int SPEARMAN_AVATAR = 133;
    /** Противник на клетках до 46-й. */
    private static final int BLACK_CAT_AVATAR = 139;

    // Центры плиток оригинального поля.
    private static final float[] X = {
            44.35f, 139.0f, 231.95f, 324.95f, 417.95f, 515.95f, 613.95f, 708.95f,
            783.95f, 853.95f, 942.45f, 1031.9f, 1083.95f, 1006.45f, 923.95f, 835.45f,
            761.95f, 692.95f, 603.95f, 516.45f, 429.45f, 345.5f, 272.0f, 171.0f,
            83.0f, 146.5f, 247.95f, 350.1f, 439.1f, 527.65f, 625.95f, 719.45f,
            811.3f, 908.5f, 1012.4f, 1112.8f, 1200.5f, 1123.8f, 1033.8f, 942.25f,
            847.45f, 757.95f, 678.4f, 581.05f, 487.65f, 400.95f, 319.85f, 215.8f,
            121.75f, 73.45f, 124.05f, 220.05f, 317.3f, 414.95f, 510.0f, 608.0f,
            705.0f, 800.0f, 895.0f, 983.95f, 1038.0f
    };
    private static final float[] Y = {
            620.3f, 620.5f, 620.3f, 620.4f, 620.3f, 620.8f, 620.8f, 620.3f,
            572.8f, 522.1f, 520.45f, 520.4f, 465.95f, 419.45f, 418.95f, 418.95f,
            464.45f, 519.45f, 521.45f, 521.45f, 522.45f, 520.45f, 473.45f, 458.95f,
            420.95f, 356.45f, 354.45f, 354.45f, 354.95f, 389.45f, 430.35f, 394.95f,
            354.45f, 354.95f, 355.95f, 357.55f, 321.65f, 284.95f, 284.95f, 284.95f,
            285.05f, 235.95f, 185.95f, 185.95f, 185.95f, 234.05f, 284.95f, 285.05f,
            286.15f, 193.0f, 106.9f, 106.9f, 105.95f, 106.95f, 107.95f, 107.95f,
            106.95f, 107.95f, 137.95f, 172.0f, 137.0f
    };

    private final UiSkin ui;
    private final AssetSource source;
    private final GameDataRepository data;
    private final Image background;
    private final Group tiles = new Group();
    private final Group special = new Group();
    private final Figure player = new Figure();
    private final Actor cellAction = new CellAction();
    /**
     * Marker bits per cell, indexed by position - 1: bit 1 draws a chest, bit 2 an enemy, and bit
     * 4 a bonus when no chest covers it.
     */
    private final int[] visibleMasks = new int[X.length];
    /**
     * Loaded atlases keyed by action path, including empty ones cached after a failed load; they
     * are released in dispose.
     */
    private final Map<String, AvatarAtlas> atlases = new HashMap<>();
    private Texture backgroundTexture;
    private LuckyDiceRoute route;
    /**
     * Set once per route, so a failed background load is logged once and not retried until
     * setRoute resets it.
     */
    private boolean backgroundAttempted;
    private AvatarAction playerIdle = AvatarAction.NONE, playerRun = AvatarAction.NONE;
    /**
     * One-based cell of the player, kept between 1 and X.length by show.
     */
    private int position = 1;
    /** Клетка, на которой сундук остаётся виден, пока игрок до неё не добежит (0 — нет). */
    private int arrivingChest;

    /**
     * Layers are added in draw order: background, tiles, markers, player, then the click zone on
     * top; onCellAction runs only on an accepted click on that zone.
     */
    LuckyDiceBoard(UiSkin ui, AssetSource source, GameDataRepository data, Runnable onCellAction) {
        this.ui = ui;
        this.source = source;
        this.data = data;
        setSize(BOARD_WIDTH, BOARD_HEIGHT);
        // Only children take touches, and of them only cellAction is touchable, so the board
        // itself never swallows input.
        setTouchable(Touchable.childrenOnly);
        background = new Image(ui.skin().newDrawable("white", Color.valueOf("202C26")));
        background.setBounds(0, 0, BOARD_WIDTH, BOARD_HEIGHT);
        background.setTouchable(Touchable.disabled);
        addActor(background);
        tiles.setTouchable(Touchable.disabled);
        addActor(tiles);
        special.setTouchable(Touchable.disabled);
        addActor(special);
        player.setName("luckydice-player");
        addActor(player);
        cellAction.setName("luckydice-cell-action");
        cellAction.setVisible(false);
        cellAction.addListener(new ClickListener() {
            private int pressedPosition;
            private LuckyDiceRoute pressedRoute;

            @Override
            public boolean touchDown(InputEvent event, float touchX, float touchY, int pointer,
                    int button) {
                // super.touchDown must accept the press first; a rejected press records nothing.
                if (!super.touchDown(event, touchX, touchY, pointer, button)) {
                    return false;
                }
                // The cell and route at press time are remembered so clicked can reject a tap
                // whose cell changed under the finger.
                pressedPosition = position;
                pressedRoute = route;
                return true;
            }

            @Override
            public void clicked(InputEvent event, float touchX, float touchY) {
                // Клик срабатывает только если с момента нажатия игрок не двигался
                // и не сменился маршрут.
                if (cellAction.isVisible() && !moving() && position == pressedPosition && route == pressedRoute) {
                    onCellAction.run();
                }
            }
        });
        addActor(cellAction);
        // Route 0 is laid out at once so route, x() and y() are usable before the first show.
        setRoute(LuckyDiceRoute.at(0));
    }

    void setAvatarId(int avatarId) {
        AvatarConfig avatar = data.avatar(avatarId);
        // A missing avatar config leaves both tracks as NONE, for which atlas returns null and the
        // figure draws nothing.
        playerIdle = avatar == null ? AvatarAction.NONE : avatar.idle();
        playerRun = avatar == null ? AvatarAction.NONE : avatar.run();
        // Заранее запрашиваем атлас бега.
        atlas(playerRun);
        // Figure.show ignores a repeat of the same action, so calling this mid-run does not
        // restart the loop.
        player.show(moving() ? playerRun : playerIdle);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // A chest kept visible for the run is removed, together with its bonus bit, on the first
        // frame after the player's actions are done.
        if (arrivingChest != 0 && !moving()) {
            visibleMasks[arrivingChest - 1] &= ~(1 | 4);
            arrivingChest = 0;
            rebuildMarkers();
        }
        // Refreshed every frame because moving() changes as the action queue drains, not only when
        // show runs.
        cellAction.setTouchable(moving() ? Touchable.disabled : Touchable.enabled);
        // Polled every frame until the file is ready; the flag then stops further attempts for
        // this route.
        if (!backgroundAttempted && source.fileReady(route.background)) {
            backgroundAttempted = true;
            try {
                backgroundTexture = SheetTextures.open(route.background);
                backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                background.setDrawable(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));
            } catch (RuntimeException unavailable) {
                Gdx.app.error("luckydice", "Фон поля не загрузился: " + route.name, unavailable);
            }
        }
    }

    /**
     * Показывает состояние с сервера. Ход вперёд не более чем на 6 клеток анимируется
     * бегом по клеткам, иначе фигура сразу ставится на новую клетку.
     */
    void show(LuckyDiceState state, boolean animate) {
        // A different route rebuilds the board and puts the player on cell 1, so that move is
        // always shown as a jump.
        LuckyDiceRoute nextRoute = LuckyDiceRoute.at(state.board());
        if (route != nextRoute) {
            setRoute(nextRoute);
            animate = false;
        }
        // Clamps the server position into the table range, e.g. 0 becomes 1 and 70 becomes
        // X.length.
        int next = Math.max(1, Math.min(X.length, state.position()));
        // Only forward moves of 1 to 6 cells run; e.g. from 7 to 10 runs three steps, while 7 to
        // 14 or 10 back to 7 jumps.
        boolean travelling = animate && next > position && next - position <= 6;
        // A repeated state for the same cell arriving while the run still plays must also keep the
        // chest, or it would vanish before the figure reaches it.
        boolean keepChestUntilArrival = travelling || (animate && next == position && moving());
        arrivingChest = 0;
        int[] nextMasks = new int[X.length];
        for (LuckyDiceState.Cell cell : state.cells()) {
            // Cells behind the player are dropped, so markers only show from the current cell
            // onward.
            if (cell.position >= next && cell.position <= X.length) {
                int cellMask = cell.mask;
                if (cell.position == next) {
                    int displayPending = state.pendingMask();
                    // A chest the server no longer lists as pending is still drawn until arrival;
                    // its cell is remembered in arrivingChest and act clears it later.
                    if (keepChestUntilArrival && (cellMask & 1) != 0 && (displayPending & 1) == 0) {
                        arrivingChest = next;
                        displayPending |= 1;
                    }
                    // On the current cell only pending bits survive, plus bit 8, which passes
                    // unfiltered.
                    cellMask &= displayPending | 8;
                    if ((cellMask & 1) != 0) {
                        // Бонус под сундуком остаётся в маске.
                        cellMask |= cell.mask & 4;
                    }
                }
                // OR-ing lets several entries for one position add their bits together.
                nextMasks[cell.position - 1] |= cellMask;
            }
        }
        // Markers are rebuilt only when some mask changed, since a rebuild recreates every marker
        // actor and restarts enemy animations.
        if (!Arrays.equals(visibleMasks, nextMasks)) {
            System.arraycopy(nextMasks, 0, visibleMasks, 0, nextMasks.length);
            rebuildMarkers();
        }
        // With animate set and the same cell, an ongoing run is left alone; every other case
        // clears the queue and either runs or places the figure directly.
        if (next != position || !animate) {
            player.clearActions();
            if (travelling) {
                runTo(next);
            } else {
                player.show(playerIdle);
                player.setPosition(x(next - 1), y(next - 1));
            }
        }
        // Updated only after runTo, which reads the old position as the start of the first step.
        position = next;
        updateCellAction(state);
    }

    /**
     * Builds one sequence on the player: an optional wait for the run atlas, one MoveToAction per
     * cell, then a switch back to idle; the sequence keeps moving() true until it ends.
     */
    private void runTo(int next) {
        SequenceAction path = Actions.sequence();
        // The wait is added only for a built run track whose atlas is not yet available; the
        // waiting action retries atlas every frame.
        if (playerRun.present() && playerRun.built()
                && atlas(playerRun) == null) {
            // Ждём загрузки атласа бега, но не дольше RUN_LOAD_TIMEOUT.
            path.addAction(new Action() {
                private float waiting;

                @Override
                public boolean act(float delta) {
                    waiting += delta;
                    return waiting >= RUN_LOAD_TIMEOUT || atlas(playerRun) != null;
                }
            });
        }
        // index is the zero-based target tile: from cell 3 to cell 5 the loop runs for indices 3
        // and 4, i.e. cells 4 and 5.
        for (int index = position; index < next; index++) {
            float targetX = x(index);
            float targetY = y(index);
            // Distance between consecutive tile centres, e.g. about 94.65 from tile 0 to tile 1 on
            // the original board, giving 94.65 / 260 ≈ 0.36 s.
            float distance = (float) Math.hypot(targetX - x(index - 1),
                    targetY - y(index - 1));
            MoveToAction step = new MoveToAction() {
                @Override
                protected void begin() {
                    super.begin();
                    // Facing is chosen when the step starts, from the figure's actual x, so a
                    // purely vertical step keeps the previous direction.
                    float reach = targetX - player.getX();
                    if (reach != 0) {
                        player.facingLeft = reach < 0;
                    }
                    player.show(playerRun);
                }
            };
            step.setPosition(targetX, targetY);
            // Steps shorter than about 60 units take the minimum 0.23 s, and steps longer than
            // about 109 units take the maximum 0.42 s.
            step.setDuration(MathUtils.clamp(distance / RUN_SPEED, MIN_STEP_SECONDS, MAX_STEP_SECONDS));
            path.addAction(step);
        }
        // Restores the idle track once the last step is done.
        path.addAction(Actions.run(() -> player.show(playerIdle)));
        player.addAction(path);
    }

    /**
     * Перестраивает поле под маршрут: сбрасывает фон, плитки и маркеры и ставит
     * игрока на первую клетку.
     */
    private void setRoute(LuckyDiceRoute nextRoute) {
        // The old background texture is disposed and the flag is reset, so act loads the new
        // route's background once its file is ready.
        route = nextRoute;
        background.setDrawable(ui.skin().newDrawable("white", Color.valueOf("202C26")));
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
            backgroundTexture = null;
        }
        backgroundAttempted = false;
        tiles.clearChildren();
        // New routes get connecting lines, added before the tile images so they draw underneath;
        // the original route has none.
        if (!route.original()) {
            tiles.addActor(new RouteLinks(ui.skin().getRegion("white")));
        }
        // The original route draws one tile fewer than there are centres (X.length - 1); new
        // routes draw one per centre.
        for (int index = 0; index < tileCount(); index++) {
            Image tile = placeImage(tiles, "tile", index);
            // On new routes the first and last tiles are tinted and then labelled as start and
            // finish.
            if (!route.original() && (index == 0 || index == X.length - 1)) {
                tile.setColor(Color.valueOf(index == 0 ? "90FFE3" : "FFDC79"));
            }
        }
        if (!route.original()) {
            endpoint("Старт", 0);
            endpoint("Финиш", X.length - 1);
        }
        // Markers stay empty until the next show fills them for this route.
        Arrays.fill(visibleMasks, 0);
        special.clearChildren();
        player.clearActions();
        player.show(playerIdle);
        player.facingLeft = false;
        position = 1;
        arrivingChest = 0;
        // The figure restarts on cell 1 facing right, with no run or chest state left over from
        // the previous route.
        player.setPosition(x(0), y(0));
    }

    private void endpoint(String text, int index) {
        GlowLabel marker = new GlowLabel(text, ui.skin().get("titleWhite", Label.LabelStyle.class));
        marker.setAlignment(Align.center);
        // The 96 by 17 label is centred horizontally on the tile and spans from 26 to 9 units
        // below its centre.
        marker.setBounds(x(index) - 48, y(index) - 26, 96, 17);
        marker.setTouchable(Touchable.disabled);
        tiles.addActor(marker);
    }

    private int tileCount() {
        // Used both for drawing and for CellAction's neighbour test, so both ignore the last
        // centre on the original route.
        return route.original() ? X.length - 1 : X.length;
    }

    private float tileScale() {
        // Shared scale for tiles, markers and the cell hit zone.
        return route.original() ? 1f : NEW_TILE_SCALE;
    }

    /** Идёт ли сейчас анимация передвижения игрока. */
    boolean moving() {
        return player.hasActions();
    }

    /**
     * The zone shows only when the state is enabled and has a pending battle, chest or finish bit;
     * it is sized around the player's current tile.
     */
    private void updateCellAction(LuckyDiceState state) {
        boolean battle = state.hasPending(2);
        boolean chest = state.hasPending(1);
        boolean finish = state.hasPending(4);
        cellAction.setVisible(state.enabled() && (battle || chest || finish));
        cellAction.setTouchable(moving() ? Touchable.disabled : Touchable.enabled);
        int index = position - 1;
        float hitWidth = tileScale() * TILE_WIDTH;
        // The zone starts half a scaled tile height below the centre; on the original route it is
        // 79 wide, starts 18.5 below, and reaches 113 high for a battle or 76 otherwise.
        float hitBase = tileScale() * TILE_HEIGHT * 0.5f;
        float hitHeight;
        if (route.original()) {
            hitHeight = battle ? 113 : 76;
        } else {
            // On new routes the same rule gives a zone 33.97 wide, 72 or 42 high, starting about
            // 7.96 below the centre.
            hitHeight = battle ? 72 : 42;
        }
        cellAction.setBounds(x(index) - 0.5f * hitWidth, y(index) - hitBase, hitWidth, hitHeight);
    }

    /**
     * Recreates every marker from visibleMasks; a chest hides a bonus on the same cell, while an
     * enemy can share a cell with either.
     */
    private void rebuildMarkers() {
        special.clearChildren();
        for (int index = 0; index < visibleMasks.length; index++) {
            int mask = visibleMasks[index];
            if ((mask & 2) != 0) {
                // Cells from 46 onward use the spearman avatar and earlier ones the black cat; a
                // missing config skips the enemy.
                int enemy = index + 1 >= 46 ? SPEARMAN_AVATAR : BLACK_CAT_AVATAR;
                AvatarConfig avatar = data.avatar(enemy);
                if (avatar != null) {
                    Figure marker = new Figure();
                    marker.setPosition(x(index), y(index));
                    marker.show(avatar.warIdle());
                    special.addActor(marker);
                }
            }
            if ((mask & 1) != 0) {
                placeImage(special, chestVariant(index + 1), index);
            } else if ((mask & 4) != 0) {
                placeImage(special, "bonus", index);
            }
        }
    }

    /**
     * Cells 15, 27, 39 and 55 use their own chest sprites; every other cell uses the plain one.
     */
    private static String chestVariant(int position) {
        return switch (position) {
        case 15 -> "chest-1";
        case 27 -> "chest-2";
        case 39 -> "chest-3";
        case 55 -> "chest-5";
        default -> "chest";
        };
    }

    /**
     * Ставит изображение из раскладки по его смещению от центра клетки,
     * масштабируя вместе с плитками.
     */
    private Image placeImage(Group group, String name, int index) {
        // Sprite offsets are in y-down units from the tile centre, so the bottom edge is the
        // centre minus (offsetY + height) * scale.
        UiLayout.Sprite sprite = ui.layout("luckydice").sprite(name);
        Image image = new Image(ui.image("luckydice", name));
        float scale = tileScale();
        image.setBounds(x(index) + sprite.offsetX() * scale,
                y(index) - (sprite.offsetY() + sprite.height()) * scale,
                sprite.width() * scale, sprite.height() * scale);
        image.setTouchable(Touchable.disabled);
        group.addActor(image);
        return image;
    }

    /**
     * Takes a zero-based index; the original route reads the static table, other routes read their
     * own arrays.
     */
    private float x(int index) {
        return route.original() ? X[index] : route.x[index];
    }

    private float y(int index) {
        return BOARD_HEIGHT - (route.original() ? Y[index] : route.y[index]);
    }

    /**
     * Returns null while an action is absent, unbuilt or its file is not ready; null results are
     * not cached, so callers simply ask again on a later frame.
     */
    private AvatarAtlas atlas(AvatarAction action) {
        if (!action.present() || !action.built()) {
            return null;
        }
        String path = action.path();
        AvatarAtlas ready = atlases.get(path);
        if (ready != null) {
            return ready;
        }
        if (!source.ready(path)) {
            return null;
        }
        AvatarAtlas loaded;
        try {
            loaded = AvatarAtlas.load(path);
        } catch (RuntimeException unavailable) {
            // Пустой атлас кэшируется, чтобы не повторять загрузку.
            Gdx.app.error("luckydice", "Не загрузилась анимация " + path, unavailable);
            loaded = AvatarAtlas.empty();
        }
        // After a failure, callers get an atlas with no frames, which Figure treats like a missing
        // run track.
        atlases.put(path, loaded);
        return loaded;
    }

    /**
     * Releases the current background and every cached atlas; the cache is cleared, so a later
     * atlas call would load again.
     */
    @Override
    public void dispose() {
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
        }
        for (AvatarAtlas cached : atlases.values()) {
            cached.dispose();
        }
        atlases.clear();
    }

    /** Линии маршрута нового поля: тёмная подложка и светлая полоса поверх. */
    private final class RouteLinks extends Actor {
        /**
         * Region of the skin's white texture, tinted per line through the batch colour.
         */
        private final TextureRegion white;

        RouteLinks(TextureRegion white) {
            this.white = white;
            setTouchable(Touchable.disabled);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The wide dark pass is drawn first, so the thin light pass sits on it as an outlined
            // path.
            drawLine(batch, 7, 0.16f, 0.12f, 0.10f, parentAlpha * 0.87f);
            drawLine(batch, 3, 0.94f, 0.77f, 0.43f, parentAlpha * 0.94f);
            // The batch colour is reset because later actors draw with it.
            batch.setColor(1, 1, 1, 1);
        }

        private void drawLine(Batch batch, float width, float red, float green, float blue,
                float alpha) {
            batch.setColor(red, green, blue, alpha);
            for (int index = 1; index < X.length; index++) {
                float fromX = x(index - 1);
                float fromY = y(index - 1);
                float deltaX = x(index) - fromX;
                float deltaY = y(index) - fromY;
                // Each segment is the white region stretched to the distance between consecutive
                // centres and rotated about its start; the origin at half the width centres the
                // line on the path.
                batch.draw(white, fromX, fromY - 0.5f * width, 0, 0.5f * width,
                        (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY), width, 1, 1,
                        MathUtils.atan2(deltaY, deltaX) * MathUtils.radDeg);
            }
        }
    }

    /** Анимированная фигура на поле: игрок или противник. */
    private final class Figure extends Actor {
        /**
         * stand is the resolved atlas of displayedTrack, which may differ from track when the run
         * falls back to idle.
         */
        private AvatarAtlas stand;
        private AvatarAction track = AvatarAction.NONE;
        private AvatarAction displayedTrack = AvatarAction.NONE;
        private float elapsed;
        private boolean facingLeft;

        Figure() {
            setTouchable(Touchable.disabled);
        }

        /** Смена анимации сбрасывает время: цикл стартует с начала. */
        void show(AvatarAction action) {
            // Identity comparison: the same action passed again keeps the frame time running.
            if (track != action) {
                track = action;
                stand = null;
                elapsed = 0;
            }
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Resolution retries every frame while stand is null, so a figure starts drawing as
            // soon as its atlas becomes ready.
            if (stand == null || displayedTrack != track) {
                displayedTrack = track;
                stand = atlas(track);
                // After the fallback, displayedTrack differs from track, so the next frame tries
                // the run atlas again and switches to it once it loads.
                if ((stand == null || stand.frameCount() == 0) && this == player && track == playerRun) {
                    // Анимация бега недоступна или пуста: показываем idle.
                    displayedTrack = playerIdle;
                    stand = atlas(playerIdle);
                }
            }
            elapsed += delta;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (stand == null) {
                return;
            }
            // The frame comes from AvatarClock.frameAt, given elapsed time, the track's frame time
            // and the atlas frame count.
            int frame = AvatarClock.frameAt(elapsed, displayedTrack.frameTime(), stand.frameCount());
            TextureRegion image = stand.frame(frame);
            if (image == null) {
                return;
            }
            float width = image.getRegionWidth();
            float height = image.getRegionHeight();
            // Figures are drawn at 0.7 on the original route and at 0.49 on new ones, independent
            // of tileScale.
            float scale = route.original() ? 0.7f : 0.49f;
            batch.setColor(1, 1, 1, parentAlpha);
            // A negative x scale mirrors the frame around the figure's x, since the draw origin is
            // (0, 0).
            float flip = facingLeft ? -1 : 1;
            // При отражении горизонтальное смещение кадра меняет знак.
            batch.draw(image, getX() + stand.offsetX(frame) * scale * flip,
                    getY() - (stand.offsetY(frame) + height) * scale, 0, 0,
                    width * scale, height * scale, flip, 1, 0);
        }
    }

    /** Прозрачная зона нажатия на текущей клетке; нажатия по другим клеткам она пропускает. */
    private final class CellAction extends Actor {
        @Override
        public Actor hit(float touchX, float touchY, boolean touchable) {
            // Outside its rectangle the zone takes no touch.
            if (super.hit(touchX, touchY, touchable) == null) {
                return null;
            }
            // Adds the actor's own position to turn the local touch into board coordinates, the
            // space of x() and y().
            float localX = getX() + touchX;
            float localY = getY() + touchY;
            for (int index = 0; index < tileCount(); index++) {
                if (index == position - 1) {
                    continue;
                }
                // Tests the point against an ellipse whose semi-axes are half the scaled tile
                // width and height; on the original route, a point 20 right and 10 up of a centre
                // gives (20/39.5)² + (10/18.5)² ≈ 0.55, which is inside.
                float dx = (localX - x(index)) / (tileScale() * TILE_WIDTH * 0.5f);
                float dy = (localY - y(index)) / (tileScale() * TILE_HEIGHT * 0.5f);
                // A press inside any other tile's ellipse returns no hit, so the tall zone never
                // answers taps meant for neighbouring tiles; the current tile was skipped above.
                if (dx * dx + dy * dy <= 1) {
                    return null;
                }
            }
            return this;
        }
    }
}
