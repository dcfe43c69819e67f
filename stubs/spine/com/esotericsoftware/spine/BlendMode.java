// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

/** How a slot is blended; read from a slot's {@code "blend"} in the skeleton JSON. */
public enum BlendMode {
    normal, additive, multiply, screen
}
