/*
 * A full-size overlay group with two modes. Picker mode lets a team leader invite online friends
 * or guild members, using two tabs. Inbox mode lists incoming challenge invitations with accept
 * and decline buttons. refresh() hides the panel when the current mode's preconditions fail, then
 * updates the title, tabs and message on every call. It rebuilds the scrolled rows only when
 * signature() yields a key different from the one the rows were last built from, and it keeps the
 * scroll offset across rebuilds. Every row button calls useCase.action with a numeric code plus a
 * team id and a target or invitation id.
 */
package ru.mibevex.ft.adapters.ui.module.challenge;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.hud.HudTooltip;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.ChallengeInvitations;
import ru.mibevex.ft.domain.entity.ChallengeRoster;
import ru.mibevex.ft.domain.entity.ChallengeSentInvitations;
import ru.mibevex.ft.domain.usecase.ChallengeUseCase;

final class ChallengeInvitePanel extends Group {
  private final UiSkin ui;
  private final UiAssets assets;
  private final ChallengeUseCase useCase;
  private final Label title;
  private final TextButton friends;
  private final TextButton guild;
  private final Table rows;
  private final ScrollPane scroll;
  private final Label message;
  private final TextButton refresh;

  /**
   * True in picker mode and false in inbox mode. It decides which rows are built and what the
   * refresh button requests.
   */
  private boolean picker;
  private boolean guildTab;
  /**
   * The key the current rows were built from. Any key signature() produces begins with appended
   * booleans and is never empty, so resetting this to "" forces the next refresh to rebuild the
   * rows.
   */
  private String signature = "";

  ChallengeInvitePanel(UiSkin ui, UiAssets assets, ChallengeUseCase useCase) {
    this.ui = ui;
    this.assets = assets;
    this.useCase = useCase;
    setName("challenge-invite-panel");
    setSize(1250, 650);
    setTouchable(Touchable.enabled);
    // This invisible actor covers the whole group and takes touches, so clicks anywhere over the
    // panel land here rather than on actors behind it.
    Actor shield = new Actor();
    shield.setBounds(0, 0, 1250, 650);
    shield.setTouchable(Touchable.enabled);
    addActor(shield);
    Image frame = new Image(assets.atlasDrawable("challenge-instance", "window-frame"));
    frame.setBounds(185, 95, 880, 460);
    addActor(frame);
    title = label("", 235, 494, 680, 35);
    title.setFontScale(1.35f);
    title.setColor(Color.GOLD);
    button(
        "Закрыть", "invite-close", 914, 493, 112, 32, () -> setVisible(false), false)
        .setProgrammaticChangeEvents(false);
    // The two tab buttons use the tab style, which has a checked drawable. refresh() keeps exactly
    // one of them checked, matching guildTab.
    friends = button("Друзья онлайн", "invite-friends", 235, 446, 280, 36, () -> tab(false), true);
    guild = button("Гильдия онлайн", "invite-guild", 525, 446, 280, 36, () -> tab(true), true);
    rows = new Table(ui.skin());
    rows.top().left();
    ScrollPane.ScrollPaneStyle style =
        new ScrollPane.ScrollPaneStyle(
            ui.skin().get(ScrollPane.ScrollPaneStyle.class));
    style.background = null;
    scroll = new ScrollPane(rows, style);
    scroll.setName("invite-scroll");
    // Horizontal scrolling is disabled, so rows scroll only vertically.
    scroll.setScrollingDisabled(true, false);
    scroll.setFadeScrollBars(false);
    scroll.setFlickScroll(false);
    scroll.setBounds(235, 179, 780, 250);
    addActor(scroll);
    message = label("", 235, 130, 590, 36);
    message.setEllipsis(true);
    refresh =
        button(
            "Обновить",
            "invite-refresh",
            842,
            132,
            173,
            34,
            () -> {
              // In picker mode the refresh button requests a new roster; in inbox mode it reloads
              // invitations.
              if (picker) useCase.requestRoster();
              else useCase.refreshInvitations();
            },
            false);
    // The panel starts hidden and appears only through showPicker or showInbox.
    setVisible(false);
  }

  void showPicker() {
    picker = true;
    // Opening the picker always starts on the friends tab.
    guildTab = false;
    signature = "";
    setVisible(true);
    toFront();
    refresh();
  }

  void showInbox() {
    picker = false;
    signature = "";
    // The inbox opens only when there is at least one invitation. With none, the panel stays
    // hidden and refresh() returns at once.
    setVisible(!useCase.invitations().isEmpty());
    toFront();
    refresh();
  }

  private void tab(boolean value) {
    guildTab = value;
    signature = "";
    // The offset is reset before refresh(), so the position that refresh() saves and restores for
    // the new tab is the top.
    scroll.setScrollY(0);
    refresh();
  }

  void refresh() {
    // A hidden panel skips all work, including the signature comparison.
    if (!isVisible()) return;
    // The picker closes itself when the player has no own team, is not the leader, or the
    // challenge is running. This also guarantees ownTeam() is non-null in signature() and
    // candidates().
    if (picker
        && (useCase.state().ownTeam() == null || !useCase.leader() || useCase.state().running)) {
      setVisible(false);
      return;
    }
    if (!picker && useCase.invitations().isEmpty()) {
      setVisible(false);
      return;
    }
    title.setText(picker ? "Пригласить в команду" : "Приглашения в боевое испытание");
    friends.setVisible(picker);
    guild.setVisible(picker);
    // The picker's list is shorter because the tab buttons sit above it.
    scroll.setHeight(picker ? 250 : 300);
    // Programmatic change events are turned off before setChecked, so syncing the tabs does not
    // fire their ChangeListeners. Firing them would call tab() and re-enter refresh().
    friends.setProgrammaticChangeEvents(false);
    guild.setProgrammaticChangeEvents(false);
    friends.setChecked(!guildTab);
    guild.setChecked(guildTab);
    refresh.setDisabled(picker && useCase.rosterLoading());
    // In picker mode a non-empty roster message takes precedence over the general use-case
    // message.
    message.setText(picker && !useCase.rosterMessage().isEmpty() ? useCase.rosterMessage() : useCase.message());
    HudTooltip.number(ui, message, message.getText().toString());
    String next = signature();
    // If the key is unchanged, the existing row widgets stay as they are instead of being rebuilt
    // on each refresh.
    if (next.equals(signature)) return;
    signature = next;
    float position = scroll.getScrollY();
    rows.clearChildren();
    if (picker) candidates();
    else invitations();
    rows.invalidateHierarchy();
    // Layout runs before the saved offset is restored, so the scroll pane knows the new content
    // height when it sets the position. updateVisualScroll then jumps straight to that offset.
    scroll.layout();
    scroll.setScrollY(position);
    scroll.updateVisualScroll();
  }

  /**
   * Builds one string from every value the rows depend on: mode and tab flags, busy and roster
   * flags, team id, attempts, level, progress, and then either candidates and sent invitations or
   * incoming invitations. For example, an inbox with one invitation begins "falsefalse" followed
   * by the busy and roster flags, then the '|'-separated state, then '|' with that invitation's
   * id, inviter, chapter and difficulty.
   */
  private String signature() {
    StringBuilder key =
        new StringBuilder()
            .append(picker)
            .append(guildTab)
            .append(useCase.busy())
            .append(useCase.rosterLoading())
            .append(useCase.rosterReady());
    key.append('|')
        .append(useCase.state().ownTeamId)
        .append('|')
        .append(useCase.state().attemptsUsed)
        .append('/')
        .append(useCase.state().attemptsMax)
        .append('|')
        .append(useCase.level())
        .append('|')
        .append(useCase.state().progressKnown())
        .append(':')
        .append(useCase.state().unlockedMask);
    if (picker) {
      key.append(useCase.state().ownTeam().members.size());
      for (ChallengeRoster.Candidate c : candidatesList()) {
        key.append('|')
            .append(c.actorId)
            .append(c.name)
            .append(c.level)
            .append(c.eligible)
            .append(c.reason);
      }
      for (ChallengeSentInvitations.Invitation sent : useCase.sentInvitations()) {
        key.append('|').append(sent.id).append(sent.targetId).append(sent.targetName);
      }
    } else {
      for (ChallengeInvitations.Invitation invitation : useCase.invitations()) {
        key.append('|')
            .append(invitation.id)
            .append(invitation.inviterName)
            .append(invitation.chapter)
            .append(invitation.difficulty);
      }
    }
    return key.toString();
  }

  /**
   * Selects the roster list for the active tab.
   */
  private List<ChallengeRoster.Candidate> candidatesList() {
    return guildTab ? useCase.roster().guild : useCase.roster().friends;
  }

  /**
   * First lists sent invitations whose target is not among the current tab's candidates, under a
   * heading that is added once for the first such entry. It then shows either one status line when
   * there are no candidates, or one row per candidate.
   */
  private void candidates() {
    List<ChallengeRoster.Candidate> candidates = candidatesList();
    boolean heading = false;
    for (ChallengeSentInvitations.Invitation sent : useCase.sentInvitations()) {
      boolean visible = false;
      for (ChallengeRoster.Candidate c : candidates) if (c.actorId.equals(sent.targetId)) { visible = true; break; }
      if (visible) continue;
      if (!heading) {
        Label title = new Label("Приглашённые", ui.skin());
        title.setColor(Color.valueOf("55320d"));
        rows.add(title).width(755).height(30).left().row();
        heading = true;
      }
      Table row = row();
      Label name = new Label(sent.targetName + " · ожидает ответа", ui.skin());
      name.setColor(Color.valueOf("442509"));
      name.setEllipsis(true);
      TextButton cancel = styledButton("Отменить", false);
      cancel.setName("invite-cancel-" + sent.id);
      cancel.setDisabled(useCase.busy());
      // This cancel uses the team id stored on the sent invitation itself.
      onClick(cancel, () -> useCase.action(10, sent.teamId, sent.id));
      row.add(name).width(500).left();
      row.add(cancel).width(165).height(34).padLeft(20);
      rows.add(row).width(755).height(74).padBottom(7).row();
    }
    if (candidates.isEmpty()) {
      // The status text is chosen in order: loading first, then a failed or missing roster, then
      // the tab-specific "nobody online" text.
      Label empty =
          new Label(
              useCase.rosterLoading()
                  ? "Загрузка игроков онлайн…"
                  : !useCase.rosterReady() ? "Не удалось получить список. Нажмите «Обновить»." : guildTab ? "Нет участников гильдии онлайн." : "Нет друзей онлайн.",
              ui.skin());
      empty.setColor(Color.valueOf("55320d"));
      rows.add(empty).width(740).height(70).left();
      return;
    }
    for (ChallengeRoster.Candidate c : candidates) {
      // A candidate who already has a pending invitation gets a cancel button instead of an invite
      // button.
      ChallengeSentInvitations.Invitation sent = useCase.sentInvitation(c.actorId);
      Table row = row();
      Label name = new Label(c.name + " · ур. " + c.level, ui.skin());
      name.setEllipsis(true);
      name.setColor(Color.valueOf(c.eligible ? "442509" : "666666"));
      name.setFontScale(1.15f);

      Label reason =
          new Label(sent != null ? "Приглашение отправлено" : c.eligible ? "В сети" : c.reason, ui.skin());
      reason.setEllipsis(true);
      reason.setColor(Color.valueOf(c.eligible ? "66451f" : "666666"));
      Table info = new Table();
      info.add(name).width(500).left().row();
      info.add(reason).width(500).left();

      TextButton invite = styledButton(sent == null ? "Пригласить" : "Отменить", false);
      invite.setName(sent == null ? "invite-player-" + c.actorId : "invite-cancel-" + sent.id);
      // Busy disables both kinds of button. A new invite is also disabled when the candidate is
      // not eligible, the roster is not ready or is still loading, or the team already has 3 or
      // more members. For example, a team of 3 disables every invite button.
      invite.setDisabled(
          useCase.busy()
              || (sent == null
                  && (!c.eligible
                      || !useCase.rosterReady()
                      || useCase.rosterLoading()
                      || useCase.state().ownTeam().members.size() >= 3)));
      onClick(
          invite,
          () ->
              useCase.action(
                  sent == null ? 7 : 10,
                  useCase.state().ownTeamId,
                  sent == null ? c.actorId : sent.id));
      invite.addListener(
          HudTooltip.text(
              ui, sent != null ? "Отменить приглашение для " + c.name : !c.eligible ? c.reason : "Пригласить " + c.name));

      row.add(info).left();
      row.add(invite).width(165).height(34).padLeft(20);
      rows.add(row).width(755).height(74).padBottom(7).row();
    }
  }

  private void invitations() {
    for (ChallengeInvitations.Invitation invitation : useCase.invitations()) {
      Table row = row();
      Label text =
          new Label(
              invitation.inviterName
                  + " приглашает вас в команду для прохождения «"
                  + invitation.chapter
                  + "», сложность «"
                  + difficulty(invitation.difficulty)
                  + "».",
              ui.skin());
      text.setWrap(true);
      text.setAlignment(Align.left);
      text.setColor(Color.valueOf("442509"));
      text.setFontScale(1.15f);
      TextButton accept = styledButton("Принять", false);
      accept.setName("invite-accept-" + invitation.id);
      TextButton decline = styledButton("Отказаться", false);
      decline.setName("invite-decline-" + invitation.id);
      // Accept is disabled while busy, when the player already has a team (non-empty ownTeamId),
      // when attempts are used up (for example 3 of 3), or when the invitation's stage has a lock
      // reason.
      accept.setDisabled(
          useCase.busy()
              || !useCase.state().ownTeamId.isEmpty()
              || useCase.state().attemptsUsed >= useCase.state().attemptsMax
              || !useCase.lockedReason(invitation.stageId).isEmpty());
      // Only locked stages get a tooltip, and it shows the same reason that disabled the button.
      if (!useCase.lockedReason(invitation.stageId).isEmpty()) {
        accept.addListener(HudTooltip.text(ui, useCase.lockedReason(invitation.stageId)));
      }
      decline.setDisabled(useCase.busy());
      // Accept uses code 8 and decline uses code 9, both with the invitation's team id and its own
      // id.
      onClick(accept, () -> useCase.action(8, invitation.teamId, invitation.id));
      onClick(decline, () -> useCase.action(9, invitation.teamId, invitation.id));
      // The wrapped text spans both columns. The accept button is right-aligned and the decline
      // button left-aligned beneath it, so the pair meets in the middle of the row.
      row.add(text).colspan(2).width(705).minHeight(58).pad(6).row();
      row.add(accept).width(180).height(34).padBottom(6).right().padRight(10);
      row.add(decline).width(180).height(34).padBottom(6).left().padLeft(10);
      rows.add(row).width(755).padBottom(10).row();
    }
  }

  private Table row() {
    Drawable original = assets.atlasDrawable("challenge-instance", "team-panel");
    // Wrapping the atlas drawable and zeroing its minimum sizes stops the image's own minimum from
    // forcing row dimensions. Drawing is still delegated to the original drawable.
    BaseDrawable background =
        new BaseDrawable(original) {
          @Override
          public void draw(Batch batch, float x, float y, float width, float height) {
            original.draw(batch, x, y, width, height);
          }
        };
    background.setMinWidth(0);
    background.setMinHeight(0);
    Table row = new Table(ui.skin());
    row.setBackground(background);
    row.pad(14);
    return row;
  }

  /**
   * The index is clamped to 0..3, so -2 maps to the first name and 7 maps to the last.
   */
  static String difficulty(int difficulty) {
    return new String[] {"Обычное", "Тяжёлое", "Элитное", "Высшее"}[
        Math.max(0, Math.min(3, difficulty))];
  }

  private Label label(String text, float x, float y, float w, float h) {
    // Each fixed label gets a fresh style with a white font colour, so the tint set later through
    // setColor (such as gold for the title) shows unaltered.
    Label label =
        new GlowLabel(
            text,
            new Label.LabelStyle(ui.skin().get(Label.LabelStyle.class).font, Color.WHITE));
    label.setBounds(x, y, w, h);
    label.setTouchable(Touchable.disabled);
    addActor(label);
    return label;
  }

  /**
   * Builds a new style per button from a copy of the skin default, so assigning drawables here
   * does not touch the shared style. Tab buttons use the numbered difficulty plates with a
   * distinct checked plate and keep one font colour in every state. Other buttons reuse their up
   * drawable as the checked state and fall back to a difficulty plate when disabled.
   */
  private TextButton styledButton(String text, boolean tab) {
    TextButton.TextButtonStyle style =
        new TextButton.TextButtonStyle(ui.skin().get(TextButton.TextButtonStyle.class));
    String base = tab ? "difficulty-plate-" : "team-button-plate";
    style.up = assets.atlasDrawable("challenge-instance", tab ? base + "40" : base);
    style.over = assets.atlasDrawable("challenge-instance", tab ? base + "41-over" : base + "-over");
    style.down = assets.atlasDrawable("challenge-instance", tab ? base + "41-down" : base + "-down");
    style.checked = tab ? assets.atlasDrawable("challenge-instance", base + "41-checked") : style.up;
    style.disabled = tab ? style.up : assets.atlasDrawable("challenge-instance", "difficulty-plate-40");
    style.disabledFontColor = Color.valueOf("666666");
    style.fontColor = tab ? Color.valueOf("55320d") : Color.WHITE;
    if (tab) {
      style.overFontColor = style.fontColor;
      style.downFontColor = style.fontColor;
      style.checkedFontColor = style.fontColor;
      style.checkedOverFontColor = style.fontColor;
    }
    TextButton button = new TextButton(text, style);
    button.getLabel().setFontScale(1.1f);
    return button;
  }

  private TextButton button(
      String text, String name, float x, float y, float w, float h, Runnable action, boolean tab) {
    TextButton button = styledButton(text, tab);
    button.setName(name);
    button.setBounds(x, y, w, h);
    onClick(button, action);
    addActor(button);
    return button;
  }

  /**
   * The disabled check runs inside the listener, so the action runs only while the button is
   * enabled, however the change event was fired.
   */
  private static void onClick(TextButton button, Runnable action) {
    button.addListener(
        new ChangeListener() {
          @Override
          public void changed(ChangeEvent event, Actor actor) {
            if (!button.isDisabled()) action.run();
          }
        });
  }
}
