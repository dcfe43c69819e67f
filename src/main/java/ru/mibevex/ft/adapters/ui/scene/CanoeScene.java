/*
 * Runs a canoe-race overlay on a fixed 1000x720 fit viewport, with game state coming from
 * CanoeUseCase and the paddler sprite from CanoeRider. open resets the local UI state and starts a
 * session, and update advances the use case with wall-clock time. render loads textures lazily,
 * eases the drawn boat toward the predicted simulation, detects newly earned distance rewards,
 * then draws the scrolling scenery, obstacles and boat, followed by either the race HUD or the
 * lobby panel. While the scene is visible, every input handler reports the event as handled; a
 * left click closes, aims the canoe or starts a run, and a paid start needs two clicks. dispose
 * releases the loaded textures, the 1x1 pixel and the rider.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.CanoeSimulation;
import ru.mibevex.ft.domain.entity.CanoeSnapshot;
import ru.mibevex.ft.domain.usecase.CanoeUseCase;

public final class CanoeScene extends InputAdapter implements Disposable {
    /**
     * WATER_TOP is the origin for simulation y, which counts downward from it: screen y is
     * WATER_TOP - y, and touchDown converts back the same way before aiming.
     */
    private static final int WIDTH = 1000, HEIGHT = 720, WATER_TOP = 575;
    private static final float BANK_HEIGHT = 166f;
    /**
     * MARKS and COINS are parallel arrays, and bit i of a snapshot mask means reward i has been
     * earned.
     */
    private static final int[] MARKS = {1000, 3000, 5000};
    private static final int[] COINS = {5, 10, 15};
    private static final String[] FILES = {"river", "riverbank", "clouds", "canoe", "canoe-broken", "obstacles"};
    private static final Color SKY = new Color(.42f, .74f, .82f, 1f);
    private static final Color INK = new Color(.04f, .14f, .16f, .92f);
    private static final Color BUTTON = new Color(.08f, .40f, .38f, 1f);
    private static final Color GOLD = new Color(.99f, .81f, .47f, 1f);

    private final CanoeUseCase canoe; private final AssetSource assets; private final BitmapFont font;
    private final CanoeRider rider; private final FitViewport viewport = new FitViewport(WIDTH, HEIGHT);
    private final Vector2 point = new Vector2();
    /**
     * A failed load is stored as a null value, so containsKey skips it on later frames and ready
     * stays false.
     */
    private final Map<String, TextureRegion> images = new LinkedHashMap<>();
    private final TextureRegion[] obstacles = new TextureRegion[3];
    /**
     * confirm is set by the first click on a paid start, and token is the snapshot token that the
     * smoothed visual state belongs to.
     */
    private Texture pixel; private boolean ready, initialized, confirm; private String token = "";
    /**
     * rewardMask is the last mask seen, award is the coin total shown for awardTime seconds, and
     * crashTime counts seconds since the current crash began.
     */
    private int rewardMask, award; private float awardTime, visualX, visualY, visualDistance, crashTime;

    public CanoeScene(CanoeUseCase canoe, AssetSource assets, BitmapFont font) {
        this.canoe = canoe; this.assets = assets; this.font = font; rider = new CanoeRider(assets);
    }

    /**
     * Does nothing if the scene is already open, so clicks or rewards from a running session are
     * not reset.
     */
    public void open(AvatarConfig avatar) {
        if (canoe.visible()) return;
        rider.select(avatar);
        initialized = false; confirm = false; token = ""; rewardMask = 0; awardTime = 0f;
        canoe.open(System.currentTimeMillis());
    }
    public void update() { canoe.update(System.currentTimeMillis()); }

    /**
     * Called every frame until ready; files that AssetSource has not fetched yet are left for a
     * later frame, and names already in the map are never retried.
     */
    private void loadImages() {
        if (ready) return;
        boolean full = true;
        for (String name : FILES) {
            if (images.containsKey(name)) continue;
            String path = "canoe/" + name + ".png";
            if (!assets.fileReady(path)) { full = false; continue; }
            try {
                Texture loaded = SheetTextures.open(path); loaded.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                // The riverbank texture is cropped to its top 728/1024 of height, multiplied
                // before dividing, so a 1024-high texture yields 728 rows.
                TextureRegion region = "riverbank".equals(name) ? new TextureRegion(loaded, 0, 0, loaded.getWidth(), loaded.getHeight() * 728 / 1024) : new TextureRegion(loaded);
                images.put(name, region);
                if ("obstacles".equals(name)) {
                    // The obstacles sheet is split into three equal columns with a hand-set
                    // rectangle inside each; array index i is the Obstacle.kind value used in
                    // drawObstacles.
                    int cell = loaded.getWidth() / 3;
                    obstacles[0] = new TextureRegion(loaded, 46, 111, 272, 160);
                    obstacles[1] = new TextureRegion(loaded, cell + 15, 141, 326, 125);
                    obstacles[2] = new TextureRegion(loaded, cell * 2 + 28, 122, 291, 152);
                }
            } catch (RuntimeException error) { Gdx.app.error("canoe", "Не удалось открыть " + path, error); images.put(name, null); full = false; }
        }
        // Stays false if any file is missing or any load failed.
        ready = full && !images.containsValue(null);
    }

    public void render(Batch batch, float delta) {
        if (!canoe.visible()) return;
        loadImages(); rider.update(delta);
        // The white 1x1 texture is created on first render and tinted by rect for every panel and
        // button; the Pixmap is only needed for the upload.
        if (pixel == null) { Pixmap map = new Pixmap(1, 1, Pixmap.Format.RGBA8888); map.setColor(Color.WHITE); map.fill(); pixel = new Texture(map); map.dispose(); }
        // Updating the viewport every frame picks up window resizes; centring the camera keeps the
        // 1000x720 world letterboxed.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true); viewport.apply(); batch.setProjectionMatrix(viewport.getCamera().combined);
        long now = System.currentTimeMillis(); CanoeSnapshot snap = canoe.snapshot(); CanoeSimulation state = canoe.prediction();
        // Phase 0 counts as no active run, so the lobby layout with a fixed boat is drawn.
        boolean play = snap != null && snap.phase != 0;
        // A new token or the first frame snaps the visuals to the prediction; otherwise each value
        // moves min(1, delta*22) of the way. At 60 fps (delta about 0.0167) that is about 0.37 per
        // frame, and from delta 1/22 (about 0.045 s) it jumps fully.
        if (!play) { initialized = false; crashTime = 0f; }
        else if (!initialized || !token.equals(snap.token)) { token = snap.token; visualX = state.x; visualY = state.y; visualDistance = state.distance; crashTime = 0f; initialized = true; }
        else { float follow = Math.min(1f, delta * 22f); visualX = MathUtils.lerp(visualX, state.x, follow); visualY = MathUtils.lerp(visualY, state.y, follow); visualDistance = MathUtils.lerp(visualDistance, state.distance, follow); crashTime = state.crashed ? crashTime + delta : 0f; }
        // newMarks keeps only the bits set now but not before: mask 0b001 becoming 0b011 gives
        // 0b010 and an award of 10 coins, shown for 3 s. The mask is always stored, so a reward is
        // never announced twice.
        if (snap != null) { int newMarks = snap.mask & ~rewardMask; if (canoe.running() && newMarks != 0) { award = 0; for (int i = 0; i < COINS.length; i++) if ((newMarks & (1 << i)) != 0) award += COINS[i]; awardTime = 3f; } rewardMask = snap.mask; }
        awardTime = Math.max(0f, awardTime - delta);
        batch.begin(); background(batch, play ? visualDistance : 0f);
        if (play) drawObstacles(batch, snap.day, visualDistance);
        float boatY = play ? WATER_TOP - visualY : 290f; drawBoat(batch, play ? visualX : 170f, boatY);
        if (canoe.running()) drawRaceHud(batch, snap, state, now); else drawLobby(batch, snap, now);
        batch.end();
    }

    private void background(Batch batch, float distance) {
        // Parallax comes from scroll rates: clouds move at 5 percent of the distance, the bank at
        // 25 percent and the river at full speed.
        rect(batch, 0, 0, WIDTH, HEIGHT, SKY); tiled(batch, images.get("clouds"), distance * .05f, 584f, 136f);
        tiled(batch, images.get("river"), distance, 0f, WATER_TOP);
        tiled(batch, images.get("riverbank"), distance * .25f, WATER_TOP - 21f, BANK_HEIGHT);
    }

    // Every other tile is mirrored so the seams line up.
    private static void tiled(Batch batch, TextureRegion image, float distance, float y, float height) {
        // Distance 2300 gives tile 2 and x = -300, so tiles are drawn at -300 and 700, and the odd
        // tile 3 is flipped by drawing from x+WIDTH with negative width. Two tiles of WIDTH always
        // cover the screen.
        if (image == null) return; int tile = (int) (distance / WIDTH); float x = -(distance % WIDTH);
        for (int i = 0; i < 2; i++, x += WIDTH) { boolean mirror = ((tile + i) & 1) != 0; batch.draw(image, mirror ? x + WIDTH : x, y, mirror ? -WIDTH : WIDTH, height); }
    }

    private void drawObstacles(Batch batch, int day, float distance) {
        if (obstacles[0] == null) return;
        // Distance 3000 gives (3000-1100)/720 - 1 = 1, so sequences 1 through 5 are queried; items
        // more than 90 units off either edge are culled.
        int first = Math.max(0, ((int) distance - 1100) / 720 - 1);
        for (int sequence = first; sequence <= first + 4; sequence++) {
            for (CanoeSimulation.Obstacle item : CanoeSimulation.row(day, sequence)) {
                float screen = item.x - distance; if (screen < -90 || screen > WIDTH + 90) continue;
                // Each obstacle is drawn 90 units wide and centred on its point; kind 1 is
                // shorter, 51 units tall against 63.
                TextureRegion image = obstacles[item.kind]; float h = item.kind == 1 ? 51f : 63f;
                batch.draw(image, screen - 45f, (WATER_TOP - item.y) - h / 2f, 90f, h);
            }
        }
    }

    private void drawBoat(Batch batch, float x, float y) {
        TextureRegion whole = images.get("canoe"), damaged = images.get("canoe-broken");
        // The crash plays for 0.9 s, then nothing is drawn at all. At crashTime 0.45, progress is
        // 0.5: alpha 0.5, each half shifted 19.5 sideways and 27.5 down, rotated 12 and -14
        // degrees, and the rider sinks 19.
        if (crashTime > 0 && damaged != null) {
            float progress = Math.min(1f, crashTime / .9f); if (progress == 1f) return;
            batch.setColor(1, 1, 1, 1 - progress); half(batch, damaged, 54, 487, x - 64 - progress * 39, y - 12 - progress * 55, 63, progress * 24);
            half(batch, damaged, 539, 997, x + progress * 39, y - 12 - progress * 55, 66, progress * -28); batch.setColor(1, 1, 1, 1);
            rider.draw(batch, x + progress * 12, y - progress * 38, 1 - progress); return;
        }
        // The hull is cut from the canoe sprite and drawn 120 by 31, centred on x.
        if (whole != null) { TextureRegion hull = relative(whole, 100, 121, 952, 337); batch.draw(hull, x - 60, y - 14, 120, 31); }
        rider.draw(batch, x, y + 1, 1f);
    }

    private static void half(Batch batch, TextureRegion whole, int minX, int maxX, float x, float y, float width, float angle) {
        // Cuts the slice minX..maxX from the broken sprite and rotates it about its own centre,
        // with the origin at half width and 15 up.
        TextureRegion piece = relative(whole, minX, 121, maxX, 337);
        batch.draw(piece, x, y, width / 2f, 15f, width, 31f, 1f, 1f, angle);
    }
    // Coordinates are given for a 1036x380 source image and scaled to the actual region.
    private static TextureRegion relative(TextureRegion whole, int x1, int y1, int x2, int y2) {
        // A 518x190 region gives sx = sy = 0.5, so a source span of 100..952 becomes offset 50 and
        // width 426.
        float sx = whole.getRegionWidth() / 1036f, sy = whole.getRegionHeight() / 380f;
        return new TextureRegion(whole, Math.round(x1 * sx), Math.round(y1 * sy), Math.round((x2 - x1) * sx), Math.round((y2 - y1) * sy));
    }

    private void drawRaceHud(Batch batch, CanoeSnapshot snap, CanoeSimulation state, long now) {
        rect(batch, 20, HEIGHT - 75, 384, 54, INK);
        // The distance is shown divided by 3 as metres, the same conversion used by message().
        heading(batch, (state.distance / 3) + " м", 35, HEIGHT - 36, 104, Align.left, Color.WHITE, 1.25f);
        // The next target is the first mark whose mask bit is still clear.
        String next = "Все призы получены"; for (int i = 0; i < MARKS.length; i++) if ((snap.mask & (1 << i)) == 0) { next = "Следующая награда · " + MARKS[i] + " м"; break; }
        text(batch, next, 142, HEIGHT - 39, 250, Align.left, GOLD);
        // This rectangle must match the close hit-test in touchDown, which uses the same numbers.
        button(batch, "В гавань", WIDTH - 160, HEIGHT - 70, 138);
        // The countdown digit appears only while countdown returns a positive value.
        int second = canoe.countdown(now); if (second > 0) heading(batch, Integer.toString(second), WIDTH / 2f - 61, HEIGHT / 2f + 50, 122, Align.center, GOLD, 2.6f);
        if (canoe.delayed(now)) text(batch, "Связь нестабильна", WIDTH / 2f - 140, HEIGHT - 92, 280, Align.center, Color.WHITE);
        if (state.crashed) text(batch, "Подтверждаем результат…", WIDTH / 2f - 140, HEIGHT - 130, 280, Align.center, Color.WHITE);
        if (awardTime > 0) text(batch, "+" + award + " монет Альвареса", WIDTH / 2f - 140, HEIGHT - 85, 280, Align.center, GOLD);
    }

    private void drawLobby(Batch batch, CanoeSnapshot snap, long now) {
        // The panel sits at (335, 105). touchDown hit-tests the absolute points (794, 571) and
        // (365, 139), which are x+459, y+466 and x+30, y+34, so moving the panel means changing
        // both places.
        int x = 335, y = HEIGHT - 615; rect(batch, x, y, 616, 535, INK);
        heading(batch, "Гонки на каное", x + 30, y + 511, 420, Align.left, GOLD, 1.65f);
        button(batch, "В гавань", x + 459, y + 466, 130);
        // With no snapshot yet, only the connection status is shown and the rest of the panel is
        // skipped.
        if (snap == null) { text(batch, canoe.delayed(now) ? "Сервер не ответил. Войдите повторно." : "Подключение…", x + 30, y + 435, 560, Align.left, Color.WHITE); return; }
        String status = message(snap); if (!status.isEmpty()) text(batch, status, x + 30, y + 445, 540, Align.left, Color.WHITE);
        text(batch, "Личный рекорд · " + snap.best + " м" + (snap.rank > 0 ? "     Место · " + snap.rank : ""), x + 30, y + 406, 550, Align.left, Color.WHITE);
        text(batch, "Награды за дистанцию", x + 30, y + 373, 270, Align.left, GOLD);
        for (int i = 0; i < MARKS.length; i++) { boolean done = (snap.mask & (1 << i)) != 0; text(batch, MARKS[i] + " м  ·  " + COINS[i] + " монет" + (done ? "  ·  получено" : ""), x + 30, y + 338 - i * 27, 270, Align.left, done ? GOLD : Color.WHITE); }
        text(batch, "Кликните по воде в левой трети экрана. Уклоняйтесь от препятствий.", x + 30, y + 225, 245, Align.left, Color.WHITE);
        text(batch, "Суточный рейтинг", x + 319, y + 373, 256, Align.left, GOLD);
        if (snap.leaders.isEmpty()) text(batch, "От 1 000 м", x + 319, y + 338, 230, Align.left, Color.WHITE);
        for (int i = 0; i < Math.min(9, snap.leaders.size()); i++) { CanoeSnapshot.Place place = snap.leaders.get(i); text(batch, (i + 1) + ". " + place.nick, x + 319, y + 338 - i * 24, 194, Align.left, Color.WHITE); text(batch, place.meters + " м", x + 516, y + 338 - i * 24, 64, Align.right, GOLD); }
        // When every file has been tried but ready is still false, at least one load failed; fewer
        // entries means loading is still in progress.
        if (!ready || canoe.waiting()) { String waiting = canoe.waiting() ? "Подготовка к старту…" : (images.size() == FILES.length ? "Речные ресурсы не загрузились" : "Загрузка реки…"); text(batch, waiting, x + 30, y + 125, 540, Align.left, Color.WHITE); return; }
        if (!allowStart(snap)) return;
        // The paid label changes after the first click so that the second click confirms.
        String action = snap.free > 0 ? "Старт · бесплатно" : confirm ? "Подтвердить · 50 золота" : "Старт · 50 золота";
        text(batch, snap.free > 0 ? "Осталось бесплатных попыток · " + snap.free : "Бесплатные попытки закончились", x + 30, y + 106, 540, Align.left, Color.WHITE);
        button(batch, action, x + 30, y + 34, 245);
    }

    /**
     * touchDown applies the same test, so the start button is hidden and unclickable under the
     * same conditions.
     */
    private static boolean allowStart(CanoeSnapshot snap) { return snap.phase != 3 && snap.status != 1 && snap.status != 2; }

    private static String message(CanoeSnapshot snap) {
        // A status message takes precedence over the phase result, and status 0 or any other
        // unlisted value falls through to the phase checks.
        switch (snap.status) {
            case 1: return "Гонки сейчас закрыты.";
            case 2: return "Подойдите к Навигатору в гавани Намай.";
            case 3: return "Подтвердите платную попытку.";
            case 4: return "Для попытки нужно 50 золота.";
            case 5: return "Сервер временно недоступен.";
            case 6: return "Эта попытка уже завершилась.";
            default:
        }
        if (snap.phase == 2) return "Столкновение · " + (snap.distance / 3) + " м";
        if (snap.phase == 3) return "Тур завершён · " + (snap.distance / 3) + " м";
        if (snap.phase == 4) return "Заезд завершён · " + (snap.distance / 3) + " м";
        return "";
    }

    private void button(Batch batch, String label, float x, float y, float width) {
        // Height 38 matches the button height that touchDown tests against.
        rect(batch, x, y, width, 38, BUTTON);
        text(batch, label, x, y + 27, width, Align.center, Color.WHITE);
    }
    private void rect(Batch batch, float x, float y, float width, float height, Color color) {
        batch.setColor(color); batch.draw(pixel, x, y, width, height); batch.setColor(Color.WHITE);
    }
    private void heading(Batch batch, String value, float x, float y, float width, int align, Color color, float scale) {
        // The font scale is multiplied only for this call and restored in finally, even if drawing
        // throws.
        float xScale = font.getData().scaleX, yScale = font.getData().scaleY; font.getData().setScale(xScale * scale, yScale * scale);
        try { text(batch, value, x, y, width, align, color); } finally { font.getData().setScale(xScale, yScale); }
    }
    private void text(Batch batch, String value, float x, float y, float width, int align, Color color) {
        // The colour is copied first so that restoring is not affected if setColor changes the
        // instance getColor returned.
        Color was = new Color(font.getColor()); font.setColor(color); font.draw(batch, value, x, y, width, align, true); font.setColor(was);
    }

    @Override public boolean touchDown(int screenX, int screenY, int pointerIndex, int button) {
        // Non-left buttons are consumed while the scene is open but do nothing.
        if (!canoe.visible()) return false; if (button != Input.Buttons.LEFT) return true;
        // unproject turns the screen point into world units with y pointing up, which the inside()
        // checks expect.
        viewport.unproject(point.set(screenX, screenY)); long now = System.currentTimeMillis();
        if (canoe.running()) {
            if (inside(WIDTH - 160, HEIGHT - 70, 138, 38)) canoe.close(now);
            else canoe.aim((int) point.x, (int) (WATER_TOP - point.y), now);
        } else if (inside(794f, 571f, 130, 38)) canoe.close(now);
        else if (ready && inside(365f, 139f, 245, 38) && !canoe.waiting()
                && canoe.snapshot() != null && allowStart(canoe.snapshot())) {
            // With no free attempts, the first click only arms confirm and the second starts a
            // paid run with confirm true; a free start passes false.
            if (canoe.snapshot().free == 0 && !confirm) confirm = true; else { canoe.start(confirm, now); confirm = false; }
        }
        return true;
    }
    /**
     * The rectangle is half-open, so a point on the right or top edge misses.
     */
    private boolean inside(float x, float y, float width, float height) { return point.x >= x && point.x < x + width && point.y >= y && point.y < y + height; }
    /**
     * Escape closes the race, and any key press is consumed while the scene is open.
     */
    @Override public boolean keyDown(int keycode) { if (!canoe.visible()) return false; if (keycode == Input.Keys.ESCAPE) canoe.close(System.currentTimeMillis()); return true; }
    /**
     * These handlers return true while the scene is visible, marking the event handled.
     */
    @Override public boolean keyUp(int keycode) { return canoe.visible(); }
    @Override public boolean keyTyped(char character) { return canoe.visible(); }
    @Override public boolean touchUp(int screenX, int screenY, int pointer, int button) { return canoe.visible(); }
    @Override public boolean touchDragged(int screenX, int screenY, int pointer) { return canoe.visible(); }
    @Override public boolean mouseMoved(int screenX, int screenY) { return canoe.visible(); }
    @Override public boolean scrolled(float amountX, float amountY) { return canoe.visible(); }

    @Override public void dispose() {
        // The obstacle and hull regions share textures with the map entries, so each texture is
        // disposed once through the map.
        for (TextureRegion image : images.values()) if (image != null) image.getTexture().dispose();
        if (pixel != null) pixel.dispose(); rider.dispose();
    }
}
