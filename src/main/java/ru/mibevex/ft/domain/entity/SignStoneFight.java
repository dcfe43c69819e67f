package ru.mibevex.ft.domain.entity;

/**
 * One fight of a sign-stone chapter: its ids, chapter texts, chip reward and the boss stat lines.
 */
public final class SignStoneFight {

    /** Number of fights in one chapter. */
    public static final int FIGHTS_PER_CHAPTER = 10;

    /** Catalogue id of the fight. */
    private final int id;

    /** Chapter number the fight belongs to. */
    private final int chapter;

    /** Fight number inside the chapter. */
    private final int fight;

    /** Instance the fight runs in. */
    private final int instanceId;

    /** Name of the chapter. */
    private final String chapterName;

    /** Chapter tip. */
    private final String advise;

    /** Chip item id granted. */
    private final int chipItemId;

    /** Chip item count granted. */
    private final int chipCount;

    /** Life stat (value + max). */
    private final Stat life;

    /** Attack stat (value + max). */
    private final Stat attack;

    /** Defense stat (value + max). */
    private final Stat defense;

    /** Speed stat (value + max). */
    private final Stat speed;

    /** Hit stat (value + max). */
    private final Stat hit;

    /**
     * Create a sign-stone fight.
     *
     * @param id          catalogue id
     * @param chapter     chapter number
     * @param fight       fight number in the chapter
     * @param instanceId  instance the fight runs in
     * @param chapterName name of the chapter
     * @param advise      chapter tip
     * @param chipItemId  chip item id granted
     * @param chipCount   chip item count granted
     * @param life        life stat
     * @param attack      attack stat
     * @param defense     defense stat
     * @param speed       speed stat
     * @param hit         hit stat
     */
    public SignStoneFight(int id, int chapter, int fight, int instanceId, String chapterName, String advise,
                          int chipItemId, int chipCount, Stat life, Stat attack, Stat defense, Stat speed, Stat hit) {
        // Nothing is checked or defaulted here: null texts or stats are stored and returned as
        // null; Stat.NONE is the blank stat line.
        this.id = id;
        this.chapter = chapter;
        this.fight = fight;
        this.instanceId = instanceId;
        this.chapterName = chapterName;
        this.advise = advise;
        this.chipItemId = chipItemId;
        this.chipCount = chipCount;
        this.life = life;
        this.attack = attack;
        this.defense = defense;
        this.speed = speed;
        this.hit = hit;
    }

    /**
     * @return catalogue id.
     */
    public int id() {
        return id;
    }

    /**
     * @return chapter number.
     */
    public int chapter() {
        return chapter;
    }

    /**
     * @return fight number inside the chapter.
     */
    public int fight() {
        return fight;
    }

    /**
     * @return instance the fight runs in.
     */
    public int instanceId() {
        return instanceId;
    }

    /**
     * @return name of the chapter.
     */
    public String chapterName() {
        return chapterName;
    }

    /**
     * @return chapter tip.
     */
    public String advise() {
        return advise;
    }

    /**
     * @return chip item id granted.
     */
    public int chipItemId() {
        return chipItemId;
    }

    /**
     * @return chip item count granted.
     */
    public int chipCount() {
        return chipCount;
    }

    /**
     * @return life stat.
     */
    public Stat life() {
        return life;
    }

    /**
     * @return attack stat.
     */
    public Stat attack() {
        return attack;
    }

    /**
     * @return defense stat.
     */
    public Stat defense() {
        return defense;
    }

    /**
     * @return speed stat.
     */
    public Stat speed() {
        return speed;
    }

    /**
     * @return hit stat.
     */
    public Stat hit() {
        return hit;
    }

    /**
     * A stat line: a value and its maximum.
     */
    public static final class Stat {

        /** Empty stat line (zero value, zero max). */
        public static final Stat NONE = new Stat(0, 0);

        /** Value of the line. */
        private final int value;

        /** Maximum of the line. */
        private final int max;

        /**
         * Create a stat line.
         *
         * @param value value of the line
         * @param max   maximum of the line
         */
        public Stat(int value, int max) {
            // The value is not required to stay within max; ratio() caps the overflow instead.
            this.value = value;
            this.max = max;
        }

        /**
         * @return value of the line.
         */
        public int value() {
            return value;
        }

        /**
         * @return maximum of the line.
         */
        public int max() {
            return max;
        }

        /**
         * @return value over max, capped at {@code 1}; {@code 0} when max is not positive.
         */
        public float ratio() {
            // Stat.NONE takes this branch and reports 0.
            if (max <= 0) {
                return 0f;
            }
            // The cast applies before dividing, so this is a float division: value 30 with max 40
            // gives 0.75, and 50 over 40 caps at 1.
            float fill = (float) value / max;
            // Only the upper end is capped; a negative value yields a negative ratio.
            return fill > 1f ? 1f : fill;
        }
    }
}
