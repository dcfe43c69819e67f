package ru.mibevex.ft.adapters.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.mibevex.ft.adapters.net.codec.PartnerPositionRequest;
import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.adapters.ui.LoadingFrames;
import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.adapters.ui.hud.effect.HudEffects;
import ru.mibevex.ft.adapters.ui.hud.panel.QuickTaskPanel;
import ru.mibevex.ft.adapters.ui.module.bag.RelicPanelLayout;
import ru.mibevex.ft.adapters.ui.module.bag.SlotPurchase;
import ru.mibevex.ft.adapters.ui.module.battle.EnemyInfoWindow;
import ru.mibevex.ft.adapters.ui.module.continent.ContinentEnemyInfoPanel;
import ru.mibevex.ft.adapters.ui.module.forge.ItemProperties;
import ru.mibevex.ft.adapters.ui.module.grinder.GrinderText;
import ru.mibevex.ft.adapters.ui.module.layout.Formation;
import ru.mibevex.ft.domain.service.RelicBagPlan;
import ru.mibevex.ft.adapters.ui.module.halloween.HalloweenWindow;
import ru.mibevex.ft.adapters.ui.module.inn.InnMath;
import ru.mibevex.ft.adapters.ui.module.namaiforge.NamaiForgeEffect;
import ru.mibevex.ft.adapters.ui.module.npc.DialogEntry;
import ru.mibevex.ft.adapters.ui.module.npc.DialogMenu;
import ru.mibevex.ft.adapters.ui.module.worldmap.WorldMapWindow;
import ru.mibevex.ft.adapters.ui.module.street.StreetScreen;
import ru.mibevex.ft.adapters.ui.scene.SanctuaryChestVisual;
import ru.mibevex.ft.adapters.ui.scene.WaterHighlight;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;
import ru.mibevex.ft.boundary.domain.usecase.BattleUseCase;
import ru.mibevex.ft.boundary.domain.usecase.HalloweenUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LimitUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.StreetUseCase;
import ru.mibevex.ft.boundary.domain.usecase.SweepUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TaskNavUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.FamousMage;
import ru.mibevex.ft.domain.entity.HalloweenState;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.FishingSpot;
import ru.mibevex.ft.domain.entity.GateRules;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.MagicPositionNode;
import ru.mibevex.ft.domain.entity.MapNpc;
import ru.mibevex.ft.domain.entity.NpcMissions;
import ru.mibevex.ft.domain.entity.RoadSign;
import ru.mibevex.ft.domain.entity.SanctuaryChestState;
import ru.mibevex.ft.domain.entity.StarKeyConfig;
import ru.mibevex.ft.domain.entity.StatGain;
import ru.mibevex.ft.domain.entity.StreetInfo;
import ru.mibevex.ft.domain.entity.AchievementConfig;
import ru.mibevex.ft.domain.entity.DialogNode;
import ru.mibevex.ft.domain.entity.EffectConfig;
import ru.mibevex.ft.domain.entity.StreetShop;
import ru.mibevex.ft.domain.entity.StreetShopConfig;
import ru.mibevex.ft.domain.entity.WorldMapPoint;
import ru.mibevex.ft.domain.service.AchievementTree;
import ru.mibevex.ft.domain.service.GrinderPlan;
import ru.mibevex.ft.domain.service.InnPlan;
import ru.mibevex.ft.domain.service.NamaiElder;
import ru.mibevex.ft.domain.service.NamaiForge;
import ru.mibevex.ft.domain.service.NamaiNavigator;
import ru.mibevex.ft.domain.service.NamaiWyvern;
import ru.mibevex.ft.domain.service.SleepingLocationBoss;
import ru.mibevex.ft.domain.service.MagicShopShelf;
import ru.mibevex.ft.domain.service.WesternSpruceMine;

/**
 * The files of assets/ as the program opens them at start-up: through its own loaders, from the
 * class path, so a missing file or a missing required field fails here and not on the first frame.
 */
public class ShippedAssetsTest {

    @BeforeClass
    public static void files() {
        if (Gdx.files == null) {
            new HeadlessApplication(new ApplicationAdapter() { }, new HeadlessApplicationConfiguration());
        }
    }

    @Test
    public void gameDataAndGlobalMapsLoadWithTheMapsTheStartShows() {
        GlobalMapRepository globalMaps = JsonGlobalMaps.load();
        // A missing or broken global-maps.json is only logged by the loader: an empty catalog is
        // the symptom.
        assertFalse("globalmap/global-maps.json", globalMaps.locationMaps().isEmpty());
        JsonGameData data = JsonGameData.load(globalMaps);

        // New characters start on the first map of game-data.json; its gate leads to a second map.
        MapConfig town = data.map(1001);
        assertNotNull(town);
        assertTrue(town.walkable(town.bornX(), town.bornY()));
        assertNotNull("gate target", data.map(town.outMap()));
        assertFalse("NPCs of the start map", data.npcsOnMap(town.id()).isEmpty());
        assertTrue(Gdx.files.internal(town.layers() + "/layers.json").exists());

        // The continent locations join the catalog with their road signs.
        MapConfig road = data.map(31001);
        assertTrue(road.location());
        for (RoadSign sign : road.signs()) {
            assertTrue(road.walkable(sign.x(), sign.y()));
            for (int target : sign.destinations()) assertNotNull("sign target " + target, data.map(target));
        }

        // Every personality of character creation has a look that the map can draw.
        for (int role = 0; role < 8; role++) {
            assertNotNull("role " + role, data.role(role));
            assertNotNull("avatar of role " + role, data.avatar(data.avatarIdOfRole(role)));
            String idle = data.avatar(data.avatarIdOfRole(role)).idle().path();
            assertTrue(idle, Gdx.files.internal(idle + "/frames.json").exists());
        }

        // The achievement pop-up and its window's cells show each achievement's icon from the item icons.
        for (AchievementConfig achievement : data.achievements()) {
            assertNotNull("icon " + achievement.icon(), HeadlessUi.skin().icon("item", String.valueOf(achievement.icon())));
        }

        // The first frame reads the fishing spots; an entry without a required key throws.
        assertEquals(1, JsonFishingSpots.load(Gdx.files.internal(JsonFishingSpots.PATH)).size());
    }

    @Test
    public void anNpcWithNoMissionOffersNoTakingOrHandIn() {
        // An NPC's own dialogs are offered whatever its missions (DialogMenu): a mission's taking and hand-in,
        // at the end of its row's chain of nodes, come from the mission's own row.
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        for (int map : new int[] {1001, 1002}) {
            for (MapNpc npc : data.npcsOnMap(map)) {
                for (DialogEntry entry : DialogMenu.of(npc, new NpcMissions(npc.id(), 0, new HashMap<>()), data).entries()) {
                    String script = entry.script();
                    for (int next = entry.next(); next != 0; next = data.dialog(next).next()) script = data.dialog(next).script();
                    assertFalse(npc.name(), script.contains("finish") || script.contains("accept"));
                }
            }
        }
    }

    @Test
    public void eachMissionIsTakenAndHandedInWithALineOfItsOwn() {
        // A mission row's chain of nodes, from its talk0 (open, status 2) or its talk2 (done, status 3), ends in the
        // node that takes or hands it in: its line is the mission's.
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        Set<String> lines = new HashSet<>();
        for (int mission = 1; mission <= 3; mission++) {
            for (int status : new int[] {2, 3}) {
                MapNpc npc = data.npc(status == 2 ? data.mission(mission).npc0() : data.mission(mission).npc1());
                DialogEntry row = DialogMenu.of(npc, new NpcMissions(npc.id(), 0, Map.of(mission, status)), data)
                        .entries().get(0);
                DialogNode node = data.dialog(row.next());
                while (node.next() != 0) node = data.dialog(node.next());
                assertTrue(node.npcText(), lines.add(node.npcText()));
            }
        }
    }

    @Test
    public void eachJobsAdvisedPositionsAreFormationCells() {
        // The formation's advice names each of the job's positions by its cell's element and lights that cell.
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        for (int job = 0; job < 4; job++) {
            for (int position : data.jobRates(job).positions()) {
                assertFalse(job + " " + position, Formation.elementOf(position).isEmpty());
            }
        }
    }

    @Test
    public void eachEnemyOfAChaptersInstanceStandsOnACellOfTheEnemyWindow() {
        // The window shows an enemy on the cell of its roster position, and opens his card from it.
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        EnemyInfoWindow window = new EnemyInfoWindow(HeadlessUi.skin(), data, HeadlessUi.stub(PartyUseCase.class),
                HeadlessUi.stub(BattleUseCase.class), HeadlessUi.stub(SweepUseCase.class),
                HeadlessUi.stub(AssetSource.class), () -> { });
        for (int chapter : new int[] {1002, 1004, 1005}) {
            for (InstanceInfo instance : data.instancesOfChapter(chapter)) {
                for (int position : instance.rosterPositions()) {
                    window.show(instance.id());
                    window.showCard(position);
                    assertTrue(instance.id() + " " + position, window.getChildren().peek().isVisible());
                }
            }
        }
    }

    @Test
    public void everyGuildEmblemThePickerOffersIsDrawn() {
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        for (String emblem : data.guildIcons()) {
            assertNotNull(emblem, HeadlessUi.skin().icon("item", emblem));
        }
    }

    @Test
    public void locationFightersSignsAndBarsStandClearOfTheBottomPanelsAndTheQuestList() {
        // A fighter's health figures are drawn 23 above its bar's foot (LocationCombatDecor), so the
        // bar's back is lower than that, not a panel over the fighter.
        TextureAtlasData marks = new TextureAtlasData(Gdx.files.internal("ui/figure_marks/figure_marks.atlas"),
                Gdx.files.internal("ui/figure_marks"), false);
        for (TextureAtlasData.Region region : marks.getRegions()) {
            if (region.name.startsWith("hp-")) assertTrue(region.name, region.height < 23);
        }
        // The world map draws rows 128..544 of the tabs' backplate 44 high from its y 4, over the
        // departure hint's line (y 36..56): from row 480 (y 41) on, the plate is clear so it reads.
        Pixmap plate = new Pixmap(Gdx.files.internal("continent/continent-buttons.png"));
        for (int y = 480; y < plate.getHeight(); y++) {
            for (int x = 0; x < plate.getWidth(); x += 8) assertEquals(0, plate.getPixel(x, y) & 0xFF);
        }
        plate.dispose();
        // A location shows at 0.8 (MapScale) in the 1250x650 frame, its camera centred on the hero across
        // and keeping it 520 below the top (MapCamera), both clamped at the map's ends. The hero stands
        // no lower than the walk area's bottom, so it stays above the shortcut row (528);
        // seen from the spawn and from the sign itself, a road sign's board and caption (foot - 270 ..
        // foot - 168, 75 either side) lie below the third row of top icons (202) and left of the quest list
        // (1053), and the hero at the spawn and at a sign right of the chat (366), at most 970.
        List<MapConfig> maps = new ArrayList<>(JsonGlobalMaps.load().locationMaps());
        List<MapConfig> rooms = new ArrayList<>();
        for (String file : new String[] {"river-ruins-dungeon", "solar-trials", "western-spruce-mine"}) {
            rooms.addAll(JsonGlobalMaps.parse(Gdx.files.internal("data/" + file + ".json").readString()).locationMaps());
        }
        maps.addAll(rooms);
        for (MapConfig map : maps) {
            assertTrue(map.id() + " bottom", frameY(map, map.bottom(), map.bottom()) <= 528);
            // In a hall or on a floor, with the hero at the top edge what stands on the spawn line (fighters,
            // chests, the mine machine) keeps its feet above the shortcut row.
            if (rooms.contains(map)) assertTrue(map.id() + " top", frameY(map, map.top(), map.bornY()) <= 528);
            // The spruce mine's entrance (1167, 910; JsonGameData): its caption, drawn 277 above it, below the
            // function row under the top icons (263).
            if (map.id() == 32193) assertTrue(frameY(map, map.bornY(), 910) - 277 >= 263);
            // The sanctuary's boss countdown, its caps' top at world y 400, below the third row of top icons with
            // the hero on the line, which the camera still keeps 520 below the top.
            if (map.id() == 32154) assertTrue(frameY(map, map.bornY(), (int) SanctuaryChestVisual.TIMER_Y) >= 202
                    && map.bornY() * 0.8f >= 520);
            // The hero at the spawn, some 30 wide, right of the level gift panel (LevelAwardGeometry: x 373..517).
            float spawn = frameX(map, map.bornX(), map.bornX());
            assertTrue(map.id() + " spawn " + spawn, spawn >= 532 && spawn <= 970);
            // On a mine floor, from the spawn, the deposit heap drawn at 510 (MiningCrystalVisual: 301 high, its
            // picture to scale) shows right of the chat, and the way back (the gate picture, 24 either side) in it.
            if (WesternSpruceMine.contains(map.id())) {
                Pixmap heap = new Pixmap(Gdx.files.internal("map/west/mine/crystals/deposit-"
                        + new String[] {"green", "blue", "red"}[map.id() - WesternSpruceMine.FIRST] + ".png"));
                int first = heap.getWidth(), last = -1;
                for (int x = 0; x < heap.getWidth(); x++) {
                    for (int y = 0; y < heap.getHeight(); y++) {
                        if ((heap.getPixel(x, y) & 0xFF) != 0) { first = Math.min(first, x); last = x; }
                    }
                }
                float width = heap.getWidth() * 301 * 0.8f / heap.getHeight(), left = frameX(map, map.bornX(), 510) - width / 2;
                float from = left + first * width / heap.getWidth(), to = left + (last + 1) * width / heap.getWidth();
                float door = frameX(map, map.bornX(), map.signs().get(0).x());
                heap.dispose();
                assertTrue(map.id() + " heap " + from + " door " + door, from >= 366 && door - 24 >= from && door + 24 <= to);
            }
            for (RoadSign sign : map.signs()) {
                if (sign.side() == RoadSign.Side.TOP) continue; // the river ruins' portal
                for (int heroX : new int[] {map.bornX(), sign.x()}) {
                    int heroY = heroX == sign.x() ? sign.y() : map.bornY();
                    float x = frameX(map, heroX, sign.x()), foot = frameY(map, heroY, sign.y());
                    String at = map.id() + " sign " + sign.x() + " seen from " + heroX;
                    assertTrue(at, foot - 270 >= 202 && foot <= 528 && (x + 75 <= 1053 || x - 75 >= 1250));
                    if (heroX == sign.x()) assertTrue(at, x >= 400 && x <= 970);
                }
            }
        }
    }

    @Test
    public void theGrinderMarksAreTheSmallMarksFigureDecorSetsBesideTheName() {
        // The rank (x -18..18, its top 22 above the marks' top) and the camp left of it (x -38..-18, from the
        // marks' top), both under the health bar 28 above.
        TextureAtlasData marks = new TextureAtlasData(Gdx.files.internal("ui/figure_marks/figure_marks.atlas"),
                Gdx.files.internal("ui/figure_marks"), false);
        for (TextureAtlasData.Region region : marks.getRegions()) {
            if (region.name.startsWith("rank")) assertTrue(region.name, region.width <= 36 && region.height == 20);
            if (region.name.startsWith("camp-")) assertTrue(region.name, region.width <= 20 && region.height <= 28);
        }
    }

    @Test
    public void theGrinderFightersStandBelowItsTopPanelsAndAboveTheChat() {
        // A grinder map is one frame high, so its y is the frame's. A fighter's ring (16 high round its feet)
        // stays above the chat (frame y 430; the level gift panel and the function row lie lower still), its
        // marks and crown (some 146 above its feet) below the grinder's top panels (180).
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        for (int id : new int[] {GrinderPlan.MAP_ARENA, GrinderPlan.MAP_MEET_FIRST, GrinderPlan.MAP_MEET_SECOND}) {
            MapConfig map = data.map(id);
            assertTrue(id + " born", map.bornY() >= map.top() && map.bornY() <= map.bottom());
            assertTrue(id + " bottom", map.bottom() + 8 <= 430);
            assertTrue(id + " top", map.top() - 146 >= 180);
        }
    }

    @Test
    public void theNamaiFiguresLabelsStandClearOfTheTopIconsTheQuestListAndTheWyvernAndTheFishingWaterShows() {
        // With the camera of the test above: an elder's or a navigator's label, some 216 above its feet (75 and 35
        // either side), seen from the spawn lies below the third row of top icons (202) and off the quest list
        // (1053); with the hero on the line beside it, below the row too.
        JsonValue data = new JsonReader().parse(Gdx.files.internal("data/game-data.json"));
        JsonValue wyvern = null;
        for (JsonValue enemy = data.get("enemies").child; enemy != null; enemy = enemy.next) {
            if (enemy.getInt("avatar", 0) == NamaiWyvern.AVATAR) wyvern = enemy;
        }
        for (MapConfig map : JsonGlobalMaps.load().locationMaps()) {
            if (!wyvern.get("maps").toString().contains(Integer.toString(map.id()))) continue;
            for (MapNpc npc : new MapNpc[] {NamaiElder.onMap(map.id()), NamaiNavigator.onMap(map.id())}) {
                if (npc == null) continue;
                int half = NamaiElder.isElder(npc) ? 75 : 35;
                float x = frameX(map, map.bornX(), npc.x());
                String at = map.id() + " " + npc.name();
                assertTrue(at, frameY(map, map.bornY(), npc.y()) - 216 >= 202 && (x + half <= 1053 || x - half >= 1250));
                // A road sign's caption (75 either side) and the label stand apart.
                for (RoadSign sign : map.signs()) {
                    assertTrue(at + " sign " + sign.x(), Math.abs(sign.x() - npc.x()) * 0.8f >= 75 + half);
                }
            }
            // The wyvern's crystal line, some 370 above its feet, below the row with the hero on the line at the
            // walk area's right end, which is within the 75 of an attack of it.
            int dx = wyvern.getInt("x") - map.right(), dy = wyvern.getInt("dy");
            assertTrue(map.id() + " wyvern", frameY(map, map.bornY(), map.bornY() + dy) - 370 >= 202
                    && dx * dx + dy * dy <= 75 * 75);
        }
        // The harbor forge's board (ForgeMapObject: 155 wide, 165 over its foot), as the client joins its NPCs, off the
        // quest list (1053..1250, 150..378) wherever the hero walks, on the line or at the walk area's top.
        MapConfig harbor = JsonGlobalMaps.load().locationMaps().stream().filter(m -> m.id() == NamaiNavigator.HARBOR)
                .findFirst().orElseThrow();
        MapNpc forge = JsonGameData.load(JsonGlobalMaps.load()).npcsOnMap(harbor.id()).stream()
                .filter(NamaiForge::isForge).findFirst().orElseThrow();
        for (int heroX = harbor.left(); heroX <= harbor.right(); heroX += 10) {
            for (int heroY : new int[] {harbor.top(), harbor.bottom()}) {
                float x = frameX(harbor, heroX, forge.x()), foot = frameY(harbor, heroY, forge.y());
                assertTrue("forge, hero at " + heroX, x + 78 <= 1053 || x - 78 >= 1250 || foot - 165 >= 378);
            }
        }
        // With the hero at the forge, the elder's label is off the list too.
        assertTrue(frameX(harbor, forge.x(), NamaiElder.X) - 75 >= 1250);
        // The wyvern's picture, drawn centred on its feet, is clear where the hero stands to attack it (just left of
        // its feet, above them).
        Pixmap sleeper = region("spine/mob/namaiVivern/namaiVivern.atlas", "shape");
        assertEquals(0, sleeper.getPixel(sleeper.getWidth() / 2, sleeper.getHeight() * 3 / 4) & 0xFF);
        // The water of the fishing spot is drawn on its map's ground, where a click casts.
        FishingSpot spot = JsonFishingSpots.load(Gdx.files.internal(JsonFishingSpots.PATH)).get(0);
        MapConfig crossing = JsonGlobalMaps.load().locationMaps().stream().filter(m -> m.id() == spot.mapId)
                .findFirst().orElseThrow();
        Pixmap ground = new Pixmap(Gdx.files.internal("map/" + crossing.id() + "/bg.png"));
        int y = spot.approachY - 75, scaleX = crossing.width() / ground.getWidth(), scaleY = crossing.height() / ground.getHeight();
        assertTrue(spot.contains(spot.approachX, y));
        assertTrue(ground.getPixel(spot.approachX / scaleX, y / scaleY) != ground.getPixel(crossing.left() / scaleX, y / scaleY));
        ground.dispose();
        // No road sign's post (MapScene: 183 wide) takes a click on the water, which the scene tries before it.
        int[] water = spot.polygon();
        for (RoadSign sign : crossing.signs()) {
            assertTrue("sign " + sign.x(), sign.x() + 92 < Math.min(water[0], water[6]) || sign.x() - 92 > Math.max(water[2], water[4]));
        }
    }

    @Test
    public void theSanctuaryGolemStandsBelowTheLineClearOfTheHeroWhoStrikesItFromItsLeft() {
        // Placed dy from the spawn line (the stand-in), the golem stands below the walk area, within the 75 of an
        // attack of its edge on the line, its name and health (some 426 above its feet) below the second row of top
        // icons (132) with the hero on the line; drawn after him (MapScene sorts by y), centred on its feet, its
        // picture is clear where he and his labels stand, beside its feet and above them.
        JsonValue golem = null;
        for (JsonValue enemy = new JsonReader().parse(Gdx.files.internal("data/game-data.json")).get("enemies").child;
                enemy != null; enemy = enemy.next) {
            if (enemy.getInt("avatar", 0) == SleepingLocationBoss.OBSIDIAN) golem = enemy;
        }
        MapConfig hall = JsonGlobalMaps.parse(Gdx.files.internal("data/river-ruins-dungeon.json").readString())
                .locationMaps().stream().filter(m -> m.id() == SanctuaryChestState.MAP).findFirst().orElseThrow();
        int y = hall.bornY() + golem.getInt("dy", 0);
        assertTrue("golem at " + y, y > hall.bornY() && y - hall.bornY() <= 75
                && hall.walkable(golem.getInt("x"), hall.bornY()) && frameY(hall, hall.bornY(), y) - 426 >= 132);
        // With the hero at it, the hall's countdown after its fall (some 560 wide) ends left of the quest list.
        assertTrue(frameX(hall, golem.getInt("x"), (int) SanctuaryChestVisual.TIMER_X + 350) <= 1053);
        Pixmap body = region("spine/mob/obsidian-guardian/obsidian-guardian.atlas", "shape");
        assertEquals(0, body.getPixel(body.getWidth() * 3 / 10, body.getHeight() * 3 / 4) & 0xFF);
    }

    /** The frame x of a map x with the hero at heroX (MapCamera.scrollFor at MapScale.WESTERN). */
    private static float frameX(MapConfig map, int heroX, int x) {
        float max = map.width() * 0.8f - 1250;
        return x * 0.8f - Math.max(0, Math.min(heroX * 0.8f - 625, max));
    }

    /** The frame y, from the top, of a map y with the hero at heroY (MapCamera.scrollYFor). */
    private static float frameY(MapConfig map, int heroY, int y) {
        float max = map.height() * 0.8f - 650;
        return y * 0.8f - (max <= 0 ? max : Math.max(0, Math.min(heroY * 0.8f - 520, max)));
    }

    @Test
    public void theLayoutsOfTheStartWindowsHoldWhatTheirWindowsAsk() {
        UiLayout login = UiLayout.load(Gdx.files.internal("ui/login/layout.json"));
        for (String element : new String[] {"nameTxt", "passTxt", "loginBtn", "regBtn", "msgTxt"}) {
            assertTrue(element, login.has(element));
        }
        UiLayout servers = UiLayout.load(Gdx.files.internal("ui/server_list/layout.json"));
        // The server list steps its rows by rowStep; 0 would stack every server on one row.
        assertTrue(servers.rowStep() >= servers.height("row"));
        UiLayout hud = UiLayout.load(Gdx.files.internal("ui/main/layout.json"));
        for (String icon : new String[] {"partner", "bag", "skill", "friend", "sign", "newBook", "onlineGift"}) {
            assertTrue(icon, hud.hasSprite(icon));
        }
    }

    @Test
    public void theNamesTheHudComposesAtRunTimeAreShipped() {
        UiSkin ui = HeadlessUi.skin();
        HudEffects effects = new HudEffects(new UiAssets(new LocalAssets()), ui,
                HeadlessUi.stub(GameDataRepository.class), HeadlessUi.stub(HudEffects.Targets.class));
        effects.place(1250, 650);
        // Exp, gold, silver, fame and elements each play their out, fly and in strips, then land.
        for (int kind : new int[] {35, 37, 38, 39, 41}) effects.showMoney(kind);
        for (int frame = 0; frame < 72; frame++) effects.act(1f / 24f);
        assertEquals("only the bag flash is left", 1, effects.getChildren().size);
        // A mine dig and the stat gains: a head, "+" and one glyph per digit.
        effects.showCrystals(1234567890);
        effects.showGains(List.of(new StatGain(StatGain.ATTACK, 1), new StatGain(StatGain.DEFENCE, 2),
                new StatGain(StatGain.SPEED, 3), new StatGain(StatGain.BATTLE_RATING, 4)));
        // The quest list's toggle swaps its picture both ways.
        QuickTaskPanel quests = new QuickTaskPanel(ui, HeadlessUi.stub(MissionUseCase.class),
                HeadlessUi.stub(GameDataRepository.class), HeadlessUi.stub(TaskNavUseCase.class), () -> { });
        quests.setCollapsed(true);
        quests.setCollapsed(false);
    }

    @Test
    public void theStreetsShopsSwapInTheirHoverPicturesUnderTheMouse() {
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        List<StreetShop> shops = new ArrayList<>();
        for (StreetShopConfig config : data.streetShops()) {
            shops.add(new StreetShop(config.shopId(), "", "", "", 0, 0, 0, 0L));
        }
        int street = data.streetShops().get(0).streetId();
        StreetScreen screen = new StreetScreen(HeadlessUi.skin(), HeadlessUi.stub(StreetUseCase.class,
                "streetId", street, "info", new StreetInfo(street, shops)), HeadlessUi.stub(PartyUseCase.class),
                HeadlessUi.stub(BagUseCase.class), HeadlessUi.stub(LimitUseCase.class), data,
                HeadlessUi.stub(StreetScreen.Actions.class));
        Stage stage = HeadlessUi.stage();
        stage.addActor(screen);
        screen.refresh();
        // The mouse (pointer -1) enters each building: the stage of a PC start sends this event.
        for (StreetShopConfig config : data.streetShops()) {
            Vector2 at = screen.localToStageCoordinates(new Vector2(config.x() + 20, screen.getHeight() - config.y() - 30));
            Actor building = stage.hit(at.x, at.y, true);
            assertEquals(screen, building.getParent().getParent().getParent());
            InputEvent enter = new InputEvent();
            enter.setType(InputEvent.Type.enter);
            enter.setPointer(-1);
            enter.setStage(stage);
            building.fire(enter);
        }
    }

    @Test
    public void theHalloweenWindowCentredOnThePcScreenShowsItsCloseButton() {
        HalloweenWindow window = new HalloweenWindow(HeadlessUi.skin(), HeadlessUi.stub(HalloweenUseCase.class,
                "state", HalloweenState.NONE, "message", ""), null, null, null);
        window.center(1280, 720);
        Actor close = window.findActor(PackWindow.BUTTON_CLOSE);
        Vector2 low = close.localToStageCoordinates(new Vector2());
        Vector2 high = close.localToStageCoordinates(new Vector2(close.getWidth(), close.getHeight()));
        assertTrue(low + " " + high, low.x >= 0 && low.y >= 0 && high.x <= 1280 && high.y <= 720);
    }

    @Test
    public void theWindowsTablesHoldTheRowsTheirRulesAsk() {
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        // Expanding the bag from its first size buys the rest of the row, every cell priced.
        int init = data.limits().initBag();
        assertTrue(SlotPurchase.priced(data.slotPrices(0), init, SlotPurchase.expandTarget(init, 9)));
        // The training buttons' modes, the inn's first row both above and below, the magic shop of
        // the first fame step, the hall of fame, the achievement tree, the first top-up gift and the
        // welfare of the seeded level-3 guild.
        for (int mode : new int[] {2, 3, 4}) assertNotNull("recast " + mode, data.recastMode(mode));
        assertFalse(InnPlan.row(data.tavernOffers(), InnPlan.step(InnPlan.STEPS[0]), 0).isEmpty());
        assertFalse(InnPlan.row(data.tavernOffers(), InnPlan.step(InnPlan.STEPS[0]), 1).isEmpty());
        // Each row plays the card game of its ticket tier, one the inn has a button for (51-55).
        for (int step : InnPlan.STEPS) for (int page = 0; page < 2; page++) {
            int tier = InnPlan.tierOfRow(InnPlan.row(data.tavernOffers(), step, page));
            assertFalse("tier " + tier, InnMath.tierLetter(tier).isEmpty());
            assertNotNull("game " + tier, data.tavernGame(tier));
        }
        assertFalse(MagicShopShelf.shelf(data.magicShopOffers(),
                MagicShopShelf.allowedTier(data.fameSteps(), data.fameSteps().get(0).id())).isEmpty());
        assertFalse(data.famousMages().isEmpty());
        // A hired hall-of-fame mage is placed by its role id in the one byte the formation request writes;
        // its talent reads a name of its own, not its number.
        for (FamousMage mage : data.famousMages()) {
            ByteWriter position = new ByteWriter();
            new PartnerPositionRequest(mage.mage(), 1).encode(position);
            assertEquals(mage.mage(), new ByteReader(position.toByteArray()).readUnsignedByte());
            int talent = data.role(mage.mage()).talents()[0];
            assertFalse(data.skill(talent).name().contains(String.valueOf(talent)));
        }
        assertTrue(new AchievementTree(data.achievements()).firstRoot() != AchievementTree.NONE);
        assertNotNull(data.firstCashGift(0));
        assertNotNull(data.guildWelfarePack(3));
    }

    @Test
    public void theRowsOfTheFightMagicStudyKeyAndGuildBuffPanelsMeanWhatTheCodeReadsInThem() {
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        // The Боевой рейтинг panel's norm: one for each hero level, 1 to 100.
        assertTrue(data.fightPointNorm(1) > 0 && data.fightPointNorm(100) > data.fightPointNorm(1));
        // A magic study plate for each battle slot, named by its slot and raised on its own.
        Set<Integer> nodes = new HashSet<>();
        for (MagicPositionNode node : data.magicPositionNodes()) {
            assertTrue(nodes.add(node.node()));
            assertFalse(Formation.elementOf(node.position()).isEmpty());
            assertTrue(data.magicPositionStep(1).valueOf(node.position()) > 0);
        }
        // An exchange row names a key's stat as the key's tooltips do.
        for (StarKeyConfig key : data.starKeyShelf()) {
            assertEquals(ItemProperties.name(key.propertyId()), data.property(key.propertyId()).name());
        }
        // The HUD's guild buff row draws a buff's icon from the role atlas.
        for (int id = 0; id < 6; id++) {
            if (data.guildBuff(id) != null) region("icons/role.atlas", data.guildBuff(id).icon()).dispose();
        }
    }

    @Test
    public void theEffectsTheWindowsTheFightAndTheGrinderPlayByIdAreInTheDataWithTheirFrames() {
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        // A fighter's death, the win and defeat banners, the sakura's watering, the chapter's current point, the
        // loot spark, the bag's flash, the top icons' glow, the formation's cells and columns, then the grinder's.
        int[] ids = {10, 16, 17, 51, 54, 61, 62, 68, 100, 101, GrinderText.DEATH_EFFECT, GrinderText.INSPIRE_EFFECT,
                GrinderText.HEAL_EFFECT, GrinderText.HONOUR_EFFECT, GrinderText.SCORE_EFFECT, GrinderText.RANK_EFFECT[0],
                GrinderText.RANK_EFFECT[1], GrinderText.RANK_EFFECT[2], GrinderText.RANK_EFFECT[3]};
        for (int id : ids) {
            EffectConfig effect = data.effect(id);
            assertNotNull("effect " + id, effect);
            AvatarAtlas atlas = AvatarAtlas.load(effect.path());
            assertTrue("effect " + id, atlas.frameCount() > 0 && atlas.frameCount() == effect.frameCount());
            atlas.dispose();
        }
    }

    @Test
    public void theArtOfTheWorldMapTheWesternMapsAndTheNamaiForgeIsShipped() {
        // Pictures the code opens only if present: a missing one is skipped without a word.
        for (String path : new String[] {WorldMapWindow.TAB_BACKPLATE, ContinentEnemyInfoPanel.BACKGROUND,
                WaterHighlight.PATH}) {
            assertTrue(path, Gdx.files.internal(path).exists());
        }
        // The forge's strike loads, with a "forge" clip of the code's length, and ends.
        Stage stage = HeadlessUi.stage();
        NamaiForgeEffect forge = new NamaiForgeEffect(new LocalAssets());
        stage.addActor(forge);
        stage.act(0f);
        boolean[] done = {false};
        assertTrue("forge loaded", forge.play(() -> done[0] = true));
        for (int frame = 0; frame < 40; frame++) stage.act(1f / 24f);
        assertTrue(done[0]);
    }

    @Test
    public void aHeroArrivingAtAStationOrOnAModulesMapStandsRightOfTheChatAndItsGateAboveTheFunctionRow() {
        // MapScene shows such a map at 1 in the 1250 frame, its camera centred on the hero and clamped at the map's
        // ends: the hero, some 30 wide, right of the level gift panel beside the chat (x 373..517), left of the
        // function row. Besides the world map's stations: the boss lair, the guild hall and the siege's two maps.
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        List<Integer> ids = new ArrayList<>(List.of(1003, 10000, 60000, 60001));
        for (WorldMapPoint point : data.worldMapPoints()) ids.add(point.mapId());
        for (int id : ids) {
            MapConfig map = data.map(id);
            int spawn = map.bornX() - Math.max(0, Math.min(map.bornX() - 625, map.width() - 1250));
            assertTrue(map.id() + " spawn " + spawn, spawn >= 532 && spawn <= 970);
            // A drawn gate's portal (effect/gate: 60 wide, its foot on the gate's y) ends above the function row
            // (frame y 528), and where the camera never scrolls (the boss lair) it stands right of the chat (x 366)
            // and left of the boss's panels (880).
            if (!GateRules.drawn(map.gateX(0), map.gateY(0))) continue;
            assertTrue(id + " gate", map.gateY(0) <= 528
                    && (map.width() > 1250 || map.gateX(0) - 30 >= 366 && map.gateX(0) + 30 <= 880));
        }
    }

    @Test
    public void eachWorldMapStationsPlateCarriesItsMapsName() {
        // WorldMapWindow.addPlate draws a station as its icon alone: the name is the picture's white ink, as wide as
        // a word of the map's name's length, not an icon number.
        JsonGameData data = JsonGameData.load(JsonGlobalMaps.load());
        for (WorldMapPoint point : data.worldMapPoints()) {
            Pixmap plate = region("icons/map.atlas", String.valueOf(point.iconId()));
            int first = plate.getWidth(), last = -1;
            for (int x = 0; x < plate.getWidth(); x++) {
                for (int y = 0; y < plate.getHeight(); y++) {
                    if ((plate.getPixel(x, y) >>> 8 & 0xF0F0F0) == 0xF0F0F0) { first = Math.min(first, x); last = x; }
                }
            }
            assertTrue(point.mapId() + " " + (last - first), last - first > 6 * data.map(point.mapId()).name().length());
        }
    }

    @Test
    public void theRelicBagsGroundShowsItsCellsWhereThePanelPlacesThem() {
        // An empty cell draws nothing of its own: the ground shows where each of the bag's slots lies.
        Pixmap ground = region("ui/relicbag/relicbag.atlas", "bg");
        for (int slot = 0; slot < RelicBagPlan.SLOTS; slot++) {
            int x = Math.round(RelicPanelLayout.slotX(slot) * ground.getWidth() / RelicPanelLayout.PANEL_WIDTH);
            int top = Math.round((RelicPanelLayout.PANEL_HEIGHT - RelicPanelLayout.slotY(slot) - RelicPanelLayout.CELL)
                    * ground.getHeight() / RelicPanelLayout.PANEL_HEIGHT);
            assertTrue("slot " + slot, ground.getPixel(x + 20, top + 20) != ground.getPixel(x + 20, top - 3));
        }
    }

    @Test
    public void theFishingGaugesFrameAndTheTalentStudysSelectionLeaveWhatTheyFrameSeen() {
        // The timing gauge draws its frame over its track and green zone, TalentStudyWindow its "select" over the
        // chosen cell, icon included: each frame is clear inside its border.
        for (Pixmap frame : new Pixmap[] {region("ui/fishing/fishing.atlas", "timing-frame"),
                region("ui/talentStudy/talentStudy.atlas", "select")}) {
            assertTrue(frame.getWidth() + "x" + frame.getHeight(), (frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) & 0xFF) == 0);
        }
    }

    @Test
    public void theLoadingFigureStandsInTheLoadingScreensMiddleAboveItsCounter() {
        // LoadingScreen draws the canvas at x, y from the top-left of its 1250x650 screen; the counter's line
        // starts 276 from the top.
        LoadingFrames frames = new LoadingFrames();
        assertEquals(625, frames.x() + frames.width() / 2);
        assertTrue(frames.y() > 0 && frames.y() + frames.height() < 276);
        frames.dispose();
    }

    @Test
    public void placeholderPicturesDrawNoRegionNameAndTheGuideArrowPointsRightAsTheGuideTurnsIt() {
        // A picture that is no button is its fill and its border: no region name drawn over it; a Yao tab, on
        // which the code sets its caption, neither. A portrait or head is its shapes over a clear ground, no word.
        Pixmap card = region("ui/shop-redesign/shop-redesign.atlas", "card-c");
        Pixmap combo = region("ui/battle/battle.atlas", "comboWord");
        Pixmap tab = region("ui/yao/yao.atlas", "tab");
        Pixmap[] pictures = {card, combo, tab, new Pixmap(Gdx.files.internal("head/role1.png")),
                new Pixmap(Gdx.files.internal("portrait/npc/sheet.png")), new Pixmap(Gdx.files.internal("animation/npc_shop_photo/sheet.png"))};
        for (int i = 0; i < pictures.length; i++) {
            Set<Integer> colours = new HashSet<>();
            for (int x = 0; x < pictures[i].getWidth(); x++) {
                for (int y = 0; y < pictures[i].getHeight(); y++) colours.add(pictures[i].getPixel(x, y));
            }
            assertTrue(i + " " + colours, colours.size() <= (i < 4 ? 2 : 3)); // a figure: clear ground, head, body
        }
        // GuideGeometry turns the arrow from pointing right: its tip is at the middle of the right edge.
        Pixmap arrow = region("ui/skin/game.atlas", "arrow");
        int w = arrow.getWidth(), h = arrow.getHeight();
        assertTrue((arrow.getPixel(w * 5 / 6, h / 2) & 0xFF) > 0);
        assertEquals(0, arrow.getPixel(w / 2, h - 2) & 0xFF);
    }

    private static Pixmap region(String atlas, String name) {
        TextureAtlasData data = new TextureAtlasData(Gdx.files.internal(atlas), Gdx.files.internal(atlas).parent(), false);
        for (TextureAtlasData.Region region : data.getRegions()) {
            if (!region.name.equals(name)) continue;
            Pixmap page = new Pixmap(region.page.textureFile);
            Pixmap picture = new Pixmap(region.width, region.height, Pixmap.Format.RGBA8888);
            picture.drawPixmap(page, 0, 0, region.left, region.top, region.width, region.height);
            page.dispose();
            return picture;
        }
        throw new AssertionError(name);
    }
}
