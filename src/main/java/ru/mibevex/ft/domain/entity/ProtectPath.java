/*
 * Fixed table of 100 screen-pixel points for the protect road, held as parallel X and Y arrays
 * that pair by index. The class cannot be instantiated. It offers clamped point lookups and
 * straight-line interpolation inside one segment, so callers can move a sprite by passing a point
 * index and a 0..1 progress value.
 */
package ru.mibevex.ft.domain.entity;

/**
 * The 100-point movement road for the protect event, in screen pixels.
 */
public final class ProtectPath {

    /** points in the road */
    public static final int POINTS = 100;

    /** road points walked per wave */
    public static final int POINTS_PER_WAVE = 20;

    /**
     * X and Y must both keep exactly POINTS entries, because clamp bounds indices by POINTS and
     * not by the arrays' lengths.
     */
    private static final float[] X = {
        73.5F, 94.3F, 115.2F, 135.7F, 155.95F, 176.2F, 196.35F, 216.35F, 236.2F, 256.1F,
        276.25F, 296.65F, 316.85F, 336.6F, 356.35F, 376.15F, 396.05F, 416.05F, 436.35F, 456.6F,
        476.7F, 496.6F, 516.55F, 536.85F, 557.2F, 577.65F, 597.95F, 617.7F, 637.05F, 655.85F,
        673.9F, 691.15F, 707.55F, 723.05F, 737.55F, 751.2F, 763.9F, 775.75F, 786.8F, 792.8F,
        793.0F, 789.3F, 782.85F, 774.45F, 765.25F, 746.6F, 728.4F, 710.2F, 692.05F, 674.05F,
        656.1F, 638.3F, 620.65F, 603.3F, 586.45F, 570.9F, 553.8F, 561.3F, 575.85F, 594.95F,
        615.3F, 635.7F, 656.25F, 676.8F, 697.4F, 718.0F, 738.6F, 759.15F, 779.75F, 800.25F,
        820.1F, 840.2F, 860.5F, 880.55F, 899.85F, 917.7F, 933.75F, 944.1F, 951.1F, 959.2F,
        968.25F, 978.25F, 989.05F, 1000.65F, 1012.85F, 1025.7F, 1039.1F, 1053.0F, 1067.35F, 1082.1F,
        1097.2F, 1112.65F, 1131.2F, 1150.7F, 1170.5F, 1190.6F, 1210.95F, 1231.4F, 1251.9F, 1272.3F
    };

    private static final float[] Y = {
        459.7F, 463.1F, 467.05F, 471.2F, 475.55F, 480.25F, 485.2F, 490.35F, 495.3F, 499.7F,
        503.35F, 506.35F, 509.35F, 512.25F, 515.25F, 518.3F, 521.45F, 524.75F, 528.55F, 532.9F,
        537.8F, 543.1F, 547.0F, 548.3F, 545.95F, 544.25F, 542.4F, 536.35F, 528.8F, 519.8F,
        509.4F, 497.65F, 484.75F, 470.75F, 455.8F, 440.0F, 423.55F, 406.5F, 388.95F, 369.35F,
        348.3F, 327.55F, 307.65F, 288.6F, 279.8F, 273.35F, 266.85F, 260.2F, 253.35F, 246.25F,
        238.85F, 231.05F, 222.75F, 213.75F, 203.6F, 191.35F, 174.25F, 155.55F, 141.05F, 132.85F,
        129.2F, 125.75F, 122.8F, 120.35F, 118.3F, 116.65F, 115.35F, 114.45F, 113.9F, 113.4F,
        109.7F, 108.0F, 108.85F, 112.65F, 119.7F, 129.9F, 142.85F, 160.0F, 179.5F, 198.7F,
        217.5F, 235.75F, 253.6F, 270.9F, 287.65F, 303.95F, 319.75F, 335.1F, 349.95F, 364.4F,
        378.4F, 392.0F, 400.1F, 406.1F, 411.05F, 414.85F, 417.4F, 418.7F, 418.65F, 416.3F
    };

    private ProtectPath() {
    }

    public static float x(int point) {
        return X[clamp(point)];
    }

    public static float y(int point) {
        return Y[clamp(point)];
    }

    /** straight lerp between two adjacent points */
    public static float x(int from, float t) {
        // from + 1 is clamped as well, so at point 99 or beyond both ends are equal and t has no
        // effect. Example: from 0 with t 0.5 gives 73.5 + (94.3 − 73.5) × 0.5 = 83.9.
        return x(from) + (x(from + 1) - x(from)) * clamp01(t);
    }

    public static float y(int from, float t) {
        return y(from) + (y(from + 1) - y(from)) * clamp01(t);
    }

    private static int clamp(int i) {
        // Out-of-range indices snap to the nearest end. Example: −5 reads point 0, and 100 reads
        // point 99.
        if (i < 0) {
            return 0;
        }
        return i >= POINTS ? POINTS - 1 : i;
    }

    private static float clamp01(float t) {
        // Clamping t keeps the result on the segment, with no extrapolation past either point.
        if (t < 0f) {
            return 0f;
        }
        return t > 1f ? 1f : t;
    }
}
