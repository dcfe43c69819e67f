/*
 * Replays a story dialog one step at a time while keeping what is on screen: four slots with a
 * name, portrait, facing and placed flag, plus the current speaker and the last spoken text. Each
 * next() call consumes one step. "set" steps only fill a slot, every other step makes its slot the
 * speaker, and "say" also replaces the text. Callers read the getters after each next() and use
 * delay() to pace the following call.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.StoryDialog;
import ru.mibevex.ft.domain.entity.StoryStep;

/** Пошаговый показ сюжетного диалога. */
public final class StoryPlayback {
    public static final int SLOTS = 4;
    /** Говорящего ещё нет. */
    public static final int NOBODY = -1;
    /** Шаг ждёт нажатия, без автопродолжения. */
    public static final int WAIT = -1;

    private final String[] names = new String[SLOTS];
    private final String[] portraits = new String[SLOTS];
    private final List<StoryStep> steps;
    private final String myName;
    private final String myPortrait;
    private final int[] dirs = new int[SLOTS];
    private final boolean[] placed = new boolean[SLOTS];
    private int speaker = NOBODY;
    private boolean speakerChanged;
    private String text = "";
    /**
     * Position of the next step to return; only next() advances it.
     */
    private int index;

    public StoryPlayback(StoryDialog story, String myName, String myPortrait) {
        this.steps = story.steps();
        this.myName = myName == null ? "" : myName;
        this.myPortrait = myPortrait == null ? "" : myPortrait;
    }

    /** Шаг показа; null — сценарий кончился. */
    public StoryStep next() {
        if (index >= steps.size()) {
            return null;
        }
        StoryStep step = steps.get(index++);
        int slot = step.pos();
        boolean real = slot >= 0 && slot < SLOTS;
        // A set step whose slot is outside 0..3 is still returned but changes no slot. Every set
        // step clears speakerChanged and leaves speaker as it was.
        if ("set".equals(step.kind())) {
            if (real) {
                boolean me = "me".equals(step.name());
                names[slot] = me ? myName : step.name();
                portraits[slot] = me ? myPortrait : step.portrait();
                dirs[slot] = step.dir();
                placed[slot] = true;
            }
            speakerChanged = false;
            return step;
        }
        if ("say".equals(step.kind())) {
            text = step.text();
        }
        // Any non-set step becomes the speaker, even one with slot -1. The flag is true only when
        // the slot differs, so two say steps in slot 1 give true, then false.
        speakerChanged = speaker != slot;
        speaker = slot;
        return step;
    }

    /** Задержка шага; movie и шаги с pause (кроме set и face) ждут нажатия. */
    public static int delay(StoryStep step) {
        String kind = step.kind();
        boolean stop = !"set".equals(kind) && !"face".equals(kind)
                && ("movie".equals(kind) || step.pause());
        // A say step with time 0 and no pause gets 1. A face step with pause set still gets its
        // own time.
        return stop ? WAIT : Math.max(1, step.time());
    }

    /** Чётные слоты слева, нечётные справа. */
    public static boolean left(int slot) {
        // Slot -1 gives -1 % 2 == -1, so it counts as right.
        return slot % 2 == 0;
    }

    public boolean placed(int slot) {
        return slot >= 0 && slot < SLOTS && placed[slot];
    }

    public String name(int slot) {
        String value = slot >= 0 && slot < SLOTS ? names[slot] : null;
        return value == null ? "" : value;
    }

    public String portrait(int slot) {
        String value = slot >= 0 && slot < SLOTS ? portraits[slot] : null;
        return value == null ? "" : value;
    }

    public int dir(int slot) {
        // Outside 0..3 the facing is 1; an in-range slot that was never set reads 0.
        return slot >= 0 && slot < SLOTS ? dirs[slot] : 1;
    }

    public int speaker() {
        return speaker;
    }

    public boolean speakerChanged() {
        return speakerChanged;
    }

    public String text() {
        return text;
    }

    /** Все портреты сценария по порядку, без повторов; "me" берёт свой портрет. */
    public static List<String> portraits(StoryDialog story, String myPortrait) {
        List<String> out = new ArrayList<>();
        for (StoryStep step : story.steps()) {
            if (!"set".equals(step.kind())) {
                continue;
            }
            String path = "me".equals(step.name()) ? myPortrait : step.portrait();
            if (path != null && !path.isEmpty() && !out.contains(path)) {
                out.add(path);
            }
        }
        return out;
    }
}
