/*
 * Asset checks; two take a relative path, one an absolute path.
 */
package ru.mibevex.ft.boundary.platform;

public interface AssetSource {

    boolean present(String relative);

    boolean fileReady(String relative);

    boolean ready(String absolute);
}
