/*
 * Holds one job's five float rates, its name and a positions array as an immutable value. NONE is
 * a shared placeholder with job -1, an empty name, all rates zero and no positions, for use where
 * no real job data applies.
 */
package ru.mibevex.ft.domain.entity;

public final class JobRates {

    public static final JobRates NONE = new JobRates(-1, "", 0, 0, 0, 0, 0, new int[0]);

    private final int job;
    private final String name;
    private final float atkRate;
    private final float defRate;
    private final float speedRate;
    private final float hitRate;
    private final float evadeRate;
    private final int[] positions;

    public JobRates(int job, String name, float atkRate, float defRate, float speedRate,
                    float hitRate, float evadeRate, int[] positions) {
        this.job = job;
        this.name = name;
        this.atkRate = atkRate;
        this.defRate = defRate;
        this.speedRate = speedRate;
        this.hitRate = hitRate;
        this.evadeRate = evadeRate;
        // A null positions array becomes empty, so positions() never returns null; a non-null one
        // is kept by reference and returned without copying.
        this.positions = positions == null ? new int[0] : positions;
    }

    public int job() {
        return job;
    }

    public String name() {
        return name;
    }

    public float atkRate() {
        return atkRate;
    }

    public float defRate() {
        return defRate;
    }

    public float speedRate() {
        return speedRate;
    }

    public float hitRate() {
        return hitRate;
    }

    public float evadeRate() {
        return evadeRate;
    }

    public int[] positions() {
        return positions;
    }
}
