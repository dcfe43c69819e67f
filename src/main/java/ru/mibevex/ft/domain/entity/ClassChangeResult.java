package ru.mibevex.ft.domain.entity;

/** Итог смены профессии: статус, код профессии и mage id. {@link #STATUS_OK} = успех,
 *  остальные значения — отказ. */
public final class ClassChangeResult {

    public static final int STATUS_OK = 0;

    private final int status;
    private final int job;
    private final int mageId;

    public ClassChangeResult(int status, int job, int mageId) {
        this.status = status;
        this.job = job;
        this.mageId = mageId;
    }

    /**
     * Only status 0 counts as success. Job and mageId are stored whatever the status.
     */
    public boolean ok() {
        return status == STATUS_OK;
    }

    public int status() {
        return status;
    }

    public int job() {
        return job;
    }

    public int mageId() {
        return mageId;
    }
}
