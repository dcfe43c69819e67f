// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

/** A key of an animation's {@code "events"} timeline, handed to the state's listeners. */
public class Event {
    private final String name;
    private final float time;

    Event(String name, float time) {
        this.name = name;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    /** Time of the key in the animation, in seconds. */
    public float getTime() {
        return time;
    }

    @Override
    public String toString() {
        return name;
    }
}
