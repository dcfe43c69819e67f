package ru.mibevex.ft.boundary.net;

/**
 * The own-rank page needs no rank type; search takes a text query instead of a page.
 */
public interface RankGateway {

    void sendMyRankPage(int page);

    void sendRankPage(int rankType, int page);

    void sendRankSearch(int rankType, String query);
}
