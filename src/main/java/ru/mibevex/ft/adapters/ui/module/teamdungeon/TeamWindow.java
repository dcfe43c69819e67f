/*
 * Builds a two-page group dungeon window on top of TeamUseCase. One page steps through the
 * gathering points from instances(), showing their name, fame, silver, exp and energy, and lets
 * the player select the shown point. The other page lays out the roster in three rows with kick,
 * swap, random invite and start controls. refresh() redraws both blocks from one instances()
 * snapshot, after TeamPaging.keep has placed the page using the remembered point id. Unavailable
 * buttons stay on screen; gate() disables them and lowers their alpha, and act() re-checks the
 * start button every frame while the team page is visible.
 */
package ru.mibevex.ft.adapters.ui.module.teamdungeon;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.CaptionLabel;
import ru.mibevex.ft.adapters.ui.window.CurrencyLabels;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.domain.usecase.TeamUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.TeamInstance;
import ru.mibevex.ft.domain.entity.TeamMember;

public final class TeamWindow extends PackWindow {

  private static final String PACK = "groupfight";

  private static final String TITLE = "Групповое подземелье";
  private static final float TITLE_X = 138;
  private static final float TITLE_Y = 27;
  private static final float TITLE_WIDTH = 320;
  private static final float TITLE_HEIGHT = 30;

  private static final String HINT = "Позовите союзников и отправляйтесь в бой";
  private static final float HINT_X = 48;
  private static final float HINT_Y = 427;
  private static final float HINT_WIDTH = 508;
  private static final float HINT_HEIGHT = 22;

  private static final float CLOSE_X = 566;
  private static final float CLOSE_Y = 38;

  // Прозрачность недоступной кнопки.
  private static final float DIM = 0.5f;

  /** Максимум слотов: лидер + 2 союзника. */
  private static final int ROLES = 3;
  /** Сколько союзников нужно для полной команды. */
  private static final int FULL_TEAM = 2;

  private static final String NO_NAME = "Без названия";
  private static final String SILVER = " Серебро";
  private static final Color YELLOW = new Color(1f, 1f, 0f, 1f);

  private final TeamUseCase team;

  private final Group instancePanel = new Group();
  private final Group teamPanel = new Group();

  private final Label instName;
  private final Label fameTxt;
  private final Label moneyTxt;
  private final Label expTxt;
  private final Label energyTxt;

  private final PackButton leftBtn;
  private final PackButton rightBtn;
  private final PackButton createInstBtn;
  private final PackButton randomInvBtn;
  private final PackButton startBtn;

  private final TeamRoleRow[] rows = new TeamRoleRow[ROLES];

  /** Текущая страница просмотра точки сбора. */
  private int page;
  /** id точки сбора на текущей странице; по нему страница сохраняется при обновлении. */
  private int pagedInstance;

  /**
   * Order matters here: addRows must fill rows before the closing showInstances call, because
   * refresh reaches showRoster, which calls hide on every entry of rows. teamPanel is added before
   * instancePanel, so the points page draws on top of the team page.
   */
  public TeamWindow(UiSkin ui, TeamUseCase team, GameDataRepository gameData, Runnable onClose) {
    super(ui, PACK, onClose);
    this.team = team;

    addClose(CLOSE_X, CLOSE_Y);
    title(ui);

    // Две страницы окна: точки сбора и состав команды.
    instancePanel.setTouchable(Touchable.childrenOnly);
    // Both panels cover the whole window but accept touches only on their children, so their empty
    // areas do not catch clicks.
    teamPanel.setTouchable(Touchable.childrenOnly);
    instancePanel.setSize(getWidth(), getHeight());
    teamPanel.setSize(getWidth(), getHeight());
    addActor(teamPanel);
    addActor(instancePanel);

    // The point name label is attached to the window itself, not to a panel, so it stays visible
    // on both pages.
    instName = label(this, "instNameTxt", YELLOW, Align.center);

    into(instancePanel, new Image(ui.image(PACK, "instBg")), "instBg");
    fameTxt = label(instancePanel, "fameTxt", Color.WHITE, Align.left);
    moneyTxt = label(instancePanel, "moneyTxt", Color.WHITE, Align.left);
    expTxt = label(instancePanel, "expTxt", Color.WHITE, Align.left);
    energyTxt = label(instancePanel, "energyTxt", Color.WHITE, Align.left);
    leftBtn = button(instancePanel, ui, "leftBtn", () -> turn(-1));
    rightBtn = button(instancePanel, ui, "rightBtn", () -> turn(1));
    createInstBtn = button(instancePanel, ui, "createInstBtn", this::create);

    into(teamPanel, new Image(ui.image(PACK, "teamBg")), "teamBg");
    hint(ui);
    randomInvBtn = button(teamPanel, ui, "randmInvBtn", team::invite);
    // After a start request the button is re-gated at once instead of on the next frame.
    startBtn = button(teamPanel, ui, "startFightBtn", () -> {
      team.startFight();
      updateFightButton();
    });

    addRows(ui, gameData);

    showInstances();
  }

  // --- Вкладки ------------------------------------------------------------------------------------

  /** Показать страницу точек сбора. */
  public void showInstances() {
    instancePanel.setVisible(true);
    teamPanel.setVisible(false);
    refresh();
  }

  /** Показать страницу состава команды выбранной точки сбора. */
  public void showTeam() {
    instancePanel.setVisible(false);
    teamPanel.setVisible(true);
    // The use case's selected point becomes the remembered id, which the following refresh hands
    // to TeamPaging.keep.
    pagedInstance = team.selectedInstance();
    refresh();
  }

  /** Перерисовать оба блока по текущим данным use case. */
  public void refresh() {
    List<TeamInstance> pool = team.instances();
    // TeamPaging.keep receives the pool, the remembered id and the old page, and its result
    // becomes the page. The same pool list then goes to showPoint, so both steps work on one
    // snapshot.
    page = TeamPaging.keep(pool, pagedInstance, page);
    showPoint(pool);
    showRoster(team.roster());
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    // Пока видна страница команды, доступность старта проверяется каждый кадр.
    if (teamPanel.isVisible()) {
      updateFightButton();
    }
  }

  private void updateFightButton() {
    boolean needed = team.canStartFight();
    // The button is changed only when its disabled flag disagrees with canStartFight: disabled
    // while a start is allowed, or enabled while it is not. When they agree, the per-frame call
    // from act does nothing.
    if (startBtn.isDisabled() == needed) {
      gate(startBtn, needed);
    }
  }

  // --- Блок точки сбора -----------------------------------------------------------------------

  /** Название, слава, серебро, опыт и энергия точки сбора на текущей странице. */
  private void showPoint(List<TeamInstance> pool) {
    // Any page outside 0..size-1 counts as no point. With three points, page 3 or -1 blanks every
    // field, sets the remembered id to 0 and disables the select button.
    boolean selected = page >= 0 && page < pool.size();
    TeamInstance point = selected ? pool.get(page) : null;
    // This id is what the next refresh passes to TeamPaging.keep.
    pagedInstance = (point == null) ? 0 : point.id();

    instName.setText(point == null ? "" : nameOf(point));
    fameTxt.setText(point == null ? "" : String.valueOf(point.fame()));
    if (point == null) {
      CurrencyLabels.clear(moneyTxt);
    } else {
      CurrencyLabels.set(moneyTxt, point.silver(), "", SILVER, ui);
    }
    expTxt.setText(point == null ? "" : String.valueOf(point.exp()));
    energyTxt.setText(point == null ? "" : String.valueOf(point.energy()));

    // Arrow availability comes from TeamPaging for the current page and pool size.
    gate(leftBtn, TeamPaging.hasPrevious(page, pool.size()));
    gate(rightBtn, TeamPaging.hasNext(page, pool.size()));
    gate(createInstBtn, point != null);
  }

  private static String nameOf(TeamInstance point) {
    // A null or empty name falls back to NO_NAME, so a real point never shows a blank title.
    return point.name() == null || point.name().isEmpty() ? NO_NAME : point.name();
  }

  // --- Блок сбора в точке ------------------------------------------------------------------------

  /** Разложить участников по строкам: лидер в первой, союзники по своей позиции. */
  private void showRoster(List<TeamMember> roster) {
    // Every row is hidden first, so members missing from the new roster leave no stale rows.
    for (int i = 0; i < rows.length; i++) rows[i].hide();
    int invited = 0; // число показанных союзников
    for (int m = 0; m < roster.size(); m++) {
      TeamMember member = roster.get(m);
      // The leader always takes row 0, and an ally at position p takes row p + 1, so positions 0
      // and 1 fill rows 1 and 2. A non-leader whose p + 1 falls outside 0..2 is skipped and not
      // counted.
      int slot = member.leader() ? 0 : member.position() + 1;
      if (slot >= 0 && slot < rows.length) {
        rows[slot].show(member);
        if (!member.leader()) invited++;
      }
    }
    updateFightButton();
    // Random invite stays open only while fewer than FULL_TEAM (two) allies are shown: with one
    // ally it is enabled, with two it is dimmed.
    gate(randomInvBtn, invited < FULL_TEAM);
  }

  // --- Действия ----------------------------------------------------------------------------------

  /** Перелистнуть страницу точек сбора. */
  private void turn(int delta) {
    List<TeamInstance> pool = team.instances();
    // Paging redraws only the points block; the roster is left as it is.
    page = TeamPaging.clamp(page + delta, pool.size());
    showPoint(pool);
  }

  /** Выбрать точку сбора на текущей странице. */
  private void create() {
    // The point at the current page is looked up through TeamPaging.instanceAt on a fresh
    // instances() list and passed to select.
    team.select(TeamPaging.instanceAt(team.instances(), page));
  }

  // --- Хелпы -------------------------------------------------------------------------------------
  private void gate(PackButton button, boolean open) {
    // Disabling and dimming go together: an unavailable button stays visible at DIM (half) alpha
    // instead of being hidden.
    button.setDisabled(!open);
    button.getColor().a = open ? 1 : DIM;
  }

  private void addRows(UiSkin ui, GameDataRepository gameData) {
    // Both callbacks take the row's position and forward it unchanged to kick or swap on the use
    // case.
    TeamRoleRow.Kick onKick =
        new TeamRoleRow.Kick() {
          @Override
          public void act(int position) {
            team.kick(position);
          }
        };
    TeamRoleRow.Kick onSwap =
        new TeamRoleRow.Kick() {
          @Override
          public void act(int position) {
            team.swap(position);
          }
        };
    float step = layout.rowStep();
    for (int row = 0; row < rows.length; row++) {
      TeamRoleRow rowActor =
          new TeamRoleRow(ui, PACK, layout, gameData, onKick, onSwap);
      // Rows stack downward from the top of the "rows" layout area: row n's bottom is the area's
      // top minus the row height minus n steps. For example, an area at y 100 and 300 high, with
      // rows 80 high and a step of 90, gives bottoms of 320, 230 and 140.
      rowActor.setPosition(
          Math.round(layout.x("rows")),
          Math.round(layout.y("rows") + layout.height("rows") - rowActor.getHeight() - row * step));
      // Rows start hidden; showRoster reveals them one member at a time.
      rowActor.hide();
      teamPanel.addActor(rowActor);
      rows[row] = rowActor;
    }
  }

  /** Положение заголовка зависит от того, есть ли в шрифте линейные глифы. */
  private void title(UiSkin ui) {
    Label title = CaptionLabel.sans(TITLE, ui.skin(), "default", true);
    title.setColor(YELLOW);
    title.setAlignment(Align.center);
    title.setTouchable(Touchable.disabled);
    // If the font has line glyphs, the title sits at TITLE_Y (27); otherwise it sits at 33.
    put(title, TITLE_X, CaptionLabel.hasLineGlyphs(title.getStyle().font) ? TITLE_Y : 33, TITLE_WIDTH,
        TITLE_HEIGHT);
  }

  private void hint(UiSkin ui) {
    Label hint = new GlowLabel(HINT, ui.skin(), "default");
    hint.setAlignment(Align.center);
    hint.setTouchable(Touchable.disabled);
    // HINT_Y is measured from the window's top, so y is flipped. In a window 480 high, the hint's
    // bottom is 480 - 427 - 22 = 31.
    hint.setBounds(
        Math.round(HINT_X),
        Math.round(getHeight() - HINT_Y - HINT_HEIGHT),
        HINT_WIDTH,
        HINT_HEIGHT);
    teamPanel.addActor(hint);
  }

  private Label label(Group into, String key, Color color, int align) {
    // Labels start empty, cut overflowing text with an ellipsis and ignore touches.
    Label label = new GlowLabel("", ui.skin(), "default");
    label.setColor(color);
    label.setAlignment(align);
    label.setEllipsis(true);
    label.setTouchable(Touchable.disabled);
    return into(into, label, key);
  }

  private PackButton button(Group into, UiSkin ui, String key, Runnable action) {
    PackButton button = new PackButton(ui, PACK, layout, key, false, action);
    // Each button actor is named after its layout key.
    button.setName(key);
    into.addActor(button);
    return button;
  }

  private <T extends Actor> T into(Group into, T actor, String key) {
    // Position and size come from the layout entry for the key; only x and y are rounded to whole
    // pixels.
    actor.setBounds(
        Math.round(layout.x(key)), Math.round(layout.y(key)),
        layout.width(key), layout.height(key));
    into.addActor(actor);
    return actor;
  }

}
