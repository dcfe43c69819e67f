/*
 * Shows one enemy's details in a closable panel: avatar, name, job, level, stats and up to four
 * skill icons with tooltips. The constructor builds every actor once, and show refills them for
 * each enemy, so one panel is reused for every enemy. The owning window calls show when an enemy
 * cell is clicked and hideAvatar when the panel closes. The last shown name is kept so a font
 * change can fit it again, and dispose releases the avatar actor.
 */
package ru.mibevex.ft.adapters.ui.module.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.avatar.AvatarActor;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.AvatarConfig;
import ru.mibevex.ft.domain.entity.EnemyInfo;
import ru.mibevex.ft.domain.entity.JobRates;
import ru.mibevex.ft.domain.entity.SkillConfig;

/**
 * Карточка отдельно взятого врага, наложенная поверх окна EnemyInfoWindow.
 * Pack enemyInfo3.
 * <p>
 * Открывается из окна EnemyInfoWindow при нажатии на ячейку врага.
 */
final class EnemyCardPanel extends PackWindow implements Disposable {
    /**
     * Pack name, also read by the owning window for its own setup and placement of this panel.
     */
    static final String PACK = "enemyInfo3";

    /**
     * Позиция на которой расположено окно EnemyCardPanel в окне EnemyInfoWindow.
     */
    static final float X = 146;
    static final float Y = 52;

    /**
     * Положение крестика.
     */
    private static final float CLOSE_X = 430f;
    private static final float CLOSE_Y = 38f;

    /**
     * Точка ног аватарки в окне и размеры её кадра.
     * Аватарка сидит в Group, которая её масштабирует.
     */
    private static final float AVATAR_X = 120, AVATAR_FEET_Y = 268;
    /**
     * Frame size the avatar has on screen after its holder's scale; showAvatar divides by the
     * scale so this on-screen size stays fixed.
     */
    private static final float AVATAR_WIDTH = 236;
    private static final float AVATAR_HEIGHT = 268;
    /**
     * Скин с высотой больше этой ужимается до AVATAR_FIT_HEIGHT.
     */
    private static final int AVATAR_MAX_HEIGHT = 200;
    /**
     * Example: a skin 250 high exceeds 200 and gets scale 180/250 = 0.72; a skin 150 high keeps
     * scale 1.
     */
    private static final float AVATAR_FIT_HEIGHT = 180;
    private static final float NAME_X = 53, NAME_BOTTOM = 288;
    private static final float NAME_WIDTH = 138, NAME_HEIGHT = 32;
    /**
     * Имя не влезло в одну строку: минимум, до которого ужимаем шрифт.
     */
    private static final float NAME_MIN_SCALE = 0.8333333f;

    /**
     * Ячейки скиллов.
     */
    private static final float SKILL_Y = 324, SKILL_ICON = 40, SKILL_INSET = 3;
    /**
     * One skill cell per entry, so the panel shows at most four skills and showSkills ignores
     * combo entries past this count.
     */
    private static final float[] SKILL_X = {81, 173, 265, 351};

    /**
     * Glow colour given to every label built through glowLabel, the name and all stat fields
     * alike.
     */
    private static final Color FIELD_GLOW = new Color(0x333333FF);

    private final GameDataRepository gameData;
    private final AvatarActor avatar;
    /**
     * skills, skillFrames and skillTips are filled together by addSkillCell, so index i in each
     * list refers to the same cell.
     */
    private final List<Image> skills = new ArrayList<>();
    private final List<Image> skillFrames = new ArrayList<>();
    private final List<TextTooltip> skillTips = new ArrayList<>();

    /**
     * Last name passed to showName; the font-change hook fits this value again. It starts empty,
     * so a hook firing before any show fits an empty name.
     */
    private String fullName = "";
    private final GlowLabel nameLabel;
    private final Label jobLabel, levelLabel, hpLabel, atkLabel, defLabel, speedLabel;

    /**
     * Он нужен чтобы масштабировать аватарку.
     */
    private final Group avatarHolder = new Group();

    EnemyCardPanel(UiSkin ui, GameDataRepository gameData, AssetSource assets, Runnable onClose) {
        super(ui, PACK, onClose);
        this.gameData = gameData;

        // Both the avatar and its holder ignore input; the holder has transform turned on because
        // a scene2d group with transform off does not apply its own scale to its children.
        avatar = new AvatarActor(assets);
        avatar.setTouchable(Touchable.disabled);
        avatarHolder.setTransform(true);
        avatarHolder.setTouchable(Touchable.disabled);
        avatarHolder.addActor(avatar);
        // Holder origin is the avatar's feet point, measured AVATAR_FEET_Y down from the top of
        // the panel.
        avatarHolder.setPosition(AVATAR_X, getHeight() - AVATAR_FEET_Y);
        addActor(avatarHolder);

        // Cells are added in SKILL_X order, so combo[0] lands in the leftmost cell.
        for (float x : SKILL_X) {
            skills.add(addSkillCell(x, SKILL_Y));
        }

        Image levelCaption = new Image(ui.image(PACK, "levelCaption"));
        levelCaption.setTouchable(Touchable.disabled);
        place(levelCaption, "levelCaption");

        nameLabel = glowLabel();
        nameLabel.setName("enemy-card-name");
        // The scale chosen in showName depends on the font's measured width, so a font change
        // re-runs it with the stored name.
        UiFontScopes.onFontChanged(nameLabel, () -> showName(fullName));
        nameLabel.setAlignment(Align.bottom);
        put(nameLabel, NAME_X, NAME_BOTTOM - NAME_HEIGHT, NAME_WIDTH, NAME_HEIGHT);

        jobLabel = label("jobTxt");
        levelLabel = label("levelTxt");
        hpLabel = label("hpTxt");
        atkLabel = label("atkTxt");
        defLabel = label("defTxt");
        speedLabel = label("spdTxt");

        addClose(CLOSE_X, CLOSE_Y);
    }

    /**
     * Показываем данные врага в карточке.
     */
    void show(EnemyInfo enemy) {
        // Every cell is cleared and its frame made untouchable first, so an enemy with fewer
        // skills does not keep the previous enemy's icons or tooltips.
        for (int i = 0; i < skills.size(); i++) {
            skills.get(i).setDrawable(null);
            skillFrames.get(i).setTouchable(Touchable.disabled);
        }
        showName(enemy.name());
        jobLabel.setText(jobName(enemy.job()));
        levelLabel.setText(String.valueOf(enemy.level()));
        hpLabel.setText(String.valueOf(enemy.hp()));
        atkLabel.setText(String.valueOf(enemy.atk()));
        defLabel.setText(String.valueOf(enemy.def()));
        speedLabel.setText(String.valueOf(enemy.speed()));
        showSkills(enemy.combo());
        showAvatar(enemy.avatar());
    }

    /**
     * Устанавливает в карточке иконки и подсказки скиллов врага.
     */
    private void showSkills(int[] combo) {
        // Stops at the shorter of combo and the four cells. An id the repository cannot resolve
        // leaves that cell blank and untouchable; an empty icon name gives no icon but still
        // enables the tooltip.
        for (int i = 0; i < combo.length && i < skills.size(); i++) {
            SkillConfig skill = gameData.skill(combo[i]);
            if (skill == null) {
                continue;
            }
            skills.get(i).setDrawable(skill.icon().isEmpty() ? null : ui.icon("skill", skill.icon()));
            HudTooltip.setText(skillTips.get(i), skillTip(skill));
            // The frame carries the tooltip listener, so enabling its touch is what lets the
            // tooltip appear.
            skillFrames.get(i).setTouchable(Touchable.enabled);
        }
    }

    private void showAvatar(int avatarId) {
        AvatarConfig config = gameData.avatar(avatarId);
        // An unknown avatar id hides the avatar instead of leaving the previous enemy's on screen.
        if (config == null) {
            avatar.hide();
            return;
        }
        float scale = config.height() > AVATAR_MAX_HEIGHT ? AVATAR_FIT_HEIGHT / config.height() : 1f;
        avatarHolder.setScale(scale);
        // Bounds are divided by the scale so that, once the holder scales them, the frame is 236
        // by 268 and centred on the feet point; at scale 0.72 the width is about 327.8 and x about
        // -163.9, which scale back to 236 and -118.
        avatar.setBounds(-AVATAR_WIDTH / 2 / scale, 0, AVATAR_WIDTH / scale, AVATAR_HEIGHT / scale);
        // The battle idle animation is used when present, otherwise the plain idle one.
        avatar.show(config.warIdle().present() ? config.warIdle() : config.idle());
    }

    /**
     * Показываем имя врага, ужимая шрифт, если оно не влезает в ширину.
     */
    private void showName(String name) {
        fullName = name;
        // Resets to unwrapped, unscaled text so the preferred width is the true one-line width; a
        // scale or wrap left by the previous name would skew it.
        nameLabel.setWrap(false);
        nameLabel.setFontScale(1f);
        nameLabel.setIntegerGlyphs(true);
        nameLabel.setText(name);
        float fullWidth = nameLabel.getPrefWidth();
        if (fullWidth <= NAME_WIDTH) {
            return;
        }
        // Example: a name 150 wide gets scale 138/150 = 0.92; a name 200 wide would need 0.69 but
        // is clamped to 0.8333, still about 167 wide, so the check below turns wrapping on.
        // Integer glyph positions are turned off only in this scaled case.
        nameLabel.setFontScale(Math.max(NAME_MIN_SCALE, NAME_WIDTH / fullWidth));
        nameLabel.setIntegerGlyphs(false);
        if (nameLabel.getPrefWidth() > NAME_WIDTH) {
            nameLabel.setWrap(true);
        }
    }

    /**
     * Called by the owning window whenever it closes the card.
     */
    void hideAvatar() {
        avatar.hide();
    }

    private String jobName(int job) {
        // A negative job, a job without rates and a job whose name is empty all show the same
        // fallback text.
        if (job < 0) {
            return "Нет";
        }
        JobRates rates = gameData.jobRates(job);
        String name = rates == null ? "" : rates.name();
        return name.isEmpty() ? "Нет" : name;
    }

    /**
     * Добавляем одну ячейку с рамкой и вкладываем в неё иконку скилла.
     * Метод возвращает Image который является иконкой.
     */
    private Image addSkillCell(float x, float y) {
        // The frame starts untouchable; showSkills enables it only for a cell that received a
        // skill, so empty cells show no tooltip.
        Image box = new Image(ui.image("common", "itembg"));
        box.setTouchable(Touchable.disabled);
        TextTooltip tip = HudTooltip.text(ui, "");
        box.addListener(tip);
        skillFrames.add(box);
        skillTips.add(tip);
        // A 46-pixel frame around a 40-pixel icon inset by 3, which leaves 3 pixels on the far
        // side as well.
        put(box, x, y, 46, 46);

        Image icon = new Image();
        icon.setScaling(Scaling.fit);
        icon.setTouchable(Touchable.disabled);
        put(icon, x + SKILL_INSET, y + SKILL_INSET, SKILL_ICON, SKILL_ICON);
        return icon;
    }

    /**
     * Текст подсказки скилла: название, пустая строка и описание, если оно есть.
     */
    private static String skillTip(SkillConfig skill) {
        // A null or empty description gives just the name; otherwise the name, a blank line and
        // the description.
        String explain = skill.explain() == null ? "" : skill.explain();
        return explain.isEmpty() ? skill.name() : skill.name() + "\n\n" + explain;
    }

    /**
     * The element name picks the label's position from this panel's pack layout through place.
     */
    private Label label(String element) {
        GlowLabel label = glowLabel();
        label.setAlignment(Align.left);
        place(label, element);
        return label;
    }

    private GlowLabel glowLabel() {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setGlowColor(FIELD_GLOW);
        return label;
    }

    @Override
    public void dispose() {
        // Only the avatar is disposed here; EnemyInfoWindow's dispose calls this.
        avatar.dispose();
    }
}
