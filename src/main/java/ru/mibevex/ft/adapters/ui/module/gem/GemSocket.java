package ru.mibevex.ft.adapters.ui.module.gem;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Item;

/** One socket cell: the stone background, the gem and the lock overlay of a closed socket. */
final class GemSocket extends Group {
    /**
     * The 46-square gem sits at (4, 5) inside the 56 square, leaving margins of 4 left, 6 right, 5
     * bottom and 5 top.
     */
    static final float SIZE = 56f;
    static final float OFFSET_X = 4f;
    static final float OFFSET_Y = 5f;

    private final Item item;
    private final boolean pending;

    GemSocket(UiSkin ui, String pack, GameDataRepository tables, boolean open, Item item,
            boolean pending, boolean selected, Runnable onClick) {
        this.item = item;
        this.pending = pending;
        setSize(SIZE, SIZE);
        setTouchable(Touchable.enabled);

        Image background = new Image(ui.image(pack, "stoneBg"));
        background.setBounds(0, 0, SIZE, SIZE);
        background.setTouchable(Touchable.disabled);
        addActor(background);
        if (item != null) {
            GemCell gem = new GemCell(ui, tables, item, selected, onClick);
            gem.setBounds(OFFSET_X, OFFSET_Y, 46f, 46f);
            addActor(gem);
        }
        if (!open) {
            // The lock is added last so it draws over the gem. It is not touchable, so clicks
            // still reach the gem cell under it.
            Image lock = new Image(ui.image(pack, "noOpenBg"));
            lock.setBounds(0, 0, SIZE, SIZE);
            lock.setTouchable(Touchable.disabled);
            addActor(lock);
        }
    }

    /** The gem placed in the socket, {@code null} when it is empty. */
    Item item() {
        return item;
    }

    /** The pending flag the socket was built with. */
    boolean pending() {
        // Only stored and returned; it does not change what the socket draws.
        return pending;
    }
}
