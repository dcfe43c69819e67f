// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

/**
 * How {@link Skeleton#updateWorldTransform(Physics)} treats physics. The stand-in reads no physics
 * constraints, so every mode poses the bones the same way.
 */
public enum Physics {
    /** Physics is left as it is. */
    none,
    /** Physics starts over from the current pose. */
    reset,
    /** Physics steps forward by the time given to {@link Skeleton#update(float)}. */
    update
}
