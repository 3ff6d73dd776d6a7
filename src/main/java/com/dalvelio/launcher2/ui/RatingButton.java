/*
 * A Button that draws a row of star bitmaps for a rating out of ratingMax: whole stars are filled,
 * one star can be clipped to part-filled, and the rest are drawn inactive. The star size picks
 * both bitmaps at construction, from the layout attribute or the small default. setRating snaps
 * the value to the accuracy grid before drawing. In interactive mode each touch event replaces the
 * rating from the touch position and reports it to the callback. Measurement sizes the view to the
 * star row.
 */
package com.dalvelio.launcher2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.dalvelio.launcher2.R;

/**
 * Displays rating as star(s)
 */
public class RatingButton extends Button {
	public static final int STAR_SMALL = 0;
	public static final int STAR_MEDIUM = 1;
	public static final int STAR_BIG = 2;

	private String label = "";

	private int starSpacing = 0;

	protected float rating;

	protected int ratingMax;

	protected int fontHeight = 16;

	private boolean interactive;

	private Bitmap starOn;
	private Bitmap starOff;

	private float accuracy = 0.5f;
	/**
	 * Number of grid steps per star: accuracy 0.5 gives 2, and setAccuracy keeps the two in step.
	 */
	private int steps = (int) (1.0f / accuracy);
	private boolean ratingMade;

	public interface OnRatingSelectedCallback { void onRatingSelected(int rating); }
	private OnRatingSelectedCallback ratingCallback;

	public RatingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatingButton);

		// Index 0 of the RatingButton styleable selects the star size; any value other than medium
		// or big falls back to the small stars in starResource.
		int s = a.getInteger(0, STAR_SMALL);

		a.recycle();

		loadStars(s);
	}

	public RatingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatingButton);

		int s = a.getInteger(0, STAR_SMALL);

		a.recycle();

		loadStars(s);
	}

	public RatingButton(Context context) {
		super(context);
		loadStars(STAR_SMALL);
	}

	private void loadStars(int starSize) {
		this.starOn = BitmapFactory.decodeResource(getResources(), starResource(starSize));
		this.starOff = BitmapFactory.decodeResource(getResources(), inactiveStarResource(starSize));
	}

	private int starResource(int starSize) {
		int resource = R.drawable.ico_star_sml;
		switch (starSize) {
		case STAR_BIG:
			resource = R.drawable.ico_star_lrg;
			break;
		case STAR_MEDIUM:
			resource = R.drawable.ico_star_med;
			break;
		}
		return resource;
	}

	private int inactiveStarResource(int starSize) {
		int resource = R.drawable.ico_star_sml_inactive;
		switch (starSize) {
		case STAR_BIG:
			resource = R.drawable.ico_star_lrg_inactive;
			break;
		case STAR_MEDIUM:
			resource = R.drawable.ico_star_med_inactive;
			break;
		}
		return resource;
	}

	public void setRating(float rating, int ratingMax) {
		// Rounds to the nearest step: 3.3 with 2 steps gives round(6.6) = 7, then 3.5.
		this.rating = Math.round(rating * steps) / (float) steps;
		this.ratingMax = ratingMax;
	}

	/**
	 * Sets the size of the separator/spacing between stars. Default is 0
	 */
	public void setStarSeparator(int pixels) {
		starSpacing = pixels;
	}

	private int offsetY = 0;
	private int offsetX = 0;
	private int viewWidth = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		offsetY = 0;
		offsetX = 0;
		// Recorded during drawing so onTouchEvent can map a touch x to a rating.
		viewWidth = getWidth();

		for (int i = 0; i < ratingMax; i++) {
			int x = offsetX + (i * (starOn.getWidth() + starSpacing));
			int y = offsetY;
			// With rating 3.5, stars 0 to 2 pass this test and are drawn full, star 3 takes the
			// next branch and star 4 is drawn inactive.
			if (i <= (rating - 1)) {
				canvas.drawBitmap(starOn, x, y, null);
			} 

			else if (i < rating) {
				// Width of the filled part is the fractional part of the rating times the star
				// width, so 0.5 fills the left half and the two clipped draws show the remaining
				// half inactive.
				int c = (int) (starOn.getWidth() * (rating % 1));
				canvas.save();
				canvas.clipRect(x, y, x + c, y + starOn.getHeight());
				canvas.drawBitmap(starOn, x, y, null);
				canvas.restore();
				canvas.save();
				canvas.clipRect(x + c, y, x + starOn.getWidth(), y + starOn.getHeight());
				canvas.drawBitmap(starOff, x, y, null);
				canvas.restore();
			} 
			
			else {
				canvas.drawBitmap(starOff, x, y, null);
			}
		}
	}

	public String getLabel() {
		return label;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		if (interactive) {
			// The rating is recomputed on every touch event, not just on release. With x 150 in a
			// 200-pixel view and ratingMax 5, this gives 3.75, then 7.5, then ceil(3.75) = 4,
			// clamped to 1 through ratingMax.
			rating = ( event.getX() - offsetX) * ratingMax / viewWidth;
			rating = rating / accuracy;
			rating = (float) Math.ceil(rating * accuracy);
			
			rating = Math.max(rating, 1.0f);
			rating = Math.min(rating, ratingMax);
			
			ratingMade = true;
			
			if (ratingCallback != null) {
				ratingCallback.onRatingSelected((int) rating);
			}
		}
		invalidate();
		return handled;
	}

	public boolean isInteractive() { return interactive; }
	public void setInteractive(boolean interactive) { this.interactive = interactive; }
	public boolean isRatingMade() { return ratingMade; }
	
	public float getAccuracy() { return accuracy; }
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
		steps = (int) (1.0f / accuracy);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), 
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int intrinsic = (starOn.getWidth() * ratingMax) + (starSpacing * ratingMax);

		// The width never drops below the stars laid edge to edge without spacing, even when the
		// spec asks for less.
		return Math.max(starOn.getWidth() * ratingMax, measureSize(measureSpec, intrinsic));
	}

	private int measureHeight(int measureSpec) {
		return measureSize(measureSpec, starOn.getHeight());
	}

	private int measureSize(int measureSpec, int intrinsic) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} 
		else if (specMode == MeasureSpec.AT_MOST) {
			// Respect AT_MOST value if that was what is called for by measureSpec
			result = Math.min(intrinsic, specSize);
		} 
		else {
			// Use intrinsic as default
			result = intrinsic;
		}

		return result;
	}

	public float getRating() {
		return rating;
	}

	public void setOnRatingSelectedCallback(OnRatingSelectedCallback callback) {
		ratingCallback = callback;
	}

}
