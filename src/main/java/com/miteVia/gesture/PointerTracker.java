/*
 * Tracks the current and previous positions of touch pointers whose ids are below maxPointers,
 * with slots indexed by pointer id rather than by index within the event. update is fed each
 * MotionEvent and fills or clears slots. The getters then give per-pointer deltas and the span
 * between two pointers. Empty slots read as the origin, except in the span methods, which throw on
 * an empty slot.
 */
package com.miteVia.gesture;

import android.view.MotionEvent;

public class PointerTracker {
    private final int maxPointers;
    /**
     * A null slot means no finger with that id is down; pointerCount counts the non-null slots.
     */
    private final Point2[] currentPoints;
    private final Point2[] previousPoints;

    public PointerTracker(int maxPointers) {
        this.maxPointers = maxPointers;
        this.currentPoints = new Point2[maxPointers];
        this.previousPoints = new Point2[maxPointers];
    }

    public boolean isActive(int which) {
        return currentPoints[which] != null;
    }

    public int pointerCount() {
        int count = 0;
        for (Point2 point : currentPoints) {
            if (point != null) {
                ++count;
            }
        }
        return count;
    }

    public Point2 getDelta(int which) {
        if (isActive(which)) {
            // Without a previous point the current one stands in for it, so the delta is zero.
            Point2 prev = previousPoints[which] != null
                    ? previousPoints[which] : currentPoints[which];
            return difference(prev, currentPoints[which]);
        } else {
            return new Point2();
        }
    }

    /**
     * Returns p2 minus p1; null input throws, which reaches callers of the span methods when a
     * slot is empty.
     */
    private static Point2 difference(Point2 p1, Point2 p2) {
        if (p1 == null || p2 == null) {
            throw new RuntimeException("can't do this on nulls");
        } else {
            return Point2.subtract(p2, p1);
        }
    }

    public Point2 getCurrent(int which) {
        return currentPoints[which] != null ? currentPoints[which] : new Point2();
    }

    public Point2 getPrevious(int which) {
        return previousPoints[which] != null ? previousPoints[which] : new Point2();
    }

    /**
     * Callers must check that both slots are active first, because an empty slot throws here.
     */
    public Point2 getCurrentSpan(int which1, int which2) {
        return difference(currentPoints[which1], currentPoints[which2]);
    }

    /**
     * Falls back to the current span when either previous point is missing, which gives a ratio of
     * 1 and an angle of 0 for the first two-finger step.
     */
    public Point2 getPreviousSpan(int which1, int which2) {
        if (previousPoints[which1] != null && previousPoints[which2] != null) {
            return difference(previousPoints[which1], previousPoints[which2]);
        } else {
            return difference(currentPoints[which1], currentPoints[which2]);
        }
    }

    public void update(MotionEvent motion) {
        int action = motion.getAction() & MotionEvent.ACTION_MASK;
        // Only the lifted pointer's slots are cleared; the slots of other fingers keep their
        // points.
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
            int liftedId = motion.getPointerId(motion.getActionIndex());
            if (liftedId >= maxPointers) {
                return; // a third finger has no slot
            }
            currentPoints[liftedId] = null;
            previousPoints[liftedId] = null;

        } else {
            // Slot i is filled from the i-th pointer index, but the point is stored under that
            // pointer's id, which can differ from i once fingers have been lifted.
            for (int i = 0; i < maxPointers; ++i) {
                if (i < motion.getPointerCount()) {
                    int pointerId = motion.getPointerId(i);
                    if (pointerId >= maxPointers) {
                        continue;
                    }
                    Point2 next = new Point2(
                            motion.getX(i), motion.getY(i));
                    if (currentPoints[pointerId] == null) {
                        currentPoints[pointerId] = next;
                    } else {
                        // Previous becomes the old current before current moves. On the first move
                        // it is a copy of the new point instead.
                        if (previousPoints[pointerId] != null) {
                            previousPoints[pointerId].set(currentPoints[pointerId]);
                        } else {
                            previousPoints[pointerId] = new Point2(next);
                        }

                        float ptDiff = Point2.subtract(
                                currentPoints[pointerId], next).length();
                        // Jumps of 64 px or more are ignored, e.g. (0,0) to (30,40) is 50 and is
                        // taken, but (0,0) to (60,40) is about 72, so current stays and, with
                        // previous just set equal to it, the delta is zero.
                        if (ptDiff < 64.0) {
                            currentPoints[pointerId].set(next);
                        }
                    }
                } else if (motion.findPointerIndex(i) < 0) {
                    currentPoints[i] = null;
                    previousPoints[i] = null;
                }
            }
        }
    }
}
