package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * 1210 — супер-роль. Формат:
 * {@code [int roleId]}; при {@code roleId != -1} далее
 * {@code [int highScore][int timeSeconds][int myScore]} + опционально три
 * int-статы. Ответ {@code -1} приходит без остального.
 */
public final class InnSuperRoleDecoder implements MessageDecoder<InnSuperRoleMessage> {

    public static final int PROTOCOL_ID = 1210;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public InnSuperRoleMessage decode(ByteReader in) {
        InnSuperRoleMessage m = new InnSuperRoleMessage();
        m.roleId = in.readInt();
        // On NO_ROLE nothing more is read, and every other field stays 0.
        if (m.roleId == InnSuperRoleMessage.NO_ROLE) {
            return m;
        }
        m.highScore = in.readInt();
        m.timeSeconds = in.readInt();
        m.myScore = in.readInt();
        // Twelve bytes are exactly three 4-byte ints. With fewer left, hasStats stays false and
        // the stat fields stay 0.
        if (in.bytesAvailable() >= 12) { // необязательные статы: три int.
            m.hasStats = true;
            m.intelligence = in.readInt();
            m.mind = in.readInt();
            m.dexterity = in.readInt();
        }
        return m;
    }
}
