/*
 * Bundles every animation action of one avatar with its height, a width for each facing and three
 * anchor-point arrays. The short constructor passes null for the attack-repeat action and the six
 * flight actions to the long constructor. The long constructor replaces every null action with
 * AvatarAction.NONE and every null point array with an empty array, so no action or point getter
 * returns null. Flight actions sit in a six-slot array indexed by pet kind and ground flag and are
 * read through flight. The path and frame-time getters at the end read straight from the idle, run
 * and afk actions.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Полный набор действий одного аватара и его размеры.
 *
 * <p>{@code leftWidth}/{@code rightWidth} — ширина раздельно для разворота влево и вправо.
 */
public final class AvatarConfig {

    private final int id;
    private final int height;
    private final int leftWidth;
    private final int rightWidth;

    private final AvatarAction idle;
    private final AvatarAction run;
    private final AvatarAction warIdle;
    private final AvatarAction attack;
    private final AvatarAction hurt;
    private final AvatarAction buff;
    private final AvatarAction special;
    private final AvatarAction afk;

    private final AvatarAction attackRepeat;
    /**
     * Six slots, two per pet kind for kinds 0, 1 and 2 in order: the even slot holds the
     * petflyidle variant and the odd slot the petfly variant.
     */
    private final AvatarAction[] flight;

    /**
     * The point arrays are stored as passed, so the getters hand back the caller's own arrays.
     */
    private final float[] attackPoint;
    private final float[] magicPoint;
    private final float[] specialPoint;

    /** Без повтора атаки и полётных действий — они будут {@link AvatarAction#NONE}. */
    public AvatarConfig(int id,
                        int height,
                        int leftWidth,
                        int rightWidth,
                        AvatarAction idle,
                        AvatarAction run,
                        AvatarAction warIdle,
                        AvatarAction attack,
                        AvatarAction hurt,
                        AvatarAction buff,
                        AvatarAction special,
                        AvatarAction afk,
                        float[] attackPoint,
                        float[] magicPoint,
                        float[] specialPoint) {
        // The seven nulls fill attackRepeat and the six flight actions, and the full constructor
        // turns each of them into NONE.
        this(id, height, leftWidth, rightWidth, idle, run, warIdle, attack, hurt, buff, special, afk,
                null,
                null, null, null, null, null, null,
                attackPoint, magicPoint, specialPoint);
    }

    /**
     * С повтором атаки и полётными действиями питомца. Пустые действия заменяются на
     * {@link AvatarAction#NONE}, пустые точки — на пустые массивы.
     */
    public AvatarConfig(int id,
                        int height,
                        int leftWidth,
                        int rightWidth,
                        AvatarAction idle,
                        AvatarAction run,
                        AvatarAction warIdle,
                        AvatarAction attack,
                        AvatarAction hurt,
                        AvatarAction buff,
                        AvatarAction special,
                        AvatarAction afk,
                        AvatarAction attackRepeat,
                        AvatarAction petfly,
                        AvatarAction petflyidle,
                        AvatarAction petfly1,
                        AvatarAction petflyidle1,
                        AvatarAction petfly2,
                        AvatarAction petflyidle2,
                        float[] attackPoint,
                        float[] magicPoint,
                        float[] specialPoint) {
        this.id = id;
        this.height = height;
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
        this.idle = idle == null ? AvatarAction.NONE : idle;
        this.run = run == null ? AvatarAction.NONE : run;
        this.warIdle = warIdle == null ? AvatarAction.NONE : warIdle;
        this.attack = attack == null ? AvatarAction.NONE : attack;
        this.hurt = hurt == null ? AvatarAction.NONE : hurt;
        this.buff = buff == null ? AvatarAction.NONE : buff;
        this.special = special == null ? AvatarAction.NONE : special;
        this.afk = afk == null ? AvatarAction.NONE : afk;
        this.attackRepeat = attackRepeat == null ? AvatarAction.NONE : attackRepeat;
        // The order differs from the parameter list: each idle variant comes before its moving
        // variant, giving idle0, fly0, idle1, fly1, idle2, fly2. flight() depends on this layout.
        flight = new AvatarAction[]{petflyidle, petfly, petflyidle1, petfly1, petflyidle2, petfly2};
        for (int i = 0; i < flight.length; i++) {
            if (flight[i] == null) {
                flight[i] = AvatarAction.NONE;
            }
        }
        // A null array becomes a zero-length one, so callers can read its length without a null
        // check.
        this.attackPoint = attackPoint == null ? new float[0] : attackPoint;
        this.magicPoint = magicPoint == null ? new float[0] : magicPoint;
        this.specialPoint = specialPoint == null ? new float[0] : specialPoint;
    }

    public int id() {
        return id;
    }

    public int height() {
        return height;
    }

    /** Ширина, когда смотрит влево. Когда вправо — см. {@link #rightWidth()}. */
    public int leftWidth() {
        return leftWidth;
    }

    /** Ширина, когда смотрит вправо. */
    public int rightWidth() {
        return rightWidth;
    }

    public AvatarAction idle() {
        return idle;
    }

    public AvatarAction run() {
        return run;
    }

    public AvatarAction warIdle() {
        return warIdle;
    }

    public AvatarAction attack() {
        return attack;
    }

    public AvatarAction hurt() {
        return hurt;
    }

    public AvatarAction buff() {
        return buff;
    }

    public AvatarAction special() {
        return special;
    }

    public AvatarAction afk() {
        return afk;
    }

    public AvatarAction attackRepeat() {
        return attackRepeat;
    }

    /**
     * Полётное действие: слоты идут парами (покой, движение) для видов питомца 0..2;
     * {@code petId}, отличный от 1 и 2, даёт вид 0.
     */
    public AvatarAction flight(int petId, boolean onGround) {
        // Any other id, including negative ones, falls back to kind 0, which keeps the index
        // within 0..5.
        int kind = petId == 1 || petId == 2 ? petId : 0;
        // petId 2 with onGround true gives 2*2+1 = 5, the petfly2 slot. petId 7 with onGround
        // false gives kind 0 and index 0, the petflyidle slot.
        return flight[kind * 2 + (onGround ? 1 : 0)];
    }

    public float[] attackPoint() {
        return attackPoint;
    }

    public float[] magicPoint() {
        return magicPoint;
    }

    public float[] specialPoint() {
        return specialPoint;
    }

    /**
     * Shortcuts to the idle, run and afk actions. A missing action was replaced with NONE, so
     * these return an empty path and a frame time of 0 for it.
     */
    public String idlePath() {
        return idle.path();
    }

    public int idleFrameTime() {
        return idle.frameTime();
    }

    public String runPath() {
        return run.path();
    }

    public int runFrameTime() {
        return run.frameTime();
    }

    public String afkPath() {
        return afk.path();
    }

    public int afkFrameTime() {
        return afk.frameTime();
    }
}
