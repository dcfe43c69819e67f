/*
 * Builds a window for arranging partners into three teams and challenging a rival, then keeps it
 * in step with data pushed in through its public show methods. showTeams and showParty both run
 * refresh, which redraws the own-team tabs, the nodes, the stat captions and bars, the roster, the
 * card and the hint; showEnemy redraws the enemy row, and showTarget and showMagicPositions update
 * the hint and the plaques. Drag sources on the roster and on each node carry a Cargo payload to
 * one drop target covering the whole window. That target reports placements to the use case
 * instead of editing teams here, so the window only changes after showTeams is called again. The
 * card shows either one partner or one enemy position, never both, through the picked and
 * pickedEnemyPosition fields.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.layout.Formation;
import ru.mibevex.ft.adapters.ui.module.party.PartnerCell;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GmgOpponent;
import ru.mibevex.ft.domain.entity.GmgOpponentMember;
import ru.mibevex.ft.domain.entity.GmgRival;
import ru.mibevex.ft.domain.entity.GmgTeamMember;
import ru.mibevex.ft.domain.entity.GmgTeamSlot;
import ru.mibevex.ft.domain.entity.GmgTeams;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.service.GmgPlan;

/**
 * Your three teams.
 *
 * <p>Drag a partner from the roster or from another node and drop it on a node to place it
 * there; drop a placed partner on the roster to take it off the team. The enemy row shows the
 * opponent's teams, and the fight button challenges the rival.
 */
public final class GmgTeamsWindow extends PackWindow {

    /**
     * Image pack handed to the base window and used by every picture, bar, tab and button lookup
     * in this window.
     */
    private static final String PACK = "worldSports";

    /** Your three teams and their tabs. */
    private static final int SLOTS = 3;

    /** Mages in a full team. */
    private static final int TEAM_SIZE = 5;

    /** Own-team slot tabs, and the enemy-team slot tabs. */
    private static final String[] OWN_TABS = {"no1Btn", "no2Btn", "no3Btn"};
    /**
     * Both tab arrays are indexed by team number from 0 to SLOTS - 1, and the constructor reads
     * them for each tab below SLOTS, so each must hold at least SLOTS names.
     */
    private static final String[] ENEMY_TABS = {"tab1Btn", "tab2Btn", "tab3Btn"};

    /** The team's stat bars and their value captions. */
    private static final String[] BARS =
            {"barAtk", "barDef", "barSpeed", "barHit", "barHp"};
    /**
     * Parallel to BARS: entry i is the caption over bar i. setBar's indices 0 to 4 follow the
     * order attack, defence, speed, hit, health.
     */
    private static final String[] BAR_LABELS =
            {"barTxtAtk", "barTxtDef", "barTxtSpeed", "barTxtHit", "barTxtHp"};

    /**
     * Never null. showTeams swaps a null argument for an empty GmgTeams, so refresh and the drag
     * sources can call slot and slotOf without checks.
     */
    private GmgTeams teams = new GmgTeams();
    private List<Partner> partners = new ArrayList<>();
    /**
     * Stays null until showEnemy gets an opponent. While null, every enemy cell is shown empty and
     * any picked enemy card is cleared.
     */
    private GmgOpponent opponent;
    /**
     * Index of the own team on screen, from 0 to SLOTS - 1. place sends it with each placement, so
     * drops always go to the team whose tab is checked.
     */
    private int slot;
    private int enemySlot;
    /**
     * Rival named in the hint. While it is null, the hint shows how full the selected team is.
     */
    private GmgRival target;

    /**
     * Seconds left before the fight button answers again. startFight sets it and act counts it
     * down to zero.
     */
    private float gate;

    private final GmgUseCase gmg;
    private final GameDataRepository gameData;

    private final GlowLabel totalValue;
    private final GlowLabel hint;

    private final GlowLabel pickedName;
    private final GlowLabel pickedLevel;
    private final GlowLabel pickedJob;
    private final GlowLabel pickedValue;
    private final GlowLabel attack;
    private final GlowLabel defence;
    private final GlowLabel speed;
    private final GlowLabel hit;
    private final GlowLabel health;

    private final Table roster = new Table();
    private final List<GmgTeamNode> nodes = new ArrayList<>();
    private final List<GmgEnemyCell> enemies = new ArrayList<>();

    /** Each stat's fill bar with its value over it, and that bar's full width. */
    private final List<Image> bars = new ArrayList<>();
    private final List<GlowLabel> barTexts = new ArrayList<>();
    /** The slots' plaques, in the order of GmgPlan.POSITIONS: the magic study level and its bonus. */
    private final List<GlowLabel> plaqueLevels = new ArrayList<>();
    private final List<GlowLabel> plaqueStats = new ArrayList<>();
    /**
     * Full bar widths, read once from the layout before any bar is resized. setBar scales from
     * these, not from the bar's current width.
     */
    private final List<Float> barWidths = new ArrayList<>();

    /** The own team's slot tabs, and the tabs over the enemy row. */
    private final List<PackButton> ownTabs = new ArrayList<>();
    private final List<PackButton> enemyTabs = new ArrayList<>();

    /**
     * Holds at most one portrait image, sized to the group. showPortrait and showPicked empty it
     * before each change.
     */
    private final Group portrait = new Group();

    /**
     * Width of one roster row: the roster area minus its scroll bar, so rows never sit under the
     * bar.
     */
    private float rowWidth;

    /**
     * The node lit during a drag. highlight and clearHighlight keep at most one node lit at a
     * time.
     */
    private GmgTeamNode hovered;

    /** The partner shown on the card, or the enemy position shown instead ({@code 0} for none). */
    private Partner picked;
    /**
     * When this is non-zero, picked is null and the card shows that enemy position of the selected
     * enemy team.
     */
    private int pickedEnemyPosition;

    public GmgTeamsWindow(UiSkin ui, GmgUseCase gmg, GameDataRepository gameData, DragAndDrop drag,
            Runnable onClose) {
        super(ui, PACK, onClose);
        this.gmg = gmg;
        this.gameData = gameData;
        // The backdrop pictures are added first because scene2d draws children in the order they
        // were added, so everything added later draws over them.
        picture("circleBg");
        picture("circle", "circle-0");
        picture("enemyStrip");
        addClose(getWidth() - 50, 12);

        // One node picture and one plaque per position, taken in GmgPlan.POSITIONS order. This
        // order is what lets showMagicPositions find each plaque by index.
        for (var position : GmgPlan.POSITIONS) {
            picture("p" + position + "Mc", "node");
            plaque(ui, position);
        }

        // Each bar is stored with its full layout width and its caption under the same index, so
        // setBar can address all three by one number.
        for (var i = 0; i < BARS.length; i++) {
            var bar = new Image(ui.image(PACK, BARS[i]));
            bar.setTouchable(Touchable.disabled);
            place(bar, BARS[i]);
            bars.add(bar);
            barWidths.add(layout.width(BARS[i]));
            barTexts.add(label(BAR_LABELS[i], Align.center));
        }

        totalValue = label("totalFightTxt", Align.left);
        hint = label("canFightPatTxt", Align.right);
        // The hint can name a rival of any length, so overlong text is cut with an ellipsis
        // instead of running past its area.
        hint.setEllipsis(true);

        pickedName = label("nameTxt", Align.center);
        pickedLevel = label("lvTxt", Align.center);
        pickedJob = label("jobTxt", Align.center);
        pickedValue = label("fightTxt", Align.center);

        attack = label("attTxt", Align.center);
        defence = label("defTxt", Align.center);
        speed = label("speedTxt", Align.center);
        hit = label("hitTxt", Align.center);
        health = label("hpTxt", Align.center);

        // The portrait ignores touches so taps and drags reach the actors beneath it.
        portrait.setTouchable(Touchable.disabled);
        put(portrait, layout.x("portrait"), flashTop("portrait"),
                layout.width("portrait"), layout.height("portrait"));

        for (var tab = 0; tab < SLOTS; tab++) {
            // The loop variable changes on every pass, so a final copy is taken for the tab
            // lambdas to capture.
            final var team = tab;
            var own = new PackButton(ui, PACK, layout, OWN_TABS[tab], true,
                    () -> selectSlot(team));
            ownTabs.add(own);
            addActor(own);

            var enemy = new PackButton(ui, PACK, layout, ENEMY_TABS[tab], true,
                    () -> selectEnemySlot(team));
            enemyTabs.add(enemy);
            addActor(enemy);
        }

        // One cell per enemy position, placed at that position's layout element at a fixed 56 by
        // 56. The cells are kept in ENEMY_POSITIONS order, which showEnemy relies on.
        for (var i = 0; i < GmgPlan.ENEMY_POSITIONS.length; i++) {
            var cell = new GmgEnemyCell(ui, gameData);
            put(cell, layout.x("enemy" + GmgPlan.ENEMY_POSITIONS[i]),
                    flashTop("enemy" + GmgPlan.ENEMY_POSITIONS[i]), 56, 56);
            enemies.add(cell);
            cell.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent e, float x, float y, int p, int b) {
                    // only the primary mouse button; touches always pass
                    if (p == 0 && b != 0) {
                        return false;
                    }
                    // An empty cell returns false, so the touch stays unhandled and does not
                    // replace the card.
                    var member = cell.member();
                    if (member == null) {
                        return false;
                    }
                    pickEnemy(member);
                    return true;
                }
            });
        }

        addActor(new PackButton(ui, PACK, layout, "startFightBtn", false, this::startFight));

        // Roster, then nodes, then the drop target. The target covers the whole window and is
        // registered after every source exists.
        addRoster(ui, drag);
        addNodes(ui, drag);
        addTarget(drag);
    }

    /** The level and shown stat of the node at {@code position}. */
    private void plaque(UiSkin ui, int position) {
        // Each plaque's caption offsets come from the shared node sprite and are added to this
        // position's own element, so all plaques share one layout.
        var element = "p" + position + "Mc";
        var node = layout.sprite("node");
        // Plaque captions start with zero values, until showMagicPositions.
        plaqueLevels.add(addPlaqueLabel(ui, node.label("lvTxt"), element, "Ур. 0"));
        plaqueStats.add(addPlaqueLabel(ui, node.label("propertyTxt"),
                element, Formation.statOf(position) + ": 0"));
    }

    /** The magic study's levels by node: each slot's plaque reads its level and bonus, as the formation window's do. */
    public void showMagicPositions(Map<Integer, Integer> levels) {
        // Index i matches the plaque lists because plaque was called in the same POSITIONS order.
        // Formation turns the study levels into the level and bonus shown for each position.
        for (var i = 0; i < GmgPlan.POSITIONS.length; i++) {
            var position = GmgPlan.POSITIONS[i];
            plaqueLevels.get(i).setText("Ур. " + Formation.magicLevel(gameData, levels, position));
            plaqueStats.get(i).setText(Formation.statOf(position) + ": " + Formation.magicBonus(gameData, levels, position));
        }
    }

    /** A caption over a node plaque, placed relative to the plaque's element. */
    private GlowLabel addPlaqueLabel(UiSkin ui, UiLayout.Label spec, String element, String text) {
        // The spec's x and y are offsets from the element's corner, so the caption follows its
        // plaque wherever the layout puts it.
        var caption = new GlowLabel(text, ui.skin(), "default");
        caption.setAlignment(Align.center);
        caption.setBounds(layout.x(element) + spec.x(), layout.y(element) + spec.y(),
                spec.width(), spec.height());
        caption.setColor(spec.color());
        caption.setTouchable(Touchable.disabled);
        addActor(caption);
        return caption;
    }

    private void picture(String element) {
        picture(element, element);
    }

    /**
     * Uses the layout element for bounds and a possibly different pack region for the texture, so
     * one region, such as "node", can be drawn at many places.
     */
    private void picture(String element, String region) {
        var image = new Image(ui.image(PACK, region));
        image.setBounds(layout.x(element), layout.y(element),
                layout.width(element), layout.height(element));
        image.setTouchable(Touchable.disabled);
        addActor(image);
    }

    /**
     * Turns the layout's y, which is already scene2d's bottom-up y, back into the y measured down
     * from the window's top that put takes. For example, with a window 400 high, an element at y
     * 310 that is 60 high gets 30.
     */
    private float flashTop(String element) {
        return getHeight() - layout.y(element) - layout.height(element);
    }

    /**
     * Captions start empty and are filled by refresh, showPicked or showEnemyCard.
     */
    private GlowLabel label(String element, int align) {
        var label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(align);
        label.setTouchable(Touchable.disabled);
        place(label, element);
        return label;
    }

    /** The party roster; partners not yet on any team can be dragged out of it. */
    private void addRoster(UiSkin ui, DragAndDrop drag) {
        // Scrolling is limited to the vertical, and flick scrolling is off, so pressing and moving
        // on a row starts a drag instead of scrolling the list.
        var pane = new ScrollPane(roster, ui.skin(), "bare");
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, false);
        pane.setScrollingDisabled(true, false);
        pane.setFlickScroll(false);
        roster.top().left();
        // With a roster 300 wide and a scroll bar 12 wide, rows get 288. The clamp keeps a
        // too-narrow roster at 0 instead of a negative width.
        rowWidth = Math.max(layout.width("roster") - ui.scrollBarWidth("bare"), 0);
        put(pane, layout.x("roster"), flashTop("roster"),
                layout.width("roster"), layout.height("roster"));
        drag.addSource(new DragAndDrop.Source(roster) {
            @Override
            public DragAndDrop.Payload dragStart(InputEvent e, float x, float y, int p) {
                var partner = partnerAt(x, y);
                // Only partners on no team can leave the roster; slotOf below zero means
                // unassigned. Position 0 in the payload marks a drag that started in the roster.
                if (partner != null && teams.slotOf(partner.roleId()) < 0) {
                    return payload(partner, 0);
                }
                return null;
            }

            @Override
            public void dragStop(InputEvent e, float x, float y, int p, DragAndDrop.Payload payload,
                    DragAndDrop.Target target) {
                // Called whether or not the drop landed, so no node stays lit after a cancelled
                // drag.
                clearHighlight();
            }
        });
    }

    /** Team nodes show their occupant when tapped and can be dragged to move it. */
    private void addNodes(UiSkin ui, DragAndDrop drag) {
        for (var position : GmgPlan.POSITIONS) {
            var node = new GmgTeamNode(ui, PACK, position);
            put(node, layout.x("node" + position), flashTop("node" + position), 60, 60);
            nodes.add(node);
            node.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent e, float x, float y, int p, int b) {
                    if (p == 0 && b != 0) {
                        return false;
                    }
                    var member = node.occupant();
                    if (member == null) {
                        return false;
                    }
                    pick(member);
                    return true;
                }
            });
            drag.addSource(new DragAndDrop.Source(node) {
                @Override
                public DragAndDrop.Payload dragStart(InputEvent e, float x, float y, int p) {
                    var member = node.occupant();
                    if (member == null) {
                        return null;
                    }
                    // Marks the node as the drag's origin for as long as the drag lasts; dragStop
                    // turns it back off.
                    node.setDragging(true);
                    // Carries the node's position, so the drop can tell a move between nodes or a
                    // removal from a drag out of the roster.
                    return payload(member, node.position());
                }

                @Override
                public void dragStop(InputEvent e, float x, float y, int p, DragAndDrop.Payload payload,
                        DragAndDrop.Target target) {
                    node.setDragging(false);
                    clearHighlight();
                }
            });
        }
    }

    /**
     * Accepts any drop. Dropping on a node places the partner at that position; dropping a
     * placed partner on the roster takes it off the team. Where the partner came from is
     * carried in the payload.
     */
    private void addTarget(DragAndDrop drag) {
        // The target is the window itself, so x and y arrive in window coordinates, the same space
        // as the nodes' positions and the roster's layout box.
        drag.addTarget(new DragAndDrop.Target(this) {
            @Override
            public boolean drag(DragAndDrop.Source s, DragAndDrop.Payload p, float x, float y, int pointer) {
                // Accepting every drag lets the highlight follow the pointer over nodes and clear
                // itself when over anything else.
                highlight(nodeAt(x, y));
                return true;
            }

            @Override
            public void reset(DragAndDrop.Source s, DragAndDrop.Payload p) {
                clearHighlight();
            }

            @Override
            public void drop(DragAndDrop.Source s, DragAndDrop.Payload p, float x, float y, int pointer) {
                // Every source built in this window puts a Cargo into its payload.
                var cargo = (Cargo) p.getObject();
                var node = nodeAt(x, y);
                clearHighlight();
                if (node == null) {
                    // A drop away from every node does something only when it lands on the roster
                    // and came from a node. Position 0 then takes the partner off the team; a
                    // roster-to-roster drop does nothing.
                    if (inRoster(x, y) && cargo.position != 0) {
                        place(cargo.roleId, 0);
                    }
                    return;
                }
                // Dropping a partner back on its own node sends nothing.
                if (node.position() == cargo.position) {
                    return;
                }
                // Covers both a roster partner moving onto a node and a partner moving from one
                // node to another, since the source position is not sent.
                place(cargo.roleId, node.position());
            }
        });
    }

    private void place(int roleId, int position) {
        // The team index and the current main role go with every placement. teams here stays as it
        // was until showTeams brings the result.
        gmg.placeFighter(slot, roleId, position, mainRole());
    }

    /** The role id of the first member marked as main in any team, or {@code -1}. */
    private int mainRole() {
        // Teams are searched from slot 0 upward and members in list order, so if several are
        // marked main, the earliest one wins.
        for (var index = 0; index < SLOTS; index++) {
            var team = teams.slot(index);
            if (team != null) {
                for (var member = 0; member < team.members().size(); member++) {
                    GmgTeamMember candidate = team.members().get(member);
                    if (candidate.main()) {
                        return candidate.roleId();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Drag payload: the partner's role id and the position it was dragged from, with 0 meaning the
     * roster.
     */
    private static final class Cargo {
        final int roleId;
        final int position;

        Cargo(int roleId, int position) {
            this.roleId = roleId;
            this.position = position;
        }
    }

    private DragAndDrop.Payload payload(Partner partner, int position) {
        var payload = new DragAndDrop.Payload();
        payload.setObject(new Cargo(partner.roleId(), position));
        // Without a role icon the payload gets no drag actor, and the drag still works.
        var icon = ui.icon("role", partner.icon());
        if (icon != null) {
            var actor = new Image(icon);
            actor.setScaling(Scaling.fit);
            actor.setSize(50, 50);
            payload.setDragActor(actor);
        }
        return payload;
    }

    private Partner partnerAt(float x, float y) {
        // The hit may land on a child of a row, such as a label, so the search climbs parents
        // until it reaches the PartnerCell. A hit outside every row returns null.
        var actor = roster.hit(x, y, true);
        while (actor != null && !(actor instanceof PartnerCell)) {
            actor = actor.getParent();
        }
        return actor == null ? null : ((PartnerCell) actor).partner();
    }

    private GmgTeamNode nodeAt(float x, float y) {
        // Each node is tested in its parent's coordinates. Edges count on the left and bottom
        // only, so a point on a shared border matches one node.
        for (var i = 0; i < nodes.size(); i++) {
            var node = nodes.get(i);
            var localX = x - node.getX();
            var localY = y - node.getY();
            if (localX >= 0 && localX < node.getWidth()
                    && localY >= 0 && localY < node.getHeight()) {
                return node;
            }
        }
        return null;
    }

    private boolean inRoster(float x, float y) {
        // Uses the layout's bottom-up y, the same space as the drop's y, so no flashTop conversion
        // is needed here.
        var left = layout.x("roster");
        var bottom = layout.y("roster");
        return x >= left && x < left + layout.width("roster")
                && y >= bottom && y < bottom + layout.height("roster");
    }

    private void highlight(GmgTeamNode node) {
        // Returns early while the pointer stays on one node, so that node is not relit on every
        // drag event.
        if (hovered == node) {
            return;
        }
        clearHighlight();
        hovered = node;
        if (hovered != null) {
            hovered.setHighlighted(true);
        }
    }

    private void clearHighlight() {
        if (hovered != null) {
            hovered.setHighlighted(false);
            hovered = null;
        }
    }

    private void selectSlot(int next) {
        // Switching teams redraws the window but leaves the card as it is. refresh looks the
        // picked partner up again by role id.
        slot = next;
        refresh();
    }

    private void selectEnemySlot(int next) {
        // An enemy card belongs to one enemy team, so it is cleared only when the enemy team
        // actually changes. Choosing the same tab again keeps it.
        if (enemySlot != next && pickedEnemyPosition != 0) {
            pickedEnemyPosition = 0;
            showPicked(null);
        }
        enemySlot = next;
        showEnemy(opponent);
        showHint();
    }

    /** Seconds the fight button stays locked after a challenge. */
    private static final float GATE_FIGHT = 1.5f;

    private void startFight() {
        // Presses during the lock are ignored. With 1.5 seconds set and frames of 0.5, challenges
        // are possible again on the third frame.
        if (gate > 0) {
            return;
        }
        gate = GATE_FIGHT;
        gmg.challenge();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (gate > 0) {
            // Clamps a countdown that went past zero, so gate ends at exactly 0.
            if ((gate -= delta) < 0) {
                gate = 0;
            }
        }
    }

    /** The rival to challenge, shown in the hint. */
    public void showTarget(GmgRival rival) {
        target = rival;
        showHint();
    }

    /** The hint names the rival you can take on, otherwise how full the team stands. */
    private void showHint() {
        // The team numbers shown count from one: enemySlot 1 reads as team 2.
        if (target != null) {
            hint.setText("Вызов: " + target.name() + " — команда " + (enemySlot + 1));
            return;
        }
        hint.setText("Команда " + (slot + 1) + ": " + filled(teams.slot(slot)) + "/5");
    }

    /** Members of the team that stand on a position. */
    private static int filled(GmgTeamSlot line) {
        // A member at position 0 is off the field, the same value a roster drop sends, so it does
        // not count toward the total over five.
        if (line == null) {
            return 0;
        }
        var count = 0;
        for (var i = 0; i < line.members().size(); i++) {
            if (line.members().get(i).position() != 0) {
                count++;
            }
        }
        return count;
    }

    public void showTeams(GmgTeams value) {
        // Keeps the empty-teams rule for teams, then redraws everything that depends on it.
        teams = value == null ? new GmgTeams() : value;
        refresh();
    }

    public void showParty(List<Partner> value) {
        // A null party becomes an empty list, so the roster shows its empty-state label.
        partners = value == null ? new ArrayList<>() : value;
        refresh();
    }

    /** The opponent's selected team on the enemy row, keeping the picked enemy's card if it still stands. */
    public void showEnemy(GmgOpponent value) {
        opponent = value;
        for (var i = 0; i < enemies.size(); i++) {
            var position = GmgPlan.ENEMY_POSITIONS[i];
            // A missing member shows an empty cell. A cell is marked only when its position
            // matches the picked enemy position.
            enemies.get(i).show(opponent == null ? null : opponent.member(enemySlot, position));
            enemies.get(i).setSelected(position == pickedEnemyPosition);
        }
        for (var tab = 0; tab < enemyTabs.size(); tab++) {
            enemyTabs.get(tab).setChecked(tab == enemySlot);
        }
        // The picked enemy is dropped if its position is now empty or holds a member with mage id
        // 0. Otherwise its card is redrawn from the new data.
        if (pickedEnemyPosition != 0) {
            var member = opponent == null ? null : opponent.member(enemySlot, pickedEnemyPosition);
            if (member == null || member.mageId() == 0) {
                pickedEnemyPosition = 0;
                showPicked(null);
            } else {
                showEnemyCard(member);
            }
        }
    }

    /** A rival's card, shown in place of the picked partner. */
    private void showEnemyCard(GmgOpponentMember member) {
        // Each field that is missing or not positive is left blank. If the mage is unknown, the
        // portrait lookup gets an empty icon name.
        var mage = gameData.role(member.mageId());
        pickedName.setText(member.name());
        pickedLevel.setText(member.level() > 0 ? "Ур. " + member.level() : "");
        pickedJob.setText(mage == null ? "" : mage.nick());
        pickedValue.setText(member.value() > 0 ? String.valueOf(member.value()) : "");
        showPortrait(mage == null ? "" : mage.icon());
    }

    private void refresh() {
        for (var i = 0; i < ownTabs.size(); i++) {
            ownTabs.get(i).setChecked(i == slot);
        }

        // The total covers every team, not just the selected one.
        totalValue.setText(String.valueOf(teams.totalValue()));

        // A missing team gives empty nodes, empty stat captions and zero-length bars.
        var line = teams.slot(slot);

        // every node shows the partner the selected team puts on its position
        for (var i = 0; i < nodes.size(); i++) {
            var node = nodes.get(i);
            var member = line == null ? null : line.at(node.position());
            // A member whose role id is not in the current party leaves its node empty.
            var partner = member == null ? null : partnerOf(member.roleId());
            node.show(partner, partner == null ? "" : jobName(partner));
        }

        attack.setText(line == null ? "" : String.valueOf(line.atk()));
        defence.setText(line == null ? "" : String.valueOf(line.def()));
        speed.setText(line == null ? "" : String.valueOf(line.speed()));
        hit.setText(line == null ? "" : String.valueOf(line.hit()));
        health.setText(line == null ? "" : String.valueOf(line.hp()));

        // Each bar is scaled against the best value of that stat across all teams, so the
        // strongest team fills its bar.
        setBar(0, line == null ? 0 : line.atk(), maxOf(Stat.ATK));
        setBar(1, line == null ? 0 : line.def(), maxOf(Stat.DEF));
        setBar(2, line == null ? 0 : line.speed(), maxOf(Stat.SPEED));
        setBar(3, line == null ? 0 : line.hit(), maxOf(Stat.HIT));
        setBar(4, line == null ? 0 : line.hp(), maxOf(Stat.HP));

        // Rebuilt on every refresh, so team marks and the picked highlight follow the latest teams
        // and party.
        buildRoster();

        // An enemy card is redrawn through showEnemy. A partner card is looked up again by role
        // id, so a partner gone from the party clears the card.
        if (pickedEnemyPosition != 0) {
            showEnemy(opponent);
        } else {
            showPicked(picked == null ? null : partnerOf(picked.roleId()));
        }
        showHint();
    }

    /** The team stats shown as bars. */
    private enum Stat {
        ATK,
        DEF,
        SPEED,
        HIT,
        HP
    }

    /** The best {@code stat} value across the teams — scales the bars by the set's peak. */
    private long maxOf(Stat stat) {
        // Starting at 0 means no teams, or only negative values, give 0, which setBar turns into
        // an empty fill.
        var maximum = 0L;
        for (var i = 0; i < teams.teams().size(); i++) {
            var value = statOf(teams.teams().get(i), stat);
            if (value > maximum) {
                maximum = value;
            }
        }
        return maximum;
    }

    private static long statOf(GmgTeamSlot line, Stat stat) {
        switch (stat) {
            case ATK: return line.atk();
            case DEF: return line.def();
            case SPEED: return line.speed();
            case HIT: return line.hit();
            // Every other case falls through to health, so HP uses the default branch.
            default: return line.hp();
        }
    }

    private void setBar(int bar, long value, long maximum) {
        barTexts.get(bar).setText(String.valueOf(value));
        // For value 300, maximum 600 and a full width of 120, the fraction is 0.5 and the bar
        // becomes 60 wide. A maximum of 0 gives fraction 0, and a value of 0 still leaves the bar
        // 1 wide.
        var fraction = maximum <= 0 ? 0 : (float) ((double) value / maximum);
        if (fraction < 0) {
            fraction = 0;
        }
        if (fraction > 1) {
            fraction = 1;
        }
        // a bar never shrinks below one unit wide
        bars.get(bar).setWidth(Math.max(1, barWidths.get(bar) * fraction));
    }

    private void buildRoster() {
        // Rows are recreated from scratch, so partners gone from the party disappear.
        roster.clearChildren();
        if (partners.isEmpty()) {
            roster.add(new Label("Отряд ещё не пришёл", ui.skin(), "gray"))
                    .left()
                    .pad(4);
            return;
        }
        for (var i = 0; i < partners.size(); i++) {
            var partner = partners.get(i);
            // A row is marked picked when its role id matches the card, and marked as in a team
            // when slotOf finds it. Tapping the row picks that partner.
            var cell = new PartnerCell(ui, partner, picked != null && picked.roleId() == partner.roleId(), rowWidth,
                    jobName(partner), teams.slotOf(partner.roleId()) >= 0, () -> pick(partner));
            roster.add(cell).size(rowWidth, 64).row();
        }
    }

    private String jobName(Partner partner) {
        return partner.config() == null ? "" : partner.config().nick();
    }

    private void pick(Partner partner) {
        // Picking a partner ends any enemy selection first, keeping the card to one kind.
        pickedEnemyPosition = 0;
        for (var cell : enemies) {
            cell.setSelected(false);
        }
        showPicked(partner);
        buildRoster();
    }

    /** Shows an enemy's stats instead of one of your own. */
    private void pickEnemy(GmgOpponentMember member) {
        // picked is cleared directly and not through showPicked, so the portrait is replaced by
        // showEnemyCard instead of being emptied first.
        picked = null;
        pickedEnemyPosition = member.position();
        for (var cell : enemies) {
            // Cells are compared by object identity, so only the cell holding this exact member
            // instance is marked.
            cell.setSelected(cell.member() == member);
        }
        showEnemyCard(member);
        buildRoster();
    }

    private void showPicked(Partner partner) {
        picked = partner;
        // A null partner blanks every card caption and the portrait.
        if (partner == null) {
            pickedName.setText("");
            pickedLevel.setText("");
            pickedJob.setText("");
            pickedValue.setText("");
            portrait.clearChildren();
            return;
        }
        pickedName.setText(partner.name());
        pickedLevel.setText("Ур. " + partner.level());
        pickedJob.setText(jobName(partner));
        pickedValue.setText(String.valueOf(partner.fight()));
        showPortrait(partner.icon());
    }

    private void showPortrait(String icon) {
        // The old face is always removed. An icon the skin cannot find leaves the portrait empty.
        portrait.clearChildren();
        var face = ui.icon("role", icon);
        if (face != null) {
            var image = new Image(face);
            image.setScaling(Scaling.fit);
            image.setBounds(0, 0, portrait.getWidth(), portrait.getHeight());
            image.setTouchable(Touchable.disabled);
            portrait.addActor(image);
        }
    }

    private Partner partnerOf(int roleId) {
        // Linear search that returns the first partner with the id, or null when no partner in the
        // party has it.
        for (var i = 0; i < partners.size(); i++) {
            if (partners.get(i).roleId() == roleId) {
                return partners.get(i);
            }
        }
        return null;
    }

}
