package ru.mibevex.ft.boundary.net;

/**
 * The own-rank page needs no page; search takes a name instead of a page.
 */
public interface RankGateway {

    void sendMyRankPage(int mode);

    void sendRankPage(int mode, int page);

    void sendRankSearch(int mode, String name);
}
