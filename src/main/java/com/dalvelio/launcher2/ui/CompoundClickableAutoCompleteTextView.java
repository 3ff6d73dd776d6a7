/*
 * An AutoCompleteTextView that reports taps on its left or right compound drawable to a listener
 * and can hide or show those drawables. On an ACTION_DOWN, touch handling checks the tap's x
 * position against each current drawable's slot, then calls the listener and consumes the event.
 * Visibility changes restore drawables from copies cached on first use, so a drawable set in the
 * layout can be hidden and shown again.
 */
package com.dalvelio.launcher2.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An auto complete text view with clickable drawables.
 * 
 * Note: To set the clickable drawable use the android:drawableLeft=""  or android:drawableRight="" attributes in your layout.
 */
public class CompoundClickableAutoCompleteTextView extends AutoCompleteTextView {

	public enum DrawablePosition { LEFT, RIGHT, NONE }

	public interface DrawableClickListener {
		public void onClick(DrawablePosition target); 
	}

	private DrawableClickListener clickListener;

	/**
	 * Copies of the layout's left and right drawables, filled by cacheDrawables and reused when a
	 * slot is shown again.
	 */
	private Drawable leftDrawable;
	private Drawable rightDrawable;

	private boolean drawablesEnabled = true;

	public CompoundClickableAutoCompleteTextView(Context context) {
		super(context);
	}

	public CompoundClickableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompoundClickableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Add/remove compound drawable at any particular position on the fly.
	 */
	public void setDrawableVisibility(DrawablePosition drawablePosition, boolean visible){
		// Caching must run before a slot is cleared, because once a slot holds null its drawable
		// can no longer be read back from the view.
		cacheDrawables();
		Drawable[] existingDrawables = getCompoundDrawables();

		switch (drawablePosition){
		case LEFT:
			setCompoundDrawablesWithIntrinsicBounds(visible? leftDrawable : null, existingDrawables[1], 
													existingDrawables[2], existingDrawables[3]);
			break;

		case RIGHT:
			setCompoundDrawablesWithIntrinsicBounds(existingDrawables[0], existingDrawables[1], 
													visible? rightDrawable : null, existingDrawables[3]);
			break;
		default:
			break;
		}
	}

	/**
	 * Enable the drawables on screen.
	 */
	public void setDrawablesEnabled(boolean value) {
		drawablesEnabled = value;
	}

	/**
	 * We need to cache the left and right drawables, because the first time we make it invisible,
	 * calling {@link #getCompoundDrawables()} will return null.
	 */
	private void cacheDrawables(){
		// A field is filled only while it is null, so the first non-null drawable seen is kept;
		// showing a slot before one was ever cached puts null there.
		if (leftDrawable == null) leftDrawable = getCompoundDrawables()[0];
		if (rightDrawable == null) rightDrawable = getCompoundDrawables()[2];
	}

	//--------------------------------------------------------------------------------------
	// Events
	//--------------------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clickListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			DrawablePosition drawablePosition = getDrawablePosition((int)event.getX(), (int)event.getY());

			if (drawablePosition != DrawablePosition.NONE && drawablesEnabled) {
				clickListener.onClick(drawablePosition);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	//--------------------------------------------------------------------------------------
	// Helpers
	//--------------------------------------------------------------------------------------
	private DrawablePosition getDrawablePosition(int x, int y) {
		Drawable[] compoundDrawables = getCompoundDrawables();

		Drawable compoundLeft = compoundDrawables[0];
		Drawable compoundRight = compoundDrawables[2];

		// Left is tested first, so a tap matching both slots is reported as LEFT.
		return isInDrawableBounds(DrawablePosition.LEFT, compoundLeft, x, y) ?  
				DrawablePosition.LEFT:
					isInDrawableBounds(DrawablePosition.RIGHT, compoundRight, x, y) ? DrawablePosition.RIGHT:DrawablePosition.NONE;
	}

	private boolean isInDrawableBounds(DrawablePosition actionDrawablePosition, Drawable drawable, int x, int y) {
		boolean result = false;
		if (drawable != null) {
			Rect drawableBounds = drawable.getBounds();	
			switch (actionDrawablePosition){
			case LEFT: {
				// Only x is tested: passing the bounds' own top as y makes the vertical check pass
				// whenever the drawable has height. With bounds starting at 0, the left drawable
				// spans from paddingLeft to paddingLeft plus its width.
				result = drawableBounds.contains(x - getPaddingLeft(), drawableBounds.top);
				break;
			}
			case RIGHT: {
				// Shifts x so the right slot maps onto bounds starting at 0: with width 400,
				// paddingRight 10 and a 40-pixel drawable, taps with x from 350 up to 389 match.
				result = drawableBounds.contains(x - getWidth() + drawableBounds.width() + getPaddingRight(), drawableBounds.top);
				break;
			}
			default:{
				break;
			}
			}
		}
		return result;
	}
}
