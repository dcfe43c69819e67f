/*
 * Mutable fighter record that Act1StateDecoder fills field by field; name starts as an empty
 * string.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class Act1FighterBean {

    public int id;
    public String name = "";
    public int level;
}
