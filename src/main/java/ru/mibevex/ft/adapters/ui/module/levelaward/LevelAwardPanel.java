/*
 * Shows the map's level-gift panel: a stage number image, up to two gift item cells, looping
 * comets and a claim button. show() takes a LevelAwardState, and LevelAwardPlan decides from it
 * whether the panel is wanted, which stage to display and whether the button is active. Pressing
 * the button calls the use case, reports a flight for each gift item and then the claimed stage to
 * the listener, and floats a note on a separate layer in the parent group. Drawing and hit testing
 * stay off until act() finds the asset pack ready.
 */
package ru.mibevex.ft.adapters.ui.module.levelaward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.ItemCell;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.domain.usecase.LevelAwardUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.LevelAwardState;
import ru.mibevex.ft.domain.entity.LevelGift;
import ru.mibevex.ft.domain.service.LevelAwardPlan;

/**
 * Панель подарков за уровень на карте: номер этапа, предметы подарка и кнопка «Получить».
 */
public final class LevelAwardPanel extends HudView {

    /**
     * fly is called once per visible cell with a positive item id, and always before claimed for
     * the same press.
     */
    public interface Listener {
        /** Запускает полёт предмета {@code item} из точки {@code (x, y)} сцены. */
        void fly(int item, float x, float y);

        /** Подарок этапа {@code stage} получен. */
        void claimed(int stage);
    }

    private static final String PACK = "levelaward";
    private static final String LEVEL = "level";
    private static final String COMET = "comet";
    public static final int CHAT_COLOR = 0xFF0000;
    public static final String CHAT_TEN = "Уведомление о получении подарочного пакета 10-го уровня : Вы получили подарочный пакет аксессуаров 10-го уровня, заберите его из почтового ящика в правом верхнем углу!";
    public static final String CHAT_FIVE = "Уведомление о получении подарочного пакета 5-го уровня : Вы получили подарочный пакет Нацу 5-го уровня, заберите его из почтового ящика в правом верхнем углу!";
    static final String NOTE = "Подарок получен! Он отправлен на вашу почту!";
    /**
     * Color(int) reads the value as RGBA8888, so this is an opaque colour.
     */
    private static final Color NOTE_COLOR = new Color(0x1FB4DEFF);
    /**
     * Comet frames advance at 24 per second.
     */
    private static final float FRAME_TIME = 1 / 24f;

    /**
     * Added to the panel's parent rather than to the panel, so notes are not affected by the
     * panel's visibility or its loaded check. It copies the panel's position and scale, so notes
     * use panel-local coordinates.
     */
    private final Group notesLayer = new Group();

    /** Ячейки подарочных предметов. */
    private final ItemCell[] cells = new ItemCell[LevelAwardGeometry.MAX_CELLS];
    private final Image level;
    private final PackButton button;

    private final UiAssets assets;
    private final UiSkin ui;
    private final LevelAwardUseCase useCase;
    private final GameDataRepository gameData;
    private final Listener listener;

    /** Нужна ли панель по состоянию — не путать с {@code isVisible()}, от которого зависит отрисовка. */
    private boolean wanted;

    /**
     * Visibility needs both wanted and onMap; restore() is what sets this flag.
     */
    private boolean onMap;
    /**
     * Latches to true once assets.ready reports the pack, and is never reset.
     */
    private boolean loaded;

    /** Что реально на табло — переключаем только когда этап изменился. */
    private int shownStage = 0;

    /**
     * Falls back to the empty state when show() receives null.
     */
    private LevelAwardState state = LevelAwardState.empty();

    public LevelAwardPanel(UiAssets assets, UiSkin ui, LevelAwardUseCase useCase,
            GameDataRepository gameData, Listener listener) {
        this.assets = assets;
        this.ui = ui;
        this.useCase = useCase;
        this.gameData = gameData;
        this.listener = listener;
        notesLayer.setTouchable(Touchable.disabled);

        UiLayout layout = ui.layout(PACK);
        setSize(LevelAwardGeometry.WIDTH, LevelAwardGeometry.HEIGHT);
        setTouchable(Touchable.childrenOnly);

        Image bg = new Image(ui.image(PACK, "bg"));
        bg.setBounds(layout.x("bg"), layout.y("bg"), layout.width("bg"), layout.height("bg"));
        bg.setTouchable(Touchable.disabled);
        addActor(bg);

        // Неактивную кнопку не скрываем, а серим шейдером.
        button = new PackButton(ui, PACK, layout, "getBtn", false, this::claim);
        ShaderProgram gray = GrayImage.loadShader();
        button.setGrayShader(gray);
        addActor(button);

        UiLayout.Sprite number = layout.sprite(LEVEL);
        level = new Image(ui.image(PACK, "level-0"));
        // Example: with layout y 80 and height 20, topOf gives 108 - 80 - 20 = 8. Adding an
        // offsetY of 2 gives 10, flipping gives 98, and subtracting the sprite height of 20 puts
        // the bottom edge at 78, rounded to whole units.
        level.setBounds(Math.round(layout.x(LEVEL) + number.offsetX()),
                Math.round(LevelAwardGeometry.flipY(topOf(layout, LEVEL) + number.offsetY()) - number.height()),
                number.width(), number.height());
        level.setTouchable(Touchable.disabled);
        addActor(level);

        addActor(new Comets());

        for (int i = 0; i < cells.length; i++) {
            ItemCell cell = new ItemCell(ui, gameData);
            // Cell i sits at x = 24 + 48i, so 24 and 72. Its bottom is at 108 - 50 - 46 = 12,
            // which puts its top 50 below the panel's top edge.
            cell.setPosition(LevelAwardGeometry.cellX(i),
                    LevelAwardGeometry.flipY(LevelAwardGeometry.CELL_Y) - 46f);
            cell.setVisible(false);
            addActor(cell);
            cells[i] = cell;
        }

        // Stays hidden until show() marks it wanted and restore() marks it on the map.
        setVisible(false);
    }

    /** Верхний край элемента пакета, отсчитанный от верха панели. */
    private static float topOf(UiLayout layout, String name) {
        // Treats the layout y as a bottom edge counted from the panel's bottom.
        return LevelAwardGeometry.HEIGHT - layout.y(name) - layout.height(name);
    }

    public void show(LevelAwardState state) {
        this.state = state == null ? LevelAwardState.empty() : state;
        this.wanted = LevelAwardPlan.visible(this.state);
        setVisible(wanted && onMap);

        int stage = LevelAwardPlan.stage(this.state);
        // A stage of 0 leaves the current board as it is. The number image and the cells are
        // rebuilt only when the stage changes; stage 5 selects image level-0 and every other stage
        // selects level-1.
        if (stage != shownStage && stage != 0) {
            shownStage = stage;
            level.setDrawable(ui.image(PACK, "level-" + (stage == 5 ? 0 : 1)));
            showGift(gameData.levelGift(stage));
        }

        // Пока подарок нельзя забрать, кнопка серая и не принимает касаний.
        boolean open = LevelAwardPlan.claimable(this.state);
        button.setGray(!open);
        button.setTouchable(open ? Touchable.enabled : Touchable.disabled);
    }

    public void restore() {
        onMap = true;
        setVisible(wanted);
    }

    /** Заполняет ячейки предметами подарка, лишние очищает. */
    private void showGift(LevelGift gift) {
        // A null gift clears every cell, and a gift with more items than cells is cut to the first
        // two.
        int count = gift == null ? 0 : Math.min(gift.size(), cells.length);
        for (int i = 0; i < cells.length; i++) {
            if (i < count) cells[i].show(gameData.item(gift.itemAt(i)), gift.countAt(i));
            else cells[i].show(null, 0);
        }
    }

    private void claim() {
        // A result of 0 means nothing was claimed: no flights, no claimed call and no note.
        int stage = useCase.claim();
        if (stage == 0) return;
        if (listener != null) {
            // Полёт запускаем из левого верхнего угла каждой видимой ячейки.
            Vector2 point = new Vector2();
            for (ItemCell cell : cells) {
                if (!cell.isVisible()) continue;
                // Reset on each pass because localToStageCoordinates overwrites the vector in
                // place.
                point.set(0, 46f);
                cell.localToStageCoordinates(point);
                int item = itemOf(cell);
                if (item > 0) listener.fly(item, point.x, point.y);
            }
            // Sent even when no cell was visible or no item id was positive.
            listener.claimed(stage);
        }
        // The note appears whether or not a listener is set.
        showNote();
    }

    /**
     * Finds the cell's index by identity and reads that slot from the shown stage's gift. It
     * returns 0 when there is no gift or the index is past the gift's size.
     */
    private int itemOf(ItemCell cell) {
        LevelGift gift = gameData.levelGift(shownStage);
        if (gift == null) return 0;
        for (int i = 0; i < cells.length && i < gift.size(); i++) if (cells[i] == cell) return gift.itemAt(i);
        return 0;
    }

    private void showNote() {
        Group stage = getParent();
        // A panel not yet added to a parent shows no note.
        if (stage == null) return;

        Label note = new GlowLabel(NOTE, ui.skin(), "titleWhite");
        note.setColor(NOTE_COLOR);
        note.pack();
        note.setTouchable(Touchable.disabled);

        // The layer is attached once, and attached again if the panel has moved to a different
        // parent.
        if (notesLayer.getParent() != stage) stage.addActor(notesLayer);
        placeNotes();
        // The note is centred horizontally, with its top edge NOTE_DROP (60) below the panel's
        // top: y = 48 - height. The rise of 60 brings its top level with the panel's top edge.
        note.setPosition((LevelAwardGeometry.WIDTH - note.getWidth()) * 0.5f,
                LevelAwardGeometry.flipY(LevelAwardGeometry.NOTE_DROP) - note.getHeight());
        note.getColor().a = LevelAwardGeometry.NOTE_START_ALPHA;
        notesLayer.addActor(note);

        // Fades from 0.3 to 1 while rising for 0.8 s, holds for 1.2 - 0.8 = 0.4 s, then removes
        // itself, for 1.2 s in total.
        note.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(0, LevelAwardGeometry.NOTE_DROP, LevelAwardGeometry.NOTE_RISE_TIME,
                                Interpolation.pow2Out),
                        Actions.alpha(1f, LevelAwardGeometry.NOTE_RISE_TIME, Interpolation.pow2Out)),
                Actions.delay(LevelAwardGeometry.NOTE_LIFE - LevelAwardGeometry.NOTE_RISE_TIME),
                Actions.removeActor()));
    }

    @Override
    public void place(float stageWidth, float stageHeight) {
        // Fits the 1250×650 layout. For example, a 2500×1000 stage gives min(2, 1.538) = 1.538,
        // and x = round(373 × 1.538) = 574.
        float scale = Math.min(stageWidth / 1250f, stageHeight / 650f);
        setOrigin(0, 0);
        setScale(scale * interfaceScale);
        float x = Math.round(LevelAwardGeometry.VIEW_X * scale);
        // The origin is the bottom-left corner, so the scaled height is subtracted to keep the
        // panel's top at VIEW_Y. At scale 1 and interfaceScale 1 on a 650-high stage, y = 650 -
        // 578 = 72, which puts the top edge at 180 = 650 - 470.
        float y = Math.round(stageHeight - (LevelAwardGeometry.VIEW_Y + interfaceScale * LevelAwardGeometry.HEIGHT) * scale);
        setPosition(x, y);
        // Keeps any floating notes aligned after a resize.
        placeNotes();
    }

    /** Слой надписей повторяет положение и масштаб панели. */
    private void placeNotes() {
        notesLayer.setPosition(getX(), getY());
        notesLayer.setScale(getScaleX(), getScaleY());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Пакет ждём, пока панель нужна, даже если она скрыта.
        if (wanted && !loaded) loaded = assets.ready(PACK);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Пока пакет не загружен, ничего не рисуем.
        if (loaded) super.draw(batch, parentAlpha);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Until the pack is loaded, touches pass through, so the undrawn button cannot be pressed.
        return loaded ? super.hit(x, y, touchable) : null;
    }

    /** Анимированные кометы поверх фона панели. */
    private final class Comets extends Actor {
        /**
         * At least one frame, so the modulo below never divides by zero.
         */
        private final int frames = Math.max(1, ui.layout(PACK).sprite(COMET).frames());
        private float elapsed;

        Comets() {
            setTouchable(Touchable.disabled);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            elapsed += delta;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Example: after 0.5 s, 0.5 / (1/24) = 12, and with 10 frames that shows frame 2.
            int frame = (int) (elapsed / FRAME_TIME) % frames;
            TextureRegion region = ui.region(PACK, COMET + "-" + frame);
            // A missing frame region skips the comets for this draw.
            if (region == null) return;
            batch.setColor(1, 1, 1, parentAlpha);
            for (int i = 0; i < LevelAwardGeometry.comets(); i++) {
                float[] comet = LevelAwardGeometry.comet(i);
                // Scales about the region's own corner. The second comet's negative scales mirror
                // it on both axes, so it extends left and down from its anchor. Comet 0 works out
                // to x ≈ -12.5, y ≈ 79.55 - 150 × 0.586 ≈ -8.4.
                batch.draw(region, getX() + comet[0], getY() + comet[1],
                        0, 0, LevelAwardGeometry.COMET_SIZE, LevelAwardGeometry.COMET_SIZE,
                        comet[2], comet[3], 0);
            }
            // Resets the batch tint so later actors are not drawn with the panel's alpha.
            batch.setColor(1, 1, 1, 1);
        }
    }
}
