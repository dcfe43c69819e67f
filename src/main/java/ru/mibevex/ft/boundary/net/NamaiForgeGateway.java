package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.NamaiForgeTarget;

/**
 * Preview and develop requests for a target; develop also carries a request id.
 */
public interface NamaiForgeGateway {

    void sendNamaiForgePreview(NamaiForgeTarget target);

    void sendNamaiForgeDevelop(NamaiForgeTarget target, String requestId);
}
