package ru.mibevex.ft.standin;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.RankMyPageRequest;
import ru.mibevex.ft.adapters.net.codec.RankPageDecoder;
import ru.mibevex.ft.adapters.net.codec.RankSearchRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The leader boards of every character of the stand-in (4000 a page of ten, 4001 the page holding
 * the character, 4002 the page holding a character found by name; an empty page when none is),
 * by mode: 0 level, 1 fortune (silver and gold), 2 power (the hero's and its mages' fight power added up, as the
 * HUD adds up the partner list's), 3 roses received; each row
 * names the character's guild.
 */
final class RankArea implements Area {

    static final int ROWS = 10;

    private final World world;

    RankArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(RankPageDecoder.PROTOCOL_ID, (client, in) -> sendPage(client, in.readInt(), in.readInt()));
        handlers.on(RankMyPageRequest.PROTOCOL_ID, (client, in) -> {
            int mode = in.readInt();
            sendPage(client, mode, pageOf(ranked(mode), client.actor.nick));
        });
        handlers.on(RankSearchRequest.PROTOCOL_ID, this::search);
    }

    long value(Actor actor, int mode) {
        switch (mode) {
            case 1:
                return actor.silver + 100 * actor.gold;
            case 2:
                return BattleArea.totalPower(world.data, actor);
            case 3:
                return actor.flowers == null ? 0 : actor.flowers.roses();
            default:
                return actor.level;
        }
    }

    private List<Actor> ranked(int mode) {
        List<Actor> actors = world.actors();
        // Each value once (power is worked out afresh), before the sort compares them.
        Map<Actor, Long> values = new IdentityHashMap<>();
        for (Actor actor : actors) {
            values.put(actor, value(actor, mode));
        }
        actors.sort(Comparator.comparingLong((Actor actor) -> values.get(actor)).reversed()
                .thenComparing(actor -> actor.nick));
        return actors;
    }

    /** The character's place (from 1) on the board of this mode. */
    int place(Actor actor, int mode) {
        return ranked(mode).indexOf(actor) + 1;
    }

    /** The page (from 1) holding the character of that nick, 0 for none. */
    private static int pageOf(List<Actor> ranked, String nick) {
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).nick.equalsIgnoreCase(nick)) {
                return i / ROWS + 1;
            }
        }
        return 0;
    }

    /** mode, name. */
    private void search(Client client, ByteReader in) {
        int mode = in.readInt();
        String name = in.readUTF().trim();
        sendPage(client, mode, pageOf(ranked(mode), name));
    }

    /** A page; page 0 is an empty one (nothing found). */
    private void sendPage(Client client, int mode, int page) {
        List<Actor> ranked = ranked(mode);
        int pages = Math.max(1, (ranked.size() + ROWS - 1) / ROWS);
        page = Math.min(page, pages);
        int from = Math.max(0, (page - 1) * ROWS);
        int to = page < 1 ? from : Math.min(ranked.size(), from + ROWS);
        ByteWriter out = new ByteWriter().writeInt(mode).writeInt(page).writeInt(pages).writeInt(to - from);
        for (int i = from; i < to; i++) {
            Actor actor = ranked.get(i);
            out.writeInt(i).writeUTF(actor.id).writeUTF(actor.nick).writeInt(actor.job).writeInt(actor.roleId)
                    .writeLong(value(actor, mode)).writeUTF(actor.guild == null ? "" : actor.guild.name);
        }
        client.send(RankPageDecoder.PROTOCOL_ID, out);
    }
}
