package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.WheelNoticeMessage;
import ru.mibevex.ft.adapters.net.codec.WheelStateMessage;
import ru.mibevex.ft.boundary.domain.usecase.FunctionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.WheelUseCase;

/**
 * Обработчики колеса. Перед снимком состояние события сигналится через
 * {@link FunctionUseCase#onWheelEvent}: {@code true}, если время события ненулевое.
 */
public final class WheelHandlers {

    private final WheelUseCase wheel;
    private final FunctionUseCase functions;

    public WheelHandlers(WheelUseCase wheel, FunctionUseCase functions) {
        this.wheel = wheel;
        this.functions = functions;
    }

    /** Состояние события → функции + снимок колеса. */
    public void onState(WheelStateMessage m) {
        // This must run before wheel.onState; an actTime of zero reports the event as inactive,
        // and any other value as active.
        functions.onWheelEvent(m.actTime != 0L);
        wheel.onState(m.actTime, m.count, m.happy, m.freeSeconds, m.itemId);
    }

    /** Уведомление колеса. */
    public void onNotice(WheelNoticeMessage m) {
        // The text goes straight to the wheel, and the functions are not notified for notices.
        wheel.onNotice(m.text);
    }
}
