/*
 * An ImageView that draws a pointer rotated toward a target location. While attached to a window
 * it observes the CompassModel singleton. Each notification recomputes the angle from the current
 * location, the target and the phone's heading, then requests a redraw that rotates the pointer
 * drawable by that angle. The view is always measured as a square whose side is the pointer's
 * intrinsic height.
 */
package com.dalvelio.launcher2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvelio.android.common.model.Location;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.CompassModel;
import com.dalvelio.launcher2.models.LocationModel;
import com.dalvelio.launcher2.util.Bearing;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a compass.
 */
public class CompassView extends ImageView implements Observer {
	private Drawable pointer;
	private int pointerSize;
	/**
	 * Rotation in degrees, kept within -180 to 180 by update; it keeps its last value while no
	 * location or target is known.
	 */
	private float angle = 0.0f;

	private Location target;

	public CompassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPointer(context);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPointer(context);
	}

	public CompassView(Context context) {
		super(context);
		loadPointer(context);
	}

	private void loadPointer(Context context) {
		pointer = context.getResources().getDrawable(R.drawable.ico_compass_pointer);
		pointerSize = pointer.getIntrinsicHeight();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration is paired with removal on detach, so a detached view stops receiving
		// compass updates.
		CompassModel.getInstance().addObserver(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		CompassModel.getInstance().deleteObserver(this);
	}

	/**
	 * Sets the location the pointer points towards.
	 */
	public void setTarget(Location target) {
		this.target = target;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		canvas.rotate(-angle, getHeight() / 2.0f, getHeight() / 2.0f);
		pointer.setBounds(getWidth() / 2 - pointerSize / 2, getHeight() / 2 - pointerSize / 2, pointerSize, pointerSize);
		pointer.draw(canvas);
		canvas.restore();
	}

	@Override
	public void update(Observable observable, Object data) {
		final LocationModel locationModel = YellApplication.getLocationModel();
		if (locationModel.isLocationFound() && target != null) {
			// Calculate the bearing between the two points.

			double bearing = (int) Bearing.getBearing(locationModel.getLocation(), target);

			// Adjust for the way the phone is facing.
			bearing = CompassModel.getInstance().getAnglePhoneIsFacing() - bearing;

			// Wraps into 0 to 359, using the bearing already truncated to whole degrees. Facing 10
			// with a bearing of 350 gives -340, then 20; facing 200 with a bearing of 10 gives
			// 190, which the next step turns into -170.
			if (bearing > 359) bearing -= 360;
			if (bearing < 0) bearing += 360;

			// Adjust range to +180 to -180.
			bearing = bearing > 179 ? bearing - 360 : bearing;

			this.angle = (float) bearing;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the view is always sized to the pointer
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(pointerSize, pointerSize);

	}
}
