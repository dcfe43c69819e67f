package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Decoded chat notice (400). */
public final class ChatMessage implements IncomingMessage {

    public static final int PROTOCOL_ID = 400;

    /** Channel id as broadcast by the server. */
    public int channel;

    public String text = "";
    public String actorId = "";
    public String nickName = "";
    public int mageId;

    /** Whisper target; empty for public channels. */
    public String toActorId = "";
    /** Whisper target; empty for public channels. */
    public String toNickName = "";

    public int faceSize;
    public String face = "";
    public int vip;

    /** Item links embedded in the message. */
    public final List<ChatItemBean> items = new ArrayList<>();
}
