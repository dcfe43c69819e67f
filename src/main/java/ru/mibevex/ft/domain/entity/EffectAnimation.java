/*
 * An immutable pair of an effect animation and its draw layer. A null animation is replaced by
 * AvatarAction.NONE, so playable can call it without a null check.
 */
package ru.mibevex.ft.domain.entity;

/** Анимация эффекта со слоем отрисовки ({@link #LAYER_BELOW} — под персонажем). */
public final class EffectAnimation {

    public static final int LAYER_BELOW = 0;

    private final AvatarAction animation;
    private final int layer;

    public EffectAnimation(AvatarAction animation, int layer) {
        this.animation = animation == null ? AvatarAction.NONE : animation;
        this.layer = layer;
    }

    public AvatarAction animation() { return animation; }

    public int layer() { return layer; }

    /**
     * Only layer 0 counts as below; any other layer value returns false.
     */
    public boolean below() { return layer == LAYER_BELOW; }

    /** Анимация есть и собрана. */
    public boolean playable() { return animation.present() && animation.built(); }
}
