/*
 * Immutable single step of a story dialog, with a kind string, position, direction, speaker name,
 * text, portrait, pause flag and time. Null strings become empty, so readers can compare and print
 * the text fields without null checks.
 */
package ru.mibevex.ft.domain.entity;

/** Одна реплика сюжетного диалога. */
public final class StoryStep {

    /**
     * Values for kind. The constructor accepts any string, so compare with equals.
     */
    public static final String SAY = "say";
    public static final String SET = "set";
    public static final String FACE = "face";
    public static final String MOVIE = "movie";
    public static final String ME = "me";

    private final String kind;
    private final int pos;
    private final int dir;
    private final String name;
    private final String text;
    private final String portrait;
    private final boolean pause;
    private final int time;

    public StoryStep(String kind, int pos, int dir, String name, String text,
                     String portrait, boolean pause, int time) {
        // All four string fields map null to "". A step built with a null kind therefore reports
        // "", which matches none of the constants.
        this.kind = kind == null ? "" : kind;
        this.pos = pos;
        this.dir = dir;
        this.name = name == null ? "" : name;
        this.text = text == null ? "" : text;
        this.portrait = portrait == null ? "" : portrait;
        this.pause = pause;
        this.time = time;
    }

    /** Вид реплики, одна из констант класса. */
    public String kind() {
        return kind;
    }

    public int pos() {
        return pos;
    }

    public int dir() {
        return dir;
    }

    public String name() {
        return name;
    }

    public String text() {
        return text;
    }

    public String portrait() {
        return portrait;
    }

    public boolean pause() {
        return pause;
    }

    public int time() {
        return time;
    }
}
