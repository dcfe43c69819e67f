// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine.attachments;

/** Something a slot shows, read from a skin of the skeleton JSON. */
public abstract class Attachment {
    private final String name;

    protected Attachment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
