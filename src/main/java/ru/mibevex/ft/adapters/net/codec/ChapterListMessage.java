/*
 * Mutable holder filled by ChapterListDecoder. The arrays start empty and eventInstanceId starts
 * at -1, so an absent optional event id can be told apart from a real one.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class ChapterListMessage implements IncomingMessage {
    public int[] mapIds = new int[0];
    public int maxInstanceId;
    public int currentInstanceId;
    public int towerId;
    public int maxEliteInstanceId;
    public int maxSkillInstanceId;
    public int[] moduleIds = new int[0];
    public int eventInstanceId = -1;
}
