/*
 * Shows another player's name, level and portrait in a packed window with five command buttons.
 * show() stores the target and the friend and block lists, fills the labels and portrait, then
 * pins the window near the canvas top. The add-friend and block buttons go through guarded(). It
 * checks the PlayerMenu limits against the lists from the last show() call and, when a check
 * fails, sends a reason to alert instead of running the command. The inspect, whisper and duel
 * buttons run their callbacks directly, whatever the target.
 */
package ru.mibevex.ft.adapters.ui.module.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.fame.FameColors;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Friend;
import ru.mibevex.ft.domain.entity.MapActor;

/**
 * Сведения о другом игроке.
 */
public final class OtherPlayerWindow extends PackWindow {

    public static final String PACK = "player_info";

    private static final float FLASH_X = 350f;
    private static final float FLASH_Y = 10f;

    /**
     * Ширина строки с именем.
     */
    private static final float NAME_WIDTH = 100f;

    /**
     * Заглушка вместо уровня, если он неизвестен.
     */
    private static final String NO_LEVEL = "—";

    private final GameDataRepository gameData;
    private final Consumer<String> alert;

    private final Image portrait;
    private final GlowLabel name;
    private final GlowLabel level;

    /**
     * Last player passed to show(). It is null before the first call or after show(null), and then
     * guarded commands do nothing.
     */
    private MapActor target;

    private final Color nameTint = new Color(Color.WHITE);

    /**
     * Never null: it starts empty and show() replaces a null argument with an empty list, so the
     * PlayerMenu checks and size() calls need no null test.
     */
    private List<Friend> friends = Collections.emptyList();
    private List<Friend> blocked = Collections.emptyList();

    /**
     * @param inspect   осмотр экипировки.
     * @param addFriend добавить в друзья.
     * @param whisper   написать лично.
     * @param block     добавить в чёрный список.
     * @param duel      вызвать на дуэль.
     */
    public OtherPlayerWindow(UiSkin ui,
                             GameDataRepository gameData,
                             Consumer<String> alert,
                             Runnable inspect,
                             Runnable addFriend,
                             Runnable whisper,
                             Runnable block,
                             Runnable duel) {
        super(ui, PACK, null);
        this.gameData = gameData;
        this.alert = alert;

        portrait = new Image();
        portrait.setScaling(Scaling.fit);
        portrait.setTouchable(Touchable.disabled);
        place(portrait, "headMc");

        name = label("nameTxt", Align.left);
        name.setWidth(NAME_WIDTH);
        level = label("lvTxt", Align.center);
        /*
         * Уровень не усекается многоточием: число видно целиком.
         */
        level.setEllipsis(false);

        // Inspect, whisper and duel get their callbacks unwrapped; only add-friend and block are
        // gated by guarded().
        addActor(new PackButton(ui, PACK, layout, "viewBtn", false, inspect));
        addActor(new PackButton(ui, PACK, layout, "addBtn", false,
                () -> guarded(addFriend, PlayerMenu.Action.ADD_FRIEND)));
        addActor(new PackButton(ui, PACK, layout, "sendBtn", false, whisper));
        addActor(new PackButton(ui, PACK, layout, "deleteBtn", false,
                () -> guarded(block, PlayerMenu.Action.BLOCK)));
        addActor(new PackButton(ui, PACK, layout, "attackBtn", false, duel));
    }

    /**
     * Показать сведения об игроке. При {@code null} окно остаётся пустым.
     *
     * @param actor   кого показать.
     * @param friends текущие друзья.
     * @param blocked текущий чёрный список.
     */
    public void show(MapActor actor, List<Friend> friends, List<Friend> blocked) {
        this.target = actor;
        this.friends = friends == null ? Collections.emptyList() : friends;
        this.blocked = blocked == null ? Collections.emptyList() : blocked;
        // With no actor, the target and lists are still updated, but the labels, portrait and
        // position keep what an earlier call set.
        if (actor == null) {
            return;
        }

        // The fame colour below is shifted up one byte and its low byte set to 0xFF. In libGDX's
        // RGBA8888 int that byte is alpha, so the tint is fully opaque.
        name.setText(actor.name());
        /*
         * Имя — цветом ранга славы.
         */
        name.setColor(nameTint.set((FameColors.of(actor.fameRank()) << 8) | 0xFF));
        // A level of 0 or below shows the dash, so level 0 gives "—" and level 12 gives "12".
        level.setText(actor.level() > 0 ? String.valueOf(actor.level()) : NO_LEVEL);

        String head = gameData.headOfRole(actor.roleId());
        // An empty head name from the repository means no picture, and the portrait is then hidden
        // rather than drawn blank.
        Drawable face = head.isEmpty() ? null : ui.picture(head);
        portrait.setDrawable(face);
        portrait.setVisible(face != null);

        // Top edge 650 minus a 10 gap minus the window height: a window 200 high lands at x 350, y
        // 440.
        setPosition(FLASH_X, flashTop() - FLASH_Y - getHeight());
    }

    public MapActor target() {
        return target;
    }

    /**
     * Верхний край полотна флеша.
     */
    private float flashTop() {
        return 650f;
    }

    /**
     * Проверить возможность перед командой и, если нельзя, сказать почему.
     */
    private void guarded(Runnable action, PlayerMenu.Action kind) {
        // No target means show() was never called or got null, so the click is dropped silently.
        if (target == null) {
            return;
        }
        String id = target.actorId();
        // Any kind other than ADD_FRIEND is checked against the block list; only BLOCK is passed
        // here besides it.
        if (kind == PlayerMenu.Action.ADD_FRIEND) {
            if (!PlayerMenu.canAddFriend(friends, id)) {
                // "List full" wins over "already added": with 50 friends the player is told the
                // list is full, even if the target is already among them.
                say(friends.size() >= PlayerMenu.MAX
                        ? "Список друзей полон" : "Этот игрок уже у вас в друзьях");
                return;
            }
        } else if (!PlayerMenu.canBlock(blocked, id)) {
            say(blocked.size() >= PlayerMenu.MAX
                    ? "Чёрный список полон" : "Этот игрок уже в чёрном списке");
            return;
        }
        action.run();
    }

    private void say(String text) {
        if (alert != null) {
            alert.accept(text);
        }
    }

    private GlowLabel label(String element, int align) {
        GlowLabel out = new GlowLabel("", ui.skin(), "default");
        out.setColor(Color.WHITE);
        out.setAlignment(align);
        out.setEllipsis(true);
        out.setTouchable(Touchable.disabled);
        place(out, element);
        return out;
    }
}
