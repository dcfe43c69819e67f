/*
 * Shows one member of the opposing team inside a 56-pixel square. The square holds a portrait
 * group inset by 3 pixels, a level label across the bottom 14 pixels, and a selection frame that
 * reaches 2 pixels past every edge. Only the cell itself takes touches, because each child has
 * touch disabled, so clicks land on the cell. show fills or clears the cell from a member record,
 * and setSelected shows the frame only while a member is set.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GmgOpponentMember;
import ru.mibevex.ft.domain.entity.RoleConfig;

// ячейка участника команды соперника: портрет по роли, уровень и рамка выбора
final class GmgEnemyCell extends Group {

    // сторона ячейки в пикселях
    static final float SIDE = 56f;

    private final UiSkin ui;
    private final GameDataRepository gameData;
    private final Group portrait = new Group();
    private final GlowLabel level;
    private final Image highlight;

    /**
     * Null while the cell is empty; show sets it, and member() and setSelected read it.
     */
    private GmgOpponentMember member;

    GmgEnemyCell(UiSkin ui, GameDataRepository gameData) {
        this.ui = ui;
        this.gameData = gameData;

        setSize(SIDE, SIDE);
        setTouchable(Touchable.enabled);

        portrait.setBounds(3f, 3f, SIDE - 6f, SIDE - 6f);
        portrait.setTouchable(Touchable.disabled);
        addActor(portrait);

        level = new GlowLabel("", ui.skin(), "default");
        level.setAlignment(Align.center);
        level.setBounds(0f, 0f, SIDE, 14f);
        level.setTouchable(Touchable.disabled);
        addActor(level);

        highlight = new Image(ui.image("common", "cases"));
        highlight.setBounds(-2f, -2f, SIDE + 4f, SIDE + 4f);
        highlight.setTouchable(Touchable.disabled);
        highlight.setVisible(false);
        addActor(highlight);
    }

    GmgOpponentMember member() {
        return member;
    }

    void setSelected(boolean selected) {
        // An empty cell never shows the frame, even when it is asked to be selected.
        highlight.setVisible(selected && member != null);
    }

    // заполняет ячейку по записи участника. пустая запись (mageId 0) очищает ячейку
    void show(GmgOpponentMember m) {
        // A null record and a record with mageId 0 both count as empty. The frame, the old
        // portrait and the level text are reset before either case, so nothing of a previous
        // member remains.
        member = (m == null || m.mageId() == 0) ? null : m;
        highlight.setVisible(false);
        portrait.clearChildren();
        level.setText("");
        if (member == null) {
            return;
        }
        // With no role for the mageId, or no role icon in the skin, the portrait stays empty while
        // the level can still be shown.
        RoleConfig role = gameData.role(member.mageId());
        if (role != null) {
            Drawable icon = ui.icon("role", role.icon());
            if (icon != null) {
                Image img = new Image(icon);
                img.setScaling(Scaling.fit);
                img.setBounds(0f, 0f, portrait.getWidth(), portrait.getHeight());
                img.setTouchable(Touchable.disabled);
                portrait.addActor(img);
            }
        }
        // A level of zero or below leaves the label blank.
        if (member.level() > 0) {
            level.setText(String.valueOf(member.level()));
        }
    }
}
