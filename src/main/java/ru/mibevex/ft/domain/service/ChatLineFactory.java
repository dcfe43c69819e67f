/*
 * Assembles display-ready ChatLine objects. build lays out coloured runs (channel prefix,
 * clickable nick, separator, message). It tracks in at how many characters come before the
 * message, so Face inlines, which are indexed from the message start, land correctly in the full
 * line. system builds channel 9 lines from a prefix plus one coloured text or caller-supplied
 * runs. bubble builds a bare white-text line with unshifted inlines.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.domain.entity.ChatChannel;
import ru.mibevex.ft.domain.entity.ChatInline;
import ru.mibevex.ft.domain.entity.ChatLine;
import ru.mibevex.ft.domain.entity.ChatRun;
import ru.mibevex.ft.domain.entity.Item;

/** Центр сборки ChatLine — одна логика префикса, ника, текста и Face для текущего игрока и остальных. */
public final class ChatLineFactory {
    private ChatLineFactory() {}

    /** Цвет интерактивного ника: 0xRRGGBB, жёлтый. */
    public static final int NICK_COLOR = 0xFFFF00;

    public static ChatLine build(long objectIndex, int channelId, String content,
                                 String userId, String userNick, int mageId,
                                 String targetUserId, String targetUserNick,
                                 int enableRight, String contentfaceRaw,
                                 java.util.Map<String, Item> materializedItems, boolean isMine) {
        String body = content == null ? "" : content;
        int channelColor = ChatChannel.color(channelId);
        List<ChatRun> runs = new ArrayList<>();

        // at starts at the prefix length and grows by every character inserted before the body.
        String prefix = "【" + ChatChannel.name(channelId) + "】";
        int at = prefix.length();
        runs.add(ChatRun.text(prefix, channelColor));

        // In channel 2 the sender's line names the target's nick, and the receiver's line starts
        // with the sender's nick.
        if (channelId == 2) {
            if (isMine) {
                String text = "Разговаривать с ";
                runs.add(ChatRun.text(text, channelColor));
                runs.add(ChatRun.link(targetUserNick, NICK_COLOR, targetUserId, targetUserNick, mageId));
                runs.add(ChatRun.text(": ", channelColor));
                // The 2 is the ': ' separator; a null nick counts as zero characters.
                at += text.length() + safe(targetUserNick).length() + 2;
            } else {
                runs.add(ChatRun.link(userNick, NICK_COLOR, userId, userNick, mageId));
                String text = " Поговорить с вами: ";
                runs.add(ChatRun.text(text, channelColor));
                at += safe(userNick).length() + text.length();
            }
        } else if (channelId != 9 && (channelId != 3 || !safe(userId).isEmpty())) {
            runs.add(ChatRun.link(userNick, NICK_COLOR, userId, userNick, mageId));
            String text = " : ";
            runs.add(ChatRun.text(text, channelColor));
            at += safe(userNick).length() + text.length();
        } else {
            // Here the body follows the prefix directly.
            at = prefix.length();
        }

        runs.add(ChatRun.text(body, channelColor));

        List<ChatInline> inlines = new ArrayList<>();
        // The VIP mark sits just after the prefix, before the nick, and is left out on channels 2
        // and 9.
        if (enableRight > 0 && channelId != 2 && channelId != 9) {
            inlines.add(ChatInline.vip(prefix.length(), enableRight));
        }
        for (ChatInline inline : ChatFaceCodec.parse(contentfaceRaw)) {
            // Face indices count from the body start, so they are shifted by at: with a
            // 4-character prefix, the nick Bob and ' : ', at is 10 and index 5 becomes 15.
            inlines.add(inline.at(inline.index + at));
        }
        return new ChatLine(objectIndex, channelId, runs, inlines,
                materializedItems == null ? new HashMap<>() : materializedItems, body, safe(userId));
    }

    public static ChatLine system(long index, String text, int color) {
        String body = text == null ? "" : text;
        List<ChatRun> runs = new ArrayList<>();
        runs.add(ChatRun.text("【" + ChatChannel.name(9) + "】", ChatChannel.color(9)));
        runs.add(ChatRun.text(body, color));
        return new ChatLine(index, 9, runs, new ArrayList<>(), new HashMap<>(), body, "");
    }

    /** Многоцветное системное объявление канала «Система». */
    public static ChatLine system(long index, List<ChatRun> body) {
        List<ChatRun> runs = new ArrayList<>();
        runs.add(ChatRun.text("【" + ChatChannel.name(9) + "】", ChatChannel.color(9)));
        StringBuilder raw = new StringBuilder();
        if (body != null) {
            for (ChatRun run : body) {
                runs.add(run);
                // The plain text is the body runs joined together, without the prefix.
                raw.append(run.text);
            }
        }
        return new ChatLine(index, 9, runs, new ArrayList<>(), new HashMap<>(), raw.toString(), "");
    }

    public static ChatLine bubble(long index, int channelId, String content, String userId,
                                  String contentfaceRaw, java.util.Map<String, Item> materializedItems) {
        List<ChatRun> runs = new ArrayList<>();
        String body = content == null ? "" : content;
        runs.add(ChatRun.text(body, 0xFFFFFF));
        // Indices are used as given, because the bubble holds only the body and has no prefix
        // offset.
        return new ChatLine(index, channelId, runs, ChatFaceCodec.parse(contentfaceRaw),
                materializedItems == null ? new HashMap<>() : materializedItems, body, safe(userId));
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
