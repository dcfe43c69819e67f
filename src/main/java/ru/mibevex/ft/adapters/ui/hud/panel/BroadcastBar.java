/*
 * Scrolls announcement messages across two slots. Each slot moves one message linearly from the
 * right edge of its clip area until the text is fully past the left edge. show hands a message to
 * the first idle slot or queues it. act advances each slot, refills idle ones from the head of the
 * queue in arrival order, and hides the bar once no slot is busy.
 */
package ru.mibevex.ft.adapters.ui.hud.panel;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayDeque;
import java.util.Deque;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;

/** Announcement ticker: two plates scroll messages right to left, further messages wait in a queue. */
public final class BroadcastBar extends HudView {

    private static final String PACK = "broadcast";
    private static final String PLATE = "plate";
    /**
     * Gap between the viewport top and the bar's top.
     */
    private static final float TOP = 100f;
    /**
     * Width used for horizontal centring, separate from the pack width.
     */
    private static final float VIEW_WIDTH = 548f;
    /**
     * For example, 200 px of text scrolls for 5 s. Text shorter than 120 px falls back to
     * MIN_SECONDS.
     */
    private static final float SECONDS_PER_PIXEL = 0.025f;
    private static final float MIN_SECONDS = 3f;

    private final Deque<String> queue = new ArrayDeque<>();

    private final Slot[] slots;
    private final float packHeight;

    public BroadcastBar(final UiAssets assets) {
        final UiLayout pack = assets.layout(PACK);
        packHeight = pack.height();
        setSize(pack.width(), packHeight);
        setTouchable(Touchable.disabled);

        final UiLayout.Sprite plate = pack.sprite(PLATE);
        final UiLayout.Label text = plate.label("msgTxt");
        slots = new Slot[]{
                new Slot(assets, plate, text, pack.x("mc0"), pack.y("mc0")),
                new Slot(assets, plate, text, pack.x("mc1"), pack.y("mc1")),
        };
        for (final Slot slot : slots) addActor(slot);

        setVisible(false);
    }

    public void show(final String message) {
        // Null or empty messages are ignored.
        if (message == null || message.isEmpty()) return;

        for (final Slot slot : slots) {
            if (!slot.busy()) {
                slot.start(message);
                setVisible(true);
                return;
            }
        }
        // Both slots are busy, so the message waits in the queue.
        queue.addLast(message);
        setVisible(true);
    }

    @Override
    public void place(final float viewportWidth, final float viewportHeight) {
        // Rounded to whole pixels.
        setPosition(Math.round((viewportWidth - VIEW_WIDTH) * 0.5f),
                Math.round(viewportHeight - TOP - packHeight));
    }

    @Override
    public void act(final float delta) {
        super.act(delta);

        boolean any = false;
        for (final Slot slot : slots) {
            slot.advance(delta);
            // A slot freed during this advance takes the next queued message in the same frame.
            if (!slot.busy() && !queue.isEmpty()) slot.start(queue.removeFirst());
            any |= slot.busy();
        }

        setVisible(any);
    }

    private static final class Slot extends Group {
        private final Image plate;
        /**
         * Holds the label, so text outside the layout's text area is not drawn.
         */
        private final ClipBox clip;
        private final Label line;

        /**
         * from and to are the label's x at the start and end of the scroll, in clip coordinates.
         */
        private float from;
        private float to;
        private float duration;
        private float elapsed;
        private boolean busy;

        Slot(final UiAssets assets, final UiLayout.Sprite pack, final UiLayout.Label text, final float x, final float y) {
            setBounds(x, y, pack.width(), pack.height());
            setTouchable(Touchable.disabled);

            plate = new Image(assets.drawable(PACK, PLATE));
            plate.setBounds(0, 0, pack.width(), pack.height());
            plate.setTouchable(Touchable.disabled);
            addActor(plate);

            clip = new ClipBox();
            clip.setBounds(text.x(), text.y(), text.width(), text.height());
            clip.setTouchable(Touchable.disabled);
            addActor(clip);

            line = new GlowLabel("", new Label.LabelStyle(assets.font(text.font()), text.color()));
            line.setAlignment(text.align());
            clip.addActor(line);

            setVisible(false);
        }

        boolean busy() {
            return busy;
        }

        void start(final String message) {
            line.setText(message);
            // Width is measured after setText, so it fits this message.
            final float width = line.getPrefWidth();
            line.setSize(width, clip.getHeight());

            // The text starts just past the clip's right edge and ends when its right edge reaches
            // the clip's left edge.
            from = clip.getWidth();
            to = -width;
            duration = Math.max(MIN_SECONDS, SECONDS_PER_PIXEL * width);
            elapsed = 0;
            busy = true;
            line.setPosition(from, 0);
            setVisible(true);
        }

        void advance(final float delta) {
            if (!busy) return;

            elapsed += delta;
            // When time runs out, the slot clears its text and hides itself so it can take the
            // next message.
            if (elapsed >= duration) {
                busy = false;
                line.setText("");
                setVisible(false);
                return;
            }
            // Linear position; at half the duration the label sits midway between from and to.
            line.setX(from + (to - from) * (elapsed / duration));
        }
    }

    /** Clips its drawing to its own bounds. */
    private static final class ClipBox extends Group {
        @Override
        public void draw(final Batch batch, final float parentAlpha) {
            // Flushed first so earlier batched draws are not cut by this scissor.
            batch.flush();
            if (!clipBegin(getX(), getY(), getWidth(), getHeight())) return;
            super.draw(batch, parentAlpha);
            // Flushed again so the label is drawn while the scissor is still active.
            batch.flush();
            clipEnd();
        }
    }
}
