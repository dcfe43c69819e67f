/*
 * Builds a party member's skill panel: four role-talent slots and five special slots, each a small
 * group of socket, icon and caption. Every call to show discards all slot actors in cells and
 * rebuilds them from the partner's RoleConfig, so showTalents and applyFonts simply store new
 * state and call show again. When a TalentStudySnapshot for the shown role is present, talentCell
 * takes skills, quality, level and open slots from it instead of the config. Clicking a talent
 * opens an action popup in popupLayer whose improve button passes the slot's pool entry index to
 * the onTalent callback.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiFontScopes;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GrayImage;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.platform.UiFontScope;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.BornSkillConfig;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.entity.TalentStudySnapshot;
import ru.mibevex.ft.domain.service.RufusMemory;

// Таланты роли и врождённые: 4 таланта + 5 врождённых навыков.
public final class TalentPanel extends PackWindow implements Disposable, UiFontScopes.FontActor {

    /**
     * Pack name handed to the PackWindow constructor.
     */
    public static final String PACK = "littleTalent";

    private static final float CELL = 46f;
    private static final float ICON = 40f;
    private static final float ICON_INSET = 3f;
    private static final float SECTION_X = 601.45f;
    private static final float SECTION_WIDTH = 169f;
    private static final float SECTION_HEIGHT = 17f;
    /**
     * One y per section header, in step with SECTIONS; like the other layout constants, these are
     * measured downward from the panel top.
     */
    private static final float[] SECTION_Y = {45f + 134.35f, 157f + 134.35f, 272f + 134.35f};
    private static final float TALENT_X = 601f;
    /**
     * Distance from the panel top to the talent row; talentCell turns it into a bottom-up y as
     * getHeight() - 206 - 40.
     */
    private static final float TALENT_Y = 71f + 135f;
    private static final float TALENT_CAPTION_Y = 44f;
    private static final float SPECIAL_X = TALENT_X - 1f;
    /**
     * Top of the first special row; the second row sits SPECIAL_ROW lower.
     */
    private static final float SPECIAL_Y = 187f + 135f;
    /**
     * Horizontal pitch of special cells: 46 + 19 = 65.
     */
    private static final float CELL_STEP = CELL + 19f;
    // Ширина подписи врождённой ячейки: ширина иконки + 30.
    private static final float CELL_WIDTH = ICON + 30f;
    /**
     * Vertical pitch between special rows: 46 + 64 = 110.
     */
    private static final float SPECIAL_ROW = CELL + 64f;
    /**
     * Passed to cell as captionOffset: the caption's top sits 46 below the cell's top y.
     */
    private static final float SPECIAL_CAPTION_Y = 46f;
    private static final float CAPTION_SHIFT = -10f;
    /**
     * Height of one caption line; cell multiplies it by the row's line count.
     */
    private static final float CAPTION_LINE = 16f;
    private static final int CAPTION_LINES = 2;

    private static final String[] SECTIONS = {
            "Таланты роли", "Врождённые: VIP", "Врождённые: достижения"};
    /**
     * Same length as SECTIONS, because show indexes both arrays with the header count; the empty
     * third entry blanks that header for another player's partner.
     */
    private static final String[] PARTNER_SECTIONS = {
            "Таланты роли", "Пассивные навыки", ""};
    /**
     * Locked captions for the player's own specials, indexed by slot in lock().
     */
    private static final String[] SPECIAL_LOCKS = {
            "VIP 1", "VIP 3", "VIP 5", "ранг S", "100 этаж", ""};
    /**
     * Per-slot default levels handed to RufusMemory.passiveLevel in partnerLock.
     */
    private static final int[] PARTNER_PASSIVE_LEVELS = {2, 25, 40, 60, 80};
    private static final int TALENTS = 4;
    private static final int SPECIALS = 5;
    /**
     * Slots 0-2 form the first special row and slots 3-4 the second; the first row gets two
     * caption lines, the second one.
     */
    private static final int SPECIALS_PER_ROW = 3;

    private final GameDataRepository gameData;
    /**
     * Holds every per-slot actor so show can wipe them with clearChildren; the section headers are
     * added through put and stay.
     */
    private final Group cells = new Group();
    private final Label[] sections = new Label[SECTIONS.length];
    /**
     * Kept only to tell in applyFonts whether the resolved font changed.
     */
    private BitmapFont textFont;
    /**
     * Null until applyFonts runs; while null, labels keep the skin's own font.
     */
    private UiFontService fonts;
    /**
     * One shader shared by every GrayImage in the panel and released in dispose.
     */
    private final ShaderProgram gray;
    private final Table actionPopup;
    private final Group popupLayer;
    private IntConsumer openTalent;
    private Partner shownPartner;
    /**
     * Study snapshot from showTalents; it applies only while its roleId matches the shown partner.
     */
    private TalentStudySnapshot manualState;
    private boolean manualFresh;

    public TalentPanel(UiSkin ui, GameDataRepository gameData) {
        this(ui, gameData, null);
    }

    public TalentPanel(UiSkin ui, GameDataRepository gameData, Group popupLayer) {
        super(ui, PACK, null);
        this.gameData = gameData;
        // Without a separate layer the popup lives inside this panel.
        this.popupLayer = popupLayer == null ? this : popupLayer;
        textFont = ui.skin().get("default", Label.LabelStyle.class).font;
        gray = GrayImage.loadShader();
        // The panel ignores touches itself while its children still receive them.
        setTouchable(Touchable.childrenOnly);
        cells.setBounds(0, 0, getWidth(), getHeight());
        cells.setTouchable(Touchable.childrenOnly);
        addActor(cells);
        for (int i = 0; i < SECTIONS.length; i++) {
            Label section = new Label(SECTIONS[i], ui.skin(), "default");
            // Alignment 1 is Align.center.
            section.setAlignment(1);
            section.setTouchable(Touchable.disabled);
            put(section, SECTION_X, SECTION_Y[i], SECTION_WIDTH,
                    SECTION_HEIGHT);
            sections[i] = section;
        }
        actionPopup = new Table(ui.skin());
        actionPopup.setName("party-talent-popup");
        actionPopup.setTouchable(Touchable.enabled);
        TalentTooltipStyle.panel(actionPopup, ui);
        actionPopup.setVisible(false);
        // The popup is created once and only refilled and moved on each click.
        this.popupLayer.addActor(actionPopup);
        // Нажатие вне всплывающего окна закрывает его.
        this.popupLayer.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (actionPopup.isVisible()
                        && !actionPopup.isAscendantOf(event.getTarget())) {
                    actionPopup.setVisible(false);
                }
                // Returning false leaves the touch unconsumed, so the control under it still gets
                // the press that closes the popup.
                return false;
            }
        });
        // Builds the empty layout that is shown before any partner is known.
        show(null);
    }

    /**
     * Read when a popup is built (enables the improve button) and again on its click.
     */
    public void onTalent(IntConsumer action) {
        openTalent = action;
    }

    /**
     * Redraws the current partner; talentCell uses the snapshot only if its roleId matches that
     * partner.
     */
    public void showTalents(TalentStudySnapshot snapshot, boolean fresh) {
        manualFresh = fresh;
        manualState = snapshot;
        show(shownPartner);
    }

    public void show(Partner partner) {
        shownPartner = partner;
        actionPopup.setVisible(false);
        // Clears open tooltips before their cells are thrown away.
        HudTooltip.manager().hideAll();
        cells.clearChildren();
        RoleConfig config = partner == null ? null : partner.config();
        // Для чужого партнёра вместо врождённых показываются пассивные навыки.
        String[] sections = partner == null || partner.self()
                ? SECTIONS : PARTNER_SECTIONS;
        for (int i = 0; i < this.sections.length; i++) {
            this.sections[i].setText(sections[i]);
        }
        for (int i = 0; i < TALENTS; i++) {
            talentCell(config, partner, i);
        }
        for (int i = 0; i < SPECIALS; i++) {
            specialCell(config, partner, i);
        }
    }

    @Override
    public void applyFonts(UiFontService fonts) {
        this.fonts = fonts;
        BitmapFont servedFont = ui.skin().get("default", Label.LabelStyle.class).font;
        // The fonts service is stored before this check, so later rebuilds resolve caption fonts
        // even when no rebuild happens here.
        BitmapFont next = fonts.resolve(UiFontScope.INTERFACE, servedFont);
        if (next == textFont) {
            return;
        }
        textFont = next;
        show(shownPartner);
    }

    /**
     * Config data fills the slot first: skill from config.talents()[slot], unlocked while slot <
     * partner.talents(). A matching snapshot then overrides skill, quality, level and unlock; e.g.
     * openSlots = 2 unlocks slots 0 and 1 while slots 2 and 3 show their level requirement.
     */
    private void talentCell(RoleConfig config, Partner partner, int slot) {
        int[] talents = config == null ? new int[0] : config.talents();
        SkillConfig skill = slot < talents.length ? gameData.skill(talents[slot]) : null;
        boolean manual = partner != null && manualState != null
                && manualState.roleId == partner.roleId();
        boolean unlocked = partner != null && slot < partner.talents();
        boolean active = unlocked && skill != null;
        // Without a snapshot the pool entry is the slot index itself, or -1 when the config has no
        // talent there.
        int pooledEntry = slot < talents.length ? slot : -1;
        // Quality stays 0 unless a snapshot entry sets it, and 0 selects the "loading" text below.
        int quality = 0;
        int level = partner == null ? 1 : partner.level();
        // Снимок изучения этой роли заменяет данные из конфига.
        if (manual) {
            int[] equipped = manualState.equipped();
            // equipped maps the slot to a pool entry; a null entry leaves the slot empty and
            // inactive.
            pooledEntry = slot < equipped.length ? equipped[slot] : -1;
            TalentStudySnapshot.Entry entry = manualState.entry(pooledEntry);
            skill = entry == null ? null : gameData.skill(entry.skillId);
            quality = entry == null ? 0 : entry.quality;
            // A missing entry keeps the partner's own level.
            level = entry == null ? level : entry.level;
            unlocked = slot < manualState.openSlots;
            active = unlocked && entry != null;
        }
        String text;
        if (skill == null) {
            text = "Пустой слот\nВыберите навык в «Специализации»";
        } else if (quality > 0) {
            text = TalentText.text(skill, gameData, level, quality);
        } else {
            text = skill.name() + "  Lv" + level
                    + "\nКачество: загрузка...\nБонус будет показан после ответа сервера";
        }
        // A snapshot not marked fresh is still shown, with a note that it is old.
        if (manual && !manualFresh) {
            text += "\n\nДанные прошлого снимка. Обновляется...";
        }
        if (!unlocked) {
            text += "\n\nСлот не действует: " + slotLevel(slot);
        }
        final String description = text;
        // Captured so the popup's improve action reports the pool entry this slot showed when it
        // was built.
        final int candidate = pooledEntry;
        final Group target = new Group();
        target.setName("party-talent-slot-" + slot);
        // Talent slots sit 42 apart: slot 3 lands at x = 601 + 126 = 727.
        target.setBounds(TALENT_X + slot * 42f,
                getHeight() - TALENT_Y - ICON, ICON, ICON);
        target.setTouchable(Touchable.enabled);
        Image socket = new Image(ui.image("common", "itembg"));
        socket.setBounds(0, 0, ICON, ICON);
        socket.setTouchable(Touchable.disabled);
        target.addActor(socket);
        Drawable icon = skill == null ? null : ui.icon("skill", skill.icon());
        if (icon != null) {
            GrayImage image = new GrayImage(icon, gray);
            image.setScaling(Scaling.fit);
            image.setGray(!active);
            // The icon is drawn 4 px inside the 40 px socket at 32 px.
            image.setBounds(4f, 4f, 32f, 32f);
            image.setTouchable(Touchable.disabled);
            target.addActor(image);
        }
        // Hover tooltip and click popup carry the same text.
        target.addListener(HudTooltip.text(ui, description));
        target.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showActionTooltip(target, candidate, description);
            }
        });
        // A locked slot shows its unlock level instead of the skill name.
        String caption = !unlocked ? slotLevel(slot)
                : (skill == null ? "Пусто" : skill.name());
        // Copies the skin style, so replacing the font below leaves the shared skin style
        // unchanged.
        Label.LabelStyle style = new Label.LabelStyle(
                ui.skin().get(active ? "default" : "gray", Label.LabelStyle.class));
        if (fonts != null) {
            style.font = fonts.resolve(UiFontScope.INTERFACE, style.font);
        }
        Label label = new Label(caption, style);
        label.setEllipsis(true);
        label.setAlignment(1);
        label.setBounds(-1f, -22f, 42f, 20f);
        label.setTouchable(Touchable.disabled);
        target.addActor(label);
        cells.addActor(target);
    }

    /**
     * Role, mage and snapshot are captured at open time so the improve click can refuse to act if
     * the panel has since been redrawn for something else. The popup is packed, placed to the left
     * of the anchor and clamped inside the panel, e.g. anchor x 727 with a popup 300 wide gives x
     * = 727 - 308 = 419.
     */
    private void showActionTooltip(Group anchor, int entryIndex, String description) {
        if (shownPartner == null) return;
        HudTooltip.manager().hideAll();
        int role = shownPartner.roleId();
        int mage = shownPartner.mageId();
        TalentStudySnapshot source = manualState;
        actionPopup.clearChildren();
        Label body = TalentTooltipStyle.label(description, ui, "default");
        body.setName("party-talent-description");
        body.setWrap(true);
        body.setTouchable(Touchable.disabled);
        // The text spans both button columns; 296 equals 144 + 8 + 144.
        actionPopup.add(body).width(296f).colspan(2).left()
                .padBottom(12f).row();
        TextButton improve = TalentTooltipStyle.button("Улучшить", ui);
        improve.setName("party-talent-improve");
        // Disabled when no callback is set at the moment the popup opens.
        improve.setDisabled(openTalent == null);
        improve.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Срабатывает, только если с момента показа не сменились роль, персонаж и снимок.
                if (openTalent != null && actionPopup.isVisible()
                        && shownPartner != null && shownPartner.roleId() == role
                        && shownPartner.mageId() == mage && source == manualState) {
                    actionPopup.setVisible(false);
                    openTalent.accept(entryIndex);
                }
            }
        });
        TextButton close = TalentTooltipStyle.button("Закрыть", ui);
        close.setName("party-talent-close");
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                actionPopup.setVisible(false);
            }
        });
        actionPopup.add(improve).width(144f).height(34f).padRight(8f);
        actionPopup.add(close).width(144f).height(34f);
        // Packing first gives the popup's real size for the clamping below.
        actionPopup.pack();
        Vector2 point = anchor.localToAscendantCoordinates(this, new Vector2());
        // x stays at least 8; y stays between 8 and 20 below the panel top minus the popup height.
        point.set(Math.max(8f, point.x - actionPopup.getWidth() - 8f),
                Math.max(8f, Math.min(getHeight() - actionPopup.getHeight() - 20f, point.y)));
        // The point is computed in panel space, then converted into popupLayer space.
        localToAscendantCoordinates(popupLayer, point);
        actionPopup.setPosition(point.x, point.y);
        actionPopup.setVisible(true);
        actionPopup.toFront();
    }

    /**
     * For another player's partner, slots with no config special add no actors at all. A special
     * is lit when partner.specials() contains the slot index. The caption is blank with no
     * special, the special's name when lit, the lock text for the player's own partner, and a
     * level requirement otherwise.
     */
    private void specialCell(RoleConfig config, Partner partner, int slot) {
        boolean self = partner != null && partner.self();
        int[] ids = config == null ? new int[0] : config.specials();
        BornSkillConfig special = slot < ids.length ? gameData.bornSkill(ids[slot]) : null;
        if (partner != null && !self && special == null) return;
        boolean active = partner != null && hasSlot(partner.specials(), slot);
        float x = SPECIAL_X + slot % SPECIALS_PER_ROW * CELL_STEP;
        // Slot 4 gives x = 600 + 1 * 65 = 665 and y = 322 + 1 * 110 = 432.
        float y = SPECIAL_Y + slot / SPECIALS_PER_ROW * SPECIAL_ROW;
        String caption = special == null ? ""
                : (active ? special.name() : self ? lock(slot) : partnerLock(config, slot));
        cell(x, y, SPECIAL_CAPTION_Y, slot / SPECIALS_PER_ROW == 0 ? 2 : 1,
                special == null ? "" : special.icon(),
                caption, active, special == null ? "" : tip(special.name(), special.explain()));
    }

    /**
     * Linear scan; an empty array yields false.
     */
    private static boolean hasSlot(int[] slots, int slot) {
        for (int value : slots) {
            if (value == slot) return true;
        }
        return false;
    }

    // Серые ячейки рисуются через gray-шейдер; подпись идёт под ячейкой.
    private void cell(float x, float y, float captionOffset, int lines, String icon,
                      String caption, boolean lit, String tip) {
        // Converts the top-down y into bottom-up stage space, rounded to whole pixels.
        float top = Math.round(getHeight() - y - CELL);
        Image slot = new Image(ui.image("common", "itembg"));
        slot.setBounds(Math.round(x), top, CELL, CELL);
        slot.setTouchable(Touchable.disabled);
        cells.addActor(slot);
        // An empty icon name leaves only the empty socket.
        Drawable art = icon.isEmpty() ? null : ui.icon("skill", icon);
        if (art != null) {
            GrayImage image = new GrayImage(art, gray);
            image.setScaling(Scaling.fit);
            image.setGray(!lit);
            image.setBounds(Math.round(x + ICON_INSET), Math.round(top + ICON_INSET), ICON, ICON);
            // The icon, not the socket, is touchable so that it can receive the tooltip's hover.
            image.setTouchable(Touchable.enabled);
            if (!tip.isEmpty()) {
                image.addListener(HudTooltip.text(ui, tip));
            }
            cells.addActor(image);
        }
        // No label at all for an empty caption.
        if (caption.isEmpty()) return;
        String style = lit ? "default" : "gray";
        float height = lines * CAPTION_LINE;
        Label.LabelStyle textStyle = new Label.LabelStyle(ui.skin().get(style, Label.LabelStyle.class));
        if (fonts != null) textStyle.font = fonts.resolve(UiFontScope.INTERFACE, textStyle.font);
        Label label = new Label(fit(caption, textStyle.font, lines), textStyle);
        label.setWrap(true);
        label.setAlignment(Align.top | Align.center);
        label.setTouchable(Touchable.disabled);
        // Выравнивание по верху: текст идёт вниз от фиксированной y подписи, а не центруется.
        label.setBounds(Math.round(x + CAPTION_SHIFT),
                Math.round(getHeight() - y - captionOffset - height),
                CELL_WIDTH, height);
        cells.addActor(label);
    }

    // Обрезает подпись с многоточием, пока она не уляжется в заданное число строк.
    private String fit(String caption, BitmapFont font, int lines) {
        GlyphLayout layout = new GlyphLayout();
        layout.setText(font, caption, Color.WHITE, CELL_WIDTH, Align.center, true);
        if (layout.runs.size <= lines) return caption;
        String candidate = caption;
        while (candidate.length() > 1) {
            candidate = candidate.substring(0, candidate.length() - 1);
            String trimmed = candidate.trim() + "...";
            layout.setText(font, trimmed, Color.WHITE, CELL_WIDTH, Align.center, true);
            if (layout.runs.size <= lines) return trimmed;
        }
        return caption;
    }

    /**
     * Builds "с N ур." from the repository's per-slot levels; a slot outside the table yields an
     * empty string.
     */
    private String slotLevel(int slot) {
        int[] levels = gameData.talentSlotLevels();
        return slot >= 0 && slot < levels.length ? "с " + levels[slot] + " ур." : "";
    }

    private static String lock(int slot) {
        return slot >= 0 && slot < SPECIAL_LOCKS.length ? SPECIAL_LOCKS[slot] : "";
    }

    private static String partnerLock(RoleConfig config, int slot) {
        return slot >= 0 && slot < PARTNER_PASSIVE_LEVELS.length
                ? "с " + RufusMemory.passiveLevel(config, slot,
                PARTNER_PASSIVE_LEVELS[slot]) + " ур." : "";
    }

    private static String name(SkillConfig skill) {
        return skill == null ? "" : skill.name();
    }

    /**
     * Without an explanation the tooltip is the name alone.
     */
    private static String tip(String name, String explain) {
        if (explain == null || explain.isEmpty()) return name;
        return name + '\n' + explain;
    }

    @Override
    protected void setStage(Stage stage) {
        // The popup may live in another group, so it is hidden here rather than left behind when
        // the panel leaves the stage.
        if (stage == null && actionPopup != null) actionPopup.setVisible(false);
        super.setStage(stage);
    }

    @Override
    public void dispose() {
        // Only the shader is released; the skin's drawables are left untouched.
        if (gray != null) gray.dispose();
    }
}
