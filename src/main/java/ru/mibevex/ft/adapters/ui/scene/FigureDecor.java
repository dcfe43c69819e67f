package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.domain.entity.FigureMark;
import ru.mibevex.ft.domain.entity.GrinderTeam;
import ru.mibevex.ft.domain.entity.SiegeTeam;

/**
 * The marks drawn above a figure's name: for a grinder figure its
 * {@code rank 0-4} mark, health bar, camp and the crown timer; for a siege
 * figure its health bar and side line.
 *
 * <p>The ranks come from the {@code figure_marks} pack, the crown from
 * {@code grinder_crown}. {@link #draw} is a no-op for a plain figure.</p>
 */
final class FigureDecor {

    static final String PACK = "figure_marks";
    /** The pack the crown comes from. */
    static final String CROWN_PACK = "grinder_crown";

    static final String LORD_TITLE = "Лорд Фиоры";

    private static final int CROWN_WIDTH = 48;
    private static final int CROWN_HEIGHT = 32;
    /** How far the marks start below the name's top. */
    private static final int GLYPH_DROP = 3;
    static final Color LORD_COLOR = new Color(1f, 0.8f, 0f, 1f);

    /**
     * These are regions rank0 to rank4. Any rank above 4 uses the last one.
     */
    private final TextureRegion[] ranks = new TextureRegion[5];
    private final TextureRegion crown;
    private final TextureRegion barBack;
    private final TextureRegion barFill;
    private final TextureRegion campBlue;
    private final TextureRegion campRed;
    private final TextureRegion fillPart = new TextureRegion();

    FigureDecor(UiAssets assets) {
        // Both packs are requested before their regions are fetched.
        assets.request(PACK);
        assets.request(CROWN_PACK);
        crown = assets.region(CROWN_PACK, "crown");
        barBack = assets.region(PACK, "hp-bg");
        barFill = assets.region(PACK, "hp-fill");
        campBlue = assets.region(PACK, "camp-blue");
        campRed = assets.region(PACK, "camp-red");
        for (int i = 0; i < ranks.length; i++) {
            ranks[i] = assets.region(PACK, "rank" + i);
        }
    }

    /** The team word prefixed to the name. */
    static String prefix(GrinderTeam team) {
        // Every team other than RED, including null, gets the second word.
        return team == GrinderTeam.RED ? "Темнота:" : "Яркость:";
    }

    /** Red names for the red team, blue for the other. */
    static Color nameColor(GrinderTeam team) {
        return team == GrinderTeam.RED ? RED_NAME : BLUE_NAME;
    }

    /** Offsets of the health bar and the side line above the marks' top. */
    private static final int GRINDER_BAR_LIFT = 28;
    private static final int SIEGE_BAR_LIFT = 3;
    private static final int TEAM_LIFT = 29;
    private static final int BAR_HALF = 35;

    private static final Color BLUE_NAME = new Color(0, 0, 1, 1);
    private static final Color RED_NAME = new Color(1, 0, 0, 1);
    private static final Color ATTACK_COLOR = new Color(1, 0, 0, 1);
    private static final Color DEFENCE_COLOR = new Color(0, 1, 0, 1);

    private static final String SIDE_ATTACK = "Сторона атаки";
    private static final String SIDE_DEFENCE = "Сторона защиты";

    void draw(SpriteBatch batch, BitmapFont font, FigureMark mark, int actorX, float nameTop) {
        // A plain figure gets no marks, and its font colour is left untouched.
        if (mark.kind() == FigureMark.Kind.PLAIN) {
            return;
        }
        // The marks' top is snapped to whole pixels. Every offset below is measured from it.
        int top = Math.round(nameTop) - GLYPH_DROP;
        if (mark.kind() == FigureMark.Kind.GRINDER) {
            TextureRegion rank = ranks[Math.min(mark.rank(), ranks.length - 1)];
            // The rank's top edge sits 22 above the marks' top. Example: a 20-pixel-high rank is
            // drawn with its bottom at top + 2.
            batch.draw(rank, actorX + RANK_LEFT, top + RANK_TOP - rank.getRegionHeight());
            drawBar(batch, mark.health(), actorX, top + GRINDER_BAR_LIFT);
            batch.draw(mark.camp() == GrinderTeam.RED ? campRed : campBlue,
                    actorX + CAMP_LEFT, top);
            if (mark.crownSeconds() > 0) {
                // Anchored by its foot, above the health bar.
                int crownBottom = top + GRINDER_BAR_LIFT + 11;
                // The crown is centred on the figure: its left edge is at actorX - 24.
                batch.draw(crown, actorX - CROWN_WIDTH / 2, crownBottom, CROWN_WIDTH, CROWN_HEIGHT);
                font.setColor(LORD_COLOR);
                // The seconds start 3 pixels past the crown's right edge, 6 above its vertical
                // middle.
                SceneText.draw(batch, font, mark.crownSeconds() + "с", actorX + CROWN_WIDTH / 2 + 3,
                        crownBottom + CROWN_HEIGHT / 2f + 6, Align.left);
                // The font is shared, so its colour goes back to white after each coloured text.
                font.setColor(Color.WHITE);
            }
        } else {
            drawBar(batch, mark.health(), actorX, top + SIEGE_BAR_LIFT);
            String text = mark.side() == SiegeTeam.ATTACK ? SIDE_ATTACK : SIDE_DEFENCE;
            // The side line sits at top + 32, which is 29 above the siege bar.
            int textY = top + TEAM_LIFT + SIEGE_BAR_LIFT;
            font.setColor(mark.side() == SiegeTeam.ATTACK ? ATTACK_COLOR : DEFENCE_COLOR);
            SceneText.centered(batch, font, text, actorX, textY);
            font.setColor(Color.WHITE);
        }
    }

    /** Offsets of the camp and rank marks from the figure's centre and the marks' top. */
    private static final int CAMP_LEFT = -38;
    private static final int RANK_TOP = 22;
    private static final int RANK_LEFT = -18;

    private void drawBar(SpriteBatch batch, float health, int actorX, int bottom) {
        // The bar's left edge is 35 pixels left of the figure's centre.
        int left = actorX - BAR_HALF;
        batch.draw(barBack, left, bottom);
        // Scale from the texture: 100% spans the whole fill region.
        int filled = Math.round(barFill.getRegionWidth() * health);
        // At zero or negative health only the bar's back is drawn.
        if (filled <= 0) {
            return;
        }
        fillPart.setRegion(barFill, 0, 0, filled, barFill.getRegionHeight());
        batch.draw(fillPart, left, bottom);
    }
}
