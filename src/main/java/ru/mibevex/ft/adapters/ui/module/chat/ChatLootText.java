package ru.mibevex.ft.adapters.ui.module.chat;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.ChatChannel;
import ru.mibevex.ft.domain.entity.ChatRun;
import ru.mibevex.ft.domain.entity.Item;
import ru.mibevex.ft.domain.entity.PropertyEffect;

/**
 * The texts of the loot lines shown in the chat log: received items, currency,
 * experience and a companion's level-up.
 */
public final class ChatLootText {

    private static final String NO_NAME = "Нет";

    private static final String PREFIX = "Получено: ";

    private ChatLootText() {
    }

    /** The received-item loot line, with ×count for stacks. */
    public static String received(Item item) {
        // The ×count suffix appears only for counts above 1. For example, 5 gives "Получено:
        // <name> ×5", while 1 or less gives just the name.
        return item.num() > 1 ? PREFIX + item.name() + " ×" + item.num() : PREFIX + item.name();
    }

    /** The currency loot line — {@code Получено: <name> <value>}; a property without a
     * name reads "Нет". */
    public static String currency(PropertyEffect property, long value) {
        // A null property, a null name and an empty name all read as NO_NAME.
        String name = property != null && property.name() != null && !property.name().isEmpty()
                ? property.name() : NO_NAME;
        return PREFIX + name + " " + value;
    }

    /** The exp loot line — {@code <fighter>: Получение опыта <value>}. */
    public static String exp(String fighterName, long value) {
        return fighterName + ": Получение опыта " + value;
    }

    /** The level-up loot line's runs: {@code Ваш компаньон <name> повысил уровень}, the
     * name in pure red and the rest in the channel color. */
    public static List<ChatRun> levelUp(String fighterName) {
        // Colors here are 0xRRGGBB ints, the layout ChatLogView shifts into RGBA.
        int green = ChatChannel.color(9);
        List<ChatRun> runs = new ArrayList<>();
        runs.add(ChatRun.text("Ваш компаньон ", green));
        // 0xFF0000 is pure red in the same 0xRRGGBB form.
        runs.add(ChatRun.text(fighterName, 0xFF0000));
        runs.add(ChatRun.text(" повысил уровень", green));
        return runs;
    }
}
