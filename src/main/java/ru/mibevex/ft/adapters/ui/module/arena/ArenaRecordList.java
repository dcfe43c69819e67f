/*
 * Lists up to three recent arena fights as fixed-height rows, each with a time and a description,
 * pinned to the top of the list's area. The constructor builds all rows once. show fills them in
 * list order and hides the rest. A click on a filled row passes that record's own index to the
 * replay callback. Each description depends on whether the given player name matches the attacker.
 */
package ru.mibevex.ft.adapters.ui.module.arena;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.DateText;
import ru.mibevex.ft.adapters.ui.window.GlowLabel;
import ru.mibevex.ft.domain.entity.ArenaFightRecord;

/** Список последних боёв арены: строки времени и описания сверху вниз; щелчок по строке запускает повтор. */
final class ArenaRecordList extends Group {

    private static final String PACK = "sportsRecord";
    private static final int ROWS = 3;
    /**
     * Height in pixels of each row; the rows block is ROWS times this tall.
     */
    private static final float ROW_STEP = 20f;

    private final Group content = new Group();
    private final List<Row> rows = new ArrayList<>();

    ArenaRecordList(UiSkin ui, float width, float height, IntConsumer onReplay) {
        setSize(width, height);
        UiLayout layout = ui.layout(PACK);
        content.setSize(width, ROW_STEP * ROWS);
        for (int index = 0; index < ROWS; index++) {
            Row row = new Row(ui, layout, width, index, onReplay);
            rows.add(row);
            content.addActor(row);
        }
        // Pins the rows block to the top edge; with a height of 100, the block sits at y 40.
        content.setPosition(0f, height - ROW_STEP * ROWS);
        addActor(content);
    }

    void show(List<ArenaFightRecord> records, String selfName) {
        for (int index = 0; index < rows.size(); index++) {
            // Records fill rows in list order; any records beyond the row count are not shown.
            if (index < records.size()) {
                rows.get(index).show(records.get(index), selfName);
            } else {
                // Hiding also clears the record index, so the row cannot replay a record it no
                // longer shows.
                rows.get(index).hideRecord();
            }
        }
    }

    private static final class Row extends Group {

        private final GlowLabel time;
        private final GlowLabel text;
        /**
         * A value of -1 marks a row with no record; clicks on it do nothing.
         */
        private int recordIndex = -1;

        Row(UiSkin ui, UiLayout layout, float width, int index, IntConsumer onReplay) {
            setSize(width, ROW_STEP);
            // Index 0 is the top row; with three rows it sits at y 40 and index 2 sits at y 0.
            setPosition(0f, (ROWS - 1 - index) * ROW_STEP);
            time = field(ui, layout, "timeTxt");
            text = field(ui, layout, "contentTxt");
            addActor(time);
            addActor(text);
            setTouchable(Touchable.enabled);
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (recordIndex >= 0) {
                        onReplay.accept(recordIndex);
                    }
                }
            });
        }

        private GlowLabel field(UiSkin ui, UiLayout layout, String slot) {
            GlowLabel label = new GlowLabel("", ui.skin(), "default");
            label.setBounds(layout.x(slot), 0f, layout.width(slot), ROW_STEP);
            // Labels ignore touches so clicks reach the row's listener.
            label.setTouchable(Touchable.disabled);
            return label;
        }

        void show(ArenaFightRecord record, String selfName) {
            // Replay receives the record's own index, not the row's position in the list.
            recordIndex = record.index();
            time.setText(DateText.format(record.time()));
            text.setText(describe(record, selfName));
            setVisible(true);
        }

        void hideRecord() {
            recordIndex = -1;
            setVisible(false);
        }

        private static String describe(ArenaFightRecord record, String selfName) {
            // With no player name known, the text shows only the outcome and the attacker's name.
            if (selfName == null || selfName.isEmpty()) {
                return (record.attackerWon() ? "Победа: " : "Поражение: ") + record.attacker();
            }
            // The player counts as the attacker only on an exact name match; any other record is
            // read as a defence.
            boolean mine = selfName.equals(record.attacker());
            if (record.attackerWon()) {
                return mine ? "Вы победили: " + record.defender() : record.attacker() + " победил вас";
            }
            // For example, with player A and a lost attack by B, the text reads as a repelled
            // attack by B.
            return mine ? "Вы проиграли: " + record.defender() : "Отбита атака: " + record.attacker();
        }
    }
}
