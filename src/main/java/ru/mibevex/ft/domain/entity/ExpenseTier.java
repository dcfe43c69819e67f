package ru.mibevex.ft.domain.entity;

/** Ярус расходов: порог суммарных трат и награда за него. */
public final class ExpenseTier {

    /** ID ежедневного яруса. */
    public static final int DAILY_ID = 1;

    private final int id;
    private final int totalExpense;
    private final int[] reward;

    public ExpenseTier(int id, int totalExpense, int[] reward) {
        this.id = id;
        this.totalExpense = totalExpense;
        // The reward array is kept and returned without a copy and may be null.
        this.reward = reward;
    }

    public int id() { return id; }
    public int totalExpense() { return totalExpense; }
    public int[] reward() { return reward; }

    /**
     * Only id 1 is daily. Any other id is not.
     */
    public boolean daily() { return id == DAILY_ID; }
}
