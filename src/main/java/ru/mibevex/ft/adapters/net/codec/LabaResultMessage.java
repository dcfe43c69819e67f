/*
 * Holds a decoded 1513 result as two lists, filled in wire order: rolls of three ints each, then
 * optional totals of type and amount pairs. Both lists are final and start empty, so a reply
 * without totals leaves totals empty rather than null.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * 1513 InnLabaResult: {@link #rolls} — тройки {num1,num2,num3},
 * {@link #totals} — выплаты (тип + сумма), если сервер их прислал.
 */
public final class LabaResultMessage implements IncomingMessage {

    public final List<Roll> rolls = new ArrayList<>();
    public final List<Total> totals = new ArrayList<>();

    public static final class Roll {
        public final int num1;
        public final int num2;
        public final int num3;

        public Roll(int num1, int num2, int num3) {
            this.num1 = num1;
            this.num2 = num2;
            this.num3 = num3;
        }
    }

    public static final class Total {
        public final int type;
        public final int amount;

        public Total(int type, int amount) {
            this.type = type;
            this.amount = amount;
        }
    }
}
