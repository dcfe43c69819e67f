/*
 * Turns the body of one location or visible-combat packet into a LocationCombatMessage, picking
 * the wire layout from the command number fixed at construction. decode reads mapId first for
 * every command except 5556, then branches on the command and fills only that command's fields.
 * The helpers count, key, entity and shamanCast read the shared structures. count bounds each
 * array length by the bytes still unread, so a corrupt length fails before any element is read.
 * Most branches end by requiring that no bytes remain.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.LocationBoulder;
import ru.mibevex.ft.domain.entity.LocationEntity;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.entity.LocationPlayerLabel;
import ru.mibevex.ft.domain.entity.LocationShamanCast;

/** Декодер снимка локации и результатов активного боя. */
public final class LocationCombatDecoder implements MessageDecoder<LocationCombatMessage> {
    private final int command;

    public LocationCombatDecoder(int command) {
        // Accepts 5550 to 5559 except 5557, plus 5622, 5623, 5624 and 5643. For example, 5557 and
        // 5560 throw, while 5622 passes.
        if ((command < 5550 || command > 5559 || command == 5557) && command != 5622 && command != 5623
                && command != 5624 && command != 5643) throw new IllegalArgumentException("Команда локации");
        this.command = command;
    }

    @Override public int protocolId() {
        return command;
    }

    /**
     * Reads the body strictly in wire order. Each branch either returns or falls through to the
     * shared serverTime and entity-list layout below.
     */
    @Override public LocationCombatMessage decode(ByteReader in) {
        LocationCombatMessage result = new LocationCombatMessage();
        result.command = command;
        // 5556 carries only the remaining seconds, with no map id, so it returns before mapId is
        // read.
        if (command == 5556) { result.remainSeconds = in.readInt(); return result; }
        result.mapId = in.readInt();
        if (command == 5643) {
            // The second argument of count is the smallest encoded size of one element, used only
            // to bound the length.
            result.serverTime = in.readLong(); int size = count(in, 43);
            for (int i = 0; i < size; i++) result.shamanCasts.add(shamanCast(in));
            if (in.bytesAvailable() != 0) throw new IllegalStateException("Лишние поля применения шамана");
            return result;
        }
        if (command == 5624) {
            result.serverTime = in.readLong(); int size = count(in, 52);
            for (int i = 0; i < size; i++) {
                LocationBoulder value = new LocationBoulder(in.readUTF(), key(in), key(in), in.readUTF(),
                        in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readLong(), in.readLong(),
                        in.readLong());
                // A boulder is rejected if its id is empty, if launchAt is not exactly 3000 after
                // warnAt, or if impactAt comes before launchAt.
                if (value.id.isEmpty() || value.launchAt - value.warnAt != 3_000
                        || value.impactAt < value.launchAt) throw new IllegalStateException(
                        "Некорректный бросок булыжника");
                result.boulders.add(value);
            }
            if (in.bytesAvailable() != 0) throw new IllegalStateException("Лишние поля броска");
            return result;
        }
        if (command == 5623) {
            int count = count(in, 8);
            for (int i = 0; i < count; i++)
                result.labels.put(key(in), new LocationPlayerLabel(in.readUTF(), in.readUTF()));
            if (in.bytesAvailable() != 0) throw new IllegalStateException("Лишние поля подписей игроков");
            return result;
        }
        if (command == 5559 || command == 5622) {
            result.serverTime = in.readLong(); int count = count(in, 12);
            // 5559 and 5622 share one layout of key plus long value. 5622 fills roots and 5559
            // fills protection.
            for (int i = 0; i < count; i++) (command == 5622 ? result.roots : result.protection)
                    .put(key(in), in.readLong());
            if (in.bytesAvailable() != 0) throw new IllegalStateException("Лишние поля защиты прибытия");
            return result;
        }
        if (command == 5558) {
            // The peace byte must be 0 or 1, and 1 means peace.
            int peace = in.readUnsignedByte(); if (peace > 1) throw new IllegalStateException(
                    "Неизвестная политика PvP"); result.peace = peace == 1;
            int count = count(in, 6);
            for (int i = 0; i < count; i++) result.guilds.put(key(in), in.readUTF());
            if (in.bytesAvailable() != 0) throw new IllegalStateException("Лишние поля политики PvP");
            return result;
        }
        if (command == 5552) {
            // 5552 is a bare key list, with no server time and no leftover-byte check.
            int count = count(in, 4); for (int i = 0; i < count; i++) result.keys.add(key(in)); return result;
        }
        // Only 5550, 5551, 5553, 5554 and 5555 reach this point, and each starts with the server
        // time.
        result.serverTime = in.readLong();
        if (command == 5553) {
            result.attacker = key(in); result.target = key(in); result.damage = in.readLong();
        } else if (command == 5555) {
            result.recipient = key(in); result.silver = in.readLong(); result.exp = in.readLong();
            int count = count(in, 8);
            // Each item is a pair of two ints kept as an int array. 5555 returns here, without the
            // entity list.
            for (int i = 0; i < count; i++) result.items.add(new int[]{in.readInt(), in.readInt()});
            return result;
        }
        // The entity list. For 5550 it is followed by the player's own key.
        int count = count(in, 62);
        for (int i = 0; i < count; i++) result.entities.add(entity(in));
        if (command == 5550) result.self = key(in);
        // Необязательный хвост: транспорт участников по индексу в списке.
        if (in.bytesAvailable() > 0) { int mounts = count(in, 8); for (int i = 0; i < mounts; i++) {
            // The index must point into the entity list just read, so with three entities index 3
            // throws. The model must not be negative.
            int index = in.readInt(); int model = in.readInt(); if (index < 0 || index >= count || model < 0)
                throw new IllegalStateException("Некорректный транспорт участника локации");
            LocationEntity player = result.entities.get(index);
            // Only an entity of kind 0 whose carModelId is still negative can receive a model.
            if (player.kind != 0 || player.carModelId >= 0)
                throw new IllegalStateException("Некорректный владелец транспорта локации");
            // The list element is replaced by the value withCarModel returns, which keeps the
            // list's order.
            result.entities.set(index, player.withCarModel(model)); }
            if (in.bytesAvailable() != 0) throw new IllegalStateException("Лишние поля транспорта локации"); }
        return result;
    }

    /**
     * Reads id, caster, kind, three times, x, y and the target count, and validates them before
     * any target is read.
     */
    private static LocationShamanCast shamanCast(ByteReader in) {
        String id = in.readUTF(); LocationKey caster = key(in); int kind = in.readUnsignedByte();
        long startedAt = in.readLong(); long fireAt = in.readLong(); long endsAt = in.readLong();
        int x = in.readInt(); int y = in.readInt(); int count = count(in, 12);
        // Kind 3 allows up to three targets. Kinds 1 and 2 allow exactly one.
        int maximum = kind == 3 ? 3 : 1;
        // The times must rise strictly from startedAt through fireAt to endsAt.
        if (id.isEmpty() || kind < 1
                || kind > 3
                || startedAt >= fireAt || fireAt >= endsAt || count < 1 || count > maximum)
            throw new IllegalStateException("Некорректное применение шамана");
        List<LocationShamanCast.Target> targets = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            LocationKey target = key(in); targets.add(new LocationShamanCast.Target(target,
                    in.readInt(), in.readInt()));
        }
        return new LocationShamanCast(id, caster, kind, startedAt, fireAt, endsAt, x, y, targets);
    }

    /** Читает длину массива и проверяет, что она умещается в оставшиеся байты. */
    private static int count(ByteReader in, int minimumBytes) {
        // The length is read before the remaining bytes are measured. For example, with 100 bytes
        // left and minimumBytes 12, at most 8 elements pass.
        int count = in.readInt();
        if (count < 0 || count > in.bytesAvailable() / minimumBytes)
            throw new IllegalStateException("Некорректный размер массива локации: " + count);
        return count;
    }

    /**
     * A key is two UTF strings read in this order.
     */
    private static LocationKey key(ByteReader in) { return new LocationKey(in.readUTF(), in.readUTF()); }

    /**
     * Reads all fields in fixed order before validating. Unsigned bytes cannot be negative, so
     * only the upper bounds are checked: kind up to 4, moveState up to 5.
     */
    private static LocationEntity entity(ByteReader in) {
        int kind = in.readUnsignedByte(); LocationKey key = key(in); int avatarId = in.readInt();
        String name = in.readUTF(); int level = in.readInt(); int x = in.readInt(); int y = in.readInt();
        int speed = in.readInt(); long hp = in.readLong(); long hpMax = in.readLong();
        int count = in.readUnsignedByte(); int lootPct = in.readInt(); int maturity = in.readInt();
        int moveState = in.readUnsignedByte(); boolean inCombat = in.readUnsignedByte() != 0;
        long nextAttack = in.readLong();
        if (kind > 4 || moveState > 5)
            throw new IllegalStateException("Неизвестный участник локации");
        return new LocationEntity(kind, key, avatarId, name, level, x, y, speed, hp, hpMax, count, lootPct,
                maturity, moveState, inCombat, nextAttack);
    }
}
