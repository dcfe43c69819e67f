/*
 * One call sending a ManacatIntent, which carries the whole request.
 */
package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.ManacatIntent;

/** Исходящие действия маначата. */
public interface ManacatGateway {
    void sendManacat(ManacatIntent intent);
}
