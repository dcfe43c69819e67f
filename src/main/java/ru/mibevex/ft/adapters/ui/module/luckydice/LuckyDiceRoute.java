package ru.mibevex.ft.adapters.ui.module.luckydice;

/**
 * A Lucky Dice board: its name, its background picture and, unless it is the original
 * board, 61 evenly spaced square positions resampled from a traced polyline.
 */
final class LuckyDiceRoute {

    /** Boards by index; the anchors are x/y pixel pairs of the traced path on the picture. */
    private static final LuckyDiceRoute[] ROUTES = {
        new LuckyDiceRoute("Онибас", "map/huodong/shaizi/mid.jpg"),

        new LuckyDiceRoute("Эдолас", "map/huodong/luckydice/edolas.jpg",
            53, 613, 132, 600, 219, 602, 302, 621, 404, 615,
            496, 591, 597, 603, 665, 591, 704, 548, 684, 506, 638, 474, 565, 460,
            526, 431, 536, 398, 600, 363, 649, 355, 698, 319, 751, 312, 806, 325,
            866, 336, 941, 339, 1006, 327, 1080, 317, 1140, 305, 1177, 280, 1149,
            249, 1072, 238, 1007, 228, 951, 238, 894, 266, 822, 269, 790, 254, 779, 221),

        new LuckyDiceRoute("Эксталия", "map/huodong/luckydice/extalia.jpg",
            48, 580, 105, 544, 183, 530, 275, 542, 363, 572, 443, 592,
            526, 611, 619, 622, 711, 603, 759, 558, 822, 529, 911, 537, 1018, 531,
            1095, 501, 1140, 471, 1131, 414, 1071, 371, 1004, 345, 934, 319, 858, 324,
            787, 341, 713, 345, 634, 337, 568, 312, 523, 277, 463, 249, 396, 228,
            370, 187, 414, 149, 492, 143, 569, 135, 644, 129, 723, 146, 804, 180,
            879, 192, 944, 180, 1010, 154),

        new LuckyDiceRoute("Тартарос", "map/huodong/luckydice/tartaros.jpg",
            58, 616, 74, 561, 109, 512, 159, 480, 211, 465, 245, 435,
            245, 401, 195, 382, 123, 366, 80, 337, 75, 289, 110, 250, 175, 231,
            248, 240, 305, 272, 336, 322, 393, 348, 452, 345, 500, 315, 528, 268,
            515, 214, 480, 174, 475, 131, 519, 105, 589, 109, 652, 137, 688, 176,
            713, 219, 741, 260, 775, 279, 824, 289, 873, 276, 912, 250, 952, 221, 968, 198)
    };

    final String name;
    /** Path of the board's background picture. */
    final String background;
    /**
     * Null on the original board; otherwise 61 entries each, indexed by square, in picture pixels.
     */
    final float[] x;
    final float[] y;

    private LuckyDiceRoute(String name, String background, float... traced) {
        this.name = name;
        this.background = background;
        // Without anchors the original board and its own path are used.
        if (traced.length == 0) {
            x = null; y = null;
            return;
        }
        int points = 61;
        x = new float[points];
        y = new float[points];
        // Resample the traced polyline by arc length, so the squares are evenly spaced
        // regardless of how densely the anchors were placed.
        float[] arc = new float[traced.length / 2];
        // arc[i] is the path length from the first anchor to anchor i; arc[0] stays 0.
        for (int i = 1; i < arc.length; i++)
            arc[i] = arc[i - 1] + (float) Math.hypot(traced[2 * i] - traced[2 * i - 2], traced[2 * i + 1] - traced[2 * i - 1]);
        float total = arc[arc.length - 1];
        // Targets only grow, so the segment search resumes where the last one stopped. It starts
        // at 1 because each segment runs from anchor segment-1 to anchor segment.
        int segment = 1;
        for (int i = 0; i < points; i++) {
            // Square 0 lands on the first anchor and square 60 on the last; square 30 lands
            // halfway along the path.
            float target = total * i / (points - 1);
            while (segment < arc.length - 1 && arc[segment] < target) segment++;
            // t is the fraction of the way along the segment: 0 at its start anchor, 1 at its end.
            float t = (target - arc[segment - 1]) / (arc[segment] - arc[segment - 1]);
            x[i] = traced[2 * segment - 2] + t * (traced[2 * segment] - traced[2 * segment - 2]);
            y[i] = traced[2 * segment - 1] + t * (traced[2 * segment + 1] - traced[2 * segment - 1]);
        }
    }

    /**
     * spawn must be 0 to 3; index 0 is the original board.
     */
    static LuckyDiceRoute at(int spawn) {
        return ROUTES[spawn];
    }

    boolean original() {
        return x == null;
    }
}
