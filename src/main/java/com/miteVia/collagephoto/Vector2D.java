/*
 * A mutable 2D float vector used for geometry such as gesture angles. The instance methods set and
 * add change this vector and return it so calls can be chained, while subtract, normalize and
 * angleBetween are static and always return new vectors.
 */
package com.miteVia.collagephoto;

public class Vector2D {

    private float x;
    private float y;

    public Vector2D() {

    }

    public Vector2D(Vector2D other) {
        x = other.x;
        y = other.y;
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public Vector2D set(Vector2D other) {
        x = other.getX();
        y = other.getY();

        return this;
    }

    public Vector2D set(float x, float y) {
        this.x = x;
        this.y = y;

        return this;
    }

    public Vector2D add(Vector2D other) {
        x += other.getX();
        y += other.getY();

        return this;
    }

    public static Vector2D subtract(Vector2D v1, Vector2D v2) {
        return new Vector2D(v1.x - v2.x, v1.y - v2.y);
    }

    // Signed angle in radians from v1 to v2
    public static float angleBetween(Vector2D v1, Vector2D v2) {
        // Normalising does not change atan2's angle; a zero vector becomes (0, 0), for which the
        // angle is 0.
        v1 = normalize(v1);
        v2 = normalize(v2);

        // The difference is not wrapped, so it lies between -2π and 2π. For example, from (0, 1)
        // to (1, 0) gives 0 - π/2 = -π/2.
        return (float) (Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x));
    }

    public static Vector2D normalize(Vector2D v) {
        float l = v.length();

        // A zero-length vector returns (0, 0) instead of dividing by zero.
        if (l == 0) {
            return new Vector2D();
        }

        return new Vector2D(v.x / l, v.y / l);
    }

    @Override
    public String toString() {
        return String.format("(%.4f, %.4f)", x, y);
    }
}
