package ru.mibevex.ft.boundary.net;

/** Исходящие действия выбора и создания персонажа. */
public interface GameGateway {
    void sendActorList(String account, long serverId, String accSign);

    void sendCreateActor(
            String account,
            String actorName,
            int gameProfession,
            int shishenCodeId,
            int wingMark,
            String accSign,
            long serverId,
            String registerCode);

    void sendSelectActor(String account, String actShortId, String accSign, String serverKey);
}
