/*
 * Builds the fishing dialog from fixed-position images and labels, then rewrites every widget each
 * frame from the snapshot that FishingUseCase.view() returns. act calls refresh, which compares
 * the previous and new snapshots so the cast glow moves to a new random spot only when the stage
 * first becomes a startable bite. A tap on the glow calls start; the pond or the action button
 * calls resolve during timing, and the button calls retry after a result or error. Two nested
 * actors draw the pulsing glow and the timing bar, and the rod animation created here is released
 * in dispose.
 */
package ru.mibevex.ft.adapters.ui.module.fishing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.assets.LocalAssets;
import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.FishingUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.FishingView;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * Fishing dialog: the cast-cost strip, gear plates, an ellipse pond where a tap on the glow casts
 * the rod, and the bottom timing panel for the pull. All state comes from
 * {@link FishingUseCase#view()}.
 */
public final class FishingWindow extends PackWindow implements Disposable {

    public static final String PACK = "fishing";
    private static final Color INK = new Color(0x603612FF);

    private final Image rodIcon;
    private final Label rod, bait, status, hint, bonus, reward;
    private final FishingRodActor rodAnimation;
    private final Image resultPlate, rewardIcon;
    private final PondGlow glow;
    private final TimingGauge gauge;
    private final TextButton action;
    private final FishingUseCase fishing;
    private final GameDataRepository data;
    /**
     * Latest snapshot from the use case; it stays null until view() first returns one, and every
     * listener checks for that before acting.
     */
    private FishingView view;

    public FishingWindow(UiSkin ui, GameDataRepository data, FishingUseCase fishing, Runnable onClose) {
        // Uses LocalAssets as the asset source for the rod animation when the caller supplies
        // none.
        this(ui, data, fishing, new LocalAssets(), onClose);
    }

    public FishingWindow(UiSkin ui, GameDataRepository data, FishingUseCase fishing,
            AssetSource source, Runnable onClose) {
        // refresh() runs at the end of this constructor, so every final widget field must be
        // assigned before it, or refresh dereferences null.
        super(ui, PACK, onClose);
        this.fishing = fishing;
        this.data = data;

        picture(ui.image(PACK, "title"), 418, 40, 134, 30);
        label("Стоимость попытки", 56, 84, 460, 20, 1.00f, INK);
        label("1 ед. выносливости + 1 Радужный жук", 56, 105, 460, 23, 1.16f, INK);
        label("Удочка", 584, 83, 150, 18, 1.00f, INK);
        label("Приманка", 759, 83, 145, 18, 1.00f, INK);
        picture(ui.ninePatch(PACK, "resource-plate", 5, 5, 5, 5), 585, 103, 121, 22);
        picture(ui.ninePatch(PACK, "resource-plate", 5, 5, 5, 5), 758, 103, 121, 22);
        // Kept in a field because refresh swaps its icon between the basic and upgraded rod.
        rodIcon = picture(ui.icon("item", "24012"), 548, 94, 32, 32);
        picture(ui.icon("item", "24001"), 716, 94, 33, 33);
        rod = label("Базовая", 586, 104, 119, 20, 1.00f, new Color(0xFFF1CCFF));
        bait = label("", 760, 104, 117, 20, 1.00f, new Color(0xFFF1CCFF));
        rod.setAlignment(Align.center);
        bait.setAlignment(Align.center);

        Image close = picture(ui.image(PACK, "close-up"), 915, 61, 26, 25);
        close.setName("close");
        close.setTouchable(Touchable.enabled);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                close();
            }
        });

        picture(ui.image(PACK, "pond-frame"), 46, 136, 877, 349);
        Image pond = picture(ui.image(PACK, "pond-bg"), 51, 141, 867, 340);
        pond.setName("fishing-pond");
        pond.setTouchable(Touchable.enabled);
        pond.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                // Ignores taps before the first snapshot and taps on the pond image outside its
                // inscribed water ellipse.
                if (view == null || !insideWater(x, y)) return;
                // During timing, a tap anywhere on the water pulls, the same as the action button.
                if (view.stage == FishingView.Stage.TIMING) fishing.resolve();
                else if (view.stage == FishingView.Stage.BITE && view.canStart && glow.isVisible()) {
                    // Tap must land inside the glow's ellipse
                    float lx = (51 + x - glow.getX()) / 48f;
                    // Shifts the pond-local tap by the pond's placement (x 51, top 141, height
                    // 340) into the glow's frame, then divides by the radii 48 and 28. For
                    // example, a glow at x 484.5 and a tap at pond x 481.5 give lx = (51 + 481.5 -
                    // 484.5) / 48 = 1, which is on the edge.
                    float ly = (getHeight() + y - 141 - 340 - glow.getY()) / 28f;
                    // The tap ellipse is 48 wide, the same as the outermost glow disk, but taller
                    // than the drawn glow, so taps slightly above or below it still cast.
                    if (squared(lx, ly) <= 1) fishing.start();
                }
            }
        });
        // The glow is added after the pond so it draws on top. It is untouchable, so taps fall
        // through to the pond listener, which does the ellipse test.
        glow = new PondGlow(ui.skin().getRegion("white"));
        glow.setName("fishing-cast-glow");
        addActor(glow);
        rodAnimation = new FishingRodActor(source);
        rodAnimation.setName("fishing-rod-animation");
        rodAnimation.setPosition(830, 180);
        rodAnimation.setScale(0.30f);
        addActor(rodAnimation);

        Image band = picture(ui.skin().getDrawable("white"), 63, 152, 844, 27);
        band.setColor(0.035f, 0.12f, 0.10f, 0.84f);
        bonus = label("", 73, 154, 824, 23, 1.00f, new Color(0xFFF1CCFF));
        bonus.setName("fishing-rod-status");
        picture(ui.ninePatch(PACK, "timing-panel", 15, 15, 12, 12), 46, 491, 877, 85);
        status = label("", 68, 498, 655, 29, 1.50f, INK);
        hint = label("", 68, 532, 655, 35, 1.00f, INK);
        hint.setWrap(true);
        gauge = put(new TimingGauge(ui), 57, 526, 601, 30);
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = ui.ninePatch(PACK, "button-up", 22, 22, 10, 10);
        buttonStyle.over = ui.ninePatch(PACK, "button-over", 22, 22, 10, 10);
        buttonStyle.down = ui.ninePatch(PACK, "button-down", 22, 22, 10, 10);
        buttonStyle.font = ui.skin().get(Label.LabelStyle.class).font;
        buttonStyle.fontColor = Color.WHITE;
        action = put(new TextButton("Подсечь", buttonStyle),
                756, 511, 150, 45);
        action.getLabel().setFontScale(1.35f);
        action.setName("fishing-action");
        action.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                if (view == null) return;
                if (view.stage == FishingView.Stage.TIMING) fishing.resolve();
                else if (view.stage == FishingView.Stage.RESULT || view.stage == FishingView.Stage.ERROR) {
                    fishing.retry();
                }
            }
        });

        // The result plate, icon and reward label are added last so they cover the pond, glow and
        // rod animation while a result is shown.
        resultPlate = picture(ui.skin().getDrawable("white"), 285, 220, 400, 160);
        resultPlate.setName("fishing-result-plate");
        resultPlate.setColor(0.055f, 0.17f, 0.16f, 0.88f);
        // Starts with no drawable; refresh sets the reward item's icon, or null when there is
        // none.
        rewardIcon = picture(null, 440, 235, 90, 90);
        rewardIcon.setName("fishing-reward-icon");
        reward = label("", 295, 337, 380, 32, 1.35f, new Color(0xFFF1CCFF));
        UiFontScopes.mark(reward, UiFontScope.ITEM_NAMES);
        reward.setAlignment(Align.center);
        refresh();
    }

    /**
     * Every picture is untouchable by default; only the close image and the pond switch input back
     * on.
     */
    private Image picture(Drawable drawable, float x, float y, float w, float h) {
        Image image = put(new Image(drawable), x, y, w, h);
        image.setTouchable(Touchable.disabled);
        return image;
    }

    private Label label(String text, float x, float y, float w, float h, float scale, Color color) {
        Label label = new Label(text, ui.skin());
        label.setColor(color);
        label.setFontScale(scale);
        label.setAlignment(Align.left);
        label.setTouchable(Touchable.disabled);
        return put(label, x, y, w, h);
    }

    private static float squared(float x, float y) {
        return x * x + y * y;
    }

    /**
     * The ellipse is centred on the pond image (867 × 340) with radii 433 and 163, so the image
     * corners do not count as water.
     */
    private static boolean insideWater(float x, float yFromTop) {
        return squared((x - 433.5f) / 433f, (yFromTop - 170f) / 163f) <= 1f;
    }

    @Override
    public void act(float delta) {
        // Calls refresh every frame, so all widgets follow the use case's state without callbacks.
        super.act(delta);
        refresh();
    }

    public void refresh() {
        // Captured before the new snapshot replaces view, so the change into a startable bite can
        // be detected.
        boolean wasReady = view != null && view.stage == FishingView.Stage.BITE && view.canStart;
        view = fishing.view();
        // With no snapshot, refresh returns early and the widgets keep their previous contents.
        if (view == null) return;
        boolean ready = view.stage == FishingView.Stage.BITE && view.canStart;
        // A new spot is picked only on the change into readiness, so the glow stays still for the
        // whole bite instead of jumping each frame.
        if (ready && !wasReady) chooseGlow();
        glow.setVisible(ready);
        // A negative bait count is shown as a dash instead of a number.
        bait.setText(view.bait < 0 ? "—" : "Жуки: " + view.bait);
        boolean upgraded = view.rodItemId == 12011;
        rod.setText(upgraded
                ? "Продв. " + view.rodDurability + "/" + view.rodMaxDurability
                : "Базовая");
        rodIcon.setDrawable(ui.icon("item", upgraded ? "24011" : "24012"));
        // The bonus line is chosen in priority order: broken rod, then a saved stamina point, then
        // the upgraded rod's chance, then the basic-rod text.
        bonus.setText(view.rodBroke
                ? "Выносливость сохранена. Удочка сломалась: почините у лавочника за 5 монет Альвареса."
                : view.vitSaved
                ? "Удочка сохранила 1 ед. выносливости! Прочность расходуется только при экономии."
                : upgraded
                ? "Шанс сохранить выносливость: 10%. Прочность расходуется только при экономии."
                : "Базовая удочка есть у каждого рыболова. Жук расходуется и при промахе.");
        boolean timing = view.stage == FishingView.Stage.TIMING;
        boolean resultStage = view.stage == FishingView.Stage.RESULT;
        // The gauge also stays visible while resolving, so the last arrow position remains on
        // screen until the result arrives.
        gauge.setVisible(timing || view.stage == FishingView.Stage.RESOLVING);
        gauge.set(view.arrow, view.greenWidth);
        action.setVisible(timing || resultStage || view.stage == FishingView.Stage.ERROR);
        action.setText(timing ? "Тянуть" : view.stage == FishingView.Stage.ERROR
                ? "Обновить" : "Продолжить");
        reward.setVisible(resultStage);
        resultPlate.setVisible(resultStage);
        // The item config is looked up only for a positive reward id. If the lookup returns null,
        // the icon is hidden and the label falls back to a generic catch name.
        ItemConfig item = view.rewardItemId > 0 ? data.item(view.rewardItemId) : null;
        rewardIcon.setDrawable(item == null ? null : ui.icon("item", item.icon()));
        rewardIcon.setVisible(resultStage && item != null);
        // With no reward item, outcome code 2 picks a separate message from the default one.
        reward.setText(view.rewardItemId > 0
                ? (item == null ? "Улов" : item.name()) + " ×" + view.rewardCount
                : view.outcome == 2 ? "Рыба сорвалась" : "Попытка завершена");
        status.setText(timing ? "Улов сопротивляется, тяни!" : title(view));
        // The glow hint wins when ready. During timing with status 0 a fixed pull hint is shown;
        // otherwise the use case's message is shown.
        hint.setText(ready
                ? "Нажмите на свечение, чтобы забросить удочку."
                : (timing && view.status == 0
                ? "Нажмите «Тянуть», когда ползунок в зелёной зоне." : view.message));
        // While the gauge is shown the hint shrinks to a single line.
        moveTo(hint, timing || view.stage == FishingView.Stage.RESOLVING ? 75 : 68,
                timing || view.stage == FishingView.Stage.RESOLVING ? 550 : 532,
                650, timing || view.stage == FishingView.Stage.RESOLVING ? 18 : 35);
        rodAnimation.show(view.stage);
    }

    private void chooseGlow() {
        float x = 0f, y = 0f;
        // Up to 12 tries to land at least 80 px (√6400) from the previous glow position. If every
        // try is too close, the last point is used anyway.
        for (int attempt = 0; attempt < 12; attempt++) {
            float angle = MathUtils.random(MathUtils.PI2);
            // Taking the square root of a uniform value spreads points evenly over the ellipse's
            // area instead of bunching them at the centre.
            float radius = (float) Math.sqrt(MathUtils.random());
            x = 484.5f + MathUtils.cos(angle) * radius * 300f;
            // Centred at x 484.5 (pond left 51 + half width 433.5) and 177 above the pond's bottom
            // edge, with radii 300 and 75.
            y = getHeight() - 481 + 177 + MathUtils.sin(angle) * radius * 75f;
            if (squared(x - glow.getX(), y - glow.getY()) >= 6400) break;
        }
        glow.setPosition(x, y);
        // The rod animation is aimed at the same point as the glow.
        rodAnimation.target(x, y);
    }

    private static String title(FishingView v) {
        return switch (v.stage) {
            case LOADING -> "Проверяем снасти…";
            case WAITING -> "Тихая вода…";
            case BITE -> v.canStart ? "Выберите место для заброса" : "Проверьте снасти";
            case STARTING -> "Забрасываем удочку…";
            case RESOLVING -> "Проверяем улов…";
            case RESULT -> v.rewardItemId > 0 ? "Отличный улов!" : "В следующий раз получится";
            case ERROR -> "Попытка недоступна";
            default -> "Рыбалка";
        };
    }

    public float biteX() {
        return rodAnimation.biteX();
    }

    /**
     * Both Y getters subtract from the window height, so they count from the top, like the layout
     * coordinates used in the constructor.
     */
    public float biteY() {
        return getHeight() - rodAnimation.biteY();
    }

    public float glowX() {
        return glow.getX();
    }

    public float glowY() {
        return getHeight() - glow.getY();
    }

    @Override
    public void dispose() {
        rodAnimation.dispose();
    }

    /**
     * Draws a pulsing target at its own position from the skin's white region tinted by batch
     * colour: stacked soft disks, a breathing ring, an expanding fading ring and a small cross.
     */
    private static final class PondGlow extends Actor {

        private final TextureRegion pixel;
        private float time;

        PondGlow(TextureRegion pixel) {
            this.pixel = pixel;
            setTouchable(Touchable.disabled);
        }

        @Override
        public void act(float delta) {
            // Negative deltas are ignored, so the animation clock never runs backwards.
            time += Math.max(0, delta);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            float c = batch.getPackedColor();
            // Scales size and alpha between 0.84 and 1.0, completing about one cycle every 2.1 s.
            float pulse = 0.92f + MathUtils.sin(time * 3f) * 0.08f;
            // Four very faint disks are drawn from largest (48 × 17.8) to smallest (21 × 8.2);
            // their overlap makes the centre brighter than the rim.
            for (int i = 4; i >= 1; i--) {
                batch.setColor(0.55f, 1f, 0.85f, 0.022f * parentAlpha * pulse);
                disk(batch, 12 + i * 9, 5 + i * 3.2f);
            }
            ring(batch, 34 * pulse, 13 * pulse, 0.82f * parentAlpha);
            // Wave runs from 0 to 1 roughly every 1.54 s. The ring grows from 36 × 14 to 48 × 19
            // while its alpha falls to zero.
            float wave = (time * 0.65f) % 1f;
            ring(batch, 36 + 12 * wave, 14 + 5 * wave, 0.50f * (1 - wave) * parentAlpha);
            // The cross flickers between 0.6 and 1.0 alpha, faster than the pulse.
            batch.setColor(0.94f, 1f, 0.76f, (0.80f + MathUtils.sin(time * 4f) * 0.20f) * parentAlpha);
            batch.draw(pixel, getX() - 1, getY() - 7, 2, 14);
            batch.draw(pixel, getX() - 6, getY() - 1, 12, 2);
            // Restores the batch colour so later actors are not tinted.
            batch.setPackedColor(c);
        }

        private void disk(Batch batch, float rx, float ry) {
            // Fills the ellipse with 20 horizontal strips, each ry/10 tall. Each strip's
            // half-width comes from √(1 − y²) at its centre, so the strips span −ry to +ry.
            for (int i = -10; i < 10; i++) {
                float y = (i + 0.5f) / 10f;
                float width = (float) Math.sqrt(1 - y * y) * rx;
                batch.draw(pixel, getX() - width, getY() + ry * i / 10f, width * 2, ry / 10f);
            }
        }

        private void ring(Batch batch, float rx, float ry, float alpha) {
            batch.setColor(0.70f, 1f, 0.86f, alpha);
            // The outline is split into 72 straight segments. Each is a 1.6-thick rectangle
            // rotated about its start point and lengthened by 0.5 so neighbouring segments overlap
            // without gaps.
            int parts = 72;
            for (int i = 0; i < parts; i++) {
                float start = MathUtils.PI2 * i / parts, end = MathUtils.PI2 * (i + 1) / parts;
                float x1 = MathUtils.cos(start) * rx, y1 = MathUtils.sin(start) * ry;
                float x2 = MathUtils.cos(end) * rx, y2 = MathUtils.sin(end) * ry;
                float dx = x2 - x1, dy = y2 - y1;
                batch.draw(pixel, getX() + x1, getY() + y1 - 0.8f, 0, 0.8f,
                        (float) Math.sqrt(dx * dx + dy * dy) + 0.5f, 1.6f, 1, 1,
                        MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees);
            }
        }
    }

    private static final class TimingGauge extends Actor {
        private final Drawable frame, arrow, track, green;
        private float position, width;

        TimingGauge(UiSkin ui) {
            frame = ui.ninePatch(PACK, "timing-frame", 43, 43, 10, 10);
            arrow = ui.image(PACK, "timing-arrow");
            track = ui.ninePatch(PACK, "timing-track", 3, 3, 3, 3);
            green = ui.ninePatch(PACK, "timing-green", 3, 3, 3, 3);
            setTouchable(Touchable.disabled);
        }

        /**
         * Both values are clamped to 0..1, so out-of-range input from the use case cannot push the
         * arrow or green band off the track.
         */
        void set(float position, float width) {
            this.position = Math.max(0, Math.min(1, position));
            this.width = Math.max(0, Math.min(1, width));
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The track is 556 wide, inset 22 inside the fixed 601 × 30 frame. The green band is
            // that track width times the clamped fraction.
            float inset = 22, lineWidth = 556, greenWidth = lineWidth * width;
            float c = batch.getPackedColor();
            batch.setColor(1, 1, 1, parentAlpha);
            track.draw(batch, getX() + inset, getY() + 8, lineWidth, 15);
            // The green band is centred on the track. For example, width 0.2 gives 111.2 px
            // starting at 22 + 222.4 = 244.4.
            green.draw(batch, getX() + inset + (lineWidth - greenWidth) / 2, getY() + 8, greenWidth, 15);
            frame.draw(batch, getX(), getY(), 601, 30);
            // The arrow is 26 wide, and the −13 centres it on the position. For example, position
            // 0.5 puts its centre at 22 + 278 = 300. It is drawn after the frame so it stays on
            // top.
            arrow.draw(batch, getX() + inset + position * lineWidth - 13, getY() + 17, 26, 24);
            batch.setPackedColor(c);
        }
    }
}
