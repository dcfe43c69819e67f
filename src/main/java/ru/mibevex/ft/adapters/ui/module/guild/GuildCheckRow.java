package ru.mibevex.ft.adapters.ui.module.guild;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.domain.entity.GuildApplication;
import ru.mibevex.ft.domain.service.GuildPlan;

/**
 * One application row of the Check tab grid: applicant name, level, application time, and the
 * approve / reject buttons.
 */
final class GuildCheckRow extends Group {

    /** Field x positions and widths within the 806-wide row. */
    private static final float[] FIELD_X = {0f, 245f, 330f};
    /**
     * Column 1 spans x 245 to 315. The fields end at 570, before the buttons start at 584.
     */
    private static final float[] FIELD_WIDTH = {230f, 70f, 240f};

    /** Check-panel column headers, rendered once above the grid. */
    static final String[] HEADERS = {"Кандидат", "Ур.", "Подана"};

    /** A grid column's left x in the row's coordinates, for its header above the grid. */
    static float headerX(int column) {
        return FIELD_X[column];
    }

    static float headerWidth(int column) {
        return FIELD_WIDTH[column];
    }

    /** Row button callbacks. */
    interface Actions {
        void approve(GuildApplication application);

        void reject(GuildApplication application);
    }

    private GuildApplication application;
    private final Label[] fields = new Label[3];
    private final Button yes;
    private final Button no;

    GuildCheckRow(UiSkin ui, final Actions actions) {
        setSize(806f, 33f);
        // The row itself ignores hits. Only its children, such as the buttons, receive them.
        setTouchable(Touchable.childrenOnly);
        for (int index = 0; index < fields.length; index++) {
            fields[index] = GuildModern.label(ui, this, "guild-application-" + index, "",
                    FIELD_X[index], 0f, FIELD_WIDTH[index], 33f,
                    0.8f, GuildModern.INK, Align.center);
        }
        // Only the name field is shortened this way. Level and time keep their full text.
        fields[0].setEllipsis(true); // long names end in "..." instead of overflowing
        // Approve spans x 584 to 688 and reject spans 698 to 802, both inside the 806-wide row.
        yes = GuildModern.button(ui, this, "guild-approve", "Принять", "red",
                584f, 4f, 104f,
                25f, new Runnable() {
                    public void run() {
                        // application is read at click time, so the callback always gets the
                        // application currently shown.
                        actions.approve(application);
                    }
                });
        no = GuildModern.button(ui, this, "guild-reject", "Отказать", "red",
                698f, 4f, 104f,
                25f, new Runnable() {
                    public void run() {
                        actions.reject(application);
                    }
                });
    }

    /** The application shown in the row; {@code null} = empty slot. */
    GuildApplication application() {
        return application;
    }

    /** Shows the application, or hides the row for {@code null}; buttons show only for officers. */
    void show(GuildApplication application, int zoneOffsetMinutes, boolean officer) {
        // The application is stored before the null check, so an emptied row no longer holds its
        // old application.
        this.application = application;
        setVisible(application != null);
        if (application == null) {
            return;
        }
        fields[0].setText(application.name());
        fields[1].setText(String.valueOf(application.level()));
        fields[2].setText(GuildPlan.timeText(application.time(), zoneOffsetMinutes));
        // Button visibility is set on every show, so a reused row never keeps an earlier officer
        // state.
        yes.setVisible(officer);
        no.setVisible(officer);
    }
}
