package ru.mibevex.ft.domain.entity;

/**
 * One skill of an avatar: identity, texts, requirements, attack values, display references and
 * animation modes. Immutable.
 */
public final class SkillConfig {

    /** Any job accepted. */
    public static final int ANY_JOB = -1;

    /** Hand (melee) attack. */
    public static final int ATTACK_HAND = 0;

    /** Magic attack. */
    public static final int ATTACK_MAGIC = 1;

    /** Special attack. */
    public static final int ATTACK_SPECIAL = 2;

    /** Defender stays still. */
    public static final int DEFEND_STILL = 1;

    /** Attacker moves to the target. */
    public static final int MOVE_TO_TARGET = 1;

    /** Unique skill id. */
    private final int id;

    /** Display name. */
    private final String name;

    /** Description text. */
    private final String explain;

    /** Skill type. */
    private final int type;

    /** Job requirement, {@link #ANY_JOB} for any. */
    private final int canJob;

    /** Minimum grade required. */
    private final int canGrade;

    /** Talent values (never {@code null}). */
    private final int[] talent;

    /** Base attack value. */
    private final int atk;

    /** Element property text. */
    private final String elementProperty;

    /** Target selector mode. */
    private final int target;

    /** Attack mode ({@code 0} hand, {@code 1} magic, {@code 2} special). */
    private final int attackMode;

    /** Move mode. */
    private final int moveMode;

    /** Defend mode. */
    private final int defendMode;

    /** Effect id. */
    private final int effect;

    /** Icon reference. */
    private final String icon;

    /** Name-title icon reference; empty when absent. */
    private final String nameIcon;

    /** Banner action; {@link AvatarAction#NONE} when absent. */
    private final AvatarAction banner;

    /** {@code true} for ultimate skills. */
    private final boolean ultimate;

    /**
     * Create a skill without talent values.
     *
     * @param id              skill id
     * @param name            display name
     * @param explain         description
     * @param type            skill type
     * @param canJob          job requirement ({@link #ANY_JOB} for any)
     * @param canGrade        minimum grade
     * @param atk             base attack value
     * @param elementProperty element property text
     * @param target          target-selector mode
     * @param icon            icon reference
     * @param ultimate        {@code true} for ultimate skills
     * @param attackMode      attack mode
     * @param moveMode        move mode
     * @param defendMode      defend mode
     * @param effect          effect id
     * @param nameIcon        name-title icon reference ({@code null} → empty)
     * @param banner          banner action ({@code null} → {@link AvatarAction#NONE})
     */
    public SkillConfig(int id,
                       String name,
                       String explain,
                       int type,
                       int canJob,
                       int canGrade,
                       int atk,
                       String elementProperty,
                       int target,
                       String icon,
                       boolean ultimate,
                       int attackMode,
                       int moveMode,
                       int defendMode,
                       int effect,
                       String nameIcon,
                       AvatarAction banner) {
        // Delegates with a null talent array, which the full constructor turns into an empty one,
        // so talent() is never null.
        this(id, name, explain, type, canJob, canGrade, atk, elementProperty, target,
                icon, ultimate, attackMode, moveMode, defendMode, effect, nameIcon, banner, null);
    }

    /**
     * Create a skill including the talent values.
     *
     * @param talent talent values ({@code null} → empty)
     */
    public SkillConfig(int id, String name, String explain, int type, int canJob, int canGrade,
                       int atk, String elementProperty, int target, String icon, boolean ultimate,
                       int attackMode, int moveMode, int defendMode, int effect, String nameIcon,
                       AvatarAction banner, int[] talent) {
        // The copy keeps later edits to the caller's array out of this skill; talent() copies
        // again on the way out.
        this.talent = talent == null ? new int[0] : talent.clone();
        this.effect = effect;
        this.icon = icon;
        // Only nameIcon and banner get defaults; name, explain, icon and elementProperty are
        // stored as given and may be null.
        this.nameIcon = nameIcon != null ? nameIcon : "";
        // AvatarAction.NONE stands for no banner, so callers compare against it rather than
        // against null.
        this.banner = banner != null ? banner : AvatarAction.NONE;
        this.ultimate = ultimate;
        // Assignment order here does not matter; each final field must be assigned exactly once
        // before the constructor returns.
        this.id = id;
        this.name = name;
        this.explain = explain;
        this.type = type;
        // Only ANY_JOB (-1) has a meaning defined in this class; any other job value is stored as
        // given.
        this.canJob = canJob;
        this.canGrade = canGrade;
        this.atk = atk;
        this.elementProperty = elementProperty;
        this.target = target;
        // attackMode follows ATTACK_HAND, ATTACK_MAGIC and ATTACK_SPECIAL (0, 1, 2);
        // MOVE_TO_TARGET and DEFEND_STILL share the value 1, so a mode number only means something
        // together with its field.
        this.attackMode = attackMode;
        this.moveMode = moveMode;
        this.defendMode = defendMode;
    }

    /**
     * @return the skill id.
     */
    public int id() {
        return id;
    }

    /**
     * @return the skill's display name.
     */
    public String name() {
        return name;
    }

    /**
     * @return the name-title icon reference, or empty when the skill has none.
     */
    public String nameIcon() {
        return nameIcon;
    }

    /**
     * @return the banner action.
     */
    public AvatarAction banner() {
        return banner;
    }

    /** @return a copy of the talent values (never {@code null}). */
    public int[] talent() {
        // Each call returns a fresh copy, so edits to the result never reach the skill.
        return talent.clone();
    }

    /**
     * @return the skill's description.
     */
    public String explain() {
        return explain;
    }

    /**
     * @return the skill type.
     */
    public int type() {
        return type;
    }

    /**
     * @return the icon reference.
     */
    public String icon() {
        return icon;
    }

    /**
     * @return {@code true} for ultimate skills.
     */
    public boolean ultimate() {
        return ultimate;
    }

    /**
     * @return the job requirement ({@link #ANY_JOB} for any).
     */
    public int canJob() {
        return canJob;
    }

    /**
     * @return the minimum grade required.
     */
    public int canGrade() {
        return canGrade;
    }

    /**
     * @return the base attack value.
     */
    public int atk() {
        return atk;
    }

    /**
     * @return the target selector mode.
     */
    public int target() {
        return target;
    }

    /**
     * @return the element property text.
     */
    public String elementProperty() {
        return elementProperty;
    }

    /**
     * @return the attack mode (hand, magic, or special).
     */
    public int attackMode() {
        // Returned as stored; nothing limits it to the three ATTACK_ constants.
        return attackMode;
    }

    /**
     * @return the move mode.
     */
    public int moveMode() {
        return moveMode;
    }

    /**
     * @return the defend mode.
     */
    public int defendMode() {
        return defendMode;
    }

    /**
     * @return the effect id.
     */
    public int effect() {
        return effect;
    }
}
