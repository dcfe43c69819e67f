/*
 * Keeps two invisible touchable zones per fighter in the host group and shows tooltips from them.
 * One zone lies over the fighter's frame and one over the badge above its head, and sync resizes
 * both each frame from the fighter's bounds. All body zones share one Tooltip, and its view is
 * refilled with the entered zone's owner. Each badge zone has its own text tooltip, rebuilt only
 * when the shown state id changes. Call add for each fighter, sync every frame with the map
 * height, and clear before adding again; a 0×0 zone is how a hidden frame or badge stops receiving
 * the pointer.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.StateConfig;

/** Невидимые зоны над фигурками для подсказки тела и подсказки метки над головой. */
final class BattleTooltips {

    /** Уровень состояния, для которого считается значение в подсказке. */
    private static final int LEVEL = 1;
    /**
     * Token in the state description that value(state) replaces.
     */
    private static final String PLACEHOLDER = "%1%";

    private final Group host;
    private final Actor front;
    private final UiSkin ui;
    /**
     * One tooltip serves every body zone, because the enter override below loads the entered
     * zone's fighter into the shared view first.
     */
    private final Tooltip<FighterTooltipView> bodyTip;
    private final FighterTooltipView view;
    private final List<Probes> probes = new ArrayList<>();
    /**
     * Scratch rectangle filled by the owner's bounds methods and copied into a zone at once, so it
     * holds nothing between calls.
     */
    private final Rectangle rect = new Rectangle();

    BattleTooltips(Group host, Actor front, UiSkin ui, GameDataRepository gameData) {
        this.host = host;
        this.front = front;
        this.ui = ui;
        view = new FighterTooltipView(ui, gameData);
        bodyTip = new Tooltip<>(view, HudTooltip.manager()) {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor from) {
                // The listener actor is the Probe this tooltip was added to; view.show runs before
                // super.enter so the content is in place when the manager shows it.
                Actor target = event.getListenerActor();
                if (target instanceof Probe) view.show(((Probe) target).owner);
                super.enter(event, x, y, pointer, from);
            }
        };
        // Подсказка тела показывается без задержки.
        bodyTip.setInstant(true);
    }

    /** Убирает все зоны. */
    void clear() {
        // Each zone leaves the host and all tooltips are hidden, so none stays open for a removed
        // fighter.
        for (Probes pair : probes) {
            pair.body.remove();
            pair.badge.remove();
        }
        probes.clear();
        HudTooltip.manager().hideAll();
    }

    /** Добавляет фигурку вместе с зоной метки. */
    void add(BattleFighterActor actor) {
        // The badge tooltip starts with empty text; syncBadge fills it once a state is shown.
        Probes pair = new Probes(actor, HudTooltip.text(ui, ""));
        pair.body.addListener(bodyTip);
        pair.badge.addListener(pair.badgeTip);
        // Each new body goes before the first pair's badge (or before front when empty) and each
        // badge just before front: after two adds the order is body1, body2, badge1, badge2,
        // front, so every badge lies above every body zone.
        host.addActorBefore(probes.isEmpty() ? front : probes.get(0).badge, pair.body);
        host.addActorBefore(front, pair.badge);
        probes.add(pair);
    }

    /** Подгоняет зоны под рамки фигурок. */
    void sync(int mapHeight) {
        for (Probes pair : probes) {
            // When frameBounds reports no frame, the body zone shrinks to zero instead of keeping
            // stale bounds.
            if (pair.owner.frameBounds(mapHeight, rect))
                pair.body.setBounds(rect.x, rect.y, rect.width, rect.height);
            else pair.body.setSize(0, 0);
            syncBadge(pair, mapHeight);
        }
    }

    /**
     * Sizes the badge zone and rebuilds its text only when the owner's shown state changes.
     */
    private void syncBadge(Probes pair, int mapHeight) {
        StateConfig state = pair.owner.shownState();
        if (state == null || !pair.owner.badgeBounds(mapHeight, rect)) {
            pair.badge.setSize(0, 0);
            // Resetting to -1 forces the text to be rebuilt when the badge reappears, even for the
            // same state.
            pair.badgeState = -1;
            return;
        }
        pair.badge.setBounds(rect.x, rect.y, rect.width, rect.height);
        if (pair.badgeState != state.id()) {
            pair.badgeState = state.id();
            // Текст меняется только при смене состояния.
            HudTooltip.setText(pair.badgeTip, describe(state));
        }
    }

    /** Описание эффекта с подставленным значением. */
    private static String describe(StateConfig state) {
        // Example: description "Heals %1%" with perType 1, base 5, lvUp 2 gives name + "\n" +
        // "Heals 7%"; an empty description yields the name alone.
        String text = state.describe().replace(PLACEHOLDER, value(state));
        return text.isEmpty() ? state.name() : state.name() + "\n" + text;
    }

    /** Значение для текущего уровня: сила, доля или шанс по виду состояния. */
    private static String value(StateConfig state) {
        switch (state.perType()) {
            // With base 10, lvUp 3 and LEVEL 1 this gives "13"; type 1 adds "%", type 2 uses the
            // chance fields, and any other type turns the placeholder into nothing.
            case 0: return String.valueOf(state.baseValue() + state.lvUpValue() * LEVEL);
            case 1: return (state.baseValue() + state.lvUpValue() * LEVEL) + "%";
            case 2: return (state.chance() + state.lvUpChance() * LEVEL) + "%";
            default: return "";
        }
    }

    /** Зоны тела и метки одной фигурки. */
    private static final class Probes {
        private final BattleFighterActor owner;
        private final Probe body;
        private final Probe badge;
        private final TextTooltip badgeTip;
        /**
         * -1 means no text built yet; compared with state.id() in syncBadge.
         */
        private int badgeState = -1;

        private Probes(BattleFighterActor owner, TextTooltip badgeTip) {
            this.owner = owner;
            this.body = new Probe(owner);
            this.badge = new Probe(owner);
            this.badgeTip = badgeTip;
        }
    }

    /** Невидимая актёр-зона с привязкой к фигурке. */
    private static final class Probe extends Actor {
        private final BattleFighterActor owner;

        private Probe(BattleFighterActor owner) {
            this.owner = owner;
            // Lets the zone receive enter events although it draws nothing.
            setTouchable(Touchable.enabled);
        }
    }
}
