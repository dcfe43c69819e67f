/*
 * Decodes the 5627 Lucky Dice state from a fixed field order into one LuckyDiceState. The cell
 * list and both reward lists use unsigned-byte counts, 0 to 255. The board must be 0 to 3, and no
 * bytes may remain afterward.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.LuckyDiceState;

/** Декодер состояния Lucky Dice. */
public final class LuckyDiceStateDecoder implements MessageDecoder<LuckyDiceStateMessage> {
    public static final int PROTOCOL_ID = 5627;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public LuckyDiceStateMessage decode(ByteReader in) {
        // Only the value 1 means enabled, and any other byte gives false.
        boolean enabled = in.readUnsignedByte() == 1;
        int result = in.readUnsignedByte();
        int revision = in.readInt();
        int position = in.readUnsignedByte();
        int freeRemaining = in.readUnsignedByte();
        int goldRemaining = in.readUnsignedByte();
        int lastRoll = in.readUnsignedByte();
        int pendingMask = in.readUnsignedByte();
        int lastFight = in.readUnsignedByte();
        int goldCost = in.readInt();
        int skipCost = in.readInt();
        long now = in.readLong();
        long cooldown = in.readLong();
        long reset = in.readLong();
        // Each cell is two unsigned bytes, and the count is not checked against the remaining
        // bytes.
        int cellCount = in.readUnsignedByte();
        List<LuckyDiceState.Cell> cells = new ArrayList<>(cellCount);
        for (int i = 0; i < cellCount; i++)
            cells.add(new LuckyDiceState.Cell(in.readUnsignedByte(), in.readUnsignedByte()));
        // The items and finishItems lists share one layout, read by readItems, and the board byte
        // sits between them.
        List<LuckyDiceState.Reward> items = readItems(in);
        int board = in.readUnsignedByte();
        if (board >= 4) throw new IllegalStateException("Неизвестное поле Lucky Dice: " + board);
        List<LuckyDiceState.Reward> finishItems = readItems(in);
        // Leftover bytes mean the layout does not match, so decoding fails instead of ignoring
        // them.
        if (in.bytesAvailable() != 0) throw new IllegalStateException("Лишние данные S2C 5627");
        return new LuckyDiceStateMessage(new LuckyDiceState(enabled, result, revision, position,
                freeRemaining, goldRemaining, lastRoll, pendingMask, lastFight, goldCost, skipCost,
                now, cooldown, reset, cells, items, board, finishItems));
    }

    /**
     * Reads a byte count followed by that many pairs of two ints.
     */
    private static List<LuckyDiceState.Reward> readItems(ByteReader in) {
        int itemCount = in.readUnsignedByte(); List<LuckyDiceState.Reward> items = new ArrayList<>(itemCount);
        for (int i = 0; i < itemCount; i++) items.add(new LuckyDiceState.Reward(in.readInt(), in.readInt()));
        return items;
    }
}
