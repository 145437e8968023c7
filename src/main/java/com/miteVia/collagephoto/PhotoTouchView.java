/*
 * Shows one bitmap that the user can drag with one finger, and pinch with two to scale and rotate,
 * using TouchPointerTracker for per-finger positions. onTouch folds each gesture step into
 * translation, scale and rotation, then invalidates. onDraw rebuilds the matrix from those three
 * values on every frame. A tap that ends without movement instead launches an image picker from
 * the owning activity with request code 290.
 */
package com.miteVia.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class PhotoTouchView extends View implements OnTouchListener {

	private Matrix matrix = new Matrix();
	private TouchPointerTracker touchTracker = new TouchPointerTracker(2);

	private Vector2D translation = new Vector2D();
	private float scale = 1.0f;
	private float rotation = 0.0f;

	// whether this view has been initialized
	// (needed because we do initialization at onDraw)
	private boolean initialized = false;
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;

	private Vector2D point0 = null;
	private Vector2D point1 = null;
	private Vector2D lastPoint0 = null;
	private Vector2D lastPoint1 = null;
	public boolean moved = false;

	private Bitmap bitmap;
	Paint paint;

	// The currently active activity.
	Activity activity;

	public PhotoTouchView(Activity activity, Bitmap b) {
		super(activity);
		this.activity = activity;
		this.bitmap = b;
		bitmapWidth = b.getWidth();
		bitmapHeight = b.getHeight();
		this.setOnTouchListener(this);
		paint = new Paint();
	}

	private Uri streamUri;

	public void setStreamBitmap(Uri u) {
		this.streamUri = u;
	}

	public Uri getStream() {
		return streamUri;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Placement waits for the first draw because getWidth and getHeight are only known after
		// layout. The bitmap starts 48 px right of and below the view centre, e.g. a 480x800 view
		// gives (288, 448).
		if (!initialized) {
			// view size
			int screenWidth = getWidth();
			int screenHeight = getHeight();

			translation.set(screenWidth / 2 + 48, screenHeight / 2 + 48);
			initialized = true;
		}
		// Order matters: the bitmap centre is moved to the origin first so that rotation and scale
		// pivot about it. The last translate then places that centre at translation.
		matrix.reset();
		matrix.postTranslate(-bitmapWidth / 2.f, -bitmapHeight / 2.f);
		matrix.postRotate(radToDeg(rotation));
		matrix.postScale(scale, scale);
		matrix.postTranslate(translation.getX(), translation.getY());
		if (!this.bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, matrix, paint);
		}

	}

	private static float radToDeg(float rad) {
		return (float) (rad * 180.0 / Math.PI);
	}

	@Override
	public boolean onTouch(View main, MotionEvent m) {
		point0 = null;
		point1 = null;
		lastPoint0 = null;
		lastPoint1 = null;
		try {
			// update pointers
			touchTracker.updatePointers(m);
			if (m.getAction() == MotionEvent.ACTION_MOVE)
				moved = true;
			if (m.getAction() == MotionEvent.ACTION_DOWN)
				moved = false;
			// moved is reset on DOWN and set on any MOVE or two-finger step, so only a press and
			// release with no MOVE between them opens the picker.
			if (m.getAction() == MotionEvent.ACTION_UP && moved == false) {
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("image/*");
				activity.startActivityForResult(i, 290);
			}
			if (touchTracker.countActivePointers() == 1) {
				int which = touchTracker.hasPointer(0) ? 0 : 1; // the finger left down may be the second
				point0 = touchTracker.getCurrentPoint(which);
				lastPoint0 = touchTracker.getPreviousPoint(which);
				// A drag adds the finger's displacement since the previous event; a finger just
				// put down has no previous point, so its step is zero.
				translation.add(touchTracker.getPointerVector(which));
			} else if (touchTracker.countActivePointers() == 2) {
				// get current/last point 0
				point0 = touchTracker.getCurrentPoint(0);
				lastPoint0 = touchTracker.getPreviousPoint(0);

				// get current/last point 1
				point1 = touchTracker.getCurrentPoint(1);
				lastPoint1 = touchTracker.getPreviousPoint(1);

				// get vector between fingers (current and last)
				Vector2D fingerSeparation = touchTracker.vectorBetween(0, 1);
				Vector2D lastFingerSeparation = touchTracker
						.previousVectorBetween(0, 1);

				// get finger separation length (current and last)
				float distance = fingerSeparation.length();
				float lastDistance = lastFingerSeparation.length();

				// scale proportional to change in finger distance
				if (lastDistance != 0.0f) {
					// Example: fingers 100 px apart on the last event and 120 px apart now
					// multiply scale by 1.2. The check skips the division when the last distance
					// is zero.
					scale *= distance / lastDistance;
				}
				// rotation is kept in radians, which onDraw converts with radToDeg, and is
				// decreased by the angle between the current and previous finger vectors.
				moved = true;
				// determine angle between current and previous finger vector
				rotation -= Vector2D.angleBetween(fingerSeparation,
						lastFingerSeparation);
			}
			// re-draw canvas
			invalidate();
		} catch (Throwable t) {
		}
		// Any Throwable from tracking is swallowed, and every event is reported as consumed so the
		// view keeps receiving the rest of the gesture.
		return true;
	}
}
