/*
 * Turns a quest link into navigation: it shows a drop hint, walks to an NPC, requests a map join
 * and resumes after arrival, targets a chapter instance and walks to the gate, or opens a HUD
 * module view. follow dispatches on link.type(). Steps that cross maps record either a pending
 * link or a pending gate map through await. The MapEntered subscription then calls onMapEntered,
 * which either replays the link through follow or walks to the gate once the expected map is
 * current. Messages and views go through the HudActions set by actions(); while none is set they
 * are dropped.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.HashMap;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.ChapterUseCase;
import ru.mibevex.ft.boundary.domain.usecase.EliteUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TaskNavUseCase;
import ru.mibevex.ft.boundary.net.MapGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.boundary.ui.HudActions;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.GateRules;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.MapGate;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.service.InnPlan;
import ru.mibevex.ft.domain.service.NamaiQuestSources;

public final class TaskNavUseCaseImpl implements TaskNavUseCase {

    private static final String INSTANCE_CLOSED = "Экземпляр не открыт";
    private static final String MAP_CLOSED = "Карта недоступна";
    /**
     * An NPC on this map makes followNpc stop with no message and no move.
     */
    private static final int GUILD_MAP_ID = 10000;
    private static final String ESSENCE = "essence.swf";

    /**
     * Marks that no gate walk is awaited; await(null, NO_MAP) clears both pending targets.
     */
    private static final int NO_MAP = -1;

    /**
     * A View with this module skips the unlock check in openView.
     */
    private static final int NO_MODULE = -1;

    private final GameDataRepository gameData;
    private final MoveUseCase move;
    private final MapGateway gateway;
    private final MapRepository maps;
    private final ChapterUseCase chapters;
    private final EliteUseCase elite;
    private final FunctionUseCase functions;

    private HudActions actions;

    /**
     * Link replayed through follow on the next MapEntered; it takes precedence over
     * pendingGateMap.
     */
    private Link pending;
    /**
     * Gate index used both for the coordinates read in walkToGate and for the MapGate it builds.
     */
    private static final int GATE_SIDE = 0;

    /**
     * Map id whose arrival triggers walkToGate; it stays set across arrivals on other maps.
     */
    private int pendingGateMap = NO_MAP;

    public TaskNavUseCaseImpl(GameDataRepository gameData, MoveUseCase move, MapGateway gateway,
                              MapRepository maps, ChapterUseCase chapters, EliteUseCase elite,
                              FunctionUseCase functions, EventBus bus) {
        this.gameData = gameData;
        this.move = move;
        this.gateway = gateway;
        this.maps = maps;
        this.chapters = chapters;
        this.elite = elite;
        this.functions = functions;
        // Every map arrival drives the second half of multi-step navigation.
        bus.subscribe(MapEntered.class, e -> onMapEntered());
    }

    @Override
    public void actions(HudActions actions) {
        this.actions = actions;
    }

    @Override
    public void follow(Link link) {
        if (link == null) {
            return;
        }
        // A new link first cancels any awaited link or gate walk, so a stale target cannot fire on
        // a later arrival.
        await(null, NO_MAP);
        // Type 0 is an item: the hint comes from the enemy it is mapped to, and an empty hint
        // yields a fixed fallback text; nothing moves.
        if (link.type() == 0) {
            int monster = NamaiQuestSources.enemyForItem(link.itemId());
            String hint = NamaiQuestSources.hint(monster, gameData);
            message(hint.isEmpty() ? "Место получения этого материала пока неизвестно." : hint);
            return;
        }
        // Type 3 with a known enemy hint only shows the hint; with an empty hint it falls through
        // to instance navigation.
        if (link.type() == 3) {
            String hint = NamaiQuestSources.hint(link.enemyId(), gameData);
            if (!hint.isEmpty()) {
                message(hint);
                return;
            }
        }
        // Every link reaching here closes the dialog, including unknown types, which then do
        // nothing else.
        if (actions != null) {
            actions.closeDialog();
        }
        switch (link.type()) {
            case 1 -> followNpc(link);
            case 2 -> followInstance(link.instanceId());
            case 3 -> followCondition(link.instanceId());
            case 4 -> openView(link.view(), link.viewParam());
            default -> { /* Ни один из четырёх видов выше */ }
        }
    }

    private void followNpc(Link link) {
        MapNpc npc = gameData.npc(link.npcId());
        if (npc == null || rejectContinent(npc.mapId())) {
            return;
        }
        // With a chapter open, the chapter is left first and the link is replayed on the next
        // arrival, where these checks run again on the new map.
        if (chapters.open()) {
            chapters.leave();
            await(link, NO_MAP);
            return;
        }
        int mapId = npc.mapId();
        if (mapId == GUILD_MAP_ID) {
            return;
        }
        // On the same map the player walks straight to the NPC; otherwise an open map is joined
        // and the link replays after arrival, where this same-map branch applies.
        if (mapId == maps.currentMapId()) {
            await(null, NO_MAP);
            move.onNpcClick(npc);
        } else if (!maps.isMapOpen(mapId)) {
            message(MAP_CLOSED);
        } else {
            gateway.sendTestJoinMap(mapId);
            await(link, NO_MAP);
        }
    }

    private void followInstance(int instanceId) {
        InstanceInfo instance = gameData.instance(instanceId);
        if (instance == null) {
            return;
        }
        // Already on the instance's chapter map with a chapter open, there is nothing to do.
        if (instance.chapter() == maps.currentMapId() && chapters.open()) {
            return;
        }
        goToChapter(instance.chapter(), instanceId);
    }

    private void followCondition(int instanceId) {
        InstanceInfo instance = gameData.instance(instanceId);
        if (instance == null || rejectContinent(instance.chapter())) {
            return;
        }
        if (!conditionOpen(instance, instanceId)) {
            message(INSTANCE_CLOSED);
            return;
        }
        // Class 1 opens the essence view with the instance id as its parameter instead of moving.
        if (instance.clazz() == 1) {
            openView(ESSENCE, instanceId);
        } else if (instance.chapter() == maps.currentMapId() && chapters.open()) {
            chapters.target(instanceId);
        } else {
            goToChapter(instance.chapter(), instanceId);
        }
    }

    /**
     * On the current map it targets the instance and walks to the gate at once; on another open
     * map it leaves any open chapter, targets the instance, requests the join and awaits mapId so
     * the gate walk happens on arrival.
     */
    private void goToChapter(int mapId, int instanceId) {
        if (rejectContinent(mapId)) {
            return;
        }
        if (mapId == maps.currentMapId()) {
            chapters.target(instanceId);
            await(null, NO_MAP);
            walkToGate();
        } else if (!maps.isMapOpen(mapId)) {
            message(MAP_CLOSED);
        } else {
            if (chapters.open()) {
                chapters.leave();
            }
            chapters.target(instanceId);
            gateway.sendTestJoinMap(mapId);
            await(null, mapId);
        }
    }

    /**
     * Class 0 uses chapter visibility, and class 1 needs the id not above the highest elite id
     * (with max 12, id 12 passes and 13 fails); every other class counts as closed.
     */
    private boolean conditionOpen(InstanceInfo instance, int instanceId) {
        return switch (instance.clazz()) {
            case 0 -> chapters.visible(instanceId);
            case 1 -> instanceId <= elite.maxEliteInstanceId();
            default -> false;
        };
    }

    /**
     * A missing MapConfig counts as location() false, so an unknown map is on the same side as a
     * false-location map. Returns true only after showing the refusal message.
     */
    private boolean rejectContinent(int targetMapId) {
        MapConfig current = gameData.map(maps.currentMapId());
        MapConfig target = gameData.map(targetMapId);
        boolean currentWest = current != null && current.location();
        boolean targetWest = target != null && target.location();
        if (currentWest == targetWest) {
            return false;
        }
        message("Переход между Ишгаром и Алакитасией по заданию недоступен. "
                + "Воспользуйтесь морским путешествием.");
        return true;
    }

    /**
     * Stops silently when the map config is missing or GateRules.drawn rejects the gate
     * coordinates.
     */
    private void walkToGate() {
        MapConfig map = gameData.map(maps.currentMapId());
        if (map == null || !GateRules.drawn(map.gateX(GATE_SIDE), map.gateY(GATE_SIDE))) {
            return;
        }
        move.onGateClick(new MapGate(GATE_SIDE, map.gateX(GATE_SIDE), map.gateY(GATE_SIDE), true));
    }

    private void await(Link npcLink, int gateMap) {
        pending = npcLink;
        pendingGateMap = gateMap;
    }

    /**
     * A pending link wins; the gate walk runs only when the arrival map equals the awaited one.
     */
    private void onMapEntered() {
        if (pending != null) {
            Link link = pending;
            pending = null;
            follow(link);
        } else if (pendingGateMap != NO_MAP && pendingGateMap == maps.currentMapId()) {
            pendingGateMap = NO_MAP;
            walkToGate();
        }
    }

    /**
     * An unknown key reports not ported. A module of NO_MODULE or an open module shows the view. A
     * locked module shows text naming the mission that opens it, or an empty name if none is
     * found.
     */
    private void openView(String view, int param) {
        View target = VIEWS.get(view);
        if (target == null) {
            notPorted(view);
        } else if (target.module == NO_MODULE || functions.moduleOpen(target.module)) {
            if (actions != null) {
                actions.showModule(target.icon, target.title, param);
            }
        } else {
            MissionInfo opener = gameData.missionOpeningModule(target.module);
            message(InnPlan.lockedText(opener == null ? "" : opener.name()));
        }
    }

    private void notPorted(String title) {
        if (actions != null) {
            actions.notPorted(title);
        }
    }

    private void message(String text) {
        if (actions != null) {
            actions.message(text);
        }
    }

    /**
     * Maps view keys to HUD icon, module id and title; built once when the class loads.
     */
    private static final Map<String, View> VIEWS = views();

    private static Map<String, View> views() {
        Map<String, View> views = new HashMap<>();
        views.put("player.swf", new View("partner", -1, "Отряд"));
        views.put("player_magic.swf", new View("skill", 2, "Магия"));
        views.put("fame.swf", new View("upLevel", 3, "Ранг мага"));
        views.put("layout.swf", new View("layout", 7, "Строй"));
        views.put("equipStrengthen.swf", new View("strength", 9, "Заточка снаряжения"));
        views.put("forge_equip.swf", new View("forgeEquip", 19, "Ковка снаряжения"));
        views.put("pet.swf", new View("pet", 20, "Питомец"));
        views.put("element.swf", new View("element", 22, "Дух стихий"));
        views.put("TurnTableView", new View("cloud", 24, "Звёздный ключ"));
        views.put("GroupMissionView", new View("aoyi", 25, "Заказы гильдии"));
        views.put("MoneyTreeView", new View("moneyTree", 13, "Радужное дерево"));
        views.put("crystalcollect.swf", new View("gem", 14, "Добыча кристаллов"));
        views.put("magicshop.swf", new View("catch", 15, "Лавка кристаллов"));
        views.put("magicposition.swf", new View("magicStudy", 16, "Институт магии"));
        views.put("sports.swf", new View("sports", 17, "Арена"));
        views.put("tower.swf", new View("tower", 29, "Башня рая"));
        views.put(ESSENCE, new View("elite", -1, "Элитное подземелье"));
        return views;
    }

    /**
     * Icon key and title passed to showModule, plus the module id checked through
     * functions.moduleOpen.
     */
    private static final class View {
        final String icon;
        final int module;
        final String title;

        View(String icon, int module, String title) {
            this.icon = icon;
            this.module = module;
            this.title = title;
        }
    }
}
