// Stand-in for the Spine runtime (stubs/spine): only the members this project calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * A bone's local transform (position, rotation in degrees, scale, relative to its parent) and the
 * world transform computed from it: world = (a b; c d) * local + (worldX, worldY).
 */
public class BonePose {
    float x, y, rotation, scaleX = 1, scaleY = 1;
    float a = 1, b, c, d = 1, worldX, worldY;

    /** Copies the local transform of {@code pose}. */
    void set(BonePose pose) {
        x = pose.x;
        y = pose.y;
        rotation = pose.rotation;
        scaleX = pose.scaleX;
        scaleY = pose.scaleY;
    }

    /** Computes the world transform from the parent's, or from the skeleton's for the root. */
    void updateWorldTransform(BonePose parent, Skeleton skeleton) {
        float cos = MathUtils.cosDeg(rotation), sin = MathUtils.sinDeg(rotation);
        float la = cos * scaleX, lb = -sin * scaleY, lc = sin * scaleX, ld = cos * scaleY;
        if (parent == null) {
            float sx = skeleton.scaleX, sy = skeleton.scaleY;
            a = la * sx;
            b = lb * sx;
            c = lc * sy;
            d = ld * sy;
            worldX = x * sx + skeleton.x;
            worldY = y * sy + skeleton.y;
            return;
        }
        worldX = parent.a * x + parent.b * y + parent.worldX;
        worldY = parent.c * x + parent.d * y + parent.worldY;
        a = parent.a * la + parent.b * lc;
        b = parent.a * lb + parent.b * ld;
        c = parent.c * la + parent.d * lc;
        d = parent.c * lb + parent.d * ld;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getA() {
        return a;
    }

    public float getB() {
        return b;
    }

    public float getC() {
        return c;
    }

    public float getD() {
        return d;
    }

    public float getWorldX() {
        return worldX;
    }

    public void setWorldX(float worldX) {
        this.worldX = worldX;
    }

    public float getWorldY() {
        return worldY;
    }

    public void setWorldY(float worldY) {
        this.worldY = worldY;
    }

    /** Turns a point in this bone's space into world space, in place. */
    public Vector2 localToWorld(Vector2 local) {
        float lx = local.x, ly = local.y;
        return local.set(a * lx + b * ly + worldX, c * lx + d * ly + worldY);
    }
}
