package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;

/** Оболочка окна из пака: размер и положение элементов берутся из структуры пака.
 *
 *  Два способа раскладки: place(actor, имя) кладёт элемент по структуре пака,
 *  put(actor, x, y, w, h) — по координатам с началом сверху (Y переворачивается). */
public abstract class PackWindow extends Group {

    /** Спрайт фона в паке окна. */
    private static final String BACKGROUND = "bg";
    public static final String BUTTON_CLOSE = "close";
    private static final float CLOSE_WIDTH = 36f;
    private static final float CLOSE_HEIGHT = 35f;

    protected final UiSkin ui;
    protected final String pack;
    protected final UiLayout layout;
    private final List<String> packs = new ArrayList<>();
    private final List<String> dirs = new ArrayList<>();
    private final Runnable onClose;

    /** Окно с фоном bg. onClose вызывается при close(), может быть null. */
    protected PackWindow(UiSkin ui, String pack, Runnable onClose) {
        this(ui, pack, BACKGROUND, onClose);
    }

    /** Окно с заданным спрайтом фона; для спрайта не bg размер окна берётся из него. */
    protected PackWindow(UiSkin ui, String pack, String background, Runnable onClose) {
        this.ui = ui;
        this.pack = pack;
        this.onClose = onClose;
        packs.add(pack); // главный пак — первый
        layout = ui.layout(pack);
        if (background != null && !BACKGROUND.equals(background)) {
            // размер окна — по размеру спрайта фона
            UiLayout.Sprite furniture = layout.sprite(background);
            setSize(furniture.width(), furniture.height());
        } else {
            setSize(layout.width(), layout.height());
        }
        // The window size is already set before this point, so a window without a background still
        // has a layout size.
        if (background == null) {
            return; // без фона — его, если нужно, кладёт наследник
        }
        Image furniture = new Image(ui.image(pack, background));
        // Only the standard bg sprite uses its position from the layout. Any other background
        // fills the whole window from 0,0.
        if (BACKGROUND.equals(background) && layout.has(BACKGROUND)) {
            furniture.setBounds(layout.x(BACKGROUND), layout.y(BACKGROUND),
                    layout.width(BACKGROUND), layout.height(BACKGROUND));
        } else {
            furniture.setBounds(0, 0, getWidth(), getHeight());
        }
        // фон не перехватывает касания
        furniture.setTouchable(Touchable.disabled);
        addActor(furniture);
    }

    /** Добавить дополнительный пак, нужный окну; повторы не добавляются. */
    protected final void usePack(String secondary) {
        if (!packs.contains(secondary)) {
            packs.add(secondary);
        }
    }

    /** Паки окна; главный идёт первым. */
    public final List<String> packs() {
        // This returns the live list itself, which usePack() keeps adding to.
        return packs;
    }

    /** Ждать готовности одного атласа; пустой путь — ничего не ждать. */
    protected final void awaitAtlas(String dir) {
        // Each call replaces the whole set of atlases to wait for. It does not add to it.
        dirs.clear();
        if (dir != null && !dir.isEmpty()) {
            dirs.add(dir);
        }
    }

    /** Ждать готовности всех перечисленных атласов (без пустых и повторов). */
    protected final void awaitAtlases(List<String> dirs) {
        this.dirs.clear();
        for (String dir : dirs) {
            if (dir != null && !dir.isEmpty() && !this.dirs.contains(dir)) {
                this.dirs.add(dir);
            }
        }
    }

    public final List<String> dirs() {
        return dirs;
    }

    /** Кнопка-крестик 36x35 по координатам с началом сверху; нажатие вызывает close(). */
    protected final Button addClose(float x, float y) {
        Button close = new Button(ui.skin(), BUTTON_CLOSE);
        close.setName(BUTTON_CLOSE);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float cx, float cy) {
                close();
            }
        });
        put(close, x, y, CLOSE_WIDTH, CLOSE_HEIGHT);
        return close;
    }

    /** Поставить актёра по элементу из структуры пака и добавить в окно. */
    protected final <T extends Actor> T place(T actor, String name) {
        bounded(actor, layout.x(name), layout.y(name), layout.width(name), layout.height(name));
        addActor(actor);
        return actor;
    }

    /** Поставить по координатам с началом сверху и добавить в окно. */
    protected final <T extends Actor> T put(T actor, float x, float y, float width, float height) {
        T result = moveTo(actor, x, y, width, height);
        addActor(result);
        return result;
    }

    /** Поставить по координатам с началом сверху без добавления — для уже добавленных актёров. */
    protected final <T extends Actor> T moveTo(T actor, float x, float y, float width, float height) {
        // This flips the top-left origin into scene2d's bottom-left one. For example, in a window
        // of height 400, y 10 and height 35 give a bottom of 400 - 10 - 35 = 355.
        return bounded(actor, x, getHeight() - y - height, width, height);
    }

    private <T extends Actor> T bounded(T actor, float x, float y, float width, float height) {
        // Only the position is rounded to whole pixels. The size is kept as given.
        actor.setBounds(Math.round(x), Math.round(y), width, height);
        return actor;
    }

    /** Закрыть окно. */
    public void close() {
        // close() only runs the callback. Removing the window from the stage is left to onClose.
        if (onClose != null) {
            onClose.run();
        }
    }

    /** Центрировать в области заданного размера. */
    public void center(float screenWidth, float screenHeight) {
        // For example, a screen 1280 wide and a window 500 wide give x = round(780 * 0.5) = 390.
        setPosition(Math.round((screenWidth - getWidth()) * 0.5f),
                Math.round((screenHeight - getHeight()) * 0.5f));
    }
}
