package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.MailActionRequest;
import ru.mibevex.ft.adapters.net.codec.MailDetailDecoder;
import ru.mibevex.ft.adapters.net.codec.MailListDecoder;
import ru.mibevex.ft.adapters.net.codec.MailWriteResultDecoder;
import ru.mibevex.ft.adapters.net.codec.SendMailRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * Mail: the mailbox (2200) pushed on entry, a letter opened (2202), its attachment claimed or the
 * letter deleted (MailAction 2201), and a letter sent to another character (2203). A new
 * character finds two system letters with silver, gold and an item of the game data attached.
 */
final class MailArea implements Area {

    /** MailList modes, as MailUseCaseImpl applies them. */
    static final int MODE_FULL = 0;
    static final int MODE_UPDATE = 1;
    static final int MODE_REMOVE = 2;
    static final int MODE_ADD = 3;
    /** MailBean senders. */
    static final int SENDER_SYSTEM = 0;
    static final int SENDER_PLAYER = 2;
    /** Money ids of a letter, as MailMoneyNames names them. */
    static final int MONEY_SILVER = 1;
    static final int MONEY_GOLD = 2;
    static final int MONEY_EXP = 35;
    /** MailWriteResult: 0 sent; any other value a failure. */
    static final int SENT = 0;
    static final int NO_ADDRESSEE = 1;

    /** One letter in a mailbox. */
    static final class Letter {
        final int id;
        final String title;
        final String text;
        final int sender;
        final String actorId;
        final String actorName;
        final int mageId;
        final long date = System.currentTimeMillis();
        final long silver;
        final long gold;
        /** Attached experience, or 0. */
        long exp;
        /** An attached item and its count, or 0. */
        int itemId;
        int itemNum;
        boolean read;
        boolean claimed;

        Letter(int id, String title, String text, Actor from, long silver, long gold) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.sender = from == null ? SENDER_SYSTEM : SENDER_PLAYER;
            this.actorId = from == null ? "" : from.id;
            this.actorName = from == null ? "" : from.nick;
            this.mageId = from == null ? 0 : from.roleId;
            this.silver = silver;
            this.gold = gold;
        }

        boolean attachment() {
            return silver > 0 || gold > 0 || exp > 0 || itemNum > 0;
        }
    }

    private final World world;
    private int nextId = 1;

    MailArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(MailActionRequest.PROTOCOL_ID, this::action);
        handlers.on(SendMailRequest.PROTOCOL_ID, this::send);
    }

    /** The whole mailbox; a character's first entry finds the welcome letters in it. */
    @Override
    public void enter(Client client) {
        Actor actor = client.actor;
        if (actor.mails == null) {
            actor.mails = new ArrayList<>();
            actor.mails.add(new Letter(nextId++, "Добро пожаловать", "Серебро на первые покупки.",
                    null, 5_000, 0));
            Letter gift = new Letter(nextId++, "Подарок", "Золото и предмет от администрации.", null,
                    0, 50);
            List<Integer> items = world.data.ids("items", "id");
            if (!items.isEmpty()) {
                gift.itemId = items.get(0);
                gift.itemNum = 1;
            }
            actor.mails.add(gift);
        }
        client.send(MailListDecoder.PROTOCOL_ID, list(MODE_FULL, actor.mails));
    }

    /** mail id, mode: read (the letter's text), claim (its money) or delete. */
    private void action(Client client, ByteReader in) {
        int id = in.readInt();
        int mode = in.readInt();
        Actor actor = client.actor;
        Letter letter = find(actor, id);
        if (letter == null) {
            return;
        }
        if (mode == MailActionRequest.MODE_READ) {
            letter.read = true;
            client.send(MailDetailDecoder.PROTOCOL_ID, detail(letter));
            client.send(MailListDecoder.PROTOCOL_ID, list(MODE_UPDATE, List.of(letter)));
        } else if (mode == MailActionRequest.MODE_CLAIM) {
            if (!letter.attachment() || letter.claimed) {
                return;
            }
            if (letter.itemNum > 0) {
                if (!BagArea.give(world.data, actor, letter.itemId, letter.itemNum)) {
                    client.alert(BagArea.BAG_FULL);
                    return;
                }
                BagArea.sendBag(world.data, client, actor.bag);
            }
            letter.claimed = true;
            actor.silver += letter.silver;
            actor.gold += letter.gold;
            BattleArea.reward(actor, (int) letter.exp, 0);
            BattleArea.afterReward(world, client, false);
            client.send(MailListDecoder.PROTOCOL_ID, list(MODE_UPDATE, List.of(letter)));
        } else if (mode == MailActionRequest.MODE_DELETE) {
            actor.mails.remove(letter);
            client.send(MailListDecoder.PROTOCOL_ID, list(MODE_REMOVE, List.of(letter)));
        }
    }

    /**
     * addressee's actor id, title, text; the addressee, online or not, finds it in the box, unless it has
     * blocked the sender.
     */
    private void send(Client client, ByteReader in) {
        String to = in.readUTF();
        String title = in.readUTF();
        String text = in.readUTF();
        Actor addressee = world.actor(to);
        if (addressee == null || addressee == client.actor || FriendArea.blocks(addressee, client.actor)) {
            client.send(MailWriteResultDecoder.PROTOCOL_ID, new ByteWriter().writeInt(NO_ADDRESSEE));
            return;
        }
        Letter letter = new Letter(nextId++, title, text, client.actor, 0, 0);
        if (addressee.mails == null) {
            addressee.mails = new ArrayList<>();
        }
        addressee.mails.add(letter);
        client.send(MailWriteResultDecoder.PROTOCOL_ID, new ByteWriter().writeInt(SENT));
        Client online = world.online(addressee.id);
        if (online != null) {
            online.send(MailListDecoder.PROTOCOL_ID, list(MODE_ADD, List.of(letter)));
        }
    }

    /** A system letter with an item attached, put in the character's box (and shown, if it is online). */
    void post(Actor actor, String title, String text, int itemId, int itemNum) {
        post(actor, title, text, 0, itemId, itemNum);
    }

    /** The same with silver attached too. */
    void post(Actor actor, String title, String text, long silver, int itemId, int itemNum) {
        Letter letter = new Letter(nextId++, title, text, null, silver, 0);
        letter.itemId = itemId;
        letter.itemNum = itemNum;
        deliver(actor, letter);
    }

    /** A system letter with experience and silver attached (a reward). */
    void postReward(Actor actor, String title, String text, long exp, long silver) {
        Letter letter = new Letter(nextId++, title, text, null, silver, 0);
        letter.exp = exp;
        deliver(actor, letter);
    }

    /** A system letter with gold attached. */
    void postGold(Actor actor, String title, String text, long gold) {
        deliver(actor, new Letter(nextId++, title, text, null, 0, gold));
    }

    private void deliver(Actor actor, Letter letter) {
        if (actor.mails == null) {
            actor.mails = new ArrayList<>();
        }
        actor.mails.add(letter);
        Client online = world.online(actor.id);
        if (online != null) {
            online.send(MailListDecoder.PROTOCOL_ID, list(MODE_ADD, List.of(letter)));
        }
    }

    private static Letter find(Actor actor, int id) {
        if (actor.mails != null) {
            for (Letter letter : actor.mails) {
                if (letter.id == id) {
                    return letter;
                }
            }
        }
        return null;
    }

    /** MailList: mode, count, rows as MailBean reads them. */
    private static ByteWriter list(int mode, List<Letter> letters) {
        ByteWriter out = new ByteWriter().writeInt(mode).writeInt(letters.size());
        for (Letter letter : letters) {
            out.writeInt(letter.id);
            out.writeUTF(letter.title);
            out.writeInt(letter.read ? 1 : 0);
            out.writeInt(letter.attachment() ? 1 : 0);
            out.writeInt(letter.claimed ? 1 : 0);
            out.writeInt(letter.sender);
            out.writeUTF(letter.actorId);
            out.writeUTF(letter.actorName);
            out.writeInt(letter.mageId);
            out.writeLong(letter.date);
        }
        return out;
    }

    /** MailDetail: the letter, its money rows and item (none once claimed). */
    private ByteWriter detail(Letter letter) {
        ByteWriter out = new ByteWriter();
        out.writeInt(letter.id);
        out.writeUTF(letter.title);
        out.writeUTF(letter.text);
        out.writeInt(letter.sender);
        out.writeUTF(letter.actorId);
        out.writeUTF(letter.actorName);
        out.writeInt(letter.mageId);
        out.writeLong(letter.date);
        List<long[]> money = new ArrayList<>();
        if (!letter.claimed) {
            if (letter.silver > 0) {
                money.add(new long[] {MONEY_SILVER, letter.silver});
            }
            if (letter.gold > 0) {
                money.add(new long[] {MONEY_GOLD, letter.gold});
            }
            if (letter.exp > 0) {
                money.add(new long[] {MONEY_EXP, letter.exp});
            }
        }
        out.writeInt(money.size());
        for (long[] row : money) {
            out.writeInt((int) row[0]);
            out.writeInt((int) row[1]);
        }
        boolean item = !letter.claimed && letter.itemNum > 0;
        out.writeShort(item ? 1 : 0);
        if (item) {
            writeItem(out, world.data, 0, letter.itemId, letter.itemNum);
        }
        return out;
    }

    /**
     * One item as ItemCodec reads it: position, count, id, quality and level from the game data,
     * then, for equipment, the tail (no effects, cells or gems).
     */
    static void writeItem(ByteWriter out, GameData data, int position, int itemId, int num) {
        JsonValue item = data.item(itemId);
        out.writeShort(position);
        out.writeShort(num);
        out.writeInt(itemId);
        out.writeByte(item == null ? 0 : item.getInt("quality", 0));
        out.writeShort(item == null ? 0 : item.getInt("level", 0));
        if (item != null && item.getInt("type", 0) == ItemConfig.TYPE_EQUIP) {
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
        }
    }
}
