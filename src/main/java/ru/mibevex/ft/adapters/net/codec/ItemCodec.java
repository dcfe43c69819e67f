/*
 * Static helpers that read one bag item from a ByteReader into a BagItemBean. readHead reads the
 * common prefix. The tail readers continue from the reader's current position, so the reader must
 * already sit where that tail begins. readMagicTail calls readRuneRings only when a rune is
 * present.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Разбор вещей сумки из входящих сообщений.
 */
public final class ItemCodec {

    private ItemCodec() {
    }

    /** item-head: [pos][num]([itemId][quality(byte)][level]). {@code false}, если слот пустой. */
    public static boolean readHead(ByteReader in, BagItemBean b) {
        b.position = in.readShort();
        b.num = in.readShort();
        // For an empty slot, only position and num are consumed, so the reader is left at the
        // start of the next record.
        if (!b.present()) {
            return false;
        }
        b.itemId = in.readInt();
        b.quality = in.readUnsignedByte();
        b.level = in.readShort();
        return true;
    }

    /** Хвост вещи экипировки: эффекты парами, число слотов, камни. */
    public static void readEquipTail(ByteReader in, BagItemBean b) {
        int effCount = in.readUnsignedByte();
        // Effects are stored flat as code/value pairs. For example, 3 effects give a 6-slot array
        // with codes at indexes 0, 2 and 4.
        b.effects = new int[effCount * 2];
        for (int i = 0; i < effCount; i++) {
            b.effects[i * 2] = in.readInt();     // code
            b.effects[i * 2 + 1] = in.readInt(); // value
        }
        b.slotNum = in.readUnsignedByte();
        int gemCount = in.readUnsignedByte();
        b.gems = new int[gemCount];
        for (int i = 0; i < gemCount; i++) {
            b.gems[i] = in.readInt();
        }
    }

    /** Хвост вещи для позиции «маг». */
    public static void readMagicTail(ByteReader in, BagItemBean b) {
        b.skillId = in.readInt();
        b.energy = in.readInt();
        b.runeItemId = in.readInt();
        // A runeItemId of -1 means no rune: the five rings are not read, and runeRings keeps its
        // previous value.
        if (b.runeItemId != -1) {
            readRuneRings(in, b);
        }
    }

    /** Пять рун мага. */
    public static void readRuneRings(ByteReader in, BagItemBean b) {
        b.runeRings = new int[5];
        for (int i = 0; i < 5; i++) {
            b.runeRings[i] = in.readInt();
        }
    }
}
