/*
 * Describes one boulder thrown from a boss toward a target, with public final fields and three
 * timestamps, and computes its animation state for a time passed in by the caller. warnAt to
 * launchAt is the warning phase, where windup and warningScale change; from launchAt to impactAt
 * is the flight, where progress drives x, y and rotation.
 */
package ru.mibevex.ft.domain.entity;

public final class LocationBoulder {
    public static final int RADIUS = 300;
    public static final long IMPACT_DURATION = 1_200L;

    public final String id;
    public final LocationKey boss;
    public final LocationKey target;
    public final String targetName;
    public final int fromX;
    public final int fromY;
    public final int toX;
    public final int toY;
    public final long warnAt;
    public final long launchAt;
    public final long impactAt;

    public LocationBoulder(String id, LocationKey boss, LocationKey target,
                           String targetName, int fromX, int fromY, int toX, int toY,
                           long warnAt, long launchAt, long impactAt) {
        this.id = id;
        this.boss = boss;
        this.target = target;
        this.targetName = targetName;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.warnAt = warnAt;
        this.launchAt = launchAt;
        this.impactAt = impactAt;
    }

    public float progress(long now) {
        if (now < launchAt) {
            return 0f;
        }
        // With launchAt 1000, impactAt 2200 and now 1600 the fraction is 600/1200 = 0.5; it is
        // clamped to 0..1, and if impactAt is not after launchAt the boulder counts as landed as
        // soon as it launches.
        return impactAt > launchAt
                ? Math.max(0f, Math.min(1f, (now - launchAt) / (float) (impactAt - launchAt)))
                : 1f;
    }

    public float windup(long now) {
        // Math.max(1L, ...) keeps the divisor at least 1, so launchAt equal to warnAt does not
        // divide by zero, and the result is clamped to 0..1.
        return Math.max(0f, Math.min(1f, (now - warnAt) / (float) Math.max(1L, launchAt - warnAt)));
    }

    public float x(long now) {
        // Straight-line interpolation between the start and end points, so before launch x() is
        // fromX and from impact on it is toX.
        return fromX + (toX - fromX) * progress(now);
    }

    public float y(long now) {
        return fromY + (toY - fromY) * progress(now);
    }

    public float rotation(long now) {
        // Turns 0.36 degrees per time unit, a full turn every 1000 units, and stays at 0 before
        // launch.
        return Math.max(0L, now - launchAt) * 0.36f % 360f;
    }

    public float warningScale(long now) {
        if (now < warnAt || now >= launchAt) {
            return 0f;
        }
        // A sine with a 600-unit period and 0.12 amplitude around 1, so the scale moves between
        // 0.88 and 1.12 during the warning phase and is 0 at any other time.
        return (float) Math.sin(Math.PI * 2.0 * (now - warnAt) / 600.0) * 0.12f + 1f;
    }
}
