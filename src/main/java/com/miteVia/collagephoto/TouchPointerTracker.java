/*
 * Tracks the current and previous position of a fixed number of touch pointers, in slots indexed
 * by pointer id; ids at or beyond that number are ignored. updatePointers must be fed every
 * MotionEvent, and the query methods then read the slots. An empty current slot means the finger
 * is up, and an empty previous slot means the finger has not moved since it went down.
 */
package com.miteVia.collagephoto;

import android.view.MotionEvent;

public  class TouchPointerTracker {
	// private fields
	private final int pointerCount;
	private final Vector2D[] currentPoints;
	private final Vector2D[] previousPoints;

	public TouchPointerTracker(int pointerCount) {
		this.pointerCount = pointerCount;
		this.currentPoints = new Vector2D[pointerCount];
		this.previousPoints = new Vector2D[pointerCount];
	}

	public boolean hasPointer(int id) {
		return currentPoints[id] != null;
	}

	public int countActivePointers() {
		int count = 0;
		for (Vector2D point : currentPoints) {
			if (point != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Gives the displacement since the previous event. With no previous point, current is
	 * subtracted from itself, and an inactive id yields a zero vector.
	 */
	public Vector2D getPointerVector(int id) {
		Vector2D vector;
		if (this.hasPointer(id)) {
			Vector2D last;
			if (previousPoints[id] != null) {
				last = previousPoints[id];
			} else {
				last = currentPoints[id];
			}
			vector = Vector2D.subtract(currentPoints[id], last);
		} else {
			vector = new Vector2D();
		}
		return vector;
	}

	/**
	 * Returns p2 minus p1 and throws when either point is missing, so vectorBetween needs both ids
	 * active.
	 */
	private static Vector2D relativeVector(Vector2D p1, Vector2D p2) {
		if (p1 != null && p2 != null) {
			return Vector2D.subtract(p2, p1);
		} else {
			throw new RuntimeException("can't do this on nulls");
		}
	}

	/**
	 * Returns the stored instance, which updatePointers later changes in place, or a new zero
	 * vector for an empty slot.
	 */
	public Vector2D getCurrentPoint(int id) {
		return (currentPoints[id] != null) ? currentPoints[id] : new Vector2D();
	}

	public Vector2D getPreviousPoint(int id) {
		return (previousPoints[id] != null) ? previousPoints[id]
				: new Vector2D();
	}

	public Vector2D vectorBetween(int id0, int id1) {
		return relativeVector(currentPoints[id0], currentPoints[id1]);
	}

	/**
	 * Falls back to the current separation when either previous point is missing, so the first
	 * two-finger step sees no change in distance or angle.
	 */
	public Vector2D previousVectorBetween(int id0, int id1) {
		Vector2D lastVector;
		if ((previousPoints[id0] != null) && (previousPoints[id1] != null)) {
			lastVector = relativeVector(previousPoints[id0], previousPoints[id1]);
		} else {
			lastVector = relativeVector(currentPoints[id0], currentPoints[id1]);
		}
		return lastVector;
	}

	static final float POINTER_INACTIVITY_DISCARD_LIMIT = 64.0f;

	public void updatePointers(MotionEvent motionEvent) {
		int maskedAction = motionEvent.getAction() & MotionEvent.ACTION_MASK;

		// LIFTING PRIMARY POINTER
		if ((maskedAction == MotionEvent.ACTION_POINTER_UP)
				|| (maskedAction == MotionEvent.ACTION_UP)) {
			// Only the lifted pointer's slot is cleared; the remaining fingers keep their
			// positions.
			int lifted = motionEvent.getPointerId(motionEvent.getActionIndex());
			if (lifted >= pointerCount) {
				return; // a third finger has no slot
			}
			this.previousPoints[lifted] = currentPoints[lifted] = null;
		}
		// MOVEMENT
		else {
			// iterate over finger indices (NOT finger ids)
			for (int fingerIndex = 0; fingerIndex < pointerCount; fingerIndex++) {
				if (fingerIndex < motionEvent.getPointerCount()) {
					// determine finger pointer id
					int pointerId = motionEvent.getPointerId(fingerIndex);
					if (pointerId >= pointerCount) {
						continue;
					}
					Vector2D newPoint = new Vector2D(
							motionEvent.getX(fingerIndex),
							motionEvent.getY(fingerIndex));
					// if dead append new point
					if (currentPoints[pointerId] == null) {
						currentPoints[pointerId] = newPoint;
					} else {
						// previous takes the old current position. On a finger's first move there
						// is no previous object yet, so one is created from the new point instead.
						if (this.previousPoints[pointerId] != null) {
							this.previousPoints[pointerId].set(
									currentPoints[pointerId]);
						} else {
							this.previousPoints[pointerId] = new Vector2D(
									newPoint);
						}
						float moveDistance = Vector2D.subtract(
								currentPoints[pointerId], newPoint)
								.length();
						// A jump of 64 px or more is dropped and current stays unchanged. From
						// (100,100), a new point (100,180) is 80 px away and is ignored, while
						// (100,150) is accepted.
						if (moveDistance < POINTER_INACTIVITY_DISCARD_LIMIT) {
							currentPoints[pointerId].set(newPoint);
						}
					}
				} else if (motionEvent.findPointerIndex(fingerIndex) < 0) {
					// When the event carries fewer pointers than there are slots, a slot whose
					// number is not a pointer id in this event is cleared; the finger index is
					// used here as the id.
					currentPoints[fingerIndex] = previousPoints[fingerIndex] = null;
				}
			}
		}
	}
}
