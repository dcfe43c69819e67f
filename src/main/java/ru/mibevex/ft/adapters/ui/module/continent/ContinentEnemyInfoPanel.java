/*
 * Builds and drives a scrollable enemy information card. Each frame, act calls restore to decide
 * visibility from LocationCombatUseCase state. While the card is visible, act swaps the plain
 * backing for sliced artwork once the file is ready, refreshes labels, tooltips, skill and loot
 * slots, and loads the portrait from the mob's atlas. The labels and slots draw from the server
 * information, or from the selected enemy when that is missing. place turns the frame size into a
 * ContinentEnemyInfoGeometry and lays out every actor from design coordinates, sliding the card
 * and fold button when the fold state changes while shown. The fold button and close area write
 * back to the use case, and the fold state is optionally saved through HudFoldsSetting.
 */
package ru.mibevex.ft.adapters.ui.module.continent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.hud.HudView;
import ru.mibevex.ft.adapters.ui.scene.SpineMob;
import ru.mibevex.ft.adapters.ui.spine.ObsidianPalette;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.domain.usecase.LocationCombatUseCase;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.boundary.platform.HudFoldsSetting;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.ContinentEnemyInfo;
import ru.mibevex.ft.domain.entity.ItemConfig;
import ru.mibevex.ft.domain.entity.LocationCombatant;
import ru.mibevex.ft.domain.entity.LocationEntity;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.service.MobMaturity;
import ru.mibevex.ft.domain.service.SleepingLocationBoss;

/// One enemy information card over the continent scene.
///
/// `continent/enemy-info.png` is cut into slices: the header is `y=80..204`, the scrolling body is
/// `y=204..1330`, and the footer is `y=1330..1400`. Decorative images never catch input; name,
/// stats, skills, and rewards stay transparent hit areas so their tooltips work. Design y descends
/// from the top while Scene2D y ascends from the bottom. A plain backing with captions is drawn
/// until the artwork appears.
public final class ContinentEnemyInfoPanel extends HudView {

  /**
   * Path checked with AssetSource and the internal file system before the artwork replaces the
   * fallback backing.
   */
  public static final String BACKGROUND = "continent/enemy-info.png";
  private static final Color GOLD = new Color(0xf6d59aff);
  /**
   * Shown in any label whose value is not known yet, and as the badge of skill and loot slots
   * while information is missing.
   */
  private static final String UNKNOWN = "…";
  /**
   * Duration of the slide used when the fold state changes while the card is shown.
   */
  private static final float SLIDE_SECONDS = 0.2f;

  private final UiSkin ui;
  private final GameDataRepository gameData;
  private final AssetSource assets;
  private final LocationCombatUseCase combat;
  private final HudFoldsSetting foldsSetting;

  /**
   * Holds everything that slides or hides on fold; the fold button sits on the panel outside it,
   * so it stays reachable while collapsed.
   */
  private final Group card = new Group();
  /**
   * Solid backing drawn under the card until resolveArtwork hides it.
   */
  private final Image fallbackBacking;
  private final Image header = new Image();
  private final Image background = new Image();
  private final Image footer = new Image();
  private final Group headerFallback = new Group();
  private final Group bodyFallback = new Group();
  private final Body content = new Body();
  /**
   * Scrolls the Body content vertically between the fixed header and footer.
   */
  private final ScrollPane scroll;
  private final GlowLabel name;
  private final Slot portrait;
  private final GlowLabel count;
  private final GlowLabel maturity;
  private final GlowLabel health;
  private final GlowLabel attack;
  private final GlowLabel defense;
  /**
   * Three passive and three active skill slots; the last slot of each row also collects any
   * overflow.
   */
  private final Slot[] passive = new Slot[3];
  private final Slot[] active = new Slot[3];
  /**
   * Six loot slots: silver, experience, then four item slots.
   */
  private final Slot[] loot = new Slot[6];
  /**
   * Invisible hit area over the artwork's close mark; its bounds also place the fallback ×
   * caption.
   */
  private final Actor close = new Actor();
  private final PackButton fold;

  /**
   * Starts from a zero frame until place replaces it; restore compares its collapsed flag with the
   * use case to detect a fold toggle.
   */
  private ContinentEnemyInfoGeometry geometry = ContinentEnemyInfoGeometry.of(0f, 0f);
  /**
   * Last frame size, kept so restore can re-place after a fold toggle without a new call from
   * outside.
   */
  private float frameWidth;
  private float frameHeight;
  /**
   * Set once the three slices are cut, so later frames skip resolveArtwork's work.
   */
  private boolean artworkReady;
  /**
   * Visibility from the previous restore; its edges drive tooltip hiding, the scroll reset, and
   * whether a re-place animates.
   */
  private boolean wasShowing;
  /**
   * Snapshot of what updateInformation last built tooltips and slots for; information and enemy
   * are compared by identity, the key with equals.
   */
  private LocationKey shownKey;
  private LocationEntity shownEnemy;
  private ContinentEnemyInfo shownInformation;
  private boolean shownLoading;
  /**
   * Portrait cache keyed by avatar id, filled lazily by resolvePortrait.
   */
  private final Portraits portraits = new Portraits();

  /**
   * Without a fold setting, the fold state is neither restored nor saved.
   */
  public ContinentEnemyInfoPanel(UiSkin ui, GameDataRepository gameData, AssetSource assets,
                                 LocationCombatUseCase combat) {
    this(ui, gameData, assets, combat, null);
  }

  public ContinentEnemyInfoPanel(UiSkin ui, GameDataRepository gameData, AssetSource assets,
                                 LocationCombatUseCase combat, HudFoldsSetting foldsSetting) {
    this.ui = ui;
    this.gameData = gameData;
    this.assets = assets;
    this.combat = combat;
    this.foldsSetting = foldsSetting;
    // Applies the saved fold state before the first place, so the card opens in the remembered
    // state.
    if (foldsSetting != null) combat.collapseInformation(foldsSetting.enemyInformation());
    setTransform(false);
    // The panel itself takes no input; only children such as the card and the fold button do.
    setTouchable(Touchable.childrenOnly);

    card.setName("information-card");
    card.setTransform(false);
    addActor(card);
    fallbackBacking = new Image(ui.skin().newDrawable("white", new Color(0x24170fff)));
    decorative(fallbackBacking);
    card.addActor(fallbackBacking);
    // Claiming every touch-down on the card keeps clicks on its empty areas from reaching the
    // scene behind it.
    card.addListener(new InputListener() {
      @Override public boolean touchDown(InputEvent event, float stageX, float stageY, int pointer, int button) { return true; }
    });

    decorative(header); decorative(background); decorative(footer);
    card.addActor(header); card.addActor(footer);
    // The body artwork lives inside the scrolled content, so it moves with the values, while the
    // header and footer stay fixed on the card.
    content.addActor(background);
    headerFallback.setTransform(false); headerFallback.setTouchable(Touchable.disabled);
    bodyFallback.setTransform(false); bodyFallback.setTouchable(Touchable.disabled);
    card.addActor(headerFallback); content.addActor(bodyFallback);

    ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle();
    Drawable knob = ui.skin().newDrawable("white", GOLD);
    knob.setMinWidth(4f); knob.setMinHeight(26f); scrollStyle.vScrollKnob = knob;
    scroll = new ScrollPane(content, scrollStyle);
    // Horizontal scrolling is off and vertical is on; the knob is a 4 by 26 gold bar drawn over
    // the content that never fades.
    scroll.setScrollingDisabled(true, false);
    scroll.setFadeScrollBars(false); scroll.setScrollbarsOnTop(true);
    scroll.setSmoothScrolling(false); scroll.setOverscroll(false, false);
    // With touch-focus cancelling off, starting a scroll drag does not cancel the touch focus of
    // other listeners such as slot tooltips.
    scroll.setCancelTouchFocus(false);
    card.addActor(scroll);

    // The name wraps and takes input, so its tooltip can show the full name and, while information
    // is missing, the loading note.
    name = value("titleWhite", Align.left); name.setWrap(true); name.setTouchable(Touchable.enabled);
    count = value("titleWhite", Align.center);
    maturity = value("titleWhite", Align.center);
    health = value("titleWhite", Align.center);
    attack = value("titleWhite", Align.center);
    defense = value("titleWhite", Align.center);
    // Stat values use a smaller font and an ellipsis so long numbers fit their boxes.
    for (GlowLabel label : new GlowLabel[]{count, maturity, health, attack, defense}) {
      label.setFontScale(0.875f); label.setIntegerGlyphs(false);
      label.setEllipsis(true); label.setTouchable(Touchable.enabled);
    }
    portrait = new Slot(); content.addActor(portrait);
    for (int index = 0; index < passive.length; index++) {
      passive[index] = new Slot(); active[index] = new Slot();
      content.addActor(passive[index]); content.addActor(active[index]);
    }
    for (int index = 0; index < loot.length; index++) {
      loot[index] = new Slot(); content.addActor(loot[index]);
    }
    // Closing tells the use case first, then restore hides the panel within the same click.
    close.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        combat.closeInformation();
        restore();
      }
    });
    card.addActor(close);
    // The fold toggle saves the new state if a setting exists; restore then sees
    // geometry.collapsed differ and re-places with animation.
    fold = new PackButton(ui, "main", "fold-top", 3, false, () -> {
      combat.collapseInformation(!combat.informationCollapsed());
      if (this.foldsSetting != null) this.foldsSetting.enemyInformation(combat.informationCollapsed());
      restore();
    });
    fold.setName("information-fold");
    tooltip(fold, "Свернуть"); addActor(fold);
    // Hidden until restore finds information visible.
    super.setVisible(false);
  }

  /**
   * True only when a selected enemy exists and its state is a sleeping location boss; the card
   * stays hidden then.
   */
  private boolean bossSelected() {
    return combat.selectedEnemy() != null && SleepingLocationBoss.isBoss(combat.selectedEnemy().state());
  }

  /// Shows the card only while information is visible, no boss is selected, and the geometry is
  /// usable. A changed fold state re-places the card first. Hiding closes all open tooltips.
  public void restore() {
    // The fold toggle is detected here rather than in the button, so a collapse change made
    // through the use case from anywhere also re-places the card.
    boolean layoutChanged = geometry.collapsed != combat.informationCollapsed();
    if (layoutChanged) { HudTooltip.manager().hideAll(); place(frameWidth, frameHeight, true); }
    boolean showing = combat.informationVisible() && !bossSelected() && geometry.usable();
    if (wasShowing && !showing) HudTooltip.manager().hideAll();
    // A freshly shown card starts scrolled to the top.
    if (!wasShowing && showing) { scroll.setScrollY(0f); scroll.updateVisualScroll(); }
    wasShowing = showing;
    super.setVisible(showing);
  }

  /**
   * Outside calls can hide the panel but cannot force it visible, since showing needs the same
   * conditions as restore. wasShowing is left untouched, so the next restore still sees a
   * hidden-to-shown edge and resets the scroll.
   */
  @Override public void setVisible(boolean visible) {
    super.setVisible(visible && combat != null && combat.informationVisible() && !bossSelected()
        && geometry.usable());
  }

  /**
   * Frame-driven placement never animates.
   */
  @Override public void place(float frameWidth, float frameHeight) { place(frameWidth, frameHeight, false); }

  private void place(float frameWidth, float frameHeight, boolean animate) {
    this.frameWidth = frameWidth; this.frameHeight = frameHeight;
    ContinentEnemyInfoGeometry updated = ContinentEnemyInfoGeometry.of(frameWidth, frameHeight,
        combat.informationCollapsed());
    // Unchanged geometry only re-evaluates visibility.
    if (geometry.x == updated.x && geometry.y == updated.y
        && geometry.width == updated.width && geometry.height == updated.height
        && geometry.contentHeight == updated.contentHeight && geometry.collapsed == updated.collapsed) {
      restore(); return;
    }
    geometry = updated;
    setBounds(geometry.x, geometry.y, geometry.width, geometry.height);
    // Clearing actions drops an unfinished slide so the new one starts from the current position;
    // the card takes no input while moving.
    card.clearActions(); fold.clearActions();
    card.setSize(geometry.width, geometry.height); card.setTouchable(Touchable.disabled);
    // Only a shown card slides; a hidden one jumps to its place. During the slide the card stays
    // visible, and only at the end does it become hidden if collapsed or touchable if expanded.
    if (animate && wasShowing) {
      card.setVisible(true);
      card.addAction(Actions.sequence(Actions.moveTo(geometry.cardX(), 0f, SLIDE_SECONDS, Interpolation.pow2Out),
          Actions.visible(!geometry.collapsed),
          Actions.touchable(geometry.collapsed ? Touchable.disabled : Touchable.enabled)));
      fold.addAction(Actions.moveTo(geometry.foldX(), geometry.foldY(), SLIDE_SECONDS, Interpolation.pow2Out));
    } else {
      card.setPosition(geometry.cardX(), 0f); card.setVisible(!geometry.collapsed);
      card.setTouchable(geometry.collapsed ? Touchable.disabled : Touchable.enabled);
      fold.setPosition(geometry.foldX(), geometry.foldY());
    }
    // Background and body fallback span the whole content height so they scroll; the scroll pane
    // sits on the footer and fills the viewport height.
    fallbackBacking.setBounds(0f, 0f, geometry.width, geometry.height);
    content.resize(geometry.width, geometry.contentHeight);
    bodyFallback.setBounds(0f, 0f, geometry.width, geometry.contentHeight);
    background.setBounds(0f, 0f, geometry.width, geometry.contentHeight);
    header.setBounds(0f, geometry.height - geometry.headerHeight, geometry.width, geometry.headerHeight);
    footer.setBounds(0f, 0f, geometry.width, geometry.footerHeight);
    scroll.setBounds(0f, geometry.footerHeight, geometry.width, geometry.viewportHeight);
    // The fold image is rotated 90 degrees about its centre, so validate runs first to give the
    // image its size before the origin is set.
    fold.setSize(32f, 32f); fold.setImage(geometry.collapsed ? "unfold-top" : "fold-top", 3);
    fold.validate(); fold.getImage().setOrigin(Align.center); fold.getImage().setRotation(90f);
    tooltip(fold, geometry.collapsed ? "Развернуть" : "Свернуть");

    // Close area in design units: x 805, 122 down from the card top, 75 by 65, scaled through the
    // geometry.
    close.setBounds(geometry.bodyX(805f), Math.round(geometry.height - 122f * geometry.scale),
        geometry.size(75f), geometry.size(65f));
    // Each put takes design x, top y measured downward, and design size; the geometry converts
    // them to Scene2D bounds.
    put(name, 365f, 225f, 463f, 103f);
    put(portrait, 185f, 218f, 136f, 126f);
    put(count, 641f, 375f, 181f, 61f);
    put(maturity, 641f, 462f, 181f, 61f);
    put(health, 641f, 627f, 176f, 60f);
    put(attack, 641f, 715f, 176f, 60f);
    put(defense, 641f, 803f, 176f, 60f);
    for (int index = 0; index < passive.length; index++) {
      // Skill slots step 107 design units for passives (197, 304, 411) and 106 for actives (540,
      // 646, 752).
      put(passive[index], 197f + index * 107f, 1035f, 80f, 75f);
      put(active[index], 540f + index * 106f, 1035f, 80f, 75f);
    }
    // Loot slots step 110 units: 200, 310, and so on up to 750.
    for (int index = 0; index < loot.length; index++) put(loot[index], 200f + index * 110f, 1236f, 80f, 80f);
    // Captions are rebuilt after close is placed, because the fallback × copies its bounds.
    fallbackCaptions();
    // Lets the scroll pane pick up the content's new preferred size.
    scroll.invalidateHierarchy();
    // Runs last so visibility reflects the new geometry.
    restore();
  }

  @Override public void draw(Batch batch, float parentAlpha) {
    // Flushing before clipBegin keeps earlier queued sprites out of the scissor, and flushing
    // before clipEnd draws the clipped content inside it. The clip runs from geometry.x left of
    // the panel across its width over the full height; nothing is drawn when clipBegin reports an
    // empty area.
    batch.flush();
    if (clipBegin(getX() - geometry.x, getY(), geometry.width + geometry.x, geometry.height)) {
      super.draw(batch, parentAlpha); batch.flush(); clipEnd();
    }
  }

  @Override public void act(float delta) {
    // Visibility is re-evaluated every frame, so use-case changes show or hide the card without
    // explicit calls.
    restore();
    // Order matters: updateInformation may reset the portrait to its placeholder, and
    // resolvePortrait right after puts the cached head back because the drawable no longer
    // matches.
    if (isVisible()) { resolveArtwork(); updateInformation(); resolvePortrait(); }
    super.act(delta);
  }

  private void resolveArtwork() {
    // Retried every frame until the file is ready on disk; a drawable that is not a plain texture
    // region leaves the fallback in place.
    if (artworkReady || !assets.fileReady(BACKGROUND)
        || !Gdx.files.internal(BACKGROUND).exists()) return;
    Drawable drawable = ui.picture(BACKGROUND);
    if (!(drawable instanceof TextureRegionDrawable stretched)) return;
    TextureRegion source = stretched.getRegion();
    header.setDrawable(crop(source, 80, 204));
    background.setDrawable(crop(source, 204, 1330));
    footer.setDrawable(crop(source, 1330, 1400));
    artworkReady = true; fallbackBacking.setVisible(false);
    headerFallback.setVisible(false); bodyFallback.setVisible(false);
  }

  /**
   * Cuts a horizontal band from artwork designed at 1024 by 1536, keeping the 800-wide card
   * starting at x 112. For a 2048 by 3072 texture sx = sy = 2, so the header band 80..204 becomes
   * x 224, y 160, 1600 by 248 pixels.
   */
  private Drawable crop(TextureRegion source, int top, int bottom) {
    float sx = source.getRegionWidth() / 1024f, sy = source.getRegionHeight() / 1536f;
    return new TextureRegionDrawable(new TextureRegion(source, Math.round(112f * sx), Math.round(top * sy),
        Math.round(800f * sx), Math.round((bottom - top) * sy)));
  }

  private void resolvePortrait() {
    ContinentEnemyInfo tuple = combat.information(); LocationCombatant selected = combat.selectedEnemy();
    LocationEntity enemy = selected == null ? null : selected.state();
    // Prefer the server information's avatar, then the selected enemy's.
    int avatar = tuple != null ? tuple.avatarId : enemy != null ? enemy.avatarId : -1;
    // A changed avatar shows the loading placeholder until its head is found.
    if (portraits.select(avatar)) {
      portrait.show(null, "?", "Портрет этого противника загружается.");
    }
    Portrait entry = portraits.selected();
    // No asset for this avatar, or an earlier read failure, leaves the placeholder in place.
    if (entry == null || entry.broken) return;

    String directory = "spine/mob/" + entry.asset + "/";
    // Each missing file returns early and is retried next frame; the entry keeps whatever was
    // already loaded.
    try {
      if (entry.head == null && avatar == 200012) {
        // The obsidian crystal uses a dedicated image instead of an atlas region.
        String metal = "mob/obsidian-crystal/crystal.png";
        if (!assets.fileReady(metal) || !Gdx.files.internal(metal).exists()) return;
        entry.head = ui.picture(metal);
      }
      if (entry.head == null) {
        String atlas = directory + entry.asset + ".atlas";
        if (!assets.fileReady(atlas) || !Gdx.files.internal(atlas).exists()) return;
        if (entry.atlas == null) {
          // The atlas description is parsed once per entry and reused on later frames.
          entry.atlas = new TextureAtlas.TextureAtlasData(Gdx.files.internal(atlas), Gdx.files.internal(directory), false);
        }
        String wanted = SpineMob.portraitRegion(avatar);
        // Only the page holding the wanted region is requested; with no match, head stays null and
        // the search repeats each frame.
        for (TextureAtlas.TextureAtlasData.Region data : entry.atlas.getRegions()) {
          if (!data.name.equals(wanted)) continue;
          String path = data.page.textureFile.path();
          if (!assets.fileReady(path) || !Gdx.files.internal(path).exists()) return;
          Drawable page = ui.picture(path);
          if (!(page instanceof TextureRegionDrawable drawable)) return;
          TextureRegion source = drawable.getRegion();
          // Rotated regions are stored with width and height swapped on the page, so the
          // sub-region uses the packed extents before the sprite undoes the rotation.
          TextureAtlas.AtlasRegion head = new TextureAtlas.AtlasRegion(new TextureRegion(source, data.left, data.top,
              data.rotate ? data.height : data.width, data.rotate ? data.width : data.height));
          // Copying the packing metadata lets AtlasSprite restore the trimmed offsets, the
          // original size and the rotation.
          head.name = data.name; head.index = data.index; head.rotate = data.rotate; head.degrees = data.degrees;
          head.packedWidth = data.width; head.packedHeight = data.height;
          head.originalWidth = data.originalWidth; head.originalHeight = data.originalHeight;
          head.offsetX = data.offsetX; head.offsetY = data.offsetY;
          SpriteDrawable crop = new SpriteDrawable(new TextureAtlas.AtlasSprite(head));
          // Avatars on the red palette get the recoloured portrait.
          if (SpineMob.redPalette(avatar)) {
            crop = ObsidianPalette.portrait(crop, ui.skin());
          }
          entry.head = crop;
          break;
        }
      }
      // Re-showing only when the drawable differs avoids replacing the tooltip every frame.
      if (entry.head != null && portrait.icon.getDrawable() != entry.head) {
        portrait.show(entry.head, "", tuple != null ? tuple.name : enemy != null ? enemy.name : UNKNOWN);
      }
    } catch (RuntimeException exception) {
      entry.broken = true;
      Gdx.app.error("assets", "Портрет " + entry.asset + " не читается: " + exception.getMessage());
    }
  }

  private void updateInformation() {
    ContinentEnemyInfo tuple = combat.information();
    LocationCombatant selected = combat.selectedEnemy();
    LocationEntity enemy = selected == null ? null : selected.state();
    LocationKey key = combat.selectedKey();
    // Labels refresh every frame from the server information when present, otherwise from the
    // selected enemy's state; attack and defense come only from the server information.
    name.setText(tuple != null ? tuple.name : enemy != null ? enemy.name : UNKNOWN);
    count.setText(tuple != null ? compact(tuple.count) : enemy != null ? compact(enemy.count) : UNKNOWN);
    // A negative maturity means it is unknown.
    int rawMaturity = tuple != null ? tuple.maturityPermille : enemy != null ? enemy.maturityPermille : -1;
    maturity.setText(rawMaturity < 0 ? UNKNOWN : maturity(rawMaturity));
    health.setText(tuple != null ? compact(tuple.hp) + "/" + compact(tuple.hpMax)
        : enemy != null ? compact(enemy.hp) + "/" + compact(enemy.hpMax) : UNKNOWN);
    attack.setText(tuple == null ? UNKNOWN : compact(tuple.attack));
    defense.setText(tuple == null ? UNKNOWN : compact(tuple.defense));

    // Tooltips and slots are rebuilt only when something they depend on has changed.
    if (shownInformation == tuple && shownEnemy == enemy && shownLoading == combat.loadingInformation()
        && Objects.equals(shownKey, key)) return;
    // A different selection scrolls back to the top; a refresh for the same key keeps the scroll
    // position.
    if (!Objects.equals(shownKey, key)) scroll.setScrollY(0f);
    shownInformation = tuple; shownKey = key; shownEnemy = enemy; shownLoading = combat.loadingInformation();
    // Explains the missing data and fills every tooltip that needs the server information.
    String details = combat.loadingInformation() ? "Данные противника загружаются." : "Дополнительные данные пока недоступны.";
    // Resetting the portrait here is undone by resolvePortrait in the same act call once the head
    // is cached.
    portrait.show(null, "?", "Портрет этого противника пока не подготовлен.");
    tooltip(name, (tuple != null ? tuple.name : enemy != null ? enemy.name : UNKNOWN)
        + (tuple == null ? "\n" + details : ""));
    tooltip(count, "Противников в отряде: " + (tuple != null ? tuple.count : enemy == null ? UNKNOWN : enemy.count));
    tooltip(maturity, "Уровень зрелости: " + (rawMaturity < 0 ? UNKNOWN : maturity(rawMaturity)));
    tooltip(health, "Здоровье отряда: " + (tuple != null ? tuple.hp + " / " + tuple.hpMax
        : enemy != null ? enemy.hp + " / " + enemy.hpMax : UNKNOWN));
    tooltip(attack, tuple == null ? details : "Атака отряда: " + tuple.attack);
    tooltip(defense, tuple == null ? details : "Защита отряда: " + tuple.defense);
    skills(passive, tuple == null ? null : tuple.passiveSkills, details);
    skills(active, tuple != null ? tuple.activeSkills : null, details);
    rewards(tuple, details);
  }

  /**
   * A null array means information is missing, and every slot shows the unknown mark. An empty
   * array puts a dash and a no-skills note in the first slot and leaves the rest blank. With 5
   * skills over 3 slots, the last badge reads "+2" and its tooltip lists the third to fifth
   * skills.
   */
  private void skills(Slot[] slots, ContinentEnemyInfo.Skill[] values, String details) {
    for (int index = 0; index < slots.length; index++) {
      if (values == null) { slots[index].show(null, UNKNOWN, details); continue; }
      if (index >= values.length) {
        slots[index].show(null, index == 0 ? "—" : "",
            index == 0 ? "Навыков нет." : "");
        continue;
      }
      ContinentEnemyInfo.Skill skill = values[index];
      String icon = ContinentSkillIcons.icon(skill.id, gameData);
      Drawable image = icon == null ? null : ui.icon("skill", icon);
      String text = skillDescription(skill);
      // A skill without a resolvable icon shows "?" instead.
      String badge = image == null ? "?" : "";
      if (index == slots.length - 1 && values.length > slots.length) {
        badge = "+" + (values.length - slots.length);
        for (int next = index + 1; next < values.length; next++) {
          text += "\n\n" + skillDescription(values[next]);
        }
      }
      slots[index].show(image, badge, text);
    }
  }

  private String skillDescription(ContinentEnemyInfo.Skill skill) {
    // An empty description leaves only the name; the description must not be null.
    return skill.name + (skill.description.isEmpty() ? "" : "\n" + skill.description);
  }

  /**
   * Four item slots follow silver and experience. With more than four items, the last slot's badge
   * counts the items beyond four and its tooltip appends each later item: 6 items give "+2" and
   * list the fourth to sixth.
   */
  private void rewards(ContinentEnemyInfo tuple, String details) {
    if (tuple == null) {
      for (Slot slot : loot) slot.show(null, UNKNOWN, details);
      return;
    }
    // The first two slots show silver and experience; the rest show potential loot items.
    loot[0].show(ui.image("common", "iconSilver"), "", "Серебро: " + tuple.silver);
    loot[1].show(ui.image("common", "exp_fly-0"), "", "Опыт: " + tuple.exp);
    for (int index = 2; index < loot.length; index++) {
      int lootIndex = index - 2;
      if (lootIndex >= tuple.potentialLootIds.length) {
        // Unused item slots stay empty.
        loot[index].show(null, "", "");
        continue;
      }
      int itemId = tuple.potentialLootIds[lootIndex];
      ItemConfig item = gameData.item(itemId);
      Drawable image = item == null ? null : ui.icon("item", item.icon());
      String text = itemDescription(itemId);
      String badge = image == null ? "?" : "";
      if (index == loot.length - 1 && tuple.potentialLootIds.length > 4) {
        badge = "+" + (tuple.potentialLootIds.length - 4);
        for (int next = lootIndex + 1; next < tuple.potentialLootIds.length; next++) {
          text += "\n\n" + itemDescription(tuple.potentialLootIds[next]);
        }
      }
      loot[index].show(image, badge, text);
    }
  }

  private String itemDescription(int id) {
    ItemConfig item = gameData.item(id);
    // Ids without a config fall back to a numbered placeholder name.
    return item == null ? "Предмет № " + id : item.name() + "\n" + item.desc();
  }

  /**
   * Labels start without input, and callers enable it where a tooltip is needed; every label goes
   * into the scrolled content.
   */
  private GlowLabel value(String style, int alignment) {
    GlowLabel label = new GlowLabel("", ui.skin(), style);
    label.setAlignment(alignment); label.setTouchable(Touchable.disabled);
    content.addActor(label); return label;
  }

  private void tooltip(Actor actor, String text) {
    HudTooltip.replace(actor, listener -> listener instanceof Tooltip,
        text.isEmpty() ? null : HudTooltip.text(ui, text));
  }

  /**
   * Uses the current geometry, so put must run after geometry is updated in place.
   */
  private void put(Actor actor, float x, float top, float width, float height) {
    actor.setBounds(geometry.bodyX(x), geometry.bodyY(top, height), geometry.size(width), geometry.size(height));
  }

  /**
   * Captions depend on the geometry and the close bounds, so they are recreated on each layout
   * change rather than moved.
   */
  private void fallbackCaptions() {
    headerFallback.clearChildren(); bodyFallback.clearChildren();
    GlowLabel title = new GlowLabel("Информация", ui.skin(), "titleWhite");
    title.setAlignment(Align.center);
    title.setBounds(0f, geometry.height - geometry.headerHeight, geometry.width, geometry.headerHeight);
    headerFallback.addActor(title);
    GlowLabel close = new GlowLabel("×", ui.skin(), "titleWhite");
    close.setAlignment(Align.center);
    close.setBounds(this.close.getX(), this.close.getY(), this.close.getWidth(), this.close.getHeight());
    headerFallback.addActor(close);
    fallback("Противников в отряде", 195f, 375f, 425f, 61f);
    fallback("Уровень зрелости", 195f, 462f, 425f, 61f);
    fallback("Характеристики отряда", 250f, 545f, 500f, 56f);
    fallback("Здоровье", 315f, 627f, 270f, 60f);
    fallback("Атака", 315f, 715f, 270f, 60f);
    fallback("Защита", 315f, 803f, 270f, 60f);
    fallback("Навыки", 370f, 885f, 300f, 58f);
    fallback("Пассивные", 235f, 958f, 255f, 58f);
    fallback("Активные", 578f, 958f, 240f, 58f);
    fallback("Возможная добыча", 290f, 1152f, 500f, 58f);
    // Once the artwork is ready, the rebuilt captions stay hidden.
    headerFallback.setVisible(!artworkReady); bodyFallback.setVisible(!artworkReady);
  }

  private void fallback(String text, float x, float top, float width, float height) {
    GlowLabel label = new GlowLabel(text, ui.skin(), "beige");
    label.setAlignment(Align.left); label.setWrap(true);
    put(label, x, top, width, height); bodyFallback.addActor(label);
  }

  private static void decorative(Actor actor) { actor.setTouchable(Touchable.disabled); }
  private static String maturity(int permille) { return MobMaturity.percent(permille); }

  /**
   * Keeps one decimal only for single-digit wholes: 1500 gives "1,5к", 12345 gives "12к",
   * 2,500,000 gives "2,5м". The fraction is truncated, so 1999 gives "1,9к". Values under 1000,
   * including negatives, print as is, and billions stay in millions, so 1,500,000,000 gives
   * "1500м".
   */
  static String compact(long value) {
    if (value < 1_000) return String.valueOf(value);
    long divisor = value < 1_000_000 ? 1_000 : 1_000_000;
    String suffix = divisor == 1_000 ? "к" : "м";
    long whole = value / divisor;
    long fraction = (value % divisor) * 10 / divisor;
    return whole + (whole < 10 && fraction != 0 ? "," + fraction : "") + suffix;
  }

  /**
   * Scrolled content whose preferred size is set explicitly by resize, because ScrollPane sizes
   * its widget from the preferred size.
   */
  private static final class Body extends WidgetGroup {
    private float width;
    private float height;
    Body() { setTransform(false); setTouchable(Touchable.enabled); }
    void resize(float width, float height) {
      this.width = width; this.height = height; setSize(width, height); invalidateHierarchy();
    }
    @Override public float getPrefWidth() { return width; }
    @Override public float getPrefHeight() { return height; }
  }

  /// Tracks the selected avatar and caches one portrait entry per avatar.
  static final class Portraits {
    private final Map<Integer, Portrait> cache = new HashMap<>();
    /**
     * Starts at Integer.MIN_VALUE so the first select with any other value reports a change.
     */
    private int avatar = Integer.MIN_VALUE;
    /**
     * Returns true only when the avatar changes, which is when the caller shows the loading
     * placeholder.
     */
    boolean select(int nextAvatar) {
      if (avatar == nextAvatar) return false;
      avatar = nextAvatar;
      return true;
    }
    Portrait selected() {
      // Returns null when no asset name exists for the avatar; otherwise it creates one entry per
      // avatar id and keeps it in the map.
      String asset = avatar == 200012 ? "obsidian-crystal" : SpineMob.assetName(avatar);
      return asset == null ? null : cache.computeIfAbsent(avatar, ignored -> new Portrait(asset));
    }
  }

  /**
   * Per-avatar loading state: asset directory name, finished head drawable, parsed atlas
   * description, and a flag that stops retries after a read failure.
   */
  static final class Portrait {
    final String asset;
    Drawable head;
    TextureAtlas.TextureAtlasData atlas;
    boolean broken;
    Portrait(String asset) { this.asset = asset; }
  }

  /// One reusable icon slot with a text badge and a tooltip.
  private final class Slot extends Group {
    private final Image icon = new Image();
    private final GlowLabel badge = new GlowLabel("", ui.skin(), "titleWhite");
    Slot() {
      setTransform(false); setTouchable(Touchable.enabled); icon.setScaling(Scaling.fit);
      decorative(icon); decorative(badge); badge.setFontScale(0.875f); badge.setIntegerGlyphs(false);
      badge.setAlignment(Align.center); addActor(icon); addActor(badge);
    }
    /**
     * icon is null if this runs before the field initializers. The icon is inset one unit on each
     * side, clamped at zero, and the badge covers the whole slot.
     */
    @Override protected void sizeChanged() {
      if (icon == null) return;
      icon.setBounds(1f, 1f, Math.max(0f, getWidth() - 2f), Math.max(0f, getHeight() - 2f));
      badge.setBounds(0f, 0f, getWidth(), getHeight());
    }
    /**
     * A null drawable clears the icon, and an empty description removes the tooltip.
     */
    void show(Drawable drawable, String text, String description) {
      icon.setDrawable(drawable); badge.setText(text); tooltip(this, description);
    }
  }
}
