package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.PetEquipDecoder;
import ru.mibevex.ft.adapters.net.codec.PetFightRequest;
import ru.mibevex.ft.adapters.net.codec.PetFlyRequest;
import ru.mibevex.ft.adapters.net.codec.PetLevelUpDecoder;
import ru.mibevex.ft.adapters.net.codec.PetListDecoder;
import ru.mibevex.ft.adapters.net.codec.PetShowRequest;
import ru.mibevex.ft.adapters.net.codec.PetTrainRequest;
import ru.mibevex.ft.adapters.net.codec.PetWingUpgradeRequest;
import ru.mibevex.ft.adapters.net.codec.PetWingsDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Pets: the list (1300) with free feeds, their wings (1308) and equipment (1306), pushed on
 * entry; feeding (1301) for the game data's petTrain prices, which raises a pet's level (1304) at
 * the petLevels' experience; the fighting pet (1303), showing it on the map (1305), flying
 * (1307) and the wings' upgrades (1308) at the petWings prices. A new character has the first
 * two pets of the game data, the second with wings.
 */
final class PetArea implements Area {

    static final String NO_SILVER = "Недостаточно серебра";
    static final String DAILY_LIMIT = "На сегодня тренировки закончились";

    /** Pet.flyType values. */
    static final int WINGS_LOCKED = -1;
    static final int ON_GROUND = 0;
    static final int FLYING = 1;
    /** Free feeds a day: ordinary and gold. */
    static final int FREE_FEEDS = 3;
    static final int FREE_GOLD_FEEDS = 1;
    /** Experience a feed gives, by mode (normal, gold, one-key). */
    static final int[] FEED_EXP = {10, 50, 200};
    /** Wing experience an upgrade gives, by type (free, silver, gold, super gold, free). */
    static final int[] WING_EXP = {10, 10, 30, 100, 10};

    /** One pet of a character. */
    static final class Pet {
        final int id;
        final int entId;
        int level = 1;
        long exp;
        boolean fight;
        int flyType = WINGS_LOCKED;
        final int[] trained = new int[3];
        int wingLevel = 1;
        int wingExp;
        final int[] wingTimes = new int[4];

        Pet(int id, int entId) {
            this.id = id;
            this.entId = entId;
        }
    }

    /** A character's pets and feeding state. */
    static final class Pets {
        final List<Pet> list = new ArrayList<>();
        int shownId;
        int freeFeeds = FREE_FEEDS;
        int freeGoldFeeds = FREE_GOLD_FEEDS;
        LocalDate day = LocalDate.now(World.MOSCOW);

        Pet pet(int id) {
            for (Pet pet : list) {
                if (pet.id == id) {
                    return pet;
                }
            }
            return null;
        }
    }

    private final World world;

    PetArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(PetTrainRequest.PROTOCOL_ID, this::train);
        handlers.on(PetFightRequest.PROTOCOL_ID, this::fight);
        handlers.on(PetShowRequest.PROTOCOL_ID, this::show);
        handlers.on(PetFlyRequest.PROTOCOL_ID, this::fly);
        handlers.on(PetWingUpgradeRequest.PROTOCOL_ID, this::wing);
    }

    @Override
    public void enter(Client client) {
        Pets pets = pets(client.actor);
        sendPets(client, pets);
        sendWings(client, pets);
        ByteWriter equips = new ByteWriter().writeInt(pets.list.size());
        for (Pet pet : pets.list) {
            // no equipment slots filled
            equips.writeInt(pet.id).writeByte(0);
        }
        client.send(PetEquipDecoder.PROTOCOL_ID, equips);
    }

    /** The character's pets, made on first use from the first two rows of the game data's pets. */
    private Pets pets(Actor actor) {
        return pets(world.data, actor);
    }

    private static Pets pets(GameData data, Actor actor) {
        if (actor.pets == null) {
            actor.pets = new Pets();
            List<Integer> ids = data.ids("pets", "id");
            for (int i = 0; i < Math.min(2, ids.size()); i++) {
                Pet pet = new Pet(i + 1, ids.get(i));
                pet.fight = i == 0;
                pet.flyType = i == 1 ? ON_GROUND : WINGS_LOCKED;
                actor.pets.list.add(pet);
            }
        }
        Pets pets = actor.pets;
        LocalDate today = LocalDate.now(World.MOSCOW);
        if (!today.equals(pets.day)) {
            pets.day = today;
            pets.freeFeeds = FREE_FEEDS;
            pets.freeGoldFeeds = FREE_GOLD_FEEDS;
            for (Pet pet : pets.list) {
                Arrays.fill(pet.trained, 0);
            }
        }
        return pets;
    }

    /**
     * pet, mode (0 silver, 1 gold, 2 one-key): a free feed of the mode when one is left, else the
     * day's limit and the price of PetFeeding.cost.
     */
    private void train(Client client, ByteReader in) {
        int petId = in.readInt();
        int mode = in.readInt();
        Actor actor = client.actor;
        Pets pets = pets(actor);
        Pet pet = pets.pet(petId);
        JsonValue config = world.data.row("petTrain", "id", mode);
        if (pet == null || config == null || mode < 0 || mode > 2) {
            return;
        }
        if (mode == 0 && pets.freeFeeds > 0) {
            pets.freeFeeds--;
        } else if (mode == 1 && pets.freeGoldFeeds > 0) {
            pets.freeGoldFeeds--;
        } else {
            if (pet.trained[mode] >= config.getInt("dayTimes", 0)) {
                client.alert(DAILY_LIMIT);
                return;
            }
            int cost = config.getInt("cost", 0);
            long price = mode == 0 ? (long) Math.max(1, (actor.level + 4) / 5) * cost / 10 : cost;
            if (mode == 0 ? actor.silver < price : actor.gold < price) {
                client.alert(mode == 0 ? NO_SILVER : BagArea.NO_GOLD);
                return;
            }
            if (mode == 0) {
                actor.silver -= price;
            } else {
                actor.gold -= price;
            }
            pet.trained[mode]++;
            PlayerArea.sendPlayerInfo(client);
        }
        pet.exp += FEED_EXP[mode];
        int level = pet.level;
        for (int max = maxExp(pet.level); max > 0 && pet.exp >= max; max = maxExp(pet.level)) {
            pet.exp -= max;
            pet.level++;
        }
        sendPets(client, pets);
        if (pet.level != level) {
            client.send(PetLevelUpDecoder.PROTOCOL_ID, new ByteWriter().writeInt(pet.level));
        }
    }

    /** pet, 1 into the fight (the others out) or 0 out of it. */
    private void fight(Client client, ByteReader in) {
        int petId = in.readInt();
        boolean fight = in.readInt() == 1;
        Pets pets = pets(client.actor);
        if (pets.pet(petId) == null) {
            return;
        }
        for (Pet pet : pets.list) {
            pet.fight = fight && pet.id == petId;
            if (!pet.fight && pet.flyType == FLYING) {
                pet.flyType = ON_GROUND;
            }
        }
        sendPets(client, pets);
    }

    /** 1 shows the fighting pet on the map, 0 hides it. */
    private void show(Client client, ByteReader in) {
        boolean show = in.readInt() == 1;
        Pets pets = pets(client.actor);
        Pet fighting = null;
        for (Pet pet : pets.list) {
            if (pet.fight) {
                fighting = pet;
            }
        }
        pets.shownId = show && fighting != null ? fighting.entId : 0;
        sendPets(client, pets);
    }

    /** pet, 1 flies (a fighting pet with wings), 0 lands. */
    private void fly(Client client, ByteReader in) {
        Pet pet = pets(client.actor).pet(in.readInt());
        boolean fly = in.readInt() == 1;
        if (pet == null || pet.flyType == WINGS_LOCKED || !pet.fight) {
            return;
        }
        pet.flyType = fly ? FLYING : ON_GROUND;
        sendPets(client, client.actor.pets);
    }

    /**
     * type (0 free else silver, 1 silver, 2 gold, 3 super gold, 4 free), pet: wing experience at
     * the petWings price of the type for the wing's level; the level rises at its step's exp.
     */
    private void wing(Client client, ByteReader in) {
        int type = in.readInt();
        Pet pet = pets(client.actor).pet(in.readInt());
        Actor actor = client.actor;
        if (pet == null || pet.flyType == WINGS_LOCKED || type < 0 || type > 4) {
            return;
        }
        if (type == 0 && pet.wingTimes[0] >= FREE_FEEDS) {
            type = 1;
        }
        if (type == 1 || type == 2 || type == 3) {
            long silver = 0;
            long gold = 0;
            JsonValue rows = world.data.table("petWings");
            for (JsonValue row = rows == null ? null : rows.child; row != null; row = row.next) {
                if (row.getInt("type", 0) == type && pet.wingLevel >= row.getInt("minLv", 0)
                        && pet.wingLevel <= row.getInt("maxLv", Integer.MAX_VALUE)) {
                    silver = row.getInt("silver", 0);
                    gold = row.getInt("gold", 0);
                }
            }
            if (actor.silver < silver || actor.gold < gold) {
                client.alert(actor.silver < silver ? NO_SILVER : BagArea.NO_GOLD);
                return;
            }
            actor.silver -= silver;
            actor.gold -= gold;
            PlayerArea.sendPlayerInfo(client);
        }
        pet.wingTimes[Math.min(type, 3)]++;
        pet.wingExp += WING_EXP[type];
        for (int need = wingExp(pet); need > 0 && pet.wingExp >= need; need = wingExp(pet)) {
            pet.wingExp -= need;
            pet.wingLevel++;
        }
        sendWings(client, client.actor.pets);
    }

    /** A new pet of the game data's pets (a hatched egg); false for an unknown pet. */
    static boolean hatch(GameData data, Actor actor, int entId) {
        Pets pets = pets(data, actor);
        if (data.row("pets", "id", entId) == null) {
            return false;
        }
        int id = 1;
        for (Pet pet : pets.list) {
            id = Math.max(id, pet.id + 1);
        }
        pets.list.add(new Pet(id, entId));
        return true;
    }

    static void sendPets(GameData data, Client client) {
        sendPets(data, client, pets(data, client.actor));
    }

    private void sendPets(Client client, Pets pets) {
        sendPets(world.data, client, pets);
    }

    /** PetList: shown pet, the pets as PetBean reads them, then the free feeds and their reset. */
    private static void sendPets(GameData data, Client client, Pets pets) {
        ByteWriter out = new ByteWriter();
        out.writeInt(pets.shownId);
        out.writeShort(pets.list.size());
        for (Pet pet : pets.list) {
            JsonValue config = data.row("pets", "id", pet.entId);
            out.writeInt(pet.id);
            out.writeInt(pet.entId);
            out.writeInt(pet.level);
            out.writeInt(pet.level);
            out.writeLong(pet.exp);
            // hp, attack, defence, speed, unit: the config's growth per level
            for (String grow : new String[] {"hpGrow", "actGrow", "defGrow", "speedGrow", "unitGrow"}) {
                out.writeInt(config == null ? 0 : config.getInt(grow, 0) * pet.level);
            }
            out.writeInt(pet.fight ? 1 : 0);
            out.writeInt(pet.trained[0]);
            out.writeInt(pet.trained[1]);
            out.writeInt(pet.trained[2]);
            out.writeInt(pet.flyType);
            // no skills
            out.writeInt(0);
        }
        out.writeInt(pets.freeFeeds);
        out.writeLong(pets.day.plusDays(1).atStartOfDay().toEpochSecond(World.MOSCOW));
        out.writeInt(pets.freeGoldFeeds);
        client.send(PetListDecoder.PROTOCOL_ID, out);
    }

    /** PetWings: one record for each pet with wings. */
    private void sendWings(Client client, Pets pets) {
        List<Pet> winged = new ArrayList<>();
        for (Pet pet : pets.list) {
            if (pet.flyType != WINGS_LOCKED) {
                winged.add(pet);
            }
        }
        ByteWriter out = new ByteWriter().writeInt(winged.size());
        for (Pet pet : winged) {
            out.writeInt(pet.id);
            out.writeInt(pet.entId);
            out.writeInt(pet.wingLevel);
            out.writeInt(pet.wingExp);
            // free upgrades left, then the gold, super gold and vip upgrades done
            out.writeInt(Math.max(0, FREE_FEEDS - pet.wingTimes[0]));
            out.writeInt(pet.wingTimes[2]);
            out.writeInt(pet.wingTimes[3]);
            out.writeInt(0);
        }
        client.send(PetWingsDecoder.PROTOCOL_ID, out);
    }

    /** petLevels' maxExp of a level (0: the last level). */
    private int maxExp(int level) {
        JsonValue row = world.data.row("petLevels", "id", level);
        return row == null ? 0 : row.getInt("maxExp", 0);
    }

    /** The exp of the pet's wing step at its level (0: no further step). */
    private int wingExp(Pet pet) {
        JsonValue rows = world.data.table("petWingProps");
        for (JsonValue row = rows == null ? null : rows.child; row != null; row = row.next) {
            if (row.getInt("pet", 0) == pet.entId && row.getInt("lv", 0) == pet.wingLevel + 1) {
                return row.getInt("exp", 0);
            }
        }
        return 0;
    }
}
