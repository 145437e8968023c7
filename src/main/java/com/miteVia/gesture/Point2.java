/*
 * Mutable 2-D float vector. set and add change this instance and return it for chaining, while
 * subtract, normalize and angleBetween are static and always return a new instance.
 */
package com.miteVia.gesture;

public class Point2 {
    private float x;
    private float y;

    public Point2() {
    }

    public Point2(Point2 copy) {
        x = copy.x;
        y = copy.y;
    }

    public Point2(float x, float y) {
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

    public Point2 set(Point2 rhs) {
        x = rhs.getX();
        y = rhs.getY();
        return this;
    }

    public Point2 set(float x_, float y_) {
        this.x = x_;
        this.y = y_;
        return this;
    }

    public Point2 add(Point2 rhs) {
        x += rhs.getX();
        y += rhs.getY();
        return this;
    }

    /**
     * Returns lhs minus rhs, so the result points from rhs to lhs.
     */
    public static Point2 subtract(Point2 lhs, Point2 rhs) {
        return new Point2(lhs.x - rhs.x, lhs.y - rhs.y);
    }

    /**
     * Gives the signed angle in radians from v1 to v2 as the difference of their atan2 angles,
     * e.g. v1 (1,0) and v2 (0,1) give π/2. The result is not wrapped, so angles of -3 and 3 give
     * 6; a zero vector counts as angle 0.
     */
    public static float angleBetween(Point2 v1, Point2 v2) {
        Point2 p1 = normalize(v1);
        Point2 p2 = normalize(v2);
        double angle1 = Math.atan2(p2.y, p2.x);
        double angle2 = Math.atan2(p1.y, p1.x);
        return (float) (angle1 - angle2);
    }

    /**
     * A zero-length vector returns (0,0) instead of dividing by zero and producing NaN.
     */
    public static Point2 normalize(Point2 p) {
        float length = p.length();
        if (length == 0.0f) {
            return new Point2();
        } else {
            return new Point2(p.x / length, p.y / length);
        }
    }

    @Override
    public String toString() {
        return String.format("(%.4f, %.4f)", x, y);
    }
}
