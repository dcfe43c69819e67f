package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.adapters.net.codec.TreeFriendWaterRequest;
import ru.mibevex.ft.adapters.net.codec.TreeInfoRequest;
import ru.mibevex.ft.adapters.net.codec.TreeOperateRequest;
import ru.mibevex.ft.adapters.net.codec.TreeUpdateDecoder;
import ru.mibevex.ft.adapters.net.codec.TreeVisitDecoder;
import ru.mibevex.ft.adapters.net.codec.TreeVisitRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.service.TreePlan;

/**
 * The money tree of every character (703 a tree's state): watering one's own (704 mode 0, a few
 * times a day with a cooldown between), shaking it for silver (1, or ten at once, 2; the first
 * shakes free, then gold at the client's TreePlan price), watering every friend's tree (3),
 * clearing the cooldown for gold (4); a friend's tree watered once a day (705), which its owner
 * sees in the visits (706). Experience past TreePlan's need raises the tree's level. The limits
 * are the game data's treeCosts.
 */
final class TreeArea implements Area {

    static final int ROWS = 10;
    static final String COOLING = "Дерево ещё не просохло";
    static final String NO_WATER = "Поливы на сегодня закончились";
    static final String NO_SHAKES = "Встряски на сегодня закончились";

    /** One watering of a character's tree by a friend. */
    static final class Visit {
        final String name;
        final int exp;
        final long time = System.currentTimeMillis();

        Visit(String name, int exp) {
            this.name = name;
            this.exp = exp;
        }
    }

    /** A character's tree. */
    static final class Tree {
        int level = 1;
        int exp;
        int waters;
        int shakes;
        long coolUntil;
        LocalDate day = LocalDate.now(World.MOSCOW);
        final Set<String> watered = new HashSet<>();
        final List<Visit> visits = new ArrayList<>();
    }

    private final World world;

    TreeArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(TreeInfoRequest.PROTOCOL_ID, this::info);
        handlers.on(TreeOperateRequest.PROTOCOL_ID, this::operate);
        handlers.on(TreeFriendWaterRequest.PROTOCOL_ID, this::friendWater);
        handlers.on(TreeVisitRequest.PROTOCOL_ID, this::visits);
    }

    private static Tree tree(Actor actor) {
        if (actor.tree == null) {
            actor.tree = new Tree();
        }
        Tree tree = actor.tree;
        LocalDate today = LocalDate.now(World.MOSCOW);
        if (!today.equals(tree.day)) {
            tree.day = today;
            tree.waters = 0;
            tree.shakes = 0;
            tree.watered.clear();
        }
        return tree;
    }

    private int cost(String name) {
        JsonValue costs = world.data.table("treeCosts");
        return costs == null ? 0 : costs.getInt(name, 0);
    }

    /** owner: that character's tree, as the asker sees it. */
    private void info(Client client, ByteReader in) {
        Actor owner = world.actor(in.readUTF());
        if (owner != null) {
            send(client, owner);
        }
    }

    /**
     * The tree of {@code owner} to {@code client}: for one's own the waterings done, for a
     * friend's 1 while the asker may still water it today.
     */
    private void send(Client client, Actor owner) {
        Tree tree = tree(owner);
        boolean own = owner == client.actor;
        int waterCount = own ? tree.waters : tree(client.actor).watered.contains(owner.id) ? 0 : 1;
        long cool = own ? Math.max(0, tree.coolUntil - System.currentTimeMillis()) : 0;
        client.send(TreeUpdateDecoder.PROTOCOL_ID, new ByteWriter().writeUTF(owner.id).writeUTF(owner.nick)
                .writeInt(tree.level).writeInt(tree.exp).writeInt(waterCount).writeInt(tree.shakes)
                .writeInt((int) cool));
    }

    private static void grow(Tree tree, int exp) {
        tree.exp += exp;
        while (tree.exp >= TreePlan.expNeeded(tree.level)) {
            tree.exp -= TreePlan.expNeeded(tree.level);
            tree.level++;
        }
    }

    /** mode: TreePlan's MODE_*. */
    private void operate(Client client, ByteReader in) {
        int mode = in.readInt();
        Actor actor = client.actor;
        Tree tree = tree(actor);
        long now = System.currentTimeMillis();
        switch (mode) {
            case TreePlan.MODE_WATER:
                if (tree.waters >= cost("dailyWater")) {
                    client.alert(NO_WATER);
                } else if (tree.coolUntil > now) {
                    client.alert(COOLING);
                } else {
                    tree.waters++;
                    tree.coolUntil = now + 1000L * cost("waterCd");
                    grow(tree, cost("selfWaterExp"));
                }
                break;
            case TreePlan.MODE_SHAKE:
            case TreePlan.MODE_SHAKE_TEN:
                int times = mode == TreePlan.MODE_SHAKE ? 1
                        : Math.min(TreePlan.TEN_SHAKES, cost("dailyShake") - tree.shakes);
                int gold = 0;
                for (int i = 0; i < times; i++) {
                    gold += TreePlan.shakeCost(tree.shakes + i, null);
                }
                if (times < 1 || tree.shakes + times > cost("dailyShake")) {
                    client.alert(NO_SHAKES);
                } else if (actor.gold < gold) {
                    client.alert(BagArea.NO_GOLD);
                } else {
                    actor.gold -= gold;
                    actor.silver += (long) cost("shakeSilverBase") * tree.level * times;
                    tree.shakes += times;
                    PlayerArea.sendPlayerInfo(client);
                }
                break;
            case TreePlan.MODE_WATER_ALL:
                for (Map.Entry<String, Integer> friend : actor.friends.entrySet()) {
                    Actor owner = world.actor(friend.getKey());
                    if (friend.getValue() == 0 && owner != null) {
                        water(client, owner);
                    }
                }
                break;
            case TreePlan.MODE_CLEAR_COOLDOWN:
                if (actor.gold < cost("clearCooldownGold")) {
                    client.alert(BagArea.NO_GOLD);
                } else if (tree.coolUntil > now) {
                    actor.gold -= cost("clearCooldownGold");
                    tree.coolUntil = 0;
                    PlayerArea.sendPlayerInfo(client);
                }
                break;
            default:
                break;
        }
        send(client, actor);
    }

    /** owner: a friend's tree, once a day. */
    private void friendWater(Client client, ByteReader in) {
        Actor owner = world.actor(in.readUTF());
        if (owner != null && owner != client.actor) {
            water(client, owner);
        }
    }

    private void water(Client client, Actor owner) {
        Tree mine = tree(client.actor);
        if (mine.watered.add(owner.id)) {
            Tree tree = tree(owner);
            int exp = cost("friendWaterExp");
            grow(tree, exp);
            tree.visits.add(0, new Visit(client.actor.nick, exp));
        }
        send(client, owner);
    }

    /** page (from 1): ten waterings of one's own tree by friends. */
    private void visits(Client client, ByteReader in) {
        List<Visit> visits = tree(client.actor).visits;
        int pages = Math.max(1, (visits.size() + ROWS - 1) / ROWS);
        int page = Math.max(1, Math.min(pages, in.readInt()));
        int from = (page - 1) * ROWS;
        int to = Math.min(visits.size(), from + ROWS);
        ByteWriter out = new ByteWriter().writeInt(page).writeInt(pages).writeInt(to - from);
        for (Visit visit : visits.subList(from, to)) {
            out.writeUTF(visit.name).writeInt(visit.exp).writeLong(visit.time);
        }
        client.send(TreeVisitDecoder.PROTOCOL_ID, out);
    }
}
