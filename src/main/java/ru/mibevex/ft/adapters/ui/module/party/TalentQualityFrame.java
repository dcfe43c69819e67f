package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import ru.mibevex.ft.adapters.ui.UiSkin;

// Рамка качества таланта из скина: 'talent-quality-N', N от 1 до 10.
final class TalentQualityFrame {

    private TalentQualityFrame() {
    }

    // null, если рамки нужного качества в скине нет.
    static Drawable drawable(UiSkin ui, int quality) {
        // The value is clamped to 1..10, so quality 0 uses frame 1 and quality 15 uses frame 10.
        String name = "talent-quality-" + Math.max(1, Math.min(10, quality));
        // Skin.getDrawable fails on a missing name, so the check comes first.
        if (!ui.skin().has(name, TextureRegion.class)) return null;
        return ui.skin().getDrawable(name);
    }
}
