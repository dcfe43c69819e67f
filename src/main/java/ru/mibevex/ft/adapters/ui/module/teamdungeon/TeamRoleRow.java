package ru.mibevex.ft.adapters.ui.module.teamdungeon;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.RoleConfig;
import ru.mibevex.ft.domain.entity.TeamMember;

/**
 * Строка участника команды: фон, портрет роли в кадре, имя, уровень и кнопки вверх/вниз/удалить.
 * Всё раскладывается по позициям макета со сдвигом {@code shift}.
 *
 * <p>Кнопка вверх видна на позиции 1, вниз — на позиции 0, удалить — на позициях 0 и 1;
 * у лидера кнопки скрыты.
 */
final class TeamRoleRow extends Group {
    /** Действие над участником по его позиции. */
    interface Kick {
        /**
         * The argument is the member's position in the team, not the row's index.
         */
        void act(int position);
    }

    /** Пояснение в скобках после имени лидера. */
    private static final String LEADER = " (Лидер)";
    /** Подпись уровня — «Уровень:N». */
    private static final String LEVEL = "Уровень:";
    /** Имя для участника без имени и без роли в gameData. */
    private static final String UNKNOWN = "неизвестный маг";
    /** Цвет текста подписей. */
    private static final Color TEXT = new Color(0.957f, 0.675f, 0.243f, 1f);
    /** Кадр портрета; иконка внутри него по центру. */
    private static final float FRAME = 64f;
    private static final float ICON_SIZE = 50f;
    private static final float ICON_INSET = (FRAME - ICON_SIZE) / 2f;
    private final UiSkin ui;
    private final GameDataRepository gameData;
    /** Разница высоты макета и ячейки — на неё сдвигается контент ячейки. */
    private final float shift;
    private final Image portrait = new Image();
    private final Label nameLabel;
    private final Label levelLabel;
    private final PackButton upButton;
    private final PackButton downButton;
    private final PackButton deleteButton;
    private TeamMember member;

    /**
     * @param ui       скин
     * @param pack     пак — источник кадров фона и кнопок
     * @param layout   макет (позиции)
     * @param gameData для имени/портрета роли
     * @param onKick   колбэк кнопки удаления
     * @param onSwap   колбэк кнопок вверх/вниз
     */
    TeamRoleRow(UiSkin ui, String pack, UiLayout layout, GameDataRepository gameData,
                Kick onKick, Kick onSwap) {
        this.ui = ui;
        this.gameData = gameData;
        setSize(layout.width("cell"), layout.height("cell"));
        // Layout y values are measured within the full layout height. Subtracting shift maps them
        // into the shorter row. With a layout height of 100 and a cell height of 80, an element at
        // y 50 lands at 30.
        this.shift = layout.height() - getHeight();
        Image bg = new Image(ui.image(pack, "cell"));
        bg.setBounds(0f, 0f, getWidth(), getHeight());
        bg.setTouchable(Touchable.disabled);
        addActor(bg);
        // кадр портрета, поверх него — иконка роли
        Image frame = new Image(ui.image("common", "rolebg"));
        frame.setBounds(layout.x("portrait"), layout.y("portrait") - shift, FRAME, FRAME);
        frame.setTouchable(Touchable.disabled);
        addActor(frame);
        portrait.setScaling(Scaling.fit);
        portrait.setTouchable(Touchable.disabled);
        // The 50px icon sits 7px inside the 64px frame on each side, so it is centred.
        portrait.setBounds(layout.x("portrait") + ICON_INSET, layout.y("portrait") - shift + ICON_INSET,
                ICON_SIZE, ICON_SIZE);
        addActor(portrait);
        nameLabel = label(ui, layout, "roleNameTxt");
        levelLabel = label(ui, layout, "lvTxt");
        upButton = button(ui, pack, layout, "upBtn", onSwap);
        // Up and down call the same onSwap. Up is shown only at position 1 and down only at
        // position 0, so both exchange positions 0 and 1.
        downButton = button(ui, pack, layout, "downBtn", onSwap);
        deleteButton = button(ui, pack, layout, "deleteBtn", onKick);
    }

    private Label label(UiSkin ui, UiLayout layout, String key) {
        Label label = new GlowLabel("", ui.skin(), "default");
        label.setColor(TEXT);
        label.setAlignment(Align.left);
        label.setEllipsis(true);
        // Label positions are rounded to whole pixels; the width and height are used as given.
        label.setBounds(Math.round(layout.x(key)), Math.round(layout.y(key) - shift),
                layout.width(key), layout.height(key));
        label.setTouchable(Touchable.disabled);
        addActor(label);
        return label;
    }

    private PackButton button(UiSkin ui, String pack, UiLayout layout, String key, Kick action) {
        PackButton button = new PackButton(ui, pack, layout, key, false, new Runnable() {
            @Override
            public void run() {
                // The position is read at click time. After hide() the member is null, so a click
                // does nothing.
                if (member != null) {
                    action.act(member.position());
                }
            }
        });
        // The button is placed from the layout and moved down by the same shift as the other
        // elements.
        button.setY(button.getY() - shift);
        addActor(button);
        return button;
    }

    /** Скрывает строку и забывает участника. */
    void hide() {
        member = null;
        setVisible(false);
    }

    /**
     * Показывает участника: портрет роли, имя (с пометкой лидера), уровень и доступные кнопки.
     *
     * @param member участник
     */
    void show(TeamMember member) {
        this.member = member;
        setVisible(true);
        // With no role config, the portrait is hidden and the name falls back to UNKNOWN when the
        // member has no name.
        RoleConfig role = gameData.role(member.mageId());
        Drawable icon = role == null ? null : ui.icon("role", role.icon());
        portrait.setDrawable(icon);
        portrait.setVisible(icon != null);
        nameLabel.setText(name(member, role));
        // There is no space after the colon, so level 12 is shown as "Уровень:12".
        levelLabel.setText(LEVEL + member.level());
        upButton.setVisible(!member.leader() && member.position() == 1);
        downButton.setVisible(!member.leader() && member.position() == 0);
        // Positions other than 0 and 1 get no buttons at all, and neither does the leader.
        deleteButton.setVisible(!member.leader() && member.position() >= 0 && member.position() <= 1);
    }

    private String name(TeamMember member, RoleConfig role) {
        // A non-empty member name wins. Otherwise the role name is used, then UNKNOWN. A leader
        // with no name and role name "X" is shown as "X (Лидер)".
        String base = member.name() == null || member.name().isEmpty()
                ? role == null ? UNKNOWN : role.name() : member.name();
        return member.leader() ? base + LEADER : base;
    }
}
