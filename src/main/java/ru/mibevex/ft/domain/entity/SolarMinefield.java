package ru.mibevex.ft.domain.entity;

/**
 * Minesweeper board: mine layout, cell state, flags and the flood-reveal rule.
 *
 * <p>The mines arrive as one bit per cell (top row first, 8 cells per byte, LSB first).
 * The first opened cell and its neighbours are always cleared of mines.</p>
 */
public final class SolarMinefield {

    /** The cell is not open and not flagged. */
    public static final int HIDDEN = -1;

    /** The cell carries a flag. */
    public static final int FLAG = -2;

    /** A shown mine. */
    public static final int MINE = -3;

    private final int size;
    /** {@code true} per cell that hides a mine. */
    private final boolean[] mines;
    /** {@code true} per opened cell. */
    private final boolean[] visible;
    /** {@code true} per flagged cell. */
    private final boolean[] flags;
    /**
     * The cell indices opened by the player, in order.
     */
    private final byte[] reveals;
    /** The count of safe cells yet to open. */
    private int safeRemaining;

    /** The index of the opened mine in a lost game, {@code -1} otherwise. */
    private int exploded = -1;
    /** The count of reveal moves made. */
    private int moves;

    /**
     * Create a minefield.
     *
     * @param size the side of the board ({@code 5}/{@code 10}/{@code 15})
     * @param bits the mine map — {@code size * size} bits, top-left first, 8 per byte
     */
    public SolarMinefield(int size, byte[] bits) {
        // Bytes round up to whole bytes: 25 cells need 4, 100 need 13 and 225 need 29. A null map
        // throws NullPointerException here.
        if ((size != 5 && size != 10 && size != 15) || bits.length != (size * size + 7) / 8) {
            throw new IllegalArgumentException("\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u0440\u0430\u0437\u043c\u0435\u0440 \u043f\u043e\u043b\u044f \u0438\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u044f \u0440\u0430\u0437\u0443\u043c\u0430");
        }
        this.size = size;

        int cells = size * size;

        mines = new boolean[cells];
        visible = new boolean[cells];
        flags = new boolean[cells];
        reveals = new byte[cells];
        for (int i = 0; i < cells; i++) {
            // Cell i sits in byte i / 8 at bit i % 8, low bit first: cell 11 is bit 3 of bits[1].
            mines[i] = (bits[i / 8] & (1 << (i % 8))) != 0;
            if (!mines[i]) {
                safeRemaining++;
            }
        }
        // Mine counts are fixed per size: 4 on 5x5, 15 on 10x10, 35 on 15x15; any other count is
        // rejected.
        int expectedMines = size == 5 ? 4 : size == 10 ? 15 : 35;
        if (cells - safeRemaining != expectedMines) {
            throw new IllegalArgumentException("\u041d\u0435\u0432\u0435\u0440\u043d\u043e\u0435 \u0447\u0438\u0441\u043b\u043e \u043c\u0438\u043d");
        }
    }

    /**
     * @return the board side.
     */
    public int size() {
        return size;
    }

    /**
     * @return the count of the safe cells not yet opened (reaches {@code 0} on a win).
     */
    public boolean won() {
        return safeRemaining == 0;
    }

    /**
     * @return the count of the safe cells not yet opened.
     */
    public int safeRemaining() {
        return safeRemaining;
    }

    /**
     * @return {@code true} after a mine was opened.
     */
    public boolean lost() {
        return exploded >= 0;
    }

    /** The cell indices opened so far, in order. */
    public byte[] reveals() {
        byte[] result = new byte[moves];
        System.arraycopy(reveals, 0, result, 0, result.length);
        return result;
    }

    /**
     * The state of one cell: the adjacent-mine count for an open safe cell, {@link #MINE} for an
     * opened mine or any mine after a loss, {@link #FLAG} for a flagged cell and {@link #HIDDEN}
     * otherwise.
     *
     * @param index the cell index, top row first
     * @return the state code
     */
    public int cell(int index) {
        // After a loss every mine shows, flagged ones included.
        if (visible[index] || (lost() && mines[index])) {
            return mines[index] ? MINE : neighboringMines(index);
        }
        return flags[index] ? FLAG : HIDDEN;
    }

    /**
     * @return the count of flagged cells.
     */
    public int flagged() {
        int count = 0;

        for (boolean flag : flags) {
            if (flag) {
                count++;
            }
        }
        return count;
    }

    /**
     * Toggles the flag of a cell; ignored on finished games and on open cells.
     *
     * @param index the cell index
     */
    public void flag(int index) {
        // Flags do not affect won() or safeRemaining; they only block reveal on that cell.
        if (!won() && !lost() && !visible[index]) {
            flags[index] = !flags[index];
        }
    }

    /**
     * Opens a cell: a mine opens only itself and ends the game, a safe cell flood-opens its
     * empty neighbourhood. Finished games, flagged and open cells are ignored.
     *
     * @param index the cell index
     */
    public void reveal(int index) {
        if (won() || lost() || flags[index] || visible[index]) {
            return;
        }
        // The start area is cleared before the first move is recorded, so the first opened cell
        // has no adjacent mines and always floods a region.
        if (moves == 0) {
            clearStartArea(index);
        }
        // Each accepted move opens at least one hidden cell, so moves never exceeds the cell
        // count.
        reveals[moves++] = (byte) index;
        if (mines[index]) {
            exploded = index;
            // A mine is opened without touching safeRemaining, so a loss never counts toward a
            // win.
            visible[index] = true;
        } else {
            flood(index);
        }
    }

    /**
     * Moves every mine around the first opened cell to the first free cell outside that area,
     * keeping the total mine count.
     */
    private void clearStartArea(int origin) {
        // Each mine inside the area moves to the lowest free index outside it; moved mines never
        // land back inside, so the total count stays unchanged.
        for (int index = 0; index < mines.length; index++) {
            if (mines[index] && around(index, origin)) {
                mines[index] = false;
                for (int move = 0; move < mines.length; move++) {
                    if (!mines[move] && !around(move, origin)) {
                        mines[move] = true;
                        break;
                    }
                }
            }
        }
    }

    private boolean around(int index, int origin) {
        // Index is row * size + column; both must differ by at most 1, so a cell counts as around
        // itself and the area is at most 3x3.
        return Math.abs(index / size - origin / size) <= 1
                && Math.abs(index % size - origin % size) <= 1;
    }

    /**
     * Breadth-first opening from a safe cell: cells with no adjacent mines open all their safe
     * neighbours; numbered cells stop the expansion.
     *
     * @param first the safe cell the player opened
     */
    private void flood(int first) {
        // A cell is marked visible when queued and never queued again, so one slot per cell is
        // enough.
        int[] queue = new int[mines.length];
        int read = 0;
        int write = 0;
        markVisible(first);

        queue[write++] = first;
        while (read < write) {
            int index = queue[read++];
            // Numbered cells open but stop the spread; only cells with no adjacent mines expand.
            if (neighboringMines(index) != 0) {
                continue;
            }
            int x = index / size;
            int y = index % size;
            for (int neighbourX = Math.max(0, x - 1); neighbourX <= Math.min(size - 1, x + 1); neighbourX++) {
                for (int neighbourY = Math.max(0, y - 1); neighbourY <= Math.min(size - 1, y + 1); neighbourY++) {
                    int neighbour = neighbourX * size + neighbourY;
                    if (!mines[neighbour] && !visible[neighbour]) {
                        markVisible(neighbour);
                        queue[write++] = neighbour;
                    }
                }
            }
        }
    }

    private void markVisible(int index) {
        // Opening clears any flag, so flood-opened cells never stay flagged.
        flags[index] = false;
        visible[index] = true;
        safeRemaining--;
    }

    /**
     * @return the count of mines in the 3x3 area around the cell, the cell itself included.
     */
    private int neighboringMines(int index) {
        // The cell itself is counted; for a safe cell it adds nothing, so the result is the
        // adjacent-mine count.
        int count = 0;
        int x = index / size;
        int y = index % size;
        for (int neighbourX = Math.max(0, x - 1); neighbourX <= Math.min(size - 1, x + 1); neighbourX++) {
            for (int neighbourY = Math.max(0, y - 1); neighbourY <= Math.min(size - 1, y + 1); neighbourY++) {
                if (mines[neighbourX * size + neighbourY]) {
                    count++;
                }
            }
        }
        return count;
    }
}
