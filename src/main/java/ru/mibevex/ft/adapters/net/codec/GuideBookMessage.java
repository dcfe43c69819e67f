package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * The guide-book push carrying every book entry and its state. Protocol 2500.
 */
public final class GuideBookMessage implements IncomingMessage {
    /**
     * Entries keep wire order, and duplicate bookIds are not merged.
     */
    public final List<GuideBookBean> list = new ArrayList<>();
}
