package ru.mibevex.ft.boundary.net;

/**
 * count is sent together with relicId in a single request.
 */
public interface RelicMergeGateway {

    void sendRelicMerge(int relicId, int count);
}
