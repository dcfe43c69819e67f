/*
 * Shows an information card for a sleeping boss the player has selected: stats, maturity, skills,
 * rewards, a portrait and buttons to close or start the fight. The card is drawn on a fixed
 * 1536×1024 layout that place() scales and centers in the frame. Each frame, act() recomputes
 * visibility from the combat use case and, while shown, refreshes the text. It swaps in the
 * background picture and portrait once their files are ready. Skill, reward and tooltip content is
 * rebuilt only when the information object changes or the portrait avatar changes.
 */
package ru.mibevex.ft.adapters.ui.module.continent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.scene.SpineMob;
import ru.mibevex.ft.adapters.ui.spine.ObsidianPalette;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ContinentEnemyInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.service.NamaiWyvern;
import ru.mibevex.ft.domain.service.SleepingLocationBoss;

public final class NamaiWyvernInfoPanel extends HudView {
    public static final String BACKGROUND = "continent/wyvern-info.png";
    /**
     * Design size of the card; every layout coordinate below is in this space before scaling.
     */
    private static final float W = 1536f, H = 1024f;
    private final UiSkin ui; private final GameDataRepository data; private final AssetSource assets; private final LocationCombatUseCase combat;
    private final Group card = new Group(); private final Image artwork = new Image(); private final GlowLabel name, count, health, attack, defense, maturity;
    private final Image maturityBar, portrait = new Image();
    private final GlowLabel[] passive = new GlowLabel[3], active = new GlowLabel[3], lootText = new GlowLabel[6];
    private final Image[] passiveIcons = new Image[3], activeIcons = new Image[3], loot = new Image[6];
    /**
     * frameWidth and frameHeight stay zero until place() runs, and the panel cannot be shown while
     * either is zero; atlas caches parsed atlas data between portrait attempts.
     */
    private float frameWidth, frameHeight; private boolean pictureReady, portraitReady; private TextureAtlasData atlas;
    /**
     * portraitAvatar starts at Integer.MIN_VALUE so the first avatar seen always counts as a
     * change; shown and contentBound decide when skills and rewards are rebuilt.
     */
    private final Actor start = new Actor(); private ContinentEnemyInfo shown; private boolean contentBound; private int portraitAvatar = Integer.MIN_VALUE;
    // Captions shown only until the background picture is loaded.
    private final List<GlowLabel> fallback = new ArrayList<>();

    public NamaiWyvernInfoPanel(UiSkin ui, GameDataRepository data, AssetSource assets, LocationCombatUseCase combat) {
        // childrenOnly lets the panel's own empty area pass touches while the card and its
        // children still receive them.
        this.ui = ui; this.data = data; this.assets = assets; this.combat = combat; setTouchable(Touchable.childrenOnly); card.setName("wyvern-information-card"); card.setSize(W, H); addActor(card);
        artwork.setDrawable(ui.skin().newDrawable("white", new Color(0x24170fff))); artwork.setBounds(0, 0, W, H); artwork.setTouchable(Touchable.disabled); card.addActor(artwork);
        // Consume touches on the card so they don't pass through it.
        card.addListener(new InputListener() { @Override public boolean touchDown(InputEvent e, float x, float y, int p, int b) { return true; } });
        // Value labels take design coordinates measured from the card's top edge, plus a font size
        // in pixels that label() divides by 16 to get a font scale.
        name = label(340, 112, 600, 64, 32); count = label(1245, 123, 108, 48, 28); health = label(248, 290, 256, 49, 28); attack = label(650, 290, 246, 49, 28); defense = label(1033, 290, 254, 49, 28); maturity = label(800, 371, 520, 31, 24);
        maturityBar = new Image(ui.skin().newDrawable("white", new Color(0xc38d3aff))); maturityBar.setTouchable(Touchable.disabled); card.addActor(maturityBar);
        portrait.setScaling(Scaling.fit); put(portrait, 194, 96, 118, 108); portrait.setTouchable(Touchable.disabled);
        // Three skill rows per column, 77 design units apart; icons sit at the left of each row
        // and wrapped, left-aligned text fills the rest.
        for (int i = 0; i < 3; i++) { passiveIcons[i] = new Image(); passiveIcons[i].setScaling(Scaling.fit); activeIcons[i] = new Image(); activeIcons[i].setScaling(Scaling.fit); put(passiveIcons[i], 185, 504 + i * 77, 56, 56); put(activeIcons[i], 810, 504 + i * 77, 56, 56); passive[i] = label(263, 501 + i * 77, 463, 64, 20); active[i] = label(887, 501 + i * 77, 461, 64, 20); passive[i].setWrap(true); active[i].setWrap(true); passive[i].setAlignment(Align.left); active[i].setAlignment(Align.left); }
        // Six reward slots spaced 197 units apart, each with an icon and a caption below it.
        for (int i = 0; i < 6; i++) { loot[i] = new Image(); loot[i].setScaling(Scaling.fit); put(loot[i], 235 + i * 197, 793, 80, 72); lootText[i] = label(211 + i * 197, 881, 129, 22, 22); }
        // The close and start controls are invisible hit areas placed over the buttons drawn in
        // the background picture.
        Actor close = new Actor(); close.setName("wyvern-close"); put(close, 1338, 52, 63, 64);
        // Visibility is recomputed right away instead of waiting for the next act() call.
        close.addListener(new ClickListener() { @Override public void clicked(InputEvent e, float x, float y) { combat.closeInformation(); refreshVisibility(); } });
        start.setName("wyvern-start"); put(start, 608, 927, 320, 62);
        start.addListener(new ClickListener() { @Override public void clicked(InputEvent e, float x, float y) { combat.startBossFight(); refreshVisibility(); } });
        // Fallback captions label the card until the picture that carries these captions is
        // loaded; the panel starts hidden.
        tip(start,"Начать бой. Инициатор получает 1 000 000 агро."); fallbackLabel(480,28,576,48,32).setText("Информация о боссе"); fallbackLabel(248,240,256,40,24).setText("Здоровье"); fallbackLabel(650,240,246,40,24).setText("Атака"); fallbackLabel(1033,240,254,40,24).setText("Защита"); fallbackLabel(263,448,463,40,24).setText("Уникальные особенности"); fallbackLabel(887,448,461,40,24).setText("Активные навыки"); fallbackLabel(608,927,320,62,28).setText("Начать бой"); fallbackLabel(1338,52,63,64,32).setText("×"); super.setVisible(false);
    }
    /**
     * Shown only when information is requested for a selected enemy that is a sleeping boss, not
     * already in combat, and still has hp above zero.
     */
    private boolean wanted() { LocationCombatant t = combat.selectedEnemy(); return combat.informationVisible() && t != null && SleepingLocationBoss.isBoss(t.state()) && !t.combat() && t.state().hp > 0; }
    /**
     * Tooltips are hidden on the visible-to-hidden transition so none stay on screen after the
     * card closes.
     */
    private void refreshVisibility() { boolean show = wanted() && frameWidth > 0 && frameHeight > 0; if (isVisible() && !show) HudTooltip.manager().hideAll(); super.setVisible(show); }
    /**
     * Outside callers cannot force the card visible: the request is combined with wanted(), and a
     * null combat always gives false.
     */
    @Override public void setVisible(boolean visible) { super.setVisible(visible && combat != null && wanted()); }
    /**
     * Centers the scaled card in the frame; the group bounds use the scaled size while the card
     * itself keeps design coordinates and is scaled.
     */
    @Override public void place(float width, float height) { frameWidth = width; frameHeight = height; float scale = cardScale(width, height, interfaceScale); setBounds((width - scale * W) / 2f, (height - scale * H) / 2f, W * scale, H * scale); card.setScale(scale); refreshVisibility(); }
    /**
     * Takes the smaller of a scale derived from interfaceScale and a plain fit with a 32-pixel
     * margin, each at least 0.1. For 1920×1080 at interfaceScale 0.5: fixed = min(928/1536,
     * 508/1024) ≈ 0.496, fit ≈ 1.023, result ≈ 0.496; an interfaceScale above 1 never enlarges
     * past the fit.
     */
    static float cardScale(float w, float h, float interfaceScale) { float fixed = Math.max(0.1f, Math.min(((w * interfaceScale) - 32f) / W, ((h * interfaceScale) - 32f) / H)), fit = Math.max(0.1f, Math.min((w - 32f) / W, (h - 32f) / H)); return Math.min(fixed, fit); }
    /**
     * The background swap happens once; until the asset source reports the file ready and it
     * exists, the plain colored drawable stays and fallback captions remain visible.
     */
    @Override public void act(float delta) { super.act(delta); refreshVisibility(); if (!isVisible()) return; if (!pictureReady && assets.fileReady(BACKGROUND) && Gdx.files.internal(BACKGROUND).exists()) { artwork.setDrawable(ui.picture(BACKGROUND)); pictureReady = true; for (GlowLabel fallbackLabel : fallback) fallbackLabel.setVisible(false); }
        // boss needs no null check here because the early return above leaves only visible states,
        // which require a selected enemy. Maturity is clamped to 0..1000 permille; 735 shows "73%"
        // and a bar 1121 × 735 / 1000 ≈ 824 units wide.
        loadPortrait(); LocationCombatant boss = combat.selectedEnemy(); ContinentEnemyInfo info = combat.information(); name.setText(boss.name()); count.setText(String.valueOf(boss.state().count)); health.setText(ContinentEnemyInfoPanel.compact(boss.state().hp) + " / " + ContinentEnemyInfoPanel.compact(boss.state().hpMax)); attack.setText(info == null ? "…" : ContinentEnemyInfoPanel.compact(info.attack)); defense.setText(info == null ? "…" : ContinentEnemyInfoPanel.compact(info.defense)); int value = Math.max(0, Math.min(1000, boss.state().maturityPermille)); boolean wyvern = NamaiWyvern.isWyvern(boss.state()); maturity.setText(value / 10 + (wyvern ? "%  ·  Возрождение через час после убийства" : "%  ·  Возрождение через 6 часов после убийства")); maturityBar.setBounds(207, 595, 1121f * value / 1000f, 15f);
        // Content is compared by reference, so a new information object triggers a rebuild even
        // with equal values; a null info shows loading text.
        start.setTouchable(boss.state().moveState == 4 ? Touchable.disabled : Touchable.enabled); if (!contentBound || shown != info) { contentBound = true; shown = info; tip(start,wyvern ? "Начать бой. Инициатор получает 1 000 000 агро." : "Начать бой. Босс атакует всех игроков этой карты до своей гибели."); skills(passive, passiveIcons, info == null ? null : info.passiveSkills); skills(active, activeIcons, info == null ? null : info.activeSkills); rewards(info); tip(attack,info == null ? "Загрузка…" : "Атака: " + info.attack); tip(defense,info == null ? "Загрузка…" : "Защита: " + info.defense);} }
    /**
     * For each of three rows: loading text while the source is null, empty text past the source's
     * length, otherwise name plus description. The font scale steps from 20/16 down to 14/16 until
     * the text fits; if it still overflows, words are cut from the end at the last space while
     * that space lies at index 24 or later, adding an ellipsis. The tooltip keeps the full
     * untruncated text.
     */
    private void skills(GlowLabel[] target, Image[] icons, ContinentEnemyInfo.Skill[] source) { for (int i = 0; i < target.length; i++) { String text = source == null ? "Загрузка…" : (i < source.length ? source[i].name : ""); if (source != null && i < source.length && !source[i].description.isEmpty()) text += "\n" + source[i].description; String iconName = source != null && i < source.length ? ContinentSkillIcons.icon(source[i].id, data) : null; icons[i].setDrawable(iconName == null ? null : ui.icon("skill", iconName)); tip(icons[i], source != null && i < source.length ? source[i].name + "\n" + source[i].description : ""); target[i].setText(text); for (int size = 20; size >= 14; size--) { target[i].setFontScale(size / 16f); if (target[i].getPrefHeight() <= target[i].getHeight()) break; } String value = text; while (target[i].getPrefHeight() > target[i].getHeight() && value.length() > 24) { int cut = value.lastIndexOf(' '); if (cut < 24) break; value = value.substring(0, cut); target[i].setText(value + "…"); } tip(target[i], source != null && i < source.length ? text : ""); } }
    /**
     * Slot 0 is silver, slot 1 experience, and slots 2 to 5 hold the first four potential loot
     * ids; extra ids are not shown. Item ids 12009 and 12006 get quantity captions only for wyvern
     * bosses, with the "up to" wording dropped at full maturity (1000 permille). A missing item
     * config leaves the icon and help empty but still sets the caption.
     */
    private void rewards(ContinentEnemyInfo info) { LocationCombatant boss = combat.selectedEnemy(); boolean wyvern = NamaiWyvern.isWyvern(boss.state()); for (int i = 0; i < 6; i++) { Drawable icon = null; String label = "", help = ""; if (info != null) { if (i < 2) { icon = ui.image("common", i == 0 ? "iconSilver" : "exp_fly-0"); label = ContinentEnemyInfoPanel.compact(i == 0 ? info.silver : info.exp); help = (i == 0 ? "Серебро: " : "Опыт: ") + (i == 0 ? info.silver : info.exp); } else if (i - 2 < info.potentialLootIds.length) { int id = info.potentialLootIds[i - 2]; ItemConfig item = data.item(id); if (item != null) { icon = ui.icon("item", item.icon()); help = item.name() + "\n" + item.desc(); } label = wyvern && id == 12009 ? "до ×1" : wyvern && id == 12006 ? "до ×5" : "Предмет"; if (wyvern && info.maturityPermille == 1000) label = id == 12009 ? "×1" : id == 12006 ? "×5" : label; } } loot[i].setDrawable(icon); lootText[i].setText(label); tip(loot[i], help); } }
    /**
     * Any runtime failure drops the cached atlas data, so the next frame parses it again.
     */
    private void loadPortrait() { try { loadPortraitWhenReady(); } catch (RuntimeException failure) { atlas = null; } }
    /**
     * A new avatar resets portrait state and contentBound, so the next act() also rebuilds skills
     * and rewards. Every early return leaves portraitReady false, and the attempt repeats next
     * frame. Avatar 200003 uses the "head-up" region, all others "head". The region is cut from
     * the page picture at its left/top offsets, with width and height swapped when packed rotated,
     * then sized back to its packed size. Red-palette avatars are recolored through
     * ObsidianPalette.
     */
    private void loadPortraitWhenReady() { int avatar = combat.selectedEnemy().avatarId(); if (portraitAvatar != avatar) { portraitAvatar = avatar; portraitReady = false; atlas = null; contentBound = false; portrait.setDrawable(null); } String name = SpineMob.assetName(avatar), directory = "spine/mob/" + name + "/", atlasPath = directory + name + ".atlas"; if (portraitReady || !assets.fileReady(atlasPath) || !Gdx.files.internal(atlasPath).exists()) return; if (atlas == null) atlas = new TextureAtlasData(Gdx.files.internal(atlasPath), Gdx.files.internal(directory),false); for (TextureAtlasData.Region region : atlas.getRegions()) if (region.name.equals(avatar == 200003 ? "head-up" : "head")) { String page = region.page.textureFile.path(); if (!assets.fileReady(page) || !region.page.textureFile.exists()) return; Drawable source = ui.picture(page); if (!(source instanceof TextureRegionDrawable)) return; TextureRegion sourceRegion = ((TextureRegionDrawable) source).getRegion(); AtlasRegion drawable = new AtlasRegion(new TextureRegion(sourceRegion, region.left, region.top, region.rotate ? region.height : region.width, region.rotate ? region.width : region.height)); drawable.rotate = region.rotate; drawable.degrees = region.degrees; drawable.packedWidth = region.width; drawable.packedHeight = region.height; drawable.originalWidth = region.originalWidth; drawable.originalHeight = region.originalHeight; drawable.offsetX = region.offsetX; drawable.offsetY = region.offsetY; Sprite sprite = new Sprite(drawable); if (region.degrees == 90) sprite.rotate90(true); sprite.setSize(region.width, region.height); SpriteDrawable spriteDrawable = new SpriteDrawable(sprite); if (SpineMob.redPalette(avatar)) spriteDrawable = ObsidianPalette.portrait(spriteDrawable, ui.skin()); portrait.setDrawable(spriteDrawable); portraitReady = true; break; } }
    /**
     * Fallback captions ignore touches so the close and start hit areas under them still receive
     * clicks.
     */
    private GlowLabel fallbackLabel(float x, float y, float width, float height, float size) { GlowLabel label = label(x,y,width,height,size); label.setTouchable(Touchable.disabled); fallback.add(label); return label; }
    /**
     * Integer glyph positioning is turned off, so text can land between pixels when the card is
     * scaled.
     */
    private GlowLabel label(float x, float y, float width, float height, float size) { GlowLabel result = new GlowLabel("", ui.skin(), "titleWhite"); result.setFontScale(size / 16f); result.setAlignment(Align.center); result.setIntegerGlyphs(false); put(result, x, y, width, height); return result; }
    // Positions are given from the card's top edge; scene2d counts from the bottom.
    private void put(Actor actor, float x, float y, float width, float height) { actor.setBounds(x, H - y - height, width, height); card.addActor(actor); }
    /**
     * Replaces any existing Tooltip listener on the actor; empty text passes null instead of a new
     * tooltip.
     */
    private void tip(Actor actor, String text){HudTooltip.replace(actor,listener->listener instanceof Tooltip,text.isEmpty()?null:HudTooltip.text(ui,text));}
}
