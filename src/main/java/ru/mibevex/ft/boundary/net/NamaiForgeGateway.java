package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.NamaiForgeTarget;

/**
 * Preview and develop requests for a target; develop also carries the stage-one base token.
 */
public interface NamaiForgeGateway {

    void sendNamaiForgePreview(NamaiForgeTarget target);

    void sendNamaiForgeDevelop(NamaiForgeTarget target, String stage1BaseToken);
}
