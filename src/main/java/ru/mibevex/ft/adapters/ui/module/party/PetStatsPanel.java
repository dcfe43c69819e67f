/*
 * A fixed 182 by 196 group that shows a pet's name with its level and five numeric stats in rows
 * of glow labels, ignoring touch input. The constructor lays out every label once. show only
 * rewrites their text, and show(null, ...) resets the title to empty and each value to a dash.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.forge.ItemProperties;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.Pet;
import ru.mibevex.ft.domain.entity.PetConfig;

public final class PetStatsPanel extends Group {

    public static final float WIDTH = 182f;
    public static final float HEIGHT = 196f;
    public static final float X = 600f;
    public static final float Y = 175f;

    private static final float LINE = 20f;
    private static final float ROW = 28f;
    private static final String DASH = "-";

    /**
     * These property ids supply the row names. show fills row i from the i-th of hp, attack,
     * defence, speed and unit, so both orders must stay aligned.
     */
    private static final int[] PROPERTIES = {5, 6, 7, 10, 19};

    private static final Color GOLD = new Color(1f, 0.9137255f, 0.65882355f, 1f);

    private final Label title;
    private final Label[] values = new Label[PROPERTIES.length];

    public PetStatsPanel(UiSkin ui) {
        setSize(WIDTH, HEIGHT);
        setTouchable(Touchable.disabled);

        title = new GlowLabel("", ui.skin(), "default");
        title.setAlignment(Align.center);
        title.setColor(GOLD);
        line(title, 0f);
        addActor(title);

        for (int i = 0; i < PROPERTIES.length; i++) {
            Label name = new GlowLabel(ItemProperties.name(PROPERTIES[i]), ui.skin(), "default");
            name.setAlignment(Align.left);
            // Rows start two ROW steps below the top: i=0 gets top 56, so y = 196 - 56 - 20 = 120,
            // and i=4 gets top 168 and y = 8. Name and value share full-width bounds and differ
            // only in alignment.
            line(name, (1 + i) * ROW + ROW);
            addActor(name);

            Label value = new GlowLabel(DASH, ui.skin(), "default");
            value.setAlignment(Align.right);
            value.setColor(GOLD);
            line(value, (1 + i) * ROW + ROW);
            addActor(value);
            values[i] = value;
        }
        // Starts in the empty state, with a blank title and dashes.
        show(null, null);
    }

    public void show(Pet pet, PetConfig config) {
        if (pet == null) {
            title.setText("");
            for (Label value : values) {
                value.setText(DASH);
            }
            return;
        }
        // A missing config still shows the level, for example " LV5" with an empty name.
        String name = config != null ? config.name() : "";
        title.setText(name + " LV" + pet.level());
        int[] numbers = {pet.hp(), pet.attack(), pet.defence(), pet.speed(), pet.unit()};
        for (int i = 0; i < values.length; i++) {
            values[i].setText(String.valueOf(numbers[i]));
        }
    }

    private void line(Label label, float top) {
        // scene2d measures y upward, so the offset from the top becomes a bottom-left y; the title
        // at top 0 sits at y 176.
        label.setBounds(0f, HEIGHT - top - LINE, WIDTH, LINE);
    }
}
