/*
 * Builds a window that compares the player's formation with the opponent's for one of three slots.
 * The constructor places the panel picture, eight stat labels per side inside it, the name, level
 * and power labels, titles, notes and three tab buttons. show stores the opponent and writes the
 * player's own name and level, then refresh rewrites every other text from the stored opponent and
 * the current slot. A tab click goes through selectSlot, which changes slot, re-checks the tabs
 * and calls refresh. While no opponent is stored, refresh fills the values with dashes and
 * placeholder notes.
 */
package ru.mibevex.ft.adapters.ui.module.gmg;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.adapters.ui.window.PackButton;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.domain.entity.GmgOpponent;
import ru.mibevex.ft.domain.entity.GmgTeamStat;

/**
 * Окно сравнения строёв игрока и соперника: восемь значений на строй внутри {@code basicPanel},
 * заголовки и примечания над панелью и три вкладки для выбора строя.
 */
public final class GmgOpponentWindow extends PackWindow {

    /**
     * Asset pack used for the window layout, the panel picture and the tab graphics alike.
     */
    private static final String PACK = "worldSportInfo";
    /**
     * Number of formation tabs; slot stays in 0..SLOTS-1 and is compared with GmgTeamStat.slot()
     * in pick.
     */
    private static final int SLOTS = 3;

    /** Порядок совпадает с порядком значений в {@link #fill}. */
    private static final String[] MINE = {
            "jingshenTxt", "moliTxt", "minjieTxt", "zhixingTxt", "hpTxt", "attTxt", "fangyuTxt", "suduTxt"
    };
    /**
     * Enemy-side element names, paired index by index with MINE so that mine[i] and theirs[i] show
     * the same stat.
     */
    private static final String[] THEIRS = {
            "jingshen1Txt", "moli1Txt", "minjie1Txt", "zhixing1Txt", "hp1Txt", "att1Txt", "fangyu1Txt", "sudu1Txt"
    };

    /**
     * Title and note offsets are measured down from the window's top edge and converted by flat;
     * LEFT_X is the player's column, RIGHT_X the opponent's.
     */
    private static final float TITLE_Y = 100f;
    private static final float TITLE_H = 22f;
    private static final float NOTE_Y = 160f;
    private static final float NOTE_H = 38f;
    private static final float LEFT_X = 65f;
    private static final float RIGHT_X = 451f;
    private static final float TEXT_W = 340f;

    /** Предельная длина ника вместе с приписанным сервером. */
    private static final int NAME_CHARS = 21;

    /** Вкладки выбора строя, отсчёт от верхнего края окна. */
    private static final float SWITCH_Y = 128f;
    /**
     * Each tab is shifted SWITCH_STEP to the right of the previous one, so tabs start at x 75, 155
     * and 235.
     */
    private static final float SWITCH_X = 75f;
    private static final float SWITCH_STEP = 80f;

    private static final Color TEXT_COLOR = new Color(0x4E2F14FF);

    private final GlowLabel name;
    private final GlowLabel level;
    private final GlowLabel value;
    private final GlowLabel enemyName;
    private final GlowLabel enemyLevel;
    private final GlowLabel enemyValue;
    private final Label myTitle;
    private final Label myNote;
    private final Label enemyTitle;
    private final Label enemyNote;

    /**
     * Filled in the constructor in MINE and THEIRS order; fill writes indices 0..7 directly, so
     * both arrays must hold eight labels.
     */
    private final GlowLabel[] mine = new GlowLabel[MINE.length];
    private final GlowLabel[] theirs = new GlowLabel[THEIRS.length];
    private final PackButton[] tabs = new PackButton[SLOTS];

    /**
     * Stays null until show is given data; refresh branches on it.
     */
    private GmgOpponent opponent;
    /**
     * Starts at 0, so the constructor's applySlot checks the first tab.
     */
    private int slot;

    public GmgOpponentWindow(UiSkin ui, Runnable onClose) {
        super(ui, PACK, onClose);
        addClose(getWidth() - 48, 12);

        UiLayout.Sprite panel = layout.sprite("basicPanel");
        Image panelPicture = new Image(ui.image(PACK, "basicPanel"));
        panelPicture.setBounds(layout.x("basicPanel"), layout.y("basicPanel"),
                layout.width("basicPanel"), layout.height("basicPanel"));
        // The picture takes no input, so it cannot swallow clicks.
        panelPicture.setTouchable(Touchable.disabled);
        addActor(panelPicture);
        // Both arrays are filled in one loop, which relies on MINE and THEIRS having the same
        // length.
        for (int i = 0; i < MINE.length; i++) {
            mine[i] = panelLabel(panel, MINE[i]);
            theirs[i] = panelLabel(panel, THEIRS[i]);
        }

        name = label("nameTxt");
        level = label("lvTxt");
        value = label("fightTxt");
        enemyName = label("enemyNameTxt");
        enemyLevel = label("enemyLvTxt");
        enemyValue = label("enemyFightTxt");
        caption("fightCaption");
        caption("enemyFightCaption");

        // Titles are single left-aligned lines; notes wrap and are anchored to the top-left of
        // their box.
        myTitle = flat("titleWhite", LEFT_X, TITLE_Y, TEXT_W, TITLE_H, false);
        myNote = flat("default", LEFT_X, NOTE_Y, TEXT_W, NOTE_H, true);
        enemyTitle = flat("titleWhite", RIGHT_X, TITLE_Y, TEXT_W, TITLE_H, false);
        enemyNote = flat("default", RIGHT_X, NOTE_Y, TEXT_W, NOTE_H, true);

        UiLayout.Sprite tab = layout.sprite("playerBtn");
        for (int i = 0; i < SLOTS; i++) {
            // Copies the loop index into a per-iteration local so each lambda selects its own
            // slot.
            int pick = i;
            PackButton button = new PackButton(ui, PACK, "playerBtn", tab.frames(), true, () -> selectSlot(pick));
            // The tab's top edge sits SWITCH_Y below the window's top: y = height - 128 - tab
            // height.
            button.setBounds(SWITCH_X + i * SWITCH_STEP,
                    getHeight() - SWITCH_Y - tab.height(), tab.width(), tab.height());
            addActor(button);
            tabs[i] = button;

            GlowLabel caption = new GlowLabel("Строй " + (i + 1), ui.skin(), "default");
            caption.setAlignment(Align.center);
            caption.setTouchable(Touchable.disabled);
            // Centres the 18-high caption on the tab: its bottom lies (tab height - 18) / 2 above
            // the tab's bottom edge.
            caption.setBounds(SWITCH_X + i * SWITCH_STEP, getHeight() - SWITCH_Y - (tab.height() + 18) * 0.5f,
                    tab.width(), 18);
            addActor(caption);
        }
        applySlot();
    }

    /** Надпись внутри {@code basicPanel}; координаты элемента заданы относительно панели. */
    private GlowLabel panelLabel(UiLayout.Sprite panel, String element) {
        // Element coordinates are relative to the panel, so the panel's own x and y are added.
        UiLayout.Label spec = panel.label(element);
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(Align.center);
        label.setBounds(layout.x("basicPanel") + spec.x(), layout.y("basicPanel") + spec.y(),
                spec.width(), spec.height());
        label.setColor(spec.color());
        label.setTouchable(Touchable.disabled);
        addActor(label);
        return label;
    }

    private GlowLabel label(String element) {
        GlowLabel label = new GlowLabel("", ui.skin(), "default");
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        place(label, element);
        return label;
    }

    private void caption(String element) {
        // The caption text never changes, so the label is not kept in a field.
        GlowLabel label = new GlowLabel("Б.Р.:", ui.skin(), "default");
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);
        place(label, element);
    }

    /** Простая надпись без свечения; {@code topY} отсчитывается от верхнего края окна. */
    private Label flat(String style, float x, float topY, float width, float height, boolean wrap) {
        Label label = new Label("", ui.skin(), style);
        label.setAlignment(wrap ? Align.topLeft : Align.left);
        label.setWrap(wrap);
        label.setColor(TEXT_COLOR);
        label.setTouchable(Touchable.disabled);
        // Converts the top-down offset to a bottom-up y; a note with topY 160 and height 38 gets y
        // = window height - 198.
        label.setBounds(x, getHeight() - topY - height, width, height);
        addActor(label);
        return label;
    }

    private void selectSlot(int pick) {
        // Clicking the already active tab rewrites nothing.
        if (pick == slot) {
            return;
        }
        slot = pick;
        applySlot();
        refresh();
    }

    private void applySlot() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setChecked(i == slot);
        }
    }

    /**
     * A level of zero or less leaves the level label empty; null data makes refresh show
     * placeholders.
     */
    public void show(GmgOpponent data, String myName, String myServer, int myLevel) {
        this.opponent = data;
        name.setText(withServer(myName, myServer));
        level.setText(myLevel > 0 ? "Ур. " + myLevel : "");
        refresh();
    }

    private void refresh() {
        // Titles are set before the null check so they follow the slot in both branches.
        myTitle.setText("Строй " + (slot + 1) + " — мой");
        enemyTitle.setText("Строй " + (slot + 1) + " — соперник");
        if (opponent == null) {
            value.setText("—");
            enemyName.setText("");
            enemyLevel.setText("");
            enemyValue.setText("");
            myNote.setText("Данные строёв ещё не получены.");
            enemyNote.setText("Соперник не выбран или его состав ещё не пришёл.");
            fill(mine, null);
            fill(theirs, null);
            return;
        }

        // The player's power is the sum over all own formations, not only the selected one,
        // whereas the opponent's comes from opponent.value().
        value.setText(String.valueOf(totalOf(opponent.myTeams())));
        enemyName.setText(withServer(opponent.name(), opponent.serverName()));
        enemyLevel.setText("Ур. " + opponent.level());
        enemyValue.setText(String.valueOf(opponent.value()));

        // The same slot index selects the formation on both sides.
        GmgTeamStat mineTeam = pick(opponent.myTeams(), slot);
        GmgTeamStat theirTeam = pick(opponent.teams(), slot);
        myNote.setText(note(mineTeam, true));
        enemyNote.setText(note(theirTeam, false));
        fill(mine, mineTeam);
        fill(theirs, theirTeam);
    }

    /** Строй с нужным номером слота, иначе — по позиции в списке. */
    private static GmgTeamStat pick(List<GmgTeamStat> teams, int slot) {
        // First looks for a formation whose slot() equals the requested slot.
        for (int i = 0; i < teams.size(); i++) {
            if (teams.get(i).slot() == slot) {
                return teams.get(i);
            }
        }
        // Falls back to list position, or null when out of range; with formations for slots 0 and
        // 2 and slot 1 requested, no slot matches and the slot-2 formation at index 1 is returned.
        return slot >= 0 && slot < teams.size() ? teams.get(slot) : null;
    }

    private static String note(GmgTeamStat team, boolean own) {
        if (team == null) {
            return "Данных по этому строю нет.";
        }
        // A role count of zero means an empty formation, and the note wording depends on whose it
        // is.
        return team.roleCount() == 0
                ? (own ? "Строй пуст — слот уйдёт сопернику технической победой."
                : "Строй соперника пуст — слот достанется вам технической победой.")
                : "Бойцов: " + team.roleCount() + " — мощь строя: " + team.value();
    }

    private static long totalOf(List<GmgTeamStat> teams) {
        // Summed in a long; an empty list gives 0.
        long total = 0;
        for (int i = 0; i < teams.size(); i++) {
            total += teams.get(i).value();
        }
        return total;
    }

    /** Ник с сервером в скобках; сервер укорачивается, чтобы всё уместилось в {@link #NAME_CHARS}. */
    private static String withServer(String name, String server) {
        String nick = name == null ? "" : name;
        if (server == null || server.isEmpty()) {
            return nick;
        }

        // Space left for the server after the nick and " []"; a 10-character nick leaves 21 - 10 -
        // 3 = 8 characters.
        int room = NAME_CHARS - nick.length() - " []".length();
        // With fewer than 3 characters of room the server is dropped altogether.
        if (room < 3) {
            return nick;
        }
        // A 10-character server with room 8 keeps its first 7 characters plus "…", so the whole
        // text is exactly 21 characters.
        String shard = server.length() <= room ? server : server.substring(0, room - 1) + "…";
        return nick + " [" + shard + "]";
    }

    private static void fill(GlowLabel[] labels, GmgTeamStat team) {
        // Without a formation, all eight labels show a dash.
        if (team == null) {
            for (int i = 0; i < labels.length; i++) {
                labels[i].setText("—");
            }
            return;
        }
        // Index order matches the element order of MINE and THEIRS.
        labels[0].setText(String.valueOf(team.mnd()));
        labels[1].setText(String.valueOf(team.intellect()));
        labels[2].setText(String.valueOf(team.dex()));
        labels[3].setText(String.valueOf(team.hit()));
        labels[4].setText(String.valueOf(team.hp()));
        labels[5].setText(String.valueOf(team.atk()));
        labels[6].setText(String.valueOf(team.def()));
        labels[7].setText(String.valueOf(team.speed()));
    }
}
