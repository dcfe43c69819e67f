/*
 * Builds the review tab of the beer-fest window once and refills it for one mage at a time through
 * showMage. The constructor places every actor at fixed panel coordinates: an avatar between two
 * arrow buttons that run the supplied callbacks, the identity and rank labels, a three-column by
 * four-row stat grid, the born-skill block, three passive rows and a duet banner. showMage looks
 * up the role, profile and avatar for one entry of BeerFestPlan.MAGE_ROLES, and BeerFestPlan turns
 * them into text. When data is missing, labels are blanked or hidden rather than failing. Tooltip
 * listeners are created once, and only their text changes later.
 */
package ru.mibevex.ft.adapters.ui.module.beerfest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.RoleProfile;
import ru.mibevex.ft.domain.service.BeerFestPlan;

/** Вкладка «Обзор»: портрет, 12 статов, рожденный навык, 3 пассивки и банер дуэта. */
final class BeerFestReviewPage extends BeerFestPanel {

    /**
     * The avatar box uses FOOT_Y rather than SCENE_H for its height: 360 − 125 = 235.
     */
    private static final float SCENE_X = 56, SCENE_Y = 125, SCENE_W = 243, SCENE_H = 257;
    private static final float FOOT_Y = 360;
    /** Сетка 4×3 статов справа. */
    private static final float STAT_X = 327, STAT_Y = 133, STAT_W = 126, STAT_ROW = 27, STAT_COL = 131, STAT_LABEL_W = 94;
    /** Полоса-кнопка пассивки (frame23): иконка 23 + название + текст + тултип. */
    private static final float PSS_X = 325, PSS_Y = 358, PSS_W = 389, PSS_ROW = 29, PSS_TEXT_W = 340;
    /** Свечение надписи ранга. */
    private static final Color RANK_GLOW = new Color(0x5A0000FF);

    /**
     * Only stat cells 0–2 get a hover zone and tooltip, and showMage fills tooltip text only for
     * those indices.
     */
    private static final int STAT_TIPS = 3;

    private final GameDataRepository data;
    private final AvatarActor avatar;
    /**
     * Package-private so other classes in the package can reach both arrow buttons directly.
     */
    final BeerFestTintButton arrowLeft;
    final BeerFestTintButton arrowRight;
    private final Label name, nick, job, rank, counter;
    /**
     * The length 12 must match the loop bound of 12 used in the constructor and in showMage.
     */
    private final Label[] statLabels = new Label[12];
    private final Label[] statValues = new Label[12];
    private final TextTooltip[] statTips = new TextTooltip[STAT_TIPS];
    private final Image skillIcon = new Image();
    private final Label skillName, skillText;
    private final TextTooltip skillTip;
    private final Group[] passiveRows = new Group[3];
    private final Image[] passiveIcons = new Image[3];
    private final Label[] passiveNames = new Label[3];
    private final Label[] passiveTexts = new Label[3];
    private final TextTooltip[] passiveTips = new TextTooltip[3];

    BeerFestReviewPage(UiSkin ui, GameDataRepository data, AssetSource assets, Runnable onPrev, Runnable onNext) {
        super(ui, 767, 546);
        this.data = data;
        image("review", 39, 96);

        avatar = new AvatarActor(assets);
        // Disabled so the avatar never takes pointer events.
        avatar.setTouchable(Touchable.disabled);
        put(avatar, SCENE_X, SCENE_Y, SCENE_W, FOOT_Y - SCENE_Y);

        arrowLeft = put(new BeerFestTintButton(ui.image("beerfest", "arrowL"), onPrev), 62, 235, 26, 38);
        arrowRight = put(new BeerFestTintButton(ui.image("beerfest", "arrowR"), onNext), 267, 235, 26, 38);

        name = line(60, 386, 176, 15, DARK, Align.left);
        nick = line(60, 406, 176, 11, BROWN, Align.left);
        job = line(60, 424, 176, 11, BROWN, Align.left);

        // Ранг — лейбл со свечением поверх иконки rank.
        image("rank", 239, 390);
        GlowLabel rankHero = new GlowLabel("", ui.skin(), "default");
        rankHero.setAlignment(Align.center);
        rankHero.setTouchable(Touchable.disabled);
        rankHero.setGlowColor(RANK_GLOW);
        // Gives the height of a size-13 label, taken from the style font's line height as 13/12 of
        // it: a 24 px line gives 26.
        float rankLineH = rankHero.getStyle().font.getLineHeight() * 13 / 12;
        applySize(rankHero, 13);
        // The y position is chosen so that y plus the label height is always 406, which is 16 past
        // the rank icon's 390, whatever the font metrics.
        rank = put(rankHero, 241, (390 + 16) - rankLineH, 50, rankLineH);

        counter = line(239, 418, 54, 11, BROWN, Align.center);

        for (int i = 0; i < 12; i++) {
            // Column is i % 3 and row is i / 3. For example, i = 4 gives x = 327 + 131 = 458 and y
            // = 133 + 27 = 160.
            float cellX = STAT_X + (i % 3) * STAT_COL;
            float rowY = STAT_Y + (i / 3) * STAT_ROW;
            if (i < STAT_TIPS) {
                // A bare actor covering the cell's 126×23 area only to carry the tooltip listener.
                Actor tipZone = new Actor();
                tipZone.setTouchable(Touchable.enabled);
                statTips[i] = HudTooltip.text(ui, "");
                tipZone.addListener(statTips[i]);
                put(tipZone, cellX, rowY, STAT_W, 23);
            }
            statLabels[i] = line(cellX, rowY + 3, STAT_LABEL_W, 11, BROWN, Align.left);
            // The value label occupies the last 32 px of the 126-wide cell, so it starts at cellX
            // + 94, right after the 94-wide name label.
            statValues[i] = line(cellX + STAT_W - 32, rowY + 2, 32, 12, DARK, Align.right);
        }

        // Fit scaling keeps any skill icon inside the 40×40 box.
        skillIcon.setScaling(Scaling.fit);
        skillIcon.setTouchable(Touchable.enabled);
        skillTip = HudTooltip.text(ui, "");
        skillIcon.addListener(skillTip);
        put(skillIcon, 328, 280, 40, 40);
        skillName = line(376, 273, 336, 12, DARK, Align.left);
        skillText = block(376, 289, 336, 10, BROWN);

        // The three rows are built once here; showMage only toggles their visibility and content.
        for (int i = 0; i < 3; i++) passiveRows[i] = passiveRow(i);

        // Банер дуэта: краткая строка, полные цифры — в тултипе при наведении.
        line(146, 482, 574, 11, LIGHT, Align.left).setText(
                "Кана + Макао в строю: «Фляжка» копит вдвое, «Собутыльник» — 10 очков магии, обоим +10% скорости");
        // An invisible 684×31 strip over the banner that exists only so hovering shows the full
        // duet description.
        Actor duetTipZone = new Actor();
        duetTipZone.setTouchable(Touchable.enabled);
        duetTipZone.addListener(HudTooltip.titled(ui, "Связка отряда «Кана + Макао»",
                "Работает, если обе личности в строю на начало боя — любая форма, любого ранга.\n"
                        + "• «Фляжка с креплённым» Каны: +6% атаки и защиты и −2% меткости за раунд "
                        + "(до +60% / −20%);\n"
                        + "• «Собутыльник» Макао: 10 очков магии за попадание вместо 5;\n"
                        + "• «Дух соперничества»: обоим +10% скорости до конца боя."));
        put(duetTipZone, 43, 474, 684, 31);
    }

    /**
     * Builds the sub-panel for passive slot i and stores its tooltip, icon, name and text label in
     * the i-th array entries. The whole cell is touchable, so hovering anywhere in it shows the
     * tooltip, while the icon is not. Rows stack by PSS_ROW, at y = 358, 387 and 416.
     */
    private Group passiveRow(int i) {
        BeerFestPanel cell = new BeerFestPanel(ui, PSS_W, PSS_ROW);
        cell.setTouchable(Touchable.enabled);
        passiveTips[i] = HudTooltip.text(ui, "");
        cell.addListener(passiveTips[i]);
        cell.image("frame23", 4, 3);
        passiveIcons[i] = new Image();
        passiveIcons[i].setScaling(Scaling.fit);
        passiveIcons[i].setTouchable(Touchable.disabled);
        cell.put(passiveIcons[i], 4, 3, 23, 23);
        passiveNames[i] = cell.line(34, 1, 350, 11, DARK, Align.left);
        passiveTexts[i] = cell.line(34, 15, 350, 10, BROWN, Align.left);
        // Narrows the text label from 350 to 340 after creation; that is the width the text is
        // shortened against in showMage.
        passiveTexts[i].setWidth(PSS_TEXT_W);
        put(cell, PSS_X, PSS_Y + i * PSS_ROW, PSS_W, PSS_ROW);
        return cell;
    }

    /** Страница мага [index]. */
    void showMage(int index) {
        // An index outside MAGE_ROLES throws ArrayIndexOutOfBoundsException here.
        int roleId = BeerFestPlan.MAGE_ROLES[index];
        RoleConfig roleDef = data.role(roleId);
        // Without a role, neither the profile nor the avatar is looked up, so prof and av stay
        // null and BeerFestPlan receives null.
        RoleProfile prof = roleDef == null ? null : data.roleProfile(roleId);
        AvatarConfig av = roleDef == null ? null : data.avatar(data.avatarIdOfRole(roleId));
        // A missing avatar config hides the actor instead of keeping the previous mage's figure.
        if (av == null) avatar.hide(); else avatar.show(av.idle());

        name.setText(BeerFestPlan.mageName(index, roleDef));
        fit(nick, roleDef == null ? "" : roleDef.nick(), 11);
        job.setText(roleDef == null ? "" : BeerFestPlan.jobName(roleDef.job(), data));
        rank.setText(roleDef == null ? "" : BeerFestPlan.rankName(roleDef.rank()));
        counter.setText(BeerFestPlan.counter(index, BeerFestPlan.MAGE_ROLES.length));

        List<BeerFestPlan.StatRow> stats = BeerFestPlan.stats(prof, data);
        for (int i = 0; i < 12; i++) {
            // A shorter stats list leaves the trailing cells blank, and entries past the twelfth
            // are ignored.
            BeerFestPlan.StatRow r = i < stats.size() ? stats.get(i) : null;
            fit(statLabels[i], r == null ? "" : r.label(), 11);
            statValues[i].setText(r == null ? "" : r.value());
            // Тултипы есть только у первых STAT_TIPS статов.
            if (i < STAT_TIPS) {
                // The tooltip reads as title, newline, text. It is empty when there is no row or
                // the row has no tip.
                HudTooltip.setText(statTips[i], r == null || r.tip() == null
                        ? "" : r.tipTitle() + "\n" + r.tip());
            }
        }

        BeerFestPlan.SkillLine born = BeerFestPlan.bornSkill(prof, data);
        // A null icon clears the drawable, and a null born skill hides the icon entirely.
        skillIcon.setDrawable(born == null || born.icon() == null ? null : ui.icon("skill", born.icon()));
        skillIcon.setVisible(born != null);
        skillName.setText(born == null ? "" : born.name());
        skillText.setText(born == null ? "" : born.explain());
        // Repositions the skill text block at its constructor y of 289 now that its text has
        // changed.
        layoutBlock(skillText, 289);
        HudTooltip.setText(skillTip, born == null ? "" : born.name() + "\n" + born.explain());

        List<BeerFestPlan.SkillLine> passives = BeerFestPlan.passives(roleDef, data);
        for (int i = 0; i < 3; i++) {
            BeerFestPlan.SkillLine p = i < passives.size() ? passives.get(i) : null;
            // Rows past the number of passives are hidden; their stale content is skipped, not
            // cleared.
            passiveRows[i].setVisible(p != null);
            if (p == null) continue;
            passiveIcons[i].setDrawable(p.icon() == null ? null : ui.icon("skill", p.icon()));
            passiveNames[i].setText(p.name());
            ellipsis(passiveTexts[i], p.explain());
            HudTooltip.setText(passiveTips[i], p.name() + "\n" + p.explain());
        }
    }

    /**
     * Hides the avatar without touching any text on the page.
     */
    void clearAvatar() {
        avatar.hide();
    }
}
