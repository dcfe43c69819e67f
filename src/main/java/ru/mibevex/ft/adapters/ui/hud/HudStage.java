package ru.mibevex.ft.adapters.ui.hud;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.boundary.platform.HudScalePart;
import ru.mibevex.ft.boundary.platform.HudScaleSetting;

/**
 * The hud's stage over the map, in three layers: the base, which a chapter-layer window covers;
 * the main layer, drawn over the chapter layer; and the top, drawn after the windows. Views of a
 * hud part sit in a group scaled by the interface setting times the part's own setting; the
 * others keep the frame's scale and read the interface setting from {@link HudView}. Hidden until
 * {@link #show()}: nothing of it draws or takes input over the start screens.
 */
public final class HudStage implements Disposable {

    private final Stage stage;
    /** Whether the frame is the map viewport's world (phones) rather than its screen pixels. */
    private final boolean logicalFrame;
    private final Layer base = new Layer();
    private final Layer main = new Layer();
    private final Layer top = new Layer();
    /** Every view in the order it was added. */
    private final List<Placed> views = new ArrayList<>();
    private final HudBottomAvoidance avoidance = new HudBottomAvoidance();
    private HudScaleSetting scales;
    private Placed chat;

    public HudStage(Batch batch, boolean logicalFrame) {
        this.logicalFrame = logicalFrame;
        stage = new Stage(new ScreenViewport(), batch);
        stage.addActor(base);
        stage.addActor(main);
        stage.addActor(top);
        HudTooltip.hideOnScroll(stage);
        stage.getRoot().setVisible(false);
    }

    /**
     * Binds a viewport to the frame's screen rectangle with a world of the frame shrunk by the
     * scale: the frame's world on phones, its screen pixels elsewhere. A 1250x650 world at scale 2
     * gives 625x325, so one unit covers two of the frame.
     */
    public static void bindToFrame(Viewport target, Viewport frame, boolean logicalFrame, float scale) {
        // A zero, negative or NaN scale would give no world at all; it counts as 1.
        float s = scale > 0f && !Float.isInfinite(scale) ? scale : 1f;
        target.setScreenBounds(frame.getScreenX(), frame.getScreenY(),
                frame.getScreenWidth(), frame.getScreenHeight());
        float width = logicalFrame ? frame.getWorldWidth() : frame.getScreenWidth();
        float height = logicalFrame ? frame.getWorldHeight() : frame.getScreenHeight();
        target.setWorldSize(width / s, height / s);
        target.apply(true);
    }

    /** The setting the hud parts are scaled by; without one every part is at 100 %. */
    public void scaleSetting(HudScaleSetting setting) {
        // It takes effect at the next layout, which binding to the frame runs.
        this.scales = setting;
    }

    /** Adds a view to the main layer at the frame's scale. */
    public void add(HudView view) {
        add(main, view, null);
    }

    /** Adds a view of a hud part to the main layer. */
    public void add(HudView view, HudScalePart part) {
        add(main, view, part);
    }

    /** Adds a view to the base, which a chapter-layer window covers. */
    public void addUnderChapter(HudView view) {
        add(base, view, null);
    }

    /** Adds a view of a hud part to the base. */
    public void addUnderChapter(HudView view, HudScalePart part) {
        add(base, view, part);
    }

    /** Adds a view that draws over the windows. */
    public void addOnTop(HudView view) {
        add(top, view, null);
    }

    private void add(Layer layer, HudView view, HudScalePart part) {
        Placed placed = new Placed(view, part);
        views.add(placed);
        layer.group(part).addActor(view);
        // The chat is the one view that rises over the bottom panels.
        if (part == HudScalePart.CHAT) chat = placed;
    }

    /** Shows the hud; until the first map is entered it stays hidden. */
    public void show() {
        stage.getRoot().setVisible(true);
        layout();
    }

    /** Hides the base while a chapter-layer window is open over it. */
    public void coverBase(boolean covered) {
        base.setVisible(!covered);
    }

    /** Binds the stage to the map's frame and lays the hud out for it. */
    public void bindTo(Viewport frame) {
        bindToFrame(stage.getViewport(), frame, logicalFrame, 1f);
        layout();
    }

    /** Places every view for the frame's size and the current scales, then lets them follow. */
    public void layout() {
        Scales scales = frameScales();
        for (Placed placed : views) {
            place(placed, scales);
        }
        for (Placed placed : views) {
            placed.view.afterLayout();
        }
    }

    private void place(Placed placed, Scales scales) {
        float width = width();
        float height = height();
        float scale = placed.part == null ? 1f : scales.interfaceScale * scale(placed.part);
        placed.view.interfaceScale = scales.interfaceScale;
        placed.view.scaleContext(scale, scales.map, scales.avatar);
        placed.view.place(width / scale, height / scale);
        placed.baseY = placed.view.getY();
    }

    private Scales frameScales() {
        float ui = scale(HudScalePart.INTERFACE);
        Scales scales = new Scales();
        scales.interfaceScale = ui;
        scales.map = ui * scale(HudScalePart.MAP);
        scales.avatar = ui * scale(HudScalePart.AVATAR);
        // Every group of a part takes its scale now, so the views are placed in their own units.
        for (Layer layer : new Layer[] {base, main, top}) {
            for (Map.Entry<Group, HudScalePart> entry : layer.parts.entrySet()) {
                if (entry.getValue() != null) entry.getKey().setScale(ui * scale(entry.getValue()));
            }
        }
        return scales;
    }

    private float scale(HudScalePart part) {
        float value = scales == null ? 1f : scales.scale(part);
        // An unusable stored value counts as 100 %.
        return value > 0f && !Float.isInfinite(value) ? value : 1f;
    }

    /** Acts every view, then lifts the chat clear of the bottom panels under it. */
    public void act(float delta) {
        stage.act(delta);
        liftChat();
    }

    private void liftChat() {
        if (chat == null) return;
        HudView panel = chat.view;
        panel.setY(chat.baseY);
        avoidance.begin(panel);
        for (Placed placed : views) {
            if (placed.part != HudScalePart.BOTTOM) continue;
            // What stands on a bottom panel (the experience bar, the buttons), not its plate: the
            // plate spans the panel's whole box, most of it bare ground the chat may lie under.
            for (Actor member : placed.view.getChildren()) {
                if (member.getWidth() < placed.view.getWidth() || member.getHeight() < placed.view.getHeight()) {
                    avoidance.add(member);
                }
            }
        }
        float lift = avoidance.lift();
        // It rises not into a panel beside it in the base (the level gift panel): scaled up, its right
        // end reaches under that panel, and rising over the bar and the fold button there took its
        // input row, Отправить, under the panel; it stays down, their ends drawn over its corner.
        if (lift > 0 && bottomInsideBase(panel, lift)) lift = 0;
        // The lift is measured on the stage; the chat's group is scaled, so it is divided back.
        float scale = panel.getParent() == null ? 1f : panel.getParent().getScaleY();
        panel.setY(chat.baseY + lift / scale);
    }

    /** Whether the panel's bottom edge, lifted, lies in another shown view of the base. */
    private boolean bottomInsideBase(HudView panel, float lift) {
        Vector2 left = panel.localToStageCoordinates(new Vector2(0, 0));
        float right = panel.localToStageCoordinates(new Vector2(panel.getWidth(), 0)).x;
        float bottom = left.y + lift;
        for (Placed placed : views) {
            HudView view = placed.view;
            if (placed == chat || view.getParent() == null || view.getParent().getParent() != base
                    || !HudBottomAvoidance.shown(view)) continue;
            Vector2 low = view.localToStageCoordinates(new Vector2(0, 0));
            Vector2 high = view.localToStageCoordinates(new Vector2(view.getWidth(), view.getHeight()));
            if (left.x < high.x && right > low.x && bottom >= low.y && bottom < high.y) return true;
        }
        return false;
    }

    /** Gives the fonts of the font settings to every view. */
    public void applyFonts(UiFontService fonts) {
        UiFontScopes.apply(stage.getRoot(), fonts);
    }

    /** Draws the base and the main layer. */
    public void draw() {
        top.setVisible(false);
        try {
            stage.getViewport().apply();
            stage.draw();
        } finally {
            top.setVisible(true);
        }
    }

    /** Draws the top layer, after the windows. */
    public void drawTop() {
        if (!stage.getRoot().isVisible() || !top.hasChildren()) return;
        stage.getViewport().apply();
        Camera camera = stage.getViewport().getCamera();
        camera.update();
        Batch batch = stage.getBatch();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        top.draw(batch, 1f);
        batch.end();
    }

    /** The frame's width in hud units. */
    public float width() {
        return stage.getViewport().getWorldWidth();
    }

    private float height() {
        return stage.getViewport().getWorldHeight();
    }

    /** The stage itself, for pointer and text-focus checks. */
    public Stage scene() {
        return stage;
    }

    /**
     * The hud's link of the input chain: the stage, which keeps only the presses that one of its
     * controls takes, so a press on a bare part of a panel reaches the map.
     */
    public InputProcessor input() {
        return stage;
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    /**
     * One layer: its views in the order they were added, in groups of one hud part (scaled) or of
     * none (at the frame's scale), so a view added later lies over and takes presses before one
     * added earlier.
     */
    private static final class Layer extends Group {
        /** Every group of the layer with its hud part, null for the frame's scale. */
        private final Map<Group, HudScalePart> parts = new LinkedHashMap<>();

        Layer() {
            // Layers never move or scale, so they draw without a transform of their own.
            setTransform(false);
            setTouchable(Touchable.childrenOnly);
        }

        /** The topmost group when it is of the part, else a new group over the others. */
        Group group(HudScalePart part) {
            Actor last = hasChildren() ? getChildren().peek() : null;
            if (last instanceof Group group && parts.get(group) == part) return group;
            Group group = new Group();
            // Groups at the frame's scale draw without a transform of their own.
            group.setTransform(part != null);
            group.setTouchable(Touchable.childrenOnly);
            parts.put(group, part);
            addActor(group);
            return group;
        }
    }

    private static final class Placed {
        final HudView view;
        final HudScalePart part;
        /** The view's y as placed, before the chat's lift. */
        float baseY;

        Placed(HudView view, HudScalePart part) {
            this.view = view;
            this.part = part;
        }
    }

    private static final class Scales {
        float interfaceScale;
        float map;
        float avatar;
    }
}
