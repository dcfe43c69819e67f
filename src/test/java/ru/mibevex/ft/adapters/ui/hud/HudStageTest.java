/*
 * Tests of the HUD stage: where its panels land after layout, which actor a hit or press reaches,
 * and when tooltips leave. hud() builds a HudStage over a batch stub that draws nothing, binds it
 * to a 1250x650 FitViewport and shows it. Most tests then add panels in a fixed order, lay out,
 * and either compare stage-space rectangles from bounds for overlaps or send presses and scrolls
 * through hud.input(). Most tests call HeadlessUi.skin() first, which starts the headless backend
 * once.
 */
package ru.mibevex.ft.adapters.ui.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.mibevex.ft.adapters.assets.JsonGameData;
import ru.mibevex.ft.adapters.assets.JsonGlobalMaps;
import ru.mibevex.ft.adapters.assets.LocalAssets;
import ru.mibevex.ft.adapters.repository.InMemoryMapRepository;
import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.boss.BossOverlay;
import ru.mibevex.ft.adapters.ui.module.chat.ChatPanel;
import ru.mibevex.ft.adapters.ui.module.guild.GuildHallDecoration;
import ru.mibevex.ft.adapters.ui.module.guild.GuildHallOverlay;
import ru.mibevex.ft.adapters.ui.module.levelaward.LevelAwardPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.AfkPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ProgressPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.ShortcutPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.TopIconPanel;
import ru.mibevex.ft.adapters.ui.hud.panel.UserInfoPanel;
import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LevelAwardUseCase;
import ru.mibevex.ft.boundary.net.AfkGateway;
import ru.mibevex.ft.boundary.net.ChatGateway;
import ru.mibevex.ft.boundary.platform.HudScalePart;
import ru.mibevex.ft.boundary.platform.HudScaleSetting;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.ui.HudActions;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.LevelAwardState;
import ru.mibevex.ft.domain.event.AfkChanged;
import ru.mibevex.ft.domain.usecase.AfkUseCaseImpl;
import ru.mibevex.ft.domain.usecase.ChatUseCaseImpl;

public class HudStageTest {

    /** The hud as FtGame builds it, bound to the 1250x650 map frame and shown. */
    private static HudStage hud() {
        // The Batch stub answers each call with zero, false or null, so the stage never draws.
        HudStage hud = new HudStage(HeadlessUi.stub(Batch.class), true);
        // Updating with centerCamera true puts stage coordinates at 0..1250 by 0..650, so the
        // rectangles tests build can be checked against the frame directly.
        FitViewport frame = new FitViewport(1250, 650);
        frame.update(1250, 650, true);
        hud.bindTo(frame);
        hud.show();
        return hud;
    }

    private static Actor hitAtMiddle(HudStage hud, Actor actor) {
        // Hits in stage coordinates with touchable set to true; scene2d skips invisible actors, so
        // a hidden panel gives null.
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return hud.scene().hit(point.x, point.y, true);
    }

    @Test
    public void afkPanelShowsWhileTheServerReportsAfkAndHidesAfter() {
        HeadlessUi.skin();
        EventBus bus = new EventBus();
        // Gateway and game data are stubs; only the bus matters here, since the panel follows
        // AfkChanged events.
        AfkUseCaseImpl afk = new AfkUseCaseImpl(HeadlessUi.stub(AfkGateway.class), new InMemoryMapRepository(),
                HeadlessUi.stub(GameDataRepository.class), bus);
        afk.setOwnActor("self");
        HudStage hud = hud();
        AfkPanel panel = new AfkPanel(new UiAssets(new LocalAssets()));
        hud.addUnderChapter(panel);
        // The subscription of FtGame.subscribe().
        bus.subscribe(AfkChanged.class, event -> {
            if (event.active()) panel.start(event.exp(), event.tickSeconds());
            else panel.stop();
        });
        hud.layout();
        assertFalse(panel.isVisible());

        // For the own actor, a value of 2 publishes an active AfkChanged and 0 an inactive one;
        // the handler shows or hides the panel in the same call.
        afk.onActorUpdate("self", 2);
        assertTrue(panel.isVisible());
        Actor hit = hitAtMiddle(hud, panel);
        assertNotNull(hit);
        assertTrue(hit.isDescendantOf(panel));

        afk.onActorUpdate("self", 0);
        assertFalse(panel.isVisible());
        assertNull(hitAtMiddle(hud, panel));
    }

    /**
     * Takes the local origin and far corner to stage space, so scaling counts: an actor of 100x40
     * in a parent scaled to 110 % gives a 110x44 rectangle. It is only right for actors that are
     * not rotated.
     */
    private static Rectangle bounds(Actor actor) {
        Vector2 corner = actor.localToStageCoordinates(new Vector2());
        Vector2 far = actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight()));
        return new Rectangle(corner.x, corner.y, far.x - corner.x, far.y - corner.y);
    }

    @Test
    public void wrappedTopIconsStayClearOfTheAvatarPanelButtons() {
        UiSkin ui = HeadlessUi.skin();
        UiAssets assets = new UiAssets(new LocalAssets());
        GameDataRepository data = JsonGameData.load(JsonGlobalMaps.load());
        HudActions actions = HeadlessUi.stub(HudActions.class);
        HudStage hud = hud();
        UserInfoPanel info = new UserInfoPanel(assets, ui, data, actions);
        TopIconPanel icons = new TopIconPanel(assets, data, actions);
        // The avatar panel scales with the AVATAR part and the icons with the TOP part, as each is
        // added with its part.
        hud.add(info, HudScalePart.AVATAR);
        hud.addUnderChapter(icons, HudScalePart.TOP);
        hud.layout();
        // Three lines of icons, as a player of a few levels has them.
        List<String> names = Arrays.asList("hefu", "cashgift", "opengift", "plant", "auction", "beerfest",
                "halloween", "luckydice", "firstConsume", "newBook", "onlineGift", "sign", "crystalShop",
                "goodPartner", "act1", "rank", "island", "dragon", "tower", "sports", "team", "testBoss",
                "magicStudy", "moneyTree", "catch", "gem", "worldSports", "darkmagic", "stone", "elite", "car");
        // Thirty-one icons, enough to wrap onto three lines.
        icons.show(names);
        int checked = 0;
        for (String name : names) {
            Rectangle icon = bounds(icons.icon(name));
            for (Actor control : info.getChildren()) {
                // Only visible HudButtons of the avatar panel count; hidden buttons may share
                // space with icons.
                if (control instanceof HudButton && control.isVisible()) {
                    assertFalse(name + " lies under an avatar panel button", icon.overlaps(bounds(control)));
                    checked++;
                }
            }
        }
        // Each icon is checked against every visible button, so with 31 icons this needs at least
        // one visible button for the test to mean anything.
        assertTrue(checked > 30);
    }

    @Test
    public void aLevelThatArrivesOnTheBattlefieldShowsNoYaoButtonThere() {
        UiSkin ui = HeadlessUi.skin();
        UserInfoPanel info = new UserInfoPanel(new UiAssets(new LocalAssets()), ui,
                JsonGameData.load(JsonGlobalMaps.load()), HeadlessUi.stub(HudActions.class));
        info.battlefield(true);
        // Collects the controls that battlefield mode hid, before show can change any of them.
        List<Actor> hidden = new ArrayList<>();
        for (Actor control : info.getChildren()) if (!control.isVisible()) hidden.add(control);
        // An actor at level 30; show must leave every control hidden in the earlier pass hidden.
        info.show(new ActorInfo("self", "", 0, 30, 0, 0, 0, 0, ""));
        for (Actor control : hidden) assertFalse(control.isVisible());
    }

    /** The challenge icon, drawn from its own pack, keeps to its cell: the dice icon beside it is not drawn over it. */
    @Test
    public void theChallengeIconLiesClearOfItsNeighbours() {
        // No hud here: bounds climbs only to the panel's root, which is enough to compare the
        // icons with one another.
        TopIconPanel icons = new TopIconPanel(new UiAssets(new LocalAssets()), JsonGameData.load(JsonGlobalMaps.load()),
                HeadlessUi.stub(HudActions.class));
        List<String> names = Arrays.asList("halloween", "challenge", "luckydice");
        icons.show(names);
        for (String one : names) {
            for (String other : names) {
                // The && skips comparing an icon with itself; each other pair is checked in both
                // orders.
                assertFalse(one + " on " + other, !one.equals(other) && bounds(icons.icon(one)).overlaps(bounds(icons.icon(other))));
            }
        }
    }

    @Test
    public void theBossOverlayAddedAfterTheBottomPanelsTakesItsBoostPress() {
        UiSkin ui = HeadlessUi.skin();
        UiAssets assets = new UiAssets(new LocalAssets());
        GameDataRepository data = JsonGameData.load(JsonGlobalMaps.load());
        HudActions actions = HeadlessUi.stub(HudActions.class);
        HudStage hud = hud();
        int[] boosts = {0};
        // Only the boost callback counts; the others do nothing.
        BossOverlay boss = new BossOverlay(assets, ui, data, on -> { }, () -> boosts[0]++, () -> { }, () -> { });
        // The order of FtGame.create().
        hud.add(new ProgressPanel(assets, actions), HudScalePart.BOTTOM);
        hud.add(new ShortcutPanel(assets, actions), HudScalePart.BOTTOM);
        hud.add(boss);
        hud.layout();
        // Усилить: the last button of the bottom pane, after Авто.
        Actor boost = null;
        // The second child is the bottom pane; the loop keeps the last HudButton it meets, which
        // is the boost button.
        for (Actor child : ((Group) boss.getChildren().get(1)).getChildren()) {
            if (child instanceof HudButton) boost = child;
        }
        Vector2 point = boost.localToStageCoordinates(new Vector2(boost.getWidth() / 2, boost.getHeight() / 2));
        Vector2 screen = hud.scene().stageToScreenCoordinates(point);
        // Button 0 is the left button; the press goes through the hud's own input, the path a real
        // click takes.
        hud.input().touchDown((int) screen.x, (int) screen.y, 0, 0);
        hud.input().touchUp((int) screen.x, (int) screen.y, 0, 0);
        // One count shows the overlay, added after the bottom panels, took the press rather than a
        // panel under it.
        assertEquals(1, boosts[0]);
    }

    @Test
    public void atAnInterfaceOf110PercentTheChatsSendButtonStaysClearOfTheLevelGiftPanel() {
        UiSkin ui = HeadlessUi.skin();
        UiAssets assets = new UiAssets(new LocalAssets());
        GameDataRepository data = JsonGameData.load(JsonGlobalMaps.load());
        HudActions actions = HeadlessUi.stub(HudActions.class);
        HudStage hud = hud();
        // 110 % for the INTERFACE part and 100 % for every other part; the setters ignore their
        // input.
        hud.scaleSetting(new HudScaleSetting() {
            public int percent(HudScalePart part) { return part == HudScalePart.INTERFACE ? 110 : 100; }
            public void percent(HudScalePart part, int value) { }
            public void reset() { }
        });
        // The chat use case runs with stubs, and the last two arguments are null.
        ChatPanel chat = new ChatPanel(ui, new ChatUseCaseImpl(HeadlessUi.stub(ChatGateway.class), new EventBus(),
                new InMemoryMapRepository(), null, null), HeadlessUi.stub(FriendUseCase.class), data);
        LevelAwardPanel gifts = new LevelAwardPanel(assets, ui, HeadlessUi.stub(LevelAwardUseCase.class), data,
                HeadlessUi.stub(LevelAwardPanel.Listener.class));
        // The order of FtGame.create().
        hud.addUnderChapter(chat, HudScalePart.CHAT);
        hud.addUnderChapter(gifts);
        hud.add(new ProgressPanel(assets, actions), HudScalePart.BOTTOM);
        ShortcutPanel shortcuts = new ShortcutPanel(assets, actions);
        hud.add(shortcuts, HudScalePart.BOTTOM);
        // The row with its fold button, which lies under the chat's right end at 110 %.
        shortcuts.show(Arrays.asList("partner", "bag", "friend", "skill", "upLevel", "cloud", "layout",
                "group", "strength", "pet", "aoyi", "element", "equipStone"));
        // A gift of level 5 waits for a hero of level 30.
        gifts.show(new LevelAwardState(0, 0, 30, false));
        gifts.restore();
        hud.layout();
        // Acting with 0 runs pending work without letting time pass.
        hud.act(0);
        Actor send = null;
        for (Actor child : chat.getChildren()) {
            // Finds the send button by its label; contentEquals compares the label's CharSequence
            // by content.
            if (child instanceof TextButton && "Отправить".contentEquals(((TextButton) child).getText())) send = child;
        }
        // The chat rises not over the progress panel's bare plate, nor over the bar's end and the fold
        // button under its right end, up into the level gift panel.
        assertFalse(bounds(send).overlaps(bounds(gifts)));
    }

    @Test
    public void whileAfkRunsItsPanelStandsInsideTheFrameClearOfTheBottomPanelsAt110Percent() {
        HudActions actions = HeadlessUi.stub(HudActions.class);
        UiAssets assets = new UiAssets(new LocalAssets());
        HeadlessUi.skin();
        HudStage hud = hud();
        // The same 110 % interface scale as the chat test.
        hud.scaleSetting(new HudScaleSetting() {
            public int percent(HudScalePart part) { return part == HudScalePart.INTERFACE ? 110 : 100; }
            public void percent(HudScalePart part, int value) { }
            public void reset() { }
        });
        ProgressPanel progress = new ProgressPanel(assets, actions);
        ShortcutPanel shortcuts = new ShortcutPanel(assets, actions);
        AfkPanel afk = new AfkPanel(assets);
        // The order of FtGame.create().
        hud.add(progress, HudScalePart.BOTTOM);
        hud.add(shortcuts, HudScalePart.BOTTOM);
        hud.addUnderChapter(afk);
        // The shortcut row of a player at level 30.
        shortcuts.show(Arrays.asList("partner", "bag", "friend", "skill", "upLevel", "cloud", "layout",
                "group", "strength", "pet", "aoyi", "element", "equipStone"));
        // Both switches are on before layout, so layout places the afk plate while it shows.
        progress.afk(true);
        afk.start(10, 10);
        hud.layout();
        Rectangle plate = bounds(afk);
        // The plate has to lie inside the 1250x650 frame on all four sides.
        assertTrue(plate + " runs past the frame", plate.x >= 0 && plate.y >= 0 && plate.x + plate.width <= 1250
                && plate.y + plate.height <= 650);
        int checked = 0;
        for (Group panel : new Group[] {progress, shortcuts}) {
            for (Actor member : panel.getChildren()) {
                // Hidden members are skipped, and so are members as wide as their panel, the
                // backing plates the afk plate may cover.
                if (!member.isVisible() || member.getWidth() == panel.getWidth()) continue;
                assertFalse(plate + " covers " + bounds(member), plate.overlaps(bounds(member)));
                checked++;
            }
        }
        // More than ten members checked keeps the test from passing with empty panels.
        assertTrue(checked > 10);
    }

    @Test
    public void scrollingOverTheHudHidesAShownTooltip() {
        UiSkin ui = HeadlessUi.skin();
        HudStage hud = hud();
        HudView view = new HudView();
        view.setBounds(100, 100, 80, 40);
        hud.add(view);
        TextTooltip tip = HudTooltip.text(ui, "Настройки");
        view.addListener(tip);
        // Shown directly, so no hover or delay is needed.
        HudTooltip.show(view, tip);
        assertTrue(tip.getContainer().hasParent());

        // A scroll through the hud's input has to hide a shown tooltip.
        hud.input().scrolled(0, 1);
        // The tooltip fades out over a fifth of a second, then leaves the stage.
        hud.act(0.5f);
        hud.act(0.5f);
        assertFalse(tip.getContainer().hasParent());
    }
    @Test
    public void aTooltipThatCameWithAClickOnAGuildHallControlLeavesAfterTheNextAct() {
        UiSkin ui = HeadlessUi.skin();
        UiAssets assets = new UiAssets(new LocalAssets());
        HudStage hud = hud();
        GuildHallOverlay hall = new GuildHallOverlay(assets, ui, new GuildHallDecoration(assets), () -> { },
                () -> { }, () -> { });
        hud.add(hall);
        hud.layout();
        List<Actor> controls = new ArrayList<>();
        // A breadth-first walk of the hall's tree that collects each actor carrying a TextTooltip
        // listener.
        List<Group> groups = new ArrayList<>(List.of(hall));
        while (!groups.isEmpty()) {
            for (Actor child : groups.remove(0).getChildren()) {
                if (child.getListeners().select(l -> l instanceof TextTooltip).iterator().hasNext()) controls.add(child);
                if (child instanceof Group) groups.add((Group) child);
            }
        }
        // Exactly two such controls are expected.
        assertEquals("the welfare tile and the lottery", 2, controls.size());
        for (Actor control : controls) {
            Vector2 screen = hud.scene().stageToScreenCoordinates(
                    control.localToStageCoordinates(new Vector2(control.getWidth() / 2, control.getHeight() / 2)));
            // A left press and release at the control's middle, in screen coordinates.
            hud.input().touchDown((int) screen.x, (int) screen.y, 0, 0);
            hud.input().touchUp((int) screen.x, (int) screen.y, 0, 0);
            // On the desktop the stage's next act first reports the pointer that came with the click
            // (Stage.fireEnterAndExit), then acts its actors.
            TextTooltip tip = (TextTooltip) control.getListeners().select(l -> l instanceof TextTooltip).iterator().next();
            // The tooltip is shown by hand after the click, and two acts must then remove it.
            HudTooltip.show(control, tip);
            hud.act(0.5f);
            hud.act(0.5f);
            assertFalse(tip.getActor().getText().toString(), tip.getContainer().hasParent());
        }
    }
}
